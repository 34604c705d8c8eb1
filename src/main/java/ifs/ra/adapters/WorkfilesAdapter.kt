/*
 * Fills each list row with one Workfile: order number, plate and VIN, formatted delivery date,
 * advisor, client, and a status label on a colored card. getView inflates the row layout only when
 * no recycled view is passed in. It keeps the row's child views in a ViewHolder stored on the
 * row's tag, then writes every field from the item at that position. Items come from the
 * ArrayAdapter's own list, so callers fill it through the inherited add or addAll methods.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.cardview.widget.CardView
import ifs.ra.R
import ifs.ra.Utils
import ifs.ra.obj.Workfile

/**
 * The row layout is handed to ArrayAdapter as its resource, but getView below inflates and binds
 * rows itself.
 */
class WorkfilesAdapter(context: Activity) : ArrayAdapter<Workfile>(context, R.layout.listitem_workfile) {
    /**
     * Kept as an Activity so getView can reach the inflater service, string resources and colors.
     */
    internal var context: Activity = context

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var rowView = convertView
        var holder: ViewHolder

        if (rowView == null) {

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // With no parent given, the layout attributes on the XML root are not applied from the
            // list.
            rowView = inflater.inflate(R.layout.listitem_workfile, null)
            // cria um ViewHolder
            holder = ViewHolder()

            holder.loadView(rowView!!)
            // Storing the holder in the tag lets a recycled row skip the seven findViewById
            // lookups on later calls.
            rowView.tag = holder
        } else {
            holder = rowView.tag as ViewHolder
        }

        // The non-null assertion throws if the list holds null at this position.
        val workfile = getItem(position)!!
        holder.tvWorkfileORNumber.text = workfile.nor
        holder.tvWorkfileVehicle.text = "${workfile.plate}\n${workfile.vin}"
        // A null or zero timestamp both count as having no date. The text is cleared rather than
        // left alone so that a recycled row does not keep the previous item's date.
        if (workfile.delivery_date != null && workfile.delivery_date!! != 0L) {
            holder.tvWorkfileDeliveryDate.text = Utils.getStringDateFromTimestamp(workfile.delivery_date!!)
        } else {
            holder.tvWorkfileDeliveryDate.text = ""
        }
        holder.tvWorkfileAdvisor.text = workfile.advisor
        holder.tvWorkfileClient.text = workfile.client_name

        // Status of the OR
        // Based on the status we choose the colors and the description
        when (workfile.status!!) {
            // The status must be non-null or the assertion throws. Only codes 0, 1, 2, 7, 8, 9 and
            // 10 have a branch, and each sets both the label and the card color; for example,
            // status 8 gives workfile_status_8 on the schedule_prepared color.
            0 -> {
                holder.tvWorkfileStatus.text = context.getString(R.string.workfile_status_0)
                holder.cvWorkfileStatus.setCardBackgroundColor(context.resources.getColor(R.color.main_color))
            }
            1 -> {
                holder.tvWorkfileStatus.text = context.getString(R.string.workfile_status_1)
                holder.cvWorkfileStatus.setCardBackgroundColor(context.resources.getColor(R.color.schedule_with_ra))
            }
            2 -> {
                holder.tvWorkfileStatus.text = context.getString(R.string.workfile_status_2)
                holder.cvWorkfileStatus.setCardBackgroundColor(context.resources.getColor(R.color.disabled_button_color))
            }
            7 -> {
                holder.tvWorkfileStatus.text = context.getString(R.string.workfile_status_7)
                holder.cvWorkfileStatus.setCardBackgroundColor(context.resources.getColor(R.color.schedule_in_preparation))
            }
            8 -> {
                holder.tvWorkfileStatus.text = context.getString(R.string.workfile_status_8)
                holder.cvWorkfileStatus.setCardBackgroundColor(context.resources.getColor(R.color.schedule_prepared))
            }
            9 -> {
                holder.tvWorkfileStatus.text = context.getString(R.string.workfile_status_9)
                holder.cvWorkfileStatus.setCardBackgroundColor(context.resources.getColor(R.color.delivery_in_preparation))
            }
            10 -> {
                holder.tvWorkfileStatus.text = context.getString(R.string.workfile_status_10)
                holder.cvWorkfileStatus.setCardBackgroundColor(context.resources.getColor(R.color.delivery))
            }
        }

        return rowView
    }

    /**
     * Classe for each listitem UI
     */
    private class ViewHolder {
        /**
         * Filled by loadView; reading any of these before it runs throws, since they are lateinit.
         */
        lateinit var tvWorkfileORNumber: TextView
        lateinit var tvWorkfileVehicle: TextView
        lateinit var tvWorkfileDeliveryDate: TextView
        lateinit var tvWorkfileAdvisor: TextView
        lateinit var tvWorkfileClient: TextView
        lateinit var cvWorkfileStatus: CardView
        lateinit var tvWorkfileStatus: TextView

        fun loadView(v: View) {
            tvWorkfileORNumber = v.findViewById(R.id.tvWorkfileORNumber) as TextView
            tvWorkfileVehicle = v.findViewById(R.id.tvWorkfileVehicle) as TextView
            tvWorkfileDeliveryDate = v.findViewById(R.id.tvWorkfileDeliveryDate) as TextView
            tvWorkfileAdvisor = v.findViewById(R.id.tvWorkfileAdvisor) as TextView
            tvWorkfileClient = v.findViewById(R.id.tvWorkfileClient) as TextView
            cvWorkfileStatus = v.findViewById(R.id.cvWorkfileStatus) as CardView
            tvWorkfileStatus = v.findViewById(R.id.tvWorkfileStatus) as TextView
        }
    }
}
