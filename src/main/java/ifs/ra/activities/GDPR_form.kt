/*
 * Takes one client at a time through a chain of server calls and sub-screens. Each call is a
 * SyncHandler started with this activity as its delegate. syncDone tells the answers apart by
 * comparing the handler with the stored fields by identity, and sub-screen results come back to
 * onActivityResult by request code. The ids from the add call's answer, client_gdpr_id and
 * client_id, together with the consent list, are read by the text save and the close call, so
 * those only make sense after the add call answered. resetForm clears that state once the close
 * succeeds.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.github.zawadz88.materialpopupmenu.popupMenu

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.Brand
import ifs.ra.obj.Client
import ifs.ra.obj.Model
import ifs.ra.obj.TextoLegal
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerAddClientVehicleGDPR
import ifs.ra.sync.SyncHandlerCloseClientGDPR
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetAuxiliars
import ifs.ra.sync.SyncHandlerGetClient
import ifs.ra.sync.SyncHandlerGetModelos
import ifs.ra.sync.SyncHandlerUpdateTextosLegales

/**
 * GDPR kiosk: the client's data (found by document number or typed in) and optionally a vehicle
 * are sent with gdpr/ADD_CLIENT_VEHICLE, which answers the consents to show; the client reads them
 * in GDPR_legaltext, signs in GDPR_Renreria_signature and gdpr/CLOSE_CLIENT_GDPR closes the
 * record. The form is then emptied for the next client.
 */
open class GDPR_form : BaseActivity(), SyncHandlerDelegate {

    // Model autocomplete, driven by ModelTextWatcher and SyncTimerTask.
    var acModel: AutoCompleteTextView? = null
    /**
     * syncDone recognises the model answer by identity with this field; that answer neither hides
     * the progress dialog nor reports a missing client.
     */
    var handlerGetModels: SyncHandlerGetModelos? = null
    /**
     * The brand currently selected in the spinner; changing it drops the chosen model, and it is
     * sent with both the add and the close call.
     */
    var brand_id: Long = 0
    var model_adapter: ArrayAdapter<String>? = null
    /**
     * Set back to false whenever the model search answers or fails, in syncDone and in
     * catchHandlerMessage.
     */
    var bSearchingModel: Boolean? = false

    private var models = ArrayList<Model>()
    /**
     * Set only by picking a dropdown suggestion, so typing a model name alone never sets it; a
     * brand change or resetForm sets it back to 0.
     */
    private var model_id: Long = 0
    private var brands = ArrayList<Brand>()
    /**
     * Guards openUrl: it is false while a legal page is open and goes back to true when that page
     * returns with CODE_LEGAL_TEXT.
     */
    private var openfirst = true

    /**
     * Null until a search result fills the form; its language and DMS ids are sent by the add and
     * close calls.
     */
    protected var client: Client? = null
    /**
     * Set from the add call's answer; saveLegalTexts and closeClient send it, so they rely on that
     * answer having arrived.
     */
    private var client_gdpr_id = 0
    private var client_id = 0
    protected var company_name = ""
    protected var legalTexts = ArrayList<TextoLegal>()

    private var handlerGetAuxiliars: SyncHandlerGetAuxiliars? = null
    private var handlerGetClient: SyncHandlerGetClient? = null
    private var handlerAddClientVehicle: SyncHandlerAddClientVehicleGDPR? = null
    private var handlerCloseClient: SyncHandlerCloseClientGDPR? = null
    private var handlerSaveLegalTexts: SyncHandlerUpdateTextosLegales? = null
    /**
     * A signature result waiting for the text save to answer; syncDone passes it to closeClient
     * and clears it.
     */
    private var pendingClose: Bundle? = null

    protected lateinit var etNif: EditText
    protected lateinit var etNombre: EditText
    protected lateinit var etApellido1: EditText
    protected lateinit var etApellido2: EditText
    protected lateinit var etMail: EditText
    protected lateinit var etMovil: EditText
    protected lateinit var etTelefono: EditText
    private lateinit var etDireccion: EditText
    private lateinit var etCP: EditText
    private lateinit var etPoblacion: EditText
    private lateinit var etProvincia: EditText
    private lateinit var etPais: EditText
    private lateinit var ckVehicle: CheckBox
    private lateinit var llVehicle: LinearLayout
    private lateinit var etMatricula: EditText
    private lateinit var etBastidor: EditText
    private lateinit var spBrand: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.gdpr_form)
        // Called before getViews, which reads the user name and the stored brands from Globals.
        Globals.init(this)
        getViews()
        // As every home does, the kiosk loads the account's settings: the brands, the branch's
        // mandatory GDPR fields and the signature pad to use.
        loading(getString(R.string.title_loading))
        handlerGetAuxiliars = SyncHandlerGetAuxiliars(this, this)
        handlerGetAuxiliars!!.setId(Globals.getvUserID(this))
        handlerGetAuxiliars!!.setId_empresa(Globals.get_idempresa(this))
        handlerGetAuxiliars!!.start()
    }

    private fun getViews() {
        findViewById<View>(R.id.lupButtons)!!.setBackgroundColor(Theme.getBrandColor())
        findViewById<TextView>(R.id.tvReceptor)!!.text = Globals.getvUser()
        etNif = findViewById(R.id.etNif)!!
        etNombre = findViewById(R.id.etNombre)!!
        etApellido1 = findViewById(R.id.etApellido1)!!
        etApellido2 = findViewById(R.id.etApellido2)!!
        etMail = findViewById(R.id.etMail)!!
        etMovil = findViewById(R.id.etMovil)!!
        etTelefono = findViewById(R.id.etTelefono)!!
        etDireccion = findViewById(R.id.etDireccion)!!
        etCP = findViewById(R.id.etCP)!!
        etPoblacion = findViewById(R.id.etPoblacion)!!
        etProvincia = findViewById(R.id.etProvincia)!!
        etPais = findViewById(R.id.etPais)!!
        etMatricula = findViewById(R.id.etMatricula)!!
        etBastidor = findViewById(R.id.etBastidor)!!
        llVehicle = findViewById(R.id.llVehicle)!!
        ckVehicle = findViewById(R.id.ckVehicle)!!
        // The vehicle block is visible only while the box is checked, and addClientVehicle sends
        // vehicle fields only in that case too.
        ckVehicle.setOnCheckedChangeListener { _, checked -> llVehicle.visibility = if (checked) View.VISIBLE else View.GONE }
        llVehicle.visibility = View.GONE

        spBrand = findViewById(R.id.spBrand)!!
        // Starts from the brands already stored in Globals, or an empty list, and is replaced when
        // the auxiliars answer.
        showBrands(Globals.getvBrands(this) ?: ArrayList())
        spBrand.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only a real brand change clears the model; reselecting the same brand keeps the
                // typed or chosen one.
                if (brand_id != brands[position].getId()) {
                    brand_id = brands[position].getId()
                    model_id = 0
                    acModel!!.setText("")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The server filters the models already: the adapter's filter lets every loaded one through.
        model_adapter = Pedirdatos.ModelAdapter<String>(this)
        acModel = findViewById(R.id.acModel)
        acModel!!.setAdapter(model_adapter)
        acModel!!.addTextChangedListener(ModelTextWatcher(this))
        acModel!!.setOnItemClickListener { _, _, position, _ ->
            val name = model_adapter!!.getItem(position)
            // Maps the picked name back to its id; with duplicate names the first match wins, and
            // with no match the id is 0.
            model_id = models.firstOrNull { it.getModel() == name }?.getId() ?: 0L
        }

        val btnSearch = findViewById<ImageView>(R.id.btnSearch)!!
        Theme.setImageViewEnabled(this, btnSearch, true)
        btnSearch.setOnClickListener { searchClient() }
        val btnAccept = findViewById<ImageView>(R.id.btnAccept)!!
        Theme.setImageViewEnabled(this, btnAccept, true)
        btnAccept.setOnClickListener { addClientVehicle() }
        val btnMenu = findViewById<ImageView>(R.id.btnMenu)!!
        // showMenu is open, so a subclass can show other menu sections.
        btnMenu.setOnClickListener { showMenu(btnMenu) }
    }

    private fun showBrands(list: ArrayList<Brand>) {
        brands = list
        // brands and the adapter are built from the same list in the same order, so a spinner
        // position indexes brands directly.
        spBrand.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, brands.map { it.getBrand() })
    }

    protected open fun showMenu(anchor: View) {
        popupMenu {
            section(PopupMenuInfoSection(this@GDPR_form))
            section(PopupMenuActionsSection(this@GDPR_form))
        }.show(this, anchor)
    }

    protected fun loading(message: String) {
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, message)
    }

    //region Members used by the popup menu sections

    fun changeFontType(view: View) {
        // Accepts either the label itself or a menu item view that contains it; a failed lookup
        // leaves the font unchanged.
        val tv = if (view is TextView) view else view.findViewById<TextView>(R.id.mpm_popup_menu_item_label)
        tv?.typeface = ResourcesCompat.getFont(this, Theme.getFontType())
    }

    fun getVersionName(context: Context): String {
        return try {
            // Falls back to an empty string when the package lookup fails or no version name is
            // set.
            context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** Opens the legal notice page; nothing opens while one of these pages is showing. */
    fun showLegalText() {
        openUrl(getString(R.string.title_legal_advice))
    }

    fun showConsent() {
        openUrl(getString(R.string.title_informed_consent))
    }

    private fun openUrl(url: String) {
        // An empty URL opens nothing and leaves the guard as it was.
        if (openfirst && url.isNotEmpty()) {
            openfirst = false
            startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(url)), Globals.CODE_LEGAL_TEXT)
        }
    }

    //endregion

    //region Client

    /** Looks the client up by the typed document number. */
    protected open fun searchClient() {
        val nif = etNif.text.toString().trim()
        // An empty document number does nothing: no call is made and no progress dialog is shown.
        if (nif.isEmpty()) return
        loading(getString(R.string.title_loading))
        handlerGetClient = SyncHandlerGetClient(this, this)
        handlerGetClient!!.setFiltro(nif)
        handlerGetClient!!.start()
    }

    protected fun fillClient(c: Client) {
        // Keeps the whole client, not only the field values, because its language and DMS ids are
        // read later.
        client = c
        etNif.setText(c.getVat_number())
        etNombre.setText(c.getFirstname())
        etApellido1.setText(c.getLastname())
        etApellido2.setText(c.getSecondlastname())
        etMail.setText(c.getMail())
        etMovil.setText(c.getMobile())
        etTelefono.setText(c.getTelephone())
        etDireccion.setText(c.getdireccion())
        etCP.setText(c.getCodigoPostal())
        etPoblacion.setText(c.getCity())
        etProvincia.setText(c.getState())
        etPais.setText(c.getCountry())
    }

    /** One match fills the form; several are offered in GDPRClientsList. */
    protected fun onClientsFound(clients: ArrayList<Client>) {
        when {
            clients.size == 1 -> fillClient(clients[0])
            clients.size > 1 -> {
                val intent = Intent(this, GDPRClientsList::class.java)
                // The chosen client comes back under CODE_CLIENTES and goes to fillClient.
                intent.putExtra("clientes", clients)
                startActivityForResult(intent, Globals.CODE_CLIENTES)
            }
            else -> {
                // No match forgets any earlier client, so its language and DMS ids are not sent
                // with newly typed data.
                client = null
                Utils.showMessage(getString(R.string.title_cliente_no_existe), getString(R.string.title_ok), this)
            }
        }
    }

    /** The fields the branch marks as mandatory must be filled; the first empty one gets focus. */
    private fun checkMandatoryFields(): Boolean {
        // With no settings loaded, nothing is mandatory.
        val m = Globals.getvGDPRMandatoryFields() ?: return true
        val fields = listOf(
            m.mandatory_vat_number to etNif, m.mandatory_name to etNombre, m.mandatory_lastname to etApellido1,
            m.mandatory_secondlastname to etApellido2, m.mandatory_email to etMail, m.mandatory_mobile to etMovil,
            m.mandatory_telephone to etTelefono, m.mandatory_address to etDireccion, m.mandatory_postal_code to etCP,
            m.mandatory_city to etPoblacion, m.mandatory_state to etProvincia, m.mandatory_country to etPais
        )
        for ((mandatory, field) in fields) {
            // Only the value 1 marks a field mandatory, and checking stops at the first empty one
            // in list order; for example, with both name and mail empty, the name field gets
            // focus.
            if (mandatory == 1 && field.text.toString().trim().isEmpty()) {
                field.requestFocus()
                Utils.showMessage(getString(R.string.gdpr_mandatory_fields), getString(R.string.title_ok), this)
                return false
            }
        }
        return true
    }

    private fun addClientVehicle() {
        if (!checkMandatoryFields()) return
        val h = SyncHandlerAddClientVehicleGDPR(this, this)
        h.nif = etNif.text.toString().trim()
        h.firstname = etNombre.text.toString().trim()
        h.lastname = etApellido1.text.toString().trim()
        h.secondlastname = etApellido2.text.toString().trim()
        h.mail = etMail.text.toString().trim()
        h.mobile = etMovil.text.toString().trim()
        h.telephone = etTelefono.text.toString().trim()
        h.address = etDireccion.text.toString().trim()
        h.postal_code = etCP.text.toString().trim()
        h.city = etPoblacion.text.toString().trim()
        h.state = etProvincia.text.toString().trim()
        h.country = etPais.text.toString().trim()
        // A typed-in client sends an empty language.
        h.lang = client?.lang ?: ""
        if (ckVehicle.isChecked) {
            h.vehicle_data = 1
            h.plate = etMatricula.text.toString().trim()
            h.vin = etBastidor.text.toString().trim()
            h.brand_id = brand_id
            h.model_id = model_id
        }
        // The company id is converted with toInt for this call, while showSignature passes the
        // same value unconverted.
        h.company_id = Globals.getvCompanyId(this).toInt()
        handlerAddClientVehicle = h
        loading(getString(R.string.title_guardando_datos))
        h.start()
    }

    protected open fun showLegalTexts() {
        val intent = Intent(this, GDPR_legaltext::class.java)
        intent.putExtra("textoslegales", legalTexts)
        intent.putExtra("company_name", company_name)
        startActivityForResult(intent, Globals.CODE_GDPR_LEGALTEXT)
    }

    /**
     * The GDPR texts come back signed on their own pads. With the Renreria setting the client
     * signs on the Renreria pad instead, as when no text carried a signature.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onLegalTextsSigned(data: Intent?) {
        (data?.getSerializableExtra("textoslegales") as? ArrayList<TextoLegal>)?.let { legalTexts = it }
        // Cleared first so an older pending close is not sent when this save answers.
        pendingClose = null
        saveLegalTexts()
        // The first text with a non-empty signature stands for all of them.
        val signed = legalTexts.firstOrNull { it.signature != null && it.signature.isNotEmpty() }
        // For example, a Renreria setting of 1 always opens the pad, and 0 with no signed text
        // also opens it. A setting of 0 with a signed text closes with that signature once the
        // save answers.
        if (Globals.getvRenreriaSignature() == 1 || signed == null) {
            showSignature()
        } else {
            val result = Bundle()
            result.putString("signature", Base64.encodeToString(signed.signature, Base64.DEFAULT))
            pendingClose = result
            // The dialog covers the wait until syncDone sees the save answer and hands
            // pendingClose to closeClient.
            loading(getString(R.string.title_guardando_datos))
        }
    }

    /** The client's answers go to the GDPR record, as the other screens send theirs for a reception. */
    protected fun saveLegalTexts() {
        val h = SyncHandlerUpdateTextosLegales(this, this)
        // The GDPR record id from the add call is sent in the reception id's place.
        h.setIdRecepcion(client_gdpr_id.toLong())
        h.setTextosLegales(legalTexts)
        // The price sent is 0.0 passed through getTaxPrice and the currency format.
        h.setFinalPrice(Utils.getCurrencyFormat(Utils.getTaxPrice(0.0), this))
        handlerSaveLegalTexts = h
        h.start()
    }

    protected fun showSignature() {
        val intent = Intent(this, GDPR_Renreria_signature::class.java)
        intent.putExtra("type", 0)
        // Holds only the first name and the first surname; the trim drops the joining space when
        // either of them is empty.
        intent.putExtra("client_name", (etNombre.text.toString() + " " + etApellido1.text.toString()).trim())
        intent.putExtra("branch_id", Globals.getvCompanyId(this))
        startActivityForResult(intent, Globals.CODE_FIRMA)
    }

    private fun closeClient(result: Bundle) {
        val h = SyncHandlerCloseClientGDPR(this, this)
        h.client_gdpr_id = client_gdpr_id
        h.client_id = client_id
        h.brand_id = brand_id
        // Without a signature from the pad, the one the client drew on the legal texts stands.
        h.signature = result.getString("signature", "").ifEmpty {
            legalTexts.firstOrNull { it.signature != null && it.signature.isNotEmpty() }
                ?.let { Base64.encodeToString(it.signature, Base64.DEFAULT) } ?: ""
        }
        h.certification = result.getString("certification", "")
        h.order_code = result.getString("order_code", "")
        // getInt gives 0 when the bundle has no type, as with the one built in onLegalTextsSigned.
        h.type = result.getInt("type")
        // A typed-in client sends empty DMS ids.
        h.dms_client_id = client?.dms_id ?: ""
        h.dms_client_type = client?.dms_client_type ?: ""
        handlerCloseClient = h
        loading(getString(R.string.title_guardando_datos))
        h.start()
    }

    /** Empties the form for the next client. */
    private fun resetForm() {
        // Clears every text field, the vehicle box and the per-client ids, but keeps brand_id, the
        // brand list and company_name, so the next client starts on the same brand.
        for (et in listOf(etNif, etNombre, etApellido1, etApellido2, etMail, etMovil, etTelefono, etDireccion,
                etCP, etPoblacion, etProvincia, etPais, etMatricula, etBastidor)) {
            et.setText("")
        }
        acModel!!.setText("")
        ckVehicle.isChecked = false
        client = null
        client_gdpr_id = 0
        client_id = 0
        model_id = 0
        legalTexts = ArrayList()
    }

    //endregion

    override fun syncDone(success: Boolean, handler: SyncHandler) {
        // The model search runs while typing without the dialog, so its answer must not close a
        // dialog opened by another call.
        if (handler !== handlerGetModels) hideLoading()
        if (!success) {
            if (handler === handlerGetModels) bSearchingModel = false
            // getClienteRA tells of no match with this error, as Pedirdatos reads it.
            if (handler === handlerGetClient && "00008_ELEMENT_NOT_FOUND".equals(handler.getErrorMessage(), true))
                // A not-found error is turned into an empty result, which shows the no-client
                // message.
                onClientsFound(ArrayList())
            else if (!handler.getCancelled()) Utils.checkAccess(this, handler)
            return
        }
        if (handler === handlerGetModels) {
            // The dropdown is rebuilt from the fresh list, so the names in the adapter match the
            // models used to find an id.
            models = handlerGetModels!!.getModel()
            model_adapter!!.clear()
            for (m in models) model_adapter!!.add(m.getModel())
            model_adapter!!.notifyDataSetChanged()
            // Skipped once the activity is finishing.
            if (!Utils.checkActivityIsFinishing(this)) acModel!!.showDropDown()
            bSearchingModel = false
        } else if (handler === handlerGetAuxiliars) {
            val h = handlerGetAuxiliars!!
            Globals.setvBrands(this, h.getBrand())
            Globals.setvGDPRMandatoryFields(h.gdpr_mandatory_fields)
            // The setting is stored as an Int, and onLegalTextsSigned compares it with 1.
            Globals.setvRenreriaSignature(this, h.renreria_signature.toInt())
            showBrands(h.getBrand())
        } else if (handler === handlerGetClient) {
            onClientsFound(handlerGetClient!!.getClientes())
        } else if (handler === handlerAddClientVehicle) {
            val h = handlerAddClientVehicle!!
            client_gdpr_id = h.client_gdpr_id
            client_id = h.client_id
            company_name = h.company_name
            legalTexts = h.getLegalTexts()
            // Without consents the flow goes straight to the signature pad.
            if (legalTexts.isNotEmpty()) showLegalTexts() else showSignature()
        } else if (handler === handlerSaveLegalTexts) {
            // Cleared before closing, so a later text save cannot close the record a second time.
            pendingClose?.let { pendingClose = null; closeClient(it) }
        } else if (handler === handlerCloseClient) {
            // The form is emptied only after the close succeeds; a failure keeps the data for
            // another try.
            resetForm()
            Utils.showMessage(getString(R.string.gdpr_finished), getString(R.string.title_ok), this)
        }
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        hideLoading()
        // Resets the model flag so it does not stay set after an error message.
        if (handler === handlerGetModels) bSearchingModel = false
        Utils.parseHandlerMessage(this, handler.getErrorMessage())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any return from the legal page, even a cancelled one, lets the next page open.
            Globals.CODE_LEGAL_TEXT -> openfirst = true
            Globals.CODE_CLIENTES -> data?.getParcelableExtra<Client>("cliente")?.let { fillClient(it) }
            // A cancelled legal-text screen leaves the record open and the form filled.
            Globals.CODE_GDPR_LEGALTEXT -> if (resultCode == Activity.RESULT_OK) onLegalTextsSigned(data)
            // Only an OK result with extras closes the record; cancelling the pad closes nothing.
            Globals.CODE_FIRMA -> if (resultCode == Activity.RESULT_OK && data?.extras != null) closeClient(data.extras!!)
        }
    }
}
