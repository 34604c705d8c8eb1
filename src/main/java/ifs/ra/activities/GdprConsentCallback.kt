/*
 * Click action that calls showConsent on the form it wraps.
 */
package ifs.ra.activities

class GdprConsentCallback(private val form: GDPRApi_form) : () -> Unit {
    override fun invoke() {
        form.showConsent()
    }
}
