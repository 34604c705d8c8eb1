/*
 * Passes each bound receptor row view to form.changeFontType.
 */
package ifs.ra.activities

import android.view.View

class GdprReceptorItemViewBound(private val form: GDPRApi_form) : (View) -> Unit {
    override fun invoke(view: View) {
        form.changeFontType(view)
    }
}
