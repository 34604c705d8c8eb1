/*
 * Shows a dialog-style screen that lists a user's incentive records eight at a time, fetched
 * through a SyncHandlerGetUserIncentives request. Each page request builds a handler with an
 * offset and starts it, and the activity receives the result in syncDone as the
 * SyncHandlerDelegate. On a non-empty result, syncDone stores the rows, the total value and the
 * record count, then loadData rebuilds the list views. The handler field acts as an in-flight
 * marker: a new request can only start after syncDone or catchHandlerMessage clears it. Values
 * read from the launching intent are replaced by the first successful response.
 */
package ifs.ra.activities

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetUserIncentives
import java.util.Date

class UserIncentive: ListViewPaginationActivity(), SyncHandlerDelegate {
    private var clMain: ConstraintLayout? = null
    private var tvDialogTitle: TextView? = null
    private var tvTotalValueLabel: TextView? = null
    private var tvTotalValue: TextView? = null
    private var lvUserIncentive: LinearLayout? = null
    private var hlviews: ArrayList<View>? = null
    private var userIncentives: ArrayList<ifs.ra.obj.UserIncentive>? = null
    private var handlerGetUserIncentives: SyncHandlerGetUserIncentives? = null
    private var btnAccept: ImageView? = null
    private var btnCloseDialog: ImageView? = null
    private var totalValue: Double? = null
    private var btnEnd: ImageButton? = null
    /**
     * Total record count reported by the last successful response, used by the end button to find
     * the last page.
     */
    var totalUserIncentives: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        this.setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.user_incentive)

        // Pagination runs before getViews, so the request starts before the view fields are
        // assigned; loadData relies on them being set by the time syncDone delivers data.
        this.page = 1
        this.pagination(page)

        Utils.setDimensions(this, 2)
        getViews()
        getBundle()
    }

    override fun getViews() {
        super.getViews()

        clMain = findViewById(R.id.clMain)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvTotalValueLabel = findViewById(R.id.tvTotalValueLabel)
        // Appends the separator to whatever label text the layout provides, so the label reads
        // like "Total: ".
        tvTotalValueLabel!!.text = tvTotalValueLabel!!.text.toString() + ": "

        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        btnCloseDialog!!.setOnClickListener { finish() }

        btnAccept = findViewById(R.id.btnAccept)
        btnAccept!!.setOnClickListener { finish() }

        tvTotalValue = findViewById(R.id.tvTotalValue)
        lvUserIncentive = findViewById<View>(R.id.llList) as LinearLayout

        btnEnd = findViewById(R.id.btnEnd)
        // Jumps to the last page, rounding up on a partial page: 17 records give 17/8 = 2 with
        // remainder 1, so page 3, offset 16; exactly 16 records give page 2, offset 8.
        btnEnd!!.setOnClickListener {
            // get how many pages there are
            val totalPages = totalUserIncentives / 8
            val remainder = (totalUserIncentives % 8).toInt()
            pagination(if (remainder == 0) { totalPages } else { totalPages + 1 }.toInt())
        }
    }

    override fun pagination(page: Int) {
        // Page 0 is treated as page 1, so an empty total (0 pages from the end button) still
        // requests offset 0; page 3 maps to offset 16.
        val offset = if (page != 0) { ((page - 1) * 8).toLong() } else { 0L }
        this.page = if (page != 0) { page } else { page + 1 }
        getUserIncentiveRecord(offset)
    }

    private fun getBundle() {
        val b = intent.extras

        if (b != null) {
            if (intent.hasExtra("user_incentive_list")) {
                // Initial values from the launching intent; syncDone overwrites both fields when a
                // response arrives.
                this.userIncentives = b.getParcelableArrayList("user_incentive_list")
            }

            if (intent.hasExtra("totalValue")) {
                this.totalValue = b.getDouble("totalValue")
            }
        }
    }

    private fun loading(msg: String) {
        val onCancelListener: DialogInterface.OnCancelListener? =
            DialogInterface.OnCancelListener { dialog: DialogInterface -> dialog.cancel() }
        this.progressDialog = Utils.showNewProgressDialog(this, progressDialog, msg)
    }

    override fun onResume() {
        super.onResume()

        Theme.setImageViewEnabled(this, btnAccept, true)

        val imgLogo: ImageView = findViewById(R.id.btnlogo)

        setBrandColor()
    }

    override fun setBrandColor() {
        findViewById<RelativeLayout>(R.id.dialog_titlebar_cl).setBackgroundColor(Theme.getBrandColor()!!)
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor()!!)
        tvDialogTitle!!.setTextColor(Theme.getTextColor()!!)
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor()!!)
        Theme.setImageViewEnabled(this, btnCloseDialog, true,  Theme.getTextColor()!!, Theme.getTextColor()!!)
    }

    private fun loadData() {
        if (lvUserIncentive!!.childCount > 0) {
            lvUserIncentive!!.removeAllViews()
        }

        // When the list is empty, the rows stay cleared and the total text is left unchanged.
        if (userIncentives!!.size > 0) {
            for (u in userIncentives!!) {
                val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val listItem = inflater.inflate(R.layout.listitem_user_incentive, null)

                val tvModifiedDate = listItem.findViewById<View>(R.id.tvModifiedDate) as TextView
                val tvAmount = listItem.findViewById<View>(R.id.tvAmount) as TextView
                val tvBranchName = listItem.findViewById<View>(R.id.tvBranchName) as TextView

                if (u.modified > 0) {
                    // The modified timestamp is in seconds, so it is scaled to milliseconds for
                    // Date; zero or negative leaves the date text blank.
                    val d = Date(u.modified * 1000)
                    tvModifiedDate.text = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat() + " HH:mm", d)
                }

                tvBranchName.text = u.branchName
                // Converting the value to Long drops any fractional part before formatting.
                tvAmount.text = Utils.getLongFormat3Decimals(u.value.toLong()).toString()

                lvUserIncentive!!.addView(listItem, ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT))
            }

            val total = totalValue!!.toLong()
            tvTotalValue!!.text = Utils.getLongFormat3Decimals(total).toString() + " Puntos"
        }

        tvDialogTitle!!.text = resources.getString(R.string.title_user_incentive)

        setBrandColor()

        hideLoading()
    }

    override fun syncDone(success: Boolean, sync: SyncHandler) {
        // Data is only applied when the callback comes from the current request; results from any
        // other handler are ignored here.
        if (success && sync === this.handlerGetUserIncentives) {
            hideLoading()

            if (this.handlerGetUserIncentives!!.userIncentives != null) {
                if (this.handlerGetUserIncentives!!.userIncentives.size > 0) {
                    // The server-reported total, not the size of this page, is passed on for
                    // pagination.
                    checkPagination(this.handlerGetUserIncentives!!.total.toInt(), 0)
                    this.userIncentives = this.handlerGetUserIncentives!!.userIncentives
                    this.totalValue = this.handlerGetUserIncentives!!.totalValue
                    this.totalUserIncentives =  this.handlerGetUserIncentives!!.total.toLong()
                    this.paging = false

                    loadData()
                } else {
                    // With no incentives at all, the user is told so and the screen closes when
                    // they confirm.
                    val listener = DialogInterface.OnClickListener { dialog: DialogInterface?, whichButton: Int ->
                        finish()
                        if (!Utils.checkActivityIsFinishing(this) && dialog != null) {
                            dialog.dismiss()
                        }
                    }

                    Utils.showMessage(getString(R.string.title_zero_user_incentive), this.getString(
                        R.string.title_ok), this, listener)
                }
            }
        }

        // Clearing the reference on every callback from this handler, success or not, lets the
        // next pagination call start a new request.
        if (sync === this.handlerGetUserIncentives) {
            this.handlerGetUserIncentives = null
        }

        // The progress dialog is only dismissed while the activity is still alive, avoiding work
        // on a window that is going away.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    override fun catchHandlerMessage(sync: SyncHandler) {
        // Failure path: the handler is released so a retry can start, then the error text is
        // shown.
        if (sync === this.handlerGetUserIncentives) {
            this.handlerGetUserIncentives = null
        }

        Utils.parseHandlerMessage(this, sync.errorMessage)
    }

    private fun getUserIncentiveRecord(offset: Long) {
        // Only one request at a time, and none without a user id; a pagination call made while a
        // request is running is dropped.
        if (this.handlerGetUserIncentives == null && Globals.getvUserID() != null) {
            this.handlerGetUserIncentives = SyncHandlerGetUserIncentives(this, this)
            this.handlerGetUserIncentives!!.user_id = Globals.getvUserID().toLong()
            // The branch id is fixed at 1 and the limit matches the page size of 8 used in
            // pagination and the end button.
            this.handlerGetUserIncentives!!.branch_id = 1L
            this.handlerGetUserIncentives!!.limit = 8
            this.handlerGetUserIncentives!!.offset = offset
            this.handlerGetUserIncentives!!.start()

            val msg = this.resources.getString(R.string.loading_user_incentive)
            loading(msg)
        }
    }
}
