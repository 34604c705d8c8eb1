/*
 * Section builder that adds one item. section.item applies GdprInfoItem to the new item holder.
 */
package ifs.ra.activities

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder

class GdprInfoSection(private val form: GDPRApi_form) :
    (MaterialPopupMenuBuilder.SectionHolder) -> Unit {
    override fun invoke(section: MaterialPopupMenuBuilder.SectionHolder) {
        section.item(
            GdprInfoItem(form)
        )
    }
}
