/*
 * A dialog-style screen where the user types or dictates a message for the warehouse request whose
 * id arrives in the launching intent, then sends it through SyncHandlerWarehouseRequestMessage.
 * onCreate finds and themes the views, then reads the id. The accept button starts the handler
 * behind a progress dialog. The handler answers through syncDone or catchHandlerMessage, and a
 * successful send finishes with RESULT_OK. Close, back and the back key all go through
 * checkChanges, which asks for confirmation when the text is not empty and otherwise finishes with
 * RESULT_CANCELED.
 */
package ifs.ra.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerWarehouseRequestMessage

import java.util.ArrayList

class WarehouseRequestMessageDetail : BaseActivity(), SyncHandlerDelegate {

    private var clDialogTitlebar: RelativeLayout? = null
    private var btnAccept: ImageView? = null
    private var btnLogo: ImageView? = null
    private var btnSpeak: ImageView? = null

    private var tvDialogTitle: TextView? = null

    private var etMessage: EditText? = null

    /**
     * Read from the "warehouse_request_id" extra and kept across recreation through the instance
     * state; saveData and onSaveInstanceState dereference it with !!.
     */
    private var warehouse_request_id: Long? = null
    private var bHasChanged: Boolean = false

    /**
     * Holds the handler while a send is running; the callbacks compare the reporting handler
     * against it by equality and then set it back to null.
     */
    private var handlerWarehouseRequestMessage: SyncHandlerWarehouseRequestMessage? = null

    /**
     * All horizontal rulers
     */
    private var hlviews: ArrayList<View>? = null

    /**
     * Speak objects
     */
    private var matches_text: ArrayList<String>? = null
    /**
     * Dialog that lists the speech results; its item click fills etMessage.
     */
    private var match_text_dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // Stops taps outside the dialog window from finishing the activity, so unsaved text can
        // only be dropped after checkChanges.
        setFinishOnTouchOutside(false)

        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.warehouse_request_message_detail)

        Globals.init(this)

        // getViews must run before getBundle, because getBundle writes into tvDialogTitle with !!
        // and would throw if the view were still null.
        getViews()

        getBundle()
    }

    override fun onResume() {
        super.onResume()

        // Reapplies the theme colors each time the screen comes back to the foreground; it depends
        // on getViews having filled btnAccept, btnSpeak, clDialogTitlebar and hlviews.
        setBrandColor()
    }

    private fun loading(msg: String) {
        val dialogInterface = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        // Replaces the shared progressDialog with a new one showing msg; syncDone dismisses it and
        // sets it to null.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, msg)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun getViews() {

        clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl) as RelativeLayout?

        btnAccept = findViewById(R.id.btnAccept) as ImageView
        tvDialogTitle = findViewById(R.id.tvDialogTitle) as TextView

        // Dummy Focusable para que no salte el teclado al cargar la ventana
        btnAccept!!.isFocusableInTouchMode = true

        etMessage = findViewById(R.id.etMessage) as EditText

        btnAccept!!.setOnClickListener {
            this.saveData()
        }

        // Because btnAccept is focusable in touch mode, the first tap may only give it focus; this
        // fires the click when focus arrives during a press, so one tap still saves.
        btnAccept!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus && v.isPressed) v.performClick()
        }

        // get current view and store view in arrayList
        val clMain = findViewById(R.id.clMain) as ConstraintLayout
        // Collects every view tagged "horizontal_line" under clMain so that setBrandColor can
        // recolor them.
        this.hlviews = Utils.getViewsByTag(clMain, "horizontal_line")

        btnLogo = findViewById(R.id.btnlogo) as ImageView

        val btnClose = findViewById(R.id.btnCloseDialog) as ImageView
        btnClose.setOnClickListener {
            checkChanges()
        }

        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())

        btnClose.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnClose, true, Theme.getTextColor(), Theme.getTextColor())

        btnSpeak = findViewById(R.id.btnSpeak) as ImageView
        btnSpeak!!.setOnClickListener {
            try {
                // request Speech to text
                val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

                // CODE_WAREHOUSE_REQUEST_MESSAGE_SPEAK is the request code that onActivityResult checks
                // for speech results.
                startActivityForResult(voiceIntent, Globals.CODE_WAREHOUSE_REQUEST_MESSAGE_SPEAK)
            } catch (e: ActivityNotFoundException) {
               // No speech recognizer handled the intent, so this opens the store listing through
               // the market: scheme and falls back to the https store page if that also fails.
               try {
                   startActivity(Intent("android.intent.action.VIEW",
                       Uri.parse("market://details?id=com.google.android.googlequicksearchbox")))
               } catch (e1: ActivityNotFoundException) {
                   startActivity(Intent("android.intent.action.VIEW",
                       Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")))
               }
            }
        }

    }

    private fun saveData() {
        loading(resources.getString(R.string.title_guardando_datos))

        // The result comes back asynchronously through syncDone or catchHandlerMessage, with this
        // activity as the delegate.
        handlerWarehouseRequestMessage = SyncHandlerWarehouseRequestMessage(this, this)
        handlerWarehouseRequestMessage!!.id = this.warehouse_request_id!!
        handlerWarehouseRequestMessage!!.message = etMessage!!.text.toString()
        handlerWarehouseRequestMessage!!.type = 0
        handlerWarehouseRequestMessage!!.start()
    }

    private fun getBundle() {
        val bu = intent.extras
        // Throws if the intent has no extras; getLong gives 0 when the key is missing.
        warehouse_request_id = bu!!.getLong("warehouse_request_id")

        tvDialogTitle!!.text = resources.getString(R.string.title_warehouse_request)
    }

    override fun onBackPressed() {
        checkChanges()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Returning true consumes the back key, so the default finish never runs and checkChanges
        // decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkChanges()
            return true
        } else
            return super.onKeyDown(keyCode, event)
    }

    private fun setBrandColor() {
        Theme.setImageViewEnabled(this, btnAccept, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        Theme.setImageViewEnabled(this, btnSpeak, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())

        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())

        for (v in hlviews!!) {
            v.setBackgroundColor(Theme.getSecondaryColor())
        }

    }

    /**
     * SyncHandlerDelegate (Sync Callbacks)
     */

    override fun syncDone(success: Boolean, handler: SyncHandler) {
        // Only a success from the current message handler closes the screen with RESULT_OK; other
        // handlers just fall through to the cleanup below.
        if (success) {

            if (handler == handlerWarehouseRequestMessage) {
                closeOk()
            }
        } else {
            val msg = handler.cancelled
        }

        // The progress dialog is dismissed and cleared only while Utils.checkActivityIsFinishing
        // reports false.
        if (!Utils.checkActivityIsFinishing(this))
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }

        if (handler == handlerWarehouseRequestMessage) handlerWarehouseRequestMessage = null
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        // Shows the handler's error text through Utils and forgets the handler, so a later save
        // creates a fresh one.
        Utils.parseHandlerMessage(this, handler.errorMessage)

        if (handler == handlerWarehouseRequestMessage) handlerWarehouseRequestMessage = null
    }

    private fun checkChanges() {
        bHasChanged = false

        // Any text counts as a change, even whitespace alone; for example " " has length 1, so the
        // confirmation appears.
        if (etMessage!!.text.toString().length != 0) {
            bHasChanged = true
        }

        if (bHasChanged) {
            // lanzar mensaje
            val listenerYes = DialogInterface.OnClickListener { dialog, which -> close() }

            val listenerNo = DialogInterface.OnClickListener { dialog, which -> dialog.cancel() }

            Utils.showTwoButtonsMessage(
                this,
                getString(R.string.title_salir_sin_guardar),
                getString(R.string.si),
                listenerYes,
                getString(R.string.no),
                listenerNo,
                false
            )
        } else {
            close()
        }
    }

    private fun close() {
        // Returns RESULT_CANCELED with an empty extras bundle and hides the keyboard before
        // finishing.
        val bu = Bundle()

        val intent = Intent()
        intent.putExtras(bu)

        setResult(RESULT_CANCELED, intent)

        Utils.forceHideKeyboard(this)

        finish()
    }

    private fun closeOk() {
        val bu = Bundle()

        // Same as close() except the result code is RESULT_OK.
        val intent = Intent()
        intent.putExtras(bu)

        setResult(RESULT_OK, intent)

        // Como en el guardar el foco se queda en btnAccept
        btnAccept!!.requestFocus()

        Utils.forceHideKeyboard(this)

        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Throws if the id was never set, which cannot happen once getBundle has run in onCreate.
        outState.putLong("warehouse_request_id", warehouse_request_id!!)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Restores the id after recreation; a missing key gives 0.
        warehouse_request_id = savedInstanceState.getLong("warehouse_request_id")
    }

    /**
     *
     * Speak Callback
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Speech recognition request
        if (requestCode == Globals.CODE_WAREHOUSE_REQUEST_MESSAGE_SPEAK) {
            // resultCode
            // RESULT_OK =-1
            // RESULT_CANCELED = 0
            if (resultCode == Activity.RESULT_OK && null != data) {
                // Get the Intent that stores extra data from the search
                this.matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

                // A new Dialog is built for each recognition result.
                match_text_dialog = Dialog(this)

                // Set the custom dialog layout
                match_text_dialog!!.setContentView(R.layout.dialog_matches_frag)
                match_text_dialog!!.setTitle("Select Matching Text")

                val list = match_text_dialog!!.findViewById<ListView>(R.id.list)
                matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

                val arrayAdapter:ArrayAdapter<String>
                arrayAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, matches_text!!)
                list.adapter = arrayAdapter
                // Appends the chosen phrase after a space and then trims; for example, empty text
                // plus "hello" becomes " hello" and then "hello", while "ok" plus "hello" becomes
                // "ok hello".
                list.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    etMessage!!.setText( "${etMessage!!.text.toString()} ${matches_text!![position]}"
                    )
                    etMessage!!.setText( etMessage!!.text.toString().trim())
                    // The dialog is dismissed only while the activity is not finishing.
                    if ( !Utils.checkActivityIsFinishing(this)) {
                        match_text_dialog?.dismiss()
                    }
                }

                match_text_dialog!!.show()
            }
        }
        // The superclass still receives every result, including request codes this screen does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
