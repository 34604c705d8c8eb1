/*
 * Runs a dialog-styled screen where a customer signs a rental pickup or drop-off on the signature
 * SDK's capture view, and where the user picks which copies get printed and mailed. onCreate calls
 * getBundle, which reads the extras into fields, and then getViews, which binds the views and
 * wires every listener. That order is required because getViews reads printConfig, rentacar_type,
 * carMailConfig and acceptance_contact_method. Three flags decide which panel is shown and whether
 * the accept button is enabled: hasSigned, bNoSignature and acceptance_contact_method. On accept,
 * captureSignature fills the signature strings and doAccept returns them, together with the print
 * and mail choices, through setResult.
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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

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

/**
 * Extends BaseActivity, which supplies progressDialog and hideLoading. The result's "status" extra
 * is "done" on accept and "cancel" on close.
 */
class RentacarRenreriaSignature: BaseActivity() {

    /**
     * Set to 5px black ink in getViews. Its pen data and pixel size are what generateSignature
     * turns into a signature.
     */
    private lateinit var signatureCanvas : SignatureCaptureView
    private lateinit var btnCloseDialog : ImageView
    private lateinit var tvDialogTitle : TextView
    private lateinit var rlSignature : RelativeLayout
    private lateinit var rlNoSignature : RelativeLayout
    private lateinit var tvNoSignatureText : TextView
    private lateinit var btnClear : ImageView
    /**
     * Accept button. Clicking it runs captureSignature and then doAccept, in that order.
     */
    private lateinit var btncorrecto : ImageView
    private lateinit var ckMail : ImageView
    private lateinit var ckPrint : ImageView
    private lateinit var btnPrintOptions : Button
    private lateinit var llPrintConfig : LinearLayout
    private lateinit var spClientPrinter : Spinner
    private lateinit var spAdvisorPrinter : Spinner
    private lateinit var spWarehousePrinter : Spinner
    private lateinit var btnMailOptions : Button
    private lateinit var llMailConfig : LinearLayout
    private lateinit var ReceptionAcceptanceLayout : ConstraintLayout

    private lateinit var ReceptionAcceptanceGroup : Group
    private lateinit var ReceptionAcceptanceSMSGroup : Group


    /**
     * Views tagged "horizontal_line" inside linearLayout1. setBrandColor colours all of them and
     * hides every one except the first.
     */
    private lateinit var hlviews : ArrayList<View>

    /**
     * Becomes true on any touch of the canvas and false on clear. captureSignature generates a
     * signature only while it is true.
     */
    private var hasSigned : Boolean = false
    /**
     * When true, the no-signature panel replaces the canvas, accept is enabled without a touch,
     * and generateSignature renders no image.
     */
    private var bNoSignature : Boolean = false
    /**
     * Starts from printConfig.print == 1 and is flipped by ckPrint. It is forced false when there
     * are no printers. doAccept writes it back into printConfig.print.
     */
    private var bPrint = false
    private var printConfig : PrintConfig? = null
    /**
     * getBundle always creates this and seeds its three flags from carMailConfig. The mail
     * checkboxes flip it, and it is returned as "report_mail_config".
     */
    private var reportMailConfig : ReportMailConfig? = null
    /**
     * Optional extra. It only seeds reportMailConfig and the initial images of the mail
     * checkboxes.
     */
    private var carMailConfig : CarMailConfig? = null

    /**
     * Read from extras. client_name is passed to the SDK as the signer name in generateSignature.
     */
    private var client_mobile : String? = ""
    private var client_mail : String? = ""
    private var client_name : String? = ""
    private var client_dni : String? = ""
    /**
     * A value of 0 selects the pickup title; any other value selects the drop-off title.
     */
    private var rentacar_type : Short = 0
    /**
     * Any value above 0 shows the acceptance message instead of the canvas and enables accept
     * without a signature. The value is returned unchanged.
     */
    private var acceptance_contact_method : Int = 0

    /**
     * Both strings stay empty unless generateSignature renders them. doAccept adds their keys only
     * when they are non-empty.
     */
    private var signatureImage = ""
    private var signatureCertification = ""
    
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps the dialog open when the user taps outside it, so accept and close are the only
        // exits besides what BaseActivity may add.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.renreria_signature)

        getBundle()
        getViews()
    }

    private fun getBundle() {
        // Throws if the activity is started without extras.
        val b = intent.extras!!
        printConfig = b.getParcelable("print_config")
        client_mobile = b.getString("client_mobile")
        client_mail = b.getString("client_mail")
        client_name = b.getString("client_name")
        client_dni = b.getString("client_dni")
        rentacar_type = b.getShort("rentacar_type")
        if (intent.hasExtra("car_mail_config"))
            carMailConfig = b.getParcelable("car_mail_config")
        // With no carMailConfig, the three flags keep whatever a new ReportMailConfig starts with.
        reportMailConfig = ReportMailConfig()
        if (carMailConfig != null) {
            reportMailConfig!!.client = carMailConfig!!.client
            reportMailConfig!!.advisor = carMailConfig!!.advisor
            reportMailConfig!!.warehouse = carMailConfig!!.warehouse
        }
        if (printConfig != null) {
            // print is an int flag where 1 means printing is on.
            bPrint = printConfig!!.print == 1
        }
        acceptance_contact_method = b.getInt("acceptance_contact_method")
    }

    private fun getViews() {
        // Renreria Signature SDK

        signatureCanvas = findViewById(R.id.signatureCanvas)
        signatureCanvas.setInkWidth(5.0f)
        signatureCanvas.setInkColor(Color.BLACK)
        signatureCanvas.setTouchEnabled(true)


        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvDialogTitle.text = getString(R.string.title_rentacar_signature)
        // Alias for the activity, used inside the listener lambdas.
        val t: RentacarRenreriaSignature = this
        // Any touch counts as signing, even one that leaves no visible ink. Returning false lets
        // the canvas handle the event itself, so the ink is still drawn.
        signatureCanvas.setOnTouchListener { v, event ->
            t.hasSigned = true
            t.btncorrecto.isEnabled = true
            Theme.setImageViewEnabled(t, t.btncorrecto, true)
            Theme.setImageViewEnabled(t, t.btnClear, true)
            false
        }
        rlSignature = findViewById(R.id.rlSignature)
        rlNoSignature = findViewById(R.id.rlNoSignature)
        tvNoSignatureText = findViewById(R.id.tvNoSignatureText)
        btnClear = findViewById(R.id.btnlimpiar)
        // Resets to the unsigned state and disables both accept and clear until the next touch on
        // the canvas.
        btnClear.setOnClickListener {
            t.signatureCanvas.clear()
            t.hasSigned = false
            t.btncorrecto.isEnabled = false
            Theme.setImageViewEnabled(t, t.btncorrecto, false)
            Theme.setImageViewEnabled(t, t.btnClear, false)
        }
        btncorrecto = findViewById(R.id.btncorrecto)
        btncorrecto.isEnabled = false
        // Capture must run first so that signatureImage and signatureCertification are filled
        // before doAccept builds the result. If the SDK throws, doAccept still runs and the result
        // carries no signature keys.
        btncorrecto.setOnClickListener {
            t.captureSignature()
            t.doAccept()
        }
        btnCloseDialog = findViewById(R.id.btnCloseDialog)



        ckPrint = findViewById(R.id.ckPrint)
        ckPrint.setImageResource(R.drawable.print)
        ckMail = findViewById(R.id.ckMail)
        ckMail.setImageResource(R.drawable.mail)
        // Clear starts disabled. Accept was disabled above and is recomputed later by checkEnable.
        Theme.setImageViewEnabled(t, btnClear, false)

        if (rentacar_type.toInt() == 0) // PICK UP
            tvDialogTitle.text = getString(R.string.title_rentacar_signature_pickup)
        else  // DROP OFF
            tvDialogTitle.text = getString(R.string.title_rentacar_signature_dropoff)



        // Must come after rlSignature, rlNoSignature, tvNoSignatureText and btncorrecto are bound,
        // because checkAcceptance writes the text and toggles those views.
        loadAcceptanceView()

        // Close returns RESULT_CANCELED with status "cancel" and no configuration.
        btnCloseDialog.setOnClickListener {
            val b = Bundle()
            b.putString("status", "cancel")
            val resultIntent = Intent()
            resultIntent.putExtras(b)
            t.setResult(RESULT_CANCELED, resultIntent)
            t.finish()
        }
        ckPrint.setOnClickListener {
            t.bPrint = !t.bPrint
            t.checkPrintControl(t.bPrint)
        }
        btnPrintOptions = findViewById(R.id.btnPrintOptions)
        llPrintConfig = findViewById(R.id.llPrintConfig)
        llPrintConfig.setVisibility(View.GONE)
        var compoundDrawables = btnPrintOptions.compoundDrawables
        // compoundDrawables is ordered left, top, right, bottom, so index 2 is the right arrow,
        // tinted to the secondary colour.
        val drawablePrint = compoundDrawables[2] // right
        drawablePrint?.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)

        btnPrintOptions.setOnClickListener {
            // Toggles the print panel and closes the mail panel, so at most one is open, then
            // flips the arrow to match.
            t.llPrintConfig.setVisibility(if (t.llPrintConfig.visibility == View.VISIBLE) View.GONE else View.VISIBLE)
            t.closeMailOptions()
            t.checkPrintOptionsButton()
        }

        // With no print configuration or an empty printer list, the print toggle is hidden and
        // printing is forced off. checkPrintControl(false) also hides btnPrintOptions. ckMail
        // loses its margins so it sits where ckPrint was.
        if (printConfig == null || printConfig!!.printers == null || printConfig!!.printers.size == 0) {
            bPrint = false
            ckPrint.setVisibility(View.GONE)
            checkPrintControl(false)
            val rlParams = ckMail.getLayoutParams() as RelativeLayout.LayoutParams
            rlParams.setMargins(0, 0, 0, 0) // left, top, right, bottom
            ckMail.setLayoutParams(rlParams)
        } else
            ckPrint.setVisibility(View.VISIBLE)
        // The exact complement of the check above. Each of the three spinners gets its own adapter
        // filled from the same printer list.
        if (printConfig != null && printConfig!!.printers != null && printConfig!!.printers.size > 0) {
            checkPrintControl(printConfig!!.print == 1)
            spClientPrinter = findViewById(R.id.spClientPrinter)
            val aa = PrinterAdapter(t)
            aa.setNotifyOnChange(true)
            aa.clear()
            for (i in 0 until printConfig!!.printers.size) aa.add(printConfig!!.printers.get(i))
            aa.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            spClientPrinter.setAdapter(aa)
            spClientPrinter.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                // position indexes printConfig.printers directly, because the adapter was filled
                // from that list in the same order.
                override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View, position: Int, id: Long) {
                    if (printConfig!!.printers.size  > 0)
                        printConfig!!.client_printer_id = printConfig!!.printers.get(position).id
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {}
            })
            // Preselects the stored client printer. An id not found in the list falls back to
            // position 0; for example, id 7 against printers with ids [3, 5] selects the one with
            // id 3.
            spClientPrinter.setSelection(getPrinterPosition(printConfig!!.client_printer_id))
            spAdvisorPrinter = findViewById(R.id.spAdvisorPrinter)
            val ba = PrinterAdapter(t)
            ba.setNotifyOnChange(true)
            ba.clear()
            for (i in 0 until printConfig!!.printers.size) ba.add(printConfig!!.printers.get(i))
            ba.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            spAdvisorPrinter.setAdapter(ba)
            spAdvisorPrinter.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View, position: Int, id: Long) {
                    if (printConfig!!.printers.size  > 0)
                        printConfig!!.advisor_printer_id = printConfig!!.printers.get(position).id
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {}
            })
            spAdvisorPrinter.setSelection(getPrinterPosition(printConfig!!.advisor_printer_id))
            spWarehousePrinter = findViewById(R.id.spWarehousePrinter)
            val ca = PrinterAdapter(t)
            ca.setNotifyOnChange(true)
            ca.clear()
            for (i in 0 until printConfig!!.printers.size) ca.add(printConfig!!.printers.get(i))
            ca.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
            spWarehousePrinter.setAdapter(ca)
            spWarehousePrinter.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View, position: Int, id: Long) {
                    if (printConfig!!.printers.size  > 0)
                        printConfig!!.warehouse_printer_id = printConfig!!.printers.get(position).id
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {}
            })
            spWarehousePrinter.setSelection(getPrinterPosition(printConfig!!.warehouse_printer_id))

            // CHECKS DE PRINT
            val chkPrintClient = findViewById<ImageView>(R.id.chkPrintClient)
            // The print_client, print_advisor and print_warehouse flags are 0/1 ints. Each click
            // flips the flag in printConfig and redraws its checkbox.
            checkControl(chkPrintClient, printConfig!!.print_client == 1)
            chkPrintClient.setOnClickListener {
                printConfig!!.print_client = if (printConfig!!.print_client == 1) 0 else 1
                checkControl(chkPrintClient, printConfig!!.print_client == 1)
            }
            val chkPrintAdvisor = findViewById<ImageView>(R.id.chkPrintAdvisor)
            checkControl(chkPrintAdvisor, printConfig!!.print_advisor == 1)
            chkPrintAdvisor.setOnClickListener {
                printConfig!!.print_advisor = if (printConfig!!.print_advisor == 1) 0 else 1
                checkControl(chkPrintAdvisor, printConfig!!.print_advisor == 1)
            }
            val chkPrintWarehouse = findViewById<ImageView>(R.id.chkPrintWarehouse)
            checkControl(chkPrintWarehouse, printConfig!!.print_warehouse == 1)
            chkPrintWarehouse.setOnClickListener {
                printConfig!!.print_warehouse = if (printConfig!!.print_warehouse == 1) 0 else 1
                checkControl(chkPrintWarehouse, printConfig!!.print_warehouse == 1)
            }
        } else
            checkPrintControl(false)
        btnMailOptions = findViewById(R.id.btnMailOptions)
        llMailConfig = findViewById(R.id.llMailConfig)
        llMailConfig.setVisibility(View.GONE)
        compoundDrawables = btnMailOptions.compoundDrawables
        val drawableMail = compoundDrawables[2] // right
        drawableMail?.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)

        // Mirrors the print panel: it toggles the mail panel, closes the print panel and updates
        // the arrow.
        btnMailOptions.setOnClickListener {
            t.llMailConfig.setVisibility(if (t.llMailConfig.visibility == View.VISIBLE) View.GONE else View.VISIBLE)
            t.closePrintOptions()
            t.checkMailOptionsButton()
        }
        val chkMailClient = findViewById<ImageView>(R.id.chkMailClient)
        // Initial images come from carMailConfig, but clicks flip reportMailConfig, which
        // getBundle seeded with the same three values, so the two stay in step. Without
        // carMailConfig, the checkboxes keep their layout image.
        if (carMailConfig != null)
            checkControl(chkMailClient, carMailConfig!!.client == 1)
        chkMailClient.setOnClickListener {
            if (reportMailConfig != null) {
                reportMailConfig!!.client = if (reportMailConfig!!.client == 1) 0 else 1
                checkControl(chkMailClient, reportMailConfig!!.client == 1)
            }
        }
        val chkMailAdvisor = findViewById<ImageView>(R.id.chkMailAdvisor)
        if (carMailConfig != null)
            checkControl(chkMailAdvisor, carMailConfig!!.advisor == 1)
        chkMailAdvisor.setOnClickListener {
            if (reportMailConfig != null) {
                reportMailConfig!!.advisor = if (reportMailConfig!!.advisor == 1) 0 else 1
                checkControl(chkMailAdvisor, reportMailConfig!!.advisor == 1)
            }
        }
        val chkMailWarehouse = findViewById<ImageView>(R.id.chkMailWarehouse)
        if (carMailConfig != null)
            checkControl(chkMailWarehouse, carMailConfig!!.warehouse == 1)
        chkMailWarehouse.setOnClickListener {
            if (reportMailConfig != null) {
                reportMailConfig!!.warehouse = if (reportMailConfig!!.warehouse == 1) 0 else 1
                checkControl(chkMailWarehouse, reportMailConfig!!.warehouse == 1)
            }
        }
        val logoImage = findViewById<ImageView>(R.id.btnlogo)
        hlviews = Utils.getViewsByTag(findViewById<LinearLayout>(R.id.linearLayout1), "horizontal_line")
        setBrandColor()
        // Final pass so the panel and the accept button reflect the flags after every view is set.
        checkNoSignatureControl(bNoSignature)
        checkEnable()
    }

    /**
     * Accept is enabled if the user touched the canvas, if no-signature mode is on, or if the
     * contact method is above 0. For example, a method of 2 with no touch still enables accept.
     */
    private fun checkEnable() {
        if (hasSigned || bNoSignature || acceptance_contact_method > 0) {
            btncorrecto.isEnabled = true
            Theme.setImageViewEnabled(this, btncorrecto, true)
        } else {
            btncorrecto.isEnabled = false
            Theme.setImageViewEnabled(this, btncorrecto, false)
        }
    }

    private fun setBrandColor() {
        // DIALOG TITLE BAR
        val rlTitlebar = findViewById<RelativeLayout>(R.id.clDialogTitlebar)
        rlTitlebar.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        // OPTION BUTTONS
        ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 50) // 0 <> 255 (invisible <> opaque)
        // Assumes both option buttons have a GradientDrawable background; any other drawable type
        // makes the cast throw.
        var border: GradientDrawable = btnPrintOptions.background as GradientDrawable
        border.setStroke(4, Theme.getSecondaryColor())
        border = btnMailOptions.background as GradientDrawable
        border.setStroke(4, Theme.getSecondaryColor())
        Theme.setImageViewEnabled(this, ckMail, true)
        Theme.setImageViewEnabled(this, ckMail, true)
        var i = 0
        // Only index 0 keeps its visibility. With three tagged views, index 0 stays and indexes 1
        // and 2 become GONE.
        for (v in hlviews) {
            v.setBackgroundColor(Theme.getBrandColor())
            if (i > 0)
                v.setVisibility(View.GONE)
            i++
        }
    }

    /**
     * Builds the RESULT_OK bundle. "print_config" is put even when it is null.
     */
    private fun doAccept() {
        val b = Bundle()
        b.putString("status", "done")
        b.putBoolean("print", bPrint)
        if (printConfig != null)
            // Writes the toggle state back so the receiver sees the same print choice in the
            // config as in the "print" extra.
            printConfig!!.print = if (bPrint) 1 else 0
        b.putParcelable("print_config", printConfig)
        b.putParcelable("report_mail_config", reportMailConfig)
        b.putInt("acceptance_contact_method", acceptance_contact_method)
        if (signatureImage.length > 0)
            b.putString("signature", signatureImage)
        if (signatureCertification.length > 0)
            b.putString("certification", signatureCertification)
        val resultIntent = Intent()
        resultIntent.putExtras(b)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * The parameter shadows the field. Turning printing off also collapses the printer panel and
     * hides its options button, then the arrow is refreshed.
     */
    fun checkPrintControl(bPrint: Boolean) {
        if (bPrint)
            ckPrint.setImageResource(R.drawable.print_ok)
        else {
            ckPrint.setImageResource(R.drawable.print)
            llPrintConfig.setVisibility(View.GONE)
        } // closing printer options on disable printing control
        btnPrintOptions.setVisibility(if (bPrint) View.VISIBLE else View.GONE)
        checkPrintOptionsButton()
    }

    /**
     * Both branches leave the image view enabled; only the drawable differs between checked and
     * unchecked.
     */
    fun checkControl(check: ImageView, checked: Boolean) {
        if (checked) {
            check.setImageResource(R.drawable.checkbox_checked)
            Theme.setImageViewEnabled(this, check, true)
        } else {
            check.setImageResource(R.drawable.checkbox)
            Theme.setImageViewEnabled(this, check, true)
        }
    }

    /**
     * Linear search by printer id. Returns 0 when no printer matches, including on an empty list.
     * printConfig must be non-null.
     */
    fun getPrinterPosition(printer_id: Long): Int {
        for (i in 0 until printConfig!!.printers.size) if (printer_id == printConfig!!.printers.get(i).id) return i
        return 0
    }

    /**
     * Shows a down arrow while the panel is collapsed and an up arrow while it is open, placed in
     * the end slot and tinted to the secondary colour.
     */
    fun checkPrintOptionsButton() {
        if (llPrintConfig.visibility == View.GONE) {
            val drawableLeft = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            drawableLeft!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnPrintOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableLeft, null)
        } else {
            val drawableLeft = ContextCompat.getDrawable(this, R.drawable.arrow_up)
            drawableLeft!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnPrintOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableLeft, null)
        }
    }

    /**
     * Same arrow logic as checkPrintOptionsButton, applied to the mail options button.
     */
    fun checkMailOptionsButton() {
        if (llMailConfig.visibility == View.GONE) {
            val drawableLeft = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            drawableLeft!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnMailOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableLeft, null)
        } else {
            val drawableLeft = ContextCompat.getDrawable(this, R.drawable.arrow_up)
            drawableLeft!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnMailOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableLeft, null)
        }
    }

    /**
     * The canvas is shown only when no-signature mode is off and the contact method is 0 or less.
     * In every other case the no-signature panel is shown.
     */
    fun checkNoSignatureControl(bNoSignature: Boolean) {
        if (!bNoSignature && acceptance_contact_method <= 0) {
            rlSignature.setVisibility(View.VISIBLE)
            rlNoSignature.setVisibility(View.GONE)
        } else {
            rlSignature.setVisibility(View.GONE)
            rlNoSignature.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Does nothing if the panel is already hidden; otherwise it hides the panel and resets the
     * arrow to down.
     */
    private fun closePrintOptions() {
        if (llPrintConfig.visibility == View.VISIBLE) {
            llPrintConfig.setVisibility(View.GONE)
            val drawablePrint = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            drawablePrint!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnPrintOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawablePrint, null)
        }
    }

    private fun closeMailOptions() {
        if (llMailConfig.visibility == View.VISIBLE) {
            llMailConfig.setVisibility(View.GONE)
            val drawablePrint = ContextCompat.getDrawable(this, R.drawable.arrow_down)
            drawablePrint!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            btnMailOptions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawablePrint, null)
        }
    }

    /**
     * The acceptance layout is always hidden here before checkAcceptance sets the message and
     * panels.
     */
    private fun loadAcceptanceView() {
        ReceptionAcceptanceGroup = findViewById(R.id.ReceptionAcceptanceGroup)
        ReceptionAcceptanceSMSGroup = findViewById(R.id.ReceptionAcceptanceSMSGroup)
        ReceptionAcceptanceLayout = findViewById(R.id.ReceptionAcceptanceLayout)

        ReceptionAcceptanceLayout.setVisibility(View.GONE)
        checkAcceptance()
    }

    /**
     * A contact method above 0 selects the reception acceptance message; otherwise the plain
     * no-signature message is used. The panels and accept state are then refreshed.
     */
    private fun checkAcceptance() {
        if (acceptance_contact_method > 0)
            tvNoSignatureText.setText(getString(R.string.title_reception_acceptance_no_signature))
        else
            tvNoSignatureText.setText(getString(R.string.title_signature_no_signature_message))
        checkNoSignatureControl(bNoSignature)
        checkEnable()
    }

    /**
     * Without a touch, no signature is generated and both strings stay empty. Only the SDK's
     * exception is caught, and it closes the loading dialog that generateSignature opened.
     */
    private fun captureSignature() {
        try {
            if (hasSigned) {
                generateSignature()
            }
        } catch (e: SignatureSDKException) {
            hideLoading()
        }
    }

    /**
     * Shows a loading dialog, then builds a Signature from the canvas pen data and pixel size, the
     * client name and a reason string.
     */
    private fun generateSignature() {
        var s : String = getString(R.string.title_loading)
        loading(s)
        var signature : Signature = Signature(this)
        signature.setLincense("YOUR_RENRERIA_LICENSE")
        var penDataList = signatureCanvas.getPenDataList()
        var width = signatureCanvas.getWidth()
        var height = signatureCanvas.getHeight()
        signature.generateSignature(null, null, penDataList, width, height, client_name, getString(R.string.title_renreria_signature_reason_0))
        // An image and certification are produced only in canvas mode with a contact method of
        // exactly 0. In the other modes, the result carries no signature keys.
        if (!bNoSignature && acceptance_contact_method == 0) {
            // Renders a 400x400 PNG as Base64, with black ink on white. sigText supplies the
            // certification text.
            signatureImage = signature.renderBitmapToBase64(400, 400, ImageType.PNG, 5f, Color.BLACK,
                    Color.WHITE, 0f, 0f,
                    4784128
                )
            signatureCertification = signature.sigText
        }

        // Reached only on success. On an SDK exception, captureSignature hides the dialog instead.
        hideLoading()
    }

    /**
     * Stores the shown dialog in progressDialog so that hideLoading can dismiss it later.
     */
    private fun loading(title : String) {
        val me = this
        val cancelListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        progressDialog = Utils.showNewProgressDialog(me, progressDialog, title)
    }

    // Back navigation is disabled while the signature dialog is shown
    override fun onBackPressed() {}

}
