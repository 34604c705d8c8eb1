/*
 * Shows a dialog for editing a free-text comment. onCreate sizes the window, binds the views,
 * reads any initial text from the "comments" extra and places it in etComments. The accept button
 * returns the edited text to the caller under the same "comments" key with RESULT_OK; the close
 * button finishes without setting a result, so the caller gets Android's default RESULT_CANCELED
 * and the edit is dropped.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import java.util.ArrayList

class Comments:BaseAppCompatActivity() {
    private var clMain: ConstraintLayout?=null
    private var tvDialogTitle: TextView?= null
    private var btnCloseDialog: ImageView?=null
    private var btnAccept: ImageView?=null
    private var etComments: EditText?=null
    /**
     * Starts as an empty string; getBundle replaces it with the extra, which becomes null when
     * extras exist but hold no "comments" key.
     */
    private var comments: String? = ""
    private var hlviews: ArrayList<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.comments)
        setDimensions()
        getViews()
        getBundle()
        loadData()
    }

    private fun setDimensions(){
        // Example: on a 1080x2340 screen width is 972 and height 2106; subtracting 20 percent and
        // 50 percent leaves a 778x1053 window, about 72 by 45 percent of the screen. Integer
        // division truncates the deltas.
        val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
        val height = (resources.displayMetrics.heightPixels * 0.90).toInt()

        val deltaWidth = width.times(20).div(100)
        val deltaHeight = height.times(50).div(100)

        val window: Window = window
        window.setLayout(
            width.minus(deltaWidth),
            height.minus(deltaHeight)
        )
        window.setGravity(Gravity.NO_GRAVITY)
    }

    private fun getViews(){
        clMain = findViewById(R.id.clMain)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvDialogTitle!!.text = getString(R.string.title_comments)
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        btnCloseDialog!!.setOnClickListener {
            finish()
        }
        btnAccept = findViewById(R.id.btnAccept)
        btnAccept!!.setOnClickListener {
            closeComments()
        }
        etComments = findViewById(R.id.etComments)
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
    }

    private fun getBundle(){
        val bundle = intent.extras
        if(bundle != null){
            comments = bundle.getString("comments")
        }
    }

    override fun onResume() {
        super.onResume()

        Theme.setImageViewEnabled(this, btnAccept, true)

        var btnLogo = findViewById<View>(R.id.btnlogo) as ImageView
        setBrandColor()
    }

    private fun setBrandColor(){
        var dialog_titlebar_cl = findViewById<RelativeLayout>(R.id.dialog_titlebar_cl)
        dialog_titlebar_cl!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())

        hlviews?.forEach {
            it.setBackgroundColor(Theme.getBrandColor())
        }
    }

    private fun loadData(){
        // Skipped when comments is null; an empty string still runs, giving an empty field with
        // focus.
        comments?.let{
            etComments!!.setText(it)
            etComments!!.requestFocus()
        }
    }

    private fun closeComments(){
        val intent = Intent()
        val args = Bundle()
        // Sent even when unchanged or empty; the caller reads it back under the "comments" key.
        args.putString("comments", etComments!!.text.toString())
        intent.putExtras(args)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
