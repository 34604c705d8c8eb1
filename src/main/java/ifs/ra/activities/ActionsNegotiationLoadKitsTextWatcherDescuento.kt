/*
 * Keeps one kit's discount and final amount in step with its discount field. Each edit parses the
 * text, caps it at 100 and stores it on the kit at the given index. It then gets the final amount
 * from ActionsNegotiation, writes it into the total field and refreshes the totals.
 */
package ifs.ra.activities

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import ifs.ra.Utils
import ifs.ra.obj.KitTipo
import kotlin.jvm.internal.Ref

class ActionsNegotiationLoadKitsTextWatcherDescuento(
    val negotiation: ActionsNegotiation,
    private val etDescuento: EditText, private val kits: Ref.ObjectRef<ArrayList<KitTipo>>, private val index: Int, private val ettotalsiniva: EditText
) : TextWatcher {
    override fun afterTextChanged(editable: Editable) {
        // changing_value prevents the linked field's watcher from reacting to this update
        if (!negotiation.changing_value) {
            negotiation.changing_value = true
            if (etDescuento.text != null) {
                try {
                    var d = 0.0
                    // An empty field leaves d at 0.0, so clearing the field stores a zero
                    // discount.
                    if (etDescuento.text.isNotEmpty()) {
                        d = Utils.parseDouble(Utils.cleanStringFromCurrency(etDescuento.text.toString()))!!
                    }
                    // Typing 150 stores 100 on the kit.
                    if (d > 100.0) {
                        d = 100.0
                    }
                    kits.element[index].descuento = d
                    val importeFromDescuento = negotiation.getImporteFromDescuento(kits.element[index].unidades, kits.element[index].pvpOferta, d)
                    kits.element[index].importeFinal = importeFromDescuento
                    // A watcher on the total field that checks changing_value ignores this text,
                    // since the flag is still set.
                    this.ettotalsiniva.setText(Utils.getCurrencyFormat(importeFromDescuento, negotiation))
                    negotiation.loadTotals()
                } catch (e: Exception) {
                }
            }
            // The flag is reset after the catch, so a failed parse does not block later edits.
            negotiation.changing_value = false
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
