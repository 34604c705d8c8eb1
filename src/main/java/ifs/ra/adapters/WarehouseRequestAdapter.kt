/*
 * Shows each WarehouseRequest as a list row with its creation date and time, a description split
 * into a main line and smaller follow-up lines, a colored status badge and a delete icon. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag, so child views are looked up
 * once per inflated row. The adapter requires its Activity to be a WarehouseRequests, because
 * delete confirmation calls back into it with the request's id.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.cardview.widget.CardView
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.activities.WarehouseRequests
import ifs.ra.obj.WarehouseRequest

class WarehouseRequestAdapter(internal var context: Activity) : ArrayAdapter<WarehouseRequest>(context, R.layout.listitem_warehouse_request) {
    var activity: WarehouseRequests? = null
    var action_id: Long = 0
    var closed: Boolean = false

    init {
        // Throws ClassCastException if the adapter is built with any other Activity.
        activity = context as WarehouseRequests
    }

    private class ViewHolder {
        lateinit var tvDate: TextView
        lateinit var tvDescription: TextView
        lateinit var cvStatus: CardView
        lateinit var tvStatus: TextView
        lateinit var hlFooter: View
        lateinit var ivDelete: ImageView

        /**
         * Must run once on each newly inflated row before the holder is stored as its tag, since
         * getView later reads these fields without checking.
         */
        fun loadView(v: View) {
            tvDate = v.findViewById<View>(R.id.tvDate) as TextView
            tvDescription = v.findViewById<View>(R.id.tvDescription) as TextView
            cvStatus = v.findViewById<View>(R.id.cvStatus) as CardView
            tvStatus = v.findViewById<View>(R.id.tvstatus) as TextView
            hlFooter = v.findViewById(R.id.hlFooter)
            ivDelete = v.findViewById<View>(R.id.ivDelete) as ImageView
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var rowView: View? = convertView
        if (rowView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(R.layout.listitem_warehouse_request, null)
            holder = ViewHolder()
            holder.loadView(rowView!!)
            rowView.tag = holder
        } else {
            holder = rowView.tag as ViewHolder
        }

        val item = getItem(position)

        holder.tvDate.text = Utils.formatDateTimeNoTimezone(
                Utils.getStringDateFormat() + " HH:mm", Utils.getDateFromTimestamp(item!!
                .created))
        var description = item.description
        // Split description
        val lines = description.split("<br/>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var auxDescription = ""
        // Only with two or more pieces does description become the first piece; with one piece it
        // keeps the full original text and auxDescription stays empty.
        for (i in 1 until lines.size) {
            if (i == 1)
                description = lines[0]
            if (i > 1) {
                auxDescription += "\n"
            }
            auxDescription += lines[i]
        }

        if (auxDescription.length > 0) {
            val fullDescription = description + "\n" + auxDescription
            val spannable = SpannableString(fullDescription)
            // The span starts at the separating newline and covers every later line, which renders
            // at 80% size; for "A<br/>B<br/>C" the text is "A\nB\nC" and the span runs from 1 to
            // 5.
            spannable.setSpan(RelativeSizeSpan(0.8f), description.length, fullDescription.length, 0) // set size

            holder.tvDescription.text = spannable
        } else {
            holder.tvDescription.text = description
        }
        holder.hlFooter.setBackgroundColor(Theme.getBrandColor())

        // Re-dispatches the tap as an item click on the parent, which must be a ListView for this
        // cast to succeed.
        holder.tvDescription.setOnClickListener { v ->
            (parent as ListView).performItemClick(v, position, 0)
        }

        // Status
        if (item.status.toInt() == 0) {
            // Status values 0, 1 and 2 each set both label and badge color; any other value sets
            // neither, so a recycled row keeps its previous badge.
            holder.tvStatus.setText(R.string.title_warehouse_request_status_review_pending)
            holder.cvStatus.setCardBackgroundColor(Color.parseColor("#FF928B"))
        } else if (item.status.toInt() == 1) {
            holder.tvStatus.setText(R.string.title_warehouse_request_status_in_process)
            holder.cvStatus.setCardBackgroundColor(Color.parseColor("#FCF6BD"))
        } else if (item.status.toInt() == 2) {
            holder.tvStatus.setText(R.string.title_warehouse_request_status_closed)
            holder.cvStatus.setCardBackgroundColor(Color.parseColor("#CDEAC0"))
        }

        Theme.setImageViewEnabled(context, holder.ivDelete, true, Theme.getBrandColor(), Theme.getBrandColor())

        holder.ivDelete.setOnClickListener {

            val confirmDeleteDialog = DialogInterface.OnClickListener { dialog, which ->
                activity!!.deleteWarehouseRequest(item!!.id!!)
                dialog.cancel()
            }
            val confirmBackDialog = DialogInterface.OnClickListener { dialog, which -> dialog.cancel() }
            // Nothing is deleted until the confirming button is pressed; the other button just
            // closes the dialog.
            Utils.showTwoButtonsMessage(context,
                    context.getString(R.string.title_warehouse_request_delete_message),
                    context.getString(R.string.si), confirmDeleteDialog,
                    context.getString(R.string.no), confirmBackDialog, false)
        }

        return rowView

    }
}
