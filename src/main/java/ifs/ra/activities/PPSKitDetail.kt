/*
 * Shows a read-only detail dialog for one PPS kit that the launching intent passes as a parcelable
 * under "kit": a title, code, description, a price including tax, optional restrictions and
 * special-offer sections, and one inflated row per kit part. onCreate must run getViews before
 * getBundle, because getBundle and loadData write into the lateinit views that getViews assigns.
 * onResume reapplies the theme colours through setBrandColor. The accept button and the back key
 * both finish with RESULT_OK; only accept adds "accion"="datos" to the result. As a
 * SyncHandlerDelegate it dismisses its progress dialog when a sync finishes.
 */
package ifs.ra.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.PPSKit
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate

class PPSKitDetail : BaseActivity(), SyncHandlerDelegate {
    /**
     * Assigned once in getBundle from the intent extras; every later access asserts non-null, so a
     * missing "kit" extra fails there.
     */
    private var kit: PPSKit? = null
    private lateinit var btnLogo: ImageView
    private lateinit var btnAccept: ImageView
    private lateinit var tvCode: TextView
    private lateinit var tvDialogTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var tvRestrictions: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvSpecialOffer: TextView
    private lateinit var llKitParts: LinearLayout
    /**
     * Views tagged "horizontal_line" inside clMain; they are filled in getViews and recoloured in
     * setBrandColor.
     */
    private lateinit var hlviews: ArrayList<View>

    override fun onCreate(savedInstanceState: Bundle?){
        // Keeps this dialog-styled activity open when the user taps outside it; only the close,
        // accept or back actions end it.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.pps_kit_detail)
        Globals.init(this)
        getViews()
        getBundle()
    }

    override fun onResume() {
        super.onResume()
        setBrandColor()

    }

    /**
     * Shows a progress dialog through Utils and keeps it in progressDialog, so that syncDone can
     * dismiss it later.
     */
    private fun loading(title: String?) {
        val cancelListener = DialogInterface.OnCancelListener { dialogInterface -> dialogInterface.cancel()
        }
        this.progressDialog = Utils.showNewProgressDialog(this@PPSKitDetail,
                this.progressDialog, title)
    }

    private fun getViews(){
        btnAccept = findViewById(R.id.btnAccept)!!
        tvDialogTitle = findViewById(R.id.tvDialogTitle)!!
        btnAccept.setFocusableInTouchMode(true)
        tvCode = findViewById(R.id.tvCode)!!
        tvDescription = findViewById(R.id.tvDescription)!!
        tvPrice = findViewById(R.id.tvPrice)!!
        tvRestrictions = findViewById(R.id.tvRestrictions)!!
        tvSpecialOffer = findViewById(R.id.tvSpecialOffer)!!
        llKitParts = findViewById(R.id.llKitParts)!!

        btnAccept.setOnClickListener{
            val extras = Bundle()
            extras.putString("accion","datos")
            val returnIntent = Intent()
            returnIntent.putExtras(extras)
            setResult(RESULT_OK,returnIntent)
            btnAccept.requestFocus()
            finish()
        }

        // Focus on the button runs the accept click. Any requestFocus that moves focus onto
        // btnAccept, such as the one in onBackPressed, therefore sets the "datos" result and
        // finishes.
        btnAccept.onFocusChangeListener = View.OnFocusChangeListener {
            _, b -> if (b) {
                btnAccept.performClick()
            }
        }

        val clMain: ConstraintLayout = findViewById(R.id.clMain)!!
        // These must be collected here, in onCreate, because setBrandColor iterates them on every
        // onResume.
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
        btnLogo = findViewById(R.id.btnlogo)!!
        val btnCloseDialog: ImageView = findViewById(R.id.btnCloseDialog)!!

        btnCloseDialog.setOnClickListener {
            finish()
        }

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDescription.setTextColor(Theme.getTextColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())

    }

    private fun getBundle(){
        // Throws if the intent has no extras. The kit!! calls below throw if "kit" is absent or
        // not a PPSKit.
        val extras: Bundle = intent.extras!!
        kit = extras.getParcelable("kit")
        tvDialogTitle.text = (kit!!.code + " " + kit!!.description)
        tvCode.text = (kit!!.code)
        tvDescription.text = (kit!!.description)

        // A price is shown only when available is nonzero and no labour has zero length. It is the
        // kit price with the kit's VAT applied. Otherwise "-" is shown.
        if (kit!!.available.compareTo(0) != 0) {
            if (!kit!!.hasZeroLengthLabours()) {
                val price = kit!!.price
                tvPrice.text = Utils.getCurrencyFormat(Utils.getTaxPrice(price,kit!!.vat_value), this)
            } else {
                tvPrice.text = ("-")
            }
        } else {
            tvPrice.text = ("-")
        }

        val restrictionsGroup: Group = findViewById(R.id.RestrictionsGroup)!!
        val restrictions : CharSequence? = kit!!.parseRestrictions(this)

        // A null or empty result hides the whole group. INVISIBLE still reserves its layout space,
        // unlike GONE.
        if (restrictions != null && restrictions.isNotEmpty()) {
            tvRestrictions.text = (restrictions)
            restrictionsGroup.setVisibility(View.VISIBLE)
        } else {
            restrictionsGroup.setVisibility(ConstraintLayout.INVISIBLE)
        }

        val specialOfferGroup: Group = findViewById(R.id.SpecialOfferGroup)!!
        val specialOffer : CharSequence? = kit!!.parseSpecialOffer()

        if (specialOffer != null && specialOffer.isNotEmpty()) {
            tvSpecialOffer.text = (specialOffer)
            specialOfferGroup.setVisibility(View.VISIBLE)
        } else {
            specialOfferGroup.setVisibility(ConstraintLayout.INVISIBLE)
        }

        loadData()
    }

    private fun loadData() {
        // Clears earlier rows, so that calling this again does not duplicate the parts.
        if (llKitParts.childCount > 0) {
            llKitParts.removeAllViews()
        }
        if (kit!!.parts.size > 0) {
           for (part in kit!!.parts) {
                val inflater: LayoutInflater = applicationContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                val item: View
                // Inflated with no parent, so the row's layout params come from the addView call
                // at the end of the loop.
                item = inflater.inflate(R.layout.listitem_pps_kit_part, null)

                val ivType: ImageView = item.findViewById(R.id.ivType)!!
                val itemCode: TextView = item.findViewById(R.id.tvCode)!!
                val itemDescription: TextView = item.findViewById(R.id.tvDescription)!!
                val itemPrice: TextView = item.findViewById(R.id.tvPrice)!!
                val itemUnits: TextView = item.findViewById(R.id.tvUnits)!!
                val hlFooter: View = item.findViewById(R.id.hlFooter)!!
                val itemStock: TextView = item.findViewById(R.id.tvStock)!!

                val ivEcon: ImageView = item.findViewById(R.id.ivEcon)!!
                val ivNoStock: ImageView = item.findViewById(R.id.ivNoStock)!!
                val ivNotAvailable: ImageView = item.findViewById(R.id.ivNotAvailable)!!

                // Type codes map to icons; 2 and any other unlisted code fall back to the
                // spare-part icon.
                if (part.type == 0) { // Material
                    ivType.setImageResource(R.drawable.sparepart)

                } else if (part.type == 1) { // Aceite
                    ivType.setImageResource(R.drawable.aceite)

                } else if (part.type == 3) { // Labour
                    ivType.setImageResource(R.drawable.labour)

                } else {
                    ivType.setImageResource(R.drawable.sparepart)
                }

                // part.code must not be null. Its line markup is passed through Utils.fixHtmlLines
                // and then rendered as HTML.
                itemCode.text = (Html.fromHtml(Utils.fixHtmlLines(part.code!!)))

                var desc: String = part.description!!
                var splitDesc: String = ""
                // Splits on "<br/>" and drops trailing empty pieces. For example, "Filter<br/>Ref
                // A<br/>Ref B<br/>" gives ["Filter","Ref A","Ref B"], and the loop builds desc
                // "Filter" and splitDesc "Ref A\nRef B". A newline is added only before pieces
                // from index 2 on.
                val lines = desc.split("<br/>".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()

                // First line is the description, the remaining lines are shown below it in smaller text
                for (i in 0 until lines.size) {
                    if (i == 0) {
                        desc = lines[i]
                        continue
                    }
                    else if (i > 1) {
                        splitDesc += "\n"
                    }
                    splitDesc += lines[i]
                }
                if (splitDesc.isNotEmpty()){
                    val label = desc + "\n" + splitDesc
                    val tvLabel = label
                    val spannable = SpannableString(label)
                    val sizeSpan = RelativeSizeSpan(0.8f)
                    // The 0.8 size span runs from the end of desc to the end of the label, so it
                    // covers the joining newline and every extra line. With "Filter" (6 chars) and
                    // "Filter\nRef A" (12 chars), it spans 6 to 12.
                    spannable.setSpan(sizeSpan, desc.length, tvLabel.length, 0)
                    itemDescription.text = (spannable)
                }else{
                    itemDescription.text = (desc)
                }

                hlFooter.setBackgroundColor(Theme.getSecondaryColor())

                // An exact 0.0 price shows "-". Any other price gets the kit's vat_value, not a
                // per-part rate.
                if (part.price!! == 0.0) {
                    itemPrice.text = ("-")
                } else {
                    val p = part.price
                    itemPrice.text = Utils.getCurrencyFormat(Utils.getTaxPrice(p,kit!!.vat_value), this)
                }

                // Zero units show "-". Otherwise the decimal point of the Double text becomes a
                // comma, so 1.5 shows as "1,5" and 2.0 as "2,0".
                if (part.units!! == 0.0) {
                    itemUnits.text = ("-")
                } else {
                    itemUnits.text = (part.units.toString())
                    if (itemUnits.text.toString().contains(".")) {
                        itemUnits.text = (itemUnits.text.toString().replace(".", ","))
                    }
                }
                // Parts flagged econ == 1 get a green row and the econ icon; all other rows are
                // reset to white, with the icon removed from layout.
                if (part.econ == 1) {
                    item.setBackgroundColor(Color.GREEN)
                    ivEcon.visibility = View.VISIBLE
                } else {
                    item.setBackgroundColor(Color.WHITE)
                    ivEcon.visibility = View.GONE
                }

                // Only types below 3 are stock-checked. Stock of zero or less shows the no-stock
                // icon; labour (3) and higher codes never show it.
                if (part.type!! < 3) {
                    if (part.stock!! <= 0) {
                        ivNoStock.visibility = View.VISIBLE
                    } else {
                        ivNoStock.visibility = View.GONE
                    }
                } else {
                    ivNoStock.visibility = View.GONE
                }

                if (part.type!! < 3) {
                    // The stock number uses the same dot-to-comma swap as units. Types 3 and above
                    // show empty text.
                    itemStock.text = (part.stock.toString())
                    if (itemStock.text.toString().contains(".")) {
                        itemStock.text = (itemStock.text.toString().replace(".", ","))
                    }
                } else {
                    itemStock.text = ("")
                }

                // A zero price on a non-labour part shows the not-available icon, independent of
                // the stock icon above.
                if (part.price!! == 0.0 && part.type!! < 3) {
                    ivNotAvailable.visibility = View.VISIBLE
                } else {
                    ivNotAvailable.visibility = View.GONE
                }
                llKitParts.addView(item, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
           }
       }

    }

    /**
     * Returns RESULT_OK with an empty extras bundle, so it carries no "accion" key, unlike the
     * accept button. The focus request may still fire the accept listener first.
     */
    override fun onBackPressed() {
        val extras = Bundle()
        val returnIntent = Intent()
        returnIntent.putExtras(extras)
        setResult(RESULT_OK, returnIntent)
        btnAccept.requestFocus()
        super.onBackPressed()
    }

    /**
     * Runs on every onResume, so the title bar, accept button and horizontal lines take the
     * current Theme colours each time the activity returns to the foreground.
     */
    private fun setBrandColor(){
        val dialogTitlebarCl: RelativeLayout = findViewById(R.id.dialog_titlebar_cl)!!
        dialogTitlebarCl.setBackgroundColor(Theme.getBrandColor())

        Theme.setImageViewEnabled(this, btnAccept, true, Theme.getSecondaryColor(), Theme.getBrandColor())
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        for (hlview in hlviews) {
            hlview.setBackgroundColor(Theme.getSecondaryColor())
        }
    }

    override fun syncDone(success: Boolean, handler: SyncHandler) {
       if (!success){
            handler.cancelled
        }
        // The dialog is dismissed only while the activity is not finishing. It is then set to
        // null, so a later callback skips the dismissal.
        if (!Utils.checkActivityIsFinishing(this)) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * Passes the sync handler's error message to Utils.parseHandlerMessage with this activity as
     * context.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        Utils.parseHandlerMessage(this,handler.errorMessage)
    }
}
