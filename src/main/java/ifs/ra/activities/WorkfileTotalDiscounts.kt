/*
 * Shows a workfile's totals in a dialog-styled screen and lets the user edit one document-level
 * discount, either as a percentage or as a currency amount. The caller passes the totals and an
 * optional WFDiscount in the intent extras. getBundle fills the labels, then
 * initializeWorkfileDiscountFieldsValues fixes the discount type and input limits. Every edit goes
 * through loadWorkfileDiscountData into the shared workfileDiscount, then recalculateTotal and
 * loadTotal. Accept sends the discount through SyncHandlerWFDiscount; syncDone returns it with
 * RESULT_OK on success, while the close button and back both return RESULT_CANCELED.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.WorkfileDiscountTypeAdapter
import ifs.ra.common.InputFilterDoubleMinMax
import ifs.ra.obj.CheckDealerType
import ifs.ra.obj.WFDiscount
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerWFDiscount
import java.math.RoundingMode
import java.text.DecimalFormat

class WorkfileTotalDiscounts : BaseActivity(), View.OnClickListener, SyncHandlerDelegate {

  // VIEWS
  private lateinit var etWorkfileDiscount: EditText
  private lateinit var tvTotalWithoutDiscount: TextView
  private lateinit var tvTotalWithDiscount: TextView
  private lateinit var tvElementsDiscount: TextView
  private lateinit var tvTaxes: TextView

  private lateinit var btnAccept: ImageView
  private lateinit var spWorkfileDiscountType: Spinner
  private lateinit var tvDialogTitle: TextView
  private lateinit var btnLogo: ImageView
  private lateinit var btnCloseDialog: ImageView
  private lateinit var clDialogTitlebar: RelativeLayout

  private lateinit var tvTotalWithoutDiscountLabel: TextView
  private lateinit var tvElementsDiscountLabel: TextView
  private lateinit var tvTaxesLabel: TextView
  private lateinit var tvWorkfileDiscountLabel: TextView
  private lateinit var tvTotalWithDiscountLabel: TextView

  // WORKFILE DISCOUNTS DATA
  private var workfileDiscount: WFDiscount? = null
  /**
   * Created once and filled with the two type entries; position 0 means percentage and position 1
   * means currency amount, which loadWorkfileDiscountData relies on.
   */
  private var workfileDiscountTypeAdapter: WorkfileDiscountTypeAdapter? = null

  // MODE
  private var closed: Boolean = false

  // OTHER DATA
  private var element_id: Long = 0
  private var type: Short = 0
  /**
   * Read from the extras and then passed through Utils.getPriceDiscountTax in getBundle before it
   * is shown or used in any total.
   */
  private var totalWithoutDiscount: Double = 0.0
  private var elementsDiscount: Double = 0.0
  /**
   * Recomputed from scratch by every recalculateTotal call, so it never accumulates across edits.
   */
  private var totalWithDiscount: Double = 0.0
  private var totalTax: Double = 0.0

  /**
   * Data for CheckDealerType.IsUK()
   */
  private var totalWithoutDocumentDiscount: Double = 0.0
  private var withoutTaxText : String = ""

  // SYNC DATA
  private var handlerWFDiscount: SyncHandlerWFDiscount? = null

  private var hlviews: ArrayList<View>? = null

  public override fun onCreate(savedInstanceState: Bundle?) {

    // Called before super.onCreate so that a tap outside the dialog does not finish the screen
    // without a result.
    setFinishOnTouchOutside(false)
    super.onCreate(savedInstanceState)

    // Must run before setContentView, because Android rejects window feature requests once content
    // has been set.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.workfile_total_discount)

    Globals.init(this)
    // The views must be bound before getBundle, since getBundle writes labels and values into
    // them.
    getViews()
    getBundle()

    tvDialogTitle.text = getString(R.string.title_applied_discounts)

  }

  /**
   * Back returns RESULT_CANCELED with an empty bundle, so the caller receives no discount.
   */
  override fun onBackPressed() {
    val retData = Bundle()
    val i = Intent()
    i.putExtras(retData)
    setResult(Activity.RESULT_CANCELED, i)
    super.onBackPressed()
  }

  /**
   * The theme colours are reapplied on every resume, not just when the screen is first created.
   */
  override fun onResume() {
    super.onResume()
    this.setBrandColor()
  }

  /**
   * Always asks Utils for a progress dialog with the loading-discounts title and passes in the
   * current one, unlike the overload below.
   */
  private fun loading() {
    val cancelListener = DialogInterface.OnCancelListener { di -> di.cancel() }
    progressDialog = Utils.showNewProgressDialog(
      this,
      progressDialog,
      getString(R.string.title_loading_discounts)
    )
  }

  override fun onClick(v: View) {

    when (v.id) {
      R.id.btnAccept -> applyChanges()
      R.id.btnCloseDialog -> close()
    }
  }


  /**
   * Shows a dialog only when none is open, so repeated accepts do not stack progress dialogs.
   */
  private fun loading(msg: String) {
    if (progressDialog == null) {
      progressDialog = Utils.showNewProgressDialog(this, progressDialog, msg)
    }
  }

  private fun getViews() {

    btnAccept = findViewById(R.id.btnAccept)
    tvDialogTitle = findViewById(R.id.tvDialogTitle)
    btnLogo = findViewById(R.id.btnlogo)
    btnCloseDialog = findViewById(R.id.btnCloseDialog)
    spWorkfileDiscountType = findViewById(R.id.spWorkfileDiscountType)
    clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl)

    tvTotalWithoutDiscount = findViewById(R.id.tvTotalWithoutDiscount)
    tvElementsDiscount = findViewById(R.id.tvElementsDiscount)
    tvTaxes = findViewById(R.id.tvTaxes)
    etWorkfileDiscount = findViewById(R.id.etWorkfileDiscount)
    tvTotalWithDiscount = findViewById(R.id.tvTotalWithDiscount)
    tvTotalWithoutDiscountLabel = findViewById(R.id.tvTotalWithoutDiscountLabel)
    tvElementsDiscountLabel = findViewById(R.id.tvElementsDiscountLabel)
    tvTaxesLabel = findViewById(R.id.tvTaxesLabel)
    tvWorkfileDiscountLabel = findViewById(R.id.tvWorkfileDiscountLabel)
    tvTotalWithDiscountLabel = findViewById(R.id.tvTotalWithDiscountLabel)

    btnAccept.setOnClickListener(this)
    // Because the button can take focus in touch mode, the focus listener below also runs; gaining
    // focus performs a click and so starts applyChanges.
    btnAccept.isFocusableInTouchMode = true
    btnCloseDialog.setOnClickListener(this)

    fun focusAcceptButton(view: View, hasFocus: Boolean) {
      if (hasFocus) {
        view.performClick()
      }
    }

    btnAccept.setOnFocusChangeListener(::focusAcceptButton)

  }

  /**
   * Reads the caller's totals and discount, decorates the labels, and then wires the live
   * recalculation; the text watcher is added last, so the prefill in
   * initializeWorkfileDiscountFieldsValues does not trigger it.
   */
  private fun getBundle() {
    val bundle = this.intent.extras
    var currency = ""
    if (bundle != null) {
      element_id = bundle.getLong("element_id")
      type = bundle.getShort("type")
      totalWithoutDiscount = bundle.getDouble("total_without_discounts")
      elementsDiscount = bundle.getDouble("total_element_discounts")
      totalTax = bundle.getDouble("total_tax")


      totalWithoutDocumentDiscount = bundle.getDouble("total_without_document_discount")

      // If the key is absent, currency stays empty and the labels end in " () ".
      if(bundle.containsKey("withoutTaxText")) {
        currency = bundle.getString("withoutTaxText")!!
      }

      if (bundle.containsKey("workfileDiscount"))
        workfileDiscount = bundle.getParcelable<WFDiscount>("workfileDiscount")

      // Ensures later code has a WFDiscount to write into when the extras carry none.
      if (workfileDiscount == null)
        workfileDiscount = WFDiscount()

      closed = bundle.getBoolean("closed")
    }
    tvTotalWithoutDiscountLabel.text = tvTotalWithoutDiscountLabel.text.toString() + " (" + currency + ") "
    tvElementsDiscountLabel.text = tvElementsDiscountLabel.text.toString() + " (" + currency + ") "
    tvWorkfileDiscountLabel.text = tvWorkfileDiscountLabel.text.toString() + " (" + currency + ") "
    tvTotalWithDiscountLabel.text = tvTotalWithDiscountLabel.text.toString() + " (" + currency + ") "
    tvTaxesLabel.text = tvTaxesLabel.text.toString() + " (" + currency + ") "

    // For UK dealers, the final-total label is replaced with the repair-total title plus the
    // with-VAT text, which drops the currency suffix added just above.
    if (CheckDealerType.IsUK()) {
      tvTotalWithDiscountLabel.text = getString(R.string.title_importe_total_reparaciones) + " (" + getString(R.string.title_with_vat) + ") "
    }
    // A tax of zero or less hides both the tax label and the tax value.
    if (totalTax > 0) {
      tvTaxes.text = Utils.getCurrencyFormat(totalTax, this)
    } else {
      tvTaxesLabel.visibility = View.GONE
      tvTaxes.visibility = View.GONE
    }

    totalWithoutDiscount = Utils.getPriceDiscountTax(totalWithoutDiscount)
    elementsDiscount = Utils.getPriceDiscountTax(elementsDiscount)

    tvTotalWithoutDiscount.text = Utils.getCurrencyFormat(totalWithoutDiscount, this)
    tvElementsDiscount.text = Utils.getCurrencyFormat(elementsDiscount, this)

    initializeWorkfileDiscountFieldsValues()

    // Shows the total for the prefilled discount before the user types anything.
    recalculateTotal()

    etWorkfileDiscount.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
      }

      // Any exception from parsing or recalculating is discarded, so the previous discount and
      // total stay in place.
      override fun afterTextChanged(s: Editable) {
        try {
          loadWorkfileDiscountData()
        } catch (e: Exception) {
        }
      }

    })
  }

  /**
   * On success, only the discount handler closes the screen with a result. On a failure that was
   * not cancelled, an error message is shown and its OK button closes with RESULT_CANCELED. The
   * progress dialog is dismissed on every path while the activity is not finishing.
   */
  override fun syncDone(success: Boolean, handler: SyncHandler) {
    if (success) {
      if (handler === this.handlerWFDiscount) closeWithResult()
    } else {
      if (!handler.cancelled) {
        Utils.checkAccess(this, handler)
        if (handler.errorMessage != null) {
          val errorTitle = getString(R.string.title_pps_error)
          if (!Utils.checkActivityIsFinishing(this))
            if (progressDialog != null) {
              progressDialog!!.dismiss()
              progressDialog = null
            }
          Utils.showMessage(
            errorTitle,
            getString(R.string.title_ok),
            this,
            DialogInterface.OnClickListener { di, i ->
              di.cancel()
              close()
            }
          )
        }
        if (!Utils.checkActivityIsFinishing(this))
          if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
          }
      }
    }
    if (!Utils.checkActivityIsFinishing(this))
      if (progressDialog != null) {
        progressDialog!!.dismiss()
        progressDialog = null
      }

    // Clears the reference so a later accept creates a new handler.
    if (handler === handlerWFDiscount) {
      handlerWFDiscount = null
    }
  }

  private fun setBrandColor() {
    Theme.setImageViewEnabled(
      this,
      this.btnAccept,
      true,
      Theme.getSecondaryColor(),
      Theme.getSecondaryColor()
    )
    btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
    Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
    clDialogTitlebar.setBackgroundColor(Theme.getBrandColor())
    tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
    tvDialogTitle.setTextColor(Theme.getTextColor())
  }

  /**
   * Drops the reference to the discount handler before Utils reports the handler's error message.
   */
  override fun catchHandlerMessage(handler: SyncHandler) {
    if (handler === this.handlerWFDiscount) handlerWFDiscount = null
    Utils.parseHandlerMessage(this, handler.errorMessage)
  }

  /**
   * Returns RESULT_CANCELED with "accion" set to "datos", unlike back, which sends an empty
   * bundle.
   */
  fun close() {
    val retData = Bundle()
    retData.putString("accion", "datos")
    val i = Intent()
    i.putExtras(retData)
    this.setResult(Activity.RESULT_CANCELED, i)
    this.finish()
  }

  /**
   * Sends the edited workfileDiscount back to the caller with RESULT_OK.
   */
  fun closeWithResult() {
    val i = Intent()
    i.putExtra("workfileDiscount", workfileDiscount)

    this.setResult(Activity.RESULT_OK, i)
    this.finish()
  }

  /**
   * Prefills the input from the existing discount, choosing amount over percentage, and locks the
   * spinner to the matching type.
   */
  private fun initializeWorkfileDiscountFieldsValues() {
    workfileDiscount?.let {

      // Example: amount 15 with percentage 10 prefills 15, because amount is checked first.
      if (it.amount != null && it.amount!! > 0.0)
        etWorkfileDiscount.setText(Utils.getDoubleFormat2Decimals(it.amount!!).toString())
      else if (it.percentage != null && it.percentage!! > 0.0)
        etWorkfileDiscount.setText(Utils.getDoubleFormat2Decimals(it.percentage!!).toString())
    }

    val items = ArrayList<String>()
    items.add("%")
    items.add(Utils.getCurrencySymbol(this))

    // Starts at currency (position 1); the check below switches it to percentage unless a positive
    // amount exists.
    var spinnerSelectedOption: Int = 1
    if (workfileDiscountTypeAdapter == null) {
      workfileDiscountTypeAdapter = WorkfileDiscountTypeAdapter(this)
      workfileDiscountTypeAdapter!!.setNotifyOnChange(true)
      workfileDiscountTypeAdapter!!.clear()

      for (item in items) {
        workfileDiscountTypeAdapter!!.add(item)
      }
    }

    // Example: a null or zero amount with percentage 10 selects position 0. A null amount with a
    // null percentage also selects percentage.
    if (!(workfileDiscountTypeAdapter != null && workfileDiscount != null && workfileDiscount!!.amount != null && workfileDiscount!!.amount!! > 0.0)) {
      spinnerSelectedOption = 0
    }

    workfileDiscountTypeAdapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
    spWorkfileDiscountType.adapter = workfileDiscountTypeAdapter

    // Each selection installs that type's range filter on the input and then re-reads the input
    // into the model.
    spWorkfileDiscountType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == 0) {
          val maxDiscount = Globals.getvMaxDiscount().toDouble()
          Utils.setFilter(etWorkfileDiscount, InputFilterDoubleMinMax(0.0, maxDiscount))
          Utils.setDecimalFilter(etWorkfileDiscount, 3, 2)

          // CHECK IF THE ACTUAL VALUE IS VALID
          val actualValue = Utils.parseDouble(etWorkfileDiscount.text.toString())

          // A prefilled percentage above the configured maximum is lowered to that maximum.
          if ((actualValue!!) > maxDiscount) {
            etWorkfileDiscount.setText(Utils.getDoubleFormat2Decimals(maxDiscount).toString())
          }

          loadWorkfileDiscountData()
        } else {
          // For a currency amount, the cap is the total minus the element discounts. The
          // assignment to totalWithDiscount is overwritten by recalculateTotal, which
          // loadWorkfileDiscountData runs next.
          totalWithDiscount = totalWithoutDiscount - elementsDiscount
          var currencyDiscountTotalWithDiscount =
            (totalWithoutDiscount - elementsDiscount) as Double

          //DECIMAL FORMAT
          val df = DecimalFormat("#.##")
          // UP rounds away from zero at two decimals. Example: 100.004 gives a cap of 100.01, so
          // the full total can always be entered.
          df.roundingMode = RoundingMode.UP
          val currencyMaxDiscount = Utils.parseDouble(df.format(currencyDiscountTotalWithDiscount))

          Utils.setFilter(
            etWorkfileDiscount, InputFilterDoubleMinMax(
              0.0,
              currencyMaxDiscount.toDouble()
            )
          )
          Utils.setDecimalFilter(etWorkfileDiscount, 3, 2)

          loadWorkfileDiscountData()
        }
      }

      override fun onNothingSelected(parent: AdapterView<*>?) {
      }
    }

    // Selecting the position fires onItemSelected above, which applies that type's filter.
    spWorkfileDiscountType.setSelection(spinnerSelectedOption)
    workfileDiscountTypeAdapter!!.notifyDataSetChanged()

    // Disabling the spinner means the discount type stays as chosen from the initial data.
    spWorkfileDiscountType.isEnabled = false
    spWorkfileDiscountType.isClickable = false
  }

  /**
   * Derives the final total: a base total, minus the workfile discount, plus tax for non-UK
   * dealers. It then refreshes the amount cap and displays the result.
   */
  private fun recalculateTotal() {
    totalWithDiscount = (totalWithoutDiscount - elementsDiscount)
    var currencyDiscountTotalWithDiscount = (totalWithoutDiscount - elementsDiscount).toDouble()
    // UK dealers use the caller's total without the document discount as the base, instead of the
    // total minus the element discounts.
    if (CheckDealerType.IsUK()) {
      currencyDiscountTotalWithDiscount = totalWithoutDocumentDiscount
      totalWithDiscount = totalWithoutDocumentDiscount
    }

    //DISCOUNT WORKFILE
    workfileDiscount?.let {
      // A positive amount is subtracted directly; otherwise a percentage is applied to the base.
      // Example: base 200 at 10 percent gives 200 − 2 × 10 = 180.
      if (it.amount != null && it.amount!! > 0.0) totalWithDiscount -= it.amount!!
      else if (it.percentage != null && it.percentage!! > 0.0) totalWithDiscount -= (totalWithDiscount / 100) * it.percentage!!
    }

    // TAXES
    if (!CheckDealerType.IsUK()) {
      // Tax is added after the discount, so the discount never reduces tax. Example: 180 plus 37.8
      // tax gives 217.8. For UK dealers, tax is never added here.
      if (totalTax > 0) {
        totalWithDiscount += totalTax
      }
    }

    // certain types of workfile discounts will alter the maximum discount value attainable, the formula for the max discount depends on what type of workfile discount is being applied
    if (workfileDiscount!!.amount != null && workfileDiscount!!.amount!! > 0.0) {
      //DECIMAL FORMAT
      val df = DecimalFormat("#.##")
      // The cap uses the same base as the discount above, rounded up at two decimals, so in UK
      // mode it follows the document-discount total.
      df.roundingMode = RoundingMode.UP
      val currencyMaxDiscount = Utils.parseDouble(df.format(currencyDiscountTotalWithDiscount))

      Utils.setFilter(
        etWorkfileDiscount, InputFilterDoubleMinMax(
          0.0,
          currencyMaxDiscount.toDouble()
        )
      )
      Utils.setDecimalFilter(etWorkfileDiscount, 3, 2)
    }

    // Every recalculation ends by redisplaying the total.
    loadTotal()
  }

  private fun loadTotal() {
    // Anything under 0.001, including a negative result from an amount larger than the base, is
    // shown as zero.
    if (totalWithDiscount < 0.001) {
      totalWithDiscount = 0.0
    }
    tvTotalWithDiscount.text = Utils.getCurrencyFormat(totalWithDiscount, this)
  }

  private fun loadWorkfileDiscountData() {
    // Empty input clears both the percentage and the amount, so the total goes back to the
    // undiscounted value.
    if (etWorkfileDiscount.text!!.toString().isNullOrEmpty()) {
      workfileDiscount!!.percentage = 0.0
      workfileDiscount!!.amount = 0.0
      recalculateTotal()
      return
    }

    val discount = Utils.parseDouble(etWorkfileDiscount.text!!.toString())

    // Exactly one of the percentage and the amount holds the entered value and the other is set to
    // zero, which keeps recalculateTotal's amount-first check unambiguous.
    if (spWorkfileDiscountType.selectedItemPosition == 0) {
      workfileDiscount!!.percentage = discount
      workfileDiscount!!.amount = 0.0
    } else if (spWorkfileDiscountType.selectedItemPosition == 1) {
      workfileDiscount!!.percentage = 0.0
      workfileDiscount!!.amount = discount
    }

    recalculateTotal()
  }

  /**
   * Shows progress and starts the sync; the result arrives through syncDone or
   * catchHandlerMessage.
   */
  private fun applyChanges() {
    loading(getString(R.string.title_loading))
    // The activity is passed as the delegate, so syncDone compares the handler it receives against
    // this reference.
    handlerWFDiscount = SyncHandlerWFDiscount(this, this)
    handlerWFDiscount!!.workfileDiscount = workfileDiscount
    handlerWFDiscount!!.start()
  }
}
