/*
 * Runs a dialog-style screen where the user chooses how a delivery acceptance link is sent (mail,
 * SMS or both), confirms the signing client's name, document number, email and mobile, and asks
 * the server to resend the link. onCreate binds the views, copies the intent extras into fields
 * and builds the client section and the two checkboxes. The client data comes either from the
 * caller's extras or from a list fetched by SyncHandlerGetVehicleClients, whose results reach
 * syncDone and fill the spinner. The accept button runs saveData, then checkClientDataHasChanged,
 * which may ask whether to save the data to the client, then sendData, which starts
 * SyncHandlerResendDeliveryAcceptanceLink. After a successful send and the user's acknowledgement,
 * ok() returns the values that were sent with RESULT_OK.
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
import ifs.ra.sync.SyncHandlerResendDeliveryAcceptanceLink

/**
 * Listens for clicks on the title bar buttons and acts as the delegate for both sync handlers.
 * Each handler field holds the handler started most recently and is set back to null once that
 * handler reports back.
 */
class DeliveryAcceptance : BaseActivity(), View.OnClickListener, SyncHandlerDelegate {

    private lateinit var tvDialogTitle: TextView
    private lateinit var clDialogTitlebar: RelativeLayout
    private lateinit var ivAccept: ImageView


    /**
     * Delivery record id, passed to the resend request as-is.
     */
    private var id: Long = 0
    private var vehicle_id: Long = 0
    private var client_id: Long = 0
    private var owner_id: Long = 0
    private var vehicle_client_id: Long = 0
    /**
     * Contact method code as checkAcceptance derives it: 0 is no box ticked, 1 is mail only, 2 is
     * SMS only, 3 is both. It drives the checkbox images, the accept button state and the request.
     */
    private var acceptance_contact_method: Short = 0
    /**
     * Caller-supplied client values that prefill the form in loadOwnerData when the client spinner
     * is hidden. They are nullable because Bundle.getString can return null.
     */
    private var client_name: String? = ""
    private var client_vat_number: String? = ""
    private var client_mail: String? = ""
    private var client_mobile: String? = ""
    /**
     * Clients fetched for the vehicle. An empty list makes loadVehicleClientsView start a fetch,
     * which is why onActivityResult clears it to force a reload.
     */
    private var clients = ArrayList<ifs.ra.obj.Client>()

    private lateinit var tvClientSignatureOptionsHeaderTitle: TextView
    private lateinit var tvClientSignatureOptionsHeader: TextView
    private lateinit var NoSignatureGroup: Group
    private lateinit var AgreementNumberGroup: Group
    private lateinit var etSignatureClientEmail: EditText
    private lateinit var etSignatureClientName: EditText
    private lateinit var etSignatureClientDocumentNumber: EditText
    private lateinit var ccpSignatureClientMobile: CountryCodePicker
    private lateinit var etSignatureClientMobile: EditText
    private lateinit var tvSignatureClientDocumentNumber: TextView
    private lateinit var VehicleClientGroup: Group
    private lateinit var spVehicleClients: Spinner
    private lateinit var btnEditVehicleClient: ImageView
    private lateinit var btnAddVehicleClient: ImageView
    private lateinit var SignatureClientDataGroup: Group
    private lateinit var ReceptionAcceptanceSMSGroup: Group
    private lateinit var chkAcceptanceSMS: ImageView
    private lateinit var chkAcceptanceMail: ImageView
    /**
     * Built once for each non-empty client list and reset to null whenever the list is empty, so
     * the next load rebuilds it and recomputes the selected index.
     */
    private var vehicle_client_adapter: VehicleClientAdapter? = null

    /**
     * Baseline values last loaded into the form, from the owner extras or the selected client.
     * checkClientDataHasChanged compares the current text against them, sendData overwrites them
     * with the values actually sent, and ok() returns them.
     */
    private var client_signature_email : String = ""
    private var client_signature_document : String = ""
    private var client_signature_name : String = ""
    private var client_signature_mobile : String = ""
    /**
     * Client type passed to Dni.verifyDni through !!, so it must not be null when the document
     * number is validated. It is set from the extras or from the selected client.
     */
    private var client_type: Short? = 0

    private var handlerGetVehicleClients: SyncHandlerGetVehicleClients? = null
    private var handlerResendDeliveryAcceptanceLink: SyncHandlerResendDeliveryAcceptanceLink? = null

    /**
     * The order here matters. setFinishOnTouchOutside runs first so a tap outside the dialog does
     * not close it. requestWindowFeature must precede setContentView. getViews runs before
     * getBundle because getBundle writes tvDialogTitle. getBundle runs before the loaders because
     * they read vehicle_client_id, client_id and acceptance_contact_method. checkAccept runs last
     * to set the starting state of the accept button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.resend_delivery_acceptance_link_activity)
        getViews()
        getBundle()
        loadClientSignatureOptionsView()
        loadAcceptanceView()
        checkAccept()
    }

    /**
     * Copies each extra only when its key is present, so missing keys keep their defaults of 0 or
     * "". A present key holding a null string still yields null.
     */
    private fun getBundle() {
        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("id")) {
                id = extras.getLong("id")
            }
            if (extras.containsKey("vehicle_id")) {
                vehicle_id = extras.getLong("vehicle_id")
            }
            if (extras.containsKey("client_id")) {
                client_id = extras.getLong("client_id")
            }
            if (extras.containsKey("owner_id")) {
                owner_id = extras.getLong("owner_id")
            }
            if(extras.containsKey("vehicle_client_id")){
                vehicle_client_id = extras.getLong("vehicle_client_id")
            }
            if(extras.containsKey("client_name")){
                client_name = extras.getString("client_name")
            }
            if(extras.containsKey("client_vat_number")){
                client_vat_number = extras.getString("client_vat_number")
            }
            if(extras.containsKey("client_mail")){
                client_mail = extras.getString("client_mail")
            }
            if(extras.containsKey("client_mobile")){
                client_mobile = extras.getString("client_mobile")
            }
            if(extras.containsKey("acceptance_contact_method")){
                acceptance_contact_method = extras.getShort("acceptance_contact_method")
            }
            if(extras.containsKey("client_type")){
                this.client_type = extras.getShort("client_type")
            }
        }
        // The title is set whether or not any extras were passed.
        tvDialogTitle.text = getString(R.string.title_delivery_acceptance_options)
    }

    /**
     * Binds the title bar, applies the brand and text colours, and routes the accept and close
     * buttons to onClick.
     */
    private fun getViews() {
        tvDialogTitle = findViewById<TextView>(R.id.tvDialogTitle)
        val btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)
        clDialogTitlebar = findViewById<RelativeLayout>(R.id.dialog_titlebar_cl)
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor())
        ivAccept = findViewById<ImageView>(R.id.ivAccept)
        Theme.setImageViewEnabled(this, ivAccept, true)
        ivAccept.setOnClickListener(this)
        btnCloseDialog.setOnClickListener(this)

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        // This layout also contains a preview section, which this screen hides.
        val layout = this.findViewById<View>(R.id.preview_reception_acceptance_options)
        layout.visibility = View.GONE
    }

    /**
     * The local id shadows the delivery record field; only view ids are compared here.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btnCloseDialog) {
            close()
        } else if (id == R.id.ivAccept) {
            saveData()
        }
    }

    /**
     * Returns RESULT_CANCELED with an empty intent, so the caller receives no changed data.
     */
    private fun close() {
        val resultIntent = Intent()
        setResult(RESULT_CANCELED, resultIntent)
        finish()
    }

    /**
     * Returns the chosen method, the vehicle client id and the signature values that were sent.
     * The keys match the ones getBundle reads, so the caller can pass them straight back in later.
     */
    private fun ok() {
        val resultIntent = Intent()
        val _bundle = Bundle()
        _bundle.putShort("acceptance_contact_method", acceptance_contact_method)
        _bundle.putLong("vehicle_client_id", vehicle_client_id)
        _bundle.putString("client_name", client_signature_name)
        _bundle.putString("client_vat_number", client_signature_document)
        _bundle.putString("client_mail", client_signature_email)
        _bundle.putString("client_mobile", client_signature_mobile)
        resultIntent.putExtras(_bundle)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * When the fetch succeeds, the client list is replaced only if the result is non-empty; an
     * empty result leaves the spinner as it was. When the resend succeeds, the confirmation
     * message is shown first and ok() runs only after the user taps its button. When the resend
     * fails and was not cancelled, a message is shown and the screen stays open so the user can
     * retry.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            if (handler == handlerGetVehicleClients) {
                if (handlerGetVehicleClients!!.clients != null && handlerGetVehicleClients!!.clients!!.size > 0) {
                    clients = handlerGetVehicleClients!!.clients!!
                    loadVehicleClientsView()
                }
            } else if(handler == handlerResendDeliveryAcceptanceLink) {
                val listener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    ok()
                }
                Utils.showMessage(
                    getString(R.string.title_delivery_acceptance_sent),
                    getString(R.string.title_ok),
                    this,
                    listener
                )
            }
        } else {
            if (!handler.cancelled) {
                Utils.checkAccess(this, handler)
                if(handler == handlerResendDeliveryAcceptanceLink){
                    Utils.showMessage(
                        getString(R.string.title_delivery_acceptance_not_sent),
                        getString(R.string.title_ok),
                        this
                    )
                }
            }
        }

        // Clears the matching handler reference so a later getClients or sendData starts from a
        // fresh handler.
        if(handler == handlerGetVehicleClients) {
            handlerGetVehicleClients = null
        }
        if(handler == handlerResendDeliveryAcceptanceLink) {
            handlerResendDeliveryAcceptanceLink = null
        }

        // Both requests share progressDialog. It is dismissed only while the activity is not
        // finishing.
        if (!Utils.checkActivityIsFinishing(this)) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * When the client editor returns RESULT_OK, the list is cleared so loadVehicleClientsView
     * fetches it again. The returned client_id becomes vehicle_client_id, so the edited or new
     * client is preselected. For example, a returned id of 57 leads, after the fetch, to the
     * spinner selecting the entry whose id is 57.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == showClientActivity) {
            if (resultCode == RESULT_OK) {
                clients.clear()
                val extras: Bundle? = data?.extras
                if (data != null && extras != null) {
                    if (data.hasExtra("client_id")) {
                        vehicle_client_id = extras.getLong("client_id")
                    }
                }
                loadVehicleClientsView()
            }
        }
    }

    /**
     * Saves the ids, the caller-supplied name, document and mail, the contact method and the
     * selected vehicle client id.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("vehicle_id", vehicle_id)
        outState.putLong("client_id", client_id)
        outState.putLong("owner_id", owner_id)
        outState.putString("client_name", client_name)
        outState.putString("client_vat_number", client_vat_number)
        outState.putString("client_mail", client_mail)
        outState.putShort("acceptance_contact_method", acceptance_contact_method)
        outState.putLong("vehicle_client_id", vehicle_client_id)
    }

    /**
     * Android calls this after onCreate, so the checkbox views are already bound. The tags are
     * rebuilt from the method code (1 or 3 ticks mail, 2 or 3 ticks SMS) and both boxes are
     * redrawn before vehicle_client_id is restored.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        vehicle_id = savedInstanceState.getLong("vehicle_id")
        client_id = savedInstanceState.getLong("client_id")
        owner_id = savedInstanceState.getLong("owner_id")
        client_name = savedInstanceState.getString("client_name")
        client_vat_number = savedInstanceState.getString("client_vat_number")
        client_mail = savedInstanceState.getString("client_mail")
        acceptance_contact_method = savedInstanceState.getShort("acceptance_contact_method")
        chkAcceptanceMail.tag = if (acceptance_contact_method == 1.toShort() || acceptance_contact_method == 3.toShort()) "1" else "0"
        chkAcceptanceSMS.tag = if (acceptance_contact_method == 2.toShort() || acceptance_contact_method == 3.toShort()) "1" else "0"
        changeAcceptanceChecks()
        vehicle_client_id = savedInstanceState.getLong("vehicle_client_id")
    }

    /**
     * Clears whichever handler sent the message and passes its error text to
     * Utils.parseHandlerMessage.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if(handler == handlerGetVehicleClients) {
            handlerGetVehicleClients = null
        }
        if(handler == handlerResendDeliveryAcceptanceLink) {
            handlerResendDeliveryAcceptanceLink = null
        }
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

    /**
     * Option 2 selects the mobile message and any other value selects the mail message. It always
     * returns false.
     */
    private fun showAcceptanceDataError(option: Int) : Boolean{
        var errorMsg = this.getString(R.string.title_invalid_acceptance_mail)
        if(option == 2){
            errorMsg = this.getString(R.string.title_invalid_acceptance_mobile)
        }
        Utils.showMessage(
            errorMsg,
            "OK",
            this
        )
        return false
    }

    /**
     * Validates the email with Utils.isEmailValid and, as a side effect, colours the text red when
     * invalid and black when valid. It runs on every email edit through checkAccept, and again on
     * save.
     */
    private fun checkEmail() : Boolean{
        if(!Utils.isEmailValid(etSignatureClientEmail.text.toString())){
            etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.red))
            return false
        }

        etSignatureClientEmail.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.black
            )
        )

        return true
    }

    /**
     * Validity comes from the country code picker, which reads etSignatureClientMobile through
     * registerPhoneNumberTextView, so the result depends on the selected country as well as the
     * text.
     */
    private fun checkMobile() : Boolean{
        if(!ccpSignatureClientMobile.isValid){
            etSignatureClientMobile.setTextColor(ContextCompat.getColor(this, R.color.red))
            return false
        }

        etSignatureClientMobile.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.black
            )
        )

        return true
    }

    /**
     * An invalid email blocks saving only when the mail box is ticked, and an invalid mobile only
     * when the SMS box is ticked. With method 1 and a malformed mobile, for example, saving
     * continues and the mobile is sent as typed. Both checks still recolour their fields.
     */
    private fun saveData(){
        if(!checkEmail()) {
            if(chkAcceptanceMail.tag?.toString() == "1"){
                showAcceptanceDataError(1)
                return
            }
        }
        if(!checkMobile()) {
            if(chkAcceptanceSMS.tag?.toString() == "1"){
                showAcceptanceDataError(2)
                return
            }
        }
        checkClientDataHasChanged()
    }

    /**
     * Captures the current form into the baseline fields. The mobile is taken from the picker in
     * full form with a leading plus.
     */
    private fun sendData(){
        client_signature_email = etSignatureClientEmail.text.toString()
        client_signature_document = etSignatureClientDocumentNumber.text.toString()
        client_signature_name = etSignatureClientName.text.toString()
        client_signature_mobile = ccpSignatureClientMobile.fullNumberWithPlus

        // A vehicle client id is sent only when getvVehicleClients() returns 1 and the spinner
        // position is inside the list. With 3 clients and position 1, for example, clients[1].id
        // is sent; in every other case 0 is sent.
        vehicle_client_id = if(Globals.getvVehicleClients() == 1) {
            if(clients.size > 0) {
                if(clients.size > spVehicleClients.selectedItemPosition) {
                    clients[spVehicleClients.selectedItemPosition].id
                }
                else{
                    0
                }
            } else{
                0
            }
        }
        else{
            0
        }

        // The handler takes this activity as both context and delegate. All request fields are set
        // before start(), and save_client_data is sent as 1 or 0.
        handlerResendDeliveryAcceptanceLink = SyncHandlerResendDeliveryAcceptanceLink(this, this)
        handlerResendDeliveryAcceptanceLink?.id = id
        handlerResendDeliveryAcceptanceLink?.acceptance_contact_method = acceptance_contact_method.toInt()
        handlerResendDeliveryAcceptanceLink?.vehicle_client_id = vehicle_client_id
        handlerResendDeliveryAcceptanceLink?.signature_vat_number = client_signature_document
        handlerResendDeliveryAcceptanceLink?.signature_name = client_signature_name
        handlerResendDeliveryAcceptanceLink?.client_mail = client_signature_email
        handlerResendDeliveryAcceptanceLink?.client_mobile = client_signature_mobile
        handlerResendDeliveryAcceptanceLink?.save_client_data = if (save_client_data) 1 else 0

        handlerResendDeliveryAcceptanceLink?.start()

        val listener =
            DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        // The progress dialog is shown after the request starts and is dismissed in syncDone.
        progressDialog = Utils.showNewProgressDialog(
            this,
            progressDialog,
            this.getString(R.string.title_guardando_datos)
        )

    }

    /**
     * Binds the client section, hides the no-signature group, the agreement group and the header
     * title, then loads the data fields before the client spinner. That order matters because
     * loadVehicleClientsView and loadOwnerData write into those lateinit EditTexts.
     */
    private fun loadClientSignatureOptionsView(){
        tvClientSignatureOptionsHeaderTitle = findViewById<TextView>(R.id.tvClientSignatureOptionsHeaderTitle)
        tvClientSignatureOptionsHeader = findViewById<TextView>(R.id.tvClientSignatureOptionsHeader)
        tvClientSignatureOptionsHeader.setText(R.string.title_delivery_acceptance_options)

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
     * The data counts as unchanged only when the email matches ignoring case, the picker's number
     * equals the baseline mobile, and the document number matches ignoring case. The name is not
     * compared. If the data is unchanged, it is sent without asking and save_client_data keeps its
     * current value.
     */
    private fun checkClientDataHasChanged(){
        var client_data_has_changed = true

        if(client_signature_email.equals(etSignatureClientEmail.text.toString(), ignoreCase = true)){
            if(ccpSignatureClientMobile.sameNumbers(client_signature_mobile)){
                if(!client_signature_document.equals(etSignatureClientDocumentNumber.text.toString(), ignoreCase = true)){
                    client_data_has_changed = true
                }
                else{
                    client_data_has_changed = false
                }
            }
        }

        // With bNoSignature set, the data is sent without validation and without the save
        // question.
        if(bNoSignature){
            save_client_data = false
            sendData()
        }
        else if(client_data_has_changed){
            // An empty document number stops the flow when Globals.getvRequiredId() returns 1 or
            // 3; focus moves to the field so it can be filled in.
            if ((etSignatureClientDocumentNumber.text.toString().compareTo("") == 0) &&
                ((Globals.getvRequiredId() == 1) || (Globals.getvRequiredId() == 3))) {

                Utils.showMessage(
                    getString(R.string.comentario2),
                    "OK",
                    this
                )
                etSignatureClientDocumentNumber.requestFocus()
                return
            }




            // A non-empty document number must pass Dni.verifyDni for the current client type and
            // the country from Globals.getvCountry(); otherwise the flow stops here.
            if (etSignatureClientDocumentNumber.text.toString().compareTo("") != 0) {
                val dni = etSignatureClientDocumentNumber.text.toString()

                val country: String = Globals.getvCountry()
                if (!Dni.verifyDni(dni, 0, this.client_type!!.toInt(), country)) {
                    Utils.showMessage(
                        getString(R.string.title_error_dni),
                        getString(R.string.title_ok),
                        this
                    )
                    etSignatureClientDocumentNumber.requestFocus()
                    return
                }
            }


            // Choosing yes sends the data with save_client_data true, and choosing no sends it
            // with false. Both cancel the dialog first.
            val listener2 =
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    save_client_data = true
                    sendData()
                }

            val listener1 =
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    save_client_data = false
                    sendData()
                }
            Utils.showTwoButtonsMessage(
                this,
                getString(R.string.title_save_data_to_client_delivery),
                getString(R.string.si),
                listener2,
                getString(R.string.no),
                listener1,
                false
            )
        }
        else{
            sendData()
        }

    }

    /**
     * save_client_data is set just before each sendData in the changed and no-signature paths.
     * bNoSignature is read only in checkClientDataHasChanged.
     */
    private var save_client_data : Boolean = false
    private var bNoSignature : Boolean = false
    /**
     * Binds the data fields, makes them single-line and forces the document number to upper case
     * with InputFilter.AllCaps. The mobile field is registered with the picker, which starts on
     * the country from Globals.getvCountry(). Paraguay and Panama get a different document label,
     * and for Gb the document number field and label are hidden.
     */
    private fun loadSignatureClientDataView(){
        etSignatureClientName = findViewById(R.id.etSignatureClientName)
        etSignatureClientDocumentNumber = findViewById(R.id.etSignatureClientDocumentNumber)
        tvSignatureClientDocumentNumber = findViewById(R.id.tvSignatureClientDocumentNumber)
        etSignatureClientEmail = findViewById(R.id.etSignatureClientEmail)
        etSignatureClientMobile = findViewById(R.id.etSignatureClientMobile)
        etSignatureClientDocumentNumber.setSingleLine(true)
        Utils.setFilter(etSignatureClientDocumentNumber, InputFilter.AllCaps())
        etSignatureClientName.setSingleLine(true)
        etSignatureClientEmail.setSingleLine(true)
        etSignatureClientMobile.setSingleLine(true)

        ccpSignatureClientMobile = findViewById(R.id.ccpSignatureClientMobile)
        ccpSignatureClientMobile.registerPhoneNumberTextView(etSignatureClientMobile)
        ccpSignatureClientMobile.setDefaultCountryUsingNameCode(Globals.getvCountry())
        ccpSignatureClientMobile.resetToDefaultCountry()

        if(Globals.isParaguay() || Globals.isPanama()){
            tvSignatureClientDocumentNumber.text = "RUC"
        }
        else if(Globals.isGb()){
            etSignatureClientDocumentNumber.visibility = View.GONE
            tvSignatureClientDocumentNumber.visibility = View.GONE
        }

        // Re-evaluates the accept button after every email edit, so the button follows the email's
        // validity.
        etSignatureClientEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkAccept()
            }

            override fun beforeTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {

            }

            override fun onTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {

            }
        })

        // Re-evaluates the accept button after every mobile edit.
        etSignatureClientMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkAccept()
            }

            override fun beforeTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {

            }

            override fun onTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {

            }
        })
    }

    /**
     * Request code that onActivityResult uses to recognise results from the client editor.
     */
    private val showClientActivity = 38
    /**
     * Called from onCreate, syncDone and onActivityResult. When getvVehicleClients() returns 0,
     * the spinner group is hidden and the form is filled from the owner extras; otherwise the edit
     * and add buttons are wired and the spinner is filled from clients.
     */
    private fun loadVehicleClientsView(){
        spVehicleClients = findViewById<Spinner>(R.id.spVehicleClients)
        btnEditVehicleClient = findViewById(R.id.btnEditVehicleClient)
        btnAddVehicleClient = findViewById(R.id.btnAddVehicleClient)

        if(Globals.getvVehicleClients() == 0){
            VehicleClientGroup.visibility = View.GONE
            loadOwnerData()
        }
        else{
            VehicleClientGroup.visibility = View.VISIBLE
            // Passes the selected client's id to the editor. With an empty list, client_id keeps
            // its earlier value.
            btnEditVehicleClient.setOnClickListener {
                if(clients.size > 0){
                    if(clients.size > spVehicleClients.selectedItemPosition) {
                        client_id = clients[spVehicleClients.selectedItemPosition].id
                    }
                }
                openClientActivity()
            }
            Theme.setImageViewEnabled(this, btnEditVehicleClient, true)
            btnAddVehicleClient.setOnClickListener {
                // The editor is opened with client_id set to 0.
                client_id = 0
                openClientActivity()
            }
            Theme.setImageViewEnabled(this, btnAddVehicleClient, true)

            // The fetch runs asynchronously; syncDone calls back here once a non-empty list
            // arrives.
            if(clients.size == 0){
                getClients()
                vehicle_client_adapter = null
            }
            else{
                // Index to select. If vehicle_client_id is positive, the entry with that id is
                // chosen; if it is 0, the entry matching client_id is chosen; otherwise index 0
                // stays. For ids [10, 20, 30] with vehicle_client_id 0 and client_id 20, i becomes
                // 1.
                var i = 0
                if (vehicle_client_adapter == null) {
                    vehicle_client_adapter = VehicleClientAdapter(this)
                    vehicle_client_adapter!!.setNotifyOnChange(true)
                    vehicle_client_adapter!!.clear()

                    for (j in clients.indices) {
                        val c = clients[j]
                        if(vehicle_client_id > 0) {
                            if(c.id == vehicle_client_id){
                                i = j
                            }
                        }
                        else if(vehicle_client_id == 0L && c.id == client_id){
                            i = j
                        }
                        if (vehicle_client_adapter != null) {
                            vehicle_client_adapter!!.add(clients[j])
                        }
                    }
                }

                if (vehicle_client_adapter != null) {
                    vehicle_client_adapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
                    spVehicleClients.adapter = vehicle_client_adapter
                }

                // Each selection copies the chosen client into the form fields and the baseline
                // values.
                spVehicleClients.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapter: AdapterView<*>?,
                        v: View?,
                        pos: Int,
                        id: Long
                    ) {
                        if(clients.size > 0)
                            loadClientData(pos)
                    }

                    override fun onNothingSelected(arg0: AdapterView<*>?) {
                    }
                }

                // When getvDMS returns a value above 0, the spinner, name, document number and
                // both client buttons are disabled, so only the email and mobile stay editable.
                // Every branch selects index i and refreshes the accept button.
                if(Globals.getvVehicleClients() == 1) {
                    val dms : Int = Globals.getvDMS(this)
                    if(dms > 0){
                        spVehicleClients.setSelection(i)
                        vehicle_client_adapter!!.notifyDataSetChanged()
                        spVehicleClients.isEnabled = false
                        etSignatureClientDocumentNumber.isEnabled = false
                        etSignatureClientName.isEnabled = false
                        btnEditVehicleClient.isEnabled = false
                        btnAddVehicleClient.isEnabled = false
                        Theme.setImageViewEnabled(this, btnEditVehicleClient, false)
                        Theme.setImageViewEnabled(this, btnAddVehicleClient, false)
                        checkAccept()
                    }
                    else{
                        spVehicleClients.setSelection(i)
                        vehicle_client_adapter!!.notifyDataSetChanged()
                        checkAccept()
                    }
                }
                else{
                    spVehicleClients.setSelection(i)
                    vehicle_client_adapter!!.notifyDataSetChanged()
                    checkAccept()
                }
            }
        }
    }

    /**
     * Fills the form and the baseline values from the caller's extras and sends vehicle client id
     * 0. Because of !!, client_vat_number, client_mail and client_mobile must not be null here.
     */
    private fun loadOwnerData(){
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
     * Ignores out-of-range positions. It copies the client into the form and the baseline, builds
     * the name from its parts (without the second last name for Gb), and updates client_type for
     * document validation. It then re-runs loadAcceptanceView, which rebinds the checkboxes and
     * redraws them from the current method.
     */
    private fun loadClientData(pos: Int){
        if(pos < clients.size) {
            val client = clients[pos]
            vehicle_client_id = client.id
            etSignatureClientDocumentNumber.setText(client.vat_number)
            client_signature_document = client.vat_number
            if(Globals.isGb()){
                etSignatureClientName.setText("${client.firstname} ${client.lastname}")
            }
            else{
                etSignatureClientName.setText("${client.firstname} ${client.lastname} ${client.secondlastname}")
            }
            etSignatureClientEmail.setText(client.mail)
            client_signature_email = client.mail
            ccpSignatureClientMobile.setFullNumber(client.mobile)
            client_mobile = client.mobile
            client_signature_mobile = client.mobile
            client_type = client.type
            loadAcceptanceView()
        }
    }

    /**
     * Opens the client editor with the vehicle, client and owner ids; the result comes back
     * through onActivityResult under showClientActivity.
     */
    private fun openClientActivity() {
        val intent = Intent(this, Client::class.java)
        val _bundle = Bundle()
        _bundle.putLong("vehicle_id", vehicle_id)
        _bundle.putLong("client_id", client_id)
        _bundle.putLong("owner_id", owner_id)
        intent.putExtras(_bundle)
        startActivityForResult(intent, showClientActivity)
    }

    /**
     * Starts fetching the clients for vehicle_id. A progress dialog is created only when none is
     * showing, so an existing dialog is not replaced.
     */
    fun getClients() {
        handlerGetVehicleClients = SyncHandlerGetVehicleClients(this, this)
        handlerGetVehicleClients?.vehicle_id = vehicle_id
        handlerGetVehicleClients?.start()
        val listener =
            DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
            if (progressDialog == null) {
            progressDialog = Utils.showNewProgressDialog(
                this,
                progressDialog,
                this.getString(R.string.titulo6)
            )
        }
    }

    /**
     * Rebinds both checkboxes, where a tap toggles mail (option 1) or SMS (option 2). The SMS
     * group is hidden when getvSMS() returns 0. Tags are set to "1" for each box the current
     * method includes, then the boxes are redrawn.
     */
    private fun loadAcceptanceView(){
        ReceptionAcceptanceSMSGroup = findViewById(R.id.ReceptionAcceptanceSMSGroup)
        chkAcceptanceSMS = findViewById(R.id.chkAcceptanceSMS)
        chkAcceptanceMail = findViewById(R.id.chkAcceptanceMail)
        chkAcceptanceSMS.setOnClickListener {
            checkAcceptance(2)
        }
        chkAcceptanceMail.setOnClickListener {
            checkAcceptance(1)
        }
        Theme.setImageViewEnabled(this, chkAcceptanceSMS, true)
        Theme.setImageViewEnabled(this, chkAcceptanceMail, true)

        if(Globals.getvSMS() == 0){
            ReceptionAcceptanceSMSGroup.visibility = View.GONE
        }

        if(acceptance_contact_method == 3.toShort()){
            chkAcceptanceMail.tag = "1"
            chkAcceptanceSMS.tag = "1"
        }
        else if(acceptance_contact_method == 1.toShort()){
            chkAcceptanceMail.tag = "1"
        }
        else if(acceptance_contact_method == 2.toShort()){
            chkAcceptanceSMS.tag = "1"
        }

        changeAcceptanceChecks()
    }

    /**
     * Each box's state is its tag string: "1" is ticked, and "0" or a null tag counts as unticked.
     * The tapped box is flipped and the method is recomputed from both boxes. For example, with
     * mail ticked (method 1), tapping SMS sets check_sms to "1" and gives method 3. Any other
     * option only recomputes the method.
     */
    private fun checkAcceptance(option : Int){
        var check_mail = chkAcceptanceMail.tag?.toString() ?: "0"
        var check_sms = chkAcceptanceSMS.tag?.toString() ?: "0"
        when(option){
            1 ->{
                if(check_mail == "0"){
                    check_mail = "1"
                    chkAcceptanceMail.tag = "1"
                }
                else{
                    check_mail = "0"
                    chkAcceptanceMail.tag = "0"
                }
            }
            2 ->{
                if(check_sms == "0"){
                    check_sms = "1"
                    chkAcceptanceSMS.tag = "1"
                }
                else{
                    check_sms = "0"
                    chkAcceptanceSMS.tag = "0"
                }
            }
            else -> {

            }
        }

        acceptance_contact_method = if(check_sms == "1" && check_mail == "1"){
            3
        } else if(check_sms == "1"){
            2
        } else if(check_mail == "1"){
            1
        } else{
            0
        }

        changeAcceptanceChecks()
    }
    
    /**
     * Redraws both boxes from the method code rather than the tags, then refreshes the accept
     * button.
     */
    private fun changeAcceptanceChecks(){
        if(acceptance_contact_method == 3.toShort()){
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox_checked)
            chkAcceptanceMail.setImageResource(R.drawable.checkbox_checked)
        }
        else if(acceptance_contact_method == 1.toShort()){
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox)
            chkAcceptanceMail.setImageResource(R.drawable.checkbox_checked)
        }
        else if(acceptance_contact_method == 2.toShort()){
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox_checked)
            chkAcceptanceMail.setImageResource(R.drawable.checkbox)
        }
        else{
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox)
            chkAcceptanceMail.setImageResource(R.drawable.checkbox)
        }
        checkAccept()
    }

    /**
     * The button starts disabled. Methods 1 and 3 enable it when the email is valid, and method 2
     * enables it when the mobile is valid. For method 3 the mobile check recolours its field but
     * leaves the result as the email check set it. Method 0 always leaves the button disabled.
     */
    private fun checkAccept(){
        ivAccept.isEnabled = false

        if((acceptance_contact_method == 1.toShort()) || (acceptance_contact_method == 3.toShort())){
            if(checkEmail()){
                ivAccept.isEnabled = true
            }
        }

        if((acceptance_contact_method == 2.toShort()) || (acceptance_contact_method == 3.toShort())){
            if(checkMobile()){
                if(acceptance_contact_method == 3.toShort()){
                    if(!ivAccept.isEnabled){

                    }
                    else{
                        ivAccept.isEnabled = true
                    }
                }
                else if(acceptance_contact_method == 2.toShort()){
                    ivAccept.isEnabled = true
                }
            }
        }

        // Applies the enabled or disabled look that matches the final state.
        Theme.setImageViewEnabled(this, ivAccept, ivAccept.isEnabled)
    }
}
