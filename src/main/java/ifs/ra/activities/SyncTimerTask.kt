/*
 * When the timer fires, this switches to the UI thread, reads the model text, and starts a new
 * SyncHandlerGetModelos filtered by that text and the form's brand_id.
 */
package ifs.ra.activities

import ifs.ra.sync.SyncHandlerGetModelos

import java.util.TimerTask

internal class SyncTimerTask(private val form: GDPR_form) : TimerTask() {
    override fun run() {
        form.runOnUiThread {
            val filtro = form.acModel!!.text.toString()
            form.handlerGetModels = SyncHandlerGetModelos(form, form)
            form.handlerGetModels!!.run {
                setFiltro(filtro)
                setBrand_id(form.brand_id)
                start()
            }
        }
    }
}
