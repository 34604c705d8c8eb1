/*
 * Supplies Workshop entries to a spinner-style widget, showing each workshop's name with the
 * listitem_workshop layout in both the closed view and the dropdown. setItems replaces the whole
 * list at once, and both view methods read rows back through getItem.
 */
package ifs.ra.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filterable
import android.widget.TextView
import ifs.ra.R
import ifs.ra.obj.Workshop

/**
 * A null context fails here with an exception from the non-null assertion.
 */
class WorkshopAdapter<T>(context: Context?) : ArrayAdapter<Workshop>(context!!, android.R.layout.simple_spinner_dropdown_item), Filterable {

    private var items = ArrayList<Workshop>()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A fresh view is inflated on every call and convertView is ignored. Passing the parent
        // with attach set to false keeps the layout's own sizing attributes.
        val view: View = layoutInflater.inflate(R.layout.listitem_workshop, parent, false)

        val tvName = view.findViewById<View>(R.id.tvName) as TextView
        val workshop = getItem(position)
        tvName.text = workshop?.name
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var vi = convertView
        if (vi == null) {
            // Reuses a recycled dropdown row when one is given and inflates only otherwise.
            vi = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.listitem_workshop, null)
        }
        val tvName = vi!!.findViewById<View>(R.id.tvName) as TextView
        val workshop = getItem(position)
        // A missing item leaves the name text empty.
        tvName.text = if (workshop != null) workshop.name else null

        return vi
    }

    /**
     * Replaces items and refills the adapter's own list, which getItem reads, so the spinner shows
     * the new workshops.
     */
    fun setItems(workshops: ArrayList<Workshop>) {
        this.items = workshops
        clear()
        addAll(workshops)
    }
}
