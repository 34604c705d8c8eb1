/*
 * Keeps one tyre's final amount and discount in step with the amount typed into its total field.
 * Each edit parses the text, caps it at the given total and stores it on the tyre at the index. It
 * gets the discount percentage from the tyre's units and offer price through ActionsNegotiation,
 * shows it in the discount field and refreshes the totals.
 */
package ifs.ra.activities

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import ifs.ra.Utils
import ifs.ra.obj.Tyre
import kotlin.jvm.internal.Ref

class ActionsNegotiationLoadKitsTextWatcherImporteTyre(
    val negotiation: ActionsNegotiation,
    private val ettotalsiniva: EditText, private val total: Double, private val tyres: Ref.ObjectRef<ArrayList<Tyre>>, private val index: Int, private val etDescuento: EditText
) : TextWatcher {
    override fun afterTextChanged(editable: Editable) {
        // changing_value prevents the linked field's watcher from reacting to this update
        if (!negotiation.changing_value) {
            negotiation.changing_value = true
            // A null or empty field changes nothing, but changing_value is still reset below.
            if (ettotalsiniva.text != null && ettotalsiniva.text.isNotEmpty()) {
                try {
                    var amount = Utils.getDoubleFormatFromString(Utils.cleanStringFromCurrency(ettotalsiniva.text.toString()))!!
                    // Double.compare orders NaN above every number, so a NaN parse is capped to
                    // total too. With total 80 and 95 typed, 80 is stored and shown.
                    if (java.lang.Double.compare(amount, total) > 0) {
                        amount = total
                        ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(amount))
                    }
                    tyres.element[index].finalAmount = amount
                    val offerPrice = tyres.element[index].offerPrice
                    val descuentoFromImporte = negotiation.getDescuentoFromImporte(tyres.element[index].units, offerPrice, amount)
                    tyres.element[index].discount = descuentoFromImporte
                    // A watcher on the discount field that checks changing_value leaves the tyre
                    // untouched, because the flag is still true here.
                    etDescuento.setText(Utils.getDoubleFormat2Decimals(descuentoFromImporte) + "%")
                    negotiation.loadTotals()
                } catch (e: Exception) {
                }
            }
            negotiation.changing_value = false
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
