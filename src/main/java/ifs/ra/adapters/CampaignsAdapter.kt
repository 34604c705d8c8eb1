/*
 * Binds Campana items to rows of the Campaigns activity's list. Each row shows a title built from
 * the code, an optional type label and the name. A radio drawable at the end of the title marks
 * items whose source is 3, tinted according to whether the item's ref_id equals action_id. An
 * image button for parts appears only when the item has parts. Taps on the title or the parts
 * button call back into the Campaigns activity with the row position, so the adapter must be built
 * with that activity.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.TextView
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.activities.Campaigns
import ifs.ra.obj.Campana

class CampaignsAdapter(context: Activity) : ArrayAdapter<Campana?>(context, R.layout.listitem_campana) {
    internal var context: Activity
    /**
     * Compared with each item's ref_id to choose the radio tint; a change takes effect only when
     * rows are bound again.
     */
    var action_id: Long = 0

    init {
        this.context = context
    }

    public override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val vh: ViewHolder
        if (convertView == null) {
            val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.listitem_campaign, null)
            vh = ViewHolder()
            vh.loadView(convertView!!)
            convertView.tag = vh
        } else {
            vh = convertView.tag as ViewHolder
        }
        val loe = getItem(position)!!

        // Title forms: no code gives just the name; an empty type gives "code - name"; otherwise
        // "code - label - name". A type outside "1" to "5" gets an empty label, giving "code -  -
        // name".
        if (loe.code == null || loe.code.isEmpty()) {
            vh.tvCampaign.setText(String.format("%s", loe.campana))
        }
        else if (loe.type == "") {
            vh.tvCampaign.setText(String.format("%s - %s", loe.code, loe.campana))
        }
        else{

            val campaignType : String? = when(loe.type){
                "1" -> context.getString(R.string.campaign_type_1)
                "2" -> context.getString(R.string.campaign_type_2)
                "3" -> context.getString(R.string.campaign_type_3)
                "4" -> context.getString(R.string.campaign_type_4)
                "5" -> context.getString(R.string.campaign_type_5)
                else -> ""
            }
            vh.tvCampaign.setText(String.format("%s - %s - %s", loe.code, campaignType, loe.campana))
        }


        // setCompoundDrawablesWithIntrinsicBounds replaces all four compound drawables, leaving
        // only the end one: radio_on for source 3 and radio_off for every other source.
        if (loe.source.toInt() != 3) checkTextViewDrawable(vh.tvCampaign, false) else checkTextViewDrawable(vh.tvCampaign, true)
        // The disabled colour is used only for source 3 items whose ref_id differs from action_id;
        // for example action_id 7, ref_id 5, source 3. Every other case gets the brand colour.
        if (action_id != loe.ref_id && loe.source.toInt() == 3) changeTextViewDrawableColor(vh.tvCampaign, Theme.getDisabledColor()) else changeTextViewDrawableColor(vh.tvCampaign, Theme.getBrandColor())
        // The context is cast to Campaigns, so a different Activity makes the click throw.
        vh.tvCampaign.setOnClickListener { (context as Campaigns).selectCampaign(position) }
        if (loe.hasParts()) {
            vh.btnParts.setVisibility(View.VISIBLE)
            vh.btnParts.setOnClickListener { (context as Campaigns).showCampaignParts(position) }
            vh.btnParts.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN)
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so titles keep the same width
            // whether or not parts exist.
            vh.btnParts.setVisibility(View.INVISIBLE)
        }
        // Set on every bind, so a recycled row always starts with the unselected colour.
        convertView.setBackgroundColor(context.getResources().getColor(R.color.unselected_list_item))
        return convertView
    }

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable set by checkTextViewDrawable.
     * mutate() gives it its own state, so the colour filter does not spread to other views sharing
     * the same drawable resource.
     */
    private fun changeTextViewDrawableColor(tv: TextView, color: Int) {
        val drawables = tv.getCompoundDrawables()
        val drawable: Drawable? = drawables[2]
        if (drawable != null) drawable.mutate()
        if (drawable != null) drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    private fun checkTextViewDrawable(tv: TextView, checked: Boolean) {
        if (checked) tv.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.radio_on,
            0
        ) else tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0)
    }

    /**
     * Caches the title and parts button of one inflated row.
     */
    private class ViewHolder {
        lateinit var tvCampaign: TextView
        lateinit var btnParts: ImageButton

        fun loadView(v: View) {
            tvCampaign = v.findViewById<View>(R.id.tvCampaign) as TextView
            btnParts = v.findViewById<View>(R.id.btnParts) as ImageButton
        }
    }
}
