/*
 * Renders each IpvMaestroDetalle of a delivery checklist as a row with video, media, kits and
 * observation icons plus green, orange and red status buttons. Row state comes from the item's
 * fields and from Globals and Theme. Each tap is handed to the DeliveryChecklistFragment in frg,
 * which records the row position and saves the status, or to the hosting DeliveryActivity. The
 * context must be a DeliveryActivity, and frg must be assigned before the list binds its first
 * row, since getView dereferences it unconditionally.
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
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.activities.DeliveryActivity
import ifs.ra.activities.Vervideos
import ifs.ra.fragments.DeliveryChecklistFragment
import ifs.ra.obj.IpvMaestroDetalle
import ifs.ra.obj.IpvMaestroDetalleVideo

class DeliveryIpvMaestroDetalleAdapter(context: Activity) : ArrayAdapter<IpvMaestroDetalle>(context, R.layout.ex_listitem_visual_cl) {

    internal var context: Activity
    /**
     * Same object as context, cast once in init; a host that is not a DeliveryActivity makes
     * construction throw.
     */
    var activity: DeliveryActivity?
    var frg: DeliveryChecklistFragment? = null
    var type: Int = 0
    /**
     * Guards the media tap: after the first tap it stays true and later taps are ignored; this
     * class never sets it back to false, so the owner must reset it to allow another.
     */
    var bShowMedia:Boolean?=false

    init {
        this.context = context
        activity = this.context as DeliveryActivity
    }

    /**
     * Caches the row's child views and is stored as the row's tag, so recycled rows skip the
     * lookups; every id must exist in ex_listitem_visual_cl, or the cast of the null result
     * throws.
     */
    private class ViewHolder {

        var imgvideo: ImageView? = null
        var imgkits: ImageView? = null
        var imgobser: ImageView? = null
        var detalle_green: ImageView? = null
        var detalle_orange: ImageView? = null
        var detalle_red: ImageView? = null
        var imgstar: ImageView? = null
        var tvdescrip: TextView? = null
        var hl: View? = null
        var ivMedia: ImageView? = null

        fun loadView(v: View) {
            imgvideo = v.findViewById<View>(R.id.imgvideo) as ImageView
            imgkits = v.findViewById<View>(R.id.imgkits) as ImageView
            imgobser = v.findViewById<View>(R.id.imgobser) as ImageView
            imgstar = v.findViewById<View>(R.id.ivStar) as ImageView
            tvdescrip = v.findViewById<View>(R.id.tvdescrip) as TextView
            detalle_green = v.findViewById<View>(R.id.detalle_green) as ImageView
            detalle_orange = v.findViewById<View>(R.id.detalle_orange) as ImageView
            detalle_red = v.findViewById<View>(R.id.detalle_red) as ImageView
            ivMedia = v.findViewById<View>(R.id.ivMedia) as ImageView

            hl = v.findViewById(R.id.hl)

        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder: ViewHolder? = null
        val view: View

        if (convertView == null) {
            val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.ex_listitem_visual_cl, null)

            holder = ViewHolder()
            holder.loadView(view)
            view.setTag(holder)
        } else {
            view = convertView
            // A recycled row reuses its holder, so every field and listener below is set again on
            // each bind to replace the previous item's state.
            holder = convertView.getTag() as ViewHolder
        }


        val idmd = getItem(position)!!

        // INVISIBLE rather than GONE keeps the icon's space, so the other columns stay in place
        // whether or not the item has videos.
        if (idmd.getVideos().size > 0) {
            holder.imgvideo!!.visibility = View.VISIBLE
            Theme.setImageViewEnabled(context, holder.imgvideo, true)
        } else {
            holder.imgvideo!!.visibility = View.INVISIBLE
            Theme.setImageViewEnabled(context, holder.imgvideo, false)
        }

        holder.hl!!.setBackgroundColor(Theme.getSecondaryColor())

        holder.imgvideo!!.setTag(idmd.id.toString())
        // The listener captures this bind's idmd and position; the URL is resolved from idmd.video
        // at tap time, and any exception while resolving or launching is caught, so the tap then
        // does nothing.
        holder.imgvideo!!.setOnClickListener {
            try {
                val urlVideo = (IpvMaestroDetalleVideo.getUrlVideo(context,idmd.video)).trim();

                // Streaming links open externally, anything else plays in the in-app player
                if (urlVideo.contains("youtube") || urlVideo.contains("vimeo") || urlVideo.contains("vehiclevisuals") || urlVideo.contains("animation_link")) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlVideo))
                    context.startActivity(browserIntent)
                } else {
                    val intent = Intent(context, Vervideos::class.java)
                    intent.putExtra("ID_DETALLE", idmd.id)
                    intent.putExtra("ID_VIDEO", idmd.video)
                    context.startActivity(intent)
                }

            } catch (e: Exception) {
            }
        }

        holder.ivMedia!!.setTag(idmd.id.toString())
        holder.ivMedia!!.setOnClickListener {
            // The fragment is told the position first, then the activity opens the media detail
            // for that row.
            if(!bShowMedia!!) {
                bShowMedia=true
                frg!!.setPosicionActualLvDetalle(position)
                activity!!.showMediaDetail(position,idmd.id)
            }
        }

        if (!idmd.hasMedia) {
            Theme.setImageViewEnabled(context, holder.ivMedia, false)
        } else {
            Theme.setImageViewEnabled(context, holder.ivMedia, true)
        }

        // Visibility and enabled state are separate: the icon is hidden when the item has no kits
        // or the mechanic kit privilege is 0, and when shown it is greyed out until kits have been
        // selected.
        if (!idmd.hasKits || Globals.getvMechanicKitPrivilege() == 0) {
            holder.imgkits!!.visibility = View.INVISIBLE
        } else {
            holder.imgkits!!.visibility = View.VISIBLE
        }

        if (!idmd.hasSelectedKits) {
            Theme.setImageViewEnabled(context, holder.imgkits, false)
        } else {
            Theme.setImageViewEnabled(context, holder.imgkits, true)
        }

        holder.imgkits!!.setTag(idmd.id.toString())
        holder.imgkits!!.setOnClickListener {
            frg!!.setPosicionActualLvDetalle(position)
            activity!!.showkits(idmd.id!!.toString())
        }

        // An empty observaciones string only disables the icon; the listener is still attached, so
        // a tap still calls showInfoDetalle.
        if (idmd.observaciones == "") {
            Theme.setImageViewEnabled(context, holder.imgobser, false)
        } else {
            Theme.setImageViewEnabled(context, holder.imgobser, true)
        }
        holder.imgobser!!.setTag(idmd.id.toString())
        holder.imgobser!!.setOnClickListener {
            frg!!.setPosicionActualLvDetalle(position)
            activity!!.showInfoDetalle(position, idmd.observaciones)
        }

        if (idmd.obligatorio) {
            holder.imgstar!!.visibility = View.VISIBLE
            holder.tvdescrip!!.text = idmd.descripcion

        } else {
            holder.imgstar!!.visibility = View.INVISIBLE
            holder.tvdescrip!!.text = idmd.descripcion
        }

        // Tapping the active status again clears it back to 0
        holder.detalle_green!!.setTag(idmd.id.toString())
        holder.detalle_green!!.setOnClickListener{
            val frg=frg!!
            // Status is read when tapped: with status 2, green sets 1 while orange sets 0. The row
            // image is updated through setImageStatus before saveStatus is called for this
            // position.
            if(idmd.status.toInt()==1) {
                frg.setImageStatus(view, 0)
                frg.saveStatus(position,0)
            } else {
                frg.setImageStatus(view, 1)
                frg.saveStatus(position,1)
            }
        }

        holder.detalle_orange!!.setTag(idmd.id.toString())
        holder.detalle_orange!!.setOnClickListener{
            val frg=frg!!
            if(idmd.status.toInt()==2) {
                frg!!.setImageStatus(view, 0)
                frg!!.saveStatus(position,0)
            } else {
                frg!!.setImageStatus(view, 2)
                frg!!.saveStatus(position,2)
            }
        }
        holder.detalle_red!!.setTag(idmd.id.toString())
        holder.detalle_red!!.setOnClickListener {
            val frg=frg!!
            if(idmd.status.toInt()==3) {
                frg!!.setImageStatus(view, 0)
                frg!!.saveStatus(position,0)
            } else {
                frg!!.setImageStatus(view, 3)
                frg!!.saveStatus(position,3)
            }
        }
        // Draws the item's status on every bind, so a recycled row never shows the previous item's
        // selection.
        frg!!.setImageStatus(view,idmd.status.toInt())

        // Type 1 items offer only green and red; GONE removes orange's space, and every other type
        // shows all three.
        when (idmd.type) {
            1 -> {
                holder.detalle_green!!.visibility = View.VISIBLE
                holder.detalle_orange!!.visibility = View.GONE
                holder.detalle_red!!.visibility = View.VISIBLE
            }
            else -> {
                holder.detalle_green!!.visibility = View.VISIBLE
                holder.detalle_orange!!.visibility = View.VISIBLE
                holder.detalle_red!!.visibility = View.VISIBLE
            }
        }

        return view
    }
}
