package ifs.ra.activities

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Holds the row view, list reference, index and action position and forwards every click, with the clicked
 * view, to ActionsNegotiation.
 */
class ActionsNegotiationPostponeClick(
    val negotiation: ActionsNegotiation,
    val itemView: View,
    val itemsRef: Ref.ObjectRef<*>,
    val index: Int,
    val actionPos: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        ActionsNegotiation.onPostponeClick(this.negotiation, this.itemView, this.itemsRef, this.index, this.actionPos, view)
    }
}
