/*
 * Shows one menu pricing kit as a dialog-style screen: the header, with its code, description and
 * tax-inclusive price, and one inflated row per part. onCreate must run getViews before getBundle,
 * because getBundle and loadData write into the views that getViews looks up. Theme colours are
 * applied once in getViews and again on every onResume through setBrandColor. Accept finishes with
 * RESULT_OK and "accion"="datos", back finishes with RESULT_OK and empty extras, and the close
 * icon finishes without setting a result. The SyncHandlerDelegate callbacks dismiss the shared
 * progressDialog and pass handler errors to Utils.
 */
package ifs.ra.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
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

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.MenuPricingKit
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate

class MenuPricingKitDetail : BaseActivity(), SyncHandlerDelegate {
    private var kit: MenuPricingKit? = null
    private var tvDialogTitle: TextView? = null
    private var tvCode: TextView? = null
    private var tvDescription: TextView? = null
    private var tvPrice: TextView? = null
    private var llKitParts: LinearLayout? = null
    private var btnAccept: ImageView? = null
    /**
     * Views under clMain tagged "horizontal_line"; getViews fills this list and setBrandColor
     * recolours it, so getViews must run before the first onResume.
     */
    private var hlviews: ArrayList<View>? = null
    private var btnLogo: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stops a touch outside the window from finishing the screen, so it closes only through
        // accept, close or back.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.menu_pricing_kit_detail)
        Globals.init(this)
        getViews()
        getBundle()
    }

    override fun onResume() {
        super.onResume()
        setBrandColor()
    }

    /**
     * Keeps the dialog returned by Utils.showNewProgressDialog in progressDialog, which syncDone
     * later dismisses and clears.
     */
    private fun loading(message: String) {
        val listener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, message)
    }

    private fun getViews() {
        btnAccept = findViewById(R.id.btnAccept)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        // Lets the button take focus in touch mode, so the focus listener below can fire when
        // requestFocus is called.
        btnAccept!!.setFocusableInTouchMode(true)
        tvCode = findViewById(R.id.tvCode)
        tvDescription = findViewById(R.id.tvDescription)
        tvPrice = findViewById(R.id.tvPrice)
        llKitParts = findViewById(R.id.llKitParts)
        btnAccept!!.setOnClickListener(View.OnClickListener { view: View? ->
            val resultData = Bundle()
            resultData.putString("accion", "datos")
            val result = Intent()
            result.putExtras(resultData)
            setResult(RESULT_OK, result)
            btnAccept!!.requestFocus()
            finish()
        })
        // Gaining focus performs a click, so a requestFocus call that moves focus here, as in
        // onBackPressed, also runs the accept handler.
        btnAccept!!.setOnFocusChangeListener({ v, hasFocus ->
            if (hasFocus) {
                v.performClick()
            }
        })

        val clMain: ConstraintLayout = findViewById(R.id.clMain)
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
        btnLogo = findViewById(R.id.btnlogo)

        val btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)
        btnCloseDialog.setOnClickListener { v: View? -> finish() }
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
    }

    private fun getBundle() {
        // Precondition: the launching intent carries extras with a MenuPricingKit under "kit"; the
        // !! calls throw if either is missing.
        val bundle = intent.extras!!
        kit = bundle.getParcelable<MenuPricingKit>("kit")

        tvDialogTitle!!.text = kit!!.code + " " + kit!!.description
        tvCode!!.text = kit!!.code
        tvDescription!!.text = kit!!.description
        // A price is shown only when the kit is available and has no zero-length labours;
        // otherwise "-" is shown. The price includes tax computed from the kit's vat_value.
        if (kit!!.available != 0) {
            if (!kit!!.hasZeroLengthLabours()) tvPrice!!.text = Utils.getCurrencyFormat(Utils.getTaxPrice(kit!!.price, kit!!.vat_value), this)
            else tvPrice!!.text = "-"
        } else {
            tvPrice!!.text = "-"
        }
        loadData()
    }

    private fun loadData() {
        // Clears earlier rows so that running loadData again does not add duplicates.
        if (llKitParts!!.childCount > 0) llKitParts!!.removeAllViews()

        if (kit!!.parts.size > 0) {
            for (part in kit!!.parts) {
                val vi = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val rowView = vi.inflate(R.layout.listitem_menu_pricing_kit_part, null)
                val ivType = rowView.findViewById<ImageView>(R.id.ivType)
                val tvItemCode = rowView.findViewById<TextView>(R.id.tvCode)
                val tvItemDescription = rowView.findViewById<TextView>(R.id.tvDescription)
                val tvItemPrice = rowView.findViewById<TextView>(R.id.tvPrice)
                val tvUnits = rowView.findViewById<TextView>(R.id.tvUnits)
                val hlFooter = rowView.findViewById<View>(R.id.hlFooter)
                val tvStock = rowView.findViewById<TextView>(R.id.tvStock)
                val ivEcon = rowView.findViewById<ImageView>(R.id.ivEcon)
                val ivNoStock = rowView.findViewById<ImageView>(R.id.ivNoStock)
                val ivNotAvailable = rowView.findViewById<ImageView>(R.id.ivNotAvailable)

                // Type 0: spare part, 1: oil, 3: labour
                if (part!!.type == 0) {
                    ivType.setImageResource(R.drawable.sparepart)
                } else if (part.type == 1) {
                    ivType.setImageResource(R.drawable.aceite)
                } else if (part.type == 3) {
                    ivType.setImageResource(R.drawable.labour)
                } else {
                    // Any type other than 0, 1 or 3 falls back to the spare part icon.
                    ivType.setImageResource(R.drawable.sparepart)
                }

                tvItemCode.text = Html.fromHtml(Utils.fixHtmlLines(part.code))
                // First line shown as is, the following lines in a smaller size
                val strs = Regex("<br/>").split(part.description).dropLastWhile { it.isEmpty() }.toTypedArray()
                var sLine = part.description
                var sMultiLine = ""
                // For "A<br/>B<br/>C", strs is [A,B,C], sLine becomes "A" and sMultiLine becomes
                // "B\nC". The newline is added only from index 2 on, so there is no leading
                // newline. Trailing empty pieces were dropped, so "A<br/>" gives just [A] and an
                // empty sMultiLine.
                for (z in strs.indices) {
                    if (z == 0) sLine = strs[z]
                    if (z > 1) sMultiLine += "\n"
                    if (z > 0) sMultiLine += strs[z]
                }
                if (sMultiLine.isNotEmpty()) {
                    val desc = "$sLine\n$sMultiLine"
                    val ss = SpannableString(desc)
                    // The span starts at the joining newline and covers all later lines at 80%
                    // size; the first line keeps its normal size.
                    ss.setSpan(RelativeSizeSpan(0.8f), sLine.length, desc.length, 0)
                    tvItemDescription.text = ss
                } else {
                    tvItemDescription.text = sLine
                }

                hlFooter.setBackgroundColor(Theme.getSecondaryColor())
                // A zero price shows "-". The part's tax is computed with the kit's vat_value.
                if (part.price!! == 0.0) tvItemPrice.text = "-" else tvItemPrice.text = Utils.getCurrencyFormat(Utils.getTaxPrice(part.price, kit!!.vat_value), this)
                if (part.units!!  == 0.0) tvUnits.text = "-" else tvUnits.text = Utils.formatToPrettyDouble(part.units!!)
                // The economy and not-available icons are hidden on every row.
                ivEcon.setVisibility(View.GONE)
                // Only types below 3 (spare part and oil) can show the no-stock icon, and they
                // show it when stock is zero or negative.
                if (part.type < 3) {
                    if (part.stock!! <= 0.0)
                        ivNoStock.setVisibility(View.VISIBLE)
                    else
                        ivNoStock.setVisibility(View.GONE)
                } else ivNoStock.setVisibility(View.GONE)
                if (part.type < 3) {
                    // Zero stock shows "-", while negative stock is printed as a number. Labour
                    // and higher types always show "-".
                    if (part.stock!! == 0.0)
                        tvStock.text = "-"
                    else
                        tvStock.text = Utils.formatToPrettyDouble(part.stock!!)
                } else tvStock.text = "-"
                ivNotAvailable.setVisibility(View.GONE)
                llKitParts!!.addView(rowView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    /**
     * Returns RESULT_OK with no "accion" extra. The requestFocus call may then trigger the accept
     * handler through the focus listener.
     */
    override fun onBackPressed() {
        val resultData = Bundle()
        val result = Intent()
        result.putExtras(resultData)
        setResult(RESULT_OK, result)
        btnAccept!!.requestFocus()
        super.onBackPressed()
    }

    /**
     * Runs on each onResume, so colour changes made while the screen was paused are applied when
     * it comes back.
     */
    private fun setBrandColor() {
        var titlebar = findViewById<RelativeLayout>(R.id.dialog_titlebar_cl)
        titlebar.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnAccept, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        for (it: View in hlviews!!) {
            it.setBackgroundColor(Theme.getSecondaryColor())
        }
    }

    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (!success) {
            handler.cancelled
        }
        // Dismisses only while the activity is not finishing, then nulls the reference so that a
        // later call does not dismiss it twice.
        if (progressDialog != null && !Utils.checkActivityIsFinishing(this)) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        // Passes the handler's errorMessage to Utils.parseHandlerMessage with this activity as
        // context.
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

}
