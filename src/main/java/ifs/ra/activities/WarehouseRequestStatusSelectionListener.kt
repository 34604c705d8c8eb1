/*
 * A spinner listener that writes the value of the selected ColorStatus, converted to Short, into
 * the status of the detail's warehouse request. The status list is read through a Ref.ObjectRef at
 * each selection.
 */
package ifs.ra.activities

import android.view.View
import android.widget.AdapterView

import ifs.ra.obj.ColorStatus

import kotlin.jvm.internal.Ref

class WarehouseRequestStatusSelectionListener(
    private val warehouseRequestStatus: Ref.ObjectRef<ArrayList<ColorStatus>>,
    private val warehouseRequestDetail: WarehouseRequestDetail
) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapter: AdapterView<*>?, v: View?, position: Int, id: Long) {
        if (warehouseRequestStatus.element!!.isNotEmpty()) {
            // The warehouse request must be set before any selection happens, because the !!
            // throws on null.
            warehouseRequestDetail.warehouseRequest!!.status = warehouseRequestStatus.element!![position].value.toShort()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // No need to handle the case where nothing is selected
    }
}
