/*
 * Binds Empresa items to a spinner, showing each item's nombre in one TextView for both the closed
 * view and the dropdown rows. Both paths pick a row layout by screen aspect ratio and then style
 * the text from the two public flags, which callers set before the spinner draws. The dropdown
 * applies only the large-text flag and keeps its layout's own text color.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import ifs.ra.R
import ifs.ra.Utils
import ifs.ra.obj.Empresa

/**
 * The context is force-unwrapped here and cast to Activity in both view methods, so it must be a
 * non-null Activity or binding the first row throws.
 */
class CompanyAdapter(context: Context?) : ArrayAdapter<Empresa>(context!!, android.R.layout.simple_spinner_dropdown_item) {

    var large_text_font: Boolean = false
    var color_text_font: Int = Color.BLACK

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(R.layout.listitem_simple_nobackground, null)
            // Ratios of 1.5 or less use the _43 layout: a ratio of 1.33 picks it, while 1.78 keeps
            // the default. A recycled convertView keeps whichever layout it was first inflated
            // with.
            if (Utils.getScreenAspectRatio(context as Activity) <= 1.5) {
                convertView = layoutInflater.inflate(R.layout.listitem_simple_nobackground_43, null)
            } else {
                convertView = view
            }
        }

        val item = getItem(position)

        val tvName = convertView!!.findViewById<View>(R.id.tvName) as TextView
        tvName.text = item!!.nombre

        // When set, the text gets 20sp and the Large text appearance; when false nothing is reset,
        // so the layout's own size remains.
        if (large_text_font) {
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            tvName.setTextAppearance(context, android.R.style.TextAppearance_Large)
        }
        // -1 keeps the layout's default text color
        if (color_text_font != -1) {
            tvName.setTextColor(color_text_font)
        }

        return convertView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(R.layout.listitem_simple, null)
            if (Utils.getScreenAspectRatio(context as Activity) <= 1.5) {
                convertView = layoutInflater.inflate(R.layout.listitem_simple_43, null)
            } else {
                convertView = view
            }
        }

        val tvName = convertView!!.findViewById<View>(R.id.tvName) as TextView
        val item = getItem(position)
        tvName.text = item!!.nombre

        if (large_text_font) {
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            tvName.setTextAppearance(context, android.R.style.TextAppearance_Large)
        }
        return convertView
    }
}
