/*
 * Shows a quotation in a centered, dialog-sized window, lists its actions with their priced
 * elements, and lets the user accept, decline or dismiss it. onCreate sizes the window, binds the
 * views, reads the parcelable quotation from the intent and then builds the list; loadData reads
 * both the bound views and the quotation, so that order matters. Each action adds a header row
 * followed by one detail row per element, grouped by kind, while a running total is summed from
 * those elements. The choice goes back to the caller as an activity result, and brand colors are
 * applied when views are bound, after the list is built and on every resume.
 */
package ifs.ra.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.ActionElementInfo

import java.text.SimpleDateFormat

class Quotation : BaseAppCompatActivity() {

    /**
     * Filled only from the launching intent. It stays null if the extra is absent, and loadData
     * then fails on its !! dereferences, so the caller must supply it.
     */
    private var quotation: ifs.ra.obj.Quotation? = null
    private lateinit var clMain: ConstraintLayout
    private lateinit var clDialogTitlebar: RelativeLayout
    private lateinit var tvDialogTitle: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvTotalNoVat: TextView
    private lateinit var tvTotal: TextView
    private lateinit var btnCloseDialog: ImageView
    private lateinit var btnContinue: Button
    private lateinit var tvTotalTaxe: TextView
    private lateinit var tvTotalTaxeLabel: TextView
    private lateinit var btnDecline: Button
    private lateinit var llTotaltaxes: LinearLayout
    private lateinit var lvQuotations: LinearLayout

    /**
     * Views tagged horizontal_line under clMain, recolored by setBrandColor. It is null until
     * getViews assigns it, which the safe call in setBrandColor tolerates.
     */
    private var hlviews: ArrayList<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Touching outside the window does not finish the activity, so it ends only through its
        // buttons or the system back action.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.quotation_dialog)
        setDimensions()
        getViews()
        getBundle()
        loadData()
    }

    private fun setDimensions() {
        // Width is 90% of the screen less 20% of that (72% overall), and height is 90% less 10% of
        // that (81% overall). With 1080x1920 pixels, 972-194 gives 778 wide and 1728-172 gives
        // 1556 tall; integer division truncates at each step.
        val ancho = (resources.displayMetrics.widthPixels * 0.90).toInt()
        val alto = (resources.displayMetrics.heightPixels * 0.90).toInt()
        val percentAncho = (ancho * 20) / 100
        val percentAlto = (alto * 10) / 100
        val window = window
        window.setLayout(ancho - percentAncho, alto - percentAlto)
        window.setGravity(Gravity.CENTER)
    }

    private fun getViews() {
        clMain = findViewById(R.id.clMain)
        clDialogTitlebar = findViewById(R.id.clDialogTitlebar)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvTitle = findViewById(R.id.tvQuotationTitle)
        tvTotalNoVat = findViewById(R.id.tvTotalNoVat)
        tvTotal = findViewById(R.id.tvTotal)
        llTotaltaxes = findViewById(R.id.llTotaltaxes)
        tvTotalTaxe = findViewById(R.id.tvTotalTaxe)
        tvTotalTaxeLabel = findViewById(R.id.tvTotalTaxeLabel)
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        btnCloseDialog.setOnClickListener { close() }
        btnContinue = findViewById(R.id.btnContinue)
        btnContinue.setOnClickListener { closeQuotation(true) }
        btnDecline = findViewById(R.id.btnDecline)
        btnDecline.setOnClickListener { closeQuotation(false) }
        lvQuotations = findViewById(R.id.llQuotations)
        // Collected before the list is built, so at this point only separators in the dialog
        // layout itself are included; loadData collects them again afterward.
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
        // setBrandColor touches the lateinit views above, so it must run only after they are
        // assigned.
        setBrandColor()
    }

    private fun getBundle() {
        val extras = intent.extras
        if (extras != null) {
            quotation = extras.getParcelable("mat_quotation")
        }
    }

    override fun onResume() {
        super.onResume()
        // Colors are read from Theme again on each resume, so any change in those values since
        // creation is shown.
        setBrandColor()
    }

    /**
     * Both button backgrounds must be GradientDrawable instances, or the casts throw
     * ClassCastException; their outline is set to 4 pixels in the secondary color.
     */
    private fun setBrandColor() {
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(
            this, btnCloseDialog, true,
            Theme.getTextColor(), Theme.getTextColor()
        )
        (btnContinue.background as GradientDrawable).setStroke(4, Theme.getSecondaryColor())
        (btnDecline.background as GradientDrawable).setStroke(4, Theme.getSecondaryColor())
        hlviews?.let {
            for (view in it) {
                view.setBackgroundColor(Theme.getBrandColor())
            }
        }
    }

    /**
     * Continue sends true and decline sends false under quotation_status, both with RESULT_OK, so
     * the caller must read the extra to tell acceptance from refusal.
     */
    private fun closeQuotation(quotationstatus: Boolean) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putBoolean("quotation_status", quotationstatus)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Dismissal returns RESULT_CANCELED with an empty extras bundle, so no quotation_status is
     * present.
     */
    private fun close() {
        val bundle = Bundle()
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    private fun loadData() {
		
		// Only the leading yyyy-MM-dd part of created is read, since SimpleDateFormat.parse
		// ignores trailing text. Any failure in parsing or formatting falls back to showing the
		// raw string.
		val sdf = SimpleDateFormat("yyyy-MM-dd")
		var created : String
		try {
			created = Utils.getDateTimeFormat(sdf.parse(quotation!!.created), this)
		} catch (e: Exception) {
			created = quotation!!.created
		}
		
        // The title combines the localized heading, the quotation id after a #, and the created
        // date.
        tvDialogTitle.text = String.format(
            "%s #%s - %s",
            resources.getString(R.string.title_available_quotation_title),
            quotation!!.id.toString(),
            created
        )
        tvTitle.text = resources.getString(R.string.title_available_quotation)

        // Existing rows are cleared so that calling loadData again rebuilds the list rather than
        // appending to it.
        if (lvQuotations.childCount > 0) {
            lvQuotations.removeAllViews()
        }

        // actions must be non-null. An empty list leaves the totals, the tax row and the separator
        // list as getViews set them.
        val actions = quotation!!.actions!!

        if (actions.isNotEmpty()) {
            var total = 0.0
            for (action in quotation!!.actions!!) {
                val inflater =
                    applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view: View =
                    inflater.inflate(R.layout.listitem_quotation_action, null)

                val tvActionTitle: TextView = view.findViewById(R.id.tvActionTitle)
                // The action's averia text is rendered as HTML, so tags in it become styling.
                tvActionTitle.text =
                    Html.fromHtml(String.format("%s", action.action.averia))

                lvQuotations.addView(
                    view, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                // Element rows follow the header in a fixed kind order: manual kits, kits, offers,
                // tyres, then gts, each with the icon code fillElementView expects. Every element
                // adds the Utils.getTaxPrice of its amount and VAT to total.
                val manual_kits = action.manual_kits
                for (ma in manual_kits) {
                    val viewDetails = fillElementView(ma, 1)
                    lvQuotations.addView(
                        viewDetails, ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                    val taxprice = Utils.getTaxPrice(ma.amount, ma.vat_value)
                    total += taxprice
                }

                val kits = action.kits
                for (k in kits) {
                    val viewDetails = fillElementView(k, 2)
                    lvQuotations.addView(
                        viewDetails, ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                    val taxprice = Utils.getTaxPrice(k.amount, k.vat_value)
                    total += taxprice
                }

                val offers = action.offers
                for (o in offers) {
                    val viewDetails = fillElementView(o, 3)
                    lvQuotations.addView(
                        viewDetails, ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                    val taxprice = Utils.getTaxPrice(o.amount, o.vat_value)
                    total += taxprice
                }

                val tyres = action.tyres
                for (t in tyres) {
                    val viewDetails = fillElementView(t, 4)
                    lvQuotations.addView(
                        viewDetails, ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                    val taxprice = Utils.getTaxPrice(t.amount, t.vat_value)
                    total += taxprice
                }

                val gts = action.gts
                for (g in gts) {
                    val viewDetails = fillElementView(g, 5)
                    lvQuotations.addView(
                        viewDetails, ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                    val taxprice = Utils.getTaxPrice(g.amount, g.vat_value)
                    total += taxprice
                }
            }

            // The tax row is shown only for a positive tax_value; otherwise it keeps the
            // visibility from the layout.
            val taxtotal: Double = quotation!!.tax_value
            if (taxtotal > 0) {
                llTotaltaxes.visibility = View.VISIBLE
                tvTotalTaxe.text = String.format("%s: %s", resources.getString( R.string.title_report_total_taxes), Utils.getCurrencyFormat(taxtotal, this))
            }
            // Only the label of the pre-tax line varies. Subdivision ids 18 and 19 pick the IPSI
            // string and 5 picks the IGIC string; otherwise country AD picks IGI and anything else
            // picks the IVA string. All of them show finalAmount.
            if (quotation!!.subdivision_id == 18L || quotation!!.subdivision_id == 19L) {
                tvTotalNoVat.text = String.format(
                    "%s: %s",
                    resources.getString(R.string.title_report_total_sin_IPSI),
                    Utils.getCurrencyFormat(quotation!!.finalAmount, this)
                )
            } else if (quotation!!.subdivision_id == 5L) {
                tvTotalNoVat.text = String.format(
                    "%s: %s",
                    resources.getString(R.string.title_report_total_sin_IGIC),
                    Utils.getCurrencyFormat(quotation!!.finalAmount, this)
                )
            } else {
                // The country code is uppercased so that ad and AD match alike.
                if (Globals.getvCountry().uppercase() == "AD") {
                    tvTotalNoVat.text = String.format(
                        "%s: %s",
                        resources.getString(R.string.title_report_total_sin_IGI),
                        Utils.getCurrencyFormat(quotation!!.finalAmount, this)
                    )
                } else {
                    tvTotalNoVat.text = String.format(
                        "%s: %s",
                        resources.getString(R.string.title_report_total_sin_iva),
                        Utils.getCurrencyFormat(quotation!!.finalAmount, this)
                    )
                }
            }

            // The grand total passes the element sum plus tax_value through the one-argument
            // getTaxPrice. For example, elements summing to 100.0 with tax_value 5.0 pass 105.0.
            tvTotal.text = String.format("%s: %s", resources.getString( R.string.title_report_total), Utils.getCurrencyFormat(Utils.getTaxPrice(total + taxtotal), this))
            // Separators are collected again because the rows just added are now part of clMain,
            // and then they are recolored.
            hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
            setBrandColor()
        }
    }

    /**
     * Builds one detail row for an element. drawableType picks the icon, 1 to 5 in the order
     * loadData uses, and any other value leaves the layout's default image.
     */
    private fun fillElementView(element: ActionElementInfo, drawableType: Int): View {
        val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.listitem_quotation_details, null)
        val ivActionType: ImageView = view.findViewById(R.id.ivActionType)
        val tvActionCode: TextView = view.findViewById(R.id.tvActionCode)
        val tvActionDescription: TextView = view.findViewById(R.id.tvActionDescription)
        val tvActionUnits: TextView = view.findViewById(R.id.tvActionUnits)
        val tvActionVat: TextView = view.findViewById(R.id.tvActionVat)
        val tvActionPrice: TextView = view.findViewById(R.id.tvActionPrice)

        // 1 manual kit, 2 kit, 3 offer, 4 tyre, 5 GT estimate
        when (drawableType) {
            1 -> ivActionType.setImageResource(R.drawable.calculator)
            2 -> ivActionType.setImageResource(R.drawable.checklist_kits)
            3 -> ivActionType.setImageResource(R.drawable.btnofertas_big)
            4 -> ivActionType.setImageResource(R.drawable.icon_roda)
            5 -> ivActionType.setImageResource(R.drawable.gtestimate)
        }
        // SRC_IN keeps only the icon's shape and paints it in the fixed color, so all five icons
        // share one tint.
        ivActionType.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.SRC_IN)
        tvActionCode.text = element.code.toString()
        // Both self-closing break forms are first unified to <br>, and then every <br> becomes a
        // newline. For example, A<br />B becomes A<br>B and then A and B on two lines; other
        // markup stays as literal text.
        tvActionDescription.text =
            element.description.toString().replace("<br />", "<br>").replace("<br/>", "<br>")
                .replace("<br>", "\n")
        tvActionUnits.text = element.units.toString()
        // The VAT value is shown as-is with a percent sign appended, not formatted as currency.
        tvActionVat.text = element.vat_value.toString() + "%"
        tvActionPrice.text = Utils.getCurrencyFormat(element.amount, this)
        return view
    }

}
