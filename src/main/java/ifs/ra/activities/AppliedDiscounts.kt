/*
 * Shows, in a dialog-styled activity, the discounts applied to one element, fetched eight at a
 * time through a sync handler. onCreate reads the element's id and type from the intent, and
 * pagination starts a SyncHandlerWFDiscountGetDiscounts for the requested page. syncDone then
 * refills the adapter from that handler and records the total. The handler field marks the request
 * in flight: callbacks compare against it by identity, and it is cleared once handled. Closing,
 * accepting or pressing back returns RESULT_OK, while validation or access errors finish with
 * result code -100.
 */
package ifs.ra.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.github.zawadz88.materialpopupmenu.popupMenu

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.WFDiscountsAdapter
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerWFDiscountGetDiscounts
import ifs.ra.views.ClearableEditText

class AppliedDiscounts : ListViewPaginationActivity(),
    View.OnClickListener,
    SyncHandlerDelegate,
    ClearableEditText.ClearableEditTextListener {
    private lateinit var btnAccept: ImageView
    //boton finalizar
    private lateinit var btnEnd: ImageButton
    private lateinit var btnLogo: ImageView
    private lateinit var btnCloseDialog:ImageView
    private lateinit var lvDiscounts: ListView
    private lateinit var adapter: WFDiscountsAdapter
    private lateinit var tvDialogTitle: TextView
    // dialog_titlebar_cl
    private lateinit var clDialogTitlebar:RelativeLayout
    private lateinit var hlviews:ArrayList<View>//horizontal_line
    private var element_id: Long =  0
    private var type: Short =  0
    private var position: Int =  0
    /**
     * Handler of the latest request; null when no request is pending, so callbacks from replaced
     * handlers fail the identity checks.
     */
    private var handlerWFDiscountGetDiscounts: SyncHandlerWFDiscountGetDiscounts? =  null
    /**
     * Server-side count of discounts from the last successful response, used by btnEnd to compute
     * the last page.
     */
    private var total_discounts: Int =  0
    private var closed: Boolean =  false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super so that a touch outside the dialog-styled window does not finish the
        // activity.
        this.setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.applied_wf_discounts)
        Globals.init(this)
        getViews()
        getBundle()
        tvDialogTitle.text = getString(R.string.title_applied_discounts)
        // The first request is for page 1, which pagination maps to start offset 0.
        page = 1
        adapter = WFDiscountsAdapter(this)
        lvDiscounts.adapter=adapter
        pagination(1)
    }

    override fun onResume() {
        super.onResume()
        // Colours are reapplied on every resume, so theme changes made elsewhere show up here.
        setBrandColor()
    }

    private fun loading()
    {
        val cancelListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        // The dialog is kept in progressDialog so that syncDone can dismiss it and null it out on
        // every path.
        progressDialog = Utils.showNewProgressDialog(
            this,
            progressDialog,
            getString(R.string.title_loading_discounts)
        )
    }

    /**
     * Both buttons leave through close(), so they return the same result.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.btnAccept->{
                close()
            }
            R.id.btnCloseDialog->{
                close()
            }
        }
    }

    override fun getViews() {
        super.getViews()
        btnAccept = findViewById(R.id.btnAccept)
        lvDiscounts = findViewById(R.id.lvDiscounts)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        btnLogo = findViewById(R.id.btnlogo)
        btnCloseDialog=findViewById(R.id.btnCloseDialog)
        btnEnd=findViewById(R.id.btnEnd)
        clDialogTitlebar=findViewById(R.id.dialog_titlebar_cl)

        btnAccept.setOnClickListener(this)
        // Because gaining focus triggers a click, any requestFocus() on btnAccept ends up calling
        // close().
        btnAccept.isFocusableInTouchMode = true
        btnCloseDialog.setOnClickListener(this)
        btnAccept.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.performClick()
            }
        }
        // Collects every view tagged horizontal_line under clMain, so that setBrandColor can
        // recolour them.
        hlviews=Utils.getViewsByTag(findViewById<ConstraintLayout>(R.id.clMain),"horizontal_line")
        // jump to the last page (8 discounts per page)
        btnEnd.setOnClickListener {
            // This is a ceiling division, so 17 discounts give 2 + 1 = 3 pages and 16 give exactly
            // 2. A total of 0 gives pagination(0), which loads the first page.
            val cant_pages=total_discounts/8+ if(total_discounts%8==0) 0 else 1
            pagination(cant_pages)
        }
    }

    private fun getBundle() {
        // Without extras, element_id and type stay 0 and closed stays false.
        val extras = intent.extras
        if (extras != null) {
            element_id = extras.getLong("element_id")
            type = extras.getShort("type")
            closed= extras.getBoolean("closed")
        }
    }

    override fun onBackPressed() {
        // Unlike close(), this returns RESULT_OK with an empty bundle.
        val bundle = Bundle()
        val i = Intent()
        i.putExtras(bundle)
        setResult(RESULT_OK, i)
        this.btnAccept.requestFocus()
        super.onBackPressed()
    }

    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            // Only the response of the current request is applied, and stale handlers are ignored.
            if (handlerWFDiscountGetDiscounts != null && handler === handlerWFDiscountGetDiscounts) {
                // The total is passed to the paging controls and then kept for btnEnd.
                checkPagination(handlerWFDiscountGetDiscounts!!.total, 0)
                total_discounts = handlerWFDiscountGetDiscounts!!.total
                // Clearing first means the list shows only the rows of the page just loaded.
                adapter.clear()
                for (i in 0 until handlerWFDiscountGetDiscounts!!.discounts.size) {
                    val discount = handlerWFDiscountGetDiscounts!!.discounts[i]
                    adapter.add(discount)
                }
                adapter.notifyDataSetChanged()
                paging = false
                // An empty page dismisses the spinner and shows a message, and confirming that
                // message closes the activity.
                if(handlerWFDiscountGetDiscounts!!.discounts.size==0){
                    if ((!Utils.checkActivityIsFinishing(this) && progressDialog != null)) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                    Utils.showMessage(
                        getString(R.string.title_element_without_discounts),
                        getString(R.string.title_ok), this
                    ) { dialog, which ->
                        dialog.cancel()
                        close()
                    }
                }
            }
        } else {if (!handler.cancelled) {
            Utils.checkAccess(this, handler)
            if (handler === handlerWFDiscountGetDiscounts) {
                // These two error codes are matched without regard to case.
                if (handlerWFDiscountGetDiscounts!!.errorMessage != null && (handlerWFDiscountGetDiscounts!!.errorMessage.equals(
                        "00001_INVALID_VALIDATION_KEY",
                        ignoreCase = true
                    ) || handlerWFDiscountGetDiscounts!!.errorMessage.equals(
                        "ACCESS_DENIED",
                        ignoreCase = true
                    ))
                ) {
                    val bundle = Bundle()
                    bundle.putString("accion", "datos")
                    bundle.putInt("position", position)
                    val i = Intent()
                    i.putExtras(bundle)
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                    // The focus listener is removed first, so that requestFocus does not click
                    // btnAccept and let close() replace the -100 result with RESULT_OK.
                    btnAccept.setOnFocusChangeListener(null)
                    this.setResult(-100, i)
                    btnAccept.requestFocus()
                    finish()
                } else if (handlerWFDiscountGetDiscounts!!.errorMessage != null) {
                    val error: String = getString(R.string.title_pps_error)
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                    Utils.showMessage(
                        error,
                        getString(R.string.title_ok), this
                    ) { dialog, which ->
                        dialog.cancel()
                        close()
                    }
                }
            }
            if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
        }
        // The spinner is dismissed on every outcome, but only while the activity is not finishing.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
        // Clearing the field makes later callbacks from this handler fail the identity checks.
        if (handler === handlerWFDiscountGetDiscounts) handlerWFDiscountGetDiscounts = null
    }
    override fun setBrandColor() {
        Theme.setImageViewEnabled(this,btnAccept,true,Theme.getSecondaryColor(),Theme.getSecondaryColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this,btnCloseDialog,true,Theme.getTextColor(),Theme.getTextColor())
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        for(view in hlviews){
            view.setBackgroundColor(Theme.getSecondaryColor())
        }
    }

    /**
     * For example, pagenum 3 gives start (3 - 1) * 8 = 16 and page 3, while pagenum 0 gives start
     * 0 and page 1. Each call replaces the handler field, so a response from the previous request
     * is no longer treated as current.
     */
    override fun pagination(pagenum: Int) {
        Utils.forceHideKeyboard(this)
        val start = if (pagenum == 0) 0 else (pagenum - 1) * 8
        page = if (pagenum == 0) pagenum + 1 else pagenum
        loading()
        // The activity passes itself twice, presumably as the context and as the
        // SyncHandlerDelegate that receives syncDone.
        handlerWFDiscountGetDiscounts = SyncHandlerWFDiscountGetDiscounts(this, this)
        handlerWFDiscountGetDiscounts!!.element_id=element_id
        handlerWFDiscountGetDiscounts!!.type=type
        handlerWFDiscountGetDiscounts!!.start=start
        handlerWFDiscountGetDiscounts!!.start()
    }

    /**
     * Clearing the search text restarts the list from page 1.
     */
    override fun didClearText(pos: Int) {
        pagination(1)
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        // The handler is dropped before the message is handed to Utils.parseHandlerMessage.
        if (handler === handlerWFDiscountGetDiscounts) handlerWFDiscountGetDiscounts = null
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

    fun close(){
        // The result carries accion "datos" and the stored position, the same extras sent with the
        // -100 error result.
        val bundle = Bundle()
        bundle.putString("accion", "datos")
        bundle.putInt("position", position)
        val i = Intent()
        i.putExtras(bundle)
        setResult(RESULT_OK, i)
        btnAccept.requestFocus()
        finish()
    }


    /**
     * Builds a three-item popup anchored to the given view, and its callbacks only show toasts.
     */
    fun onSingleSectionWithIconsClicked(view: View) {
        popupMenu {
            section {
                item {
                    label = "Copy"
                    icon = R.drawable.abc_ic_menu_copy_mtrl_am_alpha
                    callback = {
                        Toast.makeText(this@AppliedDiscounts,"Copied!", Toast.LENGTH_SHORT).show() }
                }
                item {
                    iconDrawable = ContextCompat.getDrawable(this@AppliedDiscounts,R.drawable.abc_ic_menu_paste_mtrl_am_alpha)
                    callback = {
                        Toast.makeText(this@AppliedDiscounts,"Text pasted!", Toast.LENGTH_SHORT).show() }
                }
                item {
                    label = "Select all"
                    icon = R.drawable.abc_ic_menu_selectall_mtrl_alpha
                    // Lets the label of this item wrap onto a second line when its row is bound.
                    viewBoundCallback =  {view: View ->
                        val tv = view.findViewById<TextView>(R.id.mpm_popup_menu_item_label)
                        tv.isSingleLine = false
                        tv.maxLines = 2
                    }
                }

            }
        }.show(this, view)
    }
}
