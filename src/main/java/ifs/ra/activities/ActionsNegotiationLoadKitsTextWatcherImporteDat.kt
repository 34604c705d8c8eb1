/*
 * Turns an amount typed into a DAT item's total field into a stored final amount and discount. The
 * amount is parsed, capped at the given total and saved on the WFDATIberica. ActionsNegotiation
 * then converts it to a percentage, which is shown in the discount field before the totals are
 * refreshed.
 */
package ifs.ra.activities

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import ifs.ra.Utils
import ifs.ra.obj.WFDATIberica
import ifs.ra.obj.WFGT

class ActionsNegotiationLoadKitsTextWatcherImporteDat(
    val negotiation: ActionsNegotiation,
    private val ettotalsiniva: EditText, private val total: Double, private val wfdat: WFDATIberica, private val wfgtValue: WFGT?, private val etDescuento: EditText
) : TextWatcher {
    override fun afterTextChanged(editable: Editable) {
        // changing_value prevents the linked field's watcher from reacting to this update
        if (!negotiation.changing_value) {
            negotiation.changing_value = true
            if (ettotalsiniva.text != null && ettotalsiniva.text.isNotEmpty()) {
                try {
                    var amount = Utils.getDoubleFormatFromString(Utils.cleanStringFromCurrency(ettotalsiniva.text.toString()))!!
                    // With total 200 and 250 typed, 200 is stored and the field is rewritten in
                    // two-decimal form. That rewrite reaches this watcher again but is ignored
                    // while changing_value is set.
                    if (java.lang.Double.compare(amount, total) > 0) {
                        amount = total
                        ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(amount))
                    }
                    wfdat.finalAmount = amount
                    // The discount is computed for a single unit against labour plus spare-parts
                    // price. A null WFGT or price throws here and ends in the catch, so no
                    // discount is stored.
                    val descuentoFromImporte = negotiation.getDescuentoFromImporte(1, wfgtValue!!.laboursPrice!! + wfdat.sparepartsPrice!!, amount)
                    wfdat.discount = descuentoFromImporte
                    etDescuento.setText(Utils.getDoubleFormat2Decimals(descuentoFromImporte) + "%")
                    negotiation.loadTotals()
                } catch (e: Exception) {
                }
            }
            // Cleared after the catch, so a parse failure does not leave later edits blocked.
            negotiation.changing_value = false
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
