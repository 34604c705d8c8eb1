/*
 * Binds checklist detail rows to a list. Each row shows an item's description, a mandatory star,
 * video, observation, media and kit icons, and three status buttons. getView reuses a recycled row
 * through ViewHolder, then sets icon states and click listeners from the item at that position.
 * Status taps and media taps are passed on to the fragment in frg and to the hosting
 * RentacarActivity, so frg must be set before the first row is drawn, and the context passed in
 * must be a RentacarActivity. bShowMedia is shared by all rows.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.activities.RentacarActivity
import ifs.ra.activities.Vervideos
import ifs.ra.fragments.RentacarChecklistFragment
import ifs.ra.obj.IpvMaestroDetalle
import ifs.ra.obj.IpvMaestroDetalleVideo

class RentacarChecklistDetailAdapter(context: Activity) : ArrayAdapter<IpvMaestroDetalle?>(context, R.layout.ex_listitem_visual) {
    var frg: RentacarChecklistFragment? = null
    var type = 0
    /**
     * Kept as an Activity so click handlers can call startActivity and Theme can style icons.
     */
    internal var context: Activity
    /**
     * Starts false. The first media tap on any row sets it true, and nothing in this adapter sets
     * it back to false, so later media taps on any row are ignored.
     */
    var bShowMedia: Boolean?
    var activity: RentacarActivity?
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row already carries its ViewHolder as its tag. A new row is inflated from
        // ex_listitem_visual_cl, not from the layout given to the superclass constructor.
        var v: View? = convertView
        val holder: ViewHolder
        if (v == null) {
            val vi = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            v = vi.inflate(R.layout.ex_listitem_visual_cl, null)
            holder = ViewHolder()
            holder.loadView(v!!)
            v.setTag(holder)
        } else {
            holder = v.getTag() as ViewHolder
        }
        val item = getItem(position)

        // Video
        if (item!!.videos.size > 0) {
            // INVISIBLE rather than GONE keeps the icon's space, so the other icons keep their
            // place whether or not the item has videos.
            holder.imgvideo!!.setVisibility(View.VISIBLE)
            Theme.setImageViewEnabled(context, holder.imgvideo, true)
        } else {
            holder.imgvideo!!.setVisibility(View.INVISIBLE)
            Theme.setImageViewEnabled(context, holder.imgvideo, false)
        }

        holder.hl!!.setBackgroundColor(Theme.getSecondaryColor())

        // Video
        holder.imgvideo!!.setTag(item.id.toString())
        holder.imgvideo!!.setOnClickListener {
            try {
                // The click uses the item captured at bind time. URLs containing one of the listed
                // markers open in an external viewer via ACTION_VIEW. Any other URL plays inside
                // Vervideos, with the detail id and video id as extras. An exception anywhere in
                // this block is caught and the tap then does nothing.
                var url = IpvMaestroDetalleVideo.getUrlVideo(context, item.video)
                // Strips leading and trailing spaces and control characters, meaning every char up
                // to ' '.
                url = url.trim { it <= ' ' }
                if (url.contains("youtube") || url.contains("vimeo") || url.contains("vehiclevisuals") || url.contains("animation_link")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(intent)
                } else {
                    val i = Intent(context, Vervideos::class.java)
                    i.putExtra("ID_DETALLE", item.id.toLong())
                    i.putExtra("ID_VIDEO", item.video)
                    context.startActivity(i)
                }
            } catch (e: Exception) {
            }
        }

        // Audit Media
        holder.ivMedia!!.setTag(item.id.toString())
        holder.ivMedia!!.setOnClickListener {
            if (!bShowMedia!!) {
                bShowMedia = true
                // The row position is stored in the fragment before the activity opens the media
                // view, so both refer to the same row.
                frg!!.setPosicionActualLvDetalle(position)
                activity!!.showMediaDetail(position, item.id)
            }
        }

        // Only the enabled look changes; the media listener stays attached whatever hasMedia is.
        if (!item.hasMedia) {
            Theme.setImageViewEnabled(context, holder.ivMedia, false)
        } else {
            Theme.setImageViewEnabled(context, holder.ivMedia, true)
        }

        // Audit Observaciones
        if (item.observaciones == "") {
            // An empty observation string greys the icon, but a tap still calls showInfoDetalle
            // with that empty text.
            Theme.setImageViewEnabled(context, holder.imgobser, false)
        } else {
            Theme.setImageViewEnabled(context, holder.imgobser, true)
        }

        // Observacion
        holder.imgobser!!.setTag(item.id.toString())
        holder.imgobser!!.setOnClickListener {
            frg!!.setPosicionActualLvDetalle(position)
            activity!!.showInfoDetalle(position, item.observaciones)
        }

        // Star obligatorio
        if (item.obligatorio) {
            holder.imgstar!!.setVisibility(View.VISIBLE)
            holder.tvdescrip!!.setText(item.descripcion)
        } else {
            holder.imgstar!!.setVisibility(View.INVISIBLE)
            holder.tvdescrip!!.setText(item.descripcion)
        }

        // Kit image
        if (item.hasKits) {
            // The kit icon is shown only for items that take kits, and it is drawn enabled only
            // when at least one kit is attached.
            holder.ivKits!!.setVisibility(View.VISIBLE)
            if (item.kits.size > 0) {
                Theme.setImageViewEnabled(context, holder.ivKits, true)
            } else {
                Theme.setImageViewEnabled(context, holder.ivKits, false)
            }
        } else {
            holder.ivKits!!.setVisibility(View.INVISIBLE)
        }

        // OK
        holder.detalle_green!!.setTag(item.id.toString())
        // Each status button toggles. Tapping the button that matches the current status resets it
        // to 0; otherwise it sets the button's own value (green 1, orange 2, red 3). For example,
        // with status 2, tapping orange gives 0 and tapping red gives 3. The fragment gets the new
        // value both to redraw this row and to save it by position.
        holder.detalle_green!!.setOnClickListener {
            if (item.status.toInt() == 1) {
                frg!!.setImageStatus(v, 0)
                frg!!.saveStatus(position, 0.toShort())
            } else {
                frg!!.setImageStatus(v, 1)
                frg!!.saveStatus(position, 1.toShort())
            }
        }

        //Alerta
        holder.detalle_orange!!.setTag(item.id.toString())
        holder.detalle_orange!!.setOnClickListener {
            if (item.status.toInt() == 2) {
                frg!!.setImageStatus(v, 0)
                frg!!.saveStatus(position, 0.toShort())
            } else {
                frg!!.setImageStatus(v, 2)
                frg!!.saveStatus(position, 2.toShort())
            }
        }

        //Mal Estado
        holder.detalle_red!!.setTag(item.id.toString())
        holder.detalle_red!!.setOnClickListener {
            if (item.status.toInt() == 3) {
                frg!!.setImageStatus(v, 0)
                frg!!.saveStatus(position, 0.toShort())
            } else {
                frg!!.setImageStatus(v, 3)
                frg!!.saveStatus(position, 3.toShort())
            }
        }

        // The status images are redrawn on every bind, because a recycled row still shows the
        // previous item's status.
        frg!!.setImageStatus(v, item.status.toInt())

        // Type 1 offers only the green and red buttons, and the orange one is GONE so the other
        // two close up. Visibility is set for every type because rows are recycled.
        when (item.type) {
            1 -> {
                //ok
                holder.detalle_green!!.setVisibility(View.VISIBLE)
                //alerts
                holder.detalle_orange!!.setVisibility(View.GONE)
                //red
                holder.detalle_red!!.setVisibility(View.VISIBLE)
            }
            else ->{
                //green
                holder.detalle_green!!.setVisibility(View.VISIBLE)
                //orange
                holder.detalle_orange!!.setVisibility(View.VISIBLE)
                //red
                holder.detalle_red!!.setVisibility(View.VISIBLE)
            }

        }

        return v
    }

    /**
     * Caches the row's child views, so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private inner class ViewHolder {
        var hl: View? = null
        var imgstar: ImageView? = null
        var imgvideo: ImageView? = null
        var imgobser: ImageView? = null
        var tvdescrip: TextView? = null
        var detalle_green: ImageView? = null
        var detalle_orange: ImageView? = null
        var detalle_red: ImageView? = null
        var ivMedia: ImageView? = null
        var ivKits: ImageView? = null
        fun loadView(v: View) {
            this.imgvideo = v
                    .findViewById<View>(R.id.imgvideo) as ImageView
            this.imgobser = v
                    .findViewById<View>(R.id.imgobser) as ImageView
            this.imgstar = v.findViewById<View>(R.id.ivStar) as ImageView
            this.tvdescrip = v
                    .findViewById<View>(R.id.tvdescrip) as TextView
            this.detalle_green = v
                    .findViewById<View>(R.id.detalle_green) as ImageView
            this.detalle_orange = v
                    .findViewById<View>(R.id.detalle_orange) as ImageView
            this.detalle_red = v
                    .findViewById<View>(R.id.detalle_red) as ImageView
            this.ivMedia = v.findViewById<View>(R.id.ivMedia) as ImageView
            this.ivKits = v.findViewById<View>(R.id.imgkits) as ImageView
            this.hl = v.findViewById<View>(R.id.hl)
        }
    }

    init {
        this.context = context
        bShowMedia = false
        // This cast throws ClassCastException at construction if the activity passed in is not a
        // RentacarActivity.
        activity = this.context as RentacarActivity
    }
}
