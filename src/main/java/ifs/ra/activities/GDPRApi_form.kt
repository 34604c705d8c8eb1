package ifs.ra.activities

import android.app.Activity
import android.content.Intent
import android.view.View

import com.github.zawadz88.materialpopupmenu.popupMenu

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Utils
import ifs.ra.obj.TextoLegal
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerGetClientsGdprApi

/**
 * The GDPR kiosk for branches whose consents live in the consents API (Globals gdpr_api_type):
 * the client is looked up with SyncGDPR/GET_CLIENTS and the consents are answered one by one in
 * GDPRApiConsents. Registering, signing and closing are those of GDPR_form.
 */
class GDPRApi_form : GDPR_form() {

    private var handlerGetClientsGdprApi: SyncHandlerGetClientsGdprApi? = null

    override fun showMenu(anchor: View) {
        popupMenu {
            section(GdprInfoSection(this@GDPRApi_form))
            section(GdprItemsSection(this@GDPRApi_form))
        }.show(this, anchor)
    }

    /** Any of the typed document, name, mail or phones narrows the search. */
    override fun searchClient() {
        val h = SyncHandlerGetClientsGdprApi(this, this)
        h.setVatNumber(etNif.text.toString().trim())
        h.setFullName(listOf(etNombre, etApellido1, etApellido2).joinToString(" ") { it.text.toString().trim() }.trim())
        h.setMail(etMail.text.toString().trim())
        h.setMobile(etMovil.text.toString().trim())
        h.setPhone(etTelefono.text.toString().trim())
        handlerGetClientsGdprApi = h
        loading(getString(R.string.title_loading))
        h.start()
    }

    /** The consents the API holds for the client, or else the ones registered for the new record. */
    override fun showLegalTexts() {
        val consents = client?.getConsents()?.takeIf { it.isNotEmpty() } ?: legalTexts
        val intent = Intent(this, GDPRApiConsents::class.java)
        intent.putExtra("company_name", company_name)
        intent.putParcelableArrayListExtra("consents", consents)
        startActivityForResult(intent, Globals.CODE_GDPR_API_CONSENTS)
    }

    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (handler === handlerGetClientsGdprApi) {
            hideLoading()
            handlerGetClientsGdprApi = null
            if (success) {
                onClientsFound(handler.getClientes())
            } else if (!handler.getCancelled()) {
                Utils.checkAccess(this, handler)
            }
        } else {
            super.syncDone(success, handler)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Globals.CODE_GDPR_API_CONSENTS) {
            if (resultCode == Activity.RESULT_OK) {
                // The answers come back in the consents; they go to the GDPR record before signing.
                data?.getParcelableArrayListExtra<TextoLegal>("consents")?.let { legalTexts = it }
                saveLegalTexts()
                showSignature()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
