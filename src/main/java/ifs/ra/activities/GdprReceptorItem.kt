/*
 * Fills one popup menu item with a localized label, a font hook, a brand-tinted icon and a click
 * action that launches the Receptor activity through GdprReceptorCallback.
 */
package ifs.ra.activities

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder
import ifs.ra.Theme

class GdprReceptorItem (private val form: GDPRApi_form) : (MaterialPopupMenuBuilder.ItemHolder) -> Unit  {
    override fun invoke(item: MaterialPopupMenuBuilder.ItemHolder) {
        item.label = form.resources.getString(ifs.ra.R.string.Recepcionista)
        item.viewBoundCallback = GdprReceptorItemViewBound(form)
        var drawable = form.resources.getDrawable(ifs.ra.R.drawable.fitxa_receptor)
        // The resource must load as a BitmapDrawable, or this cast throws.
        var b = (drawable as BitmapDrawable).bitmap
        // The icon is scaled to exactly 50x50 pixels, so a 100x200 source is squashed.
        var bitmapResized = Bitmap.createScaledBitmap(b, 50, 50, true)
        item.iconDrawable = BitmapDrawable(form.resources, bitmapResized)
        item.iconColor = Theme.getBrandColor()
        item.callback = GdprReceptorCallback(form)
    }
}
