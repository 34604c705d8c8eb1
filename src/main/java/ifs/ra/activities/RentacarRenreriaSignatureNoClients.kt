/*
 * Collects a handwritten signature, or a waiver of it, together with the signer's name, document
 * number, email and mobile, and returns them to the calling activity as a result. onCreate reads
 * the incoming extras into fields through getBundle, then getViews binds the views, wires the
 * listeners and fills the printer and client spinners. checkEnable runs again after each text
 * change or toggle, and it decides whether the accept button is enabled from shared state:
 * hasSigned, bNoSignature, acceptance_contact_method and the validity of the fields. On accept,
 * captureSignature turns the pen data into a Base64 image and certification text through the
 * Signature SDK, then doAccept packs everything into a Bundle and finishes with RESULT_OK. The
 * vehicle-client list is fetched asynchronously by SyncHandlerGetVehicleClients and comes back
 * through syncDone, which rebuilds the spinner.
 */
package ifs.ra.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.renreria.signature.sdk.ImageType
import com.renreria.signature.sdk.Signature
import com.renreria.signature.sdk.SignatureCaptureView
import com.renreria.signature.sdk.exception.SignatureSDKException

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.PrinterAdapter
import ifs.ra.adapters.VehicleClientAdapter
import ifs.ra.obj.CarMailConfig
import ifs.ra.obj.CheckDealerType
import ifs.ra.obj.Dni
import ifs.ra.obj.FieldDefinition
import ifs.ra.obj.PrintConfig
import ifs.ra.obj.Printer
import ifs.ra.obj.ReportMailConfig
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetVehicleClients

/**
 * Implements SyncHandlerDelegate so that syncDone and catchHandlerMessage receive the outcome of
 * the client fetch started in getClients; the handler field is compared by identity to recognise
 * it.
 */
class RentacarRenreriaSignatureNoClients : BaseActivity(), SyncHandlerDelegate {
    /**
     * Set in getClients and reset to null by syncDone or catchHandlerMessage once that handler
     * reports back.
     */
    private var handlerGetVehicleClients: SyncHandlerGetVehicleClients? = null
    /**
     * Shows the print state on ckPrint; turning printing off also collapses llPrintConfig, and
     * btnPrintOptions is only visible while printing is on. getViews must have bound ckPrint,
     * llPrintConfig and btnPrintOptions first, or the !! calls throw.
     */
    fun checkPrintControl(control: Boolean) {
        if (control) {
            ckPrint!!.setImageResource(R.drawable.print_ok)
        } else {
            ckPrint!!.setImageResource(R.drawable.print)
            llPrintConfig!!.visibility = View.GONE
        }
        btnPrintOptions!!.visibility = if (control) View.VISIBLE else View.GONE
        checkPrintOptionsButton()
    }

    private var ckPrint: ImageView? = null
    private var ckMail: ImageView? = null

    /**
     * Only the drawable tells checked from unchecked: both branches leave the control enabled, so
     * it stays clickable either way.
     */
    fun checkControl(control: ImageView, check: Boolean) {
        if (check) {
            control.setImageResource(R.drawable.checkbox_checked)
            Theme.setImageViewEnabled(this, control, true)
        } else {
            control.setImageResource(R.drawable.checkbox)
            Theme.setImageViewEnabled(this, control, true)
        }
    }

    /**
     * Linear search for the printer with the given id, falling back to index 0 so the spinner
     * shows the first printer. Example: printer ids [7, 12, 30] give 1 for id 12 and 0 for id 99.
     * Needs printConfig to be non-null.
     */
    fun getPrinterPosition(id: Long): Int {
        for (i in printConfig!!.printers.indices) {
            val printer = printConfig!!.printers[i]
            if (id == printer.id) {
                return i
            }
        }
        return 0
    }

    /**
     * Arrow points down while the print panel is collapsed (GONE) and up while it is open; the
     * arrow is tinted with Theme.secondaryColor and placed as the right compound drawable.
     */
    fun checkPrintOptionsButton() {
        if (llPrintConfig!!.visibility == View.GONE) {
            val img = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            img!!.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null)
        } else {
            val img = ContextCompat.getDrawable(this, R.drawable.arrow_up)
            img!!.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null)
        }
    }

    /**
     * true enables and false disables the DNI, name, email and mobile fields; the agreement number
     * field is not touched.
     */
    private fun lockFields(enable: Boolean) {
        etDni!!.isEnabled = enable
        etNom!!.isEnabled = enable
        etEmail!!.isEnabled = enable
        etMobile!!.isEnabled = enable
    }

    /**
     * The first chain sets a base state: with a waiver at a VGF branch (CheckDealerType.IsVGF) the
     * agreement number is required; otherwise there must be a signature, a waiver or an acceptance
     * contact method, plus a non-empty name and a valid email. The checks that follow can only
     * disable. Example: acceptance_contact_method = 2, name filled, nothing signed: the base state
     * is enabled, then checkMobile fails and the button is disabled. Reading isEmailValid also
     * recolours the email text.
     */
    private fun checkEnable() {
        val nom = etNom!!.text.toString()
        val agreementNumber = etAgreementNumber!!.text.toString()

        //Sin firma por parte de VGF: hace falta el número de acuerdo
        if (bNoSignature && CheckDealerType.IsVGF(this, branch_id) && agreementNumber.isEmpty()) {
            btncorrecto!!.isEnabled = false
            Theme.setImageViewEnabled(this, btncorrecto, false)
        } else if ((!hasSigned && !bNoSignature && acceptance_contact_method <= 0) || nom.equals("", ignoreCase = true) || !isEmailValid) {
            btncorrecto!!.isEnabled = false
            Theme.setImageViewEnabled(this, btncorrecto, false)
        } else {
            btncorrecto!!.isEnabled = true
            Theme.setImageViewEnabled(this, btncorrecto, true)
        }
        // Method 1 means acceptance by mail, so here an empty email blocks accept as well, not
        // only a badly formed one.
        if (acceptance_contact_method.toInt() == 1) {
            if (!isEmailValid || etEmail!!.text.toString().equals("", ignoreCase = true)) {
                btncorrecto!!.isEnabled = false
                Theme.setImageViewEnabled(this, btncorrecto, false)
                return
            }
        }
        // Method 2 means acceptance by mobile; checkMobile also recolours the mobile field as a
        // side effect.
        if (acceptance_contact_method.toInt() == 2) {
            if (!checkMobile()) {
                btncorrecto!!.isEnabled = false
                Theme.setImageViewEnabled(this, btncorrecto, false)
                return
            }
        }
    }

    /**
     * Uses Theme.brandColor for the title bar, the close button and every view in hlviews, so
     * hlviews must already be collected (getViews does this before calling here). Both option
     * buttons' backgrounds are cast to GradientDrawable, so their layout backgrounds must be shape
     * drawables or the cast throws.
     */
    private fun setBrandColor() {
        tvDialogTitle!!.setBackgroundColor(Theme.brandColor)
        tvDialogTitle!!.setTextColor(Theme.textColor)
        clDialogTitlebar!!.setBackgroundColor(Theme.brandColor)
        btnCloseDialog!!.setBackgroundColor(Theme.brandColor)
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.textColor, Theme.textColor)
        // Cambios secondaryColor
        ColorUtils.setAlphaComponent(Theme.secondaryColor, 50)
        var background = btnPrintOptions!!.background
        (background as GradientDrawable).setStroke(4, Theme.secondaryColor)
        Theme.setImageViewEnabled(this, chkNoSignature, true)

        background = btnMailOptions!!.background
        (background as GradientDrawable).setStroke(4, Theme.secondaryColor)
        for (v in hlviews!!) {
            v.setBackgroundColor(Theme.brandColor)
        }
    }

    /**
     * An empty email counts as valid; only a non-empty value rejected by Utils.isEmailValid
     * returns false. Each read also sets the text colour, red when invalid and black otherwise, so
     * reading the property repaints the field.
     */
    private val isEmailValid: Boolean
        get() {
            if (!etEmail!!.text.toString().equals("", ignoreCase = true) && !Utils.isEmailValid(etEmail!!.text.toString())) {
                etEmail!!.setTextColor(ContextCompat.getColor(this, R.color.red))
                return false
            }
            etEmail!!.setTextColor(ContextCompat.getColor(this, R.color.black))
            return true
        }
    /**
     * Shows a message dialog and moves focus to the DNI field on failure. An empty DNI is rejected
     * only when Globals.getvRequiredId() is 1 or 3. A non-empty one is checked by Dni.verifyDni
     * against client_type and the configured country. Only the "save data" branch of the accept
     * dialog reads this property.
     */
    private val isDocumentValid: Boolean
        get() {
            var isValid = false

            // valido DNI
            if (etDni!!.text.toString().compareTo("") == 0 && (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3)) {
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this)
                etDni!!.requestFocus()
            } else if (etDni!!.text.toString().compareTo("") != 0 && !Dni.verifyDni(etDni!!.text.toString(), 0, client_type.toInt(), Globals.getvCountry())) {
                Utils.showMessage(getString(R.string.title_error_dni), getString(R.string.title_ok), this)
                etDni!!.requestFocus()
            } else {
                isValid = true
            }
            return isValid
        }

    /**
     * Must run after captureSignature, because it reads signatureImage and signatureCertification.
     * Writing bPrint back into printConfig.print and forcing print_warehouse to 0 happens before
     * printConfig is put into the bundle, so the caller receives the updated object.
     */
    private fun doAccept() {
        //Debo devolver los datos de la firma
        val bundle = Bundle()
        bundle.putString("email", etEmail!!.text.toString())
        bundle.putString("dnifirma", etDni!!.text.toString())
        bundle.putString("nomfirma", etNom!!.text.toString())
        bundle.putString("client_mobile", ccpMobile!!.fullNumberWithPlus)
        bundle.putBoolean("print", bPrint)
        bundle.putBoolean("save_client_data", bSaveClientData)
        bundle.putShort("acceptance_contact_method", acceptance_contact_method)
        if (printConfig != null) {
            printConfig!!.print = if (bPrint) 1 else 0
            printConfig!!.print_warehouse = 0
        }
        bundle.putParcelable("print_config", printConfig)
        bundle.putParcelable("report_mail_config", reportMailConfig)

        //Si me ha devuelto la firma se la pongo al bundle
        if (!bNoSignature && signatureImage.isNotEmpty()) {
            bundle.putString("signature", signatureImage)
            if (signatureCertification.isNotEmpty()) {
                bundle.putString("certification", signatureCertification)
            }
        } else {
            bundle.putString("agreement_number", etAgreementNumber!!.text.toString())
        }

        // The id is taken only when vehicle clients are enabled and the spinner position is inside
        // the list; otherwise 0 is sent as the vehicle client id.
        if (Globals.getvVehicleClients() == 1 && clients != null && clients!!.size > 0 && clients!!.size > spClients!!.selectedItemPosition) {
            bundle.putLong("vehicle_client_id", clients!![spClients!!.selectedItemPosition].id!!)
        } else {
            bundle.putLong("vehicle_client_id", 0L)
        }

        val intent = Intent()
        intent.putExtras(bundle)
        this.setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The back key is ignored, so only the close button (RESULT_CANCELED) or accept (RESULT_OK)
     * end this activity; onCreate also turns off finishing on an outside touch.
     */
    override fun onBackPressed() {}
    /**
     * Starts from printConfig.print in getBundle, is flipped by ckPrint, and is written back into
     * printConfig in doAccept.
     */
    private var bPrint = false
    /**
     * Set to true only by the "yes" answer of the save dialog, after the mobile and document
     * checks pass.
     */
    private var bSaveClientData = false
    /**
     * 1 makes getViews disable the client fields; a later loadClientData can change this again
     * according to the selected client's readOnly.
     */
    private var read_only_client = 0
    /**
     * Per checkAcceptance, 0 means no acceptance field, 1 mail and 2 mobile; a value above 0 hides
     * the signature area and clears any waiver.
     */
    private var acceptance_contact_method: Short = 0
    /**
     * When true, setClientsSpinner hides the client selector and never fetches clients.
     */
    private var user_rentacar = false
    /**
     * Always created in getBundle, so it is non-null afterwards; doAccept returns it to the
     * caller.
     */
    private var reportMailConfig: ReportMailConfig? = null

    private var llMailConfig: LinearLayout? = null

    /**
     * Arrow points down while the mail panel is visible and up otherwise, using the relative end
     * position for the drawable.
     */
    fun checkMailOptionsButton() {
        if (llMailConfig!!.visibility == View.VISIBLE) {
            val img = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            img!!.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnMailOptions!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, img, null)
        } else {
            val img = ContextCompat.getDrawable(this, R.drawable.arrow_up)
            img!!.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnMailOptions!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, img, null)
        }
    }

    /**
     * Collapses the mail panel only if it is open and resets its arrow; it runs when the print
     * panel is toggled, so that only one options panel is open at a time.
     */
    private fun closeMailOptions() {
        if (llMailConfig!!.visibility == View.VISIBLE) {
            llMailConfig!!.visibility = View.GONE
            val img = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            img!!.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnMailOptions!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, img, null)
        }
    }

    /**
     * Counterpart of closeMailOptions, run when the mail panel is toggled.
     */
    private fun closePrintOptions() {
        if (llPrintConfig!!.visibility == View.VISIBLE) {
            llPrintConfig!!.visibility = View.GONE
            val img = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            img!!.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnPrintOptions!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, img, null)
        }
    }

    /**
     * Passed to CheckDealerType.IsVGF, which decides whether a waiver needs an agreement number.
     */
    private var branch_id: Long = 0
    /**
     * Only present when the caller sent car_mail_config; it seeds the three flags of
     * reportMailConfig.
     */
    private var carMailConfig: CarMailConfig? = null

    private var rlSignature: RelativeLayout? = null
    private var llNoSignature: RelativeLayout? = null
    private var llAgreeementNumber: LinearLayout? = null
    private var etAgreementNumber: EditText? = null
    private var chkNoSignature: ImageView? = null

    /**
     * true when the signer waived signing; checkAcceptance forces it back to false whenever an
     * acceptance contact method is set.
     */
    private var bNoSignature = false
    /**
     * Views tagged "horizontal_line" under linearLayout1, recoloured with the brand colour.
     */
    private var hlviews: ArrayList<View>? = null
    private var etDni: EditText? = null
    private var tvDni: TextView? = null
    private var etNom: EditText? = null
    private var etEmail: EditText? = null
    private var tvMobile: TextView? = null
    private var etMobile: EditText? = null
    private var ccpMobile: CountryCodePicker? = null
    private var clDialogTitlebar: RelativeLayout? = null
    private var btnCloseDialog: ImageView? = null

    private var ReceptionAcceptanceLayout: ConstraintLayout? = null
    private var ReceptionAcceptanceGroup: Group? = null
    private var ReceptionAcceptanceSMSGroup: Group? = null
    private var chkAcceptanceMail: ImageView? = null
    private var chkAcceptanceSMS: ImageView? = null
    private var tvDialogTitle: TextView? = null
    private var client_type: Short = 0
    private var rentacar_type: Short = 0
    private var client_id: Long = 0
    private var vehicle_id: Long = 0
    private var llPrintConfig: LinearLayout? = null
    private var btnPrintOptions: Button? = null
    private var btnMailOptions: Button? = null
    private var btnEditClient: ImageView? = null
    private var btnAddClient: ImageView? = null
    /**
     * Starts as an empty list, so the first setClientsSpinner call starts a fetch;
     * onActivityResult sets it to null to force a new fetch.
     */
    private var clients: ArrayList<ifs.ra.obj.Client>? = ArrayList()
    private var vehicle_client_adapter: VehicleClientAdapter? = null

    /**
     * When non-zero, it wins over client_id as the initial spinner selection.
     */
    private var driver_client_id: Long = 0
    private var spClients: Spinner? = null
    private var tvNoSignatureText: TextView? = null
    private var spClientPrinter: Spinner? = null
    private var spAdvisorPrinter: Spinner? = null
    private var btncorrecto: ImageView? = null
    private var btnlimpiar: ImageView? = null
    private var vMail: String? = ""
    private var vDni: String? = ""
    private var client_name: String? = ""
    /**
     * Empty until generateSignature succeeds while no waiver is set; doAccept only sends it when
     * non-empty.
     */
    private var signatureImage = ""
    private var signatureCertification = ""
    private var client_mobile: String? = ""

    //Renreria
    private var signatureCanvas: SignatureCaptureView? = null
    /**
     * Set by any touch on the canvas and cleared by btnlimpiar; captureSignature does nothing
     * unless it is true.
     */
    private var hasSigned = false
    private var printConfig: PrintConfig? = null
    /**
     * setFinishOnTouchOutside runs before super.onCreate, and requestWindowFeature must come
     * before setContentView or Android throws. getBundle must run before getViews, because
     * getViews fills the views from the fields it reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.renreria_preview_signature_no_clients)
        getBundle()
        getViews()
    }

    /**
     * Requires extras to exist; the !! on bundle throws otherwise. Missing numeric keys read as 0
     * and missing string keys as null. bPrint follows printConfig.print only when a PrintConfig
     * was passed, and reportMailConfig is always a fresh object, with flags copied from
     * carMailConfig when one was sent.
     */
    private fun getBundle() {
        //Debo leer los datos del bundle
        var bundle: Bundle? = null
        bundle = this.intent.extras
        vMail = bundle!!.getString("MAIL")
        vDni = bundle.getString("DNI")
        client_name = bundle.getString("NOM")
        printConfig = bundle.getParcelable("print_config")
        client_id = bundle.getLong("client_id")
        vehicle_id = bundle.getLong("vehicle_id")
        client_mobile = bundle.getString("client_mobile")
        client_type = bundle.getShort("client_type")
        rentacar_type = bundle.getShort("rentacar_type")
        read_only_client = bundle.getInt("read_only_client")
        branch_id = bundle.getLong("branch_id")
        user_rentacar = bundle.getBoolean("user_rentacar")
        if (printConfig != null) {
            bPrint = printConfig!!.print == 1
        }
        acceptance_contact_method = bundle.getShort("acceptance_contact_method")
        if (intent.hasExtra("car_mail_config")) {
            carMailConfig = bundle.getParcelable("car_mail_config")
        }
        reportMailConfig = ReportMailConfig()
        if (carMailConfig != null) {
            reportMailConfig!!.client = carMailConfig!!.client
            reportMailConfig!!.advisor = carMailConfig!!.advisor
            reportMailConfig!!.warehouse = carMailConfig!!.warehouse
        }
        driver_client_id = bundle.getLong("driver_client_id")
    }

    private fun getViews() {
        /*-------------------*/
        /* find views        */
        /*-------------------*/
        btnlimpiar = findViewById<View>(R.id.btnlimpiar) as ImageView
        btncorrecto = findViewById<View>(R.id.btncorrecto) as ImageView
        clDialogTitlebar = findViewById<View>(R.id.clDialogTitlebar) as RelativeLayout
        //Renreria
        signatureCanvas = findViewById<View>(R.id.signatureCanvas) as SignatureCaptureView
        signatureCanvas!!.setInkWidth(5.0.toFloat())
        signatureCanvas!!.setInkColor(Color.BLACK)
        signatureCanvas!!.setTouchEnabled(true)
        // Any touch counts as signing and enables accept directly, without going through
        // checkEnable, until the next text change or toggle calls it again. Returning false lets
        // the canvas still handle the touch so that it draws.
        signatureCanvas!!.setOnTouchListener { view, motionEvent ->
            // Habilitamos botón de aceptar al empezar a firmar
            hasSigned = true
            btncorrecto!!.isEnabled = true
            Theme.setImageViewEnabled(this, btncorrecto, true)
            Theme.setImageViewEnabled(this, btnlimpiar, true)
            false
        }
        // Accept starts disabled; its final state is set by the checkEnable call at the end of
        // this method.
        btncorrecto!!.isEnabled = false
        btnCloseDialog = findViewById<View>(R.id.btnCloseDialog) as ImageView
        tvDni = findViewById<View>(R.id.tvDni) as TextView
        etDni = findViewById<View>(R.id.etDni) as EditText
        etNom = findViewById<View>(R.id.etNom) as EditText
        etEmail = findViewById<View>(R.id.email) as EditText
        tvMobile = findViewById<View>(R.id.tvMobile) as TextView
        etMobile = findViewById<View>(R.id.etMobile) as EditText
        // The DNI label text is replaced for Paraguay and Panama, and the field is hidden entirely
        // for Gb.
        if (Globals.isParaguay() || Globals.isPanama()) {
            tvDni!!.text = "RUC"
        } else if (Globals.isGb()) {
            etDni!!.visibility = View.GONE
            tvDni!!.visibility = View.GONE
        }
        etDni!!.setText(this.vDni)
        etNom!!.setText(client_name)
        etEmail!!.setText(this.vMail)
        etDni!!.isSingleLine = true
        etNom!!.isSingleLine = true
        etEmail!!.isSingleLine = true
        etMobile!!.isSingleLine = true
        // The picker is bound to etMobile so it can validate and format the number; its default
        // country comes from Globals.getvCountry(). The client_mobile extra must be present, or
        // the !! throws.
        ccpMobile = findViewById<View>(R.id.ccpMobile) as CountryCodePicker
        ccpMobile!!.registerPhoneNumberTextView(etMobile)
        ccpMobile!!.setDefaultCountryUsingNameCode(Globals.getvCountry())
        ccpMobile!!.resetToDefaultCountry()
        ccpMobile!!.fullNumber = client_mobile!!
        ckPrint = findViewById<View>(R.id.ckPrint) as ImageView
        ckPrint!!.setImageResource(R.drawable.print)
        ckMail = findViewById<View>(R.id.ckMail) as ImageView
        ckMail!!.setImageResource(R.drawable.mail)
        Theme.setImageViewEnabled(this, btnlimpiar, false)
        tvDialogTitle = findViewById<View>(R.id.tvDialogTitle) as TextView
        // rentacar_type 0 selects the pickup title; any other value selects the dropoff title.
        if (rentacar_type.toInt() == 0) tvDialogTitle!!.text = getString(R.string.title_rentacar_signature_pickup) else tvDialogTitle!!.text = getString(R.string.title_rentacar_signature_dropoff)
        /*-------------------*/
        /* events       */
        /*-------------------*/btnlimpiar!!.setOnClickListener { //Limpiamos canvas Renreria
            signatureCanvas!!.clear()
            hasSigned = false
            btncorrecto!!.isEnabled = false
            Theme.setImageViewEnabled(this, btncorrecto, false)
            Theme.setImageViewEnabled(this, btnlimpiar, false)
        }
        // If the email, mobile or DNI differ from the values received, the user is asked whether
        // to save them to the client. "Yes" validates first and sets bSaveClientData; "No" skips
        // the validation. Every path calls captureSignature before doAccept.
        btncorrecto!!.setOnClickListener {
            if (dataHasChanged()) {
                //Preguntamos si queremos guardarlo (solo si ha cambiado)
                val dialogClickListenerSi = DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                    // The mobile is validated only when something was typed. A failed check
                    // returns from the listener, which leaves this activity open with the question
                    // dialog already dismissed.
                    if (etMobile!!.text.toString().isNotEmpty()) {
                        if (!ccpMobile!!.isValid) {
                            Utils.showMessage(getString(R.string.title_wrong_mobile), getString(R.string.title_ok), this)
                            return@OnClickListener
                        }
                    }
                    if (!isDocumentValid) {
                        return@OnClickListener
                    }
                    bSaveClientData = true

                    //GENERACIÓN FIRMA
                    captureSignature()
                    doAccept()
                }
                val dialogClickListenerNo = DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                    bSaveClientData = false

                    //GENERACIÓN FIRMA
                    captureSignature()
                    doAccept()
                }
                Utils.showTwoButtonsMessage(this, getString(R.string.title_save_data_to_client), getString(R.string.si), dialogClickListenerSi, getString(R.string.no), dialogClickListenerNo, false)
            } else {
                //GENERACIÓN FIRMA
                captureSignature()
                doAccept()
            }
        }
        // Cancelling returns RESULT_CANCELED with status "cancel" and no other data.
        btnCloseDialog!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("status", "cancel")
            val intent = Intent()
            intent.putExtras(bundle)
            this@RentacarRenreriaSignatureNoClients.setResult(RESULT_CANCELED, intent)
            finish()
        }
        etDni!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(arg0: Editable) {
                checkEnable()
            }
        })
        etNom!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(arg0: Editable) {
                checkEnable()
            }
        })
        etEmail!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(arg0: Editable) {
                checkEnable()
            }
        })
        // The mobile watcher also calls checkMobile so the text colour is updated even when
        // checkEnable does not reach its mobile check.
        etMobile!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(arg0: Editable) {
                checkMobile()
                checkEnable()
            }
        })
        // Each tap flips bPrint; checkPrintControl then shows or hides the options button to
        // match.
        ckPrint!!.setOnClickListener {
            bPrint = !bPrint
            checkPrintControl(bPrint)
        }
        btnPrintOptions = findViewById<View>(R.id.btnPrintOptions) as Button
        llPrintConfig = findViewById<View>(R.id.llPrintConfig) as LinearLayout
        // Both options panels start collapsed.
        llPrintConfig!!.visibility = View.GONE
        btnMailOptions = findViewById<View>(R.id.btnMailOptions) as Button
        llMailConfig = findViewById<View>(R.id.llMailConfig) as LinearLayout
        llMailConfig!!.visibility = View.GONE
        // Index 2 of compoundDrawables is the right-hand drawable; it is null when the layout
        // defines none, hence the check.
        var img = btnMailOptions!!.compoundDrawables[2]
        if (img != null) {
            img.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
        }
        btnMailOptions!!.setOnClickListener {
            llMailConfig!!.visibility = if (llMailConfig!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            closePrintOptions()
            checkPrintOptionsButton()
        }
        val chkMailClient = findViewById<View>(R.id.chkMailClient) as ImageView
        if (reportMailConfig!!.client == 1) checkControl(chkMailClient, true) else checkControl(chkMailClient, false)
        chkMailClient.setOnClickListener {
            if (reportMailConfig!!.client == 1) reportMailConfig!!.client = 0 else reportMailConfig!!.client = 1
            if (reportMailConfig!!.client == 1) checkControl(chkMailClient, true) else checkControl(chkMailClient, false)
        }
        if (reportMailConfig != null) {
            if (reportMailConfig!!.client == 1) checkControl(chkMailClient, true) else checkControl(chkMailClient, false)
        }
        chkMailClient.setOnClickListener {
            if (reportMailConfig != null) {
                if (reportMailConfig!!.client == 1) reportMailConfig!!.client = 0 else reportMailConfig!!.client = 1
                if (reportMailConfig!!.client == 1) checkControl(chkMailClient, true) else checkControl(chkMailClient, false)
            }
        }

        // VENDEDOR MAIL
        val chkMailAdvisor = findViewById<View>(R.id.chkMailAdvisor) as ImageView
        // Each tap flips the advisor flag between 0 and 1 and redraws the checkbox; the warehouse
        // checkbox below follows the same pattern.
        if (reportMailConfig != null) {
            if (reportMailConfig!!.advisor == 1) checkControl(chkMailAdvisor, true) else checkControl(chkMailAdvisor, false)
        }
        chkMailAdvisor.setOnClickListener {
            if (reportMailConfig != null) {
                if (reportMailConfig!!.advisor == 1) reportMailConfig!!.advisor = 0 else reportMailConfig!!.advisor = 1
                if (reportMailConfig!!.advisor == 1) checkControl(chkMailAdvisor, true) else checkControl(chkMailAdvisor, false)
            }
        }

        // ALMACÉN MAIL
        val chkMailWarehouse = findViewById<View>(R.id.chkMailWarehouse) as ImageView
        if (reportMailConfig != null) {
            if (reportMailConfig!!.warehouse == 1) checkControl(chkMailWarehouse, true) else checkControl(chkMailWarehouse, false)
        }
        chkMailWarehouse.setOnClickListener {
            if (reportMailConfig != null) {
                if (reportMailConfig!!.warehouse == 1) reportMailConfig!!.warehouse = 0 else reportMailConfig!!.warehouse = 1
                if (reportMailConfig!!.warehouse == 1) checkControl(chkMailWarehouse, true) else checkControl(chkMailWarehouse, false)
            }
        }

        //PrintConfig
        img = btnPrintOptions!!.compoundDrawables[2]
        if (img != null) {
            img.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
        }
        btnPrintOptions!!.setOnClickListener {
            llPrintConfig!!.visibility = if (llPrintConfig!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            closeMailOptions()
            checkPrintOptionsButton()
        }
        // Without any printer the print icon becomes INVISIBLE rather than GONE, so it keeps its
        // space, and printing is forced off.
        if (printConfig == null || printConfig!!.printers == null || printConfig!!.printers.size <= 0) {
            bPrint = false
            ckPrint!!.visibility = View.INVISIBLE
            checkPrintControl(false)
        } else {
            ckPrint!!.visibility = View.VISIBLE
        }
        if (printConfig != null) {
            if (printConfig!!.printers != null) {
                // Both spinners show the same printer list and write the chosen printer's id into
                // client_printer_id or advisor_printer_id. The initial selection comes from
                // getPrinterPosition, so an unknown stored id shows the first printer.
                if (printConfig!!.printers.size > 0) {
                    checkPrintControl(printConfig!!.print == 1)
                    val adapter: PrinterAdapter
                    spClientPrinter = findViewById<View>(R.id.spClientPrinter) as Spinner
                    adapter = PrinterAdapter(this)
                    adapter.setNotifyOnChange(true)
                    // first
                    adapter.clear()
                    for (j in printConfig!!.printers.indices) {
                        adapter.add(printConfig!!.printers[j])
                    }
                    adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
                    spClientPrinter!!.adapter = adapter
                    spClientPrinter!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                        override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                            if (printConfig!!.printers.size > 0) printConfig!!.client_printer_id = printConfig!!.printers[position].id!!
                        }
                    }
                    spClientPrinter!!.setSelection(getPrinterPosition(printConfig!!.client_printer_id))

                    // ADVISOR
                    spAdvisorPrinter = findViewById<View>(R.id.spAdvisorPrinter) as Spinner
                    val adapter1 = PrinterAdapter(this)
                    adapter1.setNotifyOnChange(true)
                    // first
                    adapter1.clear()
                    for (j in printConfig!!.printers.indices) {
                        adapter1.add(printConfig!!.printers[j])
                    }
                    adapter1.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
                    spAdvisorPrinter!!.adapter = adapter1
                    spAdvisorPrinter!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                        override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                            if (printConfig!!.printers.size > 0) printConfig!!.advisor_printer_id = printConfig!!.printers[position].id!!
                        }
                    }
                    spAdvisorPrinter!!.setSelection(getPrinterPosition(printConfig!!.advisor_printer_id))
                    // print_client and print_advisor are 0/1 flags flipped on each tap and
                    // returned inside printConfig.
                    val chkPrintClient = findViewById<View>(R.id.chkPrintClient) as ImageView
                    if (printConfig!!.print_client == 1) checkControl(chkPrintClient, true) else checkControl(chkPrintClient, false)
                    chkPrintClient.setOnClickListener {
                        if (printConfig!!.print_client == 1) printConfig!!.print_client = 0 else printConfig!!.print_client = 1
                        if (printConfig!!.print_client == 1) checkControl(chkPrintClient, true) else checkControl(chkPrintClient, false)
                    }
                    val chkPrintAdvisor = findViewById<View>(R.id.chkPrintAdvisor) as ImageView
                    if (printConfig!!.print_advisor == 1) checkControl(chkPrintAdvisor, true) else checkControl(chkPrintAdvisor, false)
                    chkPrintAdvisor.setOnClickListener {
                        if (printConfig!!.print_advisor == 1) printConfig!!.print_advisor = 0 else printConfig!!.print_advisor = 1
                        if (printConfig!!.print_advisor == 1) checkControl(chkPrintAdvisor, true) else checkControl(chkPrintAdvisor, false)
                    }
                } else {
                    checkPrintControl(false)
                }
            } else {
                checkPrintControl(false)
            }
        } else {
            checkPrintControl(false)
        }
        val btnLogo = findViewById<View>(R.id.btnlogo) as ImageView
        //Recupero views para cambiar color en función de la marca
        hlviews = Utils.getViewsByTag(findViewById<View>(R.id.linearLayout1) as LinearLayout, "horizontal_line")

        //No signature
        llNoSignature = findViewById<View>(R.id.llNoSignature) as RelativeLayout
        llAgreeementNumber = findViewById<View>(R.id.llAgreeementNumber) as LinearLayout
        chkNoSignature = findViewById<View>(R.id.chkNoSignature) as ImageView
        etAgreementNumber = findViewById<View>(R.id.etAgreementNumber) as EditText
        rlSignature = findViewById<View>(R.id.rlSignature) as RelativeLayout
        tvNoSignatureText = findViewById<View>(R.id.tvNoSignatureText) as TextView
        //Si es opcional veo el botón para poder elegir
        if (Globals.getvMandatorySignature() == 0 || Globals.getvMandatorySignature() == 2) {
            chkNoSignature!!.setOnClickListener {
                bNoSignature = !bNoSignature
                checkEnable()
                checkNoSignatureControl(bNoSignature)
            }
            llNoSignature!!.visibility = View.VISIBLE
            llAgreeementNumber!!.visibility = View.GONE
        } else {
            llNoSignature!!.visibility = View.GONE
        }

        //Número de acuerdo
        etAgreementNumber!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(arg0: Editable) {
                checkEnable()
            }
        })
        //Con DMS 1 se aplica la longitud definida para el campo mail
        val dms = Globals.getvDMS(this)
        // Calls changeFieldProperties when the DMS setting equals 1.
        if (dms != null && dms == 1) {
            changeFieldProperties()
        }
        // Read only for its side effect of colouring the pre-filled email.
        isEmailValid

        //Client list
        btnEditClient = findViewById<View>(R.id.btnEditClient) as ImageView
        btnAddClient = findViewById<View>(R.id.btnAddClient) as ImageView
        // Needs btnEditClient and btnAddClient bound first, since it sets their visibility; with
        // the initial empty list it starts an asynchronous fetch.
        setClientsSpinner()
        // Edits the client selected in the spinner when one is in range, otherwise the client_id
        // received at start; the resulting list refresh arrives through onActivityResult.
        btnEditClient!!.setOnClickListener {
            if (clients != null && clients!!.size > 0) {
                if (clients!!.size > spClients!!.selectedItemPosition) client_id = clients!![spClients!!.selectedItemPosition].id!!
            }
            openClientActivity()
        }
        Theme.setImageViewEnabled(this, btnEditClient, true)
        // A client_id of 0 opens the client screen to create a new client.
        btnAddClient!!.setOnClickListener {
            client_id = 0
            openClientActivity()
        }
        Theme.setImageViewEnabled(this, btnAddClient, true)
        // setBrandColor needs hlviews from above. loadAcceptanceView may reset bNoSignature, so
        // the signature area is refreshed afterwards, and checkEnable runs last to set the final
        // state of the accept button.
        setBrandColor()
        loadAcceptanceView()
        checkNoSignatureControl(bNoSignature)
        checkEnable()
        if (read_only_client == 1) {
            lockFields(false)
        }
    }

    /**
     * Applies a length filter to the email field for each client field definition named "mail",
     * ignoring case; fd.length must be non-null.
     */
    fun changeFieldProperties() {
        for (c in Globals.getvClientDefinitions().indices) {
            val fd = Globals.getvClientDefinitions()[c] as FieldDefinition
            if (fd.name.equals("mail", ignoreCase = true)) {
                Utils.setFilter(etEmail, InputFilter.LengthFilter(fd.length!!))
            }
        }
    }

    /**
     * Hidden when Globals.getvVehicleClients() is 0 or user_rentacar is set. With no clients
     * loaded it starts getClients, drops the adapter and returns; syncDone calls this method again
     * once the list arrives. The initial selection is the last client whose id equals
     * driver_client_id, or client_id when that is 0. Example: ids [5, 9, 14], driver 0, client 9
     * gives index 1; with no match, or an adapter that already exists, index 0 is used.
     */
    private fun setClientsSpinner() {
        spClients = findViewById<View>(R.id.spClients) as Spinner
        var selected_client = 0
        val tvClient = findViewById<View>(R.id.tvClient) as TextView
        if (Globals.getvVehicleClients() == 0 || user_rentacar) {
            // 0=no / 1=sí
            tvClient.visibility = View.GONE
            spClients!!.visibility = View.GONE
            btnEditClient!!.visibility = View.GONE
            btnAddClient!!.visibility = View.GONE
        } else {
            tvClient.visibility = View.VISIBLE
            spClients!!.visibility = View.VISIBLE
            btnEditClient!!.visibility = View.VISIBLE
            btnAddClient!!.visibility = View.VISIBLE
            if (clients == null || clients!!.size == 0) {
                getClients()
                vehicle_client_adapter = null
                return
            }
            if (vehicle_client_adapter == null) {
                vehicle_client_adapter = VehicleClientAdapter(this)
                vehicle_client_adapter!!.setNotifyOnChange(true)
                // first
                vehicle_client_adapter!!.clear()
                var last_selected = client_id
                //Si el cliente conductor es distinto de 0 uso el id del cliente conductor
                if (driver_client_id != 0L) {
                    last_selected = driver_client_id
                }
                for (j in clients!!.indices) {
                    if (clients!![j].id == last_selected) selected_client = j
                    vehicle_client_adapter!!.add(clients!![j])
                }
            }
            vehicle_client_adapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
            spClients!!.adapter = vehicle_client_adapter
            spClients!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {}
                // Fires for the initial selection as well, so the first client shown fills the
                // form.
                override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                    if (clients!!.size > 0) loadClientData(position)
                }
            }
            spClients!!.setSelection(selected_client)
            vehicle_client_adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The values received at start take priority: the DNI comes from vDni, or from the client's
     * vat_number only when no name was received either. The name comes from client_name, or is
     * built from firstname and lastname, plus secondlastname except for Gb. The email is always
     * replaced by the client's mail, and vMail follows it, so dataHasChanged then compares against
     * the client's mail. The client's readOnly decides the lock and overrides read_only_client.
     */
    private fun loadClientData(position: Int) {
        //Protección por si la posición no existe en la lista
        if (position >= clients!!.size) return
        val client = clients!![position]
        if (vDni!!.compareTo("") != 0) {
            etDni!!.setText(vDni)
        } else if (client_name!!.compareTo("") == 0) {
            etDni!!.setText(client.vat_number)
        }
        if (client_name!!.compareTo("") != 0) {
            etNom!!.setText(client_name)
        } else {
            if (Globals.isGb()) {
                etNom!!.setText(client.firstname + " " + client.lastname)
            } else {
                etNom!!.setText(client.firstname + " " + client.lastname + " " + client.secondlastname)
            }
        }
        etEmail!!.setText(client.mail)
        vMail = client.mail
        if (client.readOnly == 1) {
            lockFields(false)
        } else {
            lockFields(true)
        }
    }

    /**
     * Opens the Client activity for vehicle_id and client_id; onActivityResult handles its result
     * under Globals.CODE_CLIENTES.
     */
    private fun openClientActivity() {
        val intent = Intent(this, Client::class.java)
        val bundle = Bundle()
        bundle.putLong("vehicle_id", vehicle_id)
        bundle.putLong("client_id", client_id)
        intent.putExtras(bundle)
        startActivityForResult(intent, Globals.CODE_CLIENTES)
    }

    /**
     * Starts the fetch for vehicle_id and shows a progress dialog, which syncDone dismisses.
     */
    fun getClients() {
        handlerGetVehicleClients = SyncHandlerGetVehicleClients(this, this)
        handlerGetVehicleClients!!.vehicle_id = vehicle_id
        handlerGetVehicleClients!!.start()
        val progressDialogCancelListener = DialogInterface.OnCancelListener { dialog -> //Cancelado
            dialog.cancel()
        }
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.titulo6))
    }

    /**
     * A successful return from the client screen sets clients to null, so setClientsSpinner
     * fetches the list again and rebuilds its adapter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 38: vuelta de la pantalla de cliente
        if (requestCode == Globals.CODE_CLIENTES && resultCode == RESULT_OK) {
            clients = null
            setClientsSpinner()
        }
    }

    private fun dataHasChanged(): Boolean {
        return if (vMail.equals(etEmail!!.text.toString(), ignoreCase = true) && ccpMobile!!.sameNumbers(client_mobile) && vDni.equals(etDni!!.text.toString(), ignoreCase = true)) {
            false
        } else true
    }

    /**
     * Shows a progress dialog with the given message through Utils.showNewProgressDialog and
     * stores it in progressDialog.
     */
    private fun loading(message: String) {
        val progressDialogCancelListener = DialogInterface.OnCancelListener { dialog ->
            dialog.cancel()
        }
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, message)
    }

    /**
     * A waiver or an acceptance contact method both hide the signature area, and a VGF branch also
     * shows the agreement number field. The checkbox is shown checked for a waiver but hidden when
     * only an acceptance method applies. With neither, the unchecked box and the signature area
     * are shown and the agreement field is hidden.
     */
    fun checkNoSignatureControl(control: Boolean) {
        if (control || acceptance_contact_method > 0) {
            if (control) {
                chkNoSignature!!.setImageResource(R.drawable.checkbox_checked)
                chkNoSignature!!.visibility = View.VISIBLE
            } else {
                if (acceptance_contact_method > 0) chkNoSignature!!.visibility = View.GONE
            }
            rlSignature!!.visibility = View.GONE
            if (CheckDealerType.IsVGF(this, branch_id)) {
                llAgreeementNumber!!.visibility = View.VISIBLE
            }
        }
        else {
            chkNoSignature!!.setImageResource(R.drawable.checkbox)
            chkNoSignature!!.visibility = View.VISIBLE
            llAgreeementNumber!!.visibility = View.GONE
            rlSignature!!.visibility = View.VISIBLE
        }
    }

    /**
     * Only a successful fetch with a non-empty list replaces clients and rebuilds the spinner; an
     * empty result leaves it unbuilt. A failure not caused by cancellation goes to
     * Utils.checkAccess. The progress dialog is dismissed only while the activity is not
     * finishing.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            if (handler === handlerGetVehicleClients) {
                if (handlerGetVehicleClients!!.clients != null && handlerGetVehicleClients!!.clients.size > 0) {
                    clients = handlerGetVehicleClients!!.clients
                    setClientsSpinner()
                }
            }
        } else {
            if (!handler.cancelled) Utils.checkAccess(this, handler)
        }
        if (handler === handlerGetVehicleClients) handlerGetVehicleClients = null
        if (!Utils.checkActivityIsFinishing(this)) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * Clears the handler reference when it is the client fetch, then passes the handler's
     * errorMessage to Utils.parseHandlerMessage.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetVehicleClients) handlerGetVehicleClients = null
        val handlerMsg = handler.errorMessage
        Utils.parseHandlerMessage(this, handlerMsg)
    }

    /**
     * Firma
     */
    private fun captureSignature() {
        if (hasSigned) {
            try {
                generateSignature()
            } catch (e: SignatureSDKException) {
                hideLoading()
            }
        }
    }

    /**
     * Builds the Renreria signature from the captured pen data. The rendered image and certification
     * text are kept only when signing was not waived.
     */
    private fun generateSignature() {
        loading(getString(R.string.title_loading))
        // Defaults to the name typed in etNom; the spinner client's full name is used only when it
        // matches that text exactly.
        var firmante = etNom!!.text.toString()
        if (Globals.getvVehicleClients() == 1 && clients != null && clients!!.size > 0 && clients!!.size > spClients!!.selectedItemPosition) {
            val names: String = if (Globals.isGb()) {
                ("${clients!![spClients!!.selectedItemPosition].firstname} ${clients!![spClients!!.selectedItemPosition].lastname}")
            } else {
                ("${clients!![spClients!!.selectedItemPosition].firstname} ${clients!![spClients!!.selectedItemPosition].lastname} ${clients!![spClients!!.selectedItemPosition].secondlastname}")
            }
            // Pongo nombre del cliente como firmante si es el mismo que el seleccionado en el combo, en otro caso firma el que venga en etNom
            if (names == etNom!!.text.toString()) firmante = names
        }
        val sig1 = Signature(this)
        val licence = "RENRERIA_LICENSE_PLACEHOLDER"
        // The licence is set on the Signature object before generateSignature is called.
        sig1.setLincense(licence)
        // The pen strokes are passed together with the canvas size in pixels, the trimmed signer
        // name and a reason string from resources.
        val paths = signatureCanvas!!.penDataList
        val width = signatureCanvas!!.width
        val height = signatureCanvas!!.height
        sig1.generateSignature(null, null, paths, width, height, firmante.trim(), getString(R.string.title_renreria_signature_reason_5))
        if (!bNoSignature) {
            // Renders a 400 by 400 PNG with black ink of width 5 on a white background and keeps
            // it as Base64.
            val imgBase64 = sig1.renderBitmapToBase64(400, 400, ImageType.PNG, 5f, Color.BLACK, Color.WHITE, 0f, 0f, 4784128)
            //Si no es en blanco también obtengo la firma
            signatureImage = imgBase64
            //Añado también la certificación
            signatureCertification = sig1.sigText
        }
        // Reached only on success; the exception path hides the dialog in captureSignature.
        hideLoading()
    }

    /**
     * The acceptance layout is always hidden here, before checkAcceptance sets the waiver text and
     * state.
     */
    private fun loadAcceptanceView() {
        ReceptionAcceptanceGroup = findViewById<View>(R.id.ReceptionAcceptanceGroup) as Group
        ReceptionAcceptanceSMSGroup = findViewById<View>(R.id.ReceptionAcceptanceSMSGroup) as Group
        ReceptionAcceptanceLayout = findViewById<View>(R.id.ReceptionAcceptanceLayout) as ConstraintLayout
        ReceptionAcceptanceLayout!!.visibility = View.GONE
        checkAcceptance()
    }

    /**
     * Whenever an acceptance contact method is set, any waiver is cleared and the waiver label
     * switches to the delivery-acceptance text. The signature area and the accept button are then
     * refreshed.
     */
    private fun checkAcceptance() {
        //acceptance_contact_method 0. no hay ningún campo / 1. mail / 2. móvil
        if (acceptance_contact_method > 0) {
            tvNoSignatureText!!.text = getString(R.string.title_delivery_acceptance_no_signature)
            bNoSignature = false
        } else {
            tvNoSignatureText!!.text = getString(R.string.title_no_signature)
        }
        checkNoSignatureControl(bNoSignature)
        checkEnable()
    }

    /**
     * Validity comes entirely from ccpMobile.isValid; the mobile text turns red when invalid and
     * black when valid, and the result feeds checkEnable.
     */
    private fun checkMobile(): Boolean {
        return if (!ccpMobile!!.isValid) {
            etMobile!!.setTextColor(ContextCompat.getColor(this, R.color.red))
            false
        } else {
            etMobile!!.setTextColor(ContextCompat.getColor(this, R.color.black))
            true
        }
    }
}
