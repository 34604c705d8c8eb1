/*
 * Supplies VAT choices to a spinner. getView draws the selected entry in a simple row, and
 * getDropDownView draws each option from listitem_vat_type. In both views, an entry whose id is 0
 * is labelled with the multiple-VAT string instead of its description.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import ifs.ra.R
import ifs.ra.Utils
import ifs.ra.obj.Vat

class VatTypeAdapter(context: Context) : ArrayAdapter<Vat?>(context, android.R.layout.simple_spinner_dropdown_item) {
    private var resource_view = R.layout.listitem_vat_type
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // listitem_simple is always inflated. On screens with an aspect ratio of 1.5 or less
            // (4:3 gives 1.33), listitem_simple_43 is used instead. The context must be an
            // Activity for the cast to work.
            val view = inflater.inflate(R.layout.listitem_simple, null)
            if (Utils.getScreenAspectRatio(context as Activity) <= 1.5) {
                convertView = inflater.inflate(R.layout.listitem_simple_43, null)
            } else {
                convertView = view
            }
        }
        val item = getItem(position)
        val tvName: TextView = convertView!!.findViewById(R.id.tvName) as TextView
        val rlListSimple: RelativeLayout = convertView.findViewById(R.id.rlListSimple) as RelativeLayout
        if (item!!.id == 0L) tvName.text = context.getString(R.string.title_multiple_vat) else tvName.text = item.description
        // With exactly one entry, the row gets a fixed light background.
        if (getCount() == 1) rlListSimple.setBackgroundColor(Color.parseColor("#fAfAfA"))
        return convertView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Dropdown rows use resource_view, not the spinner dropdown layout passed to the
            // superclass.
            convertView = inflater.inflate(resource_view, null)
        }
        val tvDescription = convertView!!.findViewById<View>(R.id.tvDescription) as TextView
        val item = getItem(position)
        if (item!!.id == 0L) tvDescription.text = context.getString(R.string.title_multiple_vat) else tvDescription.text = item.description
        return convertView
    }

}
