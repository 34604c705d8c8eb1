/*
 * Passes each bound legal row view to form.changeFontType.
 */
package ifs.ra.activities

import android.view.View

class GdprLegalItemViewBound(private val form: GDPRApi_form) : (View) -> Unit {
    override fun invoke(view: View) {
        form.changeFontType(view)
    }
}
