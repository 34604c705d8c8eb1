/*
 * Builds a label-only menu item with a font hook. No icon or click callback is assigned, unlike
 * the sibling items.
 */
package ifs.ra.activities

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder
import ifs.ra.R

class GdprInfoItem(private val form: GDPRApi_form) : (MaterialPopupMenuBuilder.ItemHolder) -> Unit {
    override fun invoke(item: MaterialPopupMenuBuilder.ItemHolder) {
        item.label = form.resources.getString(R.string.title_Informacion)
        item.viewBoundCallback = GdprInfoItemViewBound(form)
    }
}
