/*
 * Shows a dialog-style menu of legal documents, each opened as a URI in whatever app handles
 * ACTION_VIEW. onCreate finds the views and registers this activity as their click handler.
 * onClick picks the address: the first item takes it from Utils.GetPDFManualURL and the next two
 * from string resources. After launching the viewer the menu finishes itself, and the close button
 * just finishes. onResume tints the items, close button, title and divider with the brand colour.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils

class Textlegal : Activity(), View.OnClickListener {

    private var imgbtexto1: ImageView? = null
    private var imgbtexto2: ImageView? = null
    private var imgbtexto3: ImageView? = null
    private var imgbtexto4: ImageView? = null
    private var tvDialogTitle: TextView? = null
    private var btnCloseDialog: ImageView? = null
    private var hl1: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps the dialog open when the user touches outside it.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Must come before setContentView, which would otherwise make the call throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.texto_legal)
        Globals.init(this)
        // The title view is only looked up in getViews, so this call must precede setting its
        // text.
        this.getViews()
        tvDialogTitle!!.text = getString(R.string.title_texto_legal)
    }

    private fun getViews() {
        imgbtexto1 = findViewById<View>(R.id.imgbtexto1) as ImageView?
        imgbtexto2 = findViewById<View>(R.id.imgbtexto2) as ImageView?
        imgbtexto3 = findViewById<View>(R.id.imgbtexto3) as ImageView?
        imgbtexto4 = findViewById<View>(R.id.imgbtexto4) as ImageView?
        tvDialogTitle = findViewById<View>(R.id.tvDialogTitle) as TextView?
        btnCloseDialog = findViewById<View>(R.id.btnCloseDialog) as ImageView?

        imgbtexto1!!.setOnClickListener(this)
        imgbtexto2!!.setOnClickListener(this)
        imgbtexto3!!.setOnClickListener(this)
        imgbtexto4!!.setOnClickListener(this)
        btnCloseDialog!!.setOnClickListener(this)


        val btnlogo = findViewById<View>(R.id.btnlogo) as ImageView?
        hl1 = findViewById<View>(R.id.hl1)
    }

    /**
     * A handling app must exist, because startActivity throws ActivityNotFoundException when none
     * matches the intent.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCloseDialog->{
                finish()
            }
            R.id.imgbtexto1 -> {
                val url = Utils.GetPDFManualURL()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                this!!.startActivity(intent)
                // Finishing after the launch means that backing out of the viewer returns to the
                // screen that opened this menu, not to the menu.
                finish()
            }
            R.id.imgbtexto2 -> {
                // The resource text itself is parsed as the URI. Uri.parse does not check it, so
                // the string must hold a complete address.
                val url = this!!.resources.getString(R.string.title_legal_advice)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                this!!.startActivity(intent)
                finish()
            }
            R.id.imgbtexto3 -> {
                val url = this!!.resources.getString(R.string.title_informed_consent)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                this!!.startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Colours are reapplied each time the activity resumes.
     */
    override fun onResume() {
        super.onResume()
        setBrandColor()
    }

    private fun setBrandColor() {
        Theme.setImageViewEnabled(
            this,
            imgbtexto1,
            true,
            Theme.getBrandColor(),
            Theme.getBrandColor()
        )
        Theme.setImageViewEnabled(
            this,
            imgbtexto2,
            true,
            Theme.getBrandColor(),
            Theme.getBrandColor()
        )
        Theme.setImageViewEnabled(
            this,
            imgbtexto3,
            true,
            Theme.getBrandColor(),
            Theme.getBrandColor()
        )

        Theme.setImageViewEnabled(
            this,
            imgbtexto4,
            true,
            Theme.getBrandColor(),
            Theme.getBrandColor()
        )
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        // The layout must contain hl1, which is used only for this colouring.
        hl1!!.setBackgroundColor(Theme.getBrandColor())
    }
}
