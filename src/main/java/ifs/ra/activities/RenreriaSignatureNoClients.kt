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
import android.view.ViewGroup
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
 * Implements SyncHandlerDelegate so the vehicle-client fetch started in getClients can report back
 * through syncDone and catchHandlerMessage.
 */
class RenreriaSignatureNoClients : BaseActivity(),
    SyncHandlerDelegate {
    /**
     * Print on or off. It starts from printConfig.print, the ckPrint toggle flips it, and doAccept
     * writes it back into printConfig.print and also returns it as "print".
     */
    private var bPrint = false
    /**
     * The no-signature choice, flipped by chkNoSignature. checkAcceptance forces it to false
     * whenever an acceptance contact method is set.
     */
    private var bNoSignature = false
    /**
     * Set only by the answer to the save-client-data question in the accept flow, and returned as
     * "save_client_data".
     */
    private var bSaveClientData = false
    /**
     * Baseline email that dataHasChanged compares the email field against. loadClientData
     * overwrites it, so picking a client resets the baseline to that client's email.
     */
    private var vMail: String? = ""
    /**
     * Baseline ID number for dataHasChanged, taken from the "DNI" extra.
     */
    private var vDni: String? = ""
    private var client_name: String? = ""
    private var client_mobile: String? = ""
    /**
     * Client type passed to Dni.verifyDni when the ID number is checked.
     */
    private var client_type: Short = 0
    /**
     * A value of 1 disables the four client text fields at the end of getViews.
     */
    private var read_only_client = 0
    private var signatureCanvas // canvas para firmar
            : SignatureCaptureView? = null
    private var btncorrecto // botón de firmar
            : ImageView? = null
    private var btnlimpiar // botón de borrar firma
            : ImageView? = null
    private var btnCloseDialog: ImageView? = null
    /**
     * Set by any touch on the signature canvas and cleared by the clear button. captureSignature
     * only produces an image while it is true.
     */
    private var hasSigned = false
    private var isFromOutOfWorkshop = false
    /**
     * A value of 0 means pickup: it shows the out-of-workshop button and the pickup title. Any
     * other value selects the dropoff title.
     */
    private var outOfWorkshopType = 0
    /**
     * Returned as "out_of_workshop_entry_date" in both the cancel and the accept result, and
     * updated from the out-of-workshop screen's result.
     */
    private var out_of_workshop_date: Long = 0
    private var etDni // dni del cliente
            : EditText? = null
    private var tvdni: TextView? = null
    private var etNom // nombre del cliente
            : EditText? = null
    private var etEmail // email del cliente
            : EditText? = null
    private var ccpMobile // número de teléfono del cliente
            : CountryCodePicker? = null
    private var tvMobile: TextView? = null
    private var etMobile: EditText? = null
    private var ckPrint: ImageView? = null
    private var ckMail: ImageView? = null
    private var clDialogTitlebar: RelativeLayout? = null
    private var tvDialogTitle: TextView? = null
    private var btnPrintOptions: Button? = null
    private var btnMailOptions: Button? = null
    private var llPrintConfig: LinearLayout? = null
    private var llMailConfig: LinearLayout? = null
    private var spAdvisorPrinter: Spinner? = null
    private var spClientPrinter: Spinner? = null
    private var spWarehousePrinter: Spinner? = null
    private var printConfig: PrintConfig? = null
    /**
     * The mail flags received from the caller. They are only used to seed reportMailConfig and the
     * starting checkbox icons.
     */
    private var carMailConfig: CarMailConfig? = null
    /**
     * The mail flags that the checkboxes toggle and that doAccept returns as "report_mail_config".
     */
    private var reportMailConfig: ReportMailConfig? = null
    /**
     * Views tagged "horizontal_line" inside the signing panel, recolored by setBrandColor.
     */
    private var hlviews: ArrayList<View?>? = null
    private var llNoSignature: RelativeLayout? = null
    private var chkNoSignature: ImageView? = null
    private var rlSignature: RelativeLayout? = null
    private var workfile_id: Long = 0
    private var branch_id: Long = 0
    private var vehicle_id: Long = 0
    private var client_id: Long = 0
    private var owner_id: Long = 0

    // Vehicle clients
    private var spClients: Spinner? = null
    /**
     * Vehicle clients shown in the spinner. Setting it to null or leaving it empty makes
     * setClientsSpinner start a new fetch.
     */
    private var clients: ArrayList<ifs.ra.obj.Client>? = ArrayList()
    /**
     * Not null while a fetch is running. syncDone and catchHandlerMessage compare against it to
     * recognise that fetch, then clear it.
     */
    private var handlerGetVehicleClients: SyncHandlerGetVehicleClients? = null
    /**
     * Built once for each non-empty client list. setClientsSpinner resets it to null when it
     * starts a fetch, so the next list rebuilds it.
     */
    private var vehicle_client_adapter: VehicleClientAdapter? = null
    private var btnEditClient: ImageView? = null
    private var btnAddClient: ImageView? = null
    private var btnOutOfWorkshop: ImageView? = null

    // Reception acceptance
    private var ReceptionAcceptanceLayout: ConstraintLayout? = null
    private var ReceptionAcceptanceGroup: Group? = null
    private var ReceptionAcceptanceSMSGroup: Group? = null
    /**
     * Acceptance contact method from the caller. Values 1 and 3 require a valid non-empty email
     * and values 2 and 3 require a valid mobile. Any value above 0 hides the signature canvas and
     * clears the no-signature choice.
     */
    private var acceptance_contact_method = 0
    /**
     * Base64 PNG of the signature. It stays empty unless generateSignature runs in signature mode
     * with no contact method.
     */
    private var signatureImage = ""
    /**
     * Certification text from the SDK, returned as "certification" only when it is not empty.
     */
    private var signatureCertification = ""
    private var tvNoSignatureText: TextView? = null
    private var llAgreeementNumber: LinearLayout? = null
    private var etAgreementNumber: EditText? = null

    /**
     * Entry point. The order matters: the fields filled by getBundle are read while getViews
     * builds the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so that tapping outside this dialog-style window does not
        // close it. The screen only ends through the close or accept buttons.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.renreria_signature_no_clients)
        getBundle()
        getViews()
    }

    private fun getBundle() {
        // Requires the launching Intent to carry extras; without them the !! throws.
        val extras = intent.extras!!
        vMail = extras.getString("MAIL")
        vDni = extras.getString("DNI")
        client_name = extras.getString("NOM")
        // The print config may be absent, in which case getViews hides the print controls.
        printConfig = extras.getParcelable("print_config")
        if (intent.hasExtra("car_mail_config")) {
            carMailConfig = extras.getParcelable("car_mail_config")
        }
        client_id = extras.getLong("client_id")
        owner_id = extras.getLong("owner_id")
        vehicle_id = extras.getLong("vehicle_id")
        // Must not be null, because getViews loads it into the phone picker with a !! assertion.
        client_mobile = extras.getString("client_mobile")
        client_type = extras.getShort("client_type")
        read_only_client = extras.getInt("read_only_client")
        acceptance_contact_method = extras.getInt("acceptance_contact_method")
        isFromOutOfWorkshop = extras.getBoolean("isFromOutOfWorkshop")
        outOfWorkshopType = extras.getInt("outOfWorkshopType")
        // The optional extras keep their default of 0 when they are missing.
        if (intent.hasExtra("workfile_id")) {
            workfile_id = extras.getLong("workfile_id")
        }
        if (intent.hasExtra("out_of_workshop_date")) {
            out_of_workshop_date = extras.getLong("out_of_workshop_date")
        }
        if (intent.hasExtra("branch_id")) {
            branch_id = extras.getLong("branch_id")
        }
    }

    private fun getViews() {
        if (printConfig != null) {
            // Printing starts on only when the caller's config has print equal to 1.
            bPrint = printConfig!!.print == 1
        }
        // A report mail config is always created, so the mail checkboxes always have an object to
        // toggle. It copies the caller's three flags when they are given.
        reportMailConfig = ReportMailConfig()
        if (carMailConfig != null) {
            reportMailConfig!!.client = carMailConfig!!.client
            reportMailConfig!!.advisor = carMailConfig!!.advisor
            reportMailConfig!!.warehouse = carMailConfig!!.warehouse
        }
        signatureCanvas = findViewById<View>(R.id.signatureCanvas) as SignatureCaptureView
        signatureCanvas!!.setInkWidth(5f)
        signatureCanvas!!.setInkColor(Color.BLACK)
        signatureCanvas!!.setTouchEnabled(true);
        // Any touch on the canvas counts as signing and enables accept and clear directly, without
        // going through checkEnable. Returning false leaves the touch to the canvas so the stroke
        // is still drawn.
        signatureCanvas!!.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            hasSigned = true
            btncorrecto!!.setEnabled(true)
            Theme.setImageViewEnabled(this@RenreriaSignatureNoClients, btncorrecto, true)
            Theme.setImageViewEnabled(this@RenreriaSignatureNoClients, btnlimpiar, true)
            false
        })
        btnOutOfWorkshop = findViewById<View>(R.id.btnOutOfWorkshop) as ImageView
        Theme.setImageViewEnabled(this@RenreriaSignatureNoClients, btnOutOfWorkshop, true)
        // The out-of-workshop button is shown only for pickups coming from the out-of-workshop
        // flow.
        if (isFromOutOfWorkshop && outOfWorkshopType == 0) {
            btnOutOfWorkshop!!.visibility = View.VISIBLE
        }
        // Opens the out-of-workshop screen with the current date, type, workfile and branch.
        // onActivityResult reads a returned date under Globals.CODE_OUTOFWHORKSHOPDATE.
        btnOutOfWorkshop!!.setOnClickListener { v: View? ->
            val i = Intent(
                this@RenreriaSignatureNoClients,
                OutOfWorkshop::class.java
            )
            val b = Bundle()
            b.putLong("out_of_workshop_date", out_of_workshop_date)
            b.putInt("out_of_workshop", outOfWorkshopType)
            b.putLong("workfile_id", workfile_id)
            b.putLong("branch_id", branch_id)
            i.putExtras(b)
            startActivityForResult(
                i,
                136
            )
        }
        btnlimpiar = findViewById<View>(R.id.btnlimpiar) as ImageView
        btncorrecto = findViewById<View>(R.id.btncorrecto) as ImageView
        // Accept starts disabled until a signature, a no-signature choice or checkEnable turns it
        // on.
        btncorrecto!!.setEnabled(false)
        btnCloseDialog = findViewById<View>(R.id.btnCloseDialog) as ImageView
        clDialogTitlebar = findViewById<View>(R.id.clDialogTitlebar) as RelativeLayout?
        etDni = findViewById<View>(R.id.etDni) as EditText
        tvdni = findViewById<View>(R.id.tvdni) as TextView
        etNom = findViewById<View>(R.id.etNom) as EditText
        etEmail = findViewById<View>(R.id.email) as EditText
        tvMobile = findViewById<View>(R.id.tvMobile) as TextView
        etMobile = findViewById<View>(R.id.etMobile) as EditText
        etDni!!.setText(vDni)
        etNom!!.setText(client_name)
        etEmail!!.setText(vMail)
        etDni!!.isSingleLine = true
        // Forces the ID number to upper case as it is typed.
        Utils.setFilter(etDni, InputFilter.AllCaps())
        etNom!!.isSingleLine = true
        etEmail!!.isSingleLine = true
        etMobile!!.isSingleLine = true
        ccpMobile = findViewById<View>(R.id.ccpMobile) as CountryCodePicker
        // Links the picker to the mobile field, so the validity check and the full number used
        // later cover what is typed there.
        ccpMobile!!.registerPhoneNumberTextView(etMobile as TextView?)
        // The default country comes from the global setting and is applied before the stored
        // mobile number is loaded into the picker.
        ccpMobile!!.setDefaultCountryUsingNameCode(Globals.getvCountry())
        ccpMobile!!.resetToDefaultCountry()
        ccpMobile!!.fullNumber = client_mobile!!
        ckPrint = findViewById<View>(R.id.ckPrint) as ImageView
        ckPrint!!.setImageResource(R.drawable.print)
        ckMail = findViewById<View>(R.id.ckMail) as ImageView
        ckMail!!.setImageResource(R.drawable.mail)
        // The ID label and field are hidden when Globals.isGb() is true. The document check still
        // runs on whatever the field holds.
        if (Globals.isGb()) {
            etDni!!.visibility = View.GONE
            tvdni!!.visibility = View.GONE
        }
        Theme.setImageViewEnabled(this@RenreriaSignatureNoClients, btnlimpiar, false)
        tvDialogTitle = findViewById<View>(R.id.tvDialogTitle) as TextView
        tvDialogTitle!!.text = getString(R.string.title_reception_signature)
        // Picks the title: reception by default, or pickup or dropoff when coming from the
        // out-of-workshop flow, according to outOfWorkshopType.
        if (isFromOutOfWorkshop) {
            if (outOfWorkshopType == 0) {
                tvDialogTitle!!.text = getString(R.string.title_out_of_workshop_signature_pickup)
            } else {
                tvDialogTitle!!.text = getString(R.string.title_out_of_workshop_signature_dropoff)
            }
        }
        // Clears the drawing, resets hasSigned and disables accept and clear until the canvas is
        // touched again.
        btnlimpiar!!.setOnClickListener { v: View? ->
            signatureCanvas!!.clear()
            hasSigned = false
            btncorrecto!!.setEnabled(false)
            Theme.setImageViewEnabled(this@RenreriaSignatureNoClients, btncorrecto, false)
            Theme.setImageViewEnabled(this@RenreriaSignatureNoClients, btnlimpiar, false)
        }
        // Accept flow. If email, mobile or ID differ from the values received, the user is asked
        // whether to save them. "Yes" runs the contact-method checks, the mobile check and the
        // document check before saving. "No" skips every check. In every path captureSignature
        // runs before doAccept so the image is ready when the result is built.
        btncorrecto!!.setOnClickListener { v: View? ->
            if (dataHasChanged()) {
                Utils.showTwoButtonsMessage(
                    this@RenreriaSignatureNoClients,
                    getString(R.string.title_save_data_to_client),
                    getString(R.string.si),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        //Reception acceptance
                        if (acceptance_contact_method == 2 || acceptance_contact_method == 3) {
                            // For contact methods 2 and 3, an empty or invalid mobile ends the
                            // flow with only the dialog closed. No message is shown and the screen
                            // stays open.
                            if (etMobile!!.text.toString().length == 0) return@OnClickListener
                            if (!ccpMobile!!.isValid) return@OnClickListener
                        }
                        if (acceptance_contact_method == 1 || acceptance_contact_method == 3) {
                            // For contact methods 1 and 3, an empty or invalid email ends the flow
                            // silently in the same way.
                            if (etEmail!!.text.toString().length == 0) return@OnClickListener
                            if (!isEmailValid) return@OnClickListener
                        }
                        // A mobile that is filled in but invalid shows the wrong-mobile message,
                        // whatever the contact method.
                        if (etMobile!!.text.toString().length > 0) {
                            if (!ccpMobile!!.isValid) {
                                Utils.showMessage(
                                    getString(R.string.title_wrong_mobile),
                                    getString(R.string.title_ok),
                                    this@RenreriaSignatureNoClients
                                )
                                return@OnClickListener
                            }
                        }
                        // isDocumentValid shows its own message and focuses the ID field when it
                        // fails.
                        if (!isDocumentValid) return@OnClickListener
                        bSaveClientData = true
                        captureSignature()
                        doAccept()
                    },
                    getString(R.string.no),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        bSaveClientData = false
                        captureSignature()
                        doAccept()
                    },
                    false
                )
            } else {
                captureSignature()
                doAccept()
            }
        }
        // Close returns RESULT_CANCELED with status "cancel", and still passes back the current
        // out-of-workshop date.
        btnCloseDialog!!.setOnClickListener { v: View? ->
            val b = Bundle()
            //result fail
            b.putString("status", "cancel")
            val i = Intent()
            i.putExtras(b)
            i.putExtra("out_of_workshop_entry_date", out_of_workshop_date)
            setResult(RESULT_CANCELED, i)
            finish()
        }
        // Each text watcher reruns checkEnable after the edit, so the accept button follows the
        // current field contents.
        etDni!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                checkEnable()
            }
        })
        etNom!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                checkEnable()
            }
        }
        )
        etEmail!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                checkEnable()
            }
        })
        etMobile!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // checkMobile runs first so the mobile text is recolored red or black, then the
                // button state is recomputed.
                checkMobile()
                checkEnable()
            }
        }
        )
        // Toggling print updates the icon and shows or hides the print options button through
        // checkPrintControl.
        ckPrint!!.setOnClickListener { v: View? ->
            bPrint = !bPrint
            checkPrintControl(bPrint)
        }
        btnPrintOptions = findViewById<View>(R.id.btnPrintOptions) as Button
        llPrintConfig = findViewById<View>(R.id.llPrintConfig) as LinearLayout
        llPrintConfig!!.visibility = View.GONE
        // compoundDrawables is ordered left, top, right, bottom, so index 2 is the arrow on the
        // right, tinted with the secondary color.
        val ds = btnPrintOptions!!.compoundDrawables
        val d = ds[2]
        if (d != null) d.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
        // Opening one options panel closes the other, so at most one of print and mail is
        // expanded.
        btnPrintOptions!!.setOnClickListener { v: View? ->
            llPrintConfig!!.visibility =
                if (llPrintConfig!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            closeMailOptions()
            checkPrintOptionsButton()
        }
        // With no config or an empty printer list, printing is forced off, the print toggle is
        // hidden and the mail icon loses its margins so it takes the freed place.
        if (printConfig == null || printConfig!!.printers == null || printConfig!!.printers.size <= 0) {
            bPrint = false
            ckPrint!!.visibility = View.GONE
            checkPrintControl(false)
            var params = ckMail!!.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            ckMail!!.layoutParams = params
        } else {
            ckPrint!!.visibility = View.VISIBLE
        }
        // The client, advisor and warehouse spinners each get their own adapter over the same
        // printer list. Choosing an item stores that printer's id into the matching field of
        // printConfig.
        if (printConfig != null && printConfig!!.printers != null && printConfig!!.printers.size > 0) {
            checkPrintControl(printConfig!!.print == 1)
            // Impresora para el cliente
            spClientPrinter = findViewById<View>(R.id.spClientPrinter) as Spinner
            val adapter = PrinterAdapter(this)
            adapter.setNotifyOnChange(true)
            adapter.clear()
            for (i in printConfig!!.printers.indices) adapter.add(printConfig!!.printers[i])
            adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            spClientPrinter!!.adapter = adapter
            spClientPrinter!!.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // The size check keeps the lookup from running on an empty list. The
                        // position indexes printConfig.printers directly, which matches the
                        // adapter because both are filled in the same order.
                        if (printConfig!!.printers.size > 0) {
                            printConfig!!.client_printer_id =
                                (printConfig!!.printers[position] as Printer).id
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            // Preselects the stored client printer. An id not in the list maps to position 0, the
            // first printer.
            spClientPrinter!!.setSelection(getPrinterPosition(printConfig!!.client_printer_id))
            // Impresora para el asesor
            spAdvisorPrinter = findViewById<View>(R.id.spAdvisorPrinter) as Spinner
            val adapterAdv = PrinterAdapter(this)
            adapterAdv.setNotifyOnChange(true)
            adapterAdv.clear()
            for (i in printConfig!!.printers.indices) adapterAdv.add(printConfig!!.printers[i])
            adapterAdv.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            spAdvisorPrinter!!.adapter = adapterAdv
            spAdvisorPrinter!!.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (printConfig!!.printers.size > 0) {
                            printConfig!!.advisor_printer_id =
                                (printConfig!!.printers[position] as Printer).id
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            spAdvisorPrinter!!.setSelection(getPrinterPosition(printConfig!!.advisor_printer_id))
            // Impresora para el almacén
            spWarehousePrinter = findViewById<View>(R.id.spWarehousePrinter) as Spinner
            val adapterWha = PrinterAdapter(this)
            adapterWha.setNotifyOnChange(true)
            adapterWha.clear()
            for (i in printConfig!!.printers.indices) adapterWha.add(printConfig!!.printers[i])
            adapterWha.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
            spWarehousePrinter!!.adapter = adapterWha
            spWarehousePrinter!!.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (printConfig!!.printers.size > 0) {
                            printConfig!!.warehouse_printer_id =
                                (printConfig!!.printers[position] as Printer).id
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            spWarehousePrinter!!.setSelection(
                getPrinterPosition(
                    printConfig!!.warehouse_printer_id
                )
            )
            // The three print-target checkboxes each flip a 0/1 flag on printConfig and redraw
            // their icon. For example, print_client 1 becomes 0 and shows the empty box.
            val ckpc = findViewById<View>(R.id.chkPrintClient) as ImageView
            checkControl(ckpc, printConfig!!.print_client == 1)
            ckpc.setOnClickListener(View.OnClickListener { v: View? ->
                printConfig!!.print_client =
                    if (printConfig!!.print_client == 1) 0 else 1
                checkControl(ckpc, printConfig!!.print_client == 1)
            })
            val ckpa = findViewById<View>(R.id.chkPrintAdvisor) as ImageView
            checkControl(ckpa, printConfig!!.print_advisor == 1)
            ckpa.setOnClickListener(View.OnClickListener { v: View? ->
                printConfig!!.print_advisor =
                    if (printConfig!!.print_advisor == 1) 0 else 1
                checkControl(ckpa, printConfig!!.print_advisor == 1)
            })
            val ckpw = findViewById<View>(R.id.chkPrintWarehouse) as ImageView
            checkControl(ckpw, printConfig!!.print_warehouse == 1)
            ckpw.setOnClickListener(View.OnClickListener { v: View? ->
                printConfig!!.print_warehouse =
                    if (printConfig!!.print_warehouse == 1) 0 else 1
                checkControl(ckpw, printConfig!!.print_warehouse == 1)
            })
        } else {
            checkPrintControl(false)
        }
        // Mail config
        btnMailOptions = findViewById<View>(R.id.btnMailOptions) as Button
        llMailConfig = findViewById<View>(R.id.llMailConfig) as LinearLayout
        llMailConfig!!.visibility = View.GONE
        val dsMail = btnMailOptions!!.compoundDrawables
        val dMail = dsMail[2]
        if (dMail != null) {
            dMail.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
        }
        btnMailOptions!!.setOnClickListener { v: View? ->
            llMailConfig!!.visibility =
                if (llMailConfig!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            closePrintOptions()
            checkMailOptionsButton()
        }
        // Client Mail:
        val ckmc = findViewById<View>(R.id.chkMailClient) as ImageView
        // The icon starts from the caller's flag, but clicks toggle reportMailConfig, which was
        // seeded from the same flag, so the two agree at the start. Without carMailConfig the icon
        // keeps its layout default.
        if (carMailConfig != null) {
            checkControl(ckmc, carMailConfig!!.client == 1)
        }
        ckmc.setOnClickListener(View.OnClickListener { v: View? ->
            if (reportMailConfig != null) {
                reportMailConfig!!.client =
                    if (reportMailConfig!!.client == 1) 0 else 1
                checkControl(ckmc, reportMailConfig!!.client == 1)
            }
        })
        // Advisor Mail:
        val ckma = findViewById<View>(R.id.chkMailAdvisor) as ImageView
        if (carMailConfig != null) {
            checkControl(ckma, carMailConfig!!.advisor == 1)
        }
        ckma.setOnClickListener(View.OnClickListener { v: View? ->
            if (reportMailConfig != null) {
                reportMailConfig!!.advisor =
                    if (reportMailConfig!!.advisor == 1) 0 else 1
                checkControl(ckma, reportMailConfig!!.advisor == 1)
            }
        })
        // Warehouse Mail:
        val ckmw = findViewById<View>(R.id.chkMailWarehouse) as ImageView
        if (carMailConfig != null) {
            checkControl(ckmw, carMailConfig!!.warehouse == 1)
        }
        ckmw.setOnClickListener(View.OnClickListener { v: View? ->
            if (reportMailConfig != null) {
                reportMailConfig!!.warehouse =
                    if (reportMailConfig!!.warehouse == 1) 0 else 1
                checkControl(ckmw, reportMailConfig!!.warehouse == 1)
            }
        })
        val btnLogo = findViewById<View>(R.id.btnlogo) as ImageView
        val pnlSign = findViewById<View>(R.id.linearLayout1) as LinearLayout
        // Collects the separator lines by tag so setBrandColor can paint them all.
        hlviews = Utils.getViewsByTag(pnlSign as ViewGroup, "horizontal_line") // line objects
        llNoSignature = findViewById<View>(R.id.llNoSignature) as RelativeLayout
        llAgreeementNumber = findViewById<View>(R.id.llAgreeementNumber) as LinearLayout
        chkNoSignature = findViewById<View>(R.id.chkNoSignature) as ImageView
        etAgreementNumber = findViewById<View>(R.id.etAgreementNumber) as EditText
        rlSignature = findViewById<View>(R.id.rlSignature) as RelativeLayout
        tvNoSignatureText = findViewById<View>(R.id.tvNoSignatureText) as TextView?
        if (Globals.getvMandatorySignature() != 0 && Globals.getvMandatorySignature() != 2) {
            llNoSignature!!.visibility = View.GONE
        } else {
            chkNoSignature!!.setOnClickListener(View.OnClickListener { v: View? ->
                bNoSignature = !bNoSignature
                checkEnable()
                checkNoSignatureControl(bNoSignature)
            })
            llNoSignature!!.visibility = View.VISIBLE
            llAgreeementNumber!!.visibility = View.GONE
        }
        // The agreement number is watched because, at a VGF branch, no-signature needs a non-empty
        // agreement number before accept is enabled.
        etAgreementNumber!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                checkEnable()
            }
        })
        // A DMS setting of 1 applies field length limits from the client field definitions.
        var dms = Globals.getvDMS(this)
        if (dms != null && dms == 1) {
            changeFieldProperties()
        }
        // Evaluated only for its side effect: the getter recolors the email text red or black.
        isEmailValid
        btnEditClient = findViewById<View>(R.id.btnEditClient) as ImageView?
        btnAddClient = findViewById<View>(R.id.btnAddClient) as ImageView?
        setClientsSpinner()
        // Edit opens the client screen for the client selected in the spinner when that index is
        // valid; otherwise it uses the current client_id.
        btnEditClient!!.setOnClickListener { v: View? ->
            if (!clients.isNullOrEmpty() && clients!!.size > spClients!!.selectedItemPosition) {
                client_id = clients!![spClients!!.selectedItemPosition].id
            }
            openClientActivity()
        }
        Theme.setImageViewEnabled(this, btnEditClient, true)
        // An id of 0 opens the client screen without an existing client, to add one.
        btnAddClient!!.setOnClickListener { v: View? ->
            client_id = 0
            openClientActivity()
        }
        Theme.setImageViewEnabled(this, btnAddClient, true)
        // loadAcceptanceView runs after all views are bound, because it may reset bNoSignature and
        // calls checkNoSignatureControl and checkEnable. These are then called again to settle the
        // final state.
        setBrandColor()
        loadAcceptanceView()
        checkNoSignatureControl(bNoSignature)
        checkEnable()
        // The read-only lock is applied last, after the fields have been filled.
        if (read_only_client == 1) {
            lockFields(false)
        }
    }

    /**
     * Passing false disables all four client fields and passing true enables them. The DNI, name,
     * email and mobile fields change together.
     */
    private fun lockFields(isEditable: Boolean) {
        etDni!!.isEnabled = isEditable
        etNom!!.isEnabled = isEditable
        etEmail!!.isEnabled = isEditable
        etMobile!!.isEnabled = isEditable
    }

    /**
     * Callback for the sync handler. A successful fetch replaces the list and rebuilds the spinner
     * only when it returned at least one client; an empty result leaves the list as it was. A
     * failure that was not cancelled goes to Utils.checkAccess.
     */
    override fun syncDone(isOk: Boolean, handler: SyncHandler) {
        if (isOk) {
            if (handler === handlerGetVehicleClients) {
                if (handlerGetVehicleClients!!.clients != null && handlerGetVehicleClients!!.clients.isNotEmpty()) {
                    clients = handlerGetVehicleClients!!.clients
                    setClientsSpinner()
                }
            }
        } else {
            if (!handler.cancelled) {
                Utils.checkAccess(this, handler)
            }
        }
        // The handler reference is cleared whatever the outcome, so a later fetch creates a new
        // one.
        if (handler === handlerGetVehicleClients) handlerGetVehicleClients = null
        // The progress dialog from getClients is dismissed only while the activity is not
        // finishing.
        if (!Utils.checkActivityIsFinishing(this)) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
        // A duplicate-element error on the "vat_number" field shows the tax-id-exists message.
        // Other error messages are not shown here.
        if (handler.errorMessage != null) {
            if (handler.errorMessage!!.equals(
                    "00010_ELEMENT_ALREADY_EXISTS",
                    ignoreCase = true
                ) && handler.field.equals("vat_number", true)
            ) {
                if (!Utils.checkActivityIsFinishing(this)) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                }
                Utils.showMessage(
                    getString(R.string.title_cif_exists),
                    "OK",
                    this
                )
            }
        }
    }

    /**
     * The fetch handler reference is cleared and the handler's message goes to
     * Utils.parseHandlerMessage.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetVehicleClients) handlerGetVehicleClients = null
        Utils.parseHandlerMessage(this@RenreriaSignatureNoClients, handler.getErrorMessage())
    }

    /**
     * Decides whether accept is enabled. Base rule: a VGF branch with no-signature and an empty
     * agreement number blocks it; otherwise it needs a signature, no-signature or a contact
     * method, plus a non-empty name and a valid email, where an empty email counts as valid.
     * Contact-method rules then override the base rule.
     */
    private fun checkEnable() {
        val cliname = etNom!!.text.toString()
        val agreementnumber = etAgreementNumber!!.text.toString()
        if ((bNoSignature && CheckDealerType.IsVGF(
                this,
                branch_id
            )) && agreementnumber.length == 0
        ) {
            btncorrecto!!.isEnabled = false
            Theme.setImageViewEnabled(this, btncorrecto, false)
        } else if ((hasSigned || bNoSignature || acceptance_contact_method > 0)
            && !cliname.equals("", ignoreCase = true) && isEmailValid
        ) {
            btncorrecto!!.isEnabled = true
            Theme.setImageViewEnabled(this, btncorrecto, true)
        } else {
            btncorrecto!!.isEnabled = false
            Theme.setImageViewEnabled(this, btncorrecto, false)
        }
        //Reception acceptance
        if (acceptance_contact_method == 1 || acceptance_contact_method == 3) {
            if (isEmailValid && !etEmail!!.text.toString().equals("", ignoreCase = true)) {
                btncorrecto!!.isEnabled = true
            } else {
                btncorrecto!!.isEnabled = false
            }
            Theme.setImageViewEnabled(
                this@RenreriaSignatureNoClients,
                btncorrecto,
                btncorrecto!!.isEnabled
            )
        }
        // Method 2 enables accept exactly when the mobile is valid. Method 3 keeps the email
        // result only if the mobile is valid and disables accept otherwise. checkMobile also
        // recolors the mobile field.
        if (acceptance_contact_method == 2 || acceptance_contact_method == 3) {
            if (!checkMobile()) {
                btncorrecto!!.isEnabled = false
            } else if (acceptance_contact_method == 3 && btncorrecto!!.isEnabled) {
                btncorrecto!!.isEnabled = true
            } else if (acceptance_contact_method == 2) {
                btncorrecto!!.isEnabled = true
            }
            Theme.setImageViewEnabled(
                this@RenreriaSignatureNoClients,
                btncorrecto,
                btncorrecto!!.isEnabled
            )
        }
    }

    /**
     * Applies the theme colors. The casts require the options buttons' backgrounds to be
     * GradientDrawable; each gets a 4-pixel stroke in the secondary color.
     */
    private fun setBrandColor() {
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(
            this,
            btnCloseDialog,
            true,
            Theme.getTextColor(),
            Theme.getTextColor()
        )
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
        val bgPrint = btnPrintOptions!!.background as GradientDrawable
        bgPrint.setStroke(4, Theme.getSecondaryColor())
        val bgMail = btnMailOptions!!.background as GradientDrawable
        bgMail.setStroke(4, Theme.getSecondaryColor())
        Theme.setImageViewEnabled(this, chkNoSignature, true)
        Theme.setImageViewEnabled(this, ckMail, true)
        Theme.setImageViewEnabled(this, ckMail, true)
        for (v in hlviews!!) {
            v!!.setBackgroundColor(Theme.getSecondaryColor())
        }
    }

    /**
     * An empty email counts as valid, and only a non-empty address rejected by Utils.isEmailValid
     * fails. Every read also recolors the field, red when invalid and black otherwise.
     */
    private val isEmailValid: Boolean
        get() {
            var valid = true
            if (!etEmail!!.text.toString().equals(
                    "",
                    ignoreCase = true
                ) && !Utils.isEmailValid(etEmail!!.text.toString())
            ) {
                valid = false
                etEmail!!.setTextColor(ContextCompat.getColor(this, R.color.red))
            } else {
                etEmail!!.setTextColor(ContextCompat.getColor(this, R.color.black))
            }
            return valid
        }
    /**
     * An empty ID fails only when the required-id setting is 1 or 3. A non-empty ID must pass
     * Dni.verifyDni for this client type and the global country. Each failure shows a message and
     * focuses the field, so this getter is read only in the save path.
     */
    private val isDocumentValid: Boolean
        get() {
            var valid = true
            if (etDni!!.text.toString().compareTo("") == 0
                && (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3)
            ) {
                valid = false
                Utils.showMessage(getString(R.string.comentario2), "OK", this)
                etDni!!.requestFocus()
            } else if (etDni!!.text.toString().compareTo("") != 0) {
                if (!Dni.verifyDni(
                        etDni!!.text.toString(),
                        0L,
                        client_type.toInt(),
                        Globals.getvCountry()
                    )
                ) {
                    valid = false
                    Utils.showMessage(
                        getString(R.string.title_error_dni),
                        getString(R.string.title_ok),
                        this
                    )
                    etDni!!.requestFocus()
                }
            }
            return valid
        }

    /**
     * Validity comes entirely from the country code picker linked to the mobile field. The text
     * turns red when invalid and black otherwise.
     */
    private fun checkMobile(): Boolean {
        var valid = true
        if (!ccpMobile!!.isValid) {
            valid = false
            etMobile!!.setTextColor(ContextCompat.getColor(this, R.color.red))
        } else {
            etMobile!!.setTextColor(ContextCompat.getColor(this, R.color.black))
        }
        return valid
    }

    /**
     * Builds the success result. vehicle_client_id is the selected spinner client only when
     * vehicle clients are on and the selection is in range, and 0 otherwise.
     */
    private fun doAccept() {
        val b = Bundle()
        b.putString("status", "done")
        b.putString("email", etEmail!!.text.toString())
        b.putString("dnifirma", etDni!!.text.toString())
        b.putString("nomfirma", etNom!!.text.toString())
        b.putString("client_mobile", ccpMobile!!.fullNumberWithPlus)
        b.putInt("acceptance_contact_method", acceptance_contact_method)
        if (Globals.getvVehicleClients() == 1) {
            if (!clients.isNullOrEmpty() && clients!!.size > spClients!!.selectedItemPosition) {
                val id = clients!![spClients!!.selectedItemPosition].id
                b.putLong("vehicle_client_id", id)
            } else {
                b.putLong("vehicle_client_id", 0L)
            }
        } else {
            b.putLong("vehicle_client_id", 0L)
        }
        b.putBoolean("print", bPrint)
        b.putBoolean("save_client_data", bSaveClientData)
        //update printConfig
        if (printConfig != null) {
            // Copies the toggle back into the config so the returned print_config matches the
            // returned "print" flag.
            printConfig!!.print = if (bPrint) 1 else 0
        }
        b.putParcelable("print_config", printConfig)
        b.putParcelable("report_mail_config", reportMailConfig)
        // "firma" is sent only in signature mode with a rendered image. Otherwise the agreement
        // number is sent instead, which may be empty.
        if (!bNoSignature && signatureImage.isNotEmpty()) {
            b.putString("firma", signatureImage)
        } else {
            b.putString("agreement_number", etAgreementNumber!!.text.toString())
        }
        if (signatureCertification.isNotEmpty()) {
            b.putString("certification", signatureCertification)
        }
        // The out-of-workshop flag is added only when true, so a caller reading it gets false when
        // it is absent.
        if (isFromOutOfWorkshop) {
            b.putBoolean("isFromOutOfWorkshop", isFromOutOfWorkshop)
        }
        val i = Intent()
        i.putExtras(b)
        i.putExtra("out_of_workshop_entry_date", out_of_workshop_date)
        setResult(RESULT_OK, i)
        finish()
    }

    private fun dataHasChanged(): Boolean {
        var same = true
        if (vMail.equals(etEmail!!.text.toString(), ignoreCase = true) && ccpMobile!!.sameNumbers(client_mobile) && vDni.equals(
                etDni!!.text.toString(),
                true
            )
        ) {
            same = false
        }
        return same
    }

    /**
     * For each client field definition named "mail", its length becomes the email field's maximum
     * length. A null length on that definition throws.
     */
    fun changeFieldProperties() {
        for (i in Globals.getvClientDefinitions().indices) {
            val cd: FieldDefinition = Globals.getvClientDefinitions()[i] as FieldDefinition
            if (cd.name.equals("mail", ignoreCase = true)) {
                Utils.setFilter(etEmail, InputFilter.LengthFilter(cd.length!!))
            }
        }
    }

    /**
     * Turning print off also collapses the print panel. The options button is visible only while
     * printing is on, and its arrow is redrawn afterwards.
     */
    fun checkPrintControl(printControl: Boolean) {
        if (printControl) {
            ckPrint!!.setImageResource(R.drawable.print_ok)
        } else {
            ckPrint!!.setImageResource(R.drawable.print)
            llPrintConfig!!.visibility = View.GONE
        }
        btnPrintOptions!!.visibility = if (printControl) View.VISIBLE else View.GONE
        checkPrintOptionsButton()
    }

    /**
     * Only the icon differs between checked and unchecked; both branches draw the view as enabled.
     */
    fun checkControl(control: ImageView, enable: Boolean) {
        if (enable) {
            control.setImageResource(R.drawable.checkbox_checked)
            Theme.setImageViewEnabled(this, control, true)
        } else {
            control.setImageResource(R.drawable.checkbox)
            Theme.setImageViewEnabled(this, control, true)
        }
    }

    /**
     * Linear search by printer id. Not finding the id returns 0, so the first printer is selected.
     */
    fun getPrinterPosition(printer_id: Long): Int {
        for (i in printConfig!!.printers.indices) {
            if (printer_id == (printConfig!!.printers[i] as Printer).id) return i
        }
        return 0
    }

    /**
     * The arrow points down while the print panel is collapsed and up while it is expanded, tinted
     * with the secondary color.
     */
    fun checkPrintOptionsButton() {
        if (llPrintConfig!!.visibility == View.GONE) {
            val arrow = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            arrow!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null)
        } else {
            val arrow = ContextCompat.getDrawable(this, R.drawable.arrow_up)
            arrow!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null)
        }
    }

    fun checkMailOptionsButton() {
        if (llMailConfig!!.visibility == View.GONE) {
            val arrow = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            arrow!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnMailOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null)
        } else {
            val arrow = ContextCompat.getDrawable(this, R.drawable.arrow_up)
            arrow!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnMailOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null)
        }
    }

    /**
     * Check status no signature
     */
    fun checkNoSignatureControl(status: Boolean) {
        // With no-signature off and no contact method, the unchecked box and the canvas are shown
        // and the agreement number is hidden. Otherwise the canvas is hidden. A checked
        // no-signature shows the checked box, a contact method hides the box, and a VGF branch
        // shows the agreement number in either case.
        if (!status && acceptance_contact_method <= 0) {
            chkNoSignature!!.setImageResource(R.drawable.checkbox)
            chkNoSignature!!.visibility = View.VISIBLE
            llAgreeementNumber!!.visibility = View.GONE
            rlSignature!!.visibility = View.VISIBLE
        } else {
            if (status) {
                chkNoSignature!!.setImageResource(R.drawable.checkbox_checked)
                chkNoSignature!!.visibility = View.VISIBLE
            } else if (acceptance_contact_method > 0) {
                chkNoSignature!!.visibility = View.GONE
            }
            rlSignature!!.visibility = View.GONE
            if (CheckDealerType.IsVGF(this, branch_id)) {
                llAgreeementNumber!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Collapses the print panel and resets its arrow, but only when the panel is open.
     */
    private fun closePrintOptions() {
        if (llPrintConfig!!.visibility == View.VISIBLE) {
            llPrintConfig!!.visibility = View.GONE
            val arrow = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            arrow!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null)
        }
    }

    private fun closeMailOptions() {
        if (llMailConfig!!.visibility == View.VISIBLE) {
            llMailConfig!!.visibility = View.GONE
            val arrow = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            arrow!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnMailOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null)
        }
    }

    /**
     * Looks the views up again on every call. With vehicle clients off, the label, spinner and
     * edit and add buttons are hidden. With an empty or null list, a fetch starts and syncDone
     * calls back here once clients arrive.
     */
    private fun setClientsSpinner() {
        spClients = findViewById<View>(R.id.spClients) as Spinner?
        val tv = findViewById<View>(R.id.tvClient) as TextView
        if (Globals.getvVehicleClients() == 0) {
            tv.visibility = View.GONE
            spClients!!.visibility = View.GONE
            btnEditClient!!.visibility = View.GONE
            btnAddClient!!.visibility = View.GONE
        } else {
            tv.visibility = View.VISIBLE
            spClients!!.visibility = View.VISIBLE
            btnEditClient!!.visibility = View.VISIBLE
            btnAddClient!!.visibility = View.VISIBLE
            var pos = 0
            if (clients == null || clients!!.size == 0) {
                getClients()
                vehicle_client_adapter = null
            } else {
                // When the adapter is built, pos becomes the index of the client whose id equals
                // client_id (the last match), and stays 0 when none matches.
                if (vehicle_client_adapter == null) {
                    vehicle_client_adapter = VehicleClientAdapter(this)
                    vehicle_client_adapter!!.setNotifyOnChange(true)
                    vehicle_client_adapter!!.clear()
                    for (i in clients!!.indices) {
                        if (clients!![i].id == client_id) pos = i
                        vehicle_client_adapter!!.add(clients!![i])
                    }
                }
                vehicle_client_adapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
                spClients!!.adapter = vehicle_client_adapter
                spClients!!.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Each selection copies that client's data into the text fields.
                            if (this@RenreriaSignatureNoClients.clients!!.size > 0)
                                loadClientData(position)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                spClients!!.setSelection(pos)
                vehicle_client_adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Positions outside the list are ignored. The name joins first name, last name and second last
     * name with single spaces. Only vMail is updated as a baseline, and the client's readOnly flag
     * of 1 locks the fields while any other value unlocks them.
     */
    private fun loadClientData(pos: Int) {
        if (pos >= clients!!.size) return
        val client = clients!![pos] as ifs.ra.obj.Client

        //update values
        etDni!!.setText(client.vat_number)
        etNom!!.setText(client.firstname + " " + client.lastname + " " + client.secondlastname)
        etEmail!!.setText(client.mail)
        vMail = client.mail
        // Client data editable flag
        if (client.readOnly == 1) {
            lockFields(false)
        } else {
            lockFields(true)
        }
    }

    /**
     * Passes the vehicle, client and owner ids to the client screen. onActivityResult handles the
     * reply under Globals.CODE_CLIENTES.
     */
    private fun openClientActivity() {
        val intent = Intent(this, Client::class.java)
        val b = Bundle()
        b.putLong("vehicle_id", vehicle_id)
        b.putLong("client_id", client_id)
        b.putLong("owner_id", owner_id)
        intent.putExtras(b)
        startActivityForResult(intent, Globals.CODE_CLIENTES)
    }

    /**
     * Starts the fetch for this vehicle's clients and shows a progress dialog, which syncDone
     * dismisses.
     */
    fun getClients() {
        this.handlerGetVehicleClients =
            SyncHandlerGetVehicleClients(this@RenreriaSignatureNoClients, this)
        handlerGetVehicleClients!!.vehicle_id = vehicle_id
        handlerGetVehicleClients!!.start()
        val cancel = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        progressDialog = Utils.showNewProgressDialog(
            this@RenreriaSignatureNoClients, progressDialog,
            getString(R.string.titulo6)
        )
    }

    /**
     * After a successful client edit the list is cleared and the returned client_id is taken, so
     * setClientsSpinner fetches again and preselects that client.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Globals.CODE_CLIENTES && resultCode == RESULT_OK) {
            clients = null
            if (data != null && data.extras != null && data.hasExtra("client_id")) {
                client_id = data.extras!!.getLong("client_id")
            }
            setClientsSpinner()
        } else {
            if (requestCode == Globals.CODE_OUTOFWHORKSHOPDATE) {
                if (resultCode == RESULT_OK) {
                    val extras = data?.extras
                    if (extras != null) {
                        // The returned date arrives as a string. An empty string resets it to 0, a
                        // missing key leaves it unchanged, and a non-numeric string makes toLong
                        // throw.
                        if (extras.containsKey("out_of_workshop_entry_date")) {
                            if (extras.getString("out_of_workshop_entry_date") != "") {
                                out_of_workshop_date =
                                    extras.getString("out_of_workshop_entry_date")!!
                                        .toLong()
                            } else {
                                out_of_workshop_date = 0
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reception acceptance
     */
    private fun loadAcceptanceView() {
        // The acceptance layout is always hidden here, and the contact method only changes the
        // no-signature text and state through checkAcceptance.
        ReceptionAcceptanceGroup = findViewById(R.id.ReceptionAcceptanceGroup)
        ReceptionAcceptanceSMSGroup = findViewById(R.id.ReceptionAcceptanceSMSGroup)
        ReceptionAcceptanceLayout = findViewById(R.id.ReceptionAcceptanceLayout)
        ReceptionAcceptanceLayout!!.visibility = View.GONE
        checkAcceptance()
    }

    /**
     * With a contact method the no-signature text switches to the acceptance wording and
     * bNoSignature is cleared. The controls and the accept button are then recomputed.
     */
    private fun checkAcceptance() {
        if (acceptance_contact_method > 0) {
            tvNoSignatureText!!.text = getString(R.string.title_reception_acceptance_no_signature)
            bNoSignature = false
        } else {
            tvNoSignatureText!!.text = getString(R.string.title_no_signature)
        }
        checkNoSignatureControl(bNoSignature)
        checkEnable()
    }

    /**
     * Runs only when the canvas was touched. An SDK exception only hides the loading dialog, and
     * doAccept still follows, so the result then carries no new image.
     */
    private fun captureSignature() {
        if (hasSigned) {
            try {
                this@RenreriaSignatureNoClients.generateSignature()
            } catch (e: SignatureSDKException) {
                hideLoading()
            }
        }
    }

    /**
     * Builds the signature from the canvas pen data, its size, the name from the name field and a
     * reason string, under the SDK license. The 400 by 400 PNG image and certification text are
     * kept only in signature mode with no contact method. The loading dialog is shown before the
     * work starts and hidden when it ends.
     */
    @Throws(SignatureSDKException::class)
    private fun generateSignature() {
        loading((getString(R.string.title_loading)))
        val signature = Signature(this)
        val licence =
            "YOUR_RENRERIA_SIGNATURE_SDK_LICENSE"
        signature.setLincense(licence)
        val pens = signatureCanvas!!.penDataList
        signature.generateSignature(
            null,
            null,
            pens,
            signatureCanvas!!.width,
            signatureCanvas!!.height,
            etNom!!.text.toString(),
            getString(R.string.title_renreria_signature_reason_0)
        )
        if (!bNoSignature && acceptance_contact_method == 0) {
            signatureImage = signature.renderBitmapToBase64(
                400, 400, ImageType.PNG, 5f,
                Color.BLACK, Color.WHITE, 0f, 0f, 0x490000
            )
            signatureCertification = signature.sigText
        }
        hideLoading()
    }

    /**
     * Shows a progress dialog with the given text through Utils.showNewProgressDialog, replacing
     * any previous one held in progressDialog.
     */
    private fun loading(str: String) {
        val cancel = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, str)
    }

    /**
     * Left empty so the back key cannot close the screen; it ends only through close or accept.
     */
    override fun onBackPressed() {
        // Do nothing
    }
}
