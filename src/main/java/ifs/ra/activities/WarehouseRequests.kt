/*
 * Shows a filterable, paged list of warehouse requests for the workfile and action passed in the
 * launching intent, eight per page, and hands the loaded list back to the caller when it closes.
 * Search, the filter field, clearing the filter, the end button and returning from the detail
 * screen all go through pagination(). That method computes the offset and starts a
 * SyncHandlerGetWarehouseRequests, and syncDone() refills the adapter when the handler reports
 * back. The bSearching flag blocks overlapping list loads, and bShownDetalls blocks opening the
 * detail screen twice. Each handler reference is cleared when its result arrives, so the identity
 * checks in syncDone() only match the current request.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.WarehouseRequestAdapter
import ifs.ra.obj.WarehouseRequest
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerDeleteWarehouseRequest
import ifs.ra.sync.SyncHandlerGetWarehouseRequests
import ifs.ra.views.ClearableEditText
import java.io.Serializable
import java.util.ArrayList

class WarehouseRequests : ListViewPaginationActivity(), 
    View.OnClickListener, 
    SyncHandlerDelegate, 
    ClearableEditText.ClearableEditTextListener {

    private var bUpdating = false
    /**
     * Kept so syncDone() and catchHandlerMessage() can tell which request finished by reference
     * identity, and set back to null once that request has been handled.
     */
    private var handlerGetWarehouseRequests: SyncHandlerGetWarehouseRequests? = null
    private var handlerDeleteWarehouseRequest: SyncHandlerDeleteWarehouseRequest? = null

    private lateinit var etFilter: ClearableEditText
    private lateinit var btnSearch: ImageButton
    private lateinit var clDialogTitlebar: RelativeLayout
    private lateinit var tvDialogTitle: TextView
    private lateinit var lvWarehouseRequests: ListView
    private lateinit var btnAccept: ImageView
    private lateinit var btnLogo: ImageView
    private lateinit var btnEnd: ImageButton
    private lateinit var btnCloseDialog: ImageView

    private var closed: Boolean = false
    private lateinit var adapter: WarehouseRequestAdapter
    private lateinit var hlviews: ArrayList<View>
    private var bClose = false
    /**
     * Read from the launching intent and forwarded unchanged to WarehouseRequestDetail.
     */
    private var source: Int = 0
    /**
     * Read from the launching intent and returned only in the access-denied result, so the caller
     * can match the result to its row.
     */
    private var position:Int = 0
    /**
     * True from the moment pagination() starts a load until syncDone() handles that load's result;
     * while true, further pagination() calls return without doing anything.
     */
    private var bSearching: Boolean = false
    private lateinit var ibAddWarehouseRequest: ImageButton
    private lateinit var tvAddWarehouseRequest: TextView

    private var workfile_id: Long = 0
    private var action_id:Long = 0
    private var ref_id:Long = 0
    private var bShownEdit = false
    /**
     * Set when the detail screen is launched and cleared in onActivityResult(), so a quick double
     * tap on a row or the add button starts only one detail activity.
     */
    private var bShownDetalls = false

    /**
     * Both counts come from the latest successful list load: total_selected from the handler, and
     * total_selected_page as the number of rows placed in the adapter for the current page.
     */
    private var total_selected: Int = 0
    private var total_selected_page: Int = 0
    /**
     * Total number of matching requests reported by the server, used by the end button to compute
     * the last page.
     */
    private var total_warehouse_requests: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so that touching outside the dialog-styled window does not
        // finish the activity.
        this.setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android rejects window features that are
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.warehouse_requests)
        Globals.init(this)
        this.getViews()

        // Runs before the first load, because loadWarehouseRequests() sends the workfile_id and
        // action_id read here.
        getBundle()

        tvDialogTitle.setText(getString(R.string.title_warehouse_requests))

        page = 1

        // The adapter has to exist before pagination(1), because syncDone() fills it when the
        // first page arrives.
        adapter = WarehouseRequestAdapter(this)

        lvWarehouseRequests.setAdapter(adapter)
        this.pagination(1)
    }

    override fun onResume() {
        super.onResume()
        setBrandColor()
    }

    private fun loading() {
        val cancelListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        // Keeps the dialog in the inherited progressDialog field, so syncDone() can dismiss it
        // when the request ends.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCloseDialog,
            R.id.btnAccept -> { 
                this.close()
            }
            R.id.btnSearch -> {
                pagination(1)
            }
        }
    }

    override fun getViews() {
        super.getViews()
        etFilter = findViewById<View>(R.id.etFilter) as ClearableEditText
        btnSearch = findViewById<View>(R.id.btnSearch) as ImageButton
        btnAccept = findViewById<View>(R.id.btnAccept) as ImageView
        lvWarehouseRequests = findViewById<View>(R.id.lvWarehouseRequests) as ListView
        tvDialogTitle = findViewById<View>(R.id.tvDialogTitle) as TextView

        btnLogo = findViewById<View>(R.id.btnlogo) as ImageView
        btnCloseDialog = findViewById<View>(R.id.btnCloseDialog) as ImageView
        btnEnd = findViewById<View>(R.id.btnEnd) as ImageButton
        clDialogTitlebar = findViewById<View>(R.id.dialog_titlebar_cl) as RelativeLayout

        btnAccept.setOnClickListener(this)
        btnSearch.setOnClickListener(this)
        btnCloseDialog.setOnClickListener(this)

        // Once the filter gets focus, the search button also becomes focusable, so keyboard focus
        // can move from the filter to it.
        etFilter.setOnFocusChangeListener { v, hasFocus -> 
            run {
                if (hasFocus) {
                    btnSearch.setFocusable(true)
                }
            }
        }

        etFilter.setListener(this, 0, true)

        // A hardware key press with this key code reloads from page 1 and consumes the event; all
        // other keys pass through to the field.
        etFilter.setOnKeyListener { v, keyCode, event -> 
            run {
                if (keyCode == 66) {
                    pagination(1)
                    return@setOnKeyListener true
                }

                return@setOnKeyListener false
            }
        }

        etFilter.setOnEditorActionListener { v, actionId, event -> 
            run {
                // Both the editor's plain enter (IME_NULL) and a send action from the soft
                // keyboard start a search from page 1.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND) {
                    pagination(1)
                    return@setOnEditorActionListener true
                }

                return@setOnEditorActionListener false
            }
        }

        val clMain = findViewById<View>(R.id.clMain) as ConstraintLayout
        // These divider views are collected once here, and setBrandColor() recolours them whenever
        // the activity resumes.
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")

        lvWarehouseRequests.setOnItemClickListener { parent, view, position, id -> 
            run {
                if (!bShownDetalls) {
                    bShownDetalls = true
                    val inWarehouseRequestDetail = Intent(this, WarehouseRequestDetail::class.java)
                    val bundle = Bundle()
                    // An existing request is passed as a Parcelable; addNewWarehouseRequest()
                    // sends the same extras without it, which is how the detail screen is opened
                    // for a new entry.
                    bundle.putParcelable("warehouse_request", adapter.getItem(position))
                    bundle.putLong("workfile_id", workfile_id)
                    bundle.putLong("action_id", action_id)
                    bundle.putLong("ref_id", ref_id)
                    bundle.putInt("source", source)
                    inWarehouseRequestDetail.putExtras(bundle)
                    // CODE_WAREHOUSE_REQUEST_DETAIL must match the request code checked in
                    // onActivityResult(), which reloads page 1 on any result code.
                    this.startActivityForResult(inWarehouseRequestDetail, Globals.CODE_WAREHOUSE_REQUEST_DETAIL)
                }
            }
        }

        // Jump to the last page (8 requests per page)
        btnEnd.setOnClickListener { v -> 
            run {
                // Rounds up to a whole page. For example, 17 requests give 17/8 = 2 plus 1, so
                // page 3; 16 requests give page 2; 0 requests give pagination(0), which loads page
                // 1.
                val extra = if ((total_warehouse_requests % 8) == 0) 0 else 1
                pagination((total_warehouse_requests / 8) + extra)
            }
        }

        ibAddWarehouseRequest = findViewById<View>(R.id.ibAddWarehouseRequest) as ImageButton
        tvAddWarehouseRequest = findViewById<View>(R.id.tvAddWarehouseRequest) as TextView
        ibAddWarehouseRequest.setOnClickListener { view -> 
            addNewWarehouseRequest()
        }

        tvAddWarehouseRequest.setOnClickListener { view -> 
            addNewWarehouseRequest()
        }
    }

    private fun addNewWarehouseRequest() {
        if (!bShownDetalls) {
            bShownDetalls = true
            val inWarehouseRequestDetail = Intent(this, WarehouseRequestDetail::class.java)
            val bundle = Bundle()
            bundle.putLong("workfile_id", workfile_id)
            bundle.putLong("action_id", action_id)
            bundle.putLong("ref_id", ref_id)
            bundle.putInt("source", source)
            inWarehouseRequestDetail.putExtras(bundle)
            this.startActivityForResult(inWarehouseRequestDetail, Globals.CODE_WAREHOUSE_REQUEST_DETAIL)
        }
    }

    private fun getBundle() {
        val bundle = getIntent().getExtras()
        if (bundle != null) {
            closed = bundle.getBoolean("closed")
            source = bundle.getInt("source")
            position = bundle.getInt("position")
            workfile_id = bundle.getLong("workfile_id")
            ref_id = bundle.getLong("ref_id")
            // action_id changes only when the intent carries that key, so otherwise it stays 0.
            if (getIntent().hasExtra("action_id")) {
                action_id = bundle.getLong("action_id")
            }
        }
    }

    private fun hasRequests(): Boolean {
        return adapter.getCount() > 0
        
    }

    /**
     * Copies the adapter's items, in order, into a new list that close() and the access-denied
     * result send back to the caller as a Serializable extra.
     */
    private fun getWarehouseRequests(): ArrayList<WarehouseRequest> {
        val products = ArrayList<WarehouseRequest>()
        
        var i = 0
        val j = adapter.getCount()
        
        while (i < j) {
            products.add(adapter.getItem(i))
            ++i
        }
        
        return products
    }

    /**
     * Sends back only the has_warehouse_requests flag with RESULT_OK. Unlike close(), it does not
     * attach the list itself.
     */
    override fun onBackPressed() {
        val bundle = Bundle()
        bundle.putBoolean("has_warehouse_requests", this.hasRequests())
        
        val results = Intent()
        results.putExtras(bundle)
        setResult(Activity.RESULT_OK, results)
        btnAccept.requestFocus()
        super.onBackPressed()
    }

    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            // A successful list load replaces the adapter's whole contents with the returned page,
            // and clears bSearching so the next pagination() call can run.
            if (handler === handlerGetWarehouseRequests) {
                bSearching = false
                total_selected = handlerGetWarehouseRequests!!.total_selected
                this.checkPagination(handlerGetWarehouseRequests!!.total, total_selected)

                total_selected_page = 0
                total_warehouse_requests = handlerGetWarehouseRequests!!.total

                this.adapter.clear()
                for(warehouse_request in handlerGetWarehouseRequests!!.warehouse_requests) {
                    // Counts the rows on this page while adding them, so after the loop
                    // total_selected_page equals the number of requests returned.
                    total_selected_page++
                    adapter.add(warehouse_request)
                }

                adapter.notifyDataSetChanged()

                paging = false
                
            } else if (handler === handlerDeleteWarehouseRequest) {
                // After a successful delete, the first page is fetched again by calling
                // loadWarehouseRequests(0) directly, which skips pagination()'s bSearching guard
                // and leaves page unchanged.
                loadWarehouseRequests(0)
            }
        } else if (handler.cancelled == false) {
            Utils.checkAccess(this, handler)
            if (handler === handlerGetWarehouseRequests) {
                bSearching = false
            }

            val errorMessage = handler.errorMessage
            // On these two error keys, the activity finishes with RESULT_CODE_ACCESS_DENIED
            // instead of showing a message. It still returns the same list and flags that close()
            // sends, plus position.
            if (errorMessage != null && (errorMessage.equals("00001_INVALID_VALIDATION_KEY", ignoreCase = true) || errorMessage.equals("ACCESS_DENIED", ignoreCase = true))) {
                val bundle = Bundle()
                bundle.putString("accion", "datos")
                bundle.putBoolean("has_warehouse_requests", hasRequests())
                bundle.putInt("position", position)
                
                val results = Intent()
                results.putExtra("warehouse_requests", getWarehouseRequests() as Serializable)
                results.putExtras(bundle)

                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }

                setResult(Globals.RESULT_CODE_ACCESS_DENIED, results)
                btnAccept.requestFocus()
                finish()
            } else if (errorMessage != null) {
                // Any other non-null error falls back to the generic title, and the listed error
                // keys get their own title strings. A null errorMessage shows no message at all.
                var title = getString(R.string.title_pps_error)
                if (errorMessage.equals("PPS_VIN_NOT_EXISTS", ignoreCase = true)) {
                    title = getString(R.string.title_pps_vin_no_exists)
                } else if (errorMessage.equals("PPS_VIN_STOLEN", ignoreCase = true)) {
                    title = getString(R.string.title_pps_vin_stolen)
                } else if (errorMessage.equals("PPS_VIN_SCRAPPED", ignoreCase = true)) {
                    title = getString(R.string.title_pps_vin_scrapped)
                } else if (errorMessage.equals("PPS_VIN_BLACKLISTED", ignoreCase = true)) {
                    title = getString(R.string.title_pps_vin_blacklisted)
                } else if (errorMessage.equals("PPS_VIN_INVALID_BRAND", ignoreCase = true)) {
                    title = getString(R.string.title_pps_vin_invalid_brand)
                }
            
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
            
                val act = this
                // Confirming the message closes the activity through close(), so the caller still
                // receives the current list.
                Utils.showMessage(title, getString(R.string.title_ok), this, DialogInterface.OnClickListener { dialog, which -> 
                    run {
                        dialog.cancel()
                        act.close()
                    }
                })
            }
        
            if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }

        // Runs for every outcome, cancelled or not, so the progress dialog opened by loading() is
        // always dismissed, as long as the activity is not finishing.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }

        // Clears the finished handler's reference so a late callback from it will not match the
        // current handler and be handled again.
        if (handler === handlerGetWarehouseRequests) {
            handlerGetWarehouseRequests = null
        }

        if (handler === handlerDeleteWarehouseRequest) {
            handlerDeleteWarehouseRequest = null
        }
    }

    /**
     * Called from onResume, which comes after onCreate has run getViews(), so every lateinit view
     * used here is already set.
     */
    override fun setBrandColor() {
        Theme.setImageViewEnabled(this, btnAccept, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        Theme.setImageButtonEnabled(this, btnSearch, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        Theme.setImageButtonEnabled(this, ibAddWarehouseRequest, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())

        for (view in this.hlviews) {
            view.setBackgroundColor(Theme.getSecondaryColor())
        }
    }

    override fun pagination(pagenum: Int) {
        if (bSearching) {
            return
        }
        Utils.forceHideKeyboard(this)
        bSearching = true
        // Converts a 1-based page into an item offset at 8 per page. For example, page 3 gives
        // (3-1)*8 = 16, and page 0 is treated as page 1 with offset 0.
        val start = if (pagenum != 0) ((pagenum - 1) * 8) else 0
        page = if (pagenum == 0) (pagenum + 1) else pagenum
        // The progress dialog opens before the request starts, and syncDone() dismisses it.
        loading()
        loadWarehouseRequests(start)
    }

    private fun loadWarehouseRequests(start: Int) {
        this.handlerGetWarehouseRequests = SyncHandlerGetWarehouseRequests(this, this)
        handlerGetWarehouseRequests!!.action_id = action_id
        handlerGetWarehouseRequests!!.workfile_id = workfile_id
        // The current filter text is read at request time, so each search uses whatever the field
        // holds when it starts.
        handlerGetWarehouseRequests!!.filter = etFilter.getText().toString()
        handlerGetWarehouseRequests!!.start = start
        handlerGetWarehouseRequests!!.start()
    }

    /**
     * Clearing the filter reloads from page 1 with the now empty filter.
     */
    override fun didClearText(pos: Int) {
        pagination(1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result from the detail screen, even a cancel, re-enables row taps and reloads page
        // 1, so new or changed requests show up.
        if (requestCode == Globals.CODE_WAREHOUSE_REQUEST_DETAIL) {
            bShownDetalls = false
            pagination(1)
        }
    }

    /**
     * Clears the reference to whichever handler sent the message, then passes its errorMessage to
     * Utils.parseHandlerMessage.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetWarehouseRequests) {
            handlerGetWarehouseRequests = null
        }

        if (handler === handlerDeleteWarehouseRequest) {
            handlerDeleteWarehouseRequest = null
        }

        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

    /**
     * Used by the accept and close buttons and by the error dialog. It returns RESULT_OK with the
     * loaded requests, a has_warehouse_requests flag, and an "accion" value of "datos".
     */
    fun close() {
        val bundle = Bundle()
        bundle.putString("accion", "datos")
        bundle.putBoolean("has_warehouse_requests", hasRequests())

        val results = Intent()
        results.putExtra("warehouse_requests", getWarehouseRequests() as Serializable)
        results.putExtras(bundle)

        setResult(Activity.RESULT_OK, results)
        btnAccept.requestFocus()
        finish()
    }

    /**
     * Opens the progress dialog and starts the delete. When the delete succeeds, syncDone()
     * reloads the first page.
     */
    fun deleteWarehouseRequest(id: Long) {
        loading()
        handlerDeleteWarehouseRequest = SyncHandlerDeleteWarehouseRequest(this, this)
        handlerDeleteWarehouseRequest!!.id = id
        handlerDeleteWarehouseRequest!!.start()
    }
}
