/*
 * Shows a dialog-style list of client status entries passed as a parcelable list in the intent
 * extra "client_status". onCreate binds the views, reads the extra, then inflates one card per
 * entry into llClientStatus, titled by the entry's type and showing its description. Brand colors
 * from Theme are applied in onResume, so they are applied again on each resume. Close and accept
 * both just finish without setting a result.
 */
package ifs.ra.activities

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import java.util.ArrayList

class ClientStatus:BaseAppCompatActivity() {
    private var clMain: ConstraintLayout? = null
    private var clDialogTitlebar: RelativeLayout? = null
    private var tvDialogTitle: TextView? = null
    private var btnCloseDialog: ImageView? = null
    private var btnAccept: ImageView? = null
    private var llClientStatus: LinearLayout? = null
    /**
     * Filled only when the intent carries "client_status"; loadData dereferences it with !!, so
     * the extra must be present before this screen starts.
     */
    private var clientStatus: ArrayList<ifs.ra.obj.ClientStatus>? = null
    /**
     * Every view under clMain tagged "horizontal_line", recolored with the brand color in
     * setBrandColor.
     */
    private var hlviews: ArrayList<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so a tap outside the dialog window does not dismiss it; only
        // the two buttons close the screen.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.client_status)
        // Order matters: loadData needs llClientStatus from getViews and the list from getBundle.
        getViews()
        getBundle()
        loadData()
    }

    private fun getViews(){
        clMain = findViewById(R.id.clMain)
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvDialogTitle!!.text = getString(R.string.title_client_status)
        clDialogTitlebar = findViewById(R.id.clHeader)
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        btnCloseDialog!!.setOnClickListener {
            finish()
        }
        btnAccept = findViewById(R.id.btnAccept)
        btnAccept!!.setOnClickListener {
            finish()
        }
        llClientStatus = findViewById(R.id.llClientStatus)
    }

    private fun getBundle(){
        val bundle = intent.extras
        if(bundle != null && intent.hasExtra("client_status")){
            clientStatus = bundle.getParcelableArrayList("client_status")
        }
    }

    override fun onResume() {
        super.onResume()

        Theme.setImageViewEnabled(this, btnAccept, true)

        var btnLogo = findViewById<View>(R.id.btnlogo) as ImageView
        setBrandColor()
    }

    private fun setBrandColor(){
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())

        hlviews!!.forEach {
            it.setBackgroundColor(Theme.getBrandColor())
        }
    }

    private fun loadData(){
        // Clears earlier rows so a repeated call does not append duplicate cards.
        if(llClientStatus!!.childCount > 0) {
            llClientStatus!!.removeAllViews()
        }
        // An empty list adds nothing, leaving the container empty.
        clientStatus!!.let{ clientStatus->
            if (clientStatus.size > 0) {
                clientStatus.forEach{
                    val vi =
                        applicationContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // Inflated with no parent, so the row's own root layout params are dropped;
                    // addView below supplies full width and wrapped height instead.
                    val v = vi.inflate(R.layout.listitem_client_status, null)

                    val cvClientStatus = v.findViewById<CardView>(R.id.cvClientStatus)!!
                    // Tints the card with the brand color at alpha 30 of 255, roughly 12 percent
                    // opacity.
                    cvClientStatus.setCardBackgroundColor(
                        ColorStateList.valueOf(Theme.getBrandColor()).withAlpha(30))

                    val tvTitleClientStatus = v.findViewById<TextView>(R.id.titleClientStatus)!!
                    // Only types 0, 1 and 2 set a title; any other value leaves the layout's
                    // default text.
                    when(it.type){
                        0->  tvTitleClientStatus.setText(getString(R.string.title_client_status_0))
                        1->  tvTitleClientStatus.setText(getString(R.string.title_client_status_1))
                        2-> tvTitleClientStatus.setText(getString(R.string.title_client_status_2))
                    }

                    val tvDescriptionClientStatus = v.findViewById<TextView>(R.id.tvDescriptionClientStatus)!!
                    tvDescriptionClientStatus.setText(it.description)

                    llClientStatus!!.addView(v, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                    )
                }
            }
        }
    }
}
