/*
 * Shows a PPSKit from the launching Intent in a dialog-style screen. It offers the standard price
 * and, when present, the special offer price as a pair of radio-like labels, and adds a units
 * input row for each type 3 part whose units are zero. Unit edits are written straight into the
 * kit's part objects. Accept runs checkData and then returns the kit, pos, the chosen price and
 * the offer flag with RESULT_OK, while the close button and Back return only pos with
 * RESULT_CANCELED. getViews must run before getBundle, because getBundle fills the views that
 * getViews looks up.
 */
package ifs.ra.activities

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.obj.PPSKit
import ifs.ra.obj.PPSKitPart

class PPSKitEdit : BaseActivity() {

    private lateinit var tvDialogTitle: TextView
    private lateinit var tvPriceSelectLabel: TextView
    private lateinit var tvNormalPrice: TextView
    private lateinit var tvOfferPrice: TextView
    private lateinit var btnLogo: ImageView
    private lateinit var btnAccept: ImageView
    private lateinit var llKitParts: LinearLayout
    private lateinit var PriceGroup: Group
    private lateinit var kit: PPSKit
    /**
     * Comes from the caller and is handed back unchanged in both results, so the caller can tell
     * which entry was edited.
     */
    private var pos = 0
    /**
     * Set only by checkOfferPriced; it decides whether close returns the offer price or kit.price.
     */
    private var use_offer_price = false
    /**
     * Becomes true on the first price choice, whether automatic in getBundle or by a tap;
     * checkData looks at it only while the price group is visible.
     */
    private var price_selected : Boolean = false
    /**
     * Views tagged horizontal_line, recoloured by setBrandColor on every resume.
     */
    private lateinit var hlviews : ArrayList<View>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Touches outside the dialog do not finish it, so it can only be left through the accept,
        // close and Back paths, which all set a result.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.pps_kit_edit)
        ifs.ra.Globals.init(this)

        // Order matters: getBundle writes into views that getViews assigns.
        getViews()
        getBundle()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies theme colours on each resume to the title bar, the accept icon and the divider
        // lines.
        setBrandColor()
    }

    private fun getViews() {
        btnAccept = findViewById(R.id.btnAccept)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        // Focus on the accept button counts as a tap: the listener below calls performClick, which
        // runs the same checkData and close path.
        btnAccept.isFocusableInTouchMode = true
        tvPriceSelectLabel = findViewById(R.id.tvPriceSelectLabel)
        tvNormalPrice = findViewById(R.id.tvNormalPrice)
        tvOfferPrice = findViewById(R.id.tvOfferPrice)
        llKitParts = findViewById(R.id.llKitParts)
        btnAccept.setOnClickListener{
            // On failure the dialog stays open and checkData has already shown its message.
            if (checkData()) close()
        }
        btnAccept.setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (hasFocus) {
                v.performClick()
            }
        }

        val mainLayout = findViewById<ConstraintLayout>(R.id.clMain)
        hlviews = ifs.ra.Utils.getViewsByTag(mainLayout,"horizontal_line")
        btnLogo = findViewById(R.id.btnlogo)
        val btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)
        btnCloseDialog.setOnClickListener{
            back()
        }

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this,btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
    }

    private fun getBundle() {
        val bundle = intent.extras
        // The bundle and the kit extra are required; a missing bundle or kit throws.
        kit = bundle!!.getParcelable<PPSKit>("kit") as PPSKit
        pos = bundle.getInt("pos")
        tvDialogTitle.text = kit.code + " " + kit.description
        val text = getString(R.string.title_pps_standard_price)
        // Both labels start with the tax-adjusted standard price; when an offer exists, the offer
        // label is overwritten below.
        tvNormalPrice.text = text + " " + ifs.ra.Utils.getCurrencyFormat(ifs.ra.Utils.getTaxPrice(kit.price),this)
        val text_promotion = getString(R.string.title_pps_promotion_price)
        tvOfferPrice.text = text_promotion + " " +  ifs.ra.Utils.getCurrencyFormat(ifs.ra.Utils.getTaxPrice(kit.price),this)

        PriceGroup = findViewById(R.id.PriceGroup)
        val special_offer_price = kit.specialOfferPrice
        // With no offer price the group is hidden and nothing is preselected, so close returns
        // kit.price.
        if (special_offer_price.isNullOrEmpty()) {
            PriceGroup.visibility = View.GONE
        } else {
            tvOfferPrice.text = text_promotion + " " + ifs.ra.Utils.getCurrencyFormat(ifs.ra.Utils.parseDouble(special_offer_price),this)
            PriceGroup.visibility = View.VISIBLE
            // Preselects the cheaper option and marks the price chosen. For example, an offer of
            // 80.0 against a price of 100.0 selects the offer, while an offer of 100.0 or more
            // selects the standard price.
            checkOfferPriced(ifs.ra.Utils.parseDouble(special_offer_price) < kit.price!!)
        }

        tvNormalPrice.setOnClickListener{checkOfferPriced(false)}
        tvOfferPrice.setOnClickListener{checkOfferPriced(true)}

        // Tints only the left compound drawable; checkOfferPriced repeats this because it sets new
        // drawables that carry no tint.
        changeTextViewDrawableColor(tvNormalPrice, Theme.getSecondaryColor())
        changeTextViewDrawableColor(tvOfferPrice, Theme.getSecondaryColor())

        loadParts()
    }

    private fun loadParts() {

        val PartsGroup = findViewById<Group>(R.id.PartsGroup)
        // Clears earlier rows so a repeated call does not duplicate them.
        if (llKitParts.childCount > 0) llKitParts.removeAllViews()

        // only labour parts (type 3) without units get an input row
        for (i in kit.parts.indices) {
            val kit_part = kit.parts[i]
                when (kit_part.type) {
                    3 -> {
                        // units!! throws for a type 3 part with null units; parts that already
                        // have a nonzero value get no row.
                        if (kit_part.units!! == 0.0) {
                            addKit(kit_part)
                        }
                    }
                }
        }

        if (llKitParts.childCount > 0) {
            PartsGroup.visibility = View.VISIBLE
        } else {
            PartsGroup.visibility = View.GONE
        }

    }

    private fun addKit(kit_part: PPSKitPart) {
        val inflater = this.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.listitem_pps_kit_part_units, null)
        val tvDescription = view.findViewById<TextView>(R.id.tvDescription)
        val etUnits = view.findViewById<EditText>(R.id.etUnits)
        val hlFooter = view.findViewById<View>(R.id.hlFooter)
        var fixed: String = kit_part.code + " - " + kit_part.description
        // Splits on the literal <br/> marker and drops trailing empty pieces. For example, "A -
        // B<br/>C<br/>" gives [A - B, C].
        val array = fixed.split(Regex("<br/>")).dropLastWhile { it.isEmpty() }.toTypedArray()
        // first line stays full size, the following lines are shown smaller
        if (array.isNotEmpty()) fixed = array[0]
        var s = ""
        for (i in 1 until array.size) {
            if (i == 0) fixed =  array[i]
            // Lines after the first are joined with newlines, with no leading newline.
            if (i > 1) s += "\n"
            s += array[i]
        }
        if (s.isNotEmpty()) {
            val sfixed = "$fixed\n$s"
            val wordtoSpan: Spannable = SpannableString(sfixed)
            // The span starts at the end of the first line and covers the newline and every later
            // line. For example, "A - B<br/>C" becomes "A - B\nC", with the last two characters at
            // 80% size.
            wordtoSpan.setSpan(RelativeSizeSpan(0.8f), fixed.length, sfixed.length, 0)
            tvDescription.text = wordtoSpan
        } else {
            tvDescription.text = fixed
        }
        hlFooter.setBackgroundColor(Theme.getSecondaryColor())
        etUnits.setText(kit_part.units.toString())
        ifs.ra.Utils.setDecimalFilterOnly(etUnits, 3,3)
        // Selecting all on focus lets typing replace the shown 0.0.
        etUnits.setSelectAllOnFocus(true)
        etUnits.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // An emptied field is skipped and parse exceptions are swallowed, so the part
                    // keeps its last parsed units. The new value goes directly into the kit that
                    // close returns.
                    if (etUnits.text != null && etUnits.text.length > 0) {
                       kit_part.units = ifs.ra.Utils.parseDouble(etUnits.text.toString())
                    }
                }  catch (e: Exception) {}
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        llKitParts.addView(view, ViewGroup.LayoutParams(-1, -2))
    }


    override fun onBackPressed() {
        // Sets RESULT_CANCELED with pos before the default handling runs.
        back()
        super.onBackPressed()
    }

    private fun setBrandColor() {
        val layout = findViewById<RelativeLayout>(R.id.dialog_titlebar_cl)
        layout.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnAccept, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        for (view in hlviews) view.setBackgroundColor(Theme.getSecondaryColor())
    }

    private fun changeTextViewDrawableColor(tv : TextView, color : Int) {
        val drawables: Array<out Drawable?> = tv.compoundDrawables
        // i = 0 for Left otherwise use 1,2,3 for top,right,bottom
        val myDrawable: Drawable? = drawables[0]
        if (myDrawable != null) {
            // mutate makes the colour filter affect only this drawable, not others loaded from the
            // same resource.
            myDrawable.mutate()
            myDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun checkTextViewDrawable(tv : TextView, checked : Boolean) {
        if (checked) {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0)
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0)
        }
    }

    /**
     * The only place that sets the price choice, called from getBundle and from taps on either
     * label.
     */
    private fun checkOfferPriced( selected : Boolean ) {
        checkTextViewDrawable(tvNormalPrice, !selected)
        checkTextViewDrawable(tvOfferPrice, selected)
        changeTextViewDrawableColor(tvNormalPrice, Theme.getSecondaryColor())
        changeTextViewDrawableColor(tvOfferPrice, Theme.getSecondaryColor())
        use_offer_price = selected
        price_selected = true
    }

    private fun checkData(): Boolean {
        // Checks every part, not only those given a row, and stops at the first type 3 part still
        // at 0.0 units.
        for (i in kit.parts.indices) {
            val kit_part = kit.parts[i]
            when (kit_part.type) {
                3 -> {
                    if (kit_part.units!! == 0.0) {
                        ifs.ra.Utils.showMessage(getString(R.string.title_pps_there_are_zero_length_labours), "OK", this)
                        return false
                    }
                }
            }
        }
        // The price check applies only when the offer group is shown.
        if (PriceGroup.visibility == View.VISIBLE && !price_selected) {
            ifs.ra.Utils.showMessage(getString(R.string.title_pps_price_must_be_selected), "OK", this)
            return false
        }
        return true
    }


    private fun close() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putBoolean("use_offer_price",use_offer_price)
        // The returned price is the parsed specialOfferPrice when the offer is chosen, otherwise
        // kit.price.
        bundle.putDouble("price",if (use_offer_price) ifs.ra.Utils.parseDouble(kit.specialOfferPrice) else kit.price!!)
        // The kit carries the unit values edited in the rows.
        bundle.putParcelable("kit",kit)
        bundle.putInt("pos",pos)
        intent.putExtras(bundle)
        this.setResult(RESULT_OK, intent)
        btnAccept.requestFocus()
        ifs.ra.Utils.forceHideKeyboard(this)
        finish()
    }

    private fun back() {
        // Cancelling returns only pos, so the caller does not receive the edited kit.
        val intent = Intent()
        val bundle = Bundle()
        bundle.putInt("pos", pos)
        intent.putExtras(bundle)
        this.setResult(RESULT_CANCELED, intent)
        ifs.ra.Utils.forceHideKeyboard(this)
        finish()
    }

}
