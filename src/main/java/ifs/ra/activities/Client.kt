/*
 * Shows a form for creating or editing a client, optionally tied to a vehicle, and saves it
 * through sync handlers. onCreate runs getViews to bind inputs, getBundle to read intent ids and
 * fill the spinners, and getClientData to load an existing client; the result comes back in
 * syncDone and fills the form through showClientData. Depending on Globals.getvDMS, DMS field
 * definitions are loaded and changeFieldProperties marks required labels and length limits. Accept
 * validates the inputs, may open ExtraFields for a new client, then saveData sends the client;
 * syncDone returns its id as RESULT_OK. Close and back ask before discarding unsaved edits.
 */
package ifs.ra.activities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.speech.RecognizerIntent
import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.rilixtech.widget.countrycodepicker.CountryCodePicker

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.ClientTypeAdapter
import ifs.ra.adapters.CountryAdapter
import ifs.ra.adapters.LanguageAdapter
import ifs.ra.adapters.VehicleClientTypeAdapter
import ifs.ra.obj.CheckDealerType
import ifs.ra.obj.ClientType
import ifs.ra.obj.Country
import ifs.ra.obj.Dni
import ifs.ra.obj.FieldDefinition
import ifs.ra.obj.Language
import ifs.ra.obj.VehicleClientType
import ifs.ra.obj.WebhookSync
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerClient
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetClient
import ifs.ra.sync.SyncHandlerGetSyncDmsExtraFieldsData
import ifs.ra.sync.SyncHandlerGetSyncDmsMultipleFieldsData

import java.io.Serializable

/**
 * Serves as its own click listener for accept, search and close, and as the delegate of every sync
 * handler it starts: successes and failures both arrive in syncDone, and catchHandlerMessage
 * receives handler messages. Which request finished is told apart only by comparing the handler
 * object to the handler fields.
 */
class Client : BaseActivity(), View.OnClickListener, SyncHandlerDelegate {
    /**
     * Every lateinit view is bound in getViews, which onCreate calls before getBundle and
     * getClientData; reading one of them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var tvDialogTitle: TextView
    private lateinit var tvName: TextView
    private lateinit var tvCompany: TextView
    private lateinit var tvLastname: TextView
    private lateinit var tvSecondLastname: TextView
    private lateinit var tvCountry: TextView
    private lateinit var tvState: TextView
    private lateinit var spCountry: Spinner
    private lateinit var spVehicleClientType: Spinner
    private lateinit var spClientType: Spinner
    private lateinit var etName: EditText
    private lateinit var etAddress: EditText
    private lateinit var etAddress_extension: EditText
    private lateinit var etPostalCode: EditText
    private lateinit var etCity: EditText
    private lateinit var etState: EditText
    private lateinit var etMail: EditText
    private lateinit var etDoc: EditText
    private lateinit var etTelephone: EditText
    private lateinit var etMobile: EditText
    /**
     * Free text sent to SyncHandlerGetClient.setFiltro when btnSearch is tapped; it is disabled by
     * setFields while editing and by hideFilter after a client is shown without a search.
     */
    private lateinit var etFilter: EditText
    private lateinit var etCompany: EditText
    private lateinit var etLastname: EditText
    private lateinit var etSecondLastname: EditText
    private lateinit var etComments: EditText
    private lateinit var btnSearch: ImageView
    private lateinit var spLang: Spinner
    /**
     * An ImageView used as a checkbox: its drawable and bCheckedSendCommercial are always switched
     * together, in getBundle's click listener and in showClientData.
     */
    private lateinit var ckbSendCommercial: ImageView
    /**
     * Read-only summary of the chosen contact methods. It is bound in getBundle rather than
     * getViews, which is why ProcessContactMethods checks isInitialized before writing to it.
     */
    private lateinit var etContactMethod: EditText

    /**
     * Starts speech recognition; the phrase the user picks is appended to etComments in
     * onActivityResult.
     */
    private lateinit var btSpeak: ImageView

    /**
     * Country code picker bound to etMobile: it validates the number on accept, compares it with
     * the loaded client in checkChanges and produces the full number stored by saveData.
     */
    private lateinit var ccpMobile: CountryCodePicker

    /* CONTACT METHODS */
    var contact_method_mail: Short = 0
    /**
     * Each contact method flag is 1 when chosen and 0 otherwise. The flags travel to and from the
     * ContactMethod activity under keys equal to their names, are copied from and into the client,
     * and ProcessContactMethods turns them into etContactMethod's text.
     */
    var contact_method_telephone: Short = 0
    var contact_method_sms: Short = 0
    var contact_method_postal_mail: Short = 0
    var contact_method_whatsapp: Short = 0


    /* DMS Sync */
    private var fieldsDMS = false

    /**
     * Kept equal to the id of the country selected in spCountry by its item listener and by
     * showClientData.
     */
    private var country_id = 0L
    /**
     * Country id of the loaded client, set only in showClientData; checkChanges compares the
     * selected country against it.
     */
    private var temp_country_id = 0L
    /**
     * A positive value from the intent switches the form to edit mode (inserting = false) and
     * makes getClientData load that client; showClientData overwrites it with the id of whichever
     * client is shown.
     */
    private var client_id = 0L
    /**
     * Passed to both the lookup and the save handler; stays 0 when the intent has no vehicle_id.
     */
    private var vehicle_id = 0L
    /**
     * Only consumed by the CheckDealerType checks in onCreate and changeViews.
     */
    private var branch_id: Long = 0
    /**
     * When the shown client's id equals this value, showClientData forces its vehicle client type
     * to 0 (owner); a positive value also takes part in onCreate's decision to skip DMS field
     * loading.
     */
    private var owner_id: Long = 0

    /* COUNTRY */
    private var country_adapter: CountryAdapter? = null
    /**
     * Reassigned in getBundle before the adapter is filled from it in the same order, so a spinner
     * position is also an index into this list.
     */
    private var country_list: List<Country>? = ArrayList()

    /* LANGUAGES */
    private var language_adapter: LanguageAdapter? = null
    /**
     * Filled by Language.getLanguages in getBundle; spLang positions match these indices, which
     * saveData and showClientData rely on.
     */
    private var languages: List<Language?>? = ArrayList()

    /* CLIENT TYPES */
    private var client_type_adapter: ClientTypeAdapter? = null

    /* VEHICLE CLIENT TYPES */
    private var vehicle_client_type_adapter: VehicleClientTypeAdapter? = null

    /* CONTACT METHODS */
    private var contact_methods: List<ifs.ra.obj.ContactMethod?>? = ArrayList()

    /**
     * bOriginalSendCommercial records the state taken from the loaded client;
     * bCheckedSendCommercial is the live state that saveData writes as send_commercial (1 or 0).
     */
    private var bOriginalSendCommercial = false
    private var bCheckedSendCommercial = false

    /* HANDLERS */
    private var handlerGetClient: SyncHandlerGetClient? = null
    /**
     * Each handler field holds the request in flight; syncDone matches the finishing handler by
     * identity against these fields and sets the matching one back to null at its end.
     */
    private var handlerClient: SyncHandlerClient? = null

    /* EXTRA FIELDS -> EXTRA FIELDS */
    private var extra_fields = ArrayList<FieldDefinition?>()
    /**
     * extra_fields is filled by getMultipleFields, getExtraFieldData or the DMS extra fields
     * handler, edited by the ExtraFields activity and sent with the client by saveData.
     */
    private var handlerGetSyncDmsExtraFieldsData: SyncHandlerGetSyncDmsExtraFieldsData? = null
    private var handlerGetSyncDmsMultipleFieldsData: SyncHandlerGetSyncDmsMultipleFieldsData? = null
    /**
     * Kept apart from progressDialog: DMS definition loads open and dismiss this one, while client
     * lookup and save use progressDialog.
     */
    private var DMSprogressDialog: Dialog? = null

    /**
     * Dialog listing the speech recognition matches; matches_text backs its list adapter so a tap
     * can index into it.
     */
    private var match_text_dialog: Dialog? = null
    private var matches_text: ArrayList<String>? = null

    /**
     * Both values are written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private var noOfTimesCalled = 0
    private var keyboardIsShown = false

    /**
     * Null until a client is loaded, found or picked. checkChanges compares the form against it,
     * and saveData creates a fresh one when it is still null before filling it from the form.
     */
    private var client: ifs.ra.obj.Client? = null
    /**
     * Set once the search button starts a lookup; hideFilter then leaves the filter and search
     * button enabled.
     */
    private var client_searched = false
    /**
     * Starts true and is cleared only by getBundle when a client_id arrives; setFields uses it to
     * keep search available and ProcessVehicleClientTypes to decide whether the owner entry
     * exists.
     */
    private var inserting = true

    /**
     * Both ids are read from Globals in getBundle.
     */
    private var viduser = "0"
    private var vidempresa = "0"

    /**
     * Request code of the speech recognizer, matched in onActivityResult.
     */
    private val REQUEST_CODE = 1111

    /**
     * Replaced in getViews by the SpinnersTextSize resource and handed to the vehicle client type
     * adapter.
     */
    private var textSize = 20.0f

    /**
     * Order matters: getViews binds the views that getBundle fills, and getClientData needs the
     * client_id that getBundle reads from the intent.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate; a touch outside the window does not finish the activity.
        setFinishOnTouchOutside(false)

        super.onCreate(savedInstanceState)
        // The title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.client_activity)

        getViews()
        getBundle()
        // Starts the lookup only when a client_id was passed; the data arrives later in syncDone.
        getClientData()
        val context: Context = this

        /* Load the DMS field definitions when the DMS integration needs them */
        if (Globals.getvDMS(context) == 1 || Globals.getvDMS(context) == 3) {
            getMultipleFields()
        } else if (Globals.getvDMS(context) == 4) {
            // With getvDMS 4, loading is skipped only when the dealer-type check on branch_id in
            // this condition passes and owner_id is positive; in every other case the definitions
            // are loaded.
            if (!(Globals.getvDMS(context) == 4 &&
                    CheckDealerType.IsIvecoES(context, branch_id) && owner_id > 0)) {
                getMultipleFields()
            }
        }

        // Re-applies both spinners' current positions once all setup above has run; the client
        // type listener reacts through checkClientTypeViews.
        spClientType.setSelection(spClientType.selectedItemPosition, true)
        spVehicleClientType.setSelection(spVehicleClientType.selectedItemPosition, true)
    }

    /**
     * Method get multiple fields DMS
     */
    private fun getMultipleFields() {
        // Does nothing unless webhook sync applies to client or vehicle extra fields. Cached
        // definitions in Globals are reused directly; otherwise both definition sets are fetched
        // and the result is handled in syncDone.
        if (WebhookSync.Applies("CLIENT", "EXTRA_FIELDS") ||
            WebhookSync.Applies("VEHICLE", "EXTRA_FIELDS")
        ) {
            // A fetch happens when any cached piece is missing: no client definitions, an empty
            // list, or no extra fields list.
            if (Globals.getvClientDefinitions() == null || Globals.getvClientDefinitions().size <= 0 ||
                Globals.getvClientVehicleExtraFields() == null
            ) {
                val context: Context = this
                handlerGetSyncDmsMultipleFieldsData = SyncHandlerGetSyncDmsMultipleFieldsData(context, this)
                // The progress dialog stays up until syncDone handles this handler, or until
                // getExtraFieldData finishes without a second fetch.
                handlerGetSyncDmsMultipleFieldsData!!.start()
                DMSprogressDialog = Utils.showNewProgressDialog(
                    context,
                    DMSprogressDialog,
                    getString(R.string.titulo6)
                )
            } else {
                // Keeps only the entries FieldDefinition.getFieldsByType returns for type 0, then
                // applies required markers and length limits from the cached definitions.
                extra_fields = FieldDefinition.getFieldsByType(Globals.getvClientVehicleExtraFields(), 0.toShort())
                changeFieldProperties()
            }
        }
    }

    /**
     * Shows a progress dialog through the shared progressDialog field with the given title.
     */
    private fun loading(title: String) {
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, title)
    }

    /**
     * Reads the intent ids, fills the language and country spinners, wires the send commercial
     * checkbox and contact method field, and builds the client type and vehicle client type
     * spinners.
     */
    private fun getBundle() {
        val context: Context = this
        // User and company come from Globals; the country list read here is replaced further down.
        viduser = Globals.getvUserID(context)
        vidempresa = Globals.getvCompanyId().toString()
        country_list = Globals.getvCountries()

        val bundle = intent.extras
        if (bundle != null) {
            // Each id is read only when present, so a missing extra leaves its field at 0.
            if (bundle.containsKey("vehicle_id")) {
                vehicle_id = bundle.getLong("vehicle_id")
            }
            if (bundle.containsKey("client_id")) {
                client_id = bundle.getLong("client_id")
            }
            if (bundle.containsKey("owner_id")) {
                owner_id = bundle.getLong("owner_id")
            }
            if (bundle.containsKey("branch_id")) {
                branch_id = bundle.getLong("branch_id")
            }
        }

        // A positive client id marks edit mode; inserting stays true for a new client.
        if (client_id > 0) {
            inserting = false
        }

        // Language list from the shared store; its order defines spLang positions.
        languages = Language.getLanguages(context)

        // The adapter is created and filled only once; an existing adapter is reused with its
        // entries as they are.
        if (language_adapter == null) {
            language_adapter = LanguageAdapter(context)
            language_adapter!!.setNotifyOnChange(true)
            language_adapter!!.clear()

            for (i in languages!!.indices) {
                language_adapter!!.add(languages!![i])
            }
        }

        // Dropdown layout, attachment and refresh run every time, whether the adapter is new or
        // reused.
        language_adapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
        spLang.adapter = language_adapter
        language_adapter!!.notifyDataSetChanged()

        val locale = Globals.getvLocale()
        // The locale is split on underscores and its second part is compared with each language
        // abbrevation. Example: locale es_ES gives [es, ES], so the language whose abbrevation is
        // ES is selected; with no break, the last matching language wins.
        val values: Array<String> = locale.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in languages!!.indices) {
            if (languages!![i]!!.abbrevation == values[1]) {
                spLang.setSelection(i, true)
            }
        }

        // A new form starts with send commercial unchecked and the contact method field disabled;
        // showClientData sets both again from a loaded client.
        ckbSendCommercial.setImageResource(R.drawable.checkbox)
        bCheckedSendCommercial = false
        bOriginalSendCommercial = false
        // Marks the checkbox image as enabled through Theme.
        Theme.setImageViewEnabled(context, ckbSendCommercial, true)
        // Get data from contact methods
        contact_methods = ifs.ra.obj.ContactMethod.getContactMethods(context)

        etContactMethod = findViewById(R.id.eContactMethod)
        // TYPE_NULL keeps the keyboard from editing this field; a tap opens the ContactMethod
        // activity instead.
        etContactMethod.inputType = InputType.TYPE_NULL

        // Sends the current flags to ContactMethod under their own names; the answer comes back in
        // onActivityResult with CODE_CONTACT_METHODS.
        etContactMethod.setOnClickListener {
            val intent = Intent(this@Client, ContactMethod::class.java)
            intent.putExtra("contact_method_mail", contact_method_mail)
            intent.putExtra("contact_method_telephone", contact_method_telephone)
            intent.putExtra("contact_method_sms", contact_method_sms)
            intent.putExtra("contact_method_postal_mail", contact_method_postal_mail)
            intent.putExtra("contact_method_whatsapp", contact_method_whatsapp)
            startActivityForResult(intent, Globals.CODE_CONTACT_METHODS)
        }

        // Disabled until send commercial is checked, shown with the disabled background.
        etContactMethod.setEnabled(false)
        etContactMethod.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

        // Toggles the checkbox state and image; unchecking also disables the field and clears
        // every chosen contact method.
        ckbSendCommercial.setOnClickListener(View.OnClickListener {
            bCheckedSendCommercial = !bCheckedSendCommercial
            if (bCheckedSendCommercial) {
                ckbSendCommercial.setImageResource(R.drawable.checkbox_checked)
                etContactMethod.setEnabled(true)
                etContactMethod.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))
            } else {
                ckbSendCommercial.setImageResource(R.drawable.checkbox)
                etContactMethod.setEnabled(false)

                // Unchecking therefore discards the chosen methods: checking again starts from an
                // empty selection.
                clearContactMethod()

                etContactMethod.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))
            }
            return@OnClickListener
        })

        // When the configured country is ES, the list comes from Country.reoderCountryList;
        // otherwise the Globals list is used as it is.
        if (Globals.getvCountry().equals("ES", ignoreCase = true)) {
            country_list = Country.reoderCountryList(Globals.getvCountries())
        } else {
            country_list = Globals.getvCountries()
        }

        // Same build-once rule as the language adapter: entries are added only when the adapter is
        // new.
        if (country_adapter == null) {
            country_adapter = CountryAdapter(context)
            country_adapter!!.setNotifyOnChange(true)
            country_adapter!!.clear()
            for (i in country_list!!.indices) {
                country_adapter!!.add(country_list!![i])
            }
        }

        country_adapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
        spCountry.adapter = country_adapter
        // Keeps country_id equal to the selected country's id; focus is cleared only when the
        // selection moves to a different country. An empty list leaves country_id untouched.
        spCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (country_list!!.size > 0) {
                    // Compares before assigning, so the clearFocus runs only on a real change.
                    if (country_id != country_list!![position].id) {
                        spCountry.clearFocus()
                    }
                    country_id = country_list!![position].id!!
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

        // Default of country_id before any matching below: the first country.
        if (country_list!!.size > 0) {
            country_id = country_list!![0].id!!
        }

        country_adapter!!.notifyDataSetChanged()
        // Chooses the starting country. onCreate calls getBundle before any client is loaded, so
        // client is null here and the first branch matches the configured country's iso; the other
        // branches match a client's country by display name or fall back to the iso.
        var selectedCountries = false
        if (client == null) {
            if (country_list != null) {
                for (i in country_list!!.indices) {
                    if (country_list!![i].iso.equals(Globals.getvCountry(), ignoreCase = true)) {
                        selectedCountries = true
                        spCountry.setSelection(i, true)
                        break
                    }
                }
            }
        } else {
            // A client with a country is matched by niceName, ignoring case, not by id.
            if (client!!.country_id > 0 || client!!.country != "") {
                val countryName = client!!.country

                if (country_list != null) {
                    for (i in country_list!!.indices) {
                        if (country_list!![i].niceName.equals(countryName, ignoreCase = true)) {
                            selectedCountries = true
                            spCountry.setSelection(i, true)
                            val country = spCountry.selectedItem as Country
                            country_id = country.id!!
                            break
                        }
                    }
                }
            } else {
                // Client without a country: the configured iso decides, as for a new form.
                if (country_list != null) {
                    for (i in country_list!!.indices) {
                        if (country_list!![i].iso.equals(Globals.getvCountry(), ignoreCase = true)) {
                            selectedCountries = true
                            spCountry.setSelection(i, true)
                            val country = spCountry.selectedItem as Country
                            country_id = country.id!!
                            break
                        }
                    }
                }
            }
        }

        // Fallback when nothing matched: the configured iso's position, or 0 when no country has
        // that iso. Example: configured iso absent from the list leaves pos 0, so the first
        // country is selected and its id stored.
        if (country_list != null && !selectedCountries) {
            var pos = 0
            for (i in country_list!!.indices) {
                if (country_list!![i].iso.equals(Globals.getvCountry(), ignoreCase = true)) {
                    pos = i
                    break
                }
            }
            spCountry.setSelection(pos, true)
            val country = spCountry.selectedItem as Country
            country_id = country.id!!
        }

        // -1 asks for no particular type: the owner entry is added only when editing, and
        // setSelection receives position -1.
        ProcessVehicleClientTypes(-1)
        // Fills the client type spinner with individual (id 0) and entity (id 1) and attaches the
        // listener that switches visible fields.
        ProcessClientTypes((-1).toShort())
        // All flags are still 0 here, so the summary starts empty for a new form.
        ProcessContactMethods()

        tvDialogTitle.text = getString(R.string.title_client_data)
    }

    /**
     * Resets the summary text and every contact method flag to 0; used when send commercial is
     * unchecked or the loaded client has it off.
     */
    private fun clearContactMethod() {
        etContactMethod.setText("")
        contact_method_mail = 0
        contact_method_telephone = 0
        contact_method_sms = 0
        contact_method_postal_mail = 0
        contact_method_whatsapp = 0
    }

    /**
     * Walks contact_methods in list order and appends the name of each method whose flag is 1,
     * separated by commas. Example: mail and sms set, with the method of id 1 named A and id 3
     * named C, gives "A,C". Ids outside 1 to 5 are ignored.
     */
    private fun ProcessContactMethods() {
        if (::etContactMethod.isInitialized) {
            // contact_methods was filled in getBundle before the first call.
            val size: Int = contact_methods!!.size

            var result = ""
            var contact_method: ifs.ra.obj.ContactMethod?

            for (i in 0 until size) {
                contact_method = contact_methods!![i]

                // Id to flag mapping: 1 mail, 2 telephone, 3 sms, 4 postal mail, 5 whatsapp.
                if (contact_method!!.id == 1L && contact_method_mail.toInt() == 1) {
                    // A comma goes before every name except the first, so there is no leading or
                    // trailing separator.
                    if (result.isNotEmpty()) {
                        result = "$result,"
                    }
                    result += contact_method.name
                } else if (contact_method.id == 2L && contact_method_telephone.toInt() == 1) {
                    if (result.isNotEmpty()) {
                        result = "$result,"
                    }
                    result += contact_method.name
                } else if (contact_method.id == 3L && contact_method_sms.toInt() == 1) {
                    if (result.isNotEmpty()) {
                        result = "$result,"
                    }
                    result += contact_method.name
                } else if (contact_method.id == 4L && contact_method_postal_mail.toInt() == 1) {
                    if (result.isNotEmpty()) {
                        result = "$result,"
                    }
                    result += contact_method.name
                } else if (contact_method.id == 5L && contact_method_whatsapp.toInt() == 1) {
                    if (result.isNotEmpty()) {
                        result = "$result,"
                    }
                    result += contact_method.name
                }
            }

            // Replaces the whole text, so methods no longer flagged disappear from the field.
            etContactMethod.setText(result)
        }
    }

    /**
     * Binds every view, sets single-line, capitalization and case behavior, relabels fields by
     * country and settings, wires accept, search, close and speech, and finishes with changeViews
     * for dealer-specific enabling.
     */
    private fun getViews() {
        val value = TypedValue()

        // Reads SpinnersTextSize as a float value; it later sets the vehicle client type spinner's
        // text size.
        resources.getValue(R.dimen.SpinnersTextSize, value, true)
        textSize = value.getFloat()

        val close: ImageView

        tvDialogTitle = findViewById(R.id.tvDialogTitle)

        tvLastname = findViewById(R.id.tvLastname)
        etDoc = findViewById(R.id.etDoc)
        etDoc.setSingleLine(true)
        // Document text is turned to upper case while typing.
        Utils.setFilter(etDoc, InputFilter.AllCaps())

        tvName = findViewById(R.id.tvName)
        etName = findViewById(R.id.etName)
        etName.setSingleLine(true)
        // Name, address, postal code, city, state, company and comments get the capitalizing
        // watcher; telephone, mobile, mail and filter do not.
        Utils.setCapitalizeTextWatcher(etName)

        etLastname = findViewById(R.id.etLastname)
        etLastname.setSingleLine(true)
        Utils.setCapitalizeTextWatcher(etLastname)

        tvSecondLastname = findViewById(R.id.tvSecondLastname)
        etSecondLastname = findViewById(R.id.etSecondLastname)
        etSecondLastname.setSingleLine(true)
        Utils.setCapitalizeTextWatcher(etSecondLastname)

        etAddress = findViewById(R.id.etAddress)
        etAddress.setSingleLine(true)
        Utils.setCapitalizeTextWatcher(etAddress)

        etAddress_extension = findViewById(R.id.etAddress_extension)
        etAddress_extension.setSingleLine(true)
        Utils.setCapitalizeTextWatcher(etAddress_extension)

        etPostalCode = findViewById(R.id.etPostalCode)
        etPostalCode.setSingleLine(true)
        Utils.setCapitalizeTextWatcher(etPostalCode)

        etTelephone = findViewById(R.id.etTelephone)
        etTelephone.setSingleLine(true)

        etMobile = findViewById(R.id.etMobile)
        etMobile.setSingleLine(true)

        // Registers etMobile with the picker and sets its default country from the configured
        // country code before resetting to it.
        ccpMobile = findViewById(R.id.ccpmovil)
        ccpMobile.registerPhoneNumberTextView(etMobile)
        // resetToDefaultCountry applies the default just set.
        ccpMobile.setDefaultCountryUsingNameCode(Globals.getvCountry())
        ccpMobile.resetToDefaultCountry()

        tvCompany = findViewById(R.id.tvCompany)
        etCompany = findViewById(R.id.etCompany)
        etCompany.setSingleLine(true)
        Utils.setCapitalizeTextWatcher(etCompany)

        etCity = findViewById(R.id.etCity)
        etCity.setSingleLine(true)
        Utils.setCapitalizeTextWatcher(etCity)

        tvState = findViewById(R.id.tvState)
        etState = findViewById(R.id.etState)
        etState.setSingleLine(true)
        Utils.setCapitalizeTextWatcher(etState)

        tvCountry = findViewById(R.id.tvCountry)
        spCountry = findViewById(R.id.spCountry)

        etMail = findViewById(R.id.etMail)
        etMail.setSingleLine(true)
        etMail.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        spLang = findViewById(R.id.spLang)
        ckbSendCommercial = findViewById(R.id.ckbSendCommercial)

        etFilter = findViewById(R.id.etFilter)
        etFilter.setSingleLine(true)

        val tvFilter = findViewById<TextView>(R.id.tvFilter)
        val tvAddress = findViewById<TextView>(R.id.tvAddress)
        val tvAddress_extension = findViewById<TextView>(R.id.tvAddress_extension)
        val tvPostalCode = findViewById<TextView>(R.id.tvPostalCode)
        val tvCity = findViewById<TextView>(R.id.tvCity)
        val tvTelephone = findViewById<TextView>(R.id.tvTelephone)
        val tvMobile = findViewById<TextView>(R.id.tvMobile)
        val tvMail = findViewById<TextView>(R.id.tvMail)
        val tvLang = findViewById<TextView>(R.id.tvLang)
        val tvSendCommercial = findViewById<TextView>(R.id.tvSendCommercial)
        val tvDoc = findViewById<TextView>(R.id.tvDoc)
        val tvContactMethod = findViewById<TextView>(R.id.tvContactMethod)

        Utils.textViewUpperCase(tvFilter)

        // Paraguay and Panama relabel the document as RUC; GB hides the document and second last
        // name fields entirely.
        if (Globals.isParaguay() || Globals.isPanama()) {
            tvDoc.text = "RUC"
        } else if (Globals.isGb()) {
            tvDoc.visibility = View.GONE
            etDoc.visibility = View.GONE
            tvSecondLastname.visibility = View.GONE
            etSecondLastname.visibility = View.GONE
        }

        Utils.textViewUpperCase(tvLang)
        Utils.textViewUpperCase(tvSendCommercial)

        // getvRequiredId 1 or 3 makes the document mandatory: the label gets the "* " marker here
        // and onClick refuses an empty document under the same condition.
        if (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3) {
            tvDoc.text = "* " + tvDoc.text
        }

        Utils.textViewUpperCase(tvDoc)

        tvName.text = tvName.text.toString()
        Utils.textViewUpperCase(tvName)

        // Last name starts marked as required; checkClientTypeViews moves the marker between name
        // and last name by client type.
        tvLastname.text = "* " + tvLastname.text
        Utils.textViewUpperCase(tvLastname)

        Utils.textViewUpperCase(tvSecondLastname)

        tvCompany = findViewById(R.id.tvCompany)
        Utils.textViewUpperCase(tvCompany)

        Utils.textViewUpperCase(tvAddress)
        Utils.textViewUpperCase(tvAddress_extension)
        Utils.textViewUpperCase(tvPostalCode)
        Utils.textViewUpperCase(tvCity)
        Utils.textViewUpperCase(tvState)
        Utils.textViewUpperCase(tvCountry)
        Utils.textViewUpperCase(tvTelephone)
        Utils.textViewUpperCase(tvMobile)
        Utils.textViewUpperCase(tvMail)

        Utils.textViewUpperCase(tvContactMethod)

        // Accept, search and close all route to onClick; the speech button has its own listener
        // below.
        val accept = findViewById<ImageView>(R.id.ivAccept)
        btnSearch = findViewById(R.id.btnSearch)
        val currentContext: Context = this
        Theme.setImageViewEnabled(currentContext, accept, true)
        Theme.setImageViewEnabled(currentContext, btnSearch, true)
        close = findViewById(R.id.btnCloseDialog)
        accept.setOnClickListener(this)
        btnSearch.setOnClickListener(this)

        close.setOnClickListener(this)

        // Title bar, title text and close button use the theme's brand and text colors.
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())

        close.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(
            currentContext, close, true,
            Theme.getTextColor(), Theme.getTextColor()
        )

        val dialog_titlebar = findViewById<RelativeLayout>(R.id.dialog_titlebar_cl)
        dialog_titlebar.setBackgroundColor(Theme.getBrandColor())

        val logo = findViewById<ImageView>(R.id.btnlogo)

        val tvVehicleClientType = findViewById<TextView>(R.id.tvVehicleClientType)
        Utils.textViewUpperCase(tvVehicleClientType)
        spVehicleClientType = findViewById(R.id.spVehicleClientType)

        val tvClientType = findViewById<TextView>(R.id.tvClientType)
        Utils.textViewUpperCase(tvClientType)
        spClientType = findViewById(R.id.spClientType)

        val tvComments = findViewById<TextView>(R.id.tvComments)
        Utils.textViewUpperCase(tvComments)

        etComments = findViewById(R.id.etComments)
        Utils.setCapitalizeTextWatcher(etComments)

        btSpeak = findViewById(R.id.btSpeak)
        Theme.setImageViewEnabled(currentContext, btSpeak, true)

        // Starts free-form speech recognition. When no recognizer activity exists, a market: link
        // to a recognizer app is tried, and when that fails too, an https store link.
        btSpeak.setOnClickListener {
            try {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                startActivityForResult(intent, REQUEST_CODE)
            } catch (ex: ActivityNotFoundException) {
                // Nested try: each fallback runs only when the previous launch found no activity.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data =
                        Uri.parse("market://details?id=com.google.android.googlequicksearchbox")
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data =
                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")
                    startActivity(intent)
                }
            }
        }

        // Applies the dealer-specific visibility and enabling once all views are bound.
        changeViews()
    }

    /**
     * Dispatches by view id: close runs the unsaved-changes check, accept validates and saves,
     * search starts a lookup by filter text.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCloseDialog -> {
                // Close goes through the same check as back, asking before discarding edits.
                checkChanges()
            }
            R.id.ivAccept -> {
                // client_type is 0 for individual and 1 for entity, as set by ProcessClientTypes.
                val clientType: ClientType = client_type_adapter!!.getItem(spClientType.selectedItemPosition) as ClientType
                val client_type: Short = clientType.id.toShort()

                // Validation runs in order: document when required, last name for individuals,
                // name for entities, email format, mobile, then the document check; the first
                // failure shows a message and stops the save.
                if ((etDoc.text.toString() == "" &&
                    (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3))
                ) {
                    Utils.showMessage(getString(R.string.comentario2), "OK", this)
                    return
                }

                // Individuals (0) need a last name, entities (1) need a name; the other name field
                // may stay empty.
                if ((etLastname.text.toString() == "" && client_type.toInt() == 0)) {
                    Utils.showMessage(getString(R.string.comentario2), "OK", this)
                    return
                }

                if ((etName.text.toString() == "" && client_type.toInt() == 1)) {
                    Utils.showMessage(getString(R.string.comentario2), "OK", this)
                    return
                }

                val email = etMail.text.toString()

                // An empty email is accepted; only non-empty text is checked by
                // Utils.isEmailValid.
                if(email != "") {
                    if (!Utils.isEmailValid(email)) {
                        Utils.showMessage(
                            getString(R.string.title_email_invalido),
                            getString(R.string.title_ok),
                            this
                        )

                        etMail.requestFocus()
                        return
                    }
                }

                // The mobile is checked by the picker only when something was typed.
                val len = etMobile.text.toString().length

                if(len > 0) {
                    if (!ccpMobile.isValid) {
                        Utils.showMessage(
                            getString(R.string.title_wrong_mobile),
                            getString(R.string.title_ok),
                            this
                        )
                        return
                    }
                }

                if(etDoc.text.toString() != "") {
                    val doc = etDoc.text.toString()
                    // This local value shadows the field and is read directly from the selected
                    // country.
                    val country_id = (spCountry.selectedItem as Country).id!!
                    val iso = Globals.getvCountry()

                    // Dni.verifyDni receives the document text, the selected country id, the
                    // client type and the configured iso.
                    if (!Dni.verifyDni(doc, country_id, client_type.toInt(), iso)) {
                        Utils.showMessage(
                            getString(R.string.title_error_dni),
                            getString(R.string.title_ok),
                            this
                        )

                        etDoc.requestFocus()
                        return
                    }
                }

                /* DMS Sync */
                val context: Context = this
                // A new client (client_id 0) under getvDMS 1 or above 2 sets fieldsDMS, which
                // later adds fieldsDMS=true to the result intent and enables the extra fields
                // step.
                if (Globals.getvDMS(context) == 1 || Globals.getvDMS(context) > 2) {
                    if (client_id.toInt() == 0) {
                        fieldsDMS = true
                    }
                }

                // Validate the DMS required fields and ask for the extra fields of a new client
                if (Globals.getvDMS(context) == 1 || Globals.getvDMS(context) > 2) {
                    if(!checkDmsValues()) {
                        return
                    }

                    // For a new client with extra fields, the save waits: ExtraFields returns its
                    // list in onActivityResult, which then calls saveData.
                    if(fieldsDMS && extra_fields.size > 0) {
                        openExtraFieldsActivity()
                        return
                    }
                }

                // Reached only when every check passed and no extra fields step is pending.
                saveData()
            }
            R.id.btnSearch -> {
                val context: Context = this

                // Search by filter text. A single result fills the form at once; several open the
                // Clientes list, handled in syncDone and onActivityResult.
                handlerGetClient = SyncHandlerGetClient(context, this)
                handlerGetClient!!.setFiltro(etFilter.text.toString())
                handlerGetClient!!.start()
                // Recorded so hideFilter keeps search available after a searched client is shown.
                client_searched = true
                progressDialog = Utils.showNewProgressDialog(
                    context,
                    progressDialog,
                    getString(R.string.title_buscando_cliente)
                )
            }
            else -> {}
        }
    }

    /**
     * Back runs the same unsaved-changes check as the close button instead of finishing directly.
     */
    override fun onBackPressed() {
        checkChanges()
    }

    /**
     * Method check changes on customer data
     */
    private fun checkChanges() {
        // With a loaded client, the activity closes directly only when every text field equals the
        // client's value ignoring case, the mobile passes ccpMobile.sameNumbers and the selected
        // country id equals temp_country_id. Language, client type, vehicle client type, send
        // commercial and contact methods are not compared. Any difference leads to the
        // confirmation dialog.
        if (client != null) {
            if (etName.text.toString().equals(client!!.firstname, ignoreCase = true)) {
                if (etAddress.text.toString().equals(client!!.getdireccion(), ignoreCase = true)) {
                    if (etAddress_extension.text.toString().equals(client!!.getaddress_extension(), ignoreCase = true)) {
                        if (etPostalCode.text.toString().equals(client!!.codigoPostal, ignoreCase = true)) {
                            if (etTelephone.text.toString().equals(client!!.telephone, ignoreCase = true)) {
                                if (ccpMobile.sameNumbers(client!!.mobile)) {
                                    if (etDoc.text.toString().equals(client!!.vat_number, ignoreCase = true)) {
                                        if (etCity.text.toString().equals(client!!.city, ignoreCase = true)) {
                                            if (etState.text.toString().equals(client!!.state, ignoreCase = true)) {
                                                val country = spCountry.selectedItem as Country
                                                // Compared with temp_country_id, the country of the
                                                // client as loaded.
                                                if (country.id == temp_country_id) {
                                                    if (etMail.text.toString().equals(client!!.mail, ignoreCase = true)) {
                                                        if (etLastname.text.toString().equals(client!!.lastname, ignoreCase = true)) {
                                                            if (etSecondLastname.text.toString().equals(client!!.secondlastname, ignoreCase = true)) {
                                                                if (etCompany.text.toString().equals(client!!.company, ignoreCase = true)) {
                                                                    if (etComments.text.toString().equals(client!!.comments, ignoreCase = true)) {
                                                                        close()
                                                                        return
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without a client, closing is direct only when every text field is empty; spinner
            // choices are not considered.
            if (etName.text.toString() == ""
                && etAddress.text.toString() == ""
                && etAddress_extension.text.toString() == ""
                && etPostalCode.text.toString() == ""
                && etTelephone.text.toString() == ""
                && etMobile.text.toString() == ""
                && etCity.text.toString() == ""
                && etDoc.text.toString() == ""
                && etState.text.toString() == ""
                && etMail.text.toString() == ""
                && etLastname.text.toString() == ""
                && etSecondLastname.text.toString() == ""
                && etCompany.text.toString() == ""
                && etComments.text.toString() == ""
            ) {
                close()
                return
            }
        }

        // Yes cancels the dialog and closes without saving; No only dismisses the dialog and
        // leaves the form open.
        val yesListener =
            DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
                close()
            }
        val noListener =
            DialogInterface.OnClickListener { dialog, which -> dialog.cancel() }

        Utils.showTwoButtonsMessage(
            this,
            getString(R.string.title_salir_sin_guardar),
            getString(R.string.si),
            yesListener,
            getString(R.string.no),
            noListener,
            false
        )
    }

    /**
     * Method finish Client activity
     */
    private fun close() {
        // Always reports RESULT_CANCELED with an empty intent; only a successful save in syncDone
        // returns RESULT_OK.
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * Dispatches by handler identity. On success, a lookup fills the form or opens Clientes, a
     * save returns the client id and finishes, a definitions fetch stores them and moves on to
     * extra fields, and an extra fields fetch caches them. On a failure that was not cancelled,
     * known error codes map to messages. Afterwards the finished handler field is cleared,
     * progressDialog dismissed and the vehicle client type reselected.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            if (handler === handlerGetClient) {
                // A null or empty result list means no client matched the filter or id.
                if (handlerGetClient!!.clientes == null || handlerGetClient!!.clientes
                        .size <= 0
                ) {
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                    Utils.showMessage(
                        getString(R.string.title_cliente_no_existe),
                        "OK", this
                    )
                } else {
                    val currentContext: Context = this
                    if (!Utils.checkActivityIsFinishing(currentContext) && progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }

                    // Exactly one result is shown immediately; more go to the Clientes list as a
                    // Serializable, answered in onActivityResult with CODE_CLIENTES.
                    if (handlerGetClient!!.clientes.size == 1) {
                        showClientData(handlerGetClient!!.clientes[0] as ifs.ra.obj.Client?)
                    } else {
                        // se muestra la lista de clientes
                        val intent =
                            Intent(currentContext, Clientes::class.java)
                        intent.putExtra(
                            "clientes",
                            handlerGetClient!!.clientes as Serializable?
                        )
                        startActivityForResult(intent, Globals.CODE_CLIENTES)
                    }
                }
            } else if (handler === handlerClient) {
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }

                val returnIntent = Intent()

                val bundle = Bundle()
                // The saved client's id is returned to the caller.
                bundle.putLong("client_id", handlerClient!!.client!!.id)

                /* DMS Sync */
                if (fieldsDMS) {
                    // Added only when this was a new client under DMS, as decided in onClick.
                    bundle.putBoolean("fieldsDMS", true)
                }

                returnIntent.putExtras(bundle)
                setResult(RESULT_OK, returnIntent)
                finish()
            } else if (handler === handlerGetSyncDmsMultipleFieldsData) {

                // Stored in Globals so later openings reuse them in getMultipleFields, then the
                // extra definitions are collected and labels and limits applied.
                Globals.setvClientDefinitions(handlerGetSyncDmsMultipleFieldsData!!.clientDefinitions)
                Globals.setvPlateDefinitions(handlerGetSyncDmsMultipleFieldsData!!.plateDefinitions)

                // getExtraFieldData may start a second fetch; its result comes back in this same
                // method.
                getExtraFieldData()
                changeFieldProperties()

            } else if (handler === handlerGetSyncDmsExtraFieldsData) {
                val currentContext: Context = this
                // The fetched values are cached globally, and extra_fields keeps only the type 0
                // entries.
                Globals.setvClientVehicleExtraFields(handlerGetSyncDmsExtraFieldsData!!.fields)
                extra_fields = FieldDefinition.getFieldsByType(handlerGetSyncDmsExtraFieldsData!!.fields, 0.toShort())
                if (!Utils.checkActivityIsFinishing(currentContext)) {
                    if (DMSprogressDialog != null) {
                        DMSprogressDialog!!.dismiss()
                        DMSprogressDialog = null
                    }
                }
            }
        } else if (!handler.cancelled) {
            // Cancelled handlers reach none of these messages; every other failure first goes
            // through Utils.checkAccess.
            Utils.checkAccess(this, handler)

            // Error codes are matched as whole strings, ignoring case.
            val errorWithElementAlreadyExists = handler.errorMessage != null && handler.errorMessage!!
                .equals("00010_ELEMENT_ALREADY_EXISTS", ignoreCase = true)
            val instanceMHandlerClient = handler === handlerClient
            val instanceMHandlerGetClient = handler === handlerGetClient

            // A duplicate error picks its message by the offending field: vin, vat_number or
            // plate; any other field shows an empty message.
            if (errorWithElementAlreadyExists) {
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }

                var message: String? = ""

                if (handler.field.equals("vin", ignoreCase = true)) {
                    message = getString(R.string.title_bastidor_exists)
                } else if (handler.field.equals("vat_number", ignoreCase = true)) {
                    message = getString(R.string.title_cif_exists)
                } else if (handler.field.equals("plate", ignoreCase = true)) {
                    message = getString(R.string.title_plate_already_exists)
                }

                Utils.showMessage(message, "OK", this)
            } else if (instanceMHandlerGetClient && handler.errorMessage != null && handler.errorMessage!!
                    .equals("00008_ELEMENT_NOT_FOUND", ignoreCase = true)) {
                // The lookup found nothing: same message as an empty result list.
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }

                Utils.showMessage(
                    getString(R.string.title_cliente_no_existe),
                    "OK", this
                )
            } else if (instanceMHandlerClient && handler.errorMessage != null && handler.errorMessage!!
                    .equals("00003_INVALID_PARAMETER", ignoreCase = true) &&
                handler.field.equals("postal_code", ignoreCase = true)) {
                // Save rejected because of postal_code; the progress dialog for this case and the
                // next is dismissed by the common step at the end.
                Utils.showMessage(
                    getString(R.string.title_incorrect_postal_code),
                    "OK", this
                )
            } else if (instanceMHandlerClient && handler.errorMessage != null && handler.errorMessage!!
                    .equals("02038_CLIENT_IS_READONLY", ignoreCase = true) &&
                handler.field.equals("id", ignoreCase = true)) {
                Utils.showMessage(
                    getString(R.string.title_read_only_client),
                    "OK", this
                )
            } else if ((handler === handlerGetSyncDmsExtraFieldsData || handler === handlerGetSyncDmsMultipleFieldsData ||
                    handler === handlerClient) && handler.errorMessage != null
            ) {
                // Other errors from the save or the DMS fetches dismiss both dialogs and show the
                // raw error text; other lookup errors show no message here.
                val context: Context = this
                if (!Utils.checkActivityIsFinishing(context) && progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }

                if (!Utils.checkActivityIsFinishing(context)) {
                    if (DMSprogressDialog != null) {
                        DMSprogressDialog!!.dismiss()
                        DMSprogressDialog = null
                    }
                }

                Utils.showMessage(
                    handler.errorMessage,
                    "OK", this
                )
            }
        }

        // Clearing the finished handler's field keeps later identity checks from matching a
        // finished request.
        if (handler === handlerGetClient) {
            handlerGetClient = null
        }
        if (handler === handlerClient) {
            handlerClient = null
        }
        if (handler === handlerGetSyncDmsExtraFieldsData) {
            handlerGetSyncDmsExtraFieldsData = null
        }
        if (handler === handlerGetSyncDmsMultipleFieldsData) {
            handlerGetSyncDmsMultipleFieldsData = null
        }

        // Runs for every outcome, so no progressDialog stays up after any handler finishes.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }

        // Re-applies the vehicle client type position after each finished request.
        spVehicleClientType.setSelection(spVehicleClientType.selectedItemPosition, true)
    }

    /**
     * Handles four answers: a client picked in Clientes, contact methods, edited extra fields
     * (which continue the save) and speech recognition matches.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Globals.CODE_CLIENTES) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Clientes returns the picked client as a Parcelable under "cliente"; nothing
                    // happens when it is absent.
                    if (data.extras!!.getParcelable<Parcelable?>("cliente") != null) {
                        val cli = data.extras!!.getParcelable<Parcelable?>("cliente") as ifs.ra.obj.Client?
                        showClientData(cli)
                    }
                }
            }
        }

        /* CONTACT METHODS */
        if (requestCode == Globals.CODE_CONTACT_METHODS && resultCode == RESULT_OK) {
            if (data != null) {
                // The flags come back under the keys they were sent with; a missing key reads as
                // 0.
                contact_method_mail = data.extras!!.getShort("contact_method_mail")
                contact_method_telephone = data.extras!!.getShort("contact_method_telephone")
                contact_method_sms = data.extras!!.getShort("contact_method_sms")
                contact_method_postal_mail = data.extras!!.getShort("contact_method_postal_mail")
                contact_method_whatsapp = data.extras!!.getShort("contact_method_whatsapp")
            }

            // Runs even when data is null, then rebuilding the text from the unchanged flags.
            ProcessContactMethods()
        }
        else if (requestCode == Globals.CODE_EXTRA_FIELDS && resultCode == RESULT_OK &&
                  data != null
        ) {
            // The edited list replaces extra_fields and the save continues immediately with it.
            extra_fields = data.extras!!.getSerializable("extras") as ArrayList<FieldDefinition?>

            saveData()
        }

        // Speech results are listed in a dialog so the user can pick one phrase.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            val currentContext: Context = this

            match_text_dialog = Dialog(currentContext)
            match_text_dialog!!.setContentView(R.layout.dialog_matches_frag)
            match_text_dialog!!.setTitle("Select Matching Text")
            val list: ListView = match_text_dialog!!.findViewById(R.id.list)
            matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

            val adapter = ArrayAdapter<String?>(
                currentContext,
                android.R.layout.simple_list_item_1, matches_text!!
            )
            list.setAdapter(adapter)
            // A tap appends the chosen phrase after a space and trims, so an empty comment gets no
            // leading space. Example: "" plus "hello" gives " hello", trimmed to "hello".
            list.setOnItemClickListener { parent, view, position, id ->
                val str = etComments.text.toString()
                etComments.setText("$str ${matches_text!![position]}")
                etComments.setText(etComments.text.toString().trim())

                // The dialog is dismissed only while the activity is not finishing.
                if (!Utils.checkActivityIsFinishing(this)) {
                    if (match_text_dialog != null) {
                        match_text_dialog!!.dismiss()
                    }
                }
            }

            match_text_dialog!!.show()
        }
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        // Only client_id and the two counters are stored; onRestoreInstanceState reads the same
        // keys.
        savedInstanceState.putLong("client_id", client_id)
        savedInstanceState.putInt("noOfTimesCalled", noOfTimesCalled)
        savedInstanceState.putBoolean("keyboardIsShown", keyboardIsShown)
    }

    /**
     * Android calls this after onCreate, so the client_id restored here is not used by the
     * getClientData call of that same onCreate.
     */
    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        client_id = savedInstanceState.getLong("client_id")
        noOfTimesCalled = savedInstanceState.getInt("noOfTimesCalled")
        keyboardIsShown = savedInstanceState.getBoolean("keyboardIsShown")
    }

    /**
     * Checks one required DMS field: the matching input must be non-empty and no longer than
     * fd.length. Example: with fd.length 10, an 11-character or empty name is refused. On failure
     * it shows a message, focuses the field and returns false; names other than the six handled
     * here always pass.
     */
    fun checkClientField(fd: FieldDefinition): Boolean {
        if (fd.name.equals("firstname", ignoreCase = true)) {
            val firstname = etName.text.toString()
            // Both limits share one message, so the user is not told which one failed.
            if (firstname.length > fd.length || firstname.length == 0) {
                Utils.showMessage(
                    getString(R.string.comentario2),
                    getString(R.string.title_ok), this
                )
                etName.requestFocus()
                return false
            }
        } else if (fd.name.equals("address", ignoreCase = true)) {
            val address = etAddress.text.toString()
            if (address.length > fd.length || address.length == 0) {
                Utils.showMessage(
                    getString(R.string.comentario2),
                    getString(R.string.title_ok), this
                )
                etAddress.requestFocus()
                return false
            }
        } else if (fd.name.equals("address_extension", ignoreCase = true)) {
            val address_extension = etAddress_extension.text.toString()
            if (address_extension.length > fd.length || address_extension.length == 0) {
                Utils.showMessage(
                    getString(R.string.comentario2),
                    getString(R.string.title_ok), this
                )
                etAddress_extension.requestFocus()
                return false
            }
        } else if (fd.name.equals("telephone", ignoreCase = true)) {
            val telephone = etTelephone.text.toString()
            if (telephone.length > fd.length || telephone.length == 0) {
                Utils.showMessage(
                    getString(R.string.comentario2),
                    getString(R.string.title_ok), this
                )
                etTelephone.requestFocus()
                return false
            }
        } else if (fd.name.equals("vat_number", ignoreCase = true)) {
            val vat_number = etDoc.text.toString()
            if (vat_number.length > fd.length || vat_number.length == 0) {
                Utils.showMessage(
                    getString(R.string.comentario2),
                    getString(R.string.title_ok), this
                )
                etDoc.requestFocus()
                return false
            }
        } else if (fd.name.equals("state", ignoreCase = true)) {
            val state = etState.text.toString()
            if (state.length > fd.length || state.length == 0) {
                Utils.showMessage(
                    getString(R.string.comentario2),
                    getString(R.string.title_ok), this
                )
                etState.requestFocus()
                return false
            }
        }
        return true
    }

    fun checkDmsValues(): Boolean {
        var fd: FieldDefinition
        // Checks required definitions only when a client is loaded with readOnly 0; with client
        // null, as for a new client, every definition passes.
        for (i in Globals.getvClientDefinitions().indices) {
            fd = Globals.getvClientDefinitions()[i] as FieldDefinition
            if (client != null) {
                // A read-only client (readOnly other than 0) skips every check, since its fields
                // are locked anyway.
                if (client!!.readOnly == 0 &&
                    fd.required
                ) {
                    if (!checkClientField(fd)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * For each client field definition, prefixes "* " to the label of required fields and sets an
     * input length filter on the matching input. Some inputs get the filter only below a cap (name
     * under 80, telephone under 30, document under 20, last names under 50, postal code under 10);
     * the others always get it.
     */
    fun changeFieldProperties() {
        val tvName = findViewById<TextView>(R.id.tvName)
        val tvAddress = findViewById<TextView>(R.id.tvAddress)
        val tvAddress_extension = findViewById<TextView>(R.id.tvAddress_extension)
        val tvTelephone = findViewById<TextView>(R.id.tvTelephone)
        val tvDoc = findViewById<TextView>(R.id.tvDoc)
        val tvLastname = findViewById<TextView>(R.id.tvLastname)
        val tvSecondLastname = findViewById<TextView>(R.id.tvSecondLastname)
        val tvPostalCode = findViewById<TextView>(R.id.tvPostalCode)
        val tvCity = findViewById<TextView>(R.id.tvCity)
        val tvState = findViewById<TextView>(R.id.tvState)
        val tvCountry = findViewById<TextView>(R.id.tvCountry)
        val tvMail = findViewById<TextView>(R.id.tvMail)
        val tvCompany = findViewById<TextView>(R.id.tvCompany)
        val tvMobile = findViewById<TextView>(R.id.tvMobile)

        // Same document marker rule as getViews: getvRequiredId 1 or 3.
        if (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3) {
            tvDoc.text = "* " + tvDoc.text
        }

        var fd: FieldDefinition
        // Definitions are read from Globals, so they must be stored there before this runs.
        for (i in Globals.getvClientDefinitions().indices) {
            fd = Globals.getvClientDefinitions()[i] as FieldDefinition

            if (fd.name.equals("firstname", ignoreCase = true)) {
                if (fd.required) {
                    tvName.text = "* " + tvName.text
                }
                // Example: firstname length 40 limits etName to 40 characters; length 80 or more
                // sets no filter here.
                if (fd.length < 80) Utils.setFilter(
                    etName,
                    InputFilter.LengthFilter(fd.length)
                )
            } else if (fd.name.equals("address", ignoreCase = true)) {
                if (fd.required) {
                    tvAddress.text = "* " + tvAddress.text
                }
                Utils.setFilter(etAddress, InputFilter.LengthFilter(fd.length))
            } else if (fd.name.equals("address_extension", ignoreCase = true)) {
                if (fd.required) {
                    tvAddress_extension.text = "* " + tvAddress_extension.text
                }
                Utils.setFilter(etAddress_extension, InputFilter.LengthFilter(fd.length))
            } else if (fd.name.equals("telephone", ignoreCase = true)) {
                if (fd.required) {
                    tvTelephone.text = "* " + tvTelephone.text
                }
                if (fd.length < 30) Utils.setFilter(
                    etTelephone,
                    InputFilter.LengthFilter(fd.length)
                )
            } else if (fd.name.equals("vat_number", ignoreCase = true)) {
                // The definition marks the document required only when getvRequiredId is 0.
                if (Globals.getvRequiredId() == 0) {
                    if (fd.required) {
                        tvDoc.text = "* " + tvDoc.text
                    }
                }
                // A document limit is applied only below 20 characters.
                if (fd.length < 20) Utils.setFilter(etDoc, InputFilter.LengthFilter(fd.length))
            } else if (fd.name.equals("lastname", ignoreCase = true)) {
                if (fd.required) {
                    tvLastname.text = "* " + tvLastname.text
                }
                if (fd.length < 50) Utils.setFilter(
                    etLastname,
                    InputFilter.LengthFilter(fd.length)
                )
            } else if (fd.name.equals("secondlastname", ignoreCase = true)) {
                if (fd.required) {
                    tvSecondLastname.text = "* " + tvSecondLastname.text
                }
                if (fd.length < 50) Utils.setFilter(
                    etSecondLastname,
                    InputFilter.LengthFilter(fd.length)
                )
            } else if (fd.name.equals("postal_code", ignoreCase = true)) {
                if (fd.required) {
                    tvPostalCode.text = "* " + tvPostalCode.text
                }
                if (fd.length < 10) Utils.setFilter(
                    etPostalCode,
                    InputFilter.LengthFilter(fd.length)
                )
            } else if (fd.name.equals("city", ignoreCase = true)) {
                if (fd.required) {
                    tvCity.text = "* " + tvCity.text
                }
                Utils.setFilter(etCity, InputFilter.LengthFilter(fd.length))
            } else if (fd.name.equals("postal_code", ignoreCase = true)) {
                if (fd.required) {
                    tvPostalCode.text = "* " + tvPostalCode.text
                }
                if (fd.length < 10) Utils.setFilter(
                    etPostalCode,
                    InputFilter.LengthFilter(fd.length)
                )
            } else if (fd.name.equals("mail", ignoreCase = true)) {
                if (fd.required) {
                    tvMail.text = "* " + tvMail.text
                }
                Utils.setFilter(etMail, InputFilter.LengthFilter(fd.length))
            } else if (fd.name.equals("company", ignoreCase = true)) {
                if (fd.required) {
                    tvCompany.text = "* " + tvCompany.text
                }
                Utils.setFilter(etCompany, InputFilter.LengthFilter(fd.length))
            } else if (fd.name.equals("mobile", ignoreCase = true)) {
                if (fd.required) {
                    tvMobile.text = "* " + tvMobile.text
                }
                Utils.setFilter(etMobile, InputFilter.LengthFilter(fd.length))
            } else if (fd.name.equals("state", ignoreCase = true)) {
                if (fd.required) {
                    tvState.text = "* " + tvState.text
                }
                Utils.setFilter(etState, InputFilter.LengthFilter(fd.length))
            } else if (fd.name.equals("country", ignoreCase = true)) {
                if (fd.required) {
                    tvCountry.text = "* " + tvCountry.text
                }
            }
        }
    }

    /**
     * Clears the lookup or save handler field when it matches, then lets Utils.parseHandlerMessage
     * handle the error text; the DMS handler fields are not cleared here.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetClient) {
            handlerGetClient = null
        }
        if (handler === handlerClient) {
            handlerClient = null
        }

        // Called for every handler, whether or not it matched a field above.
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

    // EXTRA FIELDS -> EXTRA FIELDS
    private fun getExtraFieldData() {
        // Appends every client definition flagged extra to extra_fields, keeping anything already
        // in it.
        val size1 = Globals.getvClientDefinitions().size
        for (i in 0 until size1) {
            val definition = Globals.getvClientDefinitions()[i] as FieldDefinition

            if (definition.extra) {
                extra_fields.add(definition)
            }
        }

        // Plate definitions flagged extra are appended after the client ones.
        val size2 = Globals.getvPlateDefinitions().size
        for (i in 0 until size2) {
            val definition = Globals.getvPlateDefinitions()[i] as FieldDefinition

            if (definition.extra) {
                extra_fields.add(definition)
            }
        }

        val context: Context = this
        // With getvDMS 1 the extra field values are fetched and finished in syncDone; otherwise
        // the collected list is cached globally and narrowed to type 0 at once.
        if (Globals.getvDMS(context) == 1) {
            handlerGetSyncDmsExtraFieldsData = SyncHandlerGetSyncDmsExtraFieldsData(context, this)
            handlerGetSyncDmsExtraFieldsData!!.fields = extra_fields
            handlerGetSyncDmsExtraFieldsData!!.start()
            // Reuses the DMS dialog already open from getMultipleFields instead of opening a
            // second one.
            if (DMSprogressDialog == null) {
                DMSprogressDialog = Utils.showNewProgressDialog(
                        context,
                        DMSprogressDialog,
                        getString(R.string.titulo6)
                    )
            }
        } else {
            // Cached before narrowing, so Globals keeps the full extra list while extra_fields
            // keeps the type 0 entries.
            Globals.setvClientVehicleExtraFields(extra_fields)
            extra_fields = FieldDefinition.getFieldsByType(Globals.getvClientVehicleExtraFields(), 0.toShort())
            if (!Utils.checkActivityIsFinishing(context)) {
                if (DMSprogressDialog != null) {
                    DMSprogressDialog!!.dismiss()
                    DMSprogressDialog = null
                }
            }
        }
    }

    /**
     * Copies every form value into client, creating one for a new record, then starts
     * SyncHandlerClient with the extras and vehicle_id; success comes back through syncDone, which
     * returns the client id.
     */
    private fun saveData() {
        // Reusing the loaded object keeps its id and any values the form does not edit.
        if (client == null) {
            client = ifs.ra.obj.Client()
        }
        client!!.vat_number = etDoc.text.toString()
        client!!.setNombre(etName.text.toString())
        client!!.lastname = etLastname.text.toString()
        client!!.secondlastname = etSecondLastname.text.toString()
        client!!.setAddress(etAddress.text.toString())
        client!!.setAddress_extension(etAddress_extension.text.toString())
        client!!.telephone = etTelephone.text.toString()
        client!!.city = etCity.text.toString()
        client!!.state = etState.text.toString()
        // Country is stored both as display name and as id, both from the selected item.
        client!!.country = (spCountry.selectedItem as Country).niceName
        client!!.country_id = (spCountry.selectedItem as Country).id!!
        // The mobile is stored as the picker's full number with leading plus and country code.
        client!!.mobile = ccpMobile.getFullNumberWithPlus()
        client!!.mail = etMail.text.toString()
        client!!.company = etCompany.text.toString()
        client!!.setCp(etPostalCode.text.toString())
        // Language is taken by spinner position from language_adapter.
        client!!.lang = (language_adapter!!.getItem(spLang.selectedItemPosition) as Language).abbrevation
        // The checkbox state becomes 1 or 0.
        client!!.send_commercial = (if (bCheckedSendCommercial) 1 else 0).toShort()

        // CONTACT METHODS
        client!!.contact_method_mail = contact_method_mail
        client!!.contact_method_telephone = contact_method_telephone
        client!!.contact_method_sms = contact_method_sms
        client!!.contact_method_postal_mail = contact_method_postal_mail
        client!!.contact_method_whatsapp = contact_method_whatsapp
        // Client type and vehicle client type are read by position from their adapters, which
        // ProcessClientTypes and ProcessVehicleClientTypes rebuild.
        client!!.type = (client_type_adapter!!.getItem(spClientType.selectedItemPosition) as ClientType).id.toShort()
        // The adapter item's id is stored, not the position, so the missing owner entry during
        // inserting does not shift the value.
        client!!.vehicle_client_type =
            (vehicle_client_type_adapter!!.getItem(spVehicleClientType.selectedItemPosition) as VehicleClientType).id
        client!!.comments = etComments.text.toString()
        val context: Context = this
        handlerClient = SyncHandlerClient(context, this)
        handlerClient!!.client = client
        handlerClient!!.extras = extra_fields
        handlerClient!!.vehicle_id = vehicle_id
        // The progress dialog is dismissed in syncDone when this handler finishes.
        handlerClient!!.start()
        progressDialog = Utils.showNewProgressDialog(
            context,
            progressDialog,
            getString(R.string.title_guardando_datos)
        )
    }

    /**
     * Hands extra_fields to ExtraFields as a Serializable under "extras"; the edited list comes
     * back under the same key.
     */
    private fun openExtraFieldsActivity() {
        val intent = Intent(this, ExtraFields::class.java)
        intent.putExtra("extras", extra_fields as Serializable?)
        startActivityForResult(intent, Globals.CODE_EXTRA_FIELDS)
    }

    private fun getClientData() {
        // Nothing to load for a new client.
        if (client_id.toInt() == 0) return
        val context: Context = this
        handlerGetClient = SyncHandlerGetClient(context, this)
        // The id is passed as an Int. The lookup shares handlerGetClient with search, so syncDone
        // treats its answer like a search result: one client fills the form through
        // showClientData.
        handlerGetClient!!.id = client_id.toInt()
        handlerGetClient!!.vehicle_id = vehicle_id
        handlerGetClient!!.start()
        progressDialog = Utils.showNewProgressDialog(
            context,
            progressDialog,
            getString(R.string.title_buscando_cliente)
        )
    }

    /**
     * Method show customer data
     *
     */
    private fun showClientData(current_client: ifs.ra.obj.Client?) {
        // Stores the client, even null, then for a non-null client fills every input, language,
        // country, contact methods, send commercial, client type and vehicle client type; it ends
        // by applying dealer rules, limiting the search filter and locking read-only clients.
        client = current_client
        if (current_client != null) {
            // Re-enables inputs first, so the dealer rules and locks below can disable them again.
            setFields(true)
            client_id = current_client.id!!
            etDoc.setText(current_client.vat_number)
            etName.setText(current_client.firstname)
            etAddress.setText(current_client.getdireccion())
            etAddress_extension.setText(current_client.getaddress_extension())
            etPostalCode.setText(current_client.codigoPostal)
            etTelephone.setText(current_client.telephone)
            ccpMobile.setFullNumber(current_client.mobile)
            etCity.setText(current_client.city)
            etState.setText(current_client.state)
            etMail.setText(current_client.mail)
            etLastname.setText(current_client.lastname)
            etSecondLastname.setText(current_client.secondlastname)
            etCompany.setText(current_client.company)
            etComments.setText(current_client.comments)
            // temp_country_id is the baseline checkChanges compares against.
            country_id = current_client.country_id
            temp_country_id = current_client.country_id

            /* DMS Sync */
            fieldsDMS = false

            var lang_pos = 0
            // Matches the language abbrevation ignoring case; the last match wins and no match
            // leaves position 0.
            for (i in languages!!.indices) {
                if (languages!![i]!!.abbrevation.equals(current_client.lang, ignoreCase = true)) {
                    lang_pos = i
                }
            }

            spLang.setSelection(lang_pos, true)

            // Country by id; an id missing from the list falls back to position 0, and an id of 0
            // leaves the selection unchanged.
            if (country_list != null && country_id > 0) {
                var country_pos = 0
                for (i in country_list!!.indices) {
                    if (country_list!![i].id == country_id) {
                        country_pos = i
                        break
                    }
                }
                spCountry.setSelection(country_pos, true)
            }

            /* CONTACT METHODS */
            contact_method_mail = current_client.contact_method_mail
            contact_method_telephone = current_client.contact_method_telephone
            contact_method_sms = current_client.contact_method_sms
            contact_method_postal_mail = current_client.contact_method_postal_mail
            contact_method_whatsapp = current_client.contact_method_whatsapp
            ProcessContactMethods()

            // A client with send commercial 1 gets the checked image and an enabled contact method
            // field.
            if (current_client.send_commercial.toInt() == 1) {
                ckbSendCommercial.setImageResource(R.drawable.checkbox_checked)
                bCheckedSendCommercial = true
                bOriginalSendCommercial = true
                etContactMethod.setEnabled(true)
                etContactMethod.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))
            } else {
                ckbSendCommercial.setImageResource(R.drawable.checkbox)
                bCheckedSendCommercial = false
                bOriginalSendCommercial = false
                etContactMethod.setEnabled(false)
                // For an unchecked client the flags just loaded are cleared again, so its summary
                // stays empty.
                clearContactMethod()
                etContactMethod.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))
            }

            // The type is used directly as the spinner position, matching the adapter's ids 0 and
            // 1 at positions 0 and 1.
            if (current_client.type >= 0) {
                spClientType.setSelection((current_client.type).toInt(), true)
            }

            // The vehicle's owner is always shown as type 0, which also locks that spinner in
            // ProcessVehicleClientTypes.
            if (current_client.id!! == owner_id) {
                current_client.vehicle_client_type = 0
            }
            ProcessVehicleClientTypes(current_client.vehicle_client_type)

            // Runs before hideFilter, so the locks set by hideFilter take effect after
            // changeViews' enabling.
            changeViews()

            // client_id was just set from the shown client.
            if (client_id > 0) {
                hideFilter()
            }

            // readOnly 1 disables every input and tells the user.
            if (current_client.readOnly == 1) {
                lockClientData()
            }
        }
    }

    /**
     * Search stays usable only while inserting; enabled applies to the listed form inputs and the
     * speech button.
     */
    private fun setFields(enabled: Boolean) {
        // A searched client keeps inserting true, so search stays available after it is shown.
        if (inserting) {
            btnSearch.setEnabled(true)
            Theme.setImageViewEnabled(this, btnSearch, true)
            etFilter.setEnabled(true)
        } else {
            btnSearch.setEnabled(false)
            Theme.setImageViewEnabled(this, btnSearch, false)
            etFilter.setEnabled(false)
        }
        // Only isEnabled changes here; backgrounds and focusability are left as they are.
        spClientType.isEnabled = enabled
        etDoc.isEnabled = enabled
        etName.isEnabled = enabled
        etAddress.isEnabled = enabled
        etPostalCode.isEnabled = enabled
        etTelephone.isEnabled = enabled
        etCity.isEnabled = enabled
        etState.isEnabled = enabled
        etMail.isEnabled = enabled
        etLastname.isEnabled = enabled
        etSecondLastname.isEnabled = enabled
        etCompany.isEnabled = enabled
        etComments.isEnabled = enabled
        ccpMobile.isEnabled = enabled
        etMobile.isEnabled = enabled
        spLang.isEnabled = enabled
        spCountry.isEnabled = enabled
        ckbSendCommercial.isEnabled = enabled
        etContactMethod.isEnabled = enabled
        spVehicleClientType.isEnabled = enabled

        btSpeak.isEnabled = enabled
        Theme.setImageViewEnabled(this, btSpeak, enabled)
    }

    /**
     * Method lock client data
     */
    private fun lockClientData() {
        // Disables the inputs through setFields(false), then shows the read-only message.
        setFields(false)
        Utils.showMessage(
            getString(R.string.title_read_only_client),
            getString(R.string.title_ok),
            this
        )
    }

    /**
     * Fills the vehicle client type spinner and selects the given type
     * @param id vehicle client type to select, or -1 for none
     */
    private fun ProcessVehicleClientTypes(id: Long) {
        // Rebuilt with a fresh adapter on every call. Entries: owner (0) only when editing or when
        // id is 0, then driver 1, contact 2, billing 3, tenant 4.
        vehicle_client_type_adapter = VehicleClientTypeAdapter(this)
        vehicle_client_type_adapter!!.setNotifyOnChange(true)
        vehicle_client_type_adapter!!.setTextSize(textSize)
        vehicle_client_type_adapter!!.clear()

        var item = VehicleClientType()
        item.id = 0L
        item.description = getString(R.string.title_vehicle_client_owner)
        // A new client cannot choose owner unless owner was requested explicitly (id 0).
        if (!inserting || id == 0L) {
            vehicle_client_type_adapter!!.add(item)
        }

        item = VehicleClientType()
        item.id = 1L
        item.description = getString(R.string.title_vehicle_client_driver)
        vehicle_client_type_adapter!!.add(item)

        item = VehicleClientType()
        item.id = 2L
        item.description = getString(R.string.title_vehicle_client_contact)
        vehicle_client_type_adapter!!.add(item)

        item = VehicleClientType()
        item.id = 3L
        item.description = getString(R.string.title_vehicle_client_billing)
        vehicle_client_type_adapter!!.add(item)

        item = VehicleClientType()
        item.id = 4L
        item.description = getString(R.string.title_vehicle_client_tenant)
        vehicle_client_type_adapter!!.add(item)

        vehicle_client_type_adapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
        spVehicleClientType.adapter = vehicle_client_type_adapter
        vehicle_client_type_adapter!!.notifyDataSetChanged()

        // Position from id: while inserting the owner entry is missing, so ids 1 to 4 sit one
        // position lower. Example: inserting with id 3 selects position 2; editing with id 3
        // selects position 3; id 0 selects position 0 either way.
        var pos = id.toInt()
        if (id > 0 && inserting) {
            pos--
        }

        // Owner (id 0) disables the spinner and shows the disabled background.
        if (id == 0L) {
            spVehicleClientType.setEnabled(false)
            spVehicleClientType.setBackgroundDrawable(resources.getDrawable(R.drawable.spinner_disabled))
        }
        // With id -1 the position passed is -1.
        spVehicleClientType.setSelection(pos, true)
    }

    private fun ProcessClientTypes(id: Short) {
        // Rebuilt on every call with individual (0) and entity (1).
        client_type_adapter = ClientTypeAdapter(this)
        client_type_adapter!!.setNotifyOnChange(true)
        client_type_adapter!!.clear()

        var client_type = ClientType()
        client_type.id = 0L
        client_type.description = getString(R.string.title_client_individual)
        client_type_adapter!!.add(client_type)

        client_type = ClientType()
        client_type.id = 1L
        client_type.description = getString(R.string.title_client_entity)
        client_type_adapter!!.add(client_type)

        client_type_adapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
        spClientType.adapter = client_type_adapter
        client_type_adapter!!.notifyDataSetChanged()

        // Each selection updates visibility and required markers through checkClientTypeViews.
        spClientType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                checkClientTypeViews(position)
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {
            }
        }

        // When editing under the MX dealer type with getvGDPR 1, the send commercial checkbox is
        // disabled.
        if (!inserting) {
            if (CheckDealerType.IsMX()) {
                if (Globals.getvGDPR() == 1) {
                    ckbSendCommercial.isEnabled = false
                }
            }
        }
    }

    private fun hideFilter() {
        // The filter label is always disabled; the filter box and search button only when no
        // search was run.
        val s = findViewById<TextView>(R.id.tvFilter)
        s.isEnabled = false
        s.isFocusable = false

        // After a search, both stay enabled so the user can search again.
        if (!client_searched) {
            etFilter.isEnabled = false
            etFilter.isFocusable = false
            etFilter.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            btnSearch.isEnabled = false
            btnSearch.isFocusable = false
            Theme.setImageViewEnabled(this, btnSearch, false)
        }

        // Reads the client type already selected by showClientData.
        val clientType: ClientType = client_type_adapter!!.getItem(spClientType.selectedItemPosition) as ClientType
        val client_type: Short = clientType.id.toShort()

        // Individuals (0) lock the client type, document, name and both last names; entities lock
        // client type, document and name, since their last name fields are hidden.
        if (client_type.toInt() == 0) {
            spClientType.isEnabled = false
            spClientType.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etDoc.isEnabled = false
            etDoc.isFocusable = false
            etDoc.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etName.isEnabled = false
            etName.isFocusable = false
            etName.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etLastname.isEnabled = false
            etLastname.isFocusable = false
            etLastname.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etSecondLastname.isEnabled = false
            etSecondLastname.isFocusable = false
            etSecondLastname.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))
        } else {
            spClientType.isEnabled = false
            spClientType.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etDoc.isEnabled = false
            etDoc.isFocusable = false
            etDoc.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etName.isEnabled = false
            etName.isFocusable = false
            etName.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))
        }

        // When getvDmsType matches this literal ignoring case, name, document and both last names
        // are enabled again with the normal background.
        if (Globals.getvDmsType().equals(
                "GLOBAL DMS", ignoreCase = true
            )
        ) {
            etName.isEnabled = true
            etName.isFocusable = true
            etName.isFocusableInTouchMode = true
            etName.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etDoc.isEnabled = true
            etDoc.isFocusableInTouchMode = true
            etDoc.isFocusable = true
            etDoc.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etLastname.isEnabled = true
            etLastname.isFocusable = true
            etLastname.isFocusableInTouchMode = true
            etLastname.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etSecondLastname.isEnabled = true
            etSecondLastname.isFocusable = true
            etSecondLastname.isFocusableInTouchMode = true
            etSecondLastname.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))
        }
    }

    /**
     * Method check customer type views to hide
     * @param position
     */
    private fun checkClientTypeViews(position: Int) {
        // Position 0 (individual) shows company and last names and marks last name required;
        // position 1 (entity) hides them and moves the marker to name. Any other position changes
        // nothing.
        if (position == 0) {
            tvCompany.visibility = View.VISIBLE
            tvLastname.visibility = View.VISIBLE
            tvSecondLastname.visibility = View.VISIBLE
            etCompany.visibility = View.VISIBLE
            etLastname.visibility = View.VISIBLE
            etSecondLastname.visibility = View.VISIBLE
            // The label is rebuilt from the string resource, which drops a "* " added earlier.
            tvName.text = getString(R.string.nombre)
            Utils.textViewUpperCase(tvName)

            tvLastname.text = "* " + getString(R.string.apellido1)
            Utils.textViewUpperCase(tvLastname)
        } else if (position == 1) {
            tvCompany.visibility = View.GONE
            tvLastname.visibility = View.GONE
            tvSecondLastname.visibility = View.GONE
            etCompany.visibility = View.GONE
            etLastname.visibility = View.GONE
            etSecondLastname.visibility = View.GONE
            // Entities get the required marker on name instead of last name.
            tvName.text = "* " + getString(R.string.nombre)
            Utils.textViewUpperCase(tvName)

            tvLastname.text = getString(R.string.apellido1)
            Utils.textViewUpperCase(tvLastname)
        }
    }

    fun changeViews() {
        // Called from getViews and again from showClientData, once client_id is known.
        val context: Context = this
        // The VGF dealer type of branch_id hides the state field.
        if (CheckDealerType.IsVGF(context, branch_id)) {
            tvState.visibility = View.GONE
            etState.visibility = View.GONE
        } else {
            tvState.visibility = View.VISIBLE
            etState.visibility = View.VISIBLE
        }

        // The same dealer type with an existing client disables and greys name, address, document,
        // last names, postal code, city, company, state, country and comments.
        if (CheckDealerType.IsVGF(context, branch_id) && (client_id > 0)) {
            etName.isEnabled = false
            etName.isFocusable = false
            etName.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etAddress.isEnabled = false
            etAddress.isFocusable = false
            etAddress.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etDoc.isEnabled = false
            etDoc.isFocusable = false
            etDoc.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etLastname.isEnabled = false
            etLastname.isFocusable = false
            etLastname.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etSecondLastname.isEnabled = false
            etSecondLastname.isFocusable = false
            etSecondLastname.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etPostalCode.isEnabled = false
            etPostalCode.isFocusable = false
            etPostalCode.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etCity.isEnabled = false
            etCity.isFocusable = false
            etCity.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etCompany.isEnabled = false
            etCompany.isFocusable = false
            etCompany.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            etState.isEnabled = false
            etState.isFocusable = false
            etState.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

            spCountry.isEnabled = false
            spCountry.isFocusable = false
            spCountry.setBackgroundDrawable(resources.getDrawable(R.drawable.spinner_disabled))

            etComments.isEnabled = false
            etComments.isFocusable = false
            etComments.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))
        } else {
            etName.isEnabled = true
            etName.isFocusable = true
            etName.isFocusableInTouchMode = true
            etName.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etAddress.isEnabled = true
            etAddress.isFocusable = true
            etAddress.isFocusableInTouchMode = true
            etAddress.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etDoc.isEnabled = true
            etDoc.isFocusable = true
            etDoc.isFocusableInTouchMode = true
            etDoc.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etLastname.isEnabled = true
            etLastname.isFocusable = true
            etLastname.isFocusableInTouchMode = true
            etLastname.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etSecondLastname.isEnabled = true
            etSecondLastname.isFocusable = true
            etSecondLastname.isFocusableInTouchMode = true
            etSecondLastname.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etPostalCode.isEnabled = true
            etPostalCode.isFocusable = true
            etPostalCode.isFocusableInTouchMode = true
            etPostalCode.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etCity.isEnabled = true
            etCity.isFocusable = true
            etCity.isFocusableInTouchMode = true
            etCity.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etCompany.isEnabled = true
            etCompany.isFocusable = true
            etCompany.isFocusableInTouchMode = true
            etCompany.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            etState.isEnabled = true
            etState.isFocusable = true
            etState.isFocusableInTouchMode = true
            etState.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))

            spCountry.isEnabled = true
            spCountry.isFocusable = true
            spCountry.isFocusableInTouchMode = true
            spCountry.setBackgroundDrawable(resources.getDrawable(R.drawable.spinner))

            etComments.isEnabled = true
            etComments.isFocusable = true
            etComments.isFocusableInTouchMode = true
            etComments.setBackgroundDrawable(resources.getDrawable(R.drawable.edittext))
        }
    }
}
