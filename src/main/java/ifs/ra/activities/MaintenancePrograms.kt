/*
 * Shows a dialog-style screen listing the maintenance programs of one workfile. onCreate finds the
 * views, applies the brand colors, reads the intent extras, adjusts the header columns for the
 * vehicle brand and then starts a SyncHandlerGetMaintenanceProgramsList with a progress dialog.
 * The handler's result comes back through syncDone, which copies the list into
 * maintenance_programs and has loadData inflate one row per program. The views must be found
 * before getBundle and setBrandColor dereference them, and getBundle must run before the brand and
 * request steps that read the fields it sets.
 */
package ifs.ra.activities

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.MaintenanceProgram
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetMaintenanceProgramsList

class MaintenancePrograms : BaseAppCompatActivity(), SyncHandlerDelegate {
    private var clMain: ConstraintLayout? = null
    private var tvDialogTitle: TextView? = null
    private var tvType: TextView? = null
    private var btnCloseDialog: ImageView? = null
    private var clDialogTitlebar: RelativeLayout? = null
    private var btnAccept: ImageView? = null
    private var lvMaintenancePlan: LinearLayout? = null
    /**
     * Sent to the handler as the workfile to query; 0 when the extras lack it, since
     * Bundle.getLong defaults to 0.
     */
    private var workfileId: Long = 0
    private var maintenance_programs: ArrayList<MaintenanceProgram>? = null
    /**
     * Views tagged "horizontal_line" under clMain, collected again on every setBrandColor call so
     * that they get the brand color.
     */
    private var hlviews: ArrayList<View>? = null
    private var handlerGetMaintenanceProgramsList: SyncHandlerGetMaintenanceProgramsList? = null
    private var mileage: Long = 0
    private var vehicleKms: String? = ""
    /**
     * Stays 0 when no "brand_id" extra is given, so neither brand-specific layout branch applies.
     */
    private var vehicleBrandId: Long? = 0
    private var tvMileageRange: TextView? = null
    private var tvCodeLabel: TextView? = null
    private var tvExtraFields: TextView? = null
    /**
     * Set from the "type_required" extra; loadData shows each row's type column only when it is
     * true.
     */
    private var typeRequired = false

    /*
        This activity shows the list of maintenance programs related to a workfile
    */
    // this method will be called when the activity is initially created
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so that touches outside the window do not close the
        // activity; only the close and accept buttons call finish.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.maintenance_programs)
        Utils.setDimensions(this)
        getViews()
        setBrandColor()
        getBundle()
        setMaintenanceProgramsViews()
        getMaintenancePrograms()
    }

    private fun getViews() {
        clMain = findViewById(R.id.clMain)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvType = findViewById(R.id.tvType)
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        btnCloseDialog!!.setOnClickListener { finish() }
        btnAccept = findViewById(R.id.btnAccept)
        btnAccept!!.setOnClickListener { finish() }
        clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl)
        lvMaintenancePlan = findViewById<View>(R.id.llList) as LinearLayout
        tvMileageRange = findViewById(R.id.tvMileageRangeLabel)
        tvCodeLabel = findViewById(R.id.tvCode)
        tvExtraFields = findViewById(R.id.tvExtraFieldsLabel)
    }

    private fun getBundle() {
        val bundle = intent.extras
        if (bundle != null) {
            workfileId = bundle.getLong("workfile_id")
            vehicleKms = bundle.getString("vehicleKms")
            // The type header becomes visible whenever the extra is present, even when its value
            // is false.
            if (intent.hasExtra("type_required")) {
                typeRequired = bundle.getBoolean("type_required")
                tvType!!.visibility = View.VISIBLE
            }
            if (intent.hasExtra("brand_id")) {
                vehicleBrandId = bundle.getLong("brand_id")
            }
        }
    }

    private fun loading() {
        val cancelListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        progressDialog = Utils.showNewProgressDialog(
            this,
            progressDialog,
            getString(R.string.loading_maintenance_programs)
        )
    }

    /**
     * Re-enables the accept button and reapplies the brand colors each time the activity returns
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        Theme.setImageViewEnabled(this, btnAccept, true)
        val btnLogo = findViewById<ImageView>(R.id.btnlogo)
        setBrandColor()
    }

    private fun setBrandColor() {
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        // A null result leaves the loop skipped rather than failing.
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
        if (hlviews != null) for (view in hlviews!!) view.setBackgroundColor(
            Theme.getBrandColor()
        )
    }

    // Fills the list with one row per maintenance program
    private fun loadData() {
        //this call is used to clear all children views before populating again
        if (lvMaintenancePlan!!.childCount > 0) {
            // Clearing first keeps a second loadData call from duplicating every row.
            lvMaintenancePlan!!.removeAllViews()
        }
        if (maintenance_programs!!.size > 0) {
            for (mp in maintenance_programs!!) {
                val inflater =
                    applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val listItemView: View =
                    inflater.inflate(R.layout.listitem_maintenance_programs, null)
                val ivStatus: ImageView = listItemView.findViewById(R.id.ivStatus)
                val tvCode: TextView = listItemView.findViewById(R.id.tvCode)
                val tvType: TextView = listItemView.findViewById(R.id.tvType
                )
                val tvDescription: TextView = listItemView.findViewById(R.id.tvDescription)
                val tvDateFrom: TextView = listItemView.findViewById(R.id.tvDateFrom)
                val tvDateUntil: TextView = listItemView.findViewById(R.id.tvDateUntil)
                val tvMileageRange: TextView = listItemView.findViewById(R.id.tvMileageRange)
                val tvExtraFields: TextView = listItemView.findViewById(R.id.tvExtraFields)
                // For these two brand ids the row swaps the mileage column for the extra-fields
                // column. INVISIBLE keeps the mileage cell's space, so the columns still line up
                // with the header that setMaintenanceProgramsViews adjusts the same way.
                if (vehicleBrandId != null && vehicleBrandId == 66L) {
                    tvExtraFields.visibility = View.VISIBLE
                    tvMileageRange.visibility = View.INVISIBLE
                    tvCode.visibility = View.GONE
                } else if (vehicleBrandId != null && vehicleBrandId == 187L) {
                    tvExtraFields.visibility = View.VISIBLE
                    tvMileageRange.visibility = View.INVISIBLE
                    tvCode.visibility = View.GONE
                }
                if (typeRequired) {
                    tvType.visibility = View.VISIBLE
                }
                // Every row gets the same check icon, tinted with a fixed color.
                ivStatus.setImageResource(R.drawable.circle_check_outline_2)
                ivStatus.setColorFilter(Color.parseColor("#40ac34"), PorterDuff.Mode.SRC_IN)
                tvCode.text = mp.code
                tvType.text = mp.warranty_type
                tvDescription.text = mp.description
                val dfs = Utils.getStringDateFromTimestamp(mp.date_from)
                // Only the first ten characters of the formatted date are shown.
                tvDateFrom.text = dfs.substring(0, 10)
                val dus = Utils.getStringDateFromTimestamp(mp.date_until)
                tvDateUntil.text = dus.substring(0, 10)
                // Worked cases: from 0 and until 0 gives " - "; from 0 and until 15000 gives " <=
                // " plus the formatted 15000; any non-zero start gives "from - until".
                if (mp.mileage_from.toInt() == 0) {
                    if (mp.mileage_until.toInt() == 0) {
                        tvMileageRange.text = " - "
                    } else {
                        tvMileageRange.text =
                            " <= " + Utils.getLongFormat3Decimals(mp.mileage_until)
                    }
                } else {
                    tvMileageRange.text =
                        Utils.getLongFormat3Decimals(mp.mileage_from) + " - " + Utils.getLongFormat3Decimals(
                            mp.mileage_until
                        )
                }
                // A missing value, an empty value or a value made of just two quote characters
                // counts as having no extra fields, and the cell is hidden.
                if (mp.data.isNullOrEmpty() || mp.data == "\"\"") {
                    tvExtraFields.visibility = View.INVISIBLE
                } else {
                    if (mp.data != "") {
                        // The extra-fields text is filled only for these two brand ids; for other
                        // brands its text is left unset.
                        if (vehicleBrandId != null && vehicleBrandId == 66L || vehicleBrandId != null && vehicleBrandId == 187L) {
                            var s = mp.data
                            // The replacements strip JSON punctuation into "key: value" lines. For
                            // example, {"oil_type": "5W30", "filter": "yes"} loses its braces and
                            // quotes, ", " turns into a line break, and spaces are removed,
                            // including spaces inside values. Each ":" then becomes ": ", and
                            // underscores become spaces, giving "oil type: 5W30" and "filter: yes"
                            // on two lines.
                            try {
                                if (s!!.contains("{")) {
                                    s = s.replace("{", "")
                                }
                                if (s.contains("}")) {
                                    s = s.replace("}", "")
                                }
                                if (s.contains("\\")) {
                                    s = s.replace("\\", "")
                                }
                                if (s.contains("\"")) {
                                    s = s.replace("\"", "")
                                }
                                if (s.contains(",")) {
                                    // Only a comma followed by a space starts a new line, so "a,b"
                                    // keeps its comma.
                                    s = s.replace(", ", "\n")
                                }
                                if (s.contains(" ")) {
                                    s = s.replace(" ", "")
                                }
                                if (s.contains(":")) {
                                    s = s.replace(":", ": ")
                                }
                                if (s.contains("_")) {
                                    s = s.replace("_", " ")
                                }
                            } catch (e: Exception) {
                            }
                            tvExtraFields.text = s!!.trim()
                        }
                    }
                }
                lvMaintenancePlan!!.addView(
                    listItemView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }
        }
        // Tagged views inside the new rows that sit under clMain are picked up by setBrandColor
        // and colored too.
        tvDialogTitle!!.text = resources.getString(R.string.maintenance_programs)
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
        setBrandColor()
    }

    //This method only brings and enables those values that corresponds to an specific brand
    private fun setMaintenanceProgramsViews() {
        // Header counterpart of the per-row rule in loadData, so the header labels match the
        // columns shown in each row.
        if (vehicleBrandId != null && vehicleBrandId == 66L) {
            tvExtraFields!!.visibility = View.VISIBLE
            tvMileageRange!!.visibility = View.INVISIBLE
            tvCodeLabel!!.visibility = View.GONE
        } else if (vehicleBrandId != null && vehicleBrandId == 187L) {
            tvExtraFields!!.visibility = View.VISIBLE
            tvMileageRange!!.visibility = View.INVISIBLE
            tvCodeLabel!!.visibility = View.GONE
        }
    }

    //this method bring maintenance programs from server
    private fun getMaintenancePrograms() {
        // This activity implements SyncHandlerDelegate; syncDone and catchHandlerMessage compare
        // their handler argument against this field to recognise this request.
        handlerGetMaintenanceProgramsList = SyncHandlerGetMaintenanceProgramsList(this, this)
        handlerGetMaintenanceProgramsList!!.workfileId = workfileId
        // A blank or missing mileage is sent as null; otherwise the parsed value is kept in
        // mileage as well.
        if (vehicleKms != null && vehicleKms != "") {
            mileage = Utils.parseLong(vehicleKms)!!
            handlerGetMaintenanceProgramsList!!.mileage = mileage
        } else handlerGetMaintenanceProgramsList!!.mileage = null
        handlerGetMaintenanceProgramsList!!.start()
        // The progress dialog is stored in progressDialog, which syncDone dismisses and clears.
        loading()
    }

    // this method will receive the result of the sync handlers
    override fun syncDone(success: Boolean, handler: SyncHandler?) {
        if (success) {
            // Results from any other handler are ignored, and a failed sync leaves the list
            // unchanged.
            if (handler == handlerGetMaintenanceProgramsList) {
                maintenance_programs = handlerGetMaintenanceProgramsList!!.maintenancePrograms
                loadData()
            }
        }
        // The reference is cleared whether or not the sync succeeded.
        if (handler == handlerGetMaintenanceProgramsList) handlerGetMaintenanceProgramsList = null
        // The dismiss is skipped when Utils.checkActivityIsFinishing reports the activity as
        // finishing.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Clears the request reference when it is this screen's handler and passes the handler's
     * errorMessage to Utils.parseHandlerMessage. The handler is dereferenced for any call, not
     * only for this screen's handler.
     */
    override fun catchHandlerMessage(handler: SyncHandler?) {
        if (handler == handlerGetMaintenanceProgramsList) {
            handlerGetMaintenanceProgramsList = null
        }
        Utils.parseHandlerMessage(this, handler!!.errorMessage)
    }
}
