/*
 * Adapter that turns Geocar records into list rows. Each getView call inflates a new row view
 * without using convertView. It fills in the time, client and vehicle text, then picks an icon and
 * tint from the record's type and a status label and card colour from its status. Last, it paints
 * the hl1 view with the theme's brand colour.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.Geocar

class GeocarAdapter(private val context: Activity): ArrayAdapter<Geocar>(context, R.layout.listitem_geocar) {

    fun getActivity(): Activity { return context }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.listitem_geocar, null)
        // If the position yields no item, the row is returned with the layout's default content.
        val f = getItem(position)
        if (f != null) {

            (view.findViewById<View>(R.id.tvGeocarDate) as TextView).text = Utils.formatDateTimeNoTimezone("HH:mm", Utils.getDateFromTimestamp(f.geocar_date.toLong()))
            (view.findViewById<View>(R.id.tvClient) as TextView).text = f.client_name
            // This string always contains a newline, so it is never empty and only a non-empty vin
            // adds a third line, e.g. plate "AB1", brand "X", model "Y", vin "" gives "AB1\nX Y".
            val vehicle = "${f.license_plate}\n${f.brand} ${f.model}"
            (view.findViewById<View>(R.id.tvVehicle) as TextView).text = if (vehicle.length>0 && f.vin.length > 0) "$vehicle\n${f.vin}" else vehicle

            val ivType: ImageView = view.findViewById(R.id.ivType)
            // Only types 0, 1 and 3 are mapped; any other value, such as 2, keeps the layout's own
            // image with no tint applied here.
            if (f.type == 0) {
                ivType.setImageResource(R.drawable.sign_in)
                ivType.setColorFilter(Color.parseColor("#00CC00"), android.graphics.PorterDuff.Mode.SRC_IN)
            } else if (f.type == 1) {
                ivType.setImageResource(R.drawable.sign_out)
                ivType.setColorFilter(Color.parseColor("#FF0000"), android.graphics.PorterDuff.Mode.SRC_IN)
            } else if (f.type == 3) {
                ivType.setImageResource(R.drawable.movement)
                ivType.setColorFilter(Color.parseColor("#9933FF"), android.graphics.PorterDuff.Mode.SRC_IN)
            }

            // setting geocar status
            val cv: CardView = view.findViewById(R.id.cvStatus)
            val tv: TextView = view.findViewById(R.id.tvStatus)

            // Statuses outside 0–5 keep the layout's default text and card colour. The eight-digit
            // colours carry an 0x80 alpha, so those cards are half transparent; statuses 1 and 4,
            // and 3 and 5, share a colour but differ in label.
            when(f.status) {
                0 -> {
                    tv.text = context.getString(R.string.title_geocar_status_0)
                    cv.setCardBackgroundColor(Color.parseColor("#A9D0F5"))
                }
                1 -> {
                    tv.text = context.getString(R.string.title_geocar_status_1)
                    cv.setCardBackgroundColor(Color.parseColor("#80FCB285"))
                }
                2 -> {
                    tv.text = context.getString(R.string.title_geocar_status_2)
                    cv.setCardBackgroundColor(Color.parseColor("#80F4D825"))
                }
                3 -> {
                    tv.text = context.getString(R.string.title_geocar_status_3)
                    cv.setCardBackgroundColor(Color.parseColor("#8028A745"))
                }
                4 -> {
                    tv.text = context.getString(R.string.title_geocar_status_4)
                    cv.setCardBackgroundColor(Color.parseColor("#80FCB285"))
                }
                5 -> {
                    tv.text = context.getString(R.string.title_geocar_status_5)
                    cv.setCardBackgroundColor(Color.parseColor("#8028A745"))
                }
            }

            val v1: View = view.findViewById(R.id.hl1)
            v1.setBackgroundColor(Theme.getBrandColor())
        }
        return view
    }
}
