/*
 * Shows each Vehicle as a list row with a three-line vehicle block and an owner-name line. getView
 * inflates a row only when none is recycled, keeps its TextViews in a ViewHolder stored as the
 * view's tag, and rebinds the holder's fields for each position.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import ifs.ra.R
import ifs.ra.obj.Vehicle

class VehiclesAdapter(context: Activity) : ArrayAdapter<Vehicle?>(context, ifs.ra.R.layout.listitem_vehicle) {
    /**
     * Kept as an Activity so getView can get the layout inflater from it.
     */
    internal var context: Activity
    init {
        this.context = context
    }

    override fun getView(position: Int, convertView_: View?, parent: ViewGroup): View? {
        var convertView = convertView_
        val holder: ViewHolder
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(ifs.ra.R.layout.listitem_vehicle, null)
            holder = ViewHolder()
            holder.loadView(convertView!!)
            convertView.tag = holder
        } else holder = convertView.tag as ViewHolder
        val v = getItem(position)
        // Brand and model share the first line, then plate and VIN each take their own line.
        holder.tvVehicle.text = v!!.brand + " " + v.model + "\n" + v.plate + "\n" + v.vin
        holder.tvClient.text = v.firstname + " " + v.lastname + " " + v.secondlastname
        return convertView
    }

    /**
     * Caches lookups so recycled rows skip findViewById.
     */
    private class ViewHolder {
        lateinit var tvVehicle: TextView
        lateinit var tvClient: TextView

        fun loadView(v: View) {
            tvVehicle = v.findViewById<View>(R.id.tvVehicle) as TextView
            tvClient = v.findViewById<View>(R.id.tvClient) as TextView
        }
    }
}
