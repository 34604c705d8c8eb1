/*
 * Fills one popup menu item with a localized label, a font hook, a brand-tinted icon and a click
 * action that calls form.showConsent.
 */
package ifs.ra.activities

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder
import ifs.ra.R
import ifs.ra.Theme

class GdprConsentItem (private val form: GDPRApi_form) : (MaterialPopupMenuBuilder.ItemHolder) -> Unit  {
    override fun invoke(item: MaterialPopupMenuBuilder.ItemHolder) {
        item.label = form.resources.getString(R.string.title_consentimiento)
        item.viewBoundCallback = GdprConsentItemViewBound(form)
        var drawable = form.resources.getDrawable(R.drawable.privacidad)
        // The resource must load as a BitmapDrawable, or this cast throws.
        var b = (drawable as BitmapDrawable).bitmap
        // The icon is forced to 50x50 pixels with filtering, so a 200x100 source loses its aspect
        // ratio.
        var bitmapResized = Bitmap.createScaledBitmap(b, 50, 50, true)
        item.iconDrawable = BitmapDrawable(form.resources, bitmapResized)
        item.iconColor = Theme.getBrandColor()
        item.callback = GdprConsentCallback(form)
    }
}
