/*
 * A spinner listener that copies the value of the selected ColorStatus, converted to Short, into
 * the status of a spare part. The status list is held through a Ref.ObjectRef, so it can be
 * replaced later and the listener reads the current list.
 */
package ifs.ra.activities

import android.view.View
import android.widget.AdapterView

import ifs.ra.obj.ColorStatus
import ifs.ra.obj.WarehouseRequestSparePart

import kotlin.jvm.internal.Ref

class WarehouseRequestSparePartSelectionListener(
    private val warehouseRequestSparePartStatus: Ref.ObjectRef<ArrayList<ColorStatus>>,
    private val warehouseRequestSparePart: WarehouseRequestSparePart
) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapter: AdapterView<*>?, v: View?, position: Int, id: Long) {
        // An empty list skips the update; otherwise the spinner position must lie within the
        // list's size.
        if (warehouseRequestSparePartStatus.element!!.isNotEmpty()) {
            warehouseRequestSparePart.status = warehouseRequestSparePartStatus.element!![position].value.toShort()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // No need to handle the case where nothing is selected
    }
}
