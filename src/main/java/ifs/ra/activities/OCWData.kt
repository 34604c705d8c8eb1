/*
 * Shows a screen summarising a vehicle's connected-service state, taken from the launching
 * Intent's extras. The extras carry several tri-state status flags, a list of error codes, license
 * and on-demand function lists, workshop-mode details and an enrolment link. onCreate runs a fixed
 * sequence: it binds every view, tints the title bar and tagged lines with the theme brand colour,
 * copies the extras into fields, and then renders them in loadData. Each flag is a nullable
 * Boolean where null means the value was not sent, and each status icon gets a separate tint for
 * null, true and false. License and function rows are inflated into two LinearLayouts, and whether
 * each section is shown depends on whether the other one produced rows.
 */
package ifs.ra.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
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
import ifs.ra.obj.CheckDealerType
import ifs.ra.sync.SyncHandlerGetOCWVehicleStatus.OCWError
import ifs.ra.sync.SyncHandlerGetOCWVehicleStatus.OCWFunctionsOnDemand
import ifs.ra.sync.SyncHandlerGetOCWVehicleStatus.OCWLicense

/**
 * Screen state lives in fields. getViews fills the lateinit view fields and getBundle fills the
 * data fields, and loadData reads both, so getViews must run before the other two because
 * getBundle already touches clWorkshopMode.
 */
class OCWData : BaseAppCompatActivity() {
    // VARS ------------------------------------------------------------------------------------------------------------------------------------------------------------
    private var OCWErrorsList : ArrayList<OCWError>? = null
    /**
     * getBundle fills these three lists from parcelable array extras; they stay null when the
     * Intent carries no extras at all.
     */
    private var OCWLicenseList : ArrayList<OCWLicense>? = null
    private var OCWFunctionsOnDemandList : ArrayList<OCWFunctionsOnDemand>? = null
    private lateinit var tvDialogTitle : TextView
    private lateinit var tvExtraInfo : TextView
    private lateinit var btnCloseDialog : ImageView
    private lateinit var btnAccept : ImageView
    private lateinit var clDialogTitlebar : RelativeLayout
    private lateinit var clMain : ConstraintLayout
    private lateinit var clEnroll : ConstraintLayout
    private lateinit var btnEnroll : ImageView
    private lateinit var tvGeneral : TextView
    private lateinit var hlGeneral : View
    private lateinit var ivEnrolled : ImageView
    private lateinit var tvEnrolled : TextView
    private lateinit var ivConnectedCapabilities : ImageView
    private lateinit var tvConnectedCapabilities : TextView
    private lateinit var ivPreferredDealer : ImageView
    private lateinit var tvPreferredDealer : TextView
    private lateinit var ivServiceAppointmentActivation : ImageView
    private lateinit var tvServiceAppointmentActivation : TextView
    private lateinit var ivWorkshopMode : ImageView
    private lateinit var tvWorkshopMode : TextView
    private lateinit var tvErrors : TextView
    /**
     * Comes from the "branch_id" extra and is 0 when that key is absent. It is used only as the
     * branch argument to CheckDealerType.IsSeatES in loadData.
     */
    private var branch_id : Long = 0
    private lateinit var clWorkshopMode : ConstraintLayout
    private lateinit var tvWorkshopModeStatus : TextView
    private lateinit var tvWorkshopModeStatusValue : TextView
    private lateinit var tvWorkshopModeMileage : TextView
    private lateinit var tvWorkshopModeMileageValue : TextView
    private lateinit var tvWorkshopModeDate : TextView
    private lateinit var tvWorkshopModeDateValue : TextView
    /**
     * An empty string means the value was not received, and loadData then hides the matching label
     * and value. Both values are read only when the workshopMode extra is present.
     */
    private var OCWWorkshopModeMileageValue : String = ""
    private var OCWWorkshopModeDateValue : String = ""
    private lateinit var tvLicensesLabel : TextView
    private lateinit var hlLicense : View
    private lateinit var tvLicenseData : TextView
    private lateinit var licenseDataList : LinearLayout
    private lateinit var ocwLicenseLabels : View
    private lateinit var tvFunctionsLabel : TextView
    private lateinit var hlFunctions : View
    private lateinit var tvFunctionsData : TextView
    private lateinit var functionsDataList : LinearLayout
    private lateinit var ocwFunctionsLabels : View
    /**
     * In loadData the brand id picks the not-connected wording, and plate and VIN form the
     * subtitle. OCWEnrolLink stays empty unless its extra is sent, and openEnrolLink does nothing
     * while it is empty.
     */
    private var OCWVehicleBrandId : Long = 0
    private var OCWVehiclePlate : String = ""
    private var OCWVehicleVin : String = ""
    private var OCWEnrolLink : String = ""
    /**
     * Holds the views under clMain tagged "horizontal_line"; it is collected again on every
     * setBrandColor call.
     */
    private var hlviews : ArrayList<View>? = null
    // Recibidos
    private var bEnrolled : Boolean? = false
    /**
     * Each flag has three states: null when its extra is missing, otherwise the received value.
     * The initial false values remain only when the Intent has no extras, so a screen opened
     * without extras shows every flag as false rather than unknown.
     */
    private var bConnectedCapabilities : Boolean? = false
    private var bServiceAppointmentActivation : Boolean? = false
    private var bPreferredDealer : Boolean? = false
    private var bWorkshopMode : Boolean? = false

    // ACTIVITY METHODS ------------------------------------------------------------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that a touch outside the window does not finish the
        // activity; only the close and accept buttons call finish.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ocw_data)
        // The order matters: getViews fills the lateinit fields that setBrandColor, getBundle and
        // loadData use, and getBundle must fill the data fields before loadData renders them.
        getViews()
        setBrandColor()
        getBundle()
        loadData()
    }

    private fun getViews() {
        clMain = findViewById(R.id.clMain)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvExtraInfo = findViewById(R.id.tvExtraInfo)
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        // Close and accept behave the same way: each only finishes the activity, and neither sets
        // a result in this class.
        btnCloseDialog.setOnClickListener {
            finish()
        }
        btnAccept = findViewById(R.id.btnAccept)
        btnAccept.setOnClickListener {
            finish()
        }
        clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl)
        clEnroll = findViewById(R.id.clEnroll)
        btnEnroll = findViewById(R.id.btnEnroll)
        tvGeneral = findViewById(R.id.tvGeneralLabel)
        hlGeneral = findViewById(R.id.hlGeneral)
        ivEnrolled = findViewById(R.id.ivEnrolled)
        tvEnrolled = findViewById(R.id.tvEnrolled)
        ivConnectedCapabilities = findViewById(R.id.ivConnectedCapabilities)
        tvConnectedCapabilities = findViewById(R.id.tvConnectedCapabilities)
        ivPreferredDealer = findViewById(R.id.ivPreferredDealer)
        tvPreferredDealer = findViewById(R.id.tvPreferredDealer)
        ivServiceAppointmentActivation = findViewById(R.id.ivServiceAppointmentActivation)
        tvServiceAppointmentActivation = findViewById(R.id.tvServiceAppointmentActivation)
        ivWorkshopMode = findViewById(R.id.ivWorkshopMode)
        tvWorkshopMode = findViewById(R.id.tvWorkshopMode)
        tvErrors = findViewById(R.id.tvErrors)
        clWorkshopMode = findViewById(R.id.clWorkshopMode)
        tvWorkshopModeStatus = findViewById(R.id.tvWorkshopModeStatus)
        tvWorkshopModeStatusValue = findViewById(R.id.tvWorkshopModeStatusValue)
        tvWorkshopModeMileage = findViewById(R.id.tvWorkshopModeMileage)
        tvWorkshopModeMileageValue = findViewById(R.id.tvWorkshopModeMileageValue)
        tvWorkshopModeDate = findViewById(R.id.tvWorkshopModeDate)
        tvWorkshopModeDateValue = findViewById(R.id.tvWorkshopModeDateValue)
        tvLicensesLabel = findViewById(R.id.tvLicensesLabel)
        hlLicense = findViewById(R.id.hlLicense)
        tvLicenseData = findViewById(R.id.tvLicenseData)
        licenseDataList = findViewById(R.id.licenseDataList)
        // ocwLicenseLabels and ocwFunctionsLabels are header rows whose children use the same ids
        // as the inflated list rows (tvStatusOne, tvStatusTwo, tvDateActRen, tvDateExpiration).
        // loadData gives those children different titles for each section.
        ocwLicenseLabels = findViewById(R.id.ocwLicenseLabels)
        tvFunctionsLabel = findViewById(R.id.tvFunctionsLabel)
        hlFunctions = findViewById(R.id.hlFunctions)
        tvFunctionsData = findViewById(R.id.tvFunctionsData)
        functionsDataList = findViewById(R.id.functionsDataList)
        ocwFunctionsLabels = findViewById(R.id.ocwFunctionsLabels)
    }

    /**
     * Copies the Intent extras into fields. When there are no extras at all, every field keeps its
     * initial value.
     */
    private fun getBundle() {
        val bundle : Bundle? = this.intent.extras
        if(bundle != null) {
            // bundle[...] is Bundle.get, so a missing key yields null, which is the unknown state.
            // A value of any other type fails the Boolean? cast with a ClassCastException.
            bEnrolled = bundle["enrolled"] as Boolean?
            bConnectedCapabilities = bundle["connectedCapabilities"] as Boolean?
            bServiceAppointmentActivation = bundle["serviceAppointmentActivation"] as Boolean?
            bPreferredDealer = bundle["preferredDealer"] as Boolean?
            bWorkshopMode = bundle["workshopMode"] as Boolean?

            if(bWorkshopMode == null) {
                // Without a workshopMode value, the whole workshop-mode block is hidden and
                // mileage and date are not read. They therefore stay empty, and loadData hides
                // their rows as well.
                clWorkshopMode.visibility = View.GONE
            }
            else {
                // The containsKey guards keep the empty default when a key is absent.
                if(bundle.containsKey("OCWWorkshopModeMileageValue")) {
                    OCWWorkshopModeMileageValue = bundle.getString("OCWWorkshopModeMileageValue").toString()
                }
                if(bundle.containsKey("OCWWorkshopModeDateValue")) {
                    OCWWorkshopModeDateValue = bundle.getString("OCWWorkshopModeDateValue").toString()
                }
            }
            // getParcelableArrayList returns null for a missing key. loadData dereferences the
            // license and function lists with !!, so the caller must send both lists.
            OCWErrorsList = bundle.getParcelableArrayList("OCWErrorsList")
            OCWLicenseList = bundle.getParcelableArrayList("OCWLicenseList")
            OCWFunctionsOnDemandList = bundle.getParcelableArrayList("OCWFunctionsOnDemandList")
            OCWVehicleVin = bundle.getString("OCWVehicleVin").toString()
            OCWVehiclePlate = bundle.getString("OCWVehiclePlate").toString()
            if(bundle.containsKey("OCWEnrolLink")) {
                OCWEnrolLink = bundle.getString("OCWEnrolLink").toString()
            }
            // getLong returns 0 for a missing key, so an absent brand id counts as "not 7" and an
            // absent branch id reaches CheckDealerType as 0.
            OCWVehicleBrandId = bundle.getLong("OCWVehicleBrandId")
            branch_id = bundle.getLong("branch_id")
        }
    }

    /**
     * Re-enables the accept, enrol and logo buttons through Theme and reapplies the brand colours,
     * so the colours are recomputed from Theme on every resume, not only at creation.
     */
    override fun onResume() {
        super.onResume()
        Theme.setImageViewEnabled(this, btnAccept, true)
        Theme.setImageViewEnabled(this, btnEnroll, true)
        // btnlogo is looked up here on each resume instead of being kept in a field; it is not
        // used anywhere else in this class.
        Theme.setImageViewEnabled(this, findViewById<ImageView>(R.id.btnlogo), true)
        setBrandColor()
    }

    /**
     * Tints the title, subtitle, close button and title bar with Theme's brand and text colours,
     * then paints every view tagged "horizontal_line" under clMain in the brand colour.
     */
    private fun setBrandColor() {
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())

        tvExtraInfo.setBackgroundColor(Theme.getBrandColor())
        tvExtraInfo.setTextColor(Theme.getTextColor())

        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        // The tagged views are collected again on each call, so lines added to clMain after an
        // earlier call are painted the next time.
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
        if(hlviews != null) {
            for(view : View in hlviews!!) {
                view.setBackgroundColor(Theme.getBrandColor())
            }
        }
    }

    /**
     * Renders all received data into the views. It reads the fields and the current child counts
     * of the two row lists, and it clears those lists before rebuilding them, so a second call
     * replaces rows instead of appending to them.
     */
    private fun loadData() {
        // Enrolled
        if(bEnrolled == null) {
            // Null means unknown and gets the neutral tint #bcbcbc, true gets #5cfd40 and false
            // gets #FF0000. The other flag icons below use the same three tints.
            ivEnrolled.setColorFilter(Color.parseColor("#bcbcbc"))
        }
        else {
            if(bEnrolled as Boolean) {
                ivEnrolled.setColorFilter(Color.parseColor("#5cfd40"))
            }
            else {
                ivEnrolled.setColorFilter(Color.parseColor("#FF0000"))
            }
        }
        // Connected Capability
        if(bConnectedCapabilities == null) {
            // Unlike the other flags, a true connected-capabilities value removes the whole row
            // (icon and label) instead of tinting it; only false and unknown stay visible.
            ivConnectedCapabilities.setColorFilter(Color.parseColor("#bcbcbc"))
        }
        else {
            if(bConnectedCapabilities as Boolean) {
                ivConnectedCapabilities.visibility = View.GONE
                tvConnectedCapabilities.visibility = View.GONE
            }
            else { ivConnectedCapabilities.setColorFilter(Color.parseColor("#FF0000")) }
        }
        // Enrol Link
        if(bEnrolled != null && bConnectedCapabilities != null) {
            if(!(bEnrolled as Boolean) && bConnectedCapabilities as Boolean) {
                // The enrol entry appears only when the car is connected-capable but not enrolled.
                // For example, enrolled=false with connected=true shows it, while enrolled=true or
                // either flag unknown hides it. Tapping the whole clEnroll container, not just
                // btnEnroll, opens the link.
                clEnroll.visibility = View.VISIBLE
                Theme.setImageViewEnabled(this, btnEnroll, true)
                clEnroll.setOnClickListener {
                    openEnrolLink()
                }
            }
            else {
                clEnroll.visibility = View.GONE
            }
        }
        else {
            clEnroll.visibility = View.GONE
        }
        // Service Appointment Activation
        if(bServiceAppointmentActivation == null) {
            // This row uses the plain three-tint scheme, but it can still be hidden later by the
            // workshop-mode check or the dealer check.
            ivServiceAppointmentActivation.setColorFilter(Color.parseColor("#bcbcbc"))
        }
        else {
            if(bServiceAppointmentActivation as Boolean) {
                ivServiceAppointmentActivation.setColorFilter(Color.parseColor("#5cfd40"))
            } else {
                ivServiceAppointmentActivation.setColorFilter(Color.parseColor("#FF0000"))
            }
        }
        // Preferred Dealer
        if(bPreferredDealer == null) {
            ivPreferredDealer.setColorFilter(Color.parseColor("#bcbcbc"))
        }
        else {
            if(bPreferredDealer as Boolean) {
                ivPreferredDealer.setColorFilter(Color.parseColor("#5cfd40"))
            }
            else {
                ivPreferredDealer.setColorFilter(Color.parseColor("#FF0000"))
            }
        }
        // Workshop Mode
        if(bWorkshopMode == null) {
            // Only an unknown workshop flag keeps this icon visible, with the neutral tint. A
            // known flag never gets a red or green icon here.
            ivWorkshopMode.setColorFilter(Color.parseColor("#bcbcbc"))
        }
        else {
            // A known workshop flag hides this row with INVISIBLE, which keeps its space; the
            // flag's value is shown as text in clWorkshopMode further down instead.
            ivWorkshopMode.visibility = View.INVISIBLE
            tvWorkshopMode.visibility = View.INVISIBLE
        }
        // Hide the service appointment activation while the workshop mode is active
        if(bWorkshopMode != null) {
            if (bWorkshopMode as Boolean) {
                // An active workshop mode hides the service-appointment row. False or unknown
                // leaves the row as it was tinted above.
                ivServiceAppointmentActivation.visibility = View.GONE
                tvServiceAppointmentActivation.visibility = View.GONE
            }
        }
        // When the car is known not to be connected-capable and IsSeatES accepts this branch, the
        // whole general block is removed: the title, the line and all five status rows. This
        // overrides every visibility set above. When this branch is not taken, IsSeatES is called
        // a second time.
        if (bConnectedCapabilities != null && !(bConnectedCapabilities as Boolean)
                && CheckDealerType.IsSeatES(this, branch_id)) {
            tvGeneral.visibility = View.GONE
            hlGeneral.visibility = View.GONE
            ivEnrolled.visibility = View.GONE
            tvEnrolled.visibility = View.GONE
            ivConnectedCapabilities.visibility = View.GONE
            tvConnectedCapabilities.visibility = View.GONE
            ivPreferredDealer.visibility = View.GONE
            tvPreferredDealer.visibility = View.GONE
            ivServiceAppointmentActivation.visibility = View.GONE
            tvServiceAppointmentActivation.visibility = View.GONE
            ivWorkshopMode.visibility = View.GONE
            tvWorkshopMode.visibility = View.GONE
        }
        else if(CheckDealerType.IsSeatES(this, branch_id)) {
            // The same dealer check with any other connected state keeps the rows but switches
            // three labels to dealer-specific strings. The icons still follow their own flags.
            tvEnrolled.text = getString(R.string.title_enrolled_es)
            tvPreferredDealer.text = getString(R.string.title_service_appointment_activation_psp)
            tvServiceAppointmentActivation.text = getString(R.string.title_preferred_dealer_ass)
        }
        // List data
        if(OCWErrorsList == null || OCWErrorsList!!.isEmpty() || OCWErrorsList!!.size <= 0) {
            // With no errors, text is shown only for a vehicle that is not connected-capable, and
            // brand id 7 gets its own wording. An unknown connected-capabilities flag shows no
            // text.
            if(bConnectedCapabilities == false) {
                tvErrors.visibility = View.VISIBLE
                if (OCWVehicleBrandId != 7L) {
                    tvErrors.text = getString(R.string.title_not_connected_capable)
                } else {
                    tvErrors.text = getString(R.string.title_not_connected_capable_audi)
                }
            }
        }
        else {
            // Builds one text from the error list: codes already shown are skipped, and " // "
            // goes before every entry after the first. For example, codes 10101, 10101, 300 give
            // "<text for 10101> // <text for 300>", and errorsCodes ends as [10101, 300].
            tvErrors.visibility = View.VISIBLE
            val errorsCodes : ArrayList<String?> = ArrayList()
            errorsCodes.clear()
            // Starts from empty text because the loop appends to tvErrors.text itself.
            tvErrors.text = ""
            for(errorItem : OCWError in OCWErrorsList!!) {
                if(!errorsCodes.contains(errorItem.errorCode)) { // Each error code is shown only once
                    if(errorsCodes.size > 0) {
                        tvErrors.text = tvErrors.text.toString() + " // "
                    }
                    // Known codes get a local description; unknown codes keep the received one
                    when(errorItem.errorCode) {
                        "00000" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_01)
                        "00401" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_07)
                        "10101" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_02)
                        "10102" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_03)
                        "10200" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_04)
                        "10400" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_05)
                        "10500" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_06)
                        "20203" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_18)
                        "20204" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_19)
                        "20205" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_26)
                        "20200", "20300", "20400"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_00)
                        "20401", "20405", "20409"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_26)
                        "20402" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_22)
                        "20403" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_23)
                        "20404" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_24)
                        "20406", "20407"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_25)
                        "20408" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_00)
                        "20410" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_01)
                        "20500", "20505"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_00)
                        "20501", "20502", "20503", "20504"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_26)
                        "20600", "20604", "20605", "20606", "20607"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_00)
                        "20601" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_20)
                        "20602", "20603"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_26)
                        "20608" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_21)
                        "20700", "20702", "20705", "20706"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_00)
                        "20701", "20703", "20707", "20708"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_26)
                        "20704" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_27)
                        "20900", "21000", "21100", "21300", "21400", "21500", "21600", "21700"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_00)
                        "21800", "21801", "21803", "21808", "21809"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_01)
                        "21802" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_08)
                        "21804" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_09)
                        "21805", "21806", "21807"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_26)
                        "21810", "21811", "21812", "21813", "21814", "21815", "21816"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_00)
                        "21817" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_10)
                        "21818" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_11)
                        "21819", "21820"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_00)
                        "21821", "21822"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_01)
                        "21823" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_12)
                        "21824" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_13)
                        "21825" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_14)
                        "21826", "21828", "21830", "21831", "21834"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_01)
                        "21827", "21833", "21838", "21839"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_00)
                        "21829" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_14)
                        "21832" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_15)
                        "21835", "21837"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_16)
                        "21836" -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_17)
                        "300"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_28)
                        "301"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_29)
                        "302", "307"
                                -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_30)
                        "304"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_31)
                        "400"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_32)
                        "401"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_33)
                        "403"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_34)
                        "404"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_35)
                        "405"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_36)
                        "415"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_37)
                        "500"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_38)
                        "502"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_39)
                        "503"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_40)
                        "504"   -> errorItem.errorDescription = getString(R.string.title_ocw_technical_error_41)
                    }
                    // The when block writes the local text into errorItem.errorDescription, so the
                    // objects inside OCWErrorsList keep the replaced description. A null code
                    // matches no branch, keeps its received text and is still listed only once.
                    errorsCodes.add(errorItem.errorCode)
                    tvErrors.text = tvErrors.text.toString() + errorItem.errorDescription
                }
            }
        }

        tvWorkshopModeStatus.text = tvWorkshopModeStatus.text.toString()
        if(bWorkshopMode != null) {
            // The status text is set only for a known flag; for an unknown flag, getBundle has
            // already hidden clWorkshopMode.
            if (bWorkshopMode as Boolean) { tvWorkshopModeStatusValue.text = getString(R.string.title_workshop_status_active) }
            else { tvWorkshopModeStatusValue.text = getString(R.string.title_workshop_status_inactive) }
        }
        // The mileage and date rows are each hidden when empty, and both are always empty when the
        // workshopMode extra was missing.
        if(OCWWorkshopModeMileageValue == null || OCWWorkshopModeMileageValue.isEmpty()) {
            tvWorkshopModeMileage.visibility = View.GONE
            tvWorkshopModeMileageValue.visibility = View.GONE
        }
        else {
            tvWorkshopModeMileage.text = tvWorkshopModeMileage.text.toString()
            // The raw mileage string is formatted through Utils.getFormatedKms, while the date
            // below is shown exactly as received.
            tvWorkshopModeMileageValue.text = Utils.getFormatedKms(this, OCWWorkshopModeMileageValue)
        }
        if(OCWWorkshopModeDateValue == null || OCWWorkshopModeDateValue.isEmpty()) {
            tvWorkshopModeDate.visibility = View.GONE
            tvWorkshopModeDateValue.visibility = View.GONE
        }
        else {
            tvWorkshopModeDate.text = tvWorkshopModeDate.text.toString()
            tvWorkshopModeDateValue.text = OCWWorkshopModeDateValue
        }

        // Licenses
        if(licenseDataList.childCount > 0) {
            // Clearing first stops a repeated loadData call from duplicating the license rows.
            licenseDataList.removeAllViews()
        }
        if (OCWLicenseList!!.size > 0) {
            ocwLicenseLabels.visibility = View.VISIBLE
            licenseDataList.visibility = View.VISIBLE
            // The header reuses the row's column ids. Column one becomes the license status title,
            // the second status column is hidden because a license has a single status, and the
            // date columns read renewal and expiry.
            val tvTitleLicense : TextView = ocwLicenseLabels.findViewById(R.id.tvStatusOne)
            val tvTitleStatus : TextView = ocwLicenseLabels.findViewById(R.id.tvStatusTwo)
            val tvTitleDateActRen : TextView = ocwLicenseLabels.findViewById(R.id.tvDateActRen)
            val tvTitleDateExpire : TextView = ocwLicenseLabels.findViewById(R.id.tvDateExpiration)
            tvTitleLicense.text = resources.getString(R.string.title_status)
            tvTitleStatus.visibility = View.GONE
            tvTitleDateActRen.text = resources.getString(R.string.title_renewal_date)
            tvTitleDateExpire.text = resources.getString(R.string.title_expiration_date)
            var i = 0
            val numLicense = OCWLicenseList!!.size
            for (OCWLicenseItem: OCWLicense in OCWLicenseList!!) {
                // Each row is inflated with a null parent, so the layout's root parameters are
                // dropped; addView below gives the row MATCH_PARENT width and WRAP_CONTENT height
                // instead.
                val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.listitem_ocw_details, null)
                val tvTitle: TextView = view.findViewById(R.id.tvDescription)
                val ivLicenseStatus : ImageView = view.findViewById(R.id.ivStatusOne)
                val ivFunctionStatus : ImageView = view.findViewById(R.id.ivStatusTwo)
                val tvDateActRen: TextView = view.findViewById(R.id.tvDateActRen)
                val tvDateExpire: TextView = view.findViewById(R.id.tvDateExpiration)
                val hlFoother: View = view.findViewById(R.id.hlFooter)
                // A license row has one status icon, so the second icon is hidden to match the
                // header.
                ivFunctionStatus.visibility = View.GONE
                tvTitle.text = OCWLicenseItem.licenseType
                if (OCWLicenseItem.active) {
                    // An active license gets the check icon tinted #40ac34, and an inactive one
                    // gets the close icon tinted #ff1414. SRC_IN keeps the icon's shape and
                    // replaces its colour.
                    ivLicenseStatus.setImageResource(R.drawable.circle_check_outline_2)
                    ivLicenseStatus.setColorFilter(Color.parseColor("#40ac34"), PorterDuff.Mode.SRC_IN)
                }
                else {
                    ivLicenseStatus.setImageResource(R.drawable.circle_close_outline_2)
                    ivLicenseStatus.setColorFilter(Color.parseColor("#ff1414"), PorterDuff.Mode.SRC_IN)
                }
                tvDateActRen.text = OCWLicenseItem.licenseRenewal
                tvDateExpire.text = OCWLicenseItem.licenseExpiration
                // i counts rows so that only the last row drops its footer divider. With 3
                // licenses, i reaches 3 on the third row, and only that footer is hidden.
                ++i
                if(i == numLicense) {
                    hlFoother.visibility = View.GONE
                }
                licenseDataList.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            // This reads the function list itself, since the function rows are only cleared and
            // rebuilt below.
            if(OCWFunctionsOnDemandList!!.isEmpty()) {
                // With licenses present and no functions, the function section collapses: header,
                // list and title become GONE, while the line and the no-data text become INVISIBLE
                // and keep their space. The Functions part below reaches the same result again.
                ocwFunctionsLabels.visibility = View.GONE
                functionsDataList.visibility = View.GONE
                tvFunctionsLabel.visibility = View.GONE
                hlFunctions.visibility = View.INVISIBLE
                tvFunctionsData.visibility = View.INVISIBLE
                tvFunctionsData.text = resources.getString(R.string.title_no_data)
            }
        }
        else {
            // The function rows seen here are those from an earlier run.
            // The current function list is only built further down.
            if(functionsDataList.childCount > 0) {
                // With no licenses but function rows present, the license section collapses in the
                // same way. On a first call functionsDataList is still empty at this point, so the
                // else branch runs instead.
                ocwLicenseLabels.visibility = View.GONE
                licenseDataList.visibility = View.GONE
                tvLicensesLabel.visibility = View.GONE
                hlLicense.visibility = View.INVISIBLE
                tvLicenseData.visibility = View.INVISIBLE
                tvLicenseData.text = resources.getString(R.string.title_no_data)
            }
            else {
                // With no rows in either list yet, the license title, line and no-data text stay
                // visible, and the header and list go INVISIBLE. If functions then produce rows,
                // the check after the function loop collapses this section again.
                ocwLicenseLabels.visibility = View.INVISIBLE
                licenseDataList.visibility = View.INVISIBLE
                tvLicenseData.visibility = View.VISIBLE
                tvLicensesLabel.visibility = View.VISIBLE
                hlLicense.visibility = View.VISIBLE
                tvLicenseData.text = resources.getString(R.string.title_no_data)
            }
        }

        // Functions
        if(functionsDataList.childCount > 0) {
            // The same clearing step as for licenses, so a repeated call rebuilds the function
            // rows from scratch.
            functionsDataList.removeAllViews()
        }
        if (OCWFunctionsOnDemandList!!.size > 0) {
            ocwFunctionsLabels.visibility = View.VISIBLE
            functionsDataList.visibility = View.VISIBLE
            // Uses the same header layout as licenses, here titled subscription status, function
            // status, activation date and expiry date.
            val tvTitleLicense : TextView = ocwFunctionsLabels.findViewById(R.id.tvStatusOne)
            val tvTitleStatus : TextView = ocwFunctionsLabels.findViewById(R.id.tvStatusTwo)
            val tvTitleDateActRen : TextView = ocwFunctionsLabels.findViewById(R.id.tvDateActRen)
            val tvTitleDateExpire : TextView = ocwFunctionsLabels.findViewById(R.id.tvDateExpiration)
            tvTitleLicense.text = resources.getString(R.string.title_subscription_status)
            tvTitleStatus.text = resources.getString(R.string.title_function_status)
            tvTitleDateActRen.text = resources.getString(R.string.title_activation_date)
            tvTitleDateExpire.text = resources.getString(R.string.title_expiration_date)
            var i = 0
            val numFunction = OCWFunctionsOnDemandList!!.size
            for (OCWFunctionsOnDemandItem: OCWFunctionsOnDemand in OCWFunctionsOnDemandList!!) {
                val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.listitem_ocw_details, null)
                val tvTitle: TextView = view.findViewById(R.id.tvDescription)
                val ivLicenseStatus : ImageView = view.findViewById(R.id.ivStatusOne)
                val ivFunctionStatus : ImageView = view.findViewById(R.id.ivStatusTwo)
                val tvDateActRen: TextView = view.findViewById(R.id.tvDateActRen)
                val tvDateExpire: TextView = view.findViewById(R.id.tvDateExpiration)
                val hlFoother: View = view.findViewById(R.id.hlFooter)
                tvTitle.text = OCWFunctionsOnDemandItem.functionName
                // bookingStatus drives the first icon and functionStatus drives the second, with
                // the same check and close icons and tints as the license rows.
                if (OCWFunctionsOnDemandItem.bookingStatus) {
                    ivLicenseStatus.setImageResource(R.drawable.circle_check_outline_2)
                    ivLicenseStatus.setColorFilter(Color.parseColor("#40ac34"), PorterDuff.Mode.SRC_IN)
                }
                else {
                    ivLicenseStatus.setImageResource(R.drawable.circle_close_outline_2)
                    ivLicenseStatus.setColorFilter(Color.parseColor("#ff1414"), PorterDuff.Mode.SRC_IN)
                }
                if (OCWFunctionsOnDemandItem.functionStatus) {
                    ivFunctionStatus.setImageResource(R.drawable.circle_check_outline_2)
                    ivFunctionStatus.setColorFilter(Color.parseColor("#40ac34"), PorterDuff.Mode.SRC_IN)
                }
                else {
                    ivFunctionStatus.setImageResource(R.drawable.circle_close_outline_2)
                    ivFunctionStatus.setColorFilter(Color.parseColor("#ff1414"), PorterDuff.Mode.SRC_IN)
                }
                tvDateActRen.text = OCWFunctionsOnDemandItem.activationDate
                tvDateExpire.text = OCWFunctionsOnDemandItem.expiryDate
                // The same last-row footer rule as in the license loop.
                ++i
                if(i == numFunction) {
                    hlFoother.visibility = View.GONE
                }
                functionsDataList.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            // This settles the license section when functions exist: with no license rows it
            // collapses. For example, with 0 licenses and 2 functions on a first call, the license
            // branch first showed its no-data view, and this block then hides it, leaving only the
            // function list.
            if(licenseDataList.childCount == 0) {
                ocwLicenseLabels.visibility = View.GONE
                licenseDataList.visibility = View.GONE
                tvLicensesLabel.visibility = View.GONE
                hlLicense.visibility = View.INVISIBLE
                tvLicenseData.visibility = View.INVISIBLE
                tvLicenseData.text = resources.getString(R.string.title_no_data)
            }
        }
        else {
            // With no functions, the function section collapses if licenses produced rows. When
            // neither list has rows, both sections show the no-data text.
            if(licenseDataList.childCount > 0) {
                ocwFunctionsLabels.visibility = View.GONE
                functionsDataList.visibility = View.GONE
                tvFunctionsLabel.visibility = View.GONE
                hlFunctions.visibility = View.INVISIBLE
                tvFunctionsData.visibility = View.INVISIBLE
                tvFunctionsData.text = resources.getString(R.string.title_no_data)
            }
            else {
                // The function title and line are not changed here, so they keep whatever
                // visibility the layout gives them.
                ocwFunctionsLabels.visibility = View.INVISIBLE
                functionsDataList.visibility = View.INVISIBLE
                tvFunctionsData.visibility = View.VISIBLE
                tvFunctionsData.text = resources.getString(R.string.title_no_data)
            }
        }
        tvDialogTitle.text = resources.getString(R.string.title_ocw)
        // The subtitle reads "<vehicle references>:  plate   /   VIN", built from the extras.
        tvExtraInfo.text = getString(R.string.title_vehicle_references) + ":  " + OCWVehiclePlate + "   /   " + OCWVehicleVin
        tvExtraInfo.visibility = View.VISIBLE

        // The rows just added may hold tagged lines, so the tagged views are collected again and
        // repainted after both lists are built.
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line")
        setBrandColor()
    }

    /**
     * Called only from the clEnroll click listener. An empty link does nothing; otherwise an
     * ACTION_VIEW Intent with the parsed URI lets the system pick an app to open it.
     */
    private fun openEnrolLink() {
        if(OCWEnrolLink == "") {
            return
        }
        else {
            val httpIntent = Intent(Intent.ACTION_VIEW)
            httpIntent.data = Uri.parse(OCWEnrolLink)
            startActivity(httpIntent)
        }
    }

}
