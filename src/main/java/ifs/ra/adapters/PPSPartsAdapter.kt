/*
 * Binds PPSKitPart items to list rows showing a type icon, code, description, price, units and
 * stock markers. getView inflates the row layout only for a new view and keeps its child views in
 * a ViewHolder stored in the view's tag. It then sets every row field on each call, so recycled
 * rows carry nothing over. Descriptions split by <br/> become a main line plus smaller follow-on
 * lines, and taps on the code are forwarded to the parent ListView.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.PPSKitPart

class PPSPartsAdapter(context: Activity) : ArrayAdapter<PPSKitPart>(context, R.layout.listitem_pps_kit_part) {
    internal var context: Activity = context
    var closed = false
    var action_id: Long = 0

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private inner class ViewHolder {
        lateinit var ivType: ImageView
        lateinit var tvCode: TextView
        lateinit var tvDescription: TextView
        lateinit var tvPrice: TextView
        lateinit var tvUnits: TextView
        lateinit var hlFooter: View
        lateinit var ivEcon: ImageView
        lateinit var tvStock: TextView
        lateinit var ivNoStock: ImageView
        lateinit var ivNotAvailable: ImageView

        fun loadView(v: View) {
            ivType = v.findViewById(R.id.ivType)
            tvCode = v.findViewById(R.id.tvCode)
            tvDescription = v.findViewById(R.id.tvDescription)
            tvPrice = v.findViewById(R.id.tvPrice)
            tvUnits = v.findViewById(R.id.tvUnits)
            hlFooter = v.findViewById(R.id.hlFooter)
            tvStock = v.findViewById(R.id.tvStock)
            ivEcon = v.findViewById(R.id.ivEcon)
            ivNoStock = v.findViewById(R.id.ivNoStock)
            ivNotAvailable = v.findViewById(R.id.ivNotAvailable)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        // New rows get a fresh holder stored in the tag and recycled rows read it back, so every
        // view passed in must come from this adapter.
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.listitem_pps_kit_part, null)
            holder = ViewHolder()
            holder.loadView(convertView!!)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val item = getItem(position)
        // Types 1 and 3 have their own icons; type 0 and any other value fall back to the
        // sparepart icon.
        if (item!!.type.toInt() == 0) {
            holder.ivType.setImageResource(R.drawable.sparepart)
        } else if (item.type.toInt() == 1) {
            holder.ivType.setImageResource(R.drawable.aceite)
        } else if (item.type.toInt() == 3) {
            holder.ivType.setImageResource(R.drawable.labour)
        } else {
            holder.ivType.setImageResource(R.drawable.sparepart)
        }
        holder.tvCode.text = Html.fromHtml(Utils.fixHtmlLines(item.code))
        var mainLine = item.description
        val newLineString = item.description
        // Splits on <br/> and drops trailing empty pieces, so "A<br/>B<br/>" gives [A, B]; if
        // every piece is empty the array is empty and mainLine stays the full description.
        val lines = newLineString.split(Regex("<br/>")).let { if (!it.isEmpty()) it.take(it.reversed().indexOfFirst { s -> s.isNotEmpty() == true }.let { i -> if (i == -1) 0 else it.size - i }) else emptyList() }.toTypedArray()
        var allLines = ""
        // The first piece becomes mainLine and the rest are joined with newlines, so
        // "A<br/>B<br/>C" gives mainLine A and allLines "B\nC".
        for (i in 0 until lines.size) {
            if (i == 0) {
                mainLine = lines[i]
                continue
            }
            if (i > 1) allLines += "\n"
            allLines += lines[i]
        }

        // decrement the font size of second line;
        if (allLines.isNotEmpty()) {
            allLines = "$mainLine\n$allLines"
            val s = SpannableString(allLines)
            // The span starts at mainLine.length, so it covers the newline and all later lines at
            // 0.8 size; for "A\nB\nC" it runs from 1 to 5.
            s.setSpan(RelativeSizeSpan(0.8f), mainLine.length, allLines.length, 0)
            holder.tvDescription.text = s
        } else {
            holder.tvDescription.text = mainLine
        }
        holder.hlFooter.setBackgroundColor(Theme.getBrandColor())
        holder.tvUnits

        // evento para lancar o item click CODE;
        holder.tvCode.setOnClickListener {
            (parent as ListView).performItemClick(it, position, 0)
        }

        // Tapping the code fires the ListView's item click for this position with id 0; parent
        // must be a ListView or the cast throws.
        holder.tvCode.setOnClickListener {
            (parent as ListView).performItemClick(it, position, 0)
        }
        // A zero price or zero units shows "-"; a price is shown after Utils.getTaxPrice and
        // currency formatting.
        if (item.price!! == 0.0) holder.tvPrice.text = "-" else holder.tvPrice.text = Utils.getCurrencyFormat(Utils.getTaxPrice(item.price!!), context)
        if (item.units!! == 0.0) holder.tvUnits.text = "-" else holder.tvUnits.text = item.units.toString()
        // Both branches set the background and the icon, because a recycled row may carry the
        // previous item's econ state.
        if (item.econ == 1) {
            convertView.setBackgroundColor(Color.GREEN)
            holder.ivEcon.visibility = View.VISIBLE
        } else {
            convertView.setBackgroundColor(Color.WHITE)
            holder.ivEcon.visibility = View.GONE
        }
        // The stock count and the no-stock icon apply only to types below 3, and stock at or below
        // zero shows the icon.
        if (item.type < 3) {
            if (item.stock!! <= 0) holder.ivNoStock.visibility = View.VISIBLE else holder.ivNoStock.visibility = View.GONE
        } else {
            holder.ivNoStock.visibility = View.GONE
        }
        if (item.type < 3) holder.tvStock.text = item.stock.toString() else holder.tvStock.text = ""
        // A zero price on a type below 3 marks the part as not available.
        if (item.price!! == 0.0 && item.type < 3) {
            holder.ivNotAvailable.visibility = View.VISIBLE
        } else {
            holder.ivNotAvailable.visibility = View.GONE
        }
        return convertView
    }
}
