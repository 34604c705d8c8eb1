/*
 * Shows a dialog-style screen where the user picks a printer for the client, advisor and warehouse
 * copies and switches each copy on or off, then sends that setup as a print request. The
 * PrintConfig and an id arrive in the intent extras. The spinners and check images write every
 * change straight back into that same PrintConfig object, which doPrint then hands to a
 * SyncHandlerPrint. The handler reports back through the SyncHandlerDelegate callbacks, which
 * clear the stored handler, dismiss the progress dialog and close the screen after a successful
 * print. Outside touches and the back key are ignored, so the close button is the way to leave
 * without printing.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.PrinterAdapter
import ifs.ra.obj.PrintConfig
import ifs.ra.obj.Printer
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerPrint
import java.util.ArrayList

/**
 * Registers itself as the delegate of the print handler it creates, so syncDone and
 * catchHandlerMessage receive that handler's results.
 */
class Print : BaseActivity(), SyncHandlerDelegate {

    private var clDialogTitlebar: RelativeLayout? = null
    private var tvDialogTitle: TextView? = null
    private var btnCloseDialog: ImageView? = null
    private var hlviews: ArrayList<View>? = null

    private var btncorrecto: ImageView? = null
    private var printConfig: PrintConfig? = null
    /**
     * Record id from the extras; it is sent as both the handler's id and its ref_id, and stays 0
     * when there are no extras.
     */
    private var id: Long = 0
    private var llPrintConfig: LinearLayout? = null
    private var spClientPrinter: Spinner? = null
    private var spAdvisorPrinter: Spinner? = null
    private var spWarehousePrinter: Spinner? = null

    /**
     * Read from printConfig.print in onCreate and never changed afterwards, so doPrint writes that
     * same starting value back; it is false when no config was passed.
     */
    private var bPrint = false

    /**
     * The request in flight; the callbacks compare handlers by identity against it and set it to
     * null once it has reported.
     */
    private var handlerPrint: SyncHandlerPrint? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        setFinishOnTouchOutside(false)

        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or Android throws when the window
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.print)

        val extras = intent.extras
        if (extras != null) {
            this.id = extras.getLong("id")
            // The nullable cast lets a missing "print_config" key leave printConfig null instead
            // of failing.
            this.printConfig = extras.getParcelable("print_config") as PrintConfig?
        }
        if (this.printConfig != null) {
            this.bPrint = this.printConfig!!.print == 1
        }
        this.btncorrecto = findViewById(R.id.btncorrecto) as ImageView?
        btncorrecto!!.isEnabled = true
        Theme.setImageViewEnabled(this@Print, this.btncorrecto, true)

        this.btnCloseDialog = findViewById(R.id.btnCloseDialog) as ImageView?
        this.clDialogTitlebar = findViewById(R.id.clDialogTitlebar) as RelativeLayout?
        this.tvDialogTitle = findViewById(R.id.tvDialogTitle) as TextView?
        this.tvDialogTitle!!.setText(getString(R.string.title_print))

        // Set click listeners for buttons
        this.btncorrecto!!.setOnClickListener { doPrint() }
        // Cancelling returns RESULT_CANCELED with a "status" of "cancel" so the caller can tell
        // this apart from a finished print.
        this.btnCloseDialog!!.setOnClickListener {
            val data = Bundle()
            data.putString("status", "cancel")
            val intent = Intent()
            intent.putExtras(data)
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
        this.llPrintConfig = findViewById(R.id.llPrintConfig) as LinearLayout?
        if (this.printConfig != null) {
            // The spinners and all three check images are wired only when the config has at least
            // one printer; otherwise those views keep their layout state and no listener touches
            // the config.
            if (this.printConfig!!.printers != null && this.printConfig!!.printers.size > 0) {
            this.spClientPrinter = findViewById(R.id.spClientPrinter) as Spinner?
            val printerAdapter: PrinterAdapter
            printerAdapter = PrinterAdapter(this@Print)
            printerAdapter.setNotifyOnChange(true)
            printerAdapter.clear()
            for (p in 0 until this.printConfig!!.printers.size) {
                printerAdapter.add(this.printConfig!!.printers[p] as Printer)
            }
            printerAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            this.spClientPrinter!!.adapter = printerAdapter
            // The adapter is filled in the same order as printers, so a spinner position indexes
            // printers directly when the chosen id is copied into client_printer_id.
            this.spClientPrinter!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    if (printConfig!!.printers.size > 0) {
                        printConfig!!.client_printer_id = printConfig!!.printers[position].id
                    }
                }

                override fun onNothingSelected(parentView: AdapterView<*>) {
                }
            }
            // The listener is attached first, so when the spinner reports this initial selection
            // the stored id is written back. For example, with printer ids [5, 9] and
            // client_printer_id 7, no id matches, position 0 is chosen, and the field becomes 5.
            this.spClientPrinter!!.setSelection(getPrinterPosition(this.printConfig!!.client_printer_id))
            this.spAdvisorPrinter = findViewById(R.id.spAdvisorPrinter) as Spinner?
            val printerAdapter1: PrinterAdapter
            printerAdapter1 = PrinterAdapter(this@Print)
            printerAdapter1.setNotifyOnChange(true)
            printerAdapter1.clear()
            for (p in 0 until this.printConfig!!.printers.size) {
                printerAdapter1.add(this.printConfig!!.printers[p] as Printer)
            }
            printerAdapter1.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            this.spAdvisorPrinter!!.adapter = printerAdapter1
            this.spAdvisorPrinter!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    if (printConfig!!.printers.size > 0) {
                        printConfig!!.advisor_printer_id = printConfig!!.printers[position].id
                    }
                }

                override fun onNothingSelected(parentView: AdapterView<*>) {}
            }
            // Same lookup as for the client spinner: an advisor id that is not in the list falls
            // back to the first printer.
            this.spAdvisorPrinter!!.setSelection(getPrinterPosition(this.printConfig!!.advisor_printer_id))
            this.spWarehousePrinter = findViewById(R.id.spWarehousePrinter) as Spinner?
            val printerAdapter2: PrinterAdapter
            printerAdapter2 = PrinterAdapter(this@Print)
            printerAdapter2.setNotifyOnChange(true)
            printerAdapter2.clear()
            for (p in 0 until this.printConfig!!.printers.size) {
                printerAdapter2.add(this.printConfig!!.printers[p] as Printer)
            }
            printerAdapter2.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
            this.spWarehousePrinter!!.adapter = printerAdapter2
            this.spWarehousePrinter!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    if (printConfig!!.printers.size > 0) {
                        printConfig!!.warehouse_printer_id = printConfig!!.printers[position].id
                    }
                }

                override fun onNothingSelected(parentView: AdapterView<*>) {
                }
            }
            // Same fallback to the first printer applies to the warehouse id.
            this.spWarehousePrinter!!.setSelection(getPrinterPosition(this.printConfig!!.warehouse_printer_id))

                val chkPrintClient = findViewById(R.id.chkPrintClient) as ImageView
                // The print flags are ints where 1 means on. Each tap flips the field between 1
                // and 0 and then redraws the image from the new value.
                checkControl(chkPrintClient, printConfig!!.print_client==1)
                chkPrintClient.setOnClickListener {
                    printConfig!!.print_client = if (printConfig!!.print_client==1) 0 else 1
                    checkControl(chkPrintClient, printConfig!!.print_client==1)
                }

                val chkPrintAdvisor = findViewById(R.id.chkPrintAdvisor) as ImageView
                checkControl(chkPrintAdvisor, printConfig!!.print_advisor==1)
                chkPrintAdvisor.setOnClickListener {
                    printConfig!!.print_advisor = if (printConfig!!.print_advisor==1) 0 else 1
                    checkControl(chkPrintAdvisor, printConfig!!.print_advisor==1)
                }

                val chkPrintWarehouse = findViewById(R.id.chkPrintWarehouse) as ImageView
                checkControl(chkPrintWarehouse, printConfig!!.print_warehouse==1)
                chkPrintWarehouse.setOnClickListener {
                    printConfig!!.print_warehouse= if (printConfig!!.print_warehouse==1) 0 else 1
                    checkControl(chkPrintWarehouse, printConfig!!.print_warehouse==1)
                }
            }
        }

        var i: ImageView
        i = findViewById(R.id.btnlogo) as ImageView

        val vertical: LinearLayout
        vertical = findViewById(R.id.linearLayout1) as LinearLayout
        // The divider views are gathered by the "horizontal_line" tag before setBrandColor runs,
        // because setBrandColor iterates hlviews without a null check.
        hlviews = Utils.getViewsByTag(vertical, "horizontal_line")

        setBrandColor()
    }

    /**
     * Paints the title bar, title text and close button with the theme's brand and text colours,
     * and the dividers with the secondary colour. It needs every field it uses to be assigned in
     * onCreate first.
     */
    private fun setBrandColor() {
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())

        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())

        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(
            this@Print,
            btnCloseDialog,
            true,
            Theme.getTextColor(),
            Theme.getTextColor()
        )

        for (v in hlviews!!) {
            v.setBackgroundColor(Theme.getSecondaryColor())
        }
    }

    /**
     * Each call makes a new handler and replaces handlerPrint, so callbacks from an earlier
     * handler no longer match by identity. The progress dialog is shown after start() is called.
     */
    private fun doPrint() {
        val context: Context = this@Print
        this.handlerPrint = SyncHandlerPrint(context, this)
        this.printConfig!!.print = if (this.bPrint) 1 else 0
        this.handlerPrint!!.id = this.id
        this.handlerPrint!!.ref_id = this.id
        this.handlerPrint!!.printConfig = this.printConfig
        this.handlerPrint!!.start()
        val syncmessage: String = getString(R.string.title_printing)
        loading(syncmessage)
    }

    /**
     * Swaps between the checked and unchecked drawables; both branches leave the image enabled, so
     * only the picture shows the state.
     */
    fun checkControl(check: ImageView, checked: Boolean) {
        if (checked) {
            check.setImageResource(R.drawable.checkbox_checked)
            Theme.setImageViewEnabled(this,check,true)
        } else {
            check.setImageResource(R.drawable.checkbox)
            Theme.setImageViewEnabled(this,check,true)
        }
    }

    /**
     * Linear search that returns the index of the first printer whose id matches, and 0 when
     * nothing matches or the list is empty. For example, searching for id 9 in [5, 9, 9] returns
     * 1.
     */
    fun getPrinterPosition(printer_id: Long): Int {
        var position=0
        for (p in 0 until this.printConfig!!.printers.size) {
            val printer = printConfig!!.printers[p] as Printer
            if (printer_id== printer.id) {
                position = p
                break
            }
        }
        return position
    }

    /**
     * Forgets the handler if it is the current print request, then passes its error text, which
     * may be null, to Utils.parseHandlerMessage.
     */
    override fun catchHandlerMessage(handler: SyncHandler?) {
        if (handler === handlerPrint) {
            handlerPrint = null
        }
        Utils.parseHandlerMessage(this@Print, handler?.errorMessage)
    }

    /**
     * On success from the current print handler, the dialog is dismissed and the activity
     * finishes. On a failure that was not cancelled, Utils.checkAccess handles the handler's
     * result. In every case, the handler is then cleared and any remaining dialog is dismissed;
     * the null check keeps it from being dismissed twice.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            if (handler === handlerPrint) {
                if (!Utils.checkActivityIsFinishing(this@Print)
                    && progressDialog != null
                ) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
                this@Print.finish()
            }
        } else {
            if (!handler.cancelled) {
                Utils.checkAccess(this@Print, handler)
            }
        }
        if (handler === handlerPrint) {
            handlerPrint = null
        }
        if (!Utils.checkActivityIsFinishing(this@Print) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * The empty override stops the back key from closing the dialog, including while printing.
     */
    override fun onBackPressed() {
    }

    /**
     * The existing progressDialog is passed to Utils, and the dialog it returns replaces the
     * field; syncDone later dismisses it and sets it to null.
     */
    private fun loading(title: String) {
        val cancelListener = DialogInterface.OnCancelListener { di -> di.cancel() }
        progressDialog = Utils.showNewProgressDialog(
            this@Print,
            progressDialog,
            title
        )
    }

}
