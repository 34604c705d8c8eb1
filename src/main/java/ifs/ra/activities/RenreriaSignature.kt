/*
 * Shows a dialog-style screen that collects a client's handwritten signature, or records
 * acceptance without one, together with print and mail choices, and hands all of it back to the
 * calling activity as a result. onCreate runs getBundle, which copies the intent extras into
 * fields, before getViews, which reads those fields to pick the title, which panel is shown, and
 * how the printer and mail controls start. Touching the canvas sets hasSigned and enables the
 * accept button. Accept runs captureSignature, which fills signatureImage and
 * signatureCertification through generateSignature, and then doAccept, which packs those values
 * and the edited printConfig and reportMailConfig into a RESULT_OK intent. The spinners and
 * checkboxes write straight into those two config objects, so the result carries whatever they
 * hold when accept is pressed.
 */
package ifs.ra.activities

import android.app.Activity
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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.renreria.signature.sdk.ImageType
import com.renreria.signature.sdk.Signature
import com.renreria.signature.sdk.SignatureCaptureView
import com.renreria.signature.sdk.exception.SignatureSDKException
import com.valnevel.pad.PenData

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.PrinterAdapter
import ifs.ra.obj.CarMailConfig
import ifs.ra.obj.PrintConfig
import ifs.ra.obj.ReportMailConfig

import java.util.ArrayList

class RenreriaSignature : BaseActivity() {
    private var client_id = 0L
    /**
     * Set by any touch on the canvas and reset by the clear button; it gates both the accept
     * button and signature capture.
     */
    private var hasSigned = false
    private var printConfig: PrintConfig? = null
    private var carMailConfig: CarMailConfig? = null
    private var reportMailConfig: ReportMailConfig? = null
    /**
     * When true, the drawn-signature area is replaced by the no-signature panel and no image is
     * rendered.
     */
    private var bNoSignature = false
    private var client_mobile: String? = ""
    private var client_mail: String? = ""
    private var client_name: String? = ""
    private var client_dni: String? = ""
    /**
     * Working copy of the print switch; doAccept writes it back into printConfig.print.
     */
    private var bPrint: Boolean = false
    private lateinit var signatureCanvas: SignatureCaptureView
    private lateinit var btncorrecto: ImageView
    private lateinit var btnClear: ImageView
    private lateinit var btnCloseDialog: ImageView
    private lateinit var spClientPrinter: Spinner
    private lateinit var spAdvisorPrinter: Spinner
    private lateinit var spWarehousePrinter: Spinner

    private lateinit var tvDialogTitle: TextView
    private lateinit var rlNoSignature: RelativeLayout
    private lateinit var tvNoSignatureText: TextView
    private lateinit var btnPrintOptions: Button
    private lateinit var btnMailOptions: Button
    private lateinit var clDialogTitlebar: RelativeLayout
    private lateinit var rlSignature: RelativeLayout
    private lateinit var llPrintConfig: LinearLayout
    private lateinit var llMailConfig: LinearLayout
    private lateinit var ckPrint: ImageView
    private lateinit var ckMail: ImageView
    /**
     * Views tagged "horizontal_line" under linearLayout1; setBrandColor recolours them all but
     * leaves only the first one visible.
     */
    private var hlviews = ArrayList<View>()
    /**
     * Values above zero mean acceptance by another contact method: the no-signature panel is
     * shown, accept is enabled without drawing, and no image is rendered.
     */
    private var acceptance_contact_method: Int = 0
    private lateinit var ReceptionAcceptanceGroup: Group
    private lateinit var ReceptionAcceptanceSMSGroup: Group
    private lateinit var ReceptionAcceptanceLayout: ConstraintLayout
    private lateinit var btnOutOfWorkshop: ImageView
    private var isFromOutOfWorkshop = false
    /**
     * Zero selects the pickup title and shows the out-of-workshop button; any other value selects
     * the drop-off title.
     */
    private var outOfWorkshopType = 0
    /**
     * Filled only by generateSignature; doAccept adds it to the result only when it is non-empty.
     */
    private var signatureImage = ""
    private var signatureCertification = ""
    /**
     * Sent to OutOfWorkshop, replaced by its result in onActivityResult, and always returned as
     * "out_of_workshop_entry_date", whether the dialog is cancelled or accepted.
     */
    private var out_of_workshop_date = 0L
    private var workfile_id = 0L
    private var branch_id = 0L

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the window is built so that a tap outside the dialog does not finish it;
        // together with onBackPressed, only the close and accept buttons can end the screen.
        this.setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Android only accepts window features requested before content is added, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.renreria_signature)
        // getViews reads the flags loaded here, so the order of these two calls matters.
        getBundle()
        getViews()
    }

    /**
     * Copies the launch extras into fields. The extras bundle must be present or the !! throws.
     * Missing booleans read as false and missing ints as 0, and the hasExtra checks leave the Long
     * fields at 0 when a key is absent.
     */
    private fun getBundle() {
        val bundle = this.intent.extras!!
        this.printConfig = bundle.getParcelable("print_config")
        this.bNoSignature = bundle.getBoolean("no_signature")
        this.client_mobile = bundle.getString("client_mobile")
        this.client_mail = bundle.getString("client_mail")
        this.client_name = bundle.getString("client_name")
        this.client_dni = bundle.getString("client_dni")
        if (this.intent.hasExtra("car_mail_config")) {
            this.carMailConfig = bundle.getParcelable("car_mail_config")
        }
        // reportMailConfig is always created here, so it is never null later. It starts with the
        // three mail flags from car_mail_config when one was sent, otherwise with whatever
        // ReportMailConfig() sets by default.
        this.reportMailConfig = ReportMailConfig()
        if (this.reportMailConfig!=null && this.carMailConfig!=null){
            this.reportMailConfig!!.client = this.carMailConfig!!.client
            this.reportMailConfig!!.advisor = this.carMailConfig!!.advisor
            this.reportMailConfig!!.warehouse = this.carMailConfig!!.warehouse
        }

        if (this.printConfig!=null){
            // Print starts switched on only when the incoming config has print equal to 1; a
            // missing config leaves it false.
            this.bPrint = this.printConfig!!.print==1
        }

        this.acceptance_contact_method = bundle.getInt("acceptance_contact_method")

        this.isFromOutOfWorkshop = bundle.getBoolean("isFromOutOfWorkshop")
        this.outOfWorkshopType = bundle.getInt("outOfWorkshopType")
        if (this.intent.hasExtra("workfile_id")) {
            this.workfile_id = bundle.getLong("workfile_id")
        }
        if (this.intent.hasExtra("out_of_workshop_date")) {
            this.out_of_workshop_date = bundle.getLong("out_of_workshop_date")
        }
        if (this.intent.hasExtra("branch_id")) {
            this.branch_id = bundle.getLong("branch_id")
        }
    }

    /**
     * Finds every view, applies the theme, and wires each listener. Listeners may refer to views
     * found later in this method, because they only run after it has returned.
     */
    private fun getViews() {
        this.signatureCanvas = findViewById<SignatureCaptureView>(R.id.signatureCanvas)
        this.signatureCanvas.setInkWidth(5F)
        this.signatureCanvas.setInkColor(Color.BLACK)
        this.signatureCanvas.setTouchEnabled(true)

        tvDialogTitle = findViewById<TextView>(R.id.tvDialogTitle)
        tvDialogTitle.text = this.getString(R.string.title_reception_signature)

       // Out-of-workshop screens replace the default reception title: type 0 gives the pickup
       // title and any other type the drop-off title.
       if (isFromOutOfWorkshop){
           if (outOfWorkshopType==0){
               tvDialogTitle.text = this.getString(R.string.title_out_of_workshop_signature_pickup)
           }else{
               tvDialogTitle.text = this.getString(R.string.title_out_of_workshop_signature_dropoff)
           }
       }

        btnOutOfWorkshop = findViewById<ImageView>(R.id.btnOutOfWorkshop)
        Theme.setImageViewEnabled(this, btnOutOfWorkshop, true)
        if (isFromOutOfWorkshop){
            if (outOfWorkshopType==0){
                btnOutOfWorkshop.visibility =View.VISIBLE
            }
        }

        // Opens OutOfWorkshop to edit the date, passing the type under the key "out_of_workshop".
        // The new date comes back through onActivityResult under request code
        // CODE_OUTOFWHORKSHOPDATE.
        btnOutOfWorkshop.setOnClickListener {
            val intent = Intent(this, OutOfWorkshop::class.java)
            val bundle = Bundle()
            bundle.putLong("out_of_workshop_date", out_of_workshop_date)
            bundle.putInt("out_of_workshop", outOfWorkshopType)
            bundle.putLong("workfile_id", workfile_id)
            bundle.putLong("branch_id", branch_id)
            intent.putExtras(bundle)
            startActivityForResult(intent, Globals.CODE_OUTOFWHORKSHOPDATE)
        }

        // Any touch counts as signing, even one that draws nothing. Returning false lets the
        // capture view still get the event and record the ink.
        this.signatureCanvas.setOnTouchListener(View.OnTouchListener { view12, motionEvent ->
            this.hasSigned = true
            this.btncorrecto.isEnabled = true
            Theme.setImageViewEnabled(this, this.btncorrecto, true)
            Theme.setImageViewEnabled(this, this.btnClear, true)
            false
        })

        this.rlSignature = findViewById<RelativeLayout>(R.id.rlSignature)
        this.rlNoSignature = findViewById<RelativeLayout>(R.id.rlNoSignature)
        this.tvNoSignatureText = findViewById<TextView>(R.id.tvNoSignatureText)

        // Clearing wipes the ink and puts accept back to disabled. This holds even when
        // no-signature or a contact method would otherwise allow accepting without a drawing.
        this.btnClear = findViewById<ImageView>(R.id.btnlimpiar)
        this.btnClear.setOnClickListener {
            this.signatureCanvas.clear()
            this.hasSigned = false
            this.btncorrecto.isEnabled = false
            Theme.setImageViewEnabled(this, this.btncorrecto, false)
            Theme.setImageViewEnabled(this, this.btnClear,false)
        }

        this.btncorrecto = findViewById<ImageView>(R.id.btncorrecto)
        this.btncorrecto.isEnabled = false
        // The signature has to be captured before doAccept reads signatureImage and
        // signatureCertification. If capture is skipped or fails, the result is still returned,
        // just without those keys.
        this.btncorrecto.setOnClickListener {
            captureSignature()
            doAccept()
        }

        this.btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)
        this.clDialogTitlebar = findViewById<RelativeLayout>(R.id.clDialogTitlebar)
        this.ckPrint = findViewById<ImageView>(R.id.ckPrint)
        this.ckPrint.setImageResource(R.drawable.print)
        this.ckMail = findViewById<ImageView>(R.id.ckMail)
        this.ckMail.setImageResource(R.drawable.mail)
        Theme.setImageViewEnabled(this, this.btnClear, false)
        this.tvDialogTitle = findViewById<TextView>(R.id.tvDialogTitle)

        loadAcceptanceView()

        // Cancelling returns RESULT_CANCELED with status "cancel" and the current date. A date
        // changed through OutOfWorkshop is therefore still reported back.
        this.btnCloseDialog.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("status", "cancel")
            val intent = Intent()
            intent.putExtras(bundle)
            intent.putExtra(
                "out_of_workshop_entry_date",
                out_of_workshop_date
            )
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }

        // Toggles print on and off; checkPrintControl then changes the icon and shows or hides the
        // options button.
        this.ckPrint.setOnClickListener {
            this.bPrint = !this.bPrint
            checkPrintControl(this.bPrint)
        }

        this.btnPrintOptions = findViewById<Button>(R.id.btnPrintOptions)
        this.llPrintConfig = findViewById<LinearLayout>(R.id.llPrintConfig)
        llPrintConfig.visibility = View.GONE

        // Index 2 of compoundDrawables is the right-hand drawable, the arrow, which is tinted with
        // the secondary colour when the layout provides one.
        val lDrawables = btnPrintOptions.compoundDrawables
        val lDrawableRight = lDrawables[2]
        if (lDrawableRight != null)
            lDrawableRight.setColorFilter(
                Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN
            )
        // Opening one options panel closes the other, so at most one of the two panels is expanded
        // at a time.
        this.btnPrintOptions.setOnClickListener {
            this.llPrintConfig.visibility =
                if (llPrintConfig.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            closeMailOptions()
            checkPrintOptionsButton()
        }

        // With no printers to choose from, printing is forced off, its icon is hidden, and the
        // mail icon's margins are zeroed so it takes the freed space.
        if (this.printConfig!=null && this.printConfig!!.printers!=null && this.printConfig!!.printers.size>0){
            this.ckPrint.visibility = View.VISIBLE
        }else{
            this.bPrint = false
            this.ckPrint.visibility = View.GONE
            checkPrintControl(false)
            val params: RelativeLayout.LayoutParams = this.ckMail.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            this.ckMail.layoutParams = params
        }

        // The spinners and print checkboxes are only set up when there is at least one printer.
        // Otherwise the spinner fields stay uninitialised and are never touched.
        if (this.printConfig!=null && this.printConfig!!.printers!=null && this.printConfig!!.printers.size>0){

            checkPrintControl(this.printConfig!!.print==1)

            this.spClientPrinter =  findViewById<Spinner>(R.id.spClientPrinter)
            val spClientAdapter = PrinterAdapter(this)
            spClientAdapter.setNotifyOnChange(true)
            spClientAdapter.clear()
            // Each of the three spinners gets its own adapter filled with the same printers in the
            // same order, so a spinner position is also an index into printConfig.printers.
            for (i in 0..this.printConfig!!.printers.size-1){
                spClientAdapter.add(this.printConfig!!.printers.get(i))
            }
            spClientAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            this.spClientPrinter.adapter = spClientAdapter
            this.spClientPrinter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // vacio
                }

                // Writes the id of the chosen printer into client_printer_id. This is the value
                // sent back in print_config.
                override fun onItemSelected(
                    pParent: AdapterView<*>?,
                    pView: View,
                    pPosition: Int,
                    pId: Long
                ) {
                    if (printConfig!!.printers.size>0){
                        printConfig!!.client_printer_id = printConfig!!.printers.get(pPosition).id
                    }
                }
            }
            // Selects the stored client printer. If its id matches no printer, position 0 is
            // selected, which makes the first printer's id the client choice once the listener
            // fires.
            this.spClientPrinter.setSelection(getPrinterPosition(this.printConfig!!.client_printer_id))

            this.spAdvisorPrinter =  findViewById<Spinner>(R.id.spAdvisorPrinter)
            val spAdvisorAdapter = PrinterAdapter(this)
            spAdvisorAdapter.setNotifyOnChange(true)
            spAdvisorAdapter.clear()
            for (i in 0..this.printConfig!!.printers.size-1){
                spAdvisorAdapter.add(this.printConfig!!.printers.get(i))
            }
            spAdvisorAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            this.spAdvisorPrinter.adapter = spAdvisorAdapter
            this.spAdvisorPrinter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // vacio
                }

                override fun onItemSelected(
                    pParent: AdapterView<*>?,
                    pView: View,
                    pPosition: Int,
                    pId: Long
                ) {
                    if (printConfig!!.printers.size>0){
                        printConfig!!.advisor_printer_id = printConfig!!.printers.get(pPosition).id
                    }
                }
            }
            // Same lookup for the advisor printer, falling back to position 0 when the id is
            // unknown.
            this.spAdvisorPrinter.setSelection(getPrinterPosition(this.printConfig!!.advisor_printer_id))

            this.spWarehousePrinter =  findViewById<Spinner>(R.id.spWarehousePrinter)
            val spWarehouseAdapter = PrinterAdapter(this)
            spWarehouseAdapter.setNotifyOnChange(true)
            spWarehouseAdapter.clear()
            for (i in 0..this.printConfig!!.printers.size-1){
                spWarehouseAdapter.add(this.printConfig!!.printers.get(i))
            }
            spWarehouseAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
            this.spWarehousePrinter.adapter = spWarehouseAdapter
            this.spWarehousePrinter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // vacio
                }

                override fun onItemSelected(
                    pParent: AdapterView<*>?,
                    pView: View,
                    pPosition: Int,
                    pId: Long
                ) {
                    if (printConfig!!.printers.size>0){
                        printConfig!!.warehouse_printer_id = printConfig!!.printers.get(pPosition).id
                    }
                }
            }
            // Same lookup for the warehouse printer, falling back to position 0 when the id is
            // unknown.
            this.spWarehousePrinter.setSelection(getPrinterPosition(this.printConfig!!.warehouse_printer_id))

            val chkPrintClient = findViewById<ImageView>(R.id.chkPrintClient)
            // The per-recipient print flags are stored as ints, 1 for on and anything else for
            // off. Each click flips the value between 1 and 0 and redraws the checkbox.
            checkControl(chkPrintClient, this.printConfig!!.print_client==1)
            chkPrintClient.setOnClickListener {
                this.printConfig!!.print_client = if (printConfig!!.print_client==1) 0 else 1
                checkControl(chkPrintClient, this.printConfig!!.print_client==1)
            }

            val chkPrintAdvisor = findViewById<ImageView>(R.id.chkPrintAdvisor)
            checkControl(chkPrintAdvisor, this.printConfig!!.print_advisor==1)
            chkPrintAdvisor.setOnClickListener {
                this.printConfig!!.print_advisor = if (printConfig!!.print_advisor==1) 0 else 1
                checkControl(chkPrintAdvisor, this.printConfig!!.print_advisor==1)
            }

            val chkPrintWarehouse = findViewById<ImageView>(R.id.chkPrintWarehouse)
            checkControl(chkPrintWarehouse, this.printConfig!!.print_warehouse==1)
            chkPrintWarehouse.setOnClickListener {
                this.printConfig!!.print_warehouse = if (printConfig!!.print_warehouse==1) 0 else 1
                checkControl(chkPrintWarehouse, this.printConfig!!.print_warehouse==1)
            }
        }else{
            checkPrintControl(false)
        }

        this.btnMailOptions = findViewById<Button>(R.id.btnMailOptions)
        this.llMailConfig = findViewById<LinearLayout>(R.id.llMailConfig)
        llMailConfig.visibility = View.GONE

        val lDrawablesMail = btnMailOptions.compoundDrawables
        val lDrawableRightMail = lDrawablesMail[2]
        if (lDrawableRightMail != null)
            lDrawableRightMail.setColorFilter(
                Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN
            )
        // Mirrors the print options button: it toggles the mail panel, closes the print panel, and
        // redraws the arrow.
        this.btnMailOptions.setOnClickListener {
            llMailConfig.visibility =
                if (llMailConfig.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            closePrintOptions()
            checkMailOptionsButton()
        }

        // The checkbox starts from carMailConfig, but clicks toggle reportMailConfig. The two
        // agree at start because getBundle copied the flags across. Without a carMailConfig, the
        // checkbox keeps its layout image until it is first clicked.
        val chkMailClient = findViewById<ImageView>(R.id.chkMailClient)
        if (this.carMailConfig!=null){
            checkControl(chkMailClient, this.carMailConfig!!.client==1)
        }
        chkMailClient.setOnClickListener {
            if (reportMailConfig!=null){
                reportMailConfig!!.client = if (reportMailConfig!!.client==1) 0 else 1
                checkControl(chkMailClient, this.reportMailConfig!!.client==1)
            }
        }

        val chkMailAdvisor = findViewById<ImageView>(R.id.chkMailAdvisor)
        if (this.carMailConfig!=null){
            checkControl(chkMailAdvisor, this.carMailConfig!!.advisor==1)
        }
        chkMailAdvisor.setOnClickListener {
            if (reportMailConfig!=null){
                reportMailConfig!!.advisor = if (reportMailConfig!!.advisor==1) 0 else 1
                checkControl(chkMailAdvisor, this.reportMailConfig!!.advisor==1)
            }
        }

        val chkMailWarehouse = findViewById<ImageView>(R.id.chkMailWarehouse)
        if (this.carMailConfig!=null){
            checkControl(chkMailWarehouse, this.carMailConfig!!.warehouse==1)
        }
        chkMailWarehouse.setOnClickListener {
            if (reportMailConfig!=null){
                reportMailConfig!!.warehouse = if (reportMailConfig!!.warehouse==1) 0 else 1
                checkControl(chkMailWarehouse, this.reportMailConfig!!.warehouse==1)
            }
        }

        val btnLogo = findViewById<ImageView>(R.id.btnlogo)

        val ll = findViewById<LinearLayout>(R.id.linearLayout1)
        // Collected before setBrandColor, which loops over this list.
        this.hlviews = Utils.getViewsByTag(ll, "horizontal_line")
        setBrandColor()

        // Runs again in checkAcceptance through loadAcceptanceView; both calls produce the same
        // visibility from the same fields.
        checkNoSignatureControl(this.bNoSignature)

        checkEnable()
    }

    /**
     * Accept stays disabled only when nothing has been drawn, no-signature is off, and
     * acceptance_contact_method is 0 or below. For example, with hasSigned false, bNoSignature
     * false and method 2, accept is enabled.
     */
    private fun checkEnable() {
        if (!this.hasSigned && !this.bNoSignature && this.acceptance_contact_method<=0){
            this.btncorrecto.isEnabled = false
            Theme.setImageViewEnabled(this, this.btncorrecto, false)
        }else{
            this.btncorrecto.isEnabled = true
            Theme.setImageViewEnabled(this, this.btncorrecto, true)
        }

    }

    /**
     * Recolours the title bar, close button and option-button borders with the theme colours. The
     * option buttons' backgrounds must be GradientDrawable, or the casts throw.
     */
    private fun setBrandColor() {
        this.tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        this.tvDialogTitle.setTextColor(Theme.getTextColor())

        this.btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, this.btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())

        this.clDialogTitlebar.setBackgroundColor(Theme.getBrandColor())

        var gd = this.btnPrintOptions.background as GradientDrawable
        gd.setStroke(4, Theme.getSecondaryColor())
        gd = this.btnMailOptions.background as GradientDrawable
        gd.setStroke(4, Theme.getSecondaryColor())

        Theme.setImageViewEnabled(this, this.ckMail, true)
        Theme.setImageViewEnabled(this, this.ckMail, true)

        // Every tagged line gets the secondary colour, but only the one at index 0 stays visible.
        var i = 0
        for (v in hlviews){
            v.setBackgroundColor(Theme.getSecondaryColor())
            if (i>0) v.visibility = View.GONE
            i++
        }

    }

    /**
     * Builds the success result. status, print, print_config, report_mail_config,
     * acceptance_contact_method and the date are always included. firma and certification are
     * added only after a successful render, and isFromOutOfWorkshop only when it is true.
     */
    private fun doAccept() {
        val returnBundle = Bundle()
        returnBundle.putString("status", "done")
        returnBundle.putBoolean("print", this.bPrint)
        if (this.printConfig!=null){
            // Copies the on-screen print switch into the config so that print_config agrees with
            // the separate "print" boolean.
            this.printConfig!!.print = if (this.bPrint) 1 else 0
        }
        returnBundle.putParcelable("print_config", this.printConfig)
        returnBundle.putParcelable("report_mail_config", reportMailConfig)
        returnBundle.putInt("acceptance_contact_method", this.acceptance_contact_method)
        if (this.signatureImage.length>0){
            returnBundle.putString("firma", signatureImage)
        }
        if (this.signatureCertification.length>0){
            returnBundle.putString("certification", signatureCertification)
        }

        if (isFromOutOfWorkshop){
            returnBundle.putBoolean("isFromOutOfWorkshop", isFromOutOfWorkshop)
        }

        val intent = Intent()
        intent.putExtras(returnBundle)
        intent.putExtra("out_of_workshop_entry_date", out_of_workshop_date)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Draws the print icon for the given state. Turning print off also collapses the printer panel
     * and hides its options button, and the arrow is redrawn either way so it matches the panel.
     */
    fun checkPrintControl(bPrint: Boolean) {
        if (bPrint) {
            this.ckPrint.setImageResource(R.drawable.print_ok)
        } else {
            this.ckPrint.setImageResource(R.drawable.print)
            llPrintConfig.visibility = View.GONE
        }

        this.btnPrintOptions.visibility = if (bPrint) View.VISIBLE else View.GONE
        checkPrintOptionsButton()
    }

    /**
     * Only the image changes between checked and unchecked; both states are drawn enabled.
     */
    fun checkControl(check: ImageView, checked: Boolean) {
        if (checked){
            check.setImageResource(R.drawable.checkbox_checked)
            Theme.setImageViewEnabled(this, check, true)
        }else{
            check.setImageResource(R.drawable.checkbox)
            Theme.setImageViewEnabled(this, check, true)
        }
    }

    /**
     * Linear search for the printer whose id equals pPrinterId, returning its index or 0 when none
     * matches. For example, with ids [7, 12, 30], id 12 returns 1 and id 99 returns 0. An empty
     * list also returns 0, because the range 0..-1 is empty.
     */
    fun getPrinterPosition(pPrinterId: Long) : Int{
        for (i in 0..this.printConfig!!.printers.size-1){
            if (pPrinterId==this.printConfig!!.printers[i].id){
                return i
            }
        }
        return 0
    }

    /**
     * Shows a down arrow while the print panel is hidden and an up arrow while it is open, both
     * tinted with the secondary colour.
     */
    fun checkPrintOptionsButton() {
        if (llPrintConfig.visibility==View.GONE){
            val downArrow =  ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
            downArrow.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            this.btnPrintOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, downArrow, null)
        }else{
            val upArrow =  ContextCompat.getDrawable(this, R.drawable.arrow_up)!!
            upArrow.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            this.btnPrintOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, upArrow, null)
        }
    }

    /**
     * Same arrow logic for the mail options button and its panel.
     */
    fun checkMailOptionsButton() {
        if (llMailConfig.visibility==View.GONE){
            val downArrow =  ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
            downArrow.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            this.btnMailOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, downArrow, null)
        }else{
            val upArrow =  ContextCompat.getDrawable(this, R.drawable.arrow_up)!!
            upArrow.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            this.btnMailOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, upArrow, null)
        }
    }

    /**
     * Either the no-signature flag or a positive contact method hides the drawing area and shows
     * the text panel instead, otherwise the reverse. The argument only covers the first condition;
     * acceptance_contact_method is read from the field.
     */
    fun checkNoSignatureControl(bNoSignature: Boolean) {
        if ((bNoSignature) || (acceptance_contact_method>0)) {
            rlSignature.visibility = View.GONE
            rlNoSignature.visibility = View.VISIBLE
        } else {
            rlSignature.visibility = View.VISIBLE
            rlNoSignature.visibility = View.GONE
        }
    }

    /**
     * Back is ignored, so leaving requires the close button (cancel) or the accept button (done).
     */
    override fun onBackPressed() {
        //do nothing, disable back button
    }

    /**
     * Only acts when the panel is open: it hides the panel, because the expression always yields
     * GONE here, and resets the arrow to down.
     */
    private fun closePrintOptions() {
        if (llPrintConfig.visibility==View.VISIBLE){
            llPrintConfig.visibility =
                if (llPrintConfig.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            val downArrow =  ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
            downArrow.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            this.btnPrintOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, downArrow, null)
        }
    }

    /**
     * Same as closePrintOptions, for the mail panel.
     */
    private fun closeMailOptions() {
        if (llMailConfig.visibility==View.VISIBLE){
            llMailConfig.visibility =
                if (llMailConfig.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            val downArrow =  ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
            downArrow.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            this.btnMailOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, downArrow, null)
        }

    }

    /**
     * The acceptance layout always starts hidden; checkAcceptance then sets the no-signature text
     * and the panel state.
     */
    private fun loadAcceptanceView() {
        this.ReceptionAcceptanceGroup = findViewById<Group>(R.id.ReceptionAcceptanceGroup)
        this.ReceptionAcceptanceSMSGroup = findViewById<Group>(R.id.ReceptionAcceptanceSMSGroup)
        this.ReceptionAcceptanceLayout = findViewById<ConstraintLayout>(R.id.ReceptionAcceptanceLayout)
        this.ReceptionAcceptanceLayout.visibility = View.GONE
        checkAcceptance()
    }

    /**
     * A positive contact method shows the acceptance message in the no-signature panel, otherwise
     * the plain no-signature message. The panel visibility and accept button are then refreshed
     * from the same fields.
     */
    private fun checkAcceptance(){
        if (this.acceptance_contact_method>0){
            this.tvNoSignatureText.text = this.getString(R.string.title_reception_acceptance_no_signature)
        }else{
            this.tvNoSignatureText.text = this.getString(R.string.title_signature_no_signature_message)
        }
        checkNoSignatureControl(this.bNoSignature)
        checkEnable()
    }

    /**
     * Does nothing unless the canvas was touched. A SignatureSDKException only dismisses the
     * progress dialog, so doAccept then returns a result without firma or certification.
     */
    private fun captureSignature() {
        if (this.hasSigned) {
            try {
                generateSignature()
            } catch (e: SignatureSDKException) {
                hideLoading()
            }
        }
    }


    /**
     * Shows a progress dialog and builds a Signature from the canvas pen data and its current
     * pixel size, with client_name as the signer and a fixed reason string. An SDK exception skips
     * the final hideLoading here, and captureSignature handles that.
     */
    private fun generateSignature() {
        val loading_string = this.getString(R.string.title_loading)
        loading(loading_string!!)

        val signature = Signature(this)
        signature.setLincense("RENRERIA_SIGNATURE_SDK_LICENSE_PLACEHOLDER")

        val penDataList: List<PenData> = signatureCanvas.penDataList
        val frameWidth = signatureCanvas.width
        val frameHeight = signatureCanvas.height
        signature.generateSignature(
            null,
            null,
            penDataList,
            frameWidth,
            frameHeight,
            this.client_name,
            this.getString(R.string.title_renreria_signature_reason_0))

        // An image and certification text are produced only for a drawn signature, that is, with
        // no-signature off and contact method exactly 0. The image comes back as a PNG encoded
        // into a Base64 string.
        if ((!this.bNoSignature) && (this.acceptance_contact_method==0)){
            val result: String = signature.renderBitmapToBase64(
                400, 400, ImageType.PNG,
                5f, Color.BLACK, Color.WHITE, 0f, 0f,
                0x490000
            )
            this.signatureImage = result
            this.signatureCertification = signature.getSigText()
        }

        hideLoading()
    }

    /**
     * Stores the dialog returned by Utils.showNewProgressDialog in progressDialog; the previous
     * dialog is passed in so the helper can reuse or replace it.
     */
    private fun loading(title: String) {
        val dialogInterface =
            DialogInterface.OnCancelListener { dialog -> dialog.cancel() }

        progressDialog = Utils.showNewProgressDialog(
            this,
            progressDialog,
            title
            )
    }

    /**
     * Only a RESULT_OK reply from OutOfWorkshop that carries out_of_workshop_entry_date updates
     * the stored date. The value arrives as a String and is parsed into a Long; for example,
     * "12345" becomes 12345 and an empty string becomes 0. A string that is not numeric makes
     * toLong throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Globals.CODE_OUTOFWHORKSHOPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    var extras: Bundle? = data.extras
                    if (extras != null) {
                        if (extras.containsKey("out_of_workshop_entry_date")) {
                            var date = extras.getString("out_of_workshop_entry_date")
                            if (date.equals("")) date = "0"
                            out_of_workshop_date = date!!.toLong()

                        }
                    }
                }
            }
        }
    }
}
