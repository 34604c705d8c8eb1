/*
 * Runs a dialog-style screen where a client signs for a delivery, or skips signing, and picks
 * whether the report is printed and who gets it by mail. onCreate reads the launching intent's
 * extras into fields, then getViews wires the signature canvas, the print and mail toggles with
 * their collapsible option panels, and the theme colors. Print and mail choices live in the shared
 * printConfig and reportMailConfig objects, which click handlers change in place. Accept first
 * renders the signature through the SDK into a Base64 image plus certification text, then returns
 * everything with RESULT_OK; the close button returns RESULT_CANCELED.
 */
package ifs.ra.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renreria.signature.sdk.ImageType
import com.renreria.signature.sdk.Signature
import com.renreria.signature.sdk.SignatureCaptureView
import com.renreria.signature.sdk.exception.SignatureSDKException

import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.PrinterAdapter
import ifs.ra.obj.CarMailConfig
import ifs.ra.obj.PrintConfig
import ifs.ra.obj.ReportMailConfig

class DeliveryRenreriaSignature : BaseActivity() {

    private var signatureCanvas: SignatureCaptureView? = null
    private var btnlimpiar: ImageView? = null
    private var btncorrecto: ImageView? = null
    /**
     * Set by any touch on the canvas; captureSignature renders nothing while it is false.
     */
    private var hasSigned = false
    private var printConfig: PrintConfig? = null
    private var spClientPrinter: Spinner? = null
    private var spAdvisorPrinter: Spinner? = null
    private var btnPrintOptions: Button? = null
    private var btnMailOptions: Button? = null

    private var llPrintConfig: LinearLayout? = null
    private var llMailConfig: LinearLayout? = null

    private var reportMailConfig: ReportMailConfig? = null
    private var carMailConfig: CarMailConfig? = null

    private var ckMail: ImageView? = null
    private var ckPrint: ImageView? = null

    private var btnCloseDialog: ImageView? = null
    private var clDialogTitlebar: RelativeLayout? = null

    private var tvDialogTitle: TextView? = null

    private var vMail: String? = ""
    private var vDni: String? = ""
    private var client_name: String? = ""

    /**
     * Print toggle state, seeded from printConfig.print == 1 and flipped by ckPrint; doAccept
     * writes it back into printConfig.print as 1 or 0.
     */
    private var bPrint = false

    private var rlSignature: RelativeLayout? = null
    private var rlNoSignature: RelativeLayout? = null

    /**
     * Divider views tagged "horizontal_line", collected in getViews so setBrandColor can tint
     * them.
     */
    private var hlviews: ArrayList<View>? = null

    /**
     * True when the caller asked for no signature; like a positive acceptance_contact_method, it
     * hides the canvas and enables accept at once.
     */
    private var bNoSignature = false

    private var client_id: Long = 0
    private var vehicle_id: Long = 0

    /**
     * Base64 PNG from the SDK, empty until a render succeeds; doAccept returns it only when
     * non-empty.
     */
    private var signatureImage = ""
    private var signatureCertification = ""

    /**
     * 0 means the client signs on screen; any value above 0 shows the no-signature panel and keeps
     * the signature extras out of the result.
     */
    private var acceptance_contact_method = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so a touch outside the dialog window does not finish it; with
        // the empty onBackPressed, only the close and accept buttons end the screen.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.renreria_preview_signature)
        // getBundle has to run before getViews, because view setup reads printConfig,
        // reportMailConfig, bNoSignature and acceptance_contact_method.
        getBundle()
        getViews()
    }

    private fun getBundle() {
        val b = intent.extras
        // The extras bundle is required here; a launch without extras throws. A missing string key
        // leaves the matching field null.
        vMail = b!!.getString("client_mail")
        vDni = b.getString("client_dni")
        client_name = b.getString("client_name")
        printConfig = b.getParcelable("print_config")
        bNoSignature = b.getBoolean("no_signature")!!
        client_id = b.getLong("client_id")!!
        vehicle_id = b.getLong("vehicle_id")!!
        acceptance_contact_method = b.getInt("acceptance_contact_method")
        if (intent.hasExtra("car_mail_config")) {
            carMailConfig = b.getParcelable("car_mail_config")
        }

        // A fresh ReportMailConfig is always built, so the mail checkboxes have an object to
        // toggle; when a car config was passed, its client, advisor and warehouse flags seed it.
        reportMailConfig = ReportMailConfig()
        if (carMailConfig != null) {
            reportMailConfig!!.client = carMailConfig!!.client
            reportMailConfig!!.advisor = carMailConfig!!.advisor
            reportMailConfig!!.warehouse = carMailConfig!!.warehouse
        }

        if (printConfig != null) {
            // Only the value 1 turns printing on; 0 or any other value leaves it off.
            bPrint = printConfig!!.print == 1
        }
    }

    private fun getViews() {

        // Botones
        btnlimpiar = findViewById<View>(R.id.btnlimpiar) as ImageView
        btncorrecto = findViewById(R.id.btncorrecto)

        // Area de firma
        signatureCanvas = findViewById(R.id.signatureCanvas)
        // Ink width 5 and black ink match what generateSignature later asks the SDK to render.
        signatureCanvas!!.setInkWidth(5f)
        signatureCanvas!!.setInkColor(Color.BLACK)
        signatureCanvas!!.setTouchEnabled(true)
        // Any touch marks the signature as started and enables accept and clear; returning false
        // leaves the event unconsumed, so the canvas still draws the stroke.
        signatureCanvas!!.setOnTouchListener { view, motionEvent ->
            hasSigned = true
            btncorrecto!!.isEnabled = true
            Theme.setImageViewEnabled(this@DeliveryRenreriaSignature, btncorrecto, true)
            Theme.setImageViewEnabled(this@DeliveryRenreriaSignature, btnlimpiar, true)
            false
        }
        // Accept starts disabled; checkEnable at the end of getViews re-enables it when no
        // signature is needed.
        btncorrecto!!.isEnabled = false

        btnCloseDialog = findViewById(R.id.btnCloseDialog)

        ckPrint = findViewById(R.id.ckPrint)
        ckPrint!!.setImageResource(R.drawable.print)

        ckMail = findViewById(R.id.ckMail)
        ckMail!!.setImageResource(R.drawable.mail)

        clDialogTitlebar = findViewById(R.id.clDialogTitlebar)

        // Clear stays greyed until the first touch on the canvas.
        Theme.setImageViewEnabled(this@DeliveryRenreriaSignature, btnlimpiar, false)

        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvDialogTitle!!.text = getString(R.string.title_delivery_signature)

        // Wipes the strokes and greys accept and clear again until the next touch.
        btnlimpiar!!.setOnClickListener {
            signatureCanvas!!.clear()
            btncorrecto!!.isEnabled = false
            Theme.setImageViewEnabled(this@DeliveryRenreriaSignature, btncorrecto, false)
            Theme.setImageViewEnabled(this@DeliveryRenreriaSignature, btnlimpiar, false)
        }

        // Capture must run before doAccept, since doAccept reads the image and certification text
        // that generateSignature fills in.
        btncorrecto!!.setOnClickListener {
            captureSignature()
            doAccept()
        }

        // Cancelling returns a "status" extra of "cancel" and leaves printConfig and
        // reportMailConfig out of the result.
        btnCloseDialog!!.setOnClickListener {
            val i = Bundle()
            i.putString("status", "cancel")
            val intent = Intent()
            intent.putExtras(i)
            setResult(RESULT_CANCELED, intent)
            finish()
        }

        // Flipping print also shows or hides the print options button through checkPrintControl.
        ckPrint!!.setOnClickListener {
            bPrint = !bPrint
            checkPrintControl(bPrint)
        }

        btnPrintOptions = findViewById(R.id.btnPrintOptions)
        llPrintConfig = findViewById(R.id.llPrintConfig)
        // Both option panels start collapsed and open only from their buttons.
        llPrintConfig!!.visibility = View.GONE

        btnMailOptions = findViewById(R.id.btnMailOptions)
        llMailConfig = findViewById(R.id.llMailConfig)
        llMailConfig!!.visibility = View.GONE

        val imgMailCompoundDrawables = btnMailOptions!!.compoundDrawables
        // compoundDrawables is ordered left, top, right, bottom, so index 2 is the arrow on the
        // right; it can be null, hence the safe call.
        val imgMailDrawableRight = imgMailCompoundDrawables[2]
        imgMailDrawableRight?.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
        // Opening the mail panel collapses the print panel, so at most one panel is open; the
        // arrow is then redrawn to match the new visibility.
        btnMailOptions!!.setOnClickListener {
            if (llMailConfig!!.visibility == View.VISIBLE)
                llMailConfig!!.visibility = View.GONE
            else
                llMailConfig!!.visibility = View.VISIBLE
            closePrintOptions()
            checkMailOptionsButton()
        }

        val chkMailClient = findViewById<ImageView>(R.id.chkMailClient)
        checkControl(chkMailClient, reportMailConfig!!.client == 1)

        chkMailClient.setOnClickListener {
            if (reportMailConfig!!.client == 1)
                reportMailConfig!!.client = 0
            else
                reportMailConfig!!.client = 1
            checkControl(chkMailClient, reportMailConfig!!.client == 1)
        }

        if (reportMailConfig != null) {
            checkControl(chkMailClient, reportMailConfig!!.client == 1)
        }

        chkMailClient.setOnClickListener {
            if (reportMailConfig != null) {
                if (reportMailConfig!!.client == 1)
                    reportMailConfig!!.client = 0
                else
                    reportMailConfig!!.client = 1
                checkControl(chkMailClient, reportMailConfig!!.client == 1)
            }
        }

        // Each tap flips the advisor flag between 1 and 0 and redraws the box; the result carries
        // the updated reportMailConfig.
        val chkMailAdvisor = findViewById<ImageView>(R.id.chkMailAdvisor)
        if (reportMailConfig != null) {
            checkControl(chkMailAdvisor, reportMailConfig!!.advisor == 1)
        }
        chkMailAdvisor.setOnClickListener {
            if (reportMailConfig != null) {
                if (reportMailConfig!!.advisor == 1)
                    reportMailConfig!!.advisor = 0
                else
                    reportMailConfig!!.advisor = 1
                checkControl(chkMailAdvisor, reportMailConfig!!.advisor == 1)
            }
        }

        // Same flip for the warehouse flag.
        val chkMailWarehouse = findViewById<ImageView>(R.id.chkMailWarehouse)
        if (reportMailConfig != null) {
            checkControl(chkMailWarehouse, reportMailConfig!!.warehouse == 1)
        }
        chkMailWarehouse.setOnClickListener {
            if (reportMailConfig != null) {
                if (reportMailConfig!!.warehouse == 1)
                    reportMailConfig!!.warehouse = 0
                else
                    reportMailConfig!!.warehouse = 1
                checkControl(chkMailWarehouse, reportMailConfig!!.warehouse == 1)
            }
        }

        val imgCompoundDrawables = btnPrintOptions!!.compoundDrawables
        val imgDrawableRight = imgCompoundDrawables[2]
        imgDrawableRight?.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
        // Mirror of the mail button: toggles the print panel, collapses the mail panel and
        // refreshes the arrow.
        btnPrintOptions!!.setOnClickListener {
            if (llPrintConfig!!.visibility == View.VISIBLE)
                llPrintConfig!!.visibility = View.GONE
            else
                llPrintConfig!!.visibility = View.VISIBLE
            closeMailOptions()
            checkPrintOptionsButton()
        }

        // Si no hay impresoras no mostramos el check
        if (printConfig == null || printConfig!!.printers == null || printConfig!!.printers!!.size <= 0) {

            bPrint = false
            // INVISIBLE keeps the icon's space in the layout, so the mail icon's margins are
            // zeroed.
            ckPrint!!.visibility = View.INVISIBLE
            this.checkPrintControl(false)
            val params = ckMail!!.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            ckMail!!.layoutParams = params

        } else {
            ckPrint!!.visibility = View.VISIBLE
        }

        if (printConfig != null) {

            /* Combos Impresoras */
            if (printConfig!!.printers != null && printConfig!!.printers!!.size > 0) {

                // With printers available, the print icon and options button follow the incoming
                // print flag.
                this.checkPrintControl(printConfig!!.print == 1)

                spClientPrinter = findViewById(R.id.spClientPrinter)
                // Adapter para nuestro imputespinner
                val clientPrinterAdapter = PrinterAdapter(this@DeliveryRenreriaSignature)
                clientPrinterAdapter.setNotifyOnChange(true)
                clientPrinterAdapter.clear()
                // Añadimos al adaptador los datos que tendra el Spinner
                val CPsize = printConfig!!.printers!!.size
                // Adapter order equals list order, so a spinner position indexes
                // printConfig.printers directly in the listener below.
                for (i in 0..CPsize - 1) {
                    clientPrinterAdapter.add(printConfig!!.printers!![i])
                }
                clientPrinterAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
                spClientPrinter!!.setAdapter(clientPrinterAdapter)
                // Añadimos el evento de seleccion
                spClientPrinter!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        if (printConfig!!.printers!!.size > 0) {
                            // Stores the chosen printer's id, not its position, so the value
                            // survives a change of list order.
                            printConfig!!.client_printer_id = printConfig!!.printers!![position].id
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                })
                // Si ya tenemos inicializada una seleccionada
                spClientPrinter!!.setSelection(getPrinterPosition(printConfig!!.client_printer_id))

                spAdvisorPrinter = findViewById(R.id.spAdvisorPrinter)
                val advisorPrinterAdapter = PrinterAdapter(this@DeliveryRenreriaSignature)
                advisorPrinterAdapter.setNotifyOnChange(true)
                advisorPrinterAdapter.clear()
                // Añadimos al adaptador los datos que tendra el Spinner
                val APsize = printConfig!!.printers!!.size
                for (i in 0..APsize - 1) {
                    advisorPrinterAdapter.add(printConfig!!.printers!![i])
                }
                advisorPrinterAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
                spAdvisorPrinter!!.setAdapter(advisorPrinterAdapter)
                // Añadimos el evento de seleccion
                spAdvisorPrinter!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        if (printConfig!!.printers!!.size > 0) {
                            printConfig!!.advisor_printer_id = printConfig!!.printers!![position].id
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                })
                // Si ya tenemos inicializada una seleccionada
                spAdvisorPrinter!!.setSelection(getPrinterPosition(printConfig!!.advisor_printer_id))

                // Check imprimir copia Cliente
                val chkPrintClient = findViewById<ImageView>(R.id.chkPrintClient)
                checkControl(chkPrintClient, printConfig!!.print_client == 1)
                // Each tap flips print_client between 1 and 0 and redraws the box.
                chkPrintClient.setOnClickListener {
                    if (printConfig!!.print_client == 1)
                        printConfig!!.print_client = 0
                    else
                        printConfig!!.print_client = 1
                    checkControl(chkPrintClient, printConfig!!.print_client == 1)
                }

                // Check imprimir copia Asesor
                val chkPrintAdvisor = findViewById<ImageView>(R.id.chkPrintAdvisor)
                checkControl(chkPrintAdvisor, printConfig!!.print_advisor == 1)
                // Same flip for print_advisor.
                chkPrintAdvisor.setOnClickListener {
                    if (printConfig!!.print_advisor == 1)
                        printConfig!!.print_advisor = 0
                    else
                        printConfig!!.print_advisor = 1
                    checkControl(chkPrintAdvisor, printConfig!!.print_advisor == 1)
                }

            } else {
                this.checkPrintControl(false)
            }
        } else {
            this.checkPrintControl(false)
        }

        val btnlogo = findViewById<ImageView>(R.id.btnlogo)

        // Areas divisorias
        hlviews = Utils.getViewsByTag(findViewById<LinearLayout>(R.id.linearLayout1), "horizontal_line")

        rlSignature = findViewById(R.id.rlSignature)
        rlNoSignature = findViewById(R.id.rlNoSignature)

        // These three run last because they need every view looked up above.
        setBrandColor()

        checkEnable()

        checkNoSignatureControl(bNoSignature)

    }

    private fun setBrandColor() {
        clDialogTitlebar!!.setBackgroundColor(Theme.brandColor)
        tvDialogTitle!!.setBackgroundColor(Theme.brandColor)
        tvDialogTitle!!.setTextColor(Theme.textColor)
        btnCloseDialog!!.setBackgroundColor(Theme.brandColor)
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.textColor, Theme.textColor)
        // The button backgrounds must be GradientDrawable for this cast; the 4-pixel stroke takes
        // the secondary theme color.
        val backgroundPrint = btnPrintOptions!!.background as GradientDrawable
        backgroundPrint.setStroke(4, Theme.secondaryColor)
        val backgroundMail = btnMailOptions!!.background as GradientDrawable
        backgroundMail.setStroke(4, Theme.secondaryColor)
        for (airs in hlviews!!) {
            (airs as View).setBackgroundColor(Theme.secondaryColor)
        }
    }

    /**
     * Builds the RESULT_OK extras from the current toggle state and finishes; printConfig and
     * reportMailConfig are returned as changed by the click handlers.
     */
    private fun doAccept() {
        val i = Bundle()
        i.putBoolean("print", bPrint)
        i.putInt("acceptance_contact_method", acceptance_contact_method)
        if (printConfig != null) {
            printConfig!!.print = if (bPrint) {
                1
            } else {
                0
            }
            // Warehouse printing is always cleared here, whatever the caller sent.
            printConfig!!.print_warehouse = 0
        }
        i.putParcelable("print_config", printConfig)
        i.putParcelable("report_mail_config", reportMailConfig)
        if (!bNoSignature)
            // The signature goes out only for on-screen signing (method 0) with a rendered image;
            // the certification text is added only when it is non-empty too.
            if (signatureImage.length > 0 && acceptance_contact_method == 0) {
                i.putString("signature", signatureImage)
                if (signatureCertification.length > 0)
                    i.putString("certification", signatureCertification)
            }
        val intent = Intent()
        intent.putExtras(i)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Empty on purpose, so the hardware back button does nothing on this screen.
     */
    override fun onBackPressed() {
        // Si no queremos que se pueda salir desde el boton fisico del movil
    }

    /**
     * Turning print off also collapses the print panel and hides its button; turning it on shows
     * the button but leaves the panel closed.
     */
    fun checkPrintControl(bPrint: Boolean) {
        if (bPrint) {
            ckPrint!!.setImageResource(R.drawable.print_ok)
        } else {
            ckPrint!!.setImageResource(R.drawable.print)
            llPrintConfig!!.visibility = View.GONE
        }
        btnPrintOptions!!.visibility = if (bPrint) View.VISIBLE else View.GONE
        this.checkPrintOptionsButton()
    }

    /**
     * Both branches keep the box enabled; only the checked or unchecked image differs.
     */
    fun checkControl(check: ImageView, bChecked: Boolean) {
        if (bChecked) {
            check.setImageResource(R.drawable.checkbox_checked)
            Theme.setImageViewEnabled(this@DeliveryRenreriaSignature, check, true)
        } else {
            check.setImageResource(R.drawable.checkbox)
            Theme.setImageViewEnabled(this@DeliveryRenreriaSignature, check, true)
        }
    }

    /**
     * Linear search by id: with printer ids 7, 12 and 30, id 12 gives 1 and an unknown id 99 gives
     * 0, the first printer.
     */
    fun getPrinterPosition(printer_id: Long): Int {
        val nsize = printConfig!!.printers!!.size
        for (i in 0..nsize - 1)
            if (printer_id == printConfig!!.printers!![i].id) {
                return i
            }
        return 0
    }

    /**
     * The arrow points down while the panel is collapsed and up while it is open.
     */
    fun checkPrintOptionsButton() {
        // Cambiamos la direccion de la flecha
        if (llPrintConfig!!.visibility == View.GONE) {
            val imgDown = ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
            imgDown.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgDown, null)
        } else {
            val imgUp = ContextCompat.getDrawable(this, R.drawable.arrow_up)!!
            imgUp.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgUp, null)
        }
    }

    /**
     * Uses the passed flag together with the acceptance_contact_method field: either one shows the
     * no-signature panel instead of the canvas.
     */
    fun checkNoSignatureControl(bNoSignature: Boolean) {
        if (bNoSignature || acceptance_contact_method > 0) {
            rlSignature!!.visibility = View.GONE
            rlNoSignature!!.visibility = View.VISIBLE
        } else {
            rlSignature!!.visibility = View.VISIBLE
            rlNoSignature!!.visibility = View.GONE
        }
    }

    /**
     * Same condition as checkNoSignatureControl: with nothing to sign, accept is usable at once;
     * otherwise it waits for a touch on the canvas.
     */
    private fun checkEnable() {
        if (bNoSignature || acceptance_contact_method > 0) {
            btncorrecto!!.isEnabled = true
            Theme.setImageViewEnabled(this@DeliveryRenreriaSignature, btncorrecto, true)
        } else {
            btncorrecto!!.isEnabled = false
            Theme.setImageViewEnabled(this@DeliveryRenreriaSignature, btncorrecto, false)
        }
    }

    /**
     * Without a touch on the canvas nothing is rendered and signatureImage stays as it was. On an
     * SDK failure the loading dialog is closed and the error is not passed on, so doAccept still
     * runs.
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
     * Shows the loading dialog, feeds the canvas pen data and size to the SDK, then renders. An
     * exception thrown by the SDK skips the hideLoading at the end, which captureSignature
     * handles.
     */
    @Throws(SignatureSDKException::class)
    private fun generateSignature() {
        val title = this.getString(R.string.title_loading)
        loading(title)
        val signature = Signature(this)
        signature.setLincense("RENRERIA_LICENSE_PLACEHOLDER")
        val penDataList = signatureCanvas!!.penDataList
        val signatureWidth = signatureCanvas!!.width
        val signatureHeight = signatureCanvas!!.height

        // The trimmed client name and a fixed reason string are passed to the SDK with the
        // strokes; the first two arguments are null.
        signature.generateSignature(null, null, penDataList, signatureWidth, signatureHeight, client_name!!.trim(), getString(R.string.title_renreria_signature_reason_5))

        // Imagen generada
        if (!bNoSignature) {
            // Render flags passed to the SDK
            val signatureFlags = 4784128
            // Renders a 400 by 400 PNG with ink width 5, black on white, returned as Base64; the
            // flags are passed through to the SDK unchanged.
            signatureImage = signature.renderBitmapToBase64(400, 400, ImageType.PNG, 5f, Color.BLACK, Color.WHITE, 0f, 0f, signatureFlags)
            signatureCertification = signature.sigText
        }
        hideLoading()
    }

    private fun loading(text: String) {
        val canceler = DialogInterface.OnCancelListener { dialog ->
            dialog.cancel()
        }
        // The progressDialog field is handed to the helper and replaced by the dialog it returns.
        progressDialog = Utils.showNewProgressDialog(this@DeliveryRenreriaSignature, progressDialog, text)
    }

    /**
     * Same arrow logic as checkPrintOptionsButton, applied to the mail button through the relative
     * (start/end) drawable setter.
     */
    fun checkMailOptionsButton() {
        if (llMailConfig!!.visibility == View.GONE) {
            val imgDown = ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
            imgDown.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnMailOptions!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, imgDown, null)
        } else {
            val imgUp = ContextCompat.getDrawable(this, R.drawable.arrow_up)!!
            imgUp.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnMailOptions!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, imgUp, null)
        }
    }

    /**
     * Does nothing when the mail panel is already closed; otherwise collapses it and resets its
     * arrow to down.
     */
    private fun closeMailOptions() {
        if (llMailConfig!!.visibility == View.VISIBLE) {
            llMailConfig!!.visibility = View.GONE
            val imgDown = ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
            imgDown.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnMailOptions!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, imgDown, null)
        }
    }

    /**
     * Print counterpart of closeMailOptions, called when the mail panel is toggled.
     */
    private fun closePrintOptions() {
        if (llPrintConfig!!.visibility == View.VISIBLE) {
            llPrintConfig!!.visibility = View.GONE
            val imgDown = ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
            imgDown.setColorFilter(Theme.secondaryColor, PorterDuff.Mode.SRC_IN)
            btnPrintOptions!!.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, imgDown, null)
        }
    }


}
