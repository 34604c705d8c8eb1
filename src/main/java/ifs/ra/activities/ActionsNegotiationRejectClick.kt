package ifs.ra.activities

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Bundles one row's view, list reference, index and action position so each click reaches ActionsNegotiation
 * with them.
 */
class ActionsNegotiationRejectClick(
    val negotiation: ActionsNegotiation,
    val itemView: View,
    val itemsRef: Ref.ObjectRef<*>,
    val index: Int,
    val actionPos: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        ActionsNegotiation.onRejectClick(this.negotiation, this.itemView, this.itemsRef, this.index, this.actionPos, view)
    }
}
