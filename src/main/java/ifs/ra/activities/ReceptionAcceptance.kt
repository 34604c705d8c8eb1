/*
 * Shows a dialog-style screen for choosing whether a reception acceptance link goes by mail, SMS
 * or both, and to which client contact data, then resends it through a sync handler and returns
 * the contact data that was used. onCreate binds the views, reads the intent extras and fills the
 * contact fields, either from the vehicle's client list fetched by SyncHandlerGetVehicleClients or
 * from the owner data passed in. The two checkbox ImageViews keep their state as "1"/"0" tags, and
 * acceptance_contact_method is rebuilt from those tags. The accept button runs saveData, then
 * checkClientDataHasChanged, then sendData, and syncDone ends with ok() once the resend succeeds.
 * Each handler field stays non-null only while its request runs, and syncDone tells requests apart
 * by reference identity.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.rilixtech.widget.countrycodepicker.CountryCodePicker

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.VehicleClientAdapter
import ifs.ra.obj.Dni
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetVehicleClients
import ifs.ra.sync.SyncHandlerResendReceptionAcceptanceLink

class ReceptionAcceptance : BaseActivity(), View.OnClickListener, SyncHandlerDelegate {

    private lateinit var clDialogTitlebar: RelativeLayout
    private lateinit var tvDialogTitle: TextView
    /**
     * Set when the client-list request starts, and cleared in syncDone or catchHandlerMessage.
     * syncDone compares handlers against it with === to know which request finished.
     */
    private var handlerGetVehicleClients: SyncHandlerGetVehicleClients? = null
    private var handlerResendReceptionAcceptanceLink: SyncHandlerResendReceptionAcceptanceLink? = null

    private lateinit var spVehicleClients: Spinner

    private lateinit var ivAccept: ImageView
    private lateinit var tvClientSignatureOptionsHeaderTitle: TextView
    private lateinit var NoSignatureGroup: Group
    private lateinit var AgreementNumberGroup: Group
    private lateinit var VehicleClientGroup: Group
    private lateinit var SignatureClientDataGroup: Group
    private lateinit var etSignatureClientName: EditText
    private lateinit var etSignatureClientDocumentNumber: EditText
    private lateinit var tvSignatureClientDocumentNumber: TextView
    private lateinit var etSignatureClientEmail: EditText
    private lateinit var etSignatureClientMobile: EditText
    private lateinit var ccpSignatureClientMobile: CountryCodePicker
    private lateinit var ReceptionAcceptanceSMSGroup: Group
    private lateinit var chkAcceptanceSMS: ImageView
    private lateinit var chkAcceptanceMail: ImageView
    private lateinit var btnEditVehicleClient: ImageView
    private lateinit var btnAddVehicleClient: ImageView

    /**
     * Clients of the vehicle, in spinner order. An empty list makes loadVehicleClientsView fetch
     * it again from the server.
     */
    private lateinit var clients: ArrayList<ifs.ra.obj.Client>

    /**
     * Baseline contact values. They are loaded from the selected client or the owner, compared
     * against the edited fields in checkClientDataHasChanged, overwritten with the field contents
     * in sendData, and returned by ok().
     */
    private lateinit var client_signature_email: String
    private lateinit var client_signature_document: String
    private lateinit var client_signature_name: String
    private lateinit var client_signature_mobile: String
    /**
     * Owner contact data from the intent extras. loadOwnerData copies these into the fields when
     * vehicle clients are disabled.
     */
    private var client_vat_number: String? = ""
    private var client_name: String? = ""
    private var client_mail: String? = ""
    private var client_mobile: String? = ""

    /**
     * Passed to Dni.verifyDni as the document type, and replaced by the type of whichever client
     * is selected.
     */
    private var client_type : Short? = 0
    /**
     * Sent to the server as 1 or 0. It is set by the yes or no answer to the save-to-client
     * question.
     */
    private var save_client_data: Boolean = false
    private var id: Long = 0
    private var vehicle_id: Long = 0
    private var client_id: Long = 0
    private var owner_id: Long = 0
    private var vehicle_client_id: Long = 0
    private var bNoSignature: Boolean = false
    // 0 = none, 1 = mail, 2 = SMS, 3 = mail and SMS
    private var acceptance_contact_method:Int = 0

    /**
     * Rebuilt whenever the client list is reloaded, because loadVehicleClientsView sets it to null
     * before each fetch.
     */
    private var vehicle_client_adapter: VehicleClientAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clicks outside the dialog window must not close it. Leaving is only possible through the
        // close button or a finished resend.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        clients = ArrayList()
        client_signature_email = ""
        client_signature_document = ""
        client_signature_name = ""
        client_signature_mobile = ""
        // requestWindowFeature must run before setContentView, or Android rejects it once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.resend_reception_acceptance_link_activity)

        // The order matters. getBundle writes to tvDialogTitle, so getViews must bind it first.
        // The signature view needs vehicle_id and the owner strings from the extras, and the
        // acceptance checkboxes need acceptance_contact_method from them.
        getViews()
        getBundle()
        loadClientSignatureOptionsView()
        loadAcceptanceView()
        checkAccept()
    }

    /**
     * Each key is read only when present, so a missing extra keeps the field's initial value (0 or
     * ""). A key that is present but holds no string leaves the field null.
     */
    private fun getBundle() {
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                id = bundle.getLong("id")
            }
            if (bundle.containsKey("vehicle_id")) {
                vehicle_id = bundle.getLong("vehicle_id")
            }
            if (bundle.containsKey("client_id")) {
                client_id = bundle.getLong("client_id")
            }
            if (bundle.containsKey("owner_id")) {
                owner_id = bundle.getLong("owner_id")
            }
            if (bundle.containsKey("vehicle_client_id")) {
                vehicle_client_id = bundle.getLong("vehicle_client_id")
            }
            if (bundle.containsKey("client_name")) {
                client_name = bundle.getString("client_name")
            }
            if (bundle.containsKey("client_vat_number")) {
                client_vat_number = bundle.getString("client_vat_number")
            }
            if (bundle.containsKey("client_mail")) {
                client_mail = bundle.getString("client_mail")
            }
            if (bundle.containsKey("client_mobile")) {
                client_mobile = bundle.getString("client_mobile")
            }
            if (bundle.containsKey("acceptance_contact_method")) {
                acceptance_contact_method = bundle.getInt("acceptance_contact_method")
            }
            if (bundle.containsKey("client_type")) {
                client_type = bundle.getShort("client_type")
            }
        }
        tvDialogTitle.text = getString(R.string.title_reception_acceptance_options)
    }

    /**
     * Binds the title bar, close and accept controls and colours them with the brand theme. It
     * also hides the preview section, which this screen doesn't use.
     */
    private fun getViews() {
        clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl)
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        val btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)

        ivAccept = findViewById(R.id.ivAccept)
        Theme.setImageViewEnabled(this, ivAccept, true)
        ivAccept.setOnClickListener(this)
        btnCloseDialog.setOnClickListener(this)

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())

        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())

        findViewById<View>(R.id.preview_reception_acceptance_options).visibility = View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCloseDialog -> close()
            R.id.ivAccept -> saveData()
        }
    }

    /**
     * Finishes with RESULT_CANCELED and no data, so the caller keeps its current acceptance
     * settings.
     */
    private fun close() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * The returned keys reuse the extra names that getBundle reads, so the caller can feed them
     * back in. client_vat_number carries the document number that was sent, and vehicle_client_id
     * is the one sendData chose.
     */
    private fun ok() {

        val returnIntent = Intent()

        val bundle = Bundle()
        bundle.putInt("acceptance_contact_method", acceptance_contact_method)
        bundle.putLong("vehicle_client_id", vehicle_client_id)
        bundle.putString("client_name", client_signature_name)
        bundle.putString("client_vat_number", client_signature_document)
        bundle.putString("client_mail", client_signature_email)
        bundle.putString("client_mobile", client_signature_mobile)

        returnIntent.putExtras(bundle)

        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Called when either request finishes. On success a non-empty client list replaces clients and
     * rebuilds the spinner. An empty list is ignored, so no further fetch is triggered. A
     * successful resend shows a confirmation whose OK button calls ok().
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            if (handler === handlerGetVehicleClients) {
                if (handlerGetVehicleClients!!.clients != null) {
                    if (handlerGetVehicleClients!!.clients.size > 0) {
                        clients = handlerGetVehicleClients!!.clients
                        loadVehicleClientsView()
                    }
                }
            } else if (handler === handlerResendReceptionAcceptanceLink) {
                val acceptance = this
                val listenerOk = DialogInterface.OnClickListener { dialog, id ->
                    dialog.cancel()
                    acceptance.ok()
                }
                Utils.showMessage(
                    getString(R.string.title_reception_acceptance_sent),
                    getString(R.string.title_ok),
                    this,
                    listenerOk
                )
            }
        } else {
            // Failures the user cancelled stay silent. Other failures go through
            // Utils.checkAccess, and only a failed resend also shows a "not sent" message.
            if (!handler.cancelled) {
                Utils.checkAccess(this, handler)
                if (handler === handlerResendReceptionAcceptanceLink) {
                    Utils.showMessage(
                        getString(R.string.title_reception_acceptance_not_sent),
                        getString(R.string.title_ok),
                        this
                    )
                }
            }
        }
        // The matching handler reference is cleared whatever the outcome, so a later response
        // can't be taken for this request.
        if (handler === handlerGetVehicleClients) {
            handlerGetVehicleClients = null
        }
        if (handler === handlerResendReceptionAcceptanceLink) {
            handlerResendReceptionAcceptanceLink = null
        }
        // The progress dialog is dismissed only while the activity is still alive, because
        // touching it during finishing could act on a window that is going away.
        if (!Utils.checkActivityIsFinishing(this)) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * After the client editor returns OK, clearing the list makes loadVehicleClientsView fetch the
     * clients again. The id the editor returned becomes vehicle_client_id, so the new or edited
     * client is selected once the list arrives.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Globals.CODE_CLIENTES) {
            if (resultCode == Activity.RESULT_OK) {
                clients.clear()
                if (data != null) {
                    if (data.extras != null) {
                        if (data.hasExtra("client_id")) {
                            val bundle = data.extras
                            vehicle_client_id = bundle!!.getLong("client_id")
                        }
                    }
                }
                loadVehicleClientsView()
            }
        }
    }

    /**
     * Saves the ids, the owner strings, the contact method and the selected vehicle client. These
     * survive recreation, while the client list is fetched again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("vehicle_id", vehicle_id)
        outState.putLong("client_id", client_id)
        outState.putLong("owner_id", owner_id)
        outState.putString("client_name", client_name)
        outState.putString("client_vat_number", client_vat_number)
        outState.putString("client_mail", client_mail)
        outState.putInt("acceptance_contact_method", acceptance_contact_method)
        outState.putLong("vehicle_client_id", vehicle_client_id)
    }

    /**
     * Android calls this after onCreate has already built the views from the intent extras. The
     * restored values therefore take effect in later actions, not in the first display.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        vehicle_id = savedInstanceState.getLong("vehicle_id")
        client_id = savedInstanceState.getLong("client_id")
        owner_id = savedInstanceState.getLong("owner_id")
        client_name = savedInstanceState.getString("client_name")
        client_vat_number = savedInstanceState.getString("client_vat_number")
        client_mail = savedInstanceState.getString("client_mail")
        acceptance_contact_method = savedInstanceState.getInt("acceptance_contact_method")
        vehicle_client_id = savedInstanceState.getLong("vehicle_client_id")
    }

    /**
     * Clears whichever handler sent the message before Utils.parseHandlerMessage handles its error
     * text. The progress dialog is not touched here.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetVehicleClients) {
            handlerGetVehicleClients = null
        }
        if (handler === handlerResendReceptionAcceptanceLink) {
            handlerResendReceptionAcceptanceLink = null
        }
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

    /**
     * Validity comes from the country code picker, which reads the registered mobile field. The
     * field is coloured red when the number is invalid and black when it is valid.
     */
    private fun checkMobile(): Boolean {
        if (!ccpSignatureClientMobile.isValid) {
            etSignatureClientMobile.setTextColor(ContextCompat.getColor(this, R.color.red))
            return false
        }
        etSignatureClientMobile.setTextColor(ContextCompat.getColor(this, R.color.black))
        return true
    }

    /**
     * A bad email blocks saving only if the mail box is ticked, and a bad mobile only if the SMS
     * box is ticked. For example, an invalid email with only SMS ticked still goes on to the
     * change check.
     */
    private fun saveData() {
        if (!checkEmail()) {
            if (chkAcceptanceMail.tag != null) {
                if (chkAcceptanceMail.tag.toString() == "1") {
                    showAcceptanceDataError(1)
                    return
                }
            }
        }
        if (!checkMobile()) {
            if (chkAcceptanceSMS.tag != null) {
                if (chkAcceptanceSMS.tag.toString() == "1") {
                    showAcceptanceDataError(2)
                    return
                }
            }
        }
        checkClientDataHasChanged()
    }

    /**
     * Any type other than 2 shows the mail error. The result is always false.
     */
    private fun showAcceptanceDataError(type: Int): Boolean {
        var sError = getString(R.string.title_invalid_acceptance_mail)
        if (type == 2) {
            sError = getString(R.string.title_invalid_acceptance_mobile)
        }
        Utils.showMessage(sError, "OK", this)
        return false
    }

    /**
     * The current field contents become both the baselines and the values sent. vehicle_client_id
     * is reset to 0 and taken from the spinner only in vehicle-client mode 1 and only when the
     * selected position is inside the list.
     */
    private fun sendData() {

        client_signature_email = etSignatureClientEmail.text.toString()
        client_signature_document = etSignatureClientDocumentNumber.text.toString()
        client_signature_name = etSignatureClientName.text.toString()
        client_signature_mobile = ccpSignatureClientMobile.fullNumberWithPlus

        vehicle_client_id = 0
        if (Globals.getvVehicleClients() == 1 && clients.size > 0) {
            if (clients.size > spVehicleClients.selectedItemPosition) {
                vehicle_client_id = clients[spVehicleClients.selectedItemPosition].id
            }
        }

        // Inside apply, this is the handler, so unqualified names resolve to its properties first.
        // That is why the activity's own values are reached through this@ReceptionAcceptance.
        handlerResendReceptionAcceptanceLink = SyncHandlerResendReceptionAcceptanceLink(this, this).apply {
            this.id = this@ReceptionAcceptance.id
            acceptance_contact_method = this@ReceptionAcceptance.acceptance_contact_method
            vehicle_client_id = this@ReceptionAcceptance.vehicle_client_id
            signature_vat_number = client_signature_document
            signature_name = client_signature_name
            client_mail = client_signature_email
            client_mobile = client_signature_mobile
            this.save_client_data = if (this@ReceptionAcceptance.save_client_data) 1 else 0
            start()
        }

        val listenerCancel =
            DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        progressDialog = Utils.showNewProgressDialog(
            this, progressDialog,
            getString(R.string.title_guardando_datos)
        )
    }

    /**
     * Hides the no-signature, agreement-number and header parts of the shared layout. The
     * signature fields must be bound before loadVehicleClientsView runs, because loadOwnerData
     * writes into them.
     */
    private fun loadClientSignatureOptionsView() {
        tvClientSignatureOptionsHeaderTitle =
            findViewById(R.id.tvClientSignatureOptionsHeaderTitle)
        NoSignatureGroup = findViewById(R.id.NoSignatureGroup)
        AgreementNumberGroup = findViewById(R.id.AgreementNumberGroup)
        VehicleClientGroup = findViewById(R.id.VehicleClientGroup)
        SignatureClientDataGroup = findViewById(R.id.SignatureClientDataGroup)
        NoSignatureGroup.visibility = View.GONE
        AgreementNumberGroup.visibility = View.GONE
        tvClientSignatureOptionsHeaderTitle.visibility = View.GONE
        loadSignatureClientDataView()
        loadVehicleClientsView()
    }

    /**
     * In vehicle-client mode 0 the client picker is hidden and the owner data fills the fields.
     * Otherwise an empty list starts a fetch, and a loaded list is put into a new adapter and the
     * matching client is selected.
     */
    private fun loadVehicleClientsView() {
        spVehicleClients = findViewById(R.id.spVehicleClients)
        btnEditVehicleClient = findViewById(R.id.btnEditVehicleClient)
        btnAddVehicleClient = findViewById(R.id.btnAddVehicleClient)

        if (Globals.getvVehicleClients() == 0) {
            VehicleClientGroup.visibility = View.GONE
            loadOwnerData()
        } else {
            VehicleClientGroup.visibility = View.VISIBLE

            val acceptance = this
            // Edit opens the client editor on the selected client. If the selection is out of
            // range, the previous client_id is kept.
            btnEditVehicleClient.setOnClickListener { view ->
                if (acceptance.clients.size > 0 && acceptance.clients.size > spVehicleClients.selectedItemPosition)
                {
                    acceptance.client_id = acceptance.clients[spVehicleClients.selectedItemPosition].id
                }
                acceptance.openClientActivity()
            }
            Theme.setImageViewEnabled(this, btnEditVehicleClient, true)
            // Add opens the client editor with client_id 0, which requests a new client.
            btnAddVehicleClient.setOnClickListener { view ->
                acceptance.client_id = 0
                acceptance.openClientActivity()
            }
            Theme.setImageViewEnabled(this, btnAddVehicleClient, true)

            // The adapter is dropped here so it is rebuilt once syncDone delivers the list and
            // calls this method again.
            if (clients.size == 0) {
                getClients()
                vehicle_client_adapter = null
            } else {
                // The index is computed only while a new adapter is being built. With an existing
                // adapter the selection falls back to the first client.
                var index = 0
                if (vehicle_client_adapter == null) {
                    vehicle_client_adapter = VehicleClientAdapter(this)
                    vehicle_client_adapter!!.setNotifyOnChange(true)
                    vehicle_client_adapter!!.clear()
                    for (i in 0 until clients.size) {
                        val client = clients[i]
                        // && binds tighter than ||. A positive vehicle_client_id is matched by id,
                        // and 0 falls back to client_id. For example, with ids [5, 9, 12] and
                        // vehicle_client_id 9 the index becomes 1, and with no match it stays 0.
                        if (vehicle_client_id > 0 && client.id == vehicle_client_id || vehicle_client_id == 0L && client.id == this.client_id) {
                            index = i
                        }
                        vehicle_client_adapter!!.add(clients[i])
                    }
                }
                vehicle_client_adapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
                spVehicleClients.adapter = vehicle_client_adapter
                spVehicleClients.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            v: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Selecting an item, including the one set with setSelection, loads
                            // that client into the fields and baselines.
                            if (clients.size > 0) {
                                loadClientData(position)
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }

                if (Globals.getvVehicleClients() == 1) {
                    // When a DMS setting is present, the selection is fixed. The spinner, name,
                    // document and client buttons are locked, and only the email and mobile stay
                    // editable.
                    if (Globals.getvDMS(this) > 0) {
                        spVehicleClients.setSelection(index)
                        vehicle_client_adapter!!.notifyDataSetChanged()
                        spVehicleClients.isEnabled = false
                        etSignatureClientDocumentNumber.isEnabled = false
                        etSignatureClientName.isEnabled = false
                        btnEditVehicleClient.isEnabled = false
                        btnAddVehicleClient.isEnabled = false
                        Theme.setImageViewEnabled(this, btnEditVehicleClient, false)
                        Theme.setImageViewEnabled(this, btnAddVehicleClient, false)
                        checkAccept()
                        return
                    }
                }

                spVehicleClients.setSelection(index)
                vehicle_client_adapter!!.notifyDataSetChanged()
                checkAccept()
            }
        }
    }

    /**
     * Colours the email field red or black as a side effect, and checkAccept relies on that
     * colouring while the user types.
     */
    private fun checkEmail(): Boolean {
        if (Utils.isEmailValid(etSignatureClientEmail.text.toString())) {
            etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.black))
            return true
        } else {
            etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.red))
            return false
        }
    }

    /**
     * Vehicle client 0 means the owner's own data is used. The !! assertions require the owner
     * strings to be non-null. The owner name is shown but has no baseline, because the change
     * check ignores the name.
     */
    private fun loadOwnerData() {
        vehicle_client_id = 0
        etSignatureClientDocumentNumber.setText(client_vat_number)
        client_signature_document = client_vat_number!!
        etSignatureClientName.setText(client_name)
        etSignatureClientEmail.setText(client_mail)
        client_signature_email = client_mail!!
        ccpSignatureClientMobile.setFullNumber(client_mobile!!)
        client_signature_mobile = client_mobile!!
    }

    /**
     * Paraguay and Panama label the document as RUC, and GB hides the document entirely. The
     * document input is upper-cased as it is typed.
     */
    private fun loadSignatureClientDataView() {
        etSignatureClientName = findViewById(R.id.etSignatureClientName)
        etSignatureClientDocumentNumber = findViewById(R.id.etSignatureClientDocumentNumber)
        tvSignatureClientDocumentNumber = findViewById(R.id.tvSignatureClientDocumentNumber)
        if (Globals.isParaguay() || Globals.isPanama()) {
            tvSignatureClientDocumentNumber.text = "RUC"
        } else if (Globals.isGb()) {
            etSignatureClientDocumentNumber.visibility = View.GONE
            tvSignatureClientDocumentNumber.visibility = View.GONE
        }
        etSignatureClientDocumentNumber.setSingleLine(true)
        Utils.setFilter(etSignatureClientDocumentNumber, InputFilter.AllCaps())
        etSignatureClientEmail = findViewById(R.id.etSignatureClientEmail)
        etSignatureClientMobile = findViewById(R.id.etSignatureClientMobile)
        etSignatureClientName.setSingleLine(true)
        etSignatureClientEmail.setSingleLine(true)
        etSignatureClientMobile.setSingleLine(true)
        ccpSignatureClientMobile = findViewById(R.id.ccpSignatureClientMobile)
        // Registering the mobile field lets the picker read the number from it. isValid,
        // fullNumberWithPlus and sameNumbers all rely on this.
        ccpSignatureClientMobile!!.registerPhoneNumberTextView(etSignatureClientMobile)
        ccpSignatureClientMobile!!.setDefaultCountryUsingNameCode(Globals.getvCountry())
        ccpSignatureClientMobile!!.resetToDefaultCountry()
        // Any change to the email or mobile re-evaluates the accept button straight away.
        etSignatureClientEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkAccept()
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
        })
        etSignatureClientMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkAccept()
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
        })
    }

    /**
     * Positions outside the list are ignored. Otherwise the client fills the fields and becomes
     * the baseline, and the !! assertions require its vat_number, mail and mobile to be non-null.
     * The checkbox setup is then run again.
     */
    private fun loadClientData(pos: Int) {
        if (pos >= clients.size) {
            return
        }
        val client = clients[pos]
        vehicle_client_id = client.id
        etSignatureClientDocumentNumber.setText(client.vat_number)
        client_signature_document = client.vat_number!!
        client_vat_number = client.vat_number
        if (Globals.isGb()) {
            // The GB name is first name plus last name. Everywhere else the second last name is
            // appended after a space.
            etSignatureClientName.setText(client.firstname.toString() + " " + client.lastname)
        } else {
            etSignatureClientName.setText(client.firstname.toString() + " " + client.lastname + " " + client.secondlastname)
        }
        etSignatureClientEmail.setText(client.mail)
        client_signature_email = client.mail!!
        ccpSignatureClientMobile.setFullNumber(client.mobile)
        client_mobile = client.mobile
        client_signature_mobile = client.mobile!!
        client_type = client.type
        checkAccept()
        loadAcceptanceView()
    }

    /**
     * Passes the vehicle, current client and owner ids to the Client activity. The result comes
     * back to onActivityResult under Globals.CODE_CLIENTES.
     */
    private fun openClientActivity() {
        val intent = Intent(this, Client::class.java)
        val bundle = Bundle()
        bundle.putLong("vehicle_id", vehicle_id)
        bundle.putLong("client_id", client_id)
        bundle.putLong("owner_id", owner_id)
        intent.putExtras(bundle)
        startActivityForResult(intent, Globals.CODE_CLIENTES)
    }

    /**
     * Fetches the clients for vehicle_id. A progress dialog is opened only if none is already
     * showing, so it doesn't stack on an existing one.
     */
    fun getClients() {
        handlerGetVehicleClients = SyncHandlerGetVehicleClients(this, this).apply {
            vehicle_id = this@ReceptionAcceptance.vehicle_id
            start()
        }
        val listenerCancel =
            DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        if (progressDialog == null) {
            progressDialog = Utils.showNewProgressDialog(
                this, progressDialog,
                getString(R.string.titulo6)
            )
        }
    }

    /**
     * The tags are only ever set to "1" here, never reset, so a tick that is already set stays
     * set. The images and the button state are then redrawn from acceptance_contact_method.
     */
    private fun loadAcceptanceView() {
        ReceptionAcceptanceSMSGroup = findViewById(R.id.ReceptionAcceptanceSMSGroup)
        chkAcceptanceSMS = findViewById(R.id.chkAcceptanceSMS)
        chkAcceptanceMail = findViewById(R.id.chkAcceptanceMail)

        val acceptance = this
        chkAcceptanceSMS.setOnClickListener { view ->
            acceptance.checkAcceptance(2) }
        chkAcceptanceMail.setOnClickListener { view ->
            acceptance.checkAcceptance(
                1) }
        Theme.setImageViewEnabled(this, chkAcceptanceSMS, true)
        Theme.setImageViewEnabled(this, chkAcceptanceMail, true)
        // With SMS turned off globally, the SMS option is hidden, but its tag still follows the
        // incoming method.
        if (Globals.getvSMS() == 0) {
            ReceptionAcceptanceSMSGroup.visibility = View.GONE
        }

        if (acceptance_contact_method == 3) {
            chkAcceptanceMail.tag = "1"
            chkAcceptanceSMS.tag = "1"
        } else if (acceptance_contact_method == 1) {
            chkAcceptanceMail.tag = "1"
        } else if (acceptance_contact_method == 2) {
            chkAcceptanceSMS.tag = "1"
        }
        changeAcceptanceChecks()
    }

    /**
     * Flips the tag of the tapped box (1 is mail, 2 is SMS) and rebuilds the method from both
     * tags. For example, with mail ticked (method 1), tapping SMS makes both tags "1" and the
     * method becomes 3. Tapping mail again then leaves method 2.
     */
    private fun checkAcceptance(acceptance: Int) {
        var acceptanceChecked = if (chkAcceptanceMail.tag != null) chkAcceptanceMail.tag.toString() else "0"
        var smsChecked =  if (chkAcceptanceSMS.tag != null) chkAcceptanceSMS.tag.toString() else "0"
        when (acceptance) {
            1 -> {
                if (acceptanceChecked == "0") {
                    chkAcceptanceMail.tag = "1"
                    acceptanceChecked = "1"
                } else {
                    chkAcceptanceMail.tag = "0"
                    acceptanceChecked = "0"
                }
            }
            2 -> {
                if (smsChecked == "0") {
                    chkAcceptanceSMS.tag = "1"
                    smsChecked = "1"
                } else {
                    chkAcceptanceSMS.tag = "0"
                    smsChecked = "0"
                }
            }
        }
        acceptance_contact_method = 0
        if (smsChecked == "1" && acceptanceChecked == "1") {
            acceptance_contact_method = 3
        } else if (smsChecked == "1") {
            acceptance_contact_method = 2
        } else if (acceptanceChecked == "1") {
            acceptance_contact_method = 1
        }
        changeAcceptanceChecks()
    }

    /**
     * Draws each box ticked or unticked from the method value, not from the tags, and then
     * re-evaluates the accept button.
     */
    private fun changeAcceptanceChecks() {
        if (acceptance_contact_method == 3) {
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox_checked)
            chkAcceptanceMail.setImageResource(R.drawable.checkbox_checked)
        } else if (acceptance_contact_method == 1) {
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox)
            chkAcceptanceMail.setImageResource(R.drawable.checkbox_checked)
        } else if (acceptance_contact_method == 2) {
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox_checked)
            chkAcceptanceMail.setImageResource(R.drawable.checkbox)
        } else {
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox)
            chkAcceptanceMail.setImageResource(R.drawable.checkbox)
        }
        checkAccept()
    }

    /**
     * The button starts disabled. Mail (1 or 3) enables it when the email is valid, and SMS-only
     * (2) enables it when the mobile is valid. For method 3 the mobile step never changes the
     * state, so a valid email with an invalid mobile leaves the button enabled, and saveData then
     * stops with the mobile error.
     */
    private fun checkAccept() {
        ivAccept.isEnabled = false
        if (acceptance_contact_method == 1 || acceptance_contact_method == 3) {
            if (checkEmail()) {
                ivAccept.isEnabled = true
            }
        }
        if (acceptance_contact_method == 2 || acceptance_contact_method == 3) {
            if (checkMobile()) {
                if (acceptance_contact_method == 3) {
                    if (ivAccept.isEnabled) {
                        ivAccept.isEnabled = true
                    }
                }
                if (acceptance_contact_method == 2) {
                    ivAccept.isEnabled = true
                }
            }
        }
        Theme.setImageViewEnabled(this, ivAccept, ivAccept.isEnabled)
    }

    /**
     * Email and document are compared without regard to case, and the mobile is compared by number
     * through the picker. Unchanged data is sent straight away. Changed data must pass the
     * document checks, and the user then chooses whether to store it on the client.
     */
    private fun checkClientDataHasChanged() {
        val hasChanged: Boolean = !((client_signature_email.equals(
            etSignatureClientEmail.text.toString(),
            ignoreCase = true
        ) &&
                ccpSignatureClientMobile.sameNumbers(client_signature_mobile) &&
                client_signature_document.equals(
                    etSignatureClientDocumentNumber.text.toString(),
                    ignoreCase = true
                )))

        if (bNoSignature) {
            save_client_data = false
            sendData()
        } else {
            if (hasChanged) {
                // The document is required when Globals.getvRequiredId() is 1 or 3. Otherwise an
                // empty document is accepted without verification.
                if (etSignatureClientDocumentNumber.text.toString()
                        .compareTo("") == 0
                    && (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3)
                ) {
                    Utils.showMessage(
                        getString(R.string.comentario2),
                        getString(R.string.title_ok),
                        this
                    )
                    etSignatureClientDocumentNumber.requestFocus()
                    return
                } else {
                    if (etSignatureClientDocumentNumber.text.toString()
                            .compareTo("") != 0
                    ) {
                        // A non-empty document is checked against the client type and the
                        // configured country. A rejected document keeps the dialog open with focus
                        // on the field.
                        if (!Dni.verifyDni(
                                etSignatureClientDocumentNumber.text.toString(),
                                0,
                                client_type!!.toInt(),
                                Globals.getvCountry()
                            )
                        ) {
                            Utils.showMessage(
                                getString(R.string.title_error_dni),
                                getString(R.string.title_ok),
                                this
                            )
                            etSignatureClientDocumentNumber.requestFocus()
                            return
                        }
                    }
                }

                val acceptance = this
                val listenerSi =
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.cancel()
                        acceptance.save_client_data = true
                        acceptance.sendData()
                    }
                val listenerNo =
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.cancel()
                        acceptance.save_client_data = false
                        acceptance.sendData()
                    }
                // Both answers send the link, and they differ only in save_client_data. Passing
                // false presumably keeps the question from being dismissed without an answer.
                Utils.showTwoButtonsMessage(
                    this,
                    getString(R.string.title_save_data_to_client),
                    getString(R.string.si),
                    listenerSi,
                    getString(R.string.no),
                    listenerNo,
                    false
                )

            } else {
                sendData()
            }
        }
    }

}
