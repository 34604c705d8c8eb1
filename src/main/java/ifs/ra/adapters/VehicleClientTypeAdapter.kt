/*
 * Binds VehicleClientType items to a spinner: the closed view shows the item's description, and
 * the dropdown rows hide any item whose id is 0. When getView inflates a new view, it picks the
 * layout from the screen aspect ratio and stores that choice in resource_view. getDropDownView
 * inflates its rows from resource_view, so call getView before the dropdown opens if dropdown rows
 * should match the narrow layout. Both views apply large_text_font first and text_size after it.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import ifs.ra.R
import ifs.ra.Utils
import ifs.ra.obj.VehicleClientType

class VehicleClientTypeAdapter(context: Context) : ArrayAdapter<VehicleClientType?>(context, android.R.layout.simple_spinner_dropdown_item) {
    /**
     * Holds the layout that getDropDownView inflates; getView replaces it with the narrow layout
     * once a narrow screen is detected.
     */
    private var resource_view = ifs.ra.R.layout.listitem_vehicle_client
    var large_text_font = false
    var text_size: Float? = null
    override fun getView(position: Int, convertView_: View?, parent: ViewGroup): View? {
        var convertView = convertView_
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(ifs.ra.R.layout.listitem_vehicle_client, null)
            // Narrow screens (4:3) use a dedicated layout
            if (Utils.getScreenAspectRatio(context as Activity) <= 1.5) {
                convertView = inflater.inflate(ifs.ra.R.layout.listitem_vehicle_client_43, null)
                resource_view = ifs.ra.R.layout.listitem_vehicle_client_43
            }
        }
        val type = getItem(position)
        val tvVehicle = convertView!!.findViewById<View>(R.id.tvName) as TextView
        tvVehicle.text = type!!.description
        if (large_text_font) {
            tvVehicle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            tvVehicle.setTextAppearance(context, android.R.style.TextAppearance_Large)
        }
        // This runs after the large-font branch, so a set text_size replaces its 20sp size.
        if (text_size != null) tvVehicle.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size!!)
        return convertView
    }

    override fun getDropDownView(position: Int, convertView_: View?, parent: ViewGroup): View? {
        var convertView = convertView_
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(resource_view, null)
        }
        val tvVehicle = convertView!!.findViewById<View>(R.id.tvName) as TextView
        val type = getItem(position)
        // Id 0 rows still take a position but are collapsed with GONE; the else branch resets
        // VISIBLE because a recycled view may have been hidden before.
        if (type!!.id.toInt() == 0) {
            tvVehicle.visibility = View.GONE
        } else {
            tvVehicle.visibility = View.VISIBLE
            tvVehicle.text = type.description
        }
        if (large_text_font) {
            tvVehicle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            tvVehicle.setTextAppearance(context, android.R.style.TextAppearance_Large)
        }
        if (text_size != null) tvVehicle.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size!!)
        return convertView
    }

    /**
     * Only stores the size; views already bound change when the adapter binds them again.
     */
    fun setTextSize(textSize: Float) {
        text_size = textSize
    }
}
