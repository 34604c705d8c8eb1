/*
 * Click action that calls showLegalText on the form it wraps.
 */
package ifs.ra.activities

class GdprLegalCallback (private val form: GDPRApi_form) : () -> Unit  {
    override fun invoke() {
        form.showLegalText()
    }
}
