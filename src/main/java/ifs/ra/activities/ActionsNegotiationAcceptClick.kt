package ifs.ra.activities

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Captures the row view, list reference, index and value, then hands each click to
 * ActionsNegotiation.
 */
class ActionsNegotiationAcceptClick(
    val negotiation: ActionsNegotiation,
    val itemView: View,
    val itemsRef: Ref.ObjectRef<*>,
    val index: Int,
    val value: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        ActionsNegotiation.onAcceptClick(this.negotiation, this.itemView, this.itemsRef, this.index, this.value, view)
    }
}
