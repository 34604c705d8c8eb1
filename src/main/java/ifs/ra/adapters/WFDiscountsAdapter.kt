/*
 * Shows WFDiscount entries as rows with a percentage, a formatted amount, the user and a
 * multi-line description, striking through disabled discounts. getView reuses rows through a
 * ViewHolder kept in the view tag. It splits the description on <br/> into a title line and
 * smaller detail lines. For manual discounts, it also writes a default description back into the
 * item itself, so the item changes as it is displayed.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.WFDiscount

class WFDiscountsAdapter(context: Activity) : ArrayAdapter<WFDiscount>(context, ifs.ra.R.layout.listitem_wfdiscount) {
    internal var context: Activity
    var action_id: Long = 0
    var closed = false
    override fun getView(position: Int, convertView_: View?, parent: ViewGroup): View? {
        var convertView = convertView_
        val holder: ViewHolder
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(ifs.ra.R.layout.listitem_wfdiscount, null)
            holder = ViewHolder()
            holder.loadView(convertView!!)
            convertView.tag = holder
        } else holder = convertView.tag as ViewHolder
        val wfdiscount = getItem(position)

        // The percentage gets two decimals and a % sign; the amount goes through Utils.getTaxPrice
        // before currency formatting.
        holder.tvPercentage.text = Utils.getDoubleFormat2Decimals(wfdiscount!!.applied_percentage) + "%"
        holder.tvAmount.text = Utils.getCurrencyFormat(Utils.getTaxPrice(wfdiscount.applied_amount), context)
        holder.tvUser.text = wfdiscount.user
        // A null or 0 discount_id both count as a manual discount, and the item's own description
        // is overwritten, not just the text shown.
        if (wfdiscount.discount_id == null) {
            wfdiscount.description = context.getString(ifs.ra.R.string.title_user_manual_discount)
        } else {
            if (wfdiscount.discount_id == 0L) {
                wfdiscount.description = context.getString(ifs.ra.R.string.title_user_manual_discount)
            }
        }

        // The description holds its lines separated by <br/>; the first line is the title
        var aux = wfdiscount.description.split("<br/>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        var description = wfdiscount.description
        // With an empty array, the full (empty) description stays as the title.
        if (aux.isNotEmpty()) description = aux[0]
        var details = ""
        // Pieces after the first are joined with newlines: ["Promo","L1","L2"] gives details
        // "L1\nL2".
        for (i in 1 until aux.size) {
            if (i > 1) details += "\n"
            details += aux[i]
        }
        if (details.length > 0) {
            val str = "$description\n$details"
            val spannable = SpannableString(str)
            // The span starts at the title's end, so the newline and all details shrink to 80%:
            // "Promo\nL1" spans 5 to 8.
            spannable.setSpan(RelativeSizeSpan(0.8f), description.length, str.length, 0)
            holder.tvDescription.text = spannable
        } else {
            holder.tvDescription.text = description
        }
        // The flag is cleared in the else branch because a recycled row may still carry the
        // strike-through from a disabled item.
        if (wfdiscount.disabled) {
            holder.tvDescription.paintFlags = holder.tvDescription.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
            holder.tvPercentage.paintFlags = holder.tvPercentage.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
            holder.tvAmount.paintFlags = holder.tvAmount.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
            holder.tvUser.paintFlags = holder.tvUser.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            holder.tvDescription.paintFlags = holder.tvDescription.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.tvPercentage.paintFlags = holder.tvPercentage.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.tvAmount.paintFlags = holder.tvAmount.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.tvUser.paintFlags = holder.tvUser.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        // The footer colour is set again on every bind from Theme.
        holder.hlFooter.setBackgroundColor(Theme.getSecondaryColor())

        return convertView
    }

    /**
     * Runs at construction, before any getView call.
     */
    init {
        this.context = context
    }

    /**
     * Holds the row's four texts and footer, found once when the row is inflated.
     */
    private class ViewHolder {
        lateinit var tvDescription: TextView
        lateinit var tvPercentage: TextView
        lateinit var tvAmount: TextView
        lateinit var tvUser: TextView

        lateinit var hlFooter: View

        fun loadView(v: View) {
            tvDescription = v.findViewById<View>(R.id.tvDescription) as TextView
            tvPercentage = v.findViewById<View>(R.id.tvPercentage) as TextView
            tvAmount = v.findViewById<View>(R.id.tvAmount) as TextView
            tvUser = v.findViewById<View>(R.id.tvUser) as TextView
            hlFooter = v.findViewById(R.id.hlFooter)
        }
    }
}
