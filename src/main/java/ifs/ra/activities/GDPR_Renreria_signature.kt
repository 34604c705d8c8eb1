/*
 * Collects a handwritten signature inside a dialog-styled activity, along with optional print
 * settings and an order code, and hands them back to the caller as an activity result. onCreate
 * reads the launching extras through getBundle and then wires every view in getViews. Touching the
 * canvas marks the form as signed and enables the accept button. Accepting runs captureSignature,
 * which asks the Renreria SDK for a Base64 PNG and certification text, and then doAccept, which
 * packs everything into a RESULT_OK intent. printConfig is shared mutable state: the spinners and
 * check toggles edit it in place, and it is returned in the result.
 */
package ifs.ra.activities

import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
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

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renreria.signature.sdk.ImageType
import com.renreria.signature.sdk.Signature
import com.renreria.signature.sdk.SignatureCaptureView
import com.renreria.signature.sdk.exception.SignatureSDKException

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.GDPRTypeAdapter
import ifs.ra.adapters.PrinterAdapter
import ifs.ra.obj.CheckDealerType
import ifs.ra.obj.PrintConfig
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate

/**
 * Dialog-style activity that captures a signature through the Renreria SDK, lets the user adjust
 * printing, and returns everything as an activity result.
 */
class GDPR_Renreria_signature : BaseAppCompatActivity(), SyncHandlerDelegate {

    private var rlSignature: RelativeLayout? = null
    private var signatureCanvas: SignatureCaptureView? = null
    private var stringArrayList: ArrayList<String>? = null
    private var btnlimpiar: ImageView? = null
    private var btncorrecto: ImageView? = null
    private var spType: AppCompatSpinner? = null
    /**
     * Set by any touch on the canvas and cleared by the clear button; captureSignature skips the
     * SDK entirely while it is false.
     */
    private var hasSigned: Boolean = false
    /**
     * Comes from the "print_config" extra and may be null. The printer spinners and the client and
     * advisor toggles write into it directly.
     */
    private var printConfig: PrintConfig? = null
    private var ckPrint: ImageView? = null
    /**
     * Current state of the print toggle; doAccept copies it back into printConfig.print as 1 or 0.
     */
    private var bPrint: Boolean = false
    private var spClientPrinter: Spinner? = null
    private var spAdvisorPrinter: Spinner? = null
    private var etOrderCode: TextInputEditText? = null
    private var tiOrderCode: TextInputLayout? = null
    private var llPrintConfig: LinearLayout? = null
    private var mBitmap: Bitmap? = null
    private var gdprTypeadapter: GDPRTypeAdapter? = null
    private var tvType: TextView? = null
    private var branch_id: Long = 0
    /**
     * Sent back unchanged in the result unless the Seat ES branch rule in getViews forces it to 4.
     */
    private var type: Int = 0
    private var tvDialogTitle: TextView? = null
    private var clDialogTitlebar: RelativeLayout? = null
    private var btnCloseDialog: ImageView? = null
    private var btnPrintOptions: Button? = null
    private var client_name: String? = ""

    /**
     * While true, generateSignature renders no image and doAccept omits the signature and
     * certification keys.
     */
    private var bNoSignature: Boolean = false
    private var bSaveClientData: Boolean = false
    /**
     * Base64 PNG from the SDK; stays empty until a capture succeeds, and an empty value is left
     * out of the result.
     */
    private var signatureImage: String = ""
    private var signatureCertification: String = ""


    /**
     * setFinishOnTouchOutside(false) runs before super so that a tap outside the dialog window
     * cannot close the activity without a result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Requesting the window feature must happen before setContentView, or Android rejects it
        // once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.gdpr_renreria_signature)

        // getBundle must run first, because getViews reads printConfig, bPrint, branch_id and
        // type.
        getBundle()
        getViews()
    }

    /**
     * Assumes extras are present. A missing int or long extra reads as 0, and bPrint becomes true
     * only when printConfig exists with print == 1.
     */
    private fun getBundle() {
        val extras = intent.extras
        printConfig = extras!!.getParcelable("print_config")
        if (printConfig != null) {
            bPrint = printConfig!!.print == 1
        }
        type = extras.getInt("type")
        client_name = extras.getString("client_name")
        branch_id = extras.getLong("branch_id")
    }

    private fun getViews() {
        btnlimpiar = findViewById(R.id.btnlimpiar)
        btncorrecto = findViewById(R.id.btncorrecto)
        // Accept stays disabled until the first touch on the canvas.
        btncorrecto!!.isEnabled = false
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        clDialogTitlebar = findViewById(R.id.clDialogTitlebar)
        ckPrint = findViewById(R.id.ckPrint)
        ckPrint!!.setImageResource(R.drawable.print)
        signatureCanvas = findViewById(R.id.signatureCanvas)
        signatureCanvas!!.setInkWidth(5f)
        signatureCanvas!!.setInkColor(Color.BLACK)
        signatureCanvas!!.setTouchEnabled(true)
        // Returning false leaves the event unconsumed, so the canvas still draws the stroke. Even
        // a single tap counts as signed.
        signatureCanvas!!.setOnTouchListener { v, event ->
            hasSigned = true
            btncorrecto!!.isEnabled = true
            Theme.setImageViewEnabled(this, btncorrecto, true)
            Theme.setImageViewEnabled(this, btnlimpiar, true)
            false
        }
        // Clear starts disabled and, like accept, is enabled by the first touch.
        Theme.setImageViewEnabled(this, btnlimpiar, false)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvDialogTitle!!.setText(R.string.title_finish)

        // Resets the canvas and returns both buttons to their initial disabled state, so accept
        // needs a new touch.
        btnlimpiar!!.setOnClickListener {
            signatureCanvas!!.clear()
            hasSigned = false
            btncorrecto!!.isEnabled = false
            Theme.setImageViewEnabled(this, btncorrecto, false)
            Theme.setImageViewEnabled(this, btnlimpiar, false)
        }

        // Capture must come before doAccept, because doAccept reads signatureImage and
        // signatureCertification.
        btncorrecto!!.setOnClickListener {
            captureSignature()
            doAccept()
        }
        // Cancelling returns only status "cancel", so edits made to printConfig in this dialog
        // never reach the caller.
        btnCloseDialog!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("status", "cancel")

            val intent = Intent()
            intent.putExtras(bundle)
            setResult(RESULT_CANCELED, intent)
            finish()
        }
        ckPrint!!.setOnClickListener {
            bPrint = !bPrint
            checkPrintControl(bPrint)
        }

        btnPrintOptions =  findViewById(R.id.btnPrintOptions)
        llPrintConfig = findViewById(R.id.llPrintConfig)
        // The print settings panel starts collapsed.
        llPrintConfig!!.visibility = View.GONE
        // Index 2 of the compound drawables is the right-hand (end) drawable; it is tinted white
        // to match the arrows set later.
        val drawables = btnPrintOptions!!.getCompoundDrawables()
        val drawableEnd: Drawable? = drawables[2]
        if (drawableEnd != null)
            drawableEnd.setColorFilter(
                ContextCompat.getColor(this, R.color.white),
                PorterDuff.Mode.SRC_IN
            )
        // Toggles the panel and then swaps the arrow to match the new visibility.
        btnPrintOptions!!.setOnClickListener {
            llPrintConfig!!.visibility =
                if (llPrintConfig!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            checkPrintOptionsButton()
        }

        //Impresoras
        run {
            // Without printers, printing is forced off and the toggle hidden. INVISIBLE keeps its
            // layout space, unlike GONE.
            if (printConfig == null || printConfig!!.printers == null || printConfig!!.printers!!.size <= 0) {
                bPrint = false
                ckPrint!!.visibility = View.INVISIBLE
                checkPrintControl(bPrint)
            } else
                ckPrint!!.visibility = View.VISIBLE
        }

        //impresoras
        if (printConfig != null && printConfig!!.printers != null && printConfig!!.printers!!.size > 0) {
            // The initial icon follows the configured print flag, matching bPrint as set in
            // getBundle.
            checkPrintControl(printConfig!!.print == 1)
            spClientPrinter = findViewById(R.id.spClientPrinter)
            val printerAdapter = PrinterAdapter(this)
            printerAdapter.setNotifyOnChange(true)
            printerAdapter.clear()
            var n = 0
            val size = printConfig!!.printers!!.size
            // Printers are added in list order, so an adapter position equals an index into
            // printers; onItemSelected and getPrinterPosition rely on this.
            while (n < size) {
                printerAdapter.add(printConfig!!.printers!!.get(n))
                ++n
            }
            printerAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            spClientPrinter!!.adapter = printerAdapter
            spClientPrinter!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Writes the chosen printer id back into printConfig. The initial setSelection
                    // can also trigger this and write the preselected id.
                    if (printConfig!!.printers!!.size > 0) printConfig!!.client_printer_id =
                        printConfig!!.printers!!.get(position).id
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
            // An unknown client_printer_id falls back to position 0, whose id then ends up stored
            // once selection fires.
            spClientPrinter!!.setSelection(getPrinterPosition(printConfig!!.client_printer_id))

            //Advisor printer
            spAdvisorPrinter = findViewById(R.id.spAdvisorPrinter)
            val advisorprinterAdapter = PrinterAdapter(this)
            advisorprinterAdapter.setNotifyOnChange(true)
            advisorprinterAdapter.clear()

            var p = 0
            val printersize = printConfig!!.printers!!.size
            while (p < printersize) {
                advisorprinterAdapter.add(printConfig!!.printers!!.get(p))
                ++p
            }
            advisorprinterAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            spAdvisorPrinter!!.adapter = advisorprinterAdapter
            spAdvisorPrinter!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    if (printConfig!!.printers!!.size > 0) printConfig!!.advisor_printer_id =
                        printConfig!!.printers!!.get(position).id
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
            spAdvisorPrinter!!.setSelection(getPrinterPosition(printConfig!!.advisor_printer_id))
            // print_client flips between 1 and 0, and the checkbox image is redrawn from the new
            // value.
            var chkPrintClient = findViewById<ImageView>(R.id.chkPrintClient)
            checkControl(chkPrintClient, printConfig!!.print_client == 1)
            chkPrintClient.setOnClickListener {
                printConfig!!.print_client = if (printConfig!!.print_client == 1) 0 else 1
                checkControl(chkPrintClient, printConfig!!.print_client == 1)
            }

            //Advisor
            var chkPrintAdvisor = findViewById<ImageView>(R.id.chkPrintAdvisor)
            checkControl(chkPrintAdvisor, printConfig!!.print_advisor == 1)
            chkPrintAdvisor.setOnClickListener {
                // Same 1/0 flip for the advisor copy.
                printConfig!!.print_advisor = if (printConfig!!.print_advisor == 1) 0 else 1
                checkControl(chkPrintAdvisor, printConfig!!.print_advisor == 1)
            }

        } else
            checkPrintControl(false)

        spType = findViewById(R.id.spType)
        tvType = findViewById(R.id.tvType)
        tiOrderCode = findViewById(R.id.tiOrderCode)

        // For GDPR version 2 and a Seat ES branch, type is forced to 4 and the order-code hint and
        // label change. Otherwise the type spinner is hidden and type keeps the extra's value.
        if (Globals.getvGDPR() == 2 && CheckDealerType.IsSeatES(this, branch_id)) {
            type = 4
            tiOrderCode!!.hint = getString(R.string.title_nor)
            tvType!!.text = "OR"
        } else
            spType!!.visibility = View.GONE

        val btnlogo: ImageView = findViewById(R.id.btnlogo)
        rlSignature = findViewById(R.id.rlSignature)

        tiOrderCode = findViewById(R.id.tiOrderCode)
        etOrderCode = findViewById(R.id.etOrderCode)
        tiOrderCode!!.visibility = View.VISIBLE
        tiOrderCode!!.setBoxStrokeColor(Theme.getBrandColor())
        tiOrderCode!!.defaultHintTextColor = ColorStateList.valueOf(Theme.getDisabledColor())

        // API type 1 hides the order-code field, but doAccept still sends its text, which stays
        // empty unless set earlier.
        if(Globals.getvGdprApiType() == 1)
        {
            etOrderCode!!.visibility = View.INVISIBLE
            tiOrderCode!!.visibility = View.INVISIBLE
        }

        setBrandColor()
    }

    /**
     * Expects btnPrintOptions to have a GradientDrawable background; any other drawable makes the
     * cast throw.
     */
    private fun setBrandColor()
    {
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        val background = btnPrintOptions!!.background
        (background as GradientDrawable).setStroke(4, Theme.getSecondaryColor())
    }

    /**
     * Builds the RESULT_OK payload. printConfig.print is synced from bPrint, print_warehouse is
     * always zeroed, and the signature and certification keys appear only when non-empty.
     */
    private fun doAccept() {
        val bundle = Bundle()
        bundle.putBoolean("print", bPrint)

        bundle.putBoolean("save_client_data", bSaveClientData)

        if (printConfig != null) {
            printConfig!!.print = if (bPrint) 1 else 0
            printConfig!!.print_warehouse = 0
        }
        bundle.putParcelable("print_config", printConfig)

        if (!bNoSignature) {
            if (signatureImage.length > 0)
                bundle.putString("signature", signatureImage)
            if (signatureCertification.length > 0)
                bundle.putString("certification", signatureCertification)
        }

        bundle.putString("order_code", etOrderCode!!.text.toString())
        bundle.putInt("type", type)

        val intent = Intent()
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Back is swallowed without calling super, so only the close and accept buttons end the
     * activity.
     */
    override fun onBackPressed() {
    }

    /**
     * Turning printing off also collapses the settings panel, and the options button is shown only
     * while printing is on. The arrow is refreshed afterwards.
     */
    fun checkPrintControl(bPrint: Boolean) {
        if (bPrint) ckPrint!!.setImageResource(R.drawable.print_ok)
        else {
            ckPrint!!.setImageResource(R.drawable.print)
            llPrintConfig!!.visibility = View.GONE
        }
        btnPrintOptions!!.visibility = if (bPrint) View.VISIBLE else View.GONE
        checkPrintOptionsButton()
    }

    /**
     * Only the image differs between checked and unchecked; both branches leave the view enabled.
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
     * Linear search by id that returns 0 when nothing matches or the list is empty. Example: ids
     * [7, 12, 30] give 1 for id 12 and 0 for id 99.
     */
    fun getPrinterPosition(printer_id: Long): Int {
        var n = 0
        val size = printConfig!!.printers!!.size
        while (n < size) {
            if (printer_id == printConfig!!.printers!!.get(n).id) return n
            ++n
        }
        return 0
    }

    /**
     * Shows a white down arrow while the panel is collapsed and an up arrow while it is shown.
     */
    fun checkPrintOptionsButton() {
        if (llPrintConfig!!.visibility == View.GONE) {
            val drawable: Drawable = ContextCompat.getDrawable(this, R.drawable.arrow_down)!!

            drawable.setColorFilter(
                ContextCompat.getColor(this, R.color.white),
                PorterDuff.Mode.SRC_IN
            )
            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

        } else {
            val drawable: Drawable = ContextCompat.getDrawable(this, R.drawable.arrow_up)!!
            drawable.setColorFilter(
                ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN
            )
            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

        }
    }


    /**
     * Shows or hides the whole signature area according to the flag.
     */
    fun checkNoSignatureControl(bNoSignature: Boolean) {
        if (bNoSignature) {
            rlSignature!!.visibility = View.GONE
        } else {
            rlSignature!!.visibility = View.VISIBLE
        }
    }


    /**
     * Failed, non-cancelled syncs go through the access check. The progress dialog is dismissed
     * only while the activity is still alive, and the reference is nulled so it is not reused.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (!success && !handler.cancelled)
            Utils.checkAccess(this, handler)
        if (!Utils.checkActivityIsFinishing(this)) if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Does nothing without a touch. If the SDK throws, the spinner is hidden and doAccept still
     * runs, leaving out any keys whose values are still empty.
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
     * The loading dialog opens first, so the hideLoading at the end, or the one in
     * captureSignature's catch, closes it.
     */
    @Throws(SignatureSDKException::class)
    private fun generateSignature() {
        loading(getString(R.string.title_loading))

        val signature = Signature(this)
        val licence = "YOUR_RENRERIA_SIGNATURE_LICENSE"

        signature.setLincense(licence)
        // The SDK receives the recorded pen data and the canvas size in pixels, plus client_name
        // as the signer and a fixed reason string.
        val penDataList = signatureCanvas!!.penDataList
        val width = signatureCanvas!!.width

        signature.generateSignature(null, null, penDataList, width, signatureCanvas!!.height, client_name,
            getString(R.string.title_renreria_signature_reason_gdpr))

        if (!bNoSignature)
        {
            // Renders a 400 by 400 PNG as Base64 with black ink on a white background.
            signatureImage = signature.renderBitmapToBase64(
                400, 400, ImageType.PNG, 5f, Color.BLACK,
                Color.WHITE, 0f, 0f, 0x490000
            )

            // Certification text is read from the same Signature object once generation has
            // succeeded.
            signatureCertification = signature.sigText
        }
        hideLoading()
    }

    /**
     * The dialog from Utils is stored in progressDialog, which syncDone and hideLoading later
     * dismiss.
     */
    private fun loading(title : String) {
        val onCancel = DialogInterface.OnCancelListener { dialogInterface -> dialogInterface.cancel() }

        progressDialog = Utils.showNewProgressDialog(this, progressDialog, title)
    }

}
