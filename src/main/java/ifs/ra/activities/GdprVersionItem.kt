/*
 * Builds the version row, whose label is whatever form.getVersionName returns. It gets a 50x50
 * brand-tinted icon and a font hook, but no click callback is assigned.
 */
package ifs.ra.activities

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder
import ifs.ra.R
import ifs.ra.Theme

class GdprVersionItem(private val form: GDPRApi_form) : (MaterialPopupMenuBuilder.ItemHolder) -> Unit {
    override fun invoke(item: MaterialPopupMenuBuilder.ItemHolder) {
        item.label = form.getVersionName(form)
        item.viewBoundCallback = GdprVersionItemViewBound(form)
        var drawable = form.resources.getDrawable(R.drawable.dades_generals)
        // The resource must load as a BitmapDrawable, or this cast throws.
        var b = (drawable as BitmapDrawable).bitmap
        var bitmapResized = Bitmap.createScaledBitmap(b, 50, 50, true)
        item.iconDrawable = BitmapDrawable(form.resources, bitmapResized)
        item.iconColor = Theme.getBrandColor()
    }
}
