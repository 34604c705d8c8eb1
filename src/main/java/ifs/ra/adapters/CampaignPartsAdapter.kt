/*
 * Renders each PartBase item as a row of a ListView, reusing inflated rows through a ViewHolder
 * kept in the row's tag. For each item it sets an icon chosen by type, the code as HTML, and a
 * description whose first `<br/>`-separated line is a header with the remaining lines drawn
 * smaller. It also shows the price times units as a tax-inclusive currency string, the units, and
 * the stock. Taps on the code view are handed back to the ListView, so the list's own item-click
 * listener handles them.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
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
import ifs.ra.obj.PartBase

class CampaignPartsAdapter(context: Activity) : ArrayAdapter<PartBase?>(
    context, R.layout.listitem_campaign_part
) {
    /**
     * The owning Activity, used to get the layout inflater and passed to the currency formatter.
     */
    internal var context: Activity
    var action_id: Long = 0
    var closed = false

    init {
        this.context = context
    }

    public override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val vh: ViewHolder
        // A row is inflated only when there is no recycled view; otherwise the holder is read back
        // from the tag set here earlier.
        if (convertView == null) {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.listitem_campaign_part, null)
            vh = ViewHolder()
            vh.loadView(convertView!!)
            convertView.tag = vh
        } else {
            vh = convertView.tag as ViewHolder
        }
        // The item is asserted non-null, so a null entry in the adapter throws here.
        val loe = getItem(position)!!

        // Type 0 gets the labour icon and every other type gets the spare-part icon.
        if(loe.type.toInt() == 0) {
            vh.ivType.setImageResource(R.drawable.labour)
        } else if (loe.type.toInt() == 1){
                vh.ivType.setImageResource(R.drawable.sparepart)
        } else {
            vh.ivType.setImageResource(R.drawable.sparepart)
        }
        vh.tvCode.setText(Html.fromHtml(Utils.fixHtmlLines(loe.code)))

        // First line is the header, the following lines are shown smaller below it
        val list =
            loe.description.split("<br/>".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        // The loop starts at index 1, so sssld joins the second and later pieces with newlines.
        // For example, "A<br/>B<br/>C" gives list [A, B, C] and sssld "B\nC". Trailing empty
        // pieces were dropped by dropLastWhile.
        var sshrd = loe.description
        var sssld = ""

        for (i in 1 until list.size) {
            if (i == 0) {
                sshrd = list[i]
            }
            if (i > 1) sssld += "\n"
            sssld += list[i]
        }

        // With detail lines present, the header becomes the first piece and the 0.8 span runs from
        // the header's end to the text's end. For "A\nB\nC" that is the range 1 to 5, which covers
        // the newline and both detail lines.
        if (sssld.isNotEmpty()) {
            sshrd = list[0]
            val sd = "$sshrd\n$sssld"
            val ssf: SpannableString = SpannableString(sd)
            ssf.setSpan(
                RelativeSizeSpan(0.8f),
                sshrd.length,
                sd.length,
                0
            )

            vh.tvDescription.setText(ssf)
        } else {
            // With no detail lines, the whole description string is shown unchanged.
            vh.tvDescription.setText(sshrd)
        }

        vh.hlFooter.setBackgroundColor(Theme.getBrandColor())

        vh.tvUnits
        vh.tvCode.setOnClickListener {
        (parent as ListView).performItemClick(
                it,
                position,
                0
            ) // let the adapterview handle the click
        }
        // The tap is forwarded as performItemClick with the row's position and id 0. This assumes
        // parent is a ListView; any other parent makes the cast throw.
        vh.tvCode.setOnClickListener {
            (parent as ListView).performItemClick(
                it,
                position,
                0
            ) // let the adapterview handle the click
        }

        // The price is asserted non-null. A zero price shows "-". Otherwise price × units goes
        // through Utils.getTaxPrice and is then formatted, so price 10 with 3 units formats
        // getTaxPrice(30).
        if (loe.price!!.compareTo(0) == 0) vh.tvPrice.setText("-") else vh.tvPrice.setText(
            Utils.getCurrencyFormat(Utils.getTaxPrice(loe.price!! * loe.units), context)
        )
        vh.tvUnits.setText(loe.units.toString())


        // Stock is shown only for types above 0; type 0 rows show "-".
        if(loe.type > 0) {
            vh.tvStock.setText(loe.stock.toString())
        }else{
            vh.tvStock.setText("-")
        }


        return (convertView)
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row. Every lateinit
     * field is assigned by loadView before getView reads it.
     */
    private class ViewHolder {
        lateinit var hlFooter: View
        lateinit var ivType: ImageView
        lateinit var tvCode: TextView
        lateinit var tvDescription: TextView
        lateinit var tvPrice: TextView
        lateinit var tvStock: TextView
        lateinit var tvUnits: TextView

        /**
         * Each cast throws if the inflated layout lacks that id or it has another view type.
         */
        fun loadView(v: View) {
            ivType = v.findViewById<View>(R.id.ivType) as ImageView
            tvCode = v.findViewById<View>(R.id.tvCode) as TextView
            tvDescription = v.findViewById<View>(R.id.tvDescription) as TextView
            tvPrice = v.findViewById<View>(R.id.tvPrice) as TextView
            tvUnits = v.findViewById<View>(R.id.tvUnits) as TextView
            hlFooter = v.findViewById(R.id.hlFooter)
            tvStock = v.findViewById<View>(R.id.tvStock) as TextView
        }
    }
}
