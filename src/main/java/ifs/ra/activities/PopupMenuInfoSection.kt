/*
 * Adds a single information title item to a popup menu section, labelled from resources and styled
 * by the form's font change when its view binds.
 */
package ifs.ra.activities

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder

internal class PopupMenuInfoSection(private val form: GDPR_form) : Function1<MaterialPopupMenuBuilder.SectionHolder, Unit> {
    override fun invoke(sectionHolder: MaterialPopupMenuBuilder.SectionHolder) {
        sectionHolder.item {
            label = form.resources.getString(ifs.ra.R.string.title_Informacion)
            viewBoundCallback = { view ->
                form.changeFontType(view)
            }
        }
    }
}
