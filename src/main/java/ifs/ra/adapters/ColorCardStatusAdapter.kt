/*
 * Supplies spinner rows for ColorStatus items, where each entry shows its description on a card
 * coloured from the item's colour string. The closed view and the dropdown entries are built the
 * same way from the same layout. Recycled views are reused instead of inflated again. A colour
 * string that fails to parse leaves the card in a fixed light blue.
 */
package ifs.ra.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.cardview.widget.CardView
import ifs.ra.R
import ifs.ra.obj.ColorStatus

/**
 * The layout passed to the superclass does not shape any row, since both getView and
 * getDropDownView inflate listitem_card_status themselves.
 */
class ColorCardStatusAdapter(context: Context) : ArrayAdapter<ColorStatus?>(context, android.R.layout.simple_spinner_dropdown_item) {
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {

        var convertView = convertView
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(
                R.layout.listitem_card_status,
                null
            )
        }

        val tvStatus : TextView = convertView!!.findViewById<View>(R.id.tvStatus) as TextView
        val cvStatus : CardView = convertView.findViewById<View>(R.id.cvStatus) as CardView

        // The item is asserted non-null, so a null entry throws.
        val colorStatus = getItem(position)!!
        tvStatus.text = colorStatus.description

        // The fallback colour stays in place whenever Color.parseColor throws, for example on an
        // unknown or malformed colour string.
        var co = Color.parseColor("#A9D0F5")
        try{
            co = Color.parseColor(colorStatus.color)
        }catch (e: Exception){

        }
        cvStatus.setCardBackgroundColor(co)
        return convertView
    }


    /**
     * Mirrors getView so the open dropdown entries look the same as the selected item shown in the
     * closed spinner.
     */
    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {

        var convertView = convertView
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.listitem_card_status, null)
        }

        val tvStatus : TextView = convertView!!.findViewById<View>(R.id.tvStatus) as TextView
        val cvStatus : CardView = convertView.findViewById<View>(R.id.cvStatus) as CardView

        val colorStatus = getItem(position)!!
        tvStatus.text = colorStatus.description

        var co = Color.parseColor("#A9D0F5")
        try{
            co = Color.parseColor(colorStatus.color)
        }catch (e: Exception){

        }
        cvStatus.setCardBackgroundColor(co)
        return convertView
    }
}
