/*
 * Handles an external launch that carries a workfile id: it asks a sync handler for that
 * workfile's status, then opens a reception screen, the scheduler or the login screen. onCreate
 * shows a fullscreen layout and then reads the intent; a matching intent starts a
 * SyncHandlerStatusWorkfile with this activity as its delegate. The handler reports back through
 * syncDone or catchHandlerMessage, and both clear the stored handler reference. The ids and status
 * copied from the handler are forwarded as extras to whichever screen is opened.
 */
package ifs.ra.activities

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Utils
import ifs.ra.obj.Empresa
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerStatusWorkfile
import java.io.Serializable

class LaunchApp : BaseAppCompatActivity(), SyncHandlerDelegate {
    /**
     * Holds the pending status request. The callbacks compare the incoming handler with it by
     * identity and then reset it to null.
     */
    var handlerGetStatusWorkfile: SyncHandlerStatusWorkfile? = null

    /**
     * These fields stay 0 until they are parsed or received, and call_login forwards them as they
     * are, even after a failed request.
     */
    var workfileId: Long = 0
    var id_ra: Long = 0
    var id_plate: Long = 0
    var id_reparation: Long = 0
    var status: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.launch_app)

        checkActivityIsCalledFromOutside()

    }

    private fun checkActivityIsCalledFromOutside() {
        val intent = intent
        val action = intent.action

        if (action != null) {
            // Only this custom action triggers the status lookup; any other launch just shows the
            // layout.
            if (action == "ifs.ra.LAUNCH_CAR_APP") {
                val data = intent.data
                if (data != null) {
                    // Skips the lookup if the workfileId query parameter is missing or not a valid number.
                    val workfileIdParam: String = data.getQueryParameter("workfileId") ?: return
                    workfileId = workfileIdParam.toLongOrNull() ?: return
                    // The id is stored in Globals before the request starts.
                    Globals.set_launch_WorkfileId(this, workfileId)

                    handlerGetStatusWorkfile = SyncHandlerStatusWorkfile(this, this)
                    handlerGetStatusWorkfile!!.setId(workfileId)
                    handlerGetStatusWorkfile!!.start()
                }
            }
        }
    }

    override fun syncDone(success: Boolean, handler: SyncHandler?) {
        if (success) {
            if (handler === handlerGetStatusWorkfile) {
                id_ra = handlerGetStatusWorkfile!!.id_ra
                id_plate = handlerGetStatusWorkfile!!.plate_id
                id_reparation = handlerGetStatusWorkfile!!.id_reparation
                status = handlerGetStatusWorkfile!!.status

                // Routing by status needs a login flag of "1" and a stored company id; without
                // both, the login screen opens.
                if (Globals.get_LoginOk(this) == "1" && !Globals.isNull_idempresa(this)) {
                    // For example, status 3 opens ExScheduler, status 9 opens nothing and leaves
                    // this activity showing, and an unlisted status such as 2 opens the login
                    // screen.
                    when (handlerGetStatusWorkfile!!.status) {
                        1, 14 ->  call_reception(Intent(this, MainActivity::class.java))
                        3,4,5,6 ->  call_reception(Intent(this, ExScheduler::class.java))
                        9 ->  {}
                        else -> call_login()
                    }
                } else {
                    call_login()
                }

            }
        } else {
            // A failed request opens the login screen only if the handler was not cancelled;
            // handler!! throws if a null handler arrives here.
            if (!handler!!.getCancelled()) {
                call_login()
            }
        }

        // The reference is cleared after both success and failure, so later callbacks from the
        // same handler no longer match.
        if (handler === handlerGetStatusWorkfile) {
            handlerGetStatusWorkfile = null
        }
    }

    private fun call_login ( ) {
        val call = Intent(this, Login::class.java)
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing Login instance forward instead of
        // stacking a new one.
        call.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        val bundle = Bundle()
        bundle.putLong("launch_workfile_id", workfileId)
        bundle.putLong("launch_reception_id", id_ra)
        bundle.putLong("launch_plate_id", id_plate)
        bundle.putLong("launch_reparation_id", id_reparation)
        bundle.putInt("launch_status", status)
        call.putExtras(bundle)
        startActivity(call)
    }
    private fun call_reparation(call: Intent?) {

        val extras = Bundle()
        extras.putString("IDUSUARIO", Globals.get_IdUsuario(this))
        extras.putString("IDEMPRESA", Globals.getvCompanyId().toString())

        val company = Globals.getvCompanies()[0] as Empresa?
        extras.putString("NOMBREEMPRESA", Globals.get_nombreempresa(this))
        extras.putString("DIRECCIOEMPRESA", Globals.get_direccioempresa(this))

        extras.putString("MAIL","")
        call!!.putExtra("empreses", Globals.getvCompanies() as Serializable)

        extras.putString("NOMBRE", Globals.get_etusuario_value(this))

        startActivity(call)
    }

    /**
     * Sends the same launch ids as call_login, plus host, user, company and DMS user details. The
     * company list travels as a separate Serializable extra cast from Globals.getvCompanies().
     */
    private fun call_reception(call: Intent?) {
        call!!.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        val bundle = Bundle()
        bundle.putLong("launch_workfile_id", workfileId)
        bundle.putLong("launch_reception_id", id_ra)
        bundle.putLong("launch_plate_id", id_plate)
        bundle.putLong("launch_reparation_id", id_reparation)
        bundle.putInt("launch_status", status)
        bundle.putString("host", Globals.getvHost())

        bundle.putString("IDUSUARIO", Globals.get_IdUsuario(this))

        bundle.putString("IDEMPRESA", Globals.get_idempresa(this).toString())
        bundle.putString("NOMBREEMPRESA", Globals.get_nombreempresa(this))
        bundle.putString("DIRECCIOEMPRESA", Globals.get_direccioempresa(this))

        bundle.putString("MAIL","")
        call.putExtra("empreses", Globals.getvCompanies() as Serializable)

        bundle.putString("NOMBRE", Globals.get_etusuario_value(this))

        bundle.putString("user_dms_id", Globals.get_userDmsId(this))

        call.putExtras(bundle)

        startActivity(call)
    }

    /**
     * Clears the pending reference and passes the handler's error message, null when the handler
     * is null, to Utils.parseHandlerMessage.
     */
    override fun catchHandlerMessage(handler: SyncHandler?) {
        if (handler === handlerGetStatusWorkfile) {
            handlerGetStatusWorkfile = null
        }
        Utils.parseHandlerMessage(this, handler?.errorMessage)
    }

}
