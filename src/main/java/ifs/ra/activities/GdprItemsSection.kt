/*
 * Section builder that adds four items in display order: receptor, legal text, consent, then
 * version. Reordering these calls reorders the menu rows.
 */
package ifs.ra.activities

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder

class GdprItemsSection (private val form: GDPRApi_form) : (MaterialPopupMenuBuilder.SectionHolder) -> Unit  {
    override fun invoke(section: MaterialPopupMenuBuilder.SectionHolder) {
        section.item(
            GdprReceptorItem(form)
        )
        section.item(GdprLegalItem(form))
        section.item(GdprConsentItem(form))
        section.item(GdprVersionItem(form))
    }
}
