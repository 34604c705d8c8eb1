/*
 * Click action that starts the Receptor activity for a result. It attaches an empty extras bundle
 * and tags the request with Globals.CODE_ADVISOR.
 */
package ifs.ra.activities

import android.content.Intent
import android.os.Bundle
import ifs.ra.Globals

class GdprReceptorCallback (private val form: GDPRApi_form) : () -> Unit  {
    override fun invoke() {
        val toConfig = Intent(form, Receptor::class.java)
        val bolsa = Bundle()
        toConfig.putExtras(bolsa)
        form.startActivityForResult(toConfig, Globals.CODE_ADVISOR)
    }
}
