/*
 * Shows one warehouse request with its description, status and a row per spare part with its own
 * status, and saves it to the server. onCreate either fetches the stored request first (positive
 * id) or shows the one built from the extras, and loadData then fills the views from
 * warehouseRequest. saveData sends that same object; syncDone turns success, or an already-exists
 * error, into a RESULT_OK close that returns the request, the caller's position and a duplicated
 * flag. The messages screen opens at most once at a time, and a RESULT_OK from it fetches the
 * request again.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.ColorCardStatusAdapter
import ifs.ra.obj.ColorStatus
import ifs.ra.obj.WarehouseRequest
import ifs.ra.obj.WarehouseRequestSparePart
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetWarehouseRequest
import ifs.ra.sync.SyncHandlerWarehouseRequest

import kotlin.jvm.internal.Ref

/**
 * One warehouse request of a workfile action: its description, its status and the status of each
 * spare part. An existing request ("warehouse_request" with an id) is loaded with
 * WarehouseRequest/GET; accepting sends WarehouseRequest/ADD or EDIT and returns the request with
 * the caller's "position". A request the server already holds comes back as "duplicated".
 */
class WarehouseRequestDetail : BaseActivity(), SyncHandlerDelegate {

    /**
     * Never null once getBundle has run, because a new request is created when none was passed.
     */
    var warehouseRequest: WarehouseRequest? = null

    private var workfile_id: Long = 0
    private var action_id: Long = 0
    private var ref_id: Long = 0
    private var source: Int = 0
    private var position: Int = 0
    private var bMessagesShown = false

    /**
     * A holder, not the list itself, is given to the status listener; getViews fills it before the
     * listener is attached.
     */
    private val warehouseRequestStatus = Ref.ObjectRef<ArrayList<ColorStatus>>()

    private var handlerGetWarehouseRequest: SyncHandlerGetWarehouseRequest? = null
    private var handlerWarehouseRequest: SyncHandlerWarehouseRequest? = null

    private var tvDialogTitle: TextView? = null
    private var btnAccept: ImageView? = null
    private var etDescription: EditText? = null
    private var spStatus: Spinner? = null
    private var llSpareParts: LinearLayout? = null
    private var tvMessages: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.warehouse_request_detail)
        Globals.init(this)
        getBundle()
        getViews()
        // A null or zero id means the request is not yet stored, so its local data is shown at
        // once; otherwise the server copy is fetched and loadData runs only after a successful
        // fetch.
        if ((warehouseRequest!!.id ?: 0L) > 0) {
            getWarehouseRequest()
        } else {
            loadData()
        }
    }

    private fun getBundle() {
        // Extras are required here; starting this screen without them throws.
        val bundle = intent.extras!!
        workfile_id = bundle.getLong("workfile_id")
        action_id = bundle.getLong("action_id")
        ref_id = bundle.getLong("ref_id")
        source = bundle.getInt("source")
        position = bundle.getInt("position")
        warehouseRequest = bundle.getParcelable("warehouse_request")
        // Without a request the action gets a new one, sent with ADD.
        if (warehouseRequest == null) {
            warehouseRequest = WarehouseRequest()
            warehouseRequest!!.workfile_id = workfile_id
            warehouseRequest!!.action_id = action_id
        }
    }

    private fun getViews() {
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvDialogTitle!!.text = getString(R.string.title_warehouse_request)
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        findViewById<RelativeLayout>(R.id.clDialogTitlebar)!!.setBackgroundColor(Theme.getBrandColor())
        val btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)!!
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        btnCloseDialog.setOnClickListener { close() }
        btnAccept = findViewById(R.id.btnAccept)
        Theme.setImageViewEnabled(this, btnAccept, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        btnAccept!!.setOnClickListener { saveData() }
        etDescription = findViewById(R.id.etDescription)
        llSpareParts = findViewById(R.id.llSpareParts)
        tvMessages = findViewById(R.id.tvMessages)
        tvMessages!!.setTextColor(Theme.getSecondaryColor())
        tvMessages!!.setOnClickListener { showMessages() }

        warehouseRequestStatus.element = WarehouseRequest.getStatus(this)
        val adapter = ColorCardStatusAdapter(this)
        adapter.addAll(warehouseRequestStatus.element)
        spStatus = findViewById(R.id.spStatus)
        spStatus!!.adapter = adapter
        // The spinner's adapter and the listener's holder use the same status list, so a spinner
        // position indexes that list.
        spStatus!!.onItemSelectedListener = WarehouseRequestStatusSelectionListener(warehouseRequestStatus, this)
    }

    private fun loading() {
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading))
    }

    private fun getWarehouseRequest() {
        loading()
        handlerGetWarehouseRequest = SyncHandlerGetWarehouseRequest(this, this)
        // The handler gets the same object that loadData later reads.
        handlerGetWarehouseRequest!!.warehouseRequest = warehouseRequest
        handlerGetWarehouseRequest!!.start()
    }

    private fun loadData() {
        val request = warehouseRequest!!
        etDescription!!.setText(request.description)
        // Matches the status by value; an unknown value falls back to the first entry.
        val statusPos = warehouseRequestStatus.element.indexOfFirst { it.value == request.status.toInt() }
        spStatus!!.setSelection(if (statusPos >= 0) statusPos else 0)

        // Clears old rows so that a reload, for example after a new message, does not duplicate
        // them.
        llSpareParts!!.removeAllViews()
        // The seven spare-part lists are joined in this fixed order, one row per part.
        val parts = ArrayList<WarehouseRequestSparePart>()
        parts.addAll(request.kits_spareparts)
        parts.addAll(request.manualkits_spareparts)
        parts.addAll(request.offers_spareparts)
        parts.addAll(request.tyres_spareparts)
        parts.addAll(request.gts_spareparts)
        parts.addAll(request.dats_spareparts)
        parts.addAll(request.campaigns_spareparts)
        for (part in parts) {
            llSpareParts!!.addView(sparePartRow(part))
        }

        // Messages belong to a stored request only.
        val hasId = (request.id ?: 0L) > 0
        // The count text is set even when the view is hidden.
        tvMessages!!.visibility = if (hasId) View.VISIBLE else View.GONE
        tvMessages!!.text = getString(R.string.wr_messages, request.messages.size)
    }

    private fun sparePartRow(part: WarehouseRequestSparePart): View {
        val row = layoutInflater.inflate(R.layout.listitem_warehouse_request_sparepart, llSpareParts, false)
        row.findViewById<TextView>(R.id.tvcodigo)!!.text = part.code
        // Example: element "Front brake" and description "Pad" show "Front brake - Pad"; an empty
        // element shows just "Pad".
        row.findViewById<TextView>(R.id.tvdescrip)!!.text =
            if (part.element_description.isEmpty()) part.description else part.element_description + " - " + part.description
        // Null units show as zero, formatted with two decimals.
        row.findViewById<TextView>(R.id.tvunidades)!!.text = Utils.getDoubleFormat2Decimals(part.units ?: 0.0)

        // Each row has its own holder and status list, and its listener is given that row's part.
        val partStatus = Ref.ObjectRef<ArrayList<ColorStatus>>()
        partStatus.element = WarehouseRequestSparePart.getStatus(this)
        val adapter = ColorCardStatusAdapter(this)
        adapter.addAll(partStatus.element)
        val spPartStatus = row.findViewById<Spinner>(R.id.spStatus)!!
        spPartStatus.adapter = adapter
        val pos = partStatus.element.indexOfFirst { it.value == part.status.toInt() }
        spPartStatus.setSelection(if (pos >= 0) pos else 0)
        spPartStatus.onItemSelectedListener = WarehouseRequestSparePartSelectionListener(partStatus, part)
        return row
    }

    private fun showMessages() {
        if (!bMessagesShown) {
            // Set before the screen starts so that repeated taps open it only once;
            // onActivityResult clears it.
            bMessagesShown = true
            val intent = Intent(this, WarehouseRequestMessageDetail::class.java)
            intent.putExtra("warehouse_request_id", warehouseRequest!!.id)
            startActivityForResult(intent, Globals.CODE_WAREHOUSE_REQUEST_MESSAGE)
        }
    }

    private fun saveData() {
        val request = warehouseRequest!!
        // Only the description is copied from the views here; the request object itself is what
        // gets sent.
        request.description = etDescription!!.text.toString()
        loading()
        handlerWarehouseRequest = SyncHandlerWarehouseRequest(this, this)
        handlerWarehouseRequest!!.warehouseRequest = request
        handlerWarehouseRequest!!.workfile_id = workfile_id
        handlerWarehouseRequest!!.action_id = action_id
        // The position travels with the save and is also returned by closeOk.
        handlerWarehouseRequest!!.position = position
        handlerWarehouseRequest!!.start()
    }

    private fun close() {
        // Cancelling returns an empty Intent and no request.
        setResult(Activity.RESULT_CANCELED, Intent())
        Utils.forceHideKeyboard(this)
        finish()
    }

    private fun closeOk(duplicated: Boolean) {
        val bundle = Bundle()
        bundle.putParcelable("warehouse_request", warehouseRequest)
        bundle.putInt("position", position)
        // False after a normal save; true when the server reports that the element already exists.
        bundle.putBoolean("duplicated", duplicated)
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        Utils.forceHideKeyboard(this)
        finish()
    }

    override fun onBackPressed() {
        close()
    }

    override fun syncDone(success: Boolean, handler: SyncHandler) {
        hideLoading()
        if (handler === handlerGetWarehouseRequest) {
            handlerGetWarehouseRequest = null
            // A failed fetch leaves the views as getViews set them and falls through to the access
            // check below.
            if (success) loadData()
        } else if (handler === handlerWarehouseRequest) {
            handlerWarehouseRequest = null
            if (success) {
                closeOk(false)
                return
            }
            // The action already has this request on the server.
            if ("00010_ELEMENT_ALREADY_EXISTS".equals(handler.getErrorMessage(), ignoreCase = true)) {
                closeOk(true)
                return
            }
        }
        // Reached for a failed fetch and for any save failure other than the duplicate case;
        // cancelled handlers are skipped.
        if (!success && !handler.getCancelled()) {
            Utils.checkAccess(this, handler)
        }
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        hideLoading()
        // Each handler field is cleared only if it is the one reporting.
        if (handler === handlerGetWarehouseRequest) handlerGetWarehouseRequest = null
        if (handler === handlerWarehouseRequest) handlerWarehouseRequest = null
        Utils.parseHandlerMessage(this, handler.getErrorMessage())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Globals.CODE_WAREHOUSE_REQUEST_MESSAGE) {
            // Clearing the flag lets the messages screen open again.
            bMessagesShown = false
            // A new message changes the thread, which is read back with the request.
            if (resultCode == Activity.RESULT_OK) getWarehouseRequest()
        }
    }
}
