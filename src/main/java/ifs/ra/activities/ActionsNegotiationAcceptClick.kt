package ifs.ra.activities

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Captures the row view, list reference, index and action position, then hands each click to
 * ActionsNegotiation.
 */
class ActionsNegotiationAcceptClick(
    val negotiation: ActionsNegotiation,
    val itemView: View,
    val itemsRef: Ref.ObjectRef<*>,
    val index: Int,
    val actionPos: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        ActionsNegotiation.onAcceptClick(this.negotiation, this.itemView, this.itemsRef, this.index, this.actionPos, view)
    }
}
