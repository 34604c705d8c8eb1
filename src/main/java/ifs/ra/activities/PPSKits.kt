/*
 * Shows a page of kits for one vehicle, which the user can filter by text, category, PPSKdnr and a
 * suggested toggle, and lets the user change a kit's units and price. pagination builds a
 * SyncHandlerPPSGetVehicleKits request from the screen state, and syncDone refills the list
 * adapter, rebuilds both spinners and shows any server messages. A changed kit goes through
 * updateData, which either starts a SyncHandlerPPSKit or flags the kit as modified so that
 * sendPendingKits sends it later. When the kit update finishes, syncDone stores the returned
 * wf_kit_id and price and reloads the same page. Flags such as bSearching, bUpdating and bClose
 * order these calls, and close or onBackPressed returns a result bundle that includes kitsAveria.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.CategoriaKitAdapter
import ifs.ra.adapters.PPSKdnrAdapter
import ifs.ra.adapters.PPSKitsAdapter
import ifs.ra.obj.CategoriaKit
import ifs.ra.obj.IpvMaestroDetalle
import ifs.ra.obj.PPSKdnr
import ifs.ra.obj.PPSKit
import ifs.ra.obj.Vat
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerPPSGetVehicleKits
import ifs.ra.sync.SyncHandlerPPSKit
import ifs.ra.views.ClearableEditText

import java.io.Serializable
import java.util.ArrayList
import java.util.Collections

/**
 * Acts as the click listener for its buttons and as the delegate that gets both sync handlers'
 * outcomes through syncDone and catchHandlerMessage. It also listens for the filter field being
 * cleared, which restarts the search at page 1.
 */
class PPSKits : ListViewPaginationActivity(), View.OnClickListener, SyncHandlerDelegate,
    ClearableEditText.ClearableEditTextListener {
    private var tvDialogTitle: TextView? = null
    private var tvSystemMessages: TextView? = null
    private var btnLogo: ImageView? = null
    private var btnCloseDialog: ImageView? = null
    private var etFilter: ClearableEditText? = null
    private var btnSearch: ImageButton? = null
    private var btnAccept: ImageView? = null
    private var lvKits: ListView? = null
    private var adapter: PPSKitsAdapter? = null
    /**
     * Holds the list request only while it runs; syncDone and catchHandlerMessage set it back to
     * null. Results are routed by comparing identity with this field.
     */
    private var handlerPPSGetVehicleKits: SyncHandlerPPSGetVehicleKits? = null
    /**
     * Holds the running single-kit update; it is cleared the same way as the list handler and
     * compared by identity in syncDone.
     */
    private var handlerPPSKit: SyncHandlerPPSKit? = null
    private var btnEnd: ImageButton? = null
    /**
     * Set to true only after the server confirms a kit change, then handed back to the caller in
     * every result bundle.
     */
    private var modified = false
    /**
     * A value of 1 from the last list response shows the suggested toggle and its label; any other
     * value hides them.
     */
    private var hasSuggestedElements = 0
    private var fleet = 0
    private var source = 0
    /**
     * Read from the caller's extras and returned unchanged in the result, so the caller can tell
     * which of its rows opened this screen.
     */
    private var position = 0
    private var workfile_id: Long = 0
    private var detail_id: Long = 0
    private var vehicle_id: Long = 0
    /**
     * When greater than 0, list requests send this value as ref_id with source 3 instead of the
     * extras' values, and kit updates always send it as their ref_id.
     */
    private var action_id: Long = 0
    /**
     * The suggested flag is sent as 1 only when this is greater than 0 and showSuggested is on.
     */
    private var isActionBase: Long = 0
    private var closed: Boolean? = false
    /**
     * Total kit count from the last list response, used by the end button to work out the last
     * page.
     */
    private var total_kits = 0
    private var total_selected = 0
    /**
     * Number of rows with units above 0 in the current response; it is reset to 0 before each
     * refill.
     */
    private var total_selected_page = 0
    private var spCategory: Spinner? = null
    private var spPPSKdnrs: Spinner? = null
    private var categoriaKitAdapter: CategoriaKitAdapter? = null
    private var ppsKdnrAdapter: PPSKdnrAdapter? = null
    /**
     * True from the start of pagination until a list response or failure arrives. Any pagination
     * call made in between returns at once, so list requests never overlap.
     */
    private var bSearching = false
    /**
     * Set by the accept button so that close runs as soon as no kit update is left pending, either
     * at once or from syncDone.
     */
    private var bClose = false
    /**
     * Checked by updateData, which waits 200 ms once when it is set; syncDone resets it after a
     * kit update.
     */
    private var bUpdating = false
    private var bShownKitPrice = false
    /**
     * Stops a second detail screen from opening while one is shown; onActivityResult clears it for
     * CODE_KITS_DESPIECE.
     */
    private var bShownDetalls = false
    /**
     * Same guard for the kit edit screen; onActivityResult clears it for CODE_KIT_PRICE.
     */
    private var bShownEdit = false
    private var ivShowSuggested: ImageView? = null
    private var tvShowSuggested: TextView? = null
    /**
     * Views tagged "horizontal_line" inside clMain, which setBrandColor paints in the secondary
     * color.
     */
    private var hlviews: ArrayList<View>? = null
    private var mMessageReceiver: BroadcastReceiver? = null
    private var ref_id: Long? = 0
    /**
     * Filled only when fromAverias is set. It keeps one entry per id and importer_id pair, holding
     * that kit's latest units, and is returned to the caller as a Serializable extra.
     */
    private val kitsAveria = ArrayList<PPSKit>()
    private val messages = ArrayList<String>()
    private var fromAverias: Boolean? = false
    /**
     * Only the first list request asks for categories (categories = 1); every later request sends
     * 0.
     */
    private var bInitLoad: Boolean? = true
    private var showSuggested = true
    /**
     * Replaced by the caller's list when the extra is present, and handed to the adapter in
     * onCreate.
     */
    private var branchVatTypes: ArrayList<Vat> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super so that a touch outside the dialog-styled window cannot finish the
        // activity.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window features that are
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.pps_kits)
        Globals.init(this@PPSKits)
        getViews()
        // Extras are read after getViews but before the adapter is built, so the adapter gets the
        // caller's VAT list.
        getBundle()
        tvDialogTitle!!.setText(getString(R.string.title_pps_activity))
        page = 1
        adapter = PPSKitsAdapter(this@PPSKits)
        adapter!!.vatTypes = branchVatTypes
        lvKits!!.setAdapter(adapter)
        // Starts the first load. This sets bSearching, so any spinner selection callback that
        // arrives during layout reaches pagination and returns without a second request.
        pagination(1)
    }

    override fun onResume() {
        super.onResume()
        // A new receiver is made on every resume and removed in onPause, so broadcasts are handled
        // only while this screen is in the foreground.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // Get extra data included in the Intent
                val message = intent.getStringExtra("message")
                val msgWorkfileId = intent.getStringExtra("workfile_id")
                val value = Globals.getvExtensionWorkfileId(this@PPSKits)
                // The message is shown only when the broadcast's workfile_id text equals the
                // current extension workfile id; a missing extra is null and never matches.
                if (msgWorkfileId.equals("$value", ignoreCase = true)) {
                    val activity = this@PPSKits
                    // On OK the dialog closes, the scheduler screen starts and this activity
                    // finishes, so the user leaves the kit list.
                    val diListener =
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.cancel()
                            val intentR = Intent(activity, ExScheduler::class.java)
                            startActivity(intentR)
                            finish()
                        }
                    Utils.showMessage(
                        message,
                        getString(android.R.string.ok),
                        this@PPSKits,
                        diListener
                    )
                }
            }
        }
        // RECEIVER_NOT_EXPORTED limits delivery of the "unique_name" action to broadcasts sent
        // from this app.
        registerReceiver(mMessageReceiver, IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED)
        // Colors are applied again on each resume, so any theme change made elsewhere shows up
        // here.
        setBrandColor()
    }

    private fun loading() {
        val keyCancelListener = DialogInterface.OnCancelListener { dialog ->
            dialog.cancel()
        }
        // Keeps the returned dialog in progressDialog, so syncDone and its error paths can dismiss
        // it.
        progressDialog =
            Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentariokits))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCloseDialog -> close()
            // A search always restarts at the first page.
            R.id.btnSearch -> pagination(1)
        }
    }

    override fun getViews() {
        super.getViews()
        etFilter = findViewById(R.id.etFilter)
        btnSearch = findViewById(R.id.btnSearch)
        btnAccept = findViewById(R.id.btnAccept)
        lvKits = findViewById(R.id.lvKits)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvSystemMessages = findViewById(R.id.tvSystemMessages)
        btnLogo = findViewById(R.id.btnlogo)
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        btnEnd = findViewById(R.id.btnEnd)
        // System messages stay hidden until a list response carries at least one message.
        tvSystemMessages!!.setVisibility(View.GONE)
        btnAccept!!.setOnClickListener(this)
        btnAccept!!.setFocusableInTouchMode(true)
        btnSearch!!.setOnClickListener(this)
        btnCloseDialog!!.setOnClickListener(this)
        val tvOfferPriceLabel = findViewById<TextView>(R.id.tvOfferPriceLabel)
        tvOfferPriceLabel.setText(resources.getString(R.string.title_pps_recommended_price))
        // Replaces the listener set just above. Accept sets bClose and sends the first pending
        // kit; close then runs here if nothing was sent, or later from syncDone.
        btnAccept!!.setOnClickListener {
            bClose = true
            sendPendingKits()
        }
        // Gaining focus fires the same handler as a tap. The access-denied path in syncDone
        // removes this listener before it requests focus, so no kit is sent there.
        btnAccept!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.performClick()
            }
        }
        etFilter!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                btnSearch!!.isFocusable = true
            }
        }
        // Registers this activity so that didClearText runs when the field is cleared, which
        // reloads page 1.
        etFilter!!.setListener(this, 0, true)
        // The key's action is not checked, so both the down and the up event of Enter call
        // pagination(1). The second call returns early while bSearching is still set.
        etFilter!!.setOnKeyListener { v, keyCode, e ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                pagination(1)
                return@setOnKeyListener true
            }
            false
        }
        // The soft keyboard's send action, or an IME_NULL action from a hardware Enter, also
        // starts a search from page 1.
        etFilter!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND) {
                pagination(1)
                return@setOnEditorActionListener true
            }
            false
        }
        val clMain = findViewById<ConstraintLayout>(R.id.clMain)
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
        // Opens the detail screen for the tapped kit. The guard is cleared only when that screen
        // returns with CODE_KITS_DESPIECE.
        lvKits!!.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            if (!bShownDetalls) {
                bShownDetalls = true
                val intent = Intent(this@PPSKits, PPSKitDetail::class.java)
                val bundle = Bundle()
                bundle.putParcelable("kit", adapter!!.getItem(position))
                intent.putExtras(bundle)
                startActivityForResult(intent, Globals.CODE_KITS_DESPIECE)
            }
        })
        spCategory = findViewById(R.id.spCategory)
        // Set to true so that the first selection callback after the listener is attached is
        // swallowed instead of reloading the list.
        bLoadingCategoriesSpinner = true
        categoriaKitAdapter = CategoriaKitAdapter(this@PPSKits, false)
        // Position 0 is a placeholder category with id 0. pagination sends a category_id only when
        // the selection is above 0, so this entry means no category filter.
        val categoria = CategoriaKit()
        categoria.id = 0L
        categoriaKitAdapter!!.add(categoria)
        categoriaKitAdapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
        spCategory!!.setAdapter(categoriaKitAdapter)
        spPPSKdnrs = findViewById(R.id.spPPSKdnrs)
        bLoadingPPSKdnrSpinner = true
        ppsKdnrAdapter = PPSKdnrAdapter(this@PPSKits)
        // Same idea for the PPSKdnr spinner: position 0 holds an empty code, and no kdnr is sent
        // while it is selected.
        val ppsKdnr = PPSKdnr()
        ppsKdnr.code = ""
        ppsKdnrAdapter!!.add(ppsKdnr)
        ppsKdnrAdapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
        spPPSKdnrs!!.setAdapter(ppsKdnrAdapter)
        initializeSpinners()
        // Jumps to the last page, counting only kits not selected on the shown page. For example,
        // 21 total with 3 selected gives 18, and 18 % 8 = 2, so this calls pagination(2 + 1 = 3).
        // With 16 left it calls pagination(2), and with 0 left it calls pagination(0), which loads
        // from offset 0.
        btnEnd!!.setOnClickListener {
            val kitsSelected = selectedItems
            val total = total_kits - kitsSelected
            val last_page = if (total % 8 == 0) 0 else 1
            pagination(total / 8 + last_page)
        }
        tvShowSuggested = findViewById(R.id.tvShowSuggested)
        ivShowSuggested = findViewById(R.id.ivShowSuggested)
        // Flips the suggested filter, updates the checkbox image and reloads from the first page;
        // pagination may set the image again based on isActionBase.
        ivShowSuggested!!.setOnClickListener(View.OnClickListener {
            showSuggested = !showSuggested
            ivShowSuggested!!.setImageDrawable(
                if (showSuggested) resources.getDrawable(R.drawable.checkbox_checked) else resources.getDrawable(
                    R.drawable.checkbox
                )
            )
            pagination(0)
        })
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so each receiver is removed exactly once.
        unregisterReceiver(mMessageReceiver)
    }

    /**
     * Missing keys fall back to 0 or false. action_id, isActionBase and branchVatTypes keep their
     * field defaults unless their extra is present.
     */
    private fun getBundle() {
        val bundle = intent.extras
        if (bundle != null) {
            ref_id = bundle.getLong("ref_id")
            closed = bundle.getBoolean("closed")
            fromAverias = bundle.getBoolean("fromAverias")
            modified = bundle.getBoolean("modified")
            fleet = bundle.getInt("fleet")
            source = bundle.getInt("source")
            position = bundle.getInt("position")
            workfile_id = bundle.getLong("workfile_id")
            detail_id = bundle.getLong("detail_id")
            vehicle_id = bundle.getLong("vehicle_id")
            if (intent.hasExtra("action_id")) {
                action_id = bundle.getLong("action_id")
            }
            if (intent.hasExtra("isActionBase")) {
                isActionBase = bundle.getLong("isActionBase")
            }
            if (intent.hasExtra("branchVatTypes")) {
                branchVatTypes = bundle.getParcelableArrayList("branchVatTypes")!!
            }
        }
    }

    /**
     * Counts rows in the adapter, which holds only the current page, whose units are above 0. An
     * empty adapter gives len = -1, so the loop is skipped and the result is 0.
     */
    private val selectedItems: Int
        private get() {
            var selectedItems = 0
            var i = 0
            val len = adapter!!.count - 1
            if (i <= len) {
                while (true) {
                    val kit = adapter!!.getItem(i) as PPSKit
                    if (kit.units!! > 0) {
                        selectedItems++
                    }
                    if (i == len) break
                    i++
                }
            }
            return selectedItems
        }

    /**
     * Encodes whether any row on the current page is selected as the text "T" or "F" for the
     * caller.
     */
    private fun hasKits(): String {
        val selectedItems = selectedItems
        return if (selectedItems > 0) "T" else "F"
    }

    /**
     * Returns the same extras as close except "accion" and "firstKitName". Unlike the accept
     * button, it sends no pending kits first.
     */
    override fun onBackPressed() {
        val bundle = Bundle()
        bundle.putString("kits", hasKits())
        bundle.putInt("position", position)
        bundle.putBoolean("fromAverias", fromAverias!!)
        bundle.putBoolean("modified", modified)
        val intent = Intent()
        intent.putExtras(bundle)
        intent.putExtra("kitsAveria", kitsAveria as Serializable)
        setResult(RESULT_OK, intent)
        btnAccept!!.requestFocus()
        super.onBackPressed()
    }

    /**
     * Works out which request finished by comparing identity with the two handler fields, then
     * cleans up the progress dialog and the finished handler.
     */
    override fun syncDone(result: Boolean, handler: SyncHandler) {
        if (result) {
            if (handler === handlerPPSGetVehicleKits) {
                bSearching = false
                total_selected = handlerPPSGetVehicleKits!!.total_selected
                hasSuggestedElements = handlerPPSGetVehicleKits!!.hasSuggestedElements
                if (hasSuggestedElements == 1) {
                    tvShowSuggested!!.setVisibility(View.VISIBLE)
                    ivShowSuggested!!.setVisibility(View.VISIBLE)
                } else {
                    tvShowSuggested!!.setVisibility(View.INVISIBLE)
                    ivShowSuggested!!.setVisibility(View.INVISIBLE)
                }
                // Called with the server total and selected count before total_kits is updated and
                // the adapter is refilled.
                checkPagination(handlerPPSGetVehicleKits!!.total, total_selected)
                total_selected_page = 0
                total_kits = handlerPPSGetVehicleKits!!.total
                // The adapter is cleared and refilled from the response, so any modified flags on
                // the old rows are dropped at this point.
                adapter!!.clear()
                for (i in 0 until handlerPPSGetVehicleKits!!.kits.size) {
                    val ppsKit = handlerPPSGetVehicleKits!!.kits[i]
                    if (ppsKit.units!! > 0) total_selected_page++
                    adapter!!.add(ppsKit)
                }
                adapter!!.notifyDataSetChanged()
                paging = false
                // Detaches both spinner listeners while their adapters are cleared and refilled,
                // so these changes cannot start a reload. initializeSpinners reattaches them
                // further down.
                spCategory!!.onItemSelectedListener = null
                spPPSKdnrs!!.onItemSelectedListener = null
                categoriaKitAdapter!!.clear()
                val categoria = CategoriaKit()
                categoria.id = 0L
                categoriaKitAdapter!!.add(categoria)
                // Categories are sorted by their raw description with a case-sensitive compareTo.
                // The placeholder was added before sorting, so it stays first.
                Collections.sort(handlerPPSGetVehicleKits!!.kit_categories) { category, compareTo ->
                    category.description.compareTo(compareTo.description)
                }
                for (i in 0 until handlerPPSGetVehicleKits!!.kit_categories.size) {
                    val description = handlerPPSGetVehicleKits!!.kit_categories[i].description
                    // The special-offer key is replaced by its localized title after sorting, so
                    // its place in the list follows the key and not the translated text.
                    if (description.compareTo("PPS_SPECIAL_OFFER_CATEGORY", ignoreCase = true) == 0) {
                        handlerPPSGetVehicleKits!!.kit_categories[i].description =
                            getString(R.string.title_pps_special_offer_category)
                    }
                    categoriaKitAdapter!!.add(handlerPPSGetVehicleKits!!.kit_categories[i])
                }
                spCategory!!.setSelection(0)
                // Restores the category the server reports as applied. Setting the flag first
                // makes the reattached listener ignore the selection callback that follows,
                // instead of reloading.
                if (handlerPPSGetVehicleKits!!.category_id != 0L) {
                    for (i in 0 until categoriaKitAdapter!!.count) {
                        val category_id = handlerPPSGetVehicleKits!!.category_id
                        val id = (categoriaKitAdapter!!.getItem(i) as CategoriaKit).id
                        if (id != null && category_id == id) {
                            bLoadingCategoriesSpinner = true
                            spCategory!!.setSelection(i)
                        }
                    }
                }
                ppsKdnrAdapter!!.clear()
                val ppsKdnr = PPSKdnr()
                ppsKdnr.code = ""
                ppsKdnrAdapter!!.add(ppsKdnr)
                // PPSKdnr entries are sorted by code after the empty placeholder, which keeps
                // position 0.
                Collections.sort(handlerPPSGetVehicleKits!!.kit_kdnrs) { kdnr, compareTo ->
                    kdnr.code.compareTo(compareTo.code)
                }
                for (i in 0 until handlerPPSGetVehicleKits!!.kit_kdnrs.size) {
                    ppsKdnrAdapter!!.add(handlerPPSGetVehicleKits!!.kit_kdnrs[i])
                }
                spPPSKdnrs!!.setSelection(0)
                // The reported kdnr is matched against each code without regard to case, and the
                // matching row is selected with the same flag guard as the categories.
                if (handlerPPSGetVehicleKits!!.kdnr.length != 0) {
                    for (i in 0 until ppsKdnrAdapter!!.count) {
                        val kdnr = handlerPPSGetVehicleKits!!.kdnr
                        val code = (ppsKdnrAdapter!!.getItem(i) as PPSKdnr).code
                        if (kdnr.equals(code, ignoreCase = true)) {
                            bLoadingPPSKdnrSpinner = true
                            spPPSKdnrs!!.setSelection(i)
                        }
                    }
                }
                initializeSpinners()
                messages.clear()
                tvSystemMessages!!.setVisibility(if (handlerPPSGetVehicleKits!!.messages.size > 0) View.VISIBLE else View.GONE)
                tvSystemMessages!!.setText("")
                // Joins the messages with newlines; for example, ["A", "B"] shows as "A\nB".
                for (i in 0 until handlerPPSGetVehicleKits!!.messages.size) {
                    if (i > 0) {
                        tvSystemMessages!!.setText(tvSystemMessages!!.text.toString() + "\n")
                    }
                    tvSystemMessages!!.setText(
                        tvSystemMessages!!.text.toString() + handlerPPSGetVehicleKits!!.messages[i]
                    )
                }
                // No kits while no filter, category or kdnr was applied means the vehicle has no
                // kits at all. The progress dialog is dismissed first so that the message can
                // close the screen.
                if (handlerPPSGetVehicleKits!!.kits.size == 0 && handlerPPSGetVehicleKits!!.filter.length == 0 && handlerPPSGetVehicleKits!!.category_id == 0L && handlerPPSGetVehicleKits!!.kdnr.length == 0) {
                    if (!Utils.checkActivityIsFinishing(this)) {
                        if (progressDialog != null) {
                            progressDialog!!.dismiss()
                            progressDialog = null
                        }
                    }
                    val diListener =
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.cancel()
                            close()
                        }
                    Utils.showMessage(
                        getString(R.string.title_pps_vin_without_kits),
                        getString(R.string.title_ok),
                        this,
                        diListener
                    )
                }
            } else if (handler === handlerPPSKit) {
                // The result is applied only when the server returned a positive wf_kit_id and the
                // row index still exists. Units of 0 reset the row's wf_kit_id to 0, which marks
                // the kit as no longer saved.
                if (handlerPPSKit!!.kit!!.wf_kit_id!! > 0 && handlerPPSKit!!.position < adapter!!.count) {
                    if (handlerPPSKit!!.kit!!.units!! > 0) {
                        (adapter!!.getItem(handlerPPSKit!!.position) as PPSKit).wf_kit_id =
                            handlerPPSKit!!.kit!!.wf_kit_id
                    } else {
                        (adapter!!.getItem(handlerPPSKit!!.position) as PPSKit).wf_kit_id = 0L
                    }
                    modified = true
                    // With no detail_id, the checklist flag is recomputed from the current page
                    // through verifi_Ipv.
                    if (0L == detail_id) verifi_Ipv()
                    (adapter!!.getItem(handlerPPSKit!!.position) as PPSKit).price =
                        handlerPPSKit!!.kit!!.price
                    // Reloads the same page. This also calls sendPendingKits, so the next flagged
                    // kit, if there is one, is sent now.
                    pagination(page)
                }
                bUpdating = false
                if (bClose) {
                    close()
                }
            }
        } else {
            // Failures from a cancelled handler skip all error handling; only the cleanup at the
            // end of the method runs for them.
            if (!handler.cancelled) {
                Utils.checkAccess(this, handler)
                if (handler === handlerPPSGetVehicleKits) {
                    bSearching = false
                }
                // An invalid key or denied access returns RESULT_CODE_ACCESS_DENIED with the usual
                // extras. The focus listener is removed first so that requesting focus does not
                // trigger the accept click.
                if (handler.errorMessage != null && (handler.errorMessage.equals(
                        "00001_INVALID_VALIDATION_KEY",
                        ignoreCase = true
                    ) || handler.errorMessage.equals("ACCESS_DENIED", ignoreCase = true))
                ) {
                    val bundle = Bundle()
                    bundle.putString("accion", "datos")
                    bundle.putString("kits", hasKits())
                    bundle.putInt("position", position)
                    bundle.putBoolean("fromAverias", fromAverias!!)
                    bundle.putBoolean("modified", modified)
                    val intent = Intent()
                    intent.putExtras(bundle)
                    intent.putExtra("kitsAveria", kitsAveria as Serializable)
                    if (!Utils.checkActivityIsFinishing(this)) {
                        if (progressDialog != null) {
                            progressDialog!!.dismiss()
                            progressDialog = null
                        }
                    }
                    setResult(Globals.RESULT_CODE_ACCESS_DENIED, intent)
                    btnAccept!!.onFocusChangeListener = null
                    btnAccept!!.requestFocus()
                    finish()
                } else if (handler.errorMessage != null) {
                    val header = getString(R.string.title_pps_error)
                    var message = header
                    if (handler.errorMessage.equals("PPS_VIN_NOT_EXISTS", ignoreCase = true)) {
                        message = getString(R.string.title_pps_vin_no_exists)
                    } else if (handler.errorMessage.equals("PPS_VIN_STOLEN", ignoreCase = true)) {
                        message = getString(R.string.title_pps_vin_stolen)
                    } else if (handler.errorMessage.equals("PPS_VIN_SCRAPPED", ignoreCase = true)) {
                        message = getString(R.string.title_pps_vin_scrapped)
                    } else if (handler.errorMessage.equals("PPS_VIN_BLACKLISTED", ignoreCase = true)) {
                        message = getString(R.string.title_pps_vin_blacklisted)
                    } else if (handler.errorMessage.equals(
                            "PPS_VIN_INVALID_BRAND",
                            ignoreCase = true
                        )
                    ) {
                        message = getString(R.string.title_pps_vin_invalid_brand)
                    }
                    if (!Utils.checkActivityIsFinishing(this)) {
                        if (progressDialog != null) {
                            progressDialog!!.dismiss()
                            progressDialog = null
                        }
                    }
                    val diListener =
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.cancel()
                            close()
                        }
                    Utils.showMessage(
                        message,
                        getString(R.string.title_ok),
                        this,
                        diListener
                    )
                }
                if (!Utils.checkActivityIsFinishing(this)) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                }
                // A failed kit update still closes the screen if accept was pressed, so close is
                // not blocked by an error.
                if (handler === handlerPPSKit) {
                    if (bClose) close()
                }
            }
        }
        if (!Utils.checkActivityIsFinishing(this)) {
            // Skipped for kit updates: a successful one has already called pagination, which put a
            // new list progress dialog in this field.
            if (progressDialog != null && handler != handlerPPSKit) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
        // Clears the finished handler only if it is still the current one; a handler started
        // during this call is kept.
        if (handler === handlerPPSGetVehicleKits) {
            handlerPPSGetVehicleKits = null
        }
        if (handler === handlerPPSKit) {
            handlerPPSKit = null
        }
    }

    /**
     * Sends or queues one kit change. A kit with wf_kit_id 0 and units 1 is sent to create it, and
     * a kit with a positive wf_kit_id is always sent. A kit with wf_kit_id 0 or below and units
     * other than 1 is only flagged as modified, as is any kit while offline, and sendPendingKits
     * sends it later.
     */
    fun updateData(pos: Int) {
        // Blocks the calling thread once for 200 ms while a previous kit update is still running.
        if (bUpdating) {
            try {
                Thread.sleep(200)
            } catch (e: Exception) {
            }
        }
        // Also waits 500 ms for an unsaved kit whose units are not exactly 1, before deciding
        // whether to send it.
        if ((adapter!!.getItem(pos) as PPSKit).wf_kit_id != null && (adapter!!.getItem(pos) as PPSKit).wf_kit_id == 0L) {
            if ((adapter!!.getItem(pos) as PPSKit).units == null || (adapter!!.getItem(pos) as PPSKit).units != 1) {
                try {
                    Thread.sleep(500)
                } catch (e: Exception) {
                }
            }
        }
        Utils.dlog("updateData wf_kit_id : " + (adapter!!.getItem(pos) as PPSKit).wf_kit_id + " units : " + (adapter!!.getItem(pos) as PPSKit).units)
        if (Utils.checkInternetConnection(this)) {
            bUpdating = true
            if ((adapter!!.getItem(pos) as PPSKit).wf_kit_id!! <= 0 && ((adapter!!.getItem(pos) as PPSKit).units == null || (adapter!!.getItem(
                    pos
                ) as PPSKit).units != 1)
            ) {
                (adapter!!.getItem(pos) as PPSKit).modified = true
            } else {
                // The handler gets the row's own PPSKit object and its position, so syncDone can
                // write the returned wf_kit_id and price back to the same row.
                handlerPPSKit = SyncHandlerPPSKit(
                    this,
                    this
                )
                handlerPPSKit!!.id = (adapter!!.getItem(pos) as PPSKit).id!!
                handlerPPSKit!!.ref_id = action_id
                handlerPPSKit!!.detail_id = detail_id
                handlerPPSKit!!.kit = adapter!!.getItem(pos) as PPSKit
                handlerPPSKit!!.workfile_id = workfile_id
                handlerPPSKit!!.fleet = fleet
                handlerPPSKit!!.position = pos
                handlerPPSKit!!.start()
            }
        } else {
            (adapter!!.getItem(pos) as PPSKit).modified = true
        }
        // Records the row's id, units and importer_id for the caller. An existing entry with the
        // same id and importer_id has its units overwritten; otherwise a new entry is appended.
        if (fromAverias!!) {
            val averia = PPSKit()
            averia.id = (adapter!!.getItem(pos) as PPSKit).id
            averia.units = (adapter!!.getItem(pos) as PPSKit).units
            averia.importer_id = (adapter!!.getItem(pos) as PPSKit).importer_id
            var exists = false
            for (i in kitsAveria.indices) {
                if (kitsAveria[i].id == averia.id && kitsAveria[i].importer_id!! == averia.importer_id!!) {
                    exists = true
                    kitsAveria[i].units = (adapter!!.getItem(pos) as PPSKit).units
                    break
                }
            }
            if (!exists) kitsAveria.add(averia)
        }
    }

    /**
     * Paints the title bar, buttons, suggested checkbox and divider lines in the Theme's brand,
     * secondary and text colors.
     */
    override fun setBrandColor() {
        val dialog_titlebar_cl = findViewById<RelativeLayout>(R.id.dialog_titlebar_cl)
        dialog_titlebar_cl.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this,
            btnAccept,
            true,
            Theme.getSecondaryColor(),
            Theme.getSecondaryColor())
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this,
            btnCloseDialog,
            true,
            Theme.getTextColor(),
            Theme.getTextColor())
        Theme.setImageButtonEnabled(this,
            btnSearch,
            true,
            Theme.getSecondaryColor(),
            Theme.getSecondaryColor())
        Theme.setImageViewEnabled(this,
            ivShowSuggested,
            true,
            Theme.getSecondaryColor(),
            Theme.getSecondaryColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        for (vw in hlviews!!) {
            vw.setBackgroundColor(Theme.getSecondaryColor())
        }
    }

    /**
     * Clears the first flagged row and sends it through updateData, so each call sends at most one
     * kit. pending stays true only if updateData did not flag the row again, that is, if a request
     * was started. If accept was pressed and nothing was started, the screen closes now.
     */
    private fun sendPendingKits() {
        var pending = false
        for (i in 0 until adapter!!.count) {
            if ((adapter!!.getItem(i) as PPSKit).modified) {
                pending = true
                (adapter!!.getItem(i) as PPSKit).modified = false
                updateData(i)
                pending = !(adapter!!.getItem(i) as PPSKit).modified
                break
            }
        }
        if (bClose && !pending) {
            close()
        }
    }

    /**
     * Loads one page of kits. pagenum 0 and 1 both start at offset 0 and set page to 1, while
     * pagenum 3 starts at offset 16. A pending kit change is sent before the list request starts.
     */
    override fun pagination(pagenum: Int) {
        if (bSearching) {
            return
        }
        Utils.forceHideKeyboard(this)
        bSearching = true
        bLoadingCategoriesSpinner = false
        bLoadingPPSKdnrSpinner = false
        // The offset steps by 8 rows per page.
        val start = if (pagenum != 0) (pagenum - 1) * 8 else 0
        sendPendingKits()
        if (pagenum == 0) page = pagenum + 1 else page =
            pagenum
        loading()
        handlerPPSGetVehicleKits = SyncHandlerPPSGetVehicleKits(this, this)
        handlerPPSGetVehicleKits!!.ref_id = ref_id!!
        handlerPPSGetVehicleKits!!.workfile_id = workfile_id
        handlerPPSGetVehicleKits!!.detail_id = detail_id
        handlerPPSGetVehicleKits!!.vehicle_id = vehicle_id
        handlerPPSGetVehicleKits!!.filter = etFilter!!.text.toString()
        handlerPPSGetVehicleKits!!.fleet = fleet
        handlerPPSGetVehicleKits!!.closed = if (closed!!) 1 else 0
        handlerPPSGetVehicleKits!!.source = source
        // With the toggle on, suggested kits are requested, and the checkbox drawn checked, only
        // when isActionBase is above 0; otherwise it is drawn unchecked and 0 is sent.
        if (showSuggested) {
            if (isActionBase > 0) {
                ivShowSuggested!!.setImageDrawable(resources.getDrawable(R.drawable.checkbox_checked))
                handlerPPSGetVehicleKits!!.showSuggested = 1
            } else {
                ivShowSuggested!!.setImageDrawable(resources.getDrawable(R.drawable.checkbox))
                handlerPPSGetVehicleKits!!.showSuggested = 0
            }
        } else {
            handlerPPSGetVehicleKits!!.showSuggested = 0
        }
        if (action_id > 0) {
            handlerPPSGetVehicleKits!!.ref_id = action_id
            handlerPPSGetVehicleKits!!.source = 3
        }
        if (bInitLoad!!) {
            handlerPPSGetVehicleKits!!.categories = 1
            bInitLoad = false
        } else {
            handlerPPSGetVehicleKits!!.categories = 0
        }
        // The category and kdnr are taken from the spinners' current rows only when a
        // non-placeholder row is selected.
        if (spCategory!!.selectedItemPosition > 0) {
            handlerPPSGetVehicleKits!!.category_id =
                (spCategory!!.getItemAtPosition(spCategory!!.selectedItemPosition) as CategoriaKit).id!!
        }
        if (spPPSKdnrs!!.selectedItemPosition > 0) {
            handlerPPSGetVehicleKits!!.kdnr =
                (spPPSKdnrs!!.getItemAtPosition(spPPSKdnrs!!.selectedItemPosition) as PPSKdnr).code
        }
        handlerPPSGetVehicleKits!!.start = start
        handlerPPSGetVehicleKits!!.start()
    }

    /**
     * Clearing the filter text reloads from page 1 with an empty filter.
     */
    override fun didClearText(pos: Int) {
        pagination(1)
    }

    /**
     * Handles the results of the edit and detail screens, and clears the guard flag for each one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Globals.CODE_KIT_PRICE -> {
                bShownEdit = false
                // On OK, the offer-price choice and edited price are stored on the row. A price of
                // 0 or below is stored as -1.0. Parts are copied from the returned kit only when
                // the row has zero-length labours, and then the change is sent or queued.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    val pos = data.extras!!.getInt("pos")
                    (adapter!!.getItem(pos) as PPSKit).use_offer_price =
                        data.extras!!.getBoolean("use_offer_price")
                    val edit_price = data.extras!!.getDouble("price")
                    if (edit_price > 0) (adapter!!.getItem(pos) as PPSKit).edit_price =
                        edit_price else (adapter!!.getItem(pos) as PPSKit).edit_price = -1.0
                    if (data.hasExtra("kit")) {
                        val kit = data.extras!!.getParcelable<PPSKit>("kit")!!
                        if ((adapter!!.getItem(pos) as PPSKit).hasZeroLengthLabours()) {
                            (adapter!!.getItem(pos) as PPSKit).zero_lenght_labours = true
                            (adapter!!.getItem(pos) as PPSKit).parts = kit.parts
                        }
                    }
                    updateData(pos)
                } else if (data != null) {
                    val pos = data.extras!!.getInt("pos")
                    if ((adapter!!.getItem(pos) as PPSKit).units!! > 0) {
                        (adapter!!.getItem(pos) as PPSKit).units =
                            (adapter!!.getItem(pos) as PPSKit).units!! - 1
                    }
                    adapter!!.notifyDataSetChanged()
                }
            }
            Globals.CODE_KITS_DESPIECE -> {
                bShownDetalls = false
            }
        }
    }

    /**
     * Clears whichever handler sent the message and passes its error text to the shared parser.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerPPSGetVehicleKits) {
            handlerPPSGetVehicleKits = null
        }
        if (handler === handlerPPSKit) {
            handlerPPSKit = null
        }
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

    /**
     * Returns RESULT_OK with the selection flag, position, modified state and kitsAveria.
     * firstKitName is the description of the first row on the page, whether or not that row is the
     * selected one.
     */
    fun close() {
        val bundle = Bundle()
        bundle.putString("accion", "datos")
        bundle.putString("kits", hasKits())
        bundle.putInt("position", position)
        if (hasKits() == "T") bundle.putString(
            "firstKitName",
            (adapter!!.getItem(0) as PPSKit).description
        )
        bundle.putBoolean("fromAverias", fromAverias!!)
        bundle.putBoolean("modified", modified)
        val intent = Intent()
        intent.putExtras(bundle)
        intent.putExtra("kitsAveria", kitsAveria as Serializable)
        setResult(RESULT_OK, intent)
        btnAccept!!.requestFocus()
        finish()
    }

    /**
     * Opens the edit screen for the row at pos, at most once at a time. The result comes back as
     * CODE_KIT_PRICE with the same pos.
     */
    fun showKitOptions(pos: Int) {
        if (!bShownEdit) {
            bShownEdit = true
            val i = Intent(this, PPSKitEdit::class.java)
            val bundle = Bundle()
            bundle.putParcelable("kit", adapter!!.getItem(pos))
            bundle.putInt("pos", pos)
            i.putExtras(bundle)
            startActivityForResult(i, Globals.CODE_KIT_PRICE)
        }
    }

    /**
     * When one of these flags is true, the next selection callback of its spinner clears the flag
     * instead of reloading; pagination and onUserInteraction set both to false.
     */
    private var bLoadingCategoriesSpinner: Boolean? = true
    private var bLoadingPPSKdnrSpinner: Boolean? = true
    /**
     * Any selection that is not swallowed by its flag calls pagination(0), which reloads from the
     * first page with the new filter.
     */
    fun initializeSpinners() {
        spCategory!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                if (!bLoadingCategoriesSpinner!!) {
                    pagination(0)
                } else bLoadingCategoriesSpinner = false
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        spPPSKdnrs!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                if (!bLoadingPPSKdnrSpinner!!) {
                    pagination(0)
                } else bLoadingPPSKdnrSpinner = false
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    /**
     * Runs before each touch or key the user makes, so a selection the user picks always reloads
     * instead of being swallowed.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        bLoadingCategoriesSpinner = false
        bLoadingPPSKdnrSpinner = false
    }

    /**
     * Walks the current page's rows in order and stops at the first one with units above 0,
     * keeping the last positive checklist detail id seen up to that row. For example, rows (id 0,
     * units 0), (id 12, units 0), (id 0, units 2) give id 12 and "1". The stored flag is updated
     * only when such an id was found.
     */
    private fun verifi_Ipv() {
        var id_wf_kit_checklist_detail: Long = 0
        var exits = "0"
        for (i in 0..adapter!!.count - 1) {
            if ((adapter!!.getItem(i) as PPSKit).id_wf_kit_checklist_detail!! > 0) {
                id_wf_kit_checklist_detail =
                    (adapter!!.getItem(i) as PPSKit).id_wf_kit_checklist_detail!!
            }
            if ((adapter!!.getItem(i) as PPSKit).units!! > 0) {
                exits = "1"
                break
            }
        }
        if (id_wf_kit_checklist_detail > 0) {
            IpvMaestroDetalle.update(
                id_wf_kit_checklist_detail,
                "HAS_SELECTED_EXTERNAL_KITS",
                exits,
                this
            )
        }
    }
}
