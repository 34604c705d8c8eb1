/*
 * Shows a dialog-style list of suggested elements for an action. The user sets units on them, and
 * the elements with units above zero are sent through a SyncHandlerAddActionBaseElement before a
 * result goes back to the caller. Data comes in from intent extras read in getBundle, goes into
 * the adapter in loadData, and goes out through checkModifiedElements and sendActionWithElements.
 * The outcome arrives asynchronously in syncDone, which returns RESULT_OK with the new action id,
 * or -100 on validation-key or access errors, or calls close. A broadcast receiver is registered
 * in onResume and removed in onPause.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.ActionBaseElementAdapter
import ifs.ra.obj.ActionBaseElement as ActionBaseElement_Obj
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerAddActionBaseElement
import ifs.ra.sync.SyncHandlerDelegate

/**
 * Implements SyncHandlerDelegate so that handlers created with this as delegate report back
 * through syncDone and catchHandlerMessage.
 */
class ActionBaseElement : BaseAppCompatActivity(), View.OnClickListener, SyncHandlerDelegate {
    private var btnAccept: ImageView? = null
    private var lvActionBaseElements: ListView? = null
    private var tvDialogTitle: TextView? = null
    private var tvActionDescription: TextView? = null
    private var btnLogo: ImageView? = null
    private var btnCloseDialog: ImageView? = null
    private var adapter: ActionBaseElementAdapter? = null
    private var closed: Boolean? = false
    /**
     * The elements received in the intent. loadData adds these same objects to the adapter, and
     * checkModifiedElements later reads their units.
     */
    private var actionBaseElementsList = ArrayList<ActionBaseElement_Obj>()
    /**
     * Rebuilt from scratch by checkModifiedElements on every accept press, so it never keeps
     * elements from an earlier press.
     */
    private var actionBaseElementsListAccepted = ArrayList<ActionBaseElement_Obj>()
    /**
     * Views tagged "horizontal_line", collected in getViews and recoloured in setBrandColor.
     * getViews runs in onCreate, which must come before onResume uses this with !!.
     */
    private var hlviews: ArrayList<View>? = null
    private var actionBaseElementDescription: String? = ""
    private var action_base_id: Long = 0
    private var workfile_id: Long = 0
    /**
     * Stays 0 if the extra is missing, and is unwrapped with !! when sending and when building the
     * success result.
     */
    private var importer_id: Long? = 0
    private var refId: Long = 0
    private var action_id: Long? = 0
    /**
     * Returned to the caller in both the cancel result and the success result.
     */
    private var action_pos: Int? = 0
    private var total_kits = 0
    /**
     * Set by the accept button so that a failed add call still ends the screen through close().
     */
    private var bClose = false
    private var bUpdating = false
    private var fromAverias: Boolean? = false
    /**
     * Cleared after syncDone or catchHandlerMessage, so the identity checks against it stop
     * matching later callbacks.
     */
    private var handlerAddActionBaseElement : SyncHandlerAddActionBaseElement? = null
    private var bInitLoad : Boolean? = true
    private var bSearching : Boolean? = true
    private var source : Int = 0
    /**
     * Sent back only in the -100 result bundle and keeps its default of 0.
     */
    private var position: Int = 0
    // GET SELECTED ITEMS:
    private val selectedItems: Int
        get() {
            // Counts adapter items whose units are above zero. For example, units 0, 2 and 1 give
            // 2. It needs the adapter to exist and every item to have non-null units.
            var selected = 0
            for (x in 0 until adapter!!.getCount())
            {
                if (adapter!!.getItem(x)!!.units!! > 0)
                {
                    selected++
                }
            }
            return selected
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFinishOnTouchOutside(false); // para que no se cierre al hacer clic fuera del cuadro de dialogo
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.action_base_element)
        Globals.init(this)
        // Must run before loadData, which fills the list and the description from these extras.
        getBundle()
        getViews()
        Utils.setDimensions(this, 3)
        adapter = ActionBaseElementAdapter(this)
        lvActionBaseElements!!.adapter = adapter
        // Shows the progress dialog, which loadData closes through hideLoading once the adapter is
        // filled.
        loading()
        // Añado los datos:
        loadData()
    }

    // LOAD DATA:
    private fun loadData() {
        tvDialogTitle!!.text = getString(R.string.title_suggest_elements)
        tvActionDescription!!.text = actionBaseElementDescription
        // Clearing first means a repeated call does not duplicate rows.
        adapter!!.clear()
        for (element in actionBaseElementsList) {
            adapter!!.add(element)
        }
        adapter!!.notifyDataSetChanged()
        hideLoading()
    }
    private var mMessageReceiver: BroadcastReceiver? = null

    override fun onResume() {
        super.onResume()
        // Listens only for the "unique_name" action. Registering with RECEIVER_NOT_EXPORTED keeps
        // out broadcasts from other apps.
        val filter = IntentFilter("unique_name")
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val message = intent.getStringExtra("message")
                val wf_id = intent.getStringExtra("workfile_id")
                // MAKE SURE IT IS FOR THE CURRENT WORKFILE:
                if (wf_id.equals(Globals.getvExtensionWorkfileId(this@ActionBaseElement).toString() + "", ignoreCase = true)) {
                    // Pressing OK leaves this screen for ExScheduler instead of returning a
                    // result.
                    val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        val i = Intent(this@ActionBaseElement, ExScheduler::class.java)
                        startActivity(i)
                        finish()
                    }
                    Utils.showMessage(message, getString(android.R.string.ok), this@ActionBaseElement, dialogClickListener)
                }
            }
        }
        // A new receiver is registered on each resume, paired with unregisterReceiver in onPause.
        registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        setBrandColor()
    }

    private fun loading() {
        val cancelProgressDialog = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        // Replaces the inherited progressDialog field with the dialog the helper returns, so the
        // dismiss calls in syncDone act on this one.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, this.getString(R.string.comentariokits))
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnCloseDialog) {
            close()
        }
    }

    private fun getViews() {

        // btn accept
        btnAccept = findViewById(R.id.btnAccept)
        lvActionBaseElements = findViewById(R.id.lvActionBaseElements)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvActionDescription = findViewById(R.id.tvActionDescription)
        btnLogo = findViewById(R.id.btnlogo)
        btnCloseDialog = findViewById(R.id.btnCloseDialog)

        // click listeners
        btnAccept!!.setOnClickListener(this)
        btnAccept!!.isFocusableInTouchMode = true

        // LISTENERS:
        btnCloseDialog!!.setOnClickListener { backToActionSearch() }
        btnAccept!!.setOnClickListener {
            bClose = true
            // Each press rebuilds the accepted list from the elements with units above zero.
            checkModifiedElements()
            // With accepted elements the data is sent at once. Otherwise the user confirms with
            // yes or no, and yes sends the action with no element list.
            if(actionBaseElementsListAccepted.size > 0){
                sendActionWithElements()
            } else {
                val yesDialogClickListener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    sendActionWithElements()
                }
                val noDialogClickListener = DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                Utils.showTwoButtonsMessage(this@ActionBaseElement, getString(R.string.title_no_elements_selected_continue), getString(R.string.si), yesDialogClickListener, getString(R.string.no), noDialogClickListener, false)
            }
        }
        // Gaining focus is turned into a click, and the button is focusable in touch mode.
        btnAccept!!.setOnFocusChangeListener { view, hasFocus -> if (hasFocus) view.performClick() }
        val clMain:ConstraintLayout = findViewById(R.id.clMain)
        // Collected once here and reused by setBrandColor on every resume.
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
    }

    /**
     * For example, units 3, 0 and 1 give an accepted list of two elements. Null units throw at the
     * !!.
     */
    private fun checkModifiedElements() {
        actionBaseElementsListAccepted = ArrayList()
        for (element in actionBaseElementsList) {
            if (element.units!! > 0) {
                actionBaseElementsListAccepted.add(element)
            }
        }
    }

    private fun sendActionWithElements() {
        // SEND DATA TO ACTION:
        handlerAddActionBaseElement = SyncHandlerAddActionBaseElement(this, this)
        handlerAddActionBaseElement!!.action_base_id = action_base_id
        handlerAddActionBaseElement!!.description = actionBaseElementDescription
        handlerAddActionBaseElement!!.refId = refId
        handlerAddActionBaseElement!!.user_id = Globals.getvUserID().toLong()
        handlerAddActionBaseElement!!.importer_id = importer_id!!
        handlerAddActionBaseElement!!.source = source
        // The list is assigned only when it is non-empty; otherwise the handler keeps its own
        // default.
        if(actionBaseElementsListAccepted.size > 0) {
            handlerAddActionBaseElement!!.actionBaseElementList = actionBaseElementsListAccepted
        }
        bSearching = true
        handlerAddActionBaseElement!!.start()
        // The progress dialog stays up until syncDone or catchHandlerMessage.
        loading()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so each resume-pause cycle registers and
        // removes exactly one receiver.
        unregisterReceiver(mMessageReceiver)
    }

    /**
     * Every key is optional, and a missing key keeps the field's default. The serialized list is
     * accepted only if it is an ArrayList, and its element type is cast without a check.
     */
    private fun getBundle() {
        val bundle = intent.extras
        if (bundle != null)
        {
            if (intent.hasExtra("actionBaseElementList")) {
                val o = bundle.getSerializable("actionBaseElementList")
                if (o != null) {
                    if (o is ArrayList<*>)
                        actionBaseElementsList = o as ArrayList<ActionBaseElement_Obj>
                }
            }
            if (intent.hasExtra("actionBaseElementDescription")) {
                actionBaseElementDescription = bundle.getString("actionBaseElementDescription")
            }
            if (intent.hasExtra("action_base_id")) {
                action_base_id = bundle.getLong("action_base_id")
            }
            if (intent.hasExtra("refId")) {
                refId = bundle.getLong("refId")
            }
            if (intent.hasExtra("importer_id")) {
                importer_id = bundle.getLong("importer_id")
            }
            if (intent.hasExtra("workfile_id")) {
                workfile_id = bundle.getLong("workfile_id")
            }
            if (intent.hasExtra("action_pos")) {
                action_pos = bundle.getInt("action_pos")
            }
            if (intent.hasExtra("source")) {
                source = bundle.getInt("source")
            }
        }
    }

    override fun onBackPressed() {
        // backToActionSearch sets RESULT_CANCELED and calls finish before super handles back, so
        // the caller gets that result.
        backToActionSearch()
        super.onBackPressed()
    }

    private fun backToActionSearch() {
        // This intent is never started. It only carries action_pos and the description back as
        // result data.
        val intent = Intent(this, SearchAction::class.java)
        val bundle = Bundle()
        bundle.putInt("action_pos", action_pos!!)
        bundle.putString("action_description", actionBaseElementDescription)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Called for every handler that has this as delegate. Only handlerAddActionBaseElement leads
     * to a result here.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            if (handler === handlerAddActionBaseElement) {
                // Success
                hideLoading()
                bSearching = false
                // The id the handler reports after a successful add. It is returned to the caller
                // with the ids and position it came with.
                action_id = handlerAddActionBaseElement!!.getId()
                val intent = Intent()
                val bundle = Bundle()
                bundle.putLong("action_id", action_id!!)
                bundle.putLong("action_base_id", action_base_id)
                bundle.putLong("importer_id", importer_id!!)
                bundle.putInt("action_pos", action_pos!!)
                bundle.putString("action_description", actionBaseElementDescription!!)
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            // A cancelled handler skips all error handling and only reaches the cleanup at the
            // end.
            if (!handler.getCancelled()) {
                Utils.checkAccess(this, handler)
                if (handler === handlerAddActionBaseElement) {
                    bSearching = false
                }
                // Either error code, compared ignoring case, ends the screen with result code
                // -100, carrying position and fromAverias.
                if (handler.getErrorMessage() != null && (handler.getErrorMessage().equals("00001_INVALID_VALIDATION_KEY", ignoreCase = true) || handler.getErrorMessage().equals("ACCESS_DENIED", ignoreCase = true))) {
                    val bundle = Bundle()
                    bundle.putInt("position", position)
                    bundle.putBoolean("fromAverias", fromAverias!!)
                    val bundleIntent = Intent()
                    bundleIntent.putExtras(bundle)
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                    setResult(-100, bundleIntent)
                    btnAccept!!.requestFocus()
                    finish()
                }
                // For any other failure that is not cancelled, the progress dialog is closed so
                // the user can retry.
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
                // After a failed add that the accept button started, close() still finishes with
                // RESULT_OK and "accion" set to "datos".
                if (handler === handlerAddActionBaseElement && bClose) {
                    close()
                }
            }
        }
        // On success the add handler's dialog is closed through hideLoading, so here only other
        // handlers' dialogs are closed.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null && handler !== handlerAddActionBaseElement) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
        // Clearing the handler means a late callback from it no longer matches the identity checks
        // above.
        if (handler === handlerAddActionBaseElement) {
            handlerAddActionBaseElement = null
        }
    }
    
    /**
     * Runs on every resume and needs getViews to have filled the view fields and hlviews.
     */
    private fun setBrandColor() {
        // COLOR TITLE BAR:
        findViewById<RelativeLayout>(R.id.dialog_titlebar_cl).setBackgroundColor(Theme.getBrandColor())

        Theme.setImageViewEnabled(this, btnAccept, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())

        // CLOSE BUTTON COLOR:
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())

        // TITLEBAR BACKGROUND COLOR:
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())

        // TITLEBAR TEXT COLOR:
        tvDialogTitle!!.setTextColor(Theme.getTextColor())

        // HORIZONTAL LINES:
        for (view in hlviews!!)
            view.setBackgroundColor(Theme.getSecondaryColor())
    }

    // CATCH HANDLER MESSAGES:
    override fun catchHandlerMessage(handler: SyncHandler) {
        // An error message reported by the add handler also releases it, the same way syncDone
        // does.
        if (handler === handlerAddActionBaseElement) {
            handlerAddActionBaseElement = null
        }
        Utils.parseHandlerMessage(this, handler.getErrorMessage())
    }

    /**
     * Ends with RESULT_OK but without action_id, unlike the success path in syncDone. The caller
     * can tell the two apart by the "accion" extra.
     */
    fun close()
    {
        val bundle = Bundle()
        bundle.putString("accion", "datos")
        bundle.putBoolean("fromAverias", fromAverias!!)
        val i = Intent()
        i.putExtras(bundle)
        setResult(Activity.RESULT_OK, i)
        btnAccept!!.requestFocus()
        finish()
    }
}
