/*
 * Binds Media items to grid cells, each showing a thumbnail, a tinted icon or an upload spinner.
 * getView picks a layout and a target size from the screen aspect ratio and density. It then
 * either builds an image URL from the host, the item id and the validation key and passes it to
 * Glide, or shows a brand-tinted audio or PDF drawable instead. It also draws brand-colored
 * separators for rows of four items, a play overlay for videos and a title caption.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.Media

/**
 * ctx must be an Activity, because getView casts it to Activity for the aspect ratio and density
 * lookups.
 */
class MediaAdapter(var ctx: Context) : ArrayAdapter<Media>(ctx, R.layout.listitem_foto) {
    var column = 0
    /**
     * Becomes true once a view is inflated on a screen with aspect ratio at most 1.5, and from
     * then on selects the micro2 and pdf2 drawables.
     */
    var ratio_43 = false
    var source = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val ratio = Utils.getScreenAspectRatio(ctx as Activity)
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A ratio of 1.33 takes listitem_foto_43 and 1.78 takes listitem_foto; only freshly
            // inflated views get this choice, and recycled ones keep their layout.
            if (ratio <= 1.5) {
                convertView = inflater.inflate(R.layout.listitem_foto_43, null)
            } else {
                convertView = inflater.inflate(R.layout.listitem_foto, null)
            }
            if (ratio <= 1.5) {
                ratio_43 = true
            }
        }
        val item = getItem(position)
        val cnt = count
        //Get Views
        val ivImage = convertView!!.findViewById<ImageView>(R.id.ivImage)
        val progressBar = convertView.findViewById<ProgressBar>(R.id.progressBar)
        ivImage.tag = item!!.id.toString()
        //
        //Load Image
        //
        var url = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=fotos&id=%d&width=%d&validation_key=%s", item.id, 250, Globals.getvValidation_key())
        // Only the Action and Checklist sources add a source parameter; any other source value
        // leaves the URL without one.
        if (item.source == Globals.MediaSource.Action.Value.toShort()) {
            url = url + "&source=" + Globals.MediaSource.Action.Value
        } else if (item.source == Globals.MediaSource.Checklist.Value.toShort()) {
            url = url + "&source=" + Globals.MediaSource.Checklist.Value
        }
        //Set image size
        val screenDensity = Utils.getDisplayDensity(ctx as Activity)
        // The base target is 250x188, or 200x150 at ratio 1.5 or below, then scaled by any density
        // above 1: density 2 on a wide screen gives 500x376, while density 1 or lower keeps the
        // base size.
        var tgtWidth = 250
        var tgtHeight = 188
        if (ratio <= 1.5) {
            tgtHeight = 150
            tgtWidth = 200
        }
        if (screenDensity > 1) {
            tgtWidth = (tgtWidth * screenDensity).toInt()
            tgtHeight = (tgtHeight * screenDensity).toInt()
        }
        // Cancels any load still pending from a previous item on this recycled view, so a late
        // result cannot land in this row.
        Glide.with(ctx).clear(ivImage)
        // Items not yet uploaded show only the progress bar, and no image request is made for
        // them.
        if (!item.uploaded) {
            progressBar.visibility = View.VISIBLE
            ivImage.visibility = View.INVISIBLE
        } else {
            if (item.isAudio) {
                ivImage.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                var image = ctx.resources.getDrawable(R.drawable.micro)
                if (ratio_43) {
                    image = ctx.resources.getDrawable(R.drawable.micro2)
                }
                // SRC_IN keeps the drawable's alpha shape and replaces its colors with the brand
                // color.
                image.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN)
                ivImage.setImageDrawable(image)
            } else {
                if (item.isDocument) {
                    ivImage.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    var image = ctx.resources.getDrawable(R.drawable.pdf)
                    if (ratio_43) {
                        image = ctx.resources.getDrawable(R.drawable.pdf2)
                    }
                    image.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN)
                    ivImage.setImageDrawable(image)
                } else {
                    ivImage.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    // Any status other than 3 bypasses both Glide's memory and disk caches, so the
                    // thumbnail is fetched again on each bind; status 3 uses default caching.
                    if (item.status.toInt() != 3) {
                        Glide.with(ctx)
                                .load(Utils.getImageUrlEncode(url))
                                .override(tgtWidth, tgtHeight)
                                .centerCrop()
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(ivImage)
                    } else {
                        Glide.with(ctx)
                                .load(Utils.getImageUrlEncode(url))
                                .override(tgtWidth, tgtHeight)
                                .centerCrop()
                                .into(ivImage)
                    }
                }
            }
        }

        //GridView Lines
        val vlImage = convertView.findViewById<View>(R.id.vlImage)
        val hlImage = convertView.findViewById<View>(R.id.hlImage)
        // Hides the vertical separator on every fourth item (positions 3, 7, 11) and on the last
        // item, treating rows as four items wide.
        if ((position + 1) % 4 == 0 || (position + 1) == cnt) {
            vlImage.visibility = View.INVISIBLE
        } else {
            vlImage.visibility = View.VISIBLE
            vlImage.setBackgroundColor(Theme.getBrandColor())
        }
        // The first four positions form the top row, so they get no horizontal separator.
        if (position < 4) {
            hlImage.visibility = View.INVISIBLE
        } else {
            hlImage.visibility = View.VISIBLE
            hlImage.setBackgroundColor(Theme.getBrandColor())
        }
        val play = convertView.findViewById<ImageView>(R.id.ivPlay)
        if (item.isVideo) {
            play.visibility = View.VISIBLE
            Theme.setImageViewEnabled(ctx, play, true)
        } else {
            play.visibility = View.GONE
        }

        // titles outside the media folder are shown below the thumbnail
        val tvChecklists = convertView.findViewById<TextView>(R.id.tvChecklists)
        // Reset first so a recycled view never keeps the caption of its previous item.
        tvChecklists.text = ""
        tvChecklists.visibility = View.GONE
        // Titles that contain the media folder path string are not shown.
        if (item.title.isNotEmpty() && !item.title.contains(Utils.GetMediaFolder(ctx).toString())) {
            if (item.isDocument) {
                // Document titles longer than 13 characters whose keyName lacks ".pdf" are cut to
                // 14 characters: a 20-character title shows characters 0 to 13, and a 14-character
                // title shows in full.
                if (item.title.length > 13 && item.keyName.isNotEmpty() && item.keyName.indexOf(".pdf") == -1) {
                    tvChecklists.text = item.title.substring(0, 14)
                } else {
                    tvChecklists.text = item.title.toString()
                }
            } else {
                tvChecklists.text = item.title
            }
            tvChecklists.visibility = View.VISIBLE
            tvChecklists.setTextColor(Theme.getBrandColor())
        } else {
            tvChecklists.visibility = View.GONE
        }
        return convertView
    }
}
