package ifs.ra.activities

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Keeps the row's view, list reference, index and action position, passing them and the clicked view to
 * ActionsNegotiation.
 */
class ActionsNegotiationDiscountsClick(
    val negotiation: ActionsNegotiation,
    val itemView: View,
    val itemsRef: Ref.ObjectRef<*>,
    val index: Int,
    val actionPos: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        ActionsNegotiation.onDiscountsClick(this.negotiation, this.itemView, this.itemsRef, this.index, this.actionPos, view)
    }
}
