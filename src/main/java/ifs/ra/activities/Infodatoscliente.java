/*
 * Shows one client and one vehicle taken from the launching intent's extras in a dialog-styled
 * activity, lets the user edit them, validates the input, and saves through
 * SyncHandlerUpdateClient when the client id is positive or through SyncHandlerAddClientMatricula
 * otherwise. On a successful save, the saved values go back to the caller as result extras and the
 * screen finishes. The DMS mode and type read from Globals decide which fields stay editable,
 * whether field definitions and extra fields are downloaded, and whether brand, model and motor
 * type come from autocomplete lists and a spinner or from plain text. Every sync handler reports
 * to syncDone, which tells requests apart by comparing the handler with the stored handler fields
 * and then nulls the matching field. Date pickers, the contact method chooser, the client search
 * list, speech recognition and the camera all return through onActivityResult, and an OCR read of
 * an identity document feeds the client search.
 */
package ifs.ra.activities;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.constraintlayout.widget.Group;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import ifs.ra.adapters.BrandAdapter;
import ifs.ra.adapters.ClientTypeAdapter;
import ifs.ra.adapters.CountryAdapter;
import ifs.ra.adapters.LanguageAdapter;
import ifs.ra.adapters.MotorTypeAdapter;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Country;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.Language;
import ifs.ra.obj.Model;
import ifs.ra.obj.MotorType;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandlerAddClientMatricula;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetClient;
import ifs.ra.sync.SyncHandlerGetModelos;
import ifs.ra.sync.SyncHandlerGetMotorType;
import ifs.ra.sync.SyncHandlerGetSyncDmsExtraFieldsData;
import ifs.ra.sync.SyncHandlerGetSyncDmsMultipleFieldsData;
import ifs.ra.sync.SyncHandlerUpdateClient;
import java.util.ArrayList;
import java.util.List;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.ClientType;
import ifs.ra.obj.Dni;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.app.Activity;
import ifs.ra.sync.SyncHandler;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for client and vehicle data. It is the delegate for the sync handlers and the listener
 * for OCR results, so their callbacks arrive here.
 *
 * This dialog-style screen shows a client and one vehicle from intent extras, validates the edits,
 * and sends them through SyncHandlerUpdateClient. It also receives sync callbacks and OCR results.
 *
 * Screen for editing or creating a client and vehicle record. Every sync request reports back
 * through syncDone, and an OCR reader can prefill the client fields.
 *
 * Client data screen. It implements SyncHandlerDelegate so the extra-field sync started in
 * getExtraFieldData can report back, and OCR.OCRListener for OCR results.
 *
 * Screen for viewing and editing a client's personal and vehicle data. It receives sync results
 * through SyncHandlerDelegate and document scan results through OCR.OCRListener.
 */
public class Infodatoscliente extends BaseActivity implements SyncHandlerDelegate, OCR.OCRListener {

    /**
     * Has the same value as PERMISSION_REQUEST_CODE, so a permission result carrying this code
     * takes the same branch in onRequestPermissionsResult.
     */
    private static final int CAR_PERMISSION_CAMERA = 1235;

    /**
     * Shown by loading() and searchClient() and passed back into Utils.showNewProgressDialog on
     * each call. It is dismissed and set to null in syncDone, so a non-null value means a request
     * dialog may still be on screen.
     */
    private Dialog progressDialog;

    /**
     * emovil is registered with ccpmovil in onCreate, so the saved mobile number is read as
     * ccpmovil.getFullNumberWithPlus() and not from emovil's raw text.
     */
    private EditText ecodigomotor, ecolor, ematricula, ewarrantydate, ewarranty_extension_date, ebastidor, emovil;
    private EditText etVehicleComments;
    private ImageView ckbFleet, btVehicleCommentsSpeak;

    /**
     * These autocomplete fields for brand and model get adapters only in setGlobalDmsFields, and
     * only for the two special DMS types checked there. In every other case they stay hidden or
     * disabled and the brand is shown in etMarcas.
     */
    private AutoCompleteTextView emarcas, emodelo;

    /**
     * When saving, the language abbreviation comes from this adapter at the spinner's selected
     * position, so the adapter order must match the languages list.
     */
    private LanguageAdapter language_adapter;
    /**
     * ProcessClientTypes rebuilds this adapter on every call. Position 0 holds id 0 (individual)
     * and position 1 holds id 1 (entity), so a spinner position and a client type id are
     * interchangeable.
     */
    private ClientTypeAdapter client_type_adapter;

    private EditText emodelyear, emodtectaller;
    private EditText eproduction_date;
    /**
     * Holds the production date label and field. It is hidden unless IsVGF is true for company_id,
     * and the future-date check on accept runs only in that case.
     */
    private Group gproduction_date;
    private Spinner spmotortype;
    private Spinner spClientType, spCountry;

    private TextView tvbirth_date;
    private TextView tveapellido1, tveapellido2, tvefiltro, tvempresa, tvenombre;


    /**
     * vspmarca is the brand name from the extras. It is the baseline for change detection, the
     * brand sent by non-special DMS types, and the value that setMarcaAdapter preloads into
     * emarcas.
     */
    private String vspmarca = "", vModelo = "", vlicenseplatedate;
    /**
     * Original values from the extras. vlicenseplatedate and vlicense_production_date are
     * display-format strings, so they are compared with the field text and not with the epoch
     * values.
     */
    private String vlicense_production_date, vmatricula, vcorreo1, vcountry, vIDCLIENTE;
    /**
     * Dates in the raw format exchanged with DateSelector. Each one is passed as the "fecha" extra
     * so the picker opens on the current value, and it is replaced by the picker's returned
     * string.
     */
    private String sFechaMatriculacion = "", sproduction_date = "", sWarrantyDate = "", sWarranty_extension_date = "", sbirth_date = "";
    /**
     * Baselines for the motor code and model year. vModelYear stays "" when the extras carry no
     * positive model year, which matches an empty emodelyear field in closeGlobalDms.
     */
    private String vMotorCode = "", vModelYear = "";
    private int model_year = 0;

    /**
     * Replaced by every models result. Its indexes line up with modelAdapter because the adapter
     * is filled from the same list in the same order, so adapter positions can be used to read
     * this list.
     */
    private ArrayList<Model> modelsList = new ArrayList<>();
    /**
     * Spinner positions in spCountry map one to one onto this list, because country_adapter is
     * filled from it in order.
     */
    private ArrayList<Country> country_list = new ArrayList<>();
    /**
     * Taken from Globals.getvBrands() in setGlobalDmsFields. On accept, a non-empty typed brand
     * must equal one of these names exactly (case-sensitive) or saving stops.
     */
    private ArrayList<Brand> brandsList = new ArrayList<>();


    private String url_damages = "";
    private Pedirdatos.ModelAdapter<Model> modelAdapter;

    /**
     * Recognition results from the last speech request, read again when the user taps an entry in
     * match_text_dialog.
     */
    private ArrayList<String> matches_text;
    private Dialog match_text_dialog;
    /**
     * First filled with the client and plate definitions flagged as extra, then replaced with the
     * field list returned by the extra-fields request. addClientVehicle sends it with setExtras.
     */
    private ArrayList<FieldDefinition> extra_fields = new ArrayList<>();
    /**
     * Views tagged "input" under the root layout. Every one is cast to EditText and cleared before
     * OCR data is written in syncDone, so only EditTexts may carry that tag.
     */
    private ArrayList<View> etViews = null;


    private EditText enombre, eapellido1, eapellido2, edireccion, epoblacion, eaddress_extension, eprovincia, ecp, edni, etelefono, eempresa, ebirth_date;
    /**
     * Untrimmed extras values used as baselines in checkChanges and closeGlobalDms. Any field that
     * no longer equals its baseline makes closing ask for confirmation. vbirth_date starts as ""
     * so an empty birth date field counts as unchanged.
     */
    private String vnombre, vapellido1, vapellido2, vdni, vtelefono, vmovil, vempresa, vdireccion, vaddress_extension, vcp, vpobla, vprovincia, vbirth_date = "";
    /**
     * Display-format dates. production_date is also sent as text by the update handler, and the
     * code-120 picker result replaces it with the picker's raw string.
     */
    private String fechaMatriculacion = "", production_date = "", vwarrantydate = "", vwarranty_extension_date = "";
    private EditText etClientComments;
    private ImageView btClientCommentsSpeak;
    private EditText efiltro;
    private TextView etMarcas;
    private EditText eContactMethod, ecorreo1;
    private ImageView ckbSendCommercial;
    /**
     * bOriginalFleet keeps the extras value so the close checks can see a toggle. bReadOnly comes
     * from the "readonly" extra or from a client picked in the search list, and it switches accept
     * to a plain close.
     */
    private boolean bCheckedFleet = false, bOriginalFleet = false, bReadOnly = false;
    /**
     * Set to true while a model search is pending, and set back to false in syncDone whether the
     * request succeeds or fails. While it is true, further typing in emodelo schedules no new
     * request.
     */
    private Boolean bSearchingModel = false;
    /**
     * bModelsFirstTime, bSearchingModel: These are boxed, so they must be assigned before the models result arrives; unboxing a null
     * at the first-time check would throw.
     */
    private Boolean bFirstTime = true, bModelsFirstTime = true;
    /**
     * Stops a second tap from opening the contact method screen while one is already open. It is
     * reset when that screen returns, whatever the result code.
     */
    private Boolean contactmethod_press = false;
    /**
     * Set by the global layout listener in onCreate. The date results use it to open the soft
     * keyboard only when it is not already showing.
     */
    private boolean keyboardIsShown = false;
    /**
     * A date result is applied only when this count is even. Starting from 0, a result is applied,
     * the count is set to 1 and then incremented to 2, so each later result with extras also meets
     * an even value.
     */
    private int noOfTimesCalled = 0;
    private ImageView btnbuscar, btnaceptar;
    private TextView etmotortype;

    private ImageButton btnScanDni;

    /**
     * A new receiver is created in each onResume and unregistered in the matching onPause, so the
     * field always holds the one currently registered.
     */
    private BroadcastReceiver mMessageReceiver;


    private EditText eFechaMatriculacion;
    //Idiomas
    private List<Language> languages = new ArrayList<>();
    private Spinner splang;
    /**
     * Built once in setGlobalDmsFields. The null check keeps it from being rebuilt, and while it
     * fills, brand_id is resolved from vspmarca.
     */
    private BrandAdapter brandAdapter;

    /**
     * After a motor-type result it starts with a blank MotorType(0, "", ""), followed by the
     * server list. Its indexes then match the spinner positions, which the selection listener and
     * SelectionSp rely on.
     */
    private ArrayList<MotorType> listamotortype = new ArrayList<>();

    /**
     * Created in setGlobalDmsFields, which runs before the first getMotorType call. The motor-type
     * branch of syncDone clears it without a null check, so that order must hold.
     */
    private MotorTypeAdapter motortype_adapter;
    /**
     * Holds brand name strings, not Brand objects. filter_marca refills it from brandsList.
     */
    private Pedirdatos.MarcaAdapter<Brand> adapter_marca;

    /**
     * Ids and dates start at 0L until a value is assigned.
     *
     * The date fields hold epoch seconds, with 0 meaning no date.
     *
     * license_plate_date: Epoch seconds of the registration date, GMT-adjusted. The raw picker string is kept in
     * fechaMatriculacion and sFechaMatriculacion.
     */
    private long reception_id = 0L, brand_id = 0L, model_id = 0L, license_plate_date = 0L, license_production_date = 0L;
    /** warranty_date: Epoch seconds of the warranty date, without the GMT shift. */
    private long warranty_date = 0L, warranty_extension_date = 0L, birth_date = 0L;
    /**
     * Motor type code from the extras. SelectionSp uses it to pick a spinner entry only when
     * motorTypeId is not positive.
     */
    private String CodeMotorType = "";
    /**
     * Id of the chosen motor type. The saves fall back to this value when the spinner has no
     * selection, as in non-special DMS types where the spinner is hidden and has no adapter.
     */
    private long motorTypeId = 0L;
    /**
     * Set only when a client is picked from the search list. When positive it replaces vIDCLIENTE
     * as the id sent on save, and syncDone returns it as "client_id".
     */
    private long client_id = 0L;
    private CountryAdapter country_adapter;
    /**
     * country_id follows the spinner selection. firstCountry is the id matched during the initial
     * lookup, so checkChanges treats any other selection as a change. company_id is read with
     * getInt and widened to long.
     */
    private long country_id = 0L, firstCountry = 0L, company_id = 0L;
    /**
     * When it equals Globals.VEHICLE_TYPE_TRAILER, the motor type group and text stay hidden in
     * onCreate and in setGlobalDmsFields.
     */
    private int vehicle_type_id = 0;

    /**
     * Each handler field is non-null while its request runs. syncDone and catchHandlerMessage
     * identify the callback by comparing with these references, then null the matching one.
     */
    private SyncHandlerGetClient handlerGetClient=null;
    private SyncHandlerGetSyncDmsMultipleFieldsData handlerGetSyncDmsMultipleFieldsData=null;
    private SyncHandlerGetSyncDmsExtraFieldsData handlerGetSyncDmsExtraFieldsData=null;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula=null;
    private SyncHandlerGetModelos handlerGetModels=null;
    private SyncHandlerUpdateClient handlerUpdateClient;
    private SyncHandlerGetMotorType handlerGetMotorType;


    /**
     * A separate progress dialog for the DMS definitions and extra-fields requests. It is closed
     * when the extra fields arrive, on an update error, or when one of those two requests fails.
     */
    private Dialog DMSprogressDialog;

    /**
     * Each flag is 1 when that contact method is chosen. The values come from the extras or from
     * the contact method screen, and clearContactMethod sets all of them to 0 when commercial
     * sending is switched off.
     */
    public short contact_method_mail = 0, contact_method_sms = 0, contact_method_telephone = 0, contact_method_postal_mail = 0, contact_method_whatsapp = 0;

    /**
     * Loaded in onCreate. ProcessContactMethods matches ids 1 to 5 of these entries against the
     * five flags above.
     */
    private ArrayList<ifs.ra.obj.ContactMethod> contact_methods = new ArrayList<>();

    /**
     * The contact method chooser opens only while this is true, and switching it off clears every
     * contact method flag.
     */
    private boolean bCheckedSendCommercial = false;

    /**
     * Vehicle id from the extras. addClientVehicle parses it with Long.parseLong, so on the add
     * path it must hold a numeric string.
     */
    private String id_matricula = "", id_empresa = "";

    // Request codes for the speech input of the comment fields
    private int REQUEST_CODE_VEHICLE_COMMENTS_SPEAK = 100001;
    /**
     * These request codes are compared with the result code in onActivityResult, where they pick
     * which comment field the chosen text is appended to.
     */
    private int REQUEST_CODE_CLIENT_COMMENTS_SPEAK = 100002;

    /**
     * Blocks a second start of the speech or history screens until a result comes back. It is
     * reset by the speech result branch and by result code 22.
     */
    private boolean openfirst = true;

    /**
     * Set by the OCR flow through setOcrReader. When it is non-null and the client search finds
     * nothing, syncDone fills the client fields from the document that was read.
     */
    public OCR ocrReader = null;

    /**
     * Path of the camera photo. It is saved in onSaveInstanceState and restored in
     * onRestoreInstanceState so the OCR step can find the photo after the activity is recreated.
     */
    public String filePhotoPath = "";
    public Integer reader_type = 0;

    /**
     * When true, lockFieldsReadOnly also shows the read-only client message.
     */
    private boolean readOnlyClient = false;
    private Context ctx = null;


    /**
     * A country code picker from the library. It keeps the dialling prefix apart from the number
     * typed in emovil and validates the whole number on accept.
     */
    private CountryCodePicker ccpmovil;

    /**
     * Request code for the camera permission asked in checkPermision and checked in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1235;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so a touch outside the dialog-styled window does not
		// finish the screen and lose edits.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infodatosclienteagenda);
		// The soft keyboard stays hidden on entry, and the layout listener below keeps
		// keyboardIsShown up to date later.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkPermision();
		ctx=this;

        edni = findViewById(R.id.edni);
        edni.setSingleLine(true);
        // AllCaps converts typed letters to upper case as they are entered, so the id number is
        // always stored and checked in capitals.
        Utils.setFilter(edni, new InputFilter.AllCaps());
        eempresa = findViewById(R.id.eempresa);
        eempresa.setSingleLine(true);
		enombre = findViewById(R.id.enombre);
        enombre.setSingleLine(true);
        eapellido1 = findViewById(R.id.eapellido1);
        eapellido1.setSingleLine(true);
        eapellido2 = findViewById(R.id.eapellido2);
        eapellido2.setSingleLine(true);
        edireccion = findViewById(R.id.edireccion);
        edireccion.setSingleLine(true);
        eaddress_extension = findViewById(R.id.eaddress_extension);
        eaddress_extension.setSingleLine(true);
        ecp = findViewById(R.id.ecp);
        ecp.setSingleLine(true);
        etelefono = findViewById(R.id.etelefono);
        etelefono.setSingleLine(true);
		emovil = findViewById(R.id.emovil);
		emovil.setSingleLine(true);
		// The picker takes over emovil. It starts on the country from Globals.getvCountry() and is
		// reset to it before setFullNumber splits the stored mobile into prefix and number.
		ccpmovil = findViewById(R.id.ccpmovil);
		ccpmovil.registerPhoneNumberTextView(emovil);
		ccpmovil.setDefaultCountryUsingNameCode(Globals.getvCountry());
		ccpmovil.resetToDefaultCountry();
		ecorreo1 = findViewById(R.id.ecorreo1);
		ecorreo1.setSingleLine(true);
		epoblacion = findViewById(R.id.epoblacion);
        epoblacion.setSingleLine(true);
		eprovincia = findViewById(R.id.eprovincia);
		spCountry = findViewById(R.id.spCountry);
        spCountry.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner));
		efiltro = findViewById(R.id.efiltro);
		efiltro.setSingleLine(true);
		ewarrantydate = findViewById(R.id.ewarrantydate);
		ewarranty_extension_date = findViewById(R.id.ewarranty_extension_date);
		ebirth_date = findViewById(R.id.ebirth_date);
		eContactMethod = findViewById(R.id.eContactMethod);
		ecodigomotor = findViewById(R.id.ecodigomotor);
		spClientType = findViewById(R.id.spClientType);
		splang = findViewById(R.id.splang);
		ckbSendCommercial = findViewById(R.id.ckbSendCommercial);
		Utils.textViewUpperCase(findViewById(R.id.tvLang));
		Utils.textViewUpperCase(findViewById(R.id.tvContactMethod));
		Utils.textViewUpperCase(findViewById(R.id.tvSendCommercial));

		TextView etv = findViewById(R.id.tvDialogTitle);
		etv.setText(getString(R.string.infocli));

		// The extras are required. The trim() calls on getString below mean that each of these
		// keys must be present and non-null, or onCreate throws.
		Bundle e=getIntent().getExtras();

		 // IDCLIENTE is a long extra turned into text. It is the update id unless a client is
		 // later picked from the search list; 0 sends the accept flow to addClientVehicle.
		 vIDCLIENTE = String.valueOf(e.getLong("IDCLIENTE"));
		edni.setText(e.getString("ClientCif").trim());
		enombre.setText(e.getString("ClientNombre").trim());
		eapellido1.setText(e.getString("ClientApellido1").trim());
        eapellido2.setText(e.getString("ClientApellido2").trim());
		eempresa.setText(e.getString("ClientEmpresa").trim());
		edireccion.setText(e.getString("ClientDireccion").trim());
		eaddress_extension.setText(e.getString("ClientAddress_extension").trim());
		ecp.setText(e.getString("ClientCP").trim());
		epoblacion.setText(e.getString("ClientPoblacion").trim());
		eprovincia.setText(e.getString("ClientProvincia").trim());
		etelefono.setText(e.getString("ClientTelefono").trim());
		// Uses setFullNumber so the picker selects the country from the stored prefix instead of
		// showing the whole number as text.
		ccpmovil.setFullNumber(e.getString("ClientMovil"));
		ecorreo1.setText(e.getString("ClientMail").trim());
		contact_method_mail = e.getShort("contact_method_mail");
		contact_method_sms = e.getShort("contact_method_sms");
		contact_method_telephone = e.getShort("contact_method_telephone");
		contact_method_postal_mail = e.getShort("contact_method_postal_mail");
		contact_method_whatsapp = e.getShort("contact_method_whatsapp");

		Utils.textViewUpperCase(findViewById(R.id.tvClientComments));
		Utils.textViewUpperCase(findViewById(R.id.tvVehicleComments));
		etClientComments = findViewById(R.id.etClientComments);
		etVehicleComments = findViewById(R.id.etVehicleComments);

		// readOnlyClient keeps its false default unless the extra is present.
		if (getIntent().hasExtra("readOnlyClient")) {
			readOnlyClient = e.getBoolean("readOnlyClient");
		}

		// The "readonly" extra locks the client fields and also disables the search widgets,
		// because lockFieldsReadOnly is called with bAllowSearch set to false.
		if(getIntent().hasExtra("readonly"))
			if(e.getBoolean("readonly")) {
				bReadOnly = true;
				lockFieldsReadOnly(true, false);
			}

		// A stored value of 1 means commercial sending is on. Any other value unchecks the box and
		// clears every contact method flag, so no method stays chosen while sending is off.
		if(e.getShort("ClientSendCommercial") == 1) {
			ckbSendCommercial.setImageResource(R.drawable.checkbox_checked);
			bCheckedSendCommercial = true;
		} else {
			ckbSendCommercial.setImageResource(R.drawable.checkbox);
			bCheckedSendCommercial = false;
			clearContactMethod();
		}

		Theme.setImageViewEnabled(this, ckbSendCommercial , true);
		// The toggle listener is attached only when the screen is editable and the IsMX-with-GDPR
		// case does not apply. Otherwise the checkbox shows its state but cannot be changed.
		if((!bReadOnly) && !(CheckDealerType.Companion.IsMX() && Globals.getvGDPR() == 1)) {
			ckbSendCommercial.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bCheckedSendCommercial = !bCheckedSendCommercial;
					if(bCheckedSendCommercial) {
						ckbSendCommercial.setImageResource(R.drawable.checkbox_checked);
					} else {
						ckbSendCommercial.setImageResource(R.drawable.checkbox);
						clearContactMethod();
					}
				}
			});
		}

		// Baselines for checkChanges and closeGlobalDms, taken straight from the extras.
		vnombre = e.getString("ClientNombre");
		vdireccion = e.getString("ClientDireccion");
		vaddress_extension = e.getString("ClientAddress_extension");
		vcp = e.getString("ClientCP");
		vtelefono = e.getString("ClientTelefono");
		vmovil = e.getString("ClientMovil");
		vcorreo1 = e.getString("ClientMail");
		vdni = e.getString("ClientCif");
		vempresa = e.getString("ClientEmpresa");
		vapellido1 = e.getString("ClientApellido1");
		vapellido2 = e.getString("ClientApellido2");
		vpobla = e.getString("ClientPoblacion");
		vprovincia = e.getString("ClientProvincia");
		vcountry = e.getString("ClientCountry");
		// getLong returns 0 when the key is missing, and the lookup further down then falls back
		// to the country name or the Globals country.
		country_id = e.getLong("ClientCountryId");

		ematricula = findViewById(R.id.ematricula);

		emarcas = findViewById(R.id.emarcas);
		spmotortype = findViewById(R.id.spmotortype);
		etMarcas = findViewById(R.id.etMarcas);
		etmotortype = findViewById(R.id.etmotortype);

		emodelo = findViewById(R.id.emodelo);
		emodtectaller = findViewById(R.id.emodtectaller);
		ecolor	 = findViewById(R.id.ecolor);
		ebastidor = findViewById(R.id.ebastidor);
		eFechaMatriculacion = findViewById(R.id.eFechaMatriculacion);
		eproduction_date= findViewById(R.id.eproduction_date);
		ecodigomotor.setSingleLine(true);
		emodelyear = findViewById(R.id.emodelyear);
	    tvefiltro = findViewById(R.id.tvefiltro);
	    Utils.textViewUpperCase(tvefiltro);

		id_matricula = e.getString("id_matricula");
		id_empresa = e.getString("id_empresa");

		// The plate is kept as the baseline for closeGlobalDms and also shown in the field.
		vmatricula = e.getString("matricula").trim();
		ematricula.setText(e.getString("matricula").trim());

		// Matrícula: solo letras, dígitos y guiones; espacios solo con locale en_GB
		InputFilter filter = (source, start, end, dest, dstart, dend) -> {
			for (int i = start; i < end; ++i) {
				if (source.charAt(i) == ' ') {
					if (!Globals.getvLocale().equalsIgnoreCase("en_GB")) {
						return "";
					}
				} else if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '-') {
					return "";
				}
			} // end for
			return null;
		};
		Utils.setFilter(ematricula, filter);

		// Baseline for the model name. setGlobalDmsFields writes it back into emodelo after the
		// model adapter has been attached.
		vModelo = e.getString("modelo").trim();
		emodelo.setText(e.getString("modelo").trim());

		emodtectaller.setText(e.getString("modelo_taller").trim());

		ecolor.setText(e.getString("color").trim());
		ebastidor.setText(e.getString("bastidor").trim());

		// reception_id arrives as a string. It is parsed only when the key exists and the string
		// is not empty, so it stays 0 otherwise, and a non-numeric value throws.
		if (e.containsKey("reception_id") && !e.getString("reception_id").isEmpty())
			reception_id = Long.valueOf(e.getString("reception_id"));
		if(e.containsKey("brand_id"))
			brand_id = e.getLong("brand_id");
		if(e.containsKey("model_id"))
			model_id = e.getLong("model_id");
		// company_id is read as an int here even though the field is a long. Every IsVGF check
		// uses this value.
		if(e.containsKey("company_id"))
			company_id = e.getInt("company_id");
		if (e.containsKey("CodeMotorType"))
			CodeMotorType = e.getString("CodeMotorType");
		if (e.containsKey("MotorTypeId"))
			motorTypeId = e.getLong("MotorTypeId");
        if(e.containsKey("vehicle_type_id"))
            vehicle_type_id = e.getInt("vehicle_type_id");
		// model_year is shown only when it is positive, so 0 leaves the field and vModelYear
		// empty.
		if(e.getInt("model_year") > 0) {
			emodelyear.setText(String.valueOf(e.getInt("model_year")).trim());
			vModelYear = String.valueOf(e.getInt("model_year")).trim();
		}

		// The registration date is kept in three forms: display text, the picker's raw string, and
		// epoch seconds shifted to GMT. If parsing throws, license_plate_date stays 0, which the
		// date fields treat as no date.
		fechaMatriculacion = Utils.getDateTimeFormat(e.getString("fechamatriculacion"), this);
		vlicenseplatedate = fechaMatriculacion;
		sFechaMatriculacion = Utils.getStringFromDateTime(e.getString("fechamatriculacion"));
		Date fm;
		try {
			fm = Utils.geDateFromString(e.getString("fechamatriculacion"));
			fm=Utils.convertToGMT(fm);
			license_plate_date = (fm.getTime()) / 1000L;
		} catch (Exception exception) { }

		// Marca del cliente
		if (e.containsKey("marca") && e.getString("marca") != null) {
			vspmarca = e.getString("marca").trim();
		}

		// Plain text views for motor type and brand start out visible. setGlobalDmsFields later
		// keeps them or swaps in the spinner and autocomplete field, depending on the DMS type.
		etmotortype.setVisibility(View.VISIBLE);
		etmotortype.setFocusable(true);
		etmotortype.setText("");
		etmotortype.setFocusableInTouchMode(true);

		etMarcas.setVisibility(View.VISIBLE);
		etMarcas.setFocusable(true);
		etMarcas.setText(vspmarca);
		etMarcas.setFocusableInTouchMode(true);

		eFechaMatriculacion.setText(fechaMatriculacion.trim());

		// Globals.CODE_DATE_SELECTOR_FLAG is a shared latch. A picker clears it when it opens and
		// onActivityResult sets it again, so a double tap opens only one DateSelector. The picker
		// gets "editable" set to the opposite of bReadOnly so it can open in view-only mode.
		eFechaMatriculacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Globals.CODE_DATE_SELECTOR_FLAG){
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent dateSelector = new Intent(Infodatoscliente.this, DateSelector.class);
					Bundle extras = new Bundle();
					extras.putString("fecha", sFechaMatriculacion);
					extras.putString("title", getString(R.string.title_fecha_matriculacion));
					extras.putInt("code", 21);
					extras.putBoolean("editable", !bReadOnly);
					dateSelector.putExtras(extras);
					startActivityForResult(dateSelector, Globals.CODE_DATE_SELECTOR);
				}
			}
		});

		// Unlike the registration date, the production date is converted to epoch seconds without
		// the GMT shift. A parse failure leaves license_production_date at 0.
		vlicense_production_date = Utils.getDateTimeFormat(e.getString("production_date"), this);
		production_date = vlicense_production_date;
		sproduction_date = Utils.getStringFromDateTime(e.getString("production_date"));
		try {
			Date pd = null;
			pd = Utils.geDateFromString(e.getString("production_date"));
			license_production_date = (pd.getTime()) / 1000L;
		} catch (Exception exception) { }

		eproduction_date.setText(production_date.trim());
		// Same latch pattern as the registration date picker. The result returns under
		// Globals.CODE_DATE_SELECTOR_RODUCTIONDATE.
		eproduction_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Globals.CODE_DATE_SELECTOR_FLAG){
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent dateSelector = new Intent(Infodatoscliente.this, DateSelector.class);
					Bundle extras = new Bundle();
					extras.putString("fecha", sproduction_date);
					extras.putString("title", getString(R.string.title_production_date));
					extras.putInt("code", 21);
					extras.putBoolean("editable", !bReadOnly);
					dateSelector.putExtras(extras);
					startActivityForResult(dateSelector, Globals.CODE_DATE_SELECTOR_RODUCTIONDATE);
				}
			}
		});

		// The production date group is hidden unless IsVGF is true for this company_id.
		gproduction_date = findViewById(R.id.gProductionDate);
		if(!CheckDealerType.Companion.IsVGF(this, company_id)) {
			gproduction_date.setVisibility(View.GONE);
			gproduction_date.setFocusable(false);
		}
		//Code Motor
		vMotorCode = e.getString("codigomotor");
		ecodigomotor.setText(e.getString("codigomotor").trim());

		// If the root view is more than 100 px taller than this layout, the keyboard is treated as
		// open. For example, a root height of 1920 and a layout height of 1100 give a difference
		// of 820, so keyboardIsShown becomes true.
		final ConstraintLayout activityRootView = findViewById(R.id.clmain);
		if(activityRootView != null) {
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// Teclado visible si la vista raíz es más de 100 px más alta que el layout
							int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

							keyboardIsShown = heightDiff > 100;

						}
					});
		}

		// Collected once after inflation. The OCR prefill code clears each of these views before
		// writing the document data.
		etViews = Utils.getViewsByTag(activityRootView, "input");

		// birth_date is in seconds and 0 means no date. The display text is built without a time
		// zone, and the raw picker string is formatted in UTC so the day shown and the day passed
		// to DateSelector agree.
		birth_date = e.getLong("birth_date");
		if(birth_date > 0L) {
			Date d = new Date(birth_date * 1000L);
			vbirth_date = Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(birth_date), this);
			ebirth_date.setText(vbirth_date);
			SimpleDateFormat df = Utils.getDateFormat();
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			sbirth_date = Utils.getFormatedDateTime(df, d);
		}

		// The birth date picker uses code 116 and returns under Globals.CODE_BIRTH_DATE_SELECTOR;
		// the same latch applies.
		ebirth_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Globals.CODE_DATE_SELECTOR_FLAG){
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent dateSelector = new Intent(Infodatoscliente.this, DateSelector.class);
					Bundle extras = new Bundle();
					extras.putString("fecha", sbirth_date);
					extras.putString("title", getString(R.string.birth_date));
					extras.putInt("code", 116);
					extras.putBoolean("editable", !bReadOnly);
					dateSelector.putExtras(extras);
					startActivityForResult(dateSelector, Globals.CODE_BIRTH_DATE_SELECTOR);
				}
			}
		});

		// The warranty date is prepared the same way as the birth date. A value of 0 leaves the
		// field and sWarrantyDate empty.
		warranty_date = e.getLong("warranty_date");
		if(warranty_date > 0L) {
			Date d = new Date(warranty_date * 1000L);
			vwarrantydate = Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(warranty_date), this);
			ewarrantydate.setText(vwarrantydate);
			SimpleDateFormat df = Utils.getDateFormat();
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			sWarrantyDate = Utils.getFormatedDateTime(df, d);
		}

		ewarrantydate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Globals.CODE_DATE_SELECTOR_FLAG){
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent dateSelector = new Intent(Infodatoscliente.this, DateSelector.class);
					Bundle extras = new Bundle();
					extras.putString("fecha", sWarrantyDate);
					extras.putString("title", getString(R.string.title_warranty_end_date));
					extras.putInt("code", 21);
					extras.putBoolean("editable", !bReadOnly);
					dateSelector.putExtras(extras);
					startActivityForResult(dateSelector, Globals.CODE_DATE_SELECTOR_WARRANTY);
				}
			}
		});

		// The warranty extension date follows the same pattern. Its picker receives code 75
		// instead of 21.
		warranty_extension_date = e.getLong("warranty_extension_date");
		if(warranty_extension_date > 0L) {
			Date d = new Date(warranty_extension_date * 1000L);
			vwarranty_extension_date = Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(warranty_extension_date), this);
			ewarranty_extension_date.setText(vwarranty_extension_date);
			SimpleDateFormat df = Utils.getDateFormat();
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			sWarranty_extension_date = Utils.getFormatedDateTime(df, d);
		}

		ewarranty_extension_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Globals.CODE_DATE_SELECTOR_FLAG){
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent dateSelector = new Intent(Infodatoscliente.this, DateSelector.class);
					Bundle extras = new Bundle();
					extras.putInt("code", 75);
					extras.putString("fecha", sWarranty_extension_date);
					extras.putString("title", getString(R.string.warranty_extension_date));
					extras.putBoolean("editable", !bReadOnly);
					dateSelector.putExtras(extras);
					startActivityForResult(dateSelector, Globals.CODE_DATE_SELECTOR_WARRANTY_EXTENSION);
				}
			}
		});

        // Trailers have no motor type, so the whole group and its text are hidden.
        if(vehicle_type_id == Globals.VEHICLE_TYPE_TRAILER){
            final Group gMotorType = (Group) findViewById(R.id.gmotortype);
            gMotorType.setVisibility(View.GONE);
            gMotorType.setFocusable(false);
            etmotortype.setVisibility(View.GONE);
        }

		// The warranty group is shown only when the DMS mode is 1. In any other mode it is hidden,
		// and the registration date field is locked as well.
		final Group gWarrantyDate = (Group) findViewById(R.id.gWarrantyDate);
		if((gWarrantyDate != null) && (Globals.getvDMS(this) == 1)) {
			gWarrantyDate.setVisibility(View.VISIBLE);
			gWarrantyDate.setFocusable(true);
			gWarrantyDate.setFocusableInTouchMode(true);
		} else {
			if (gWarrantyDate != null) {
				gWarrantyDate.setVisibility(View.GONE);
				gWarrantyDate.setFocusable(false);
				eFechaMatriculacion.setEnabled(false);
				eFechaMatriculacion.setFocusable(false);
				eFechaMatriculacion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
			}
		}

		final Group gWarranty_extension_date = (Group) findViewById(R.id.gWarranty_extension_date);

		// Cargar lista paises.
		if(Globals.getvCountry().equalsIgnoreCase("ES")) {
			country_list = Country.reoderCountryList(Globals.getvCountries());
		} else {
			country_list = Globals.getvCountries();
		}

		// These spellings of Spain are changed to the id 199 and the name "Spain" before the
		// lookup below, so the id-based search matches them.
		if(vcountry.equalsIgnoreCase("España") || vcountry.equalsIgnoreCase("Espanya") || vcountry.equalsIgnoreCase("Spain")) {
			this.country_id = 199;
			vcountry = "Spain";
		}
		
		// Built only once. Later country changes go through the selection listener, not by
		// refilling the adapter.
		if(country_adapter == null) {
			country_adapter = new CountryAdapter(this);
			country_adapter.setNotifyOnChange(true);
			country_adapter.clear();
			if(country_list != null)
				for(int i = 0; i < country_list.size(); i++)
					country_adapter.add(country_list.get(i));
		}

		country_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
		spCountry.setAdapter(country_adapter);
		spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// setSelection further down fires this listener, so country_id always ends up as the
			// id at the selected position. Focus is cleared only when the id actually changes, and
			// the text size of the selected view is set each time.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if(country_list != null && country_list.size() > 0) {
					if(country_id != country_list.get(position).getId().longValue())
						spCountry.clearFocus();
					country_id = country_list.get(position).getId();
				}
				if(parent.getChildAt(0)!= null) {
					TextView text_simple_spinner = (TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0);
					text_simple_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
				}

				CheckBtnScanDniVisibility();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		country_adapter.notifyDataSetChanged();

		// Si no se encuentra el país se selecciona el primero de la lista
		if(country_id > 0) {
			if(country_list != null) {
				int i;
				for(i = 0; i < country_list.size(); i++) {
					Country country = country_list.get(i);
					if(country.getId().longValue() == country_id) {
						country_id =country.getId();
						firstCountry = country_id;
						break;
					}
				}
				if(i >= country_list.size())
					i = 0;
				spCountry.setSelection(i, true);
			}
		} else if(!vcountry.equals("")) {
			if(country_list != null) {
				int i;
				for(i = 0; i < country_list.size(); i++) {
					Country country = country_list.get(i);
					if(country.getNiceName().equalsIgnoreCase(vcountry)) {
						country_id =country.getId();
						firstCountry = country_id;
						break;
					}
				}
				if(i >= country_list.size())
					i = 0;
				spCountry.setSelection(i, true);
			}

		} else if (country_list != null) {
			int i;
			for(i = 0; i < country_list.size(); i++) {
				Country country = country_list.get(i);
				if(country.getIso().equalsIgnoreCase(Globals.getvCountry())) {
					country_id =country.getId();
					firstCountry = country_id;
					break;
				}
			}
			if(i >= country_list.size())
				i = 0;
			spCountry.setSelection(i, true);
		}

		// Run again here because the listener may fire before btnScanDni is looked up later in
		// onCreate.
		CheckBtnScanDniVisibility();

		// In read-only mode the motor type spinner and every date field are disabled and shown
		// with the disabled background.
		if(bReadOnly) {
			spmotortype.setEnabled(false);
			spmotortype.setFocusable(false);
			spmotortype.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

			eFechaMatriculacion.setEnabled(false);
			eFechaMatriculacion.setFocusable(false);
			eFechaMatriculacion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

			ewarrantydate.setEnabled(false);
			ewarrantydate.setFocusable(false);
			ewarrantydate.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

			ewarranty_extension_date.setEnabled(false);
			ewarranty_extension_date.setFocusable(false);
			ewarranty_extension_date.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

			eproduction_date.setEnabled(false);
			eproduction_date.setFocusable(false);
			eproduction_date.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

		}

		// Vehicle fields start with the disabled look. For the special DMS types,
		// setGlobalDmsFields later switches most of them back to the edit background.
		ebastidor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		ematricula.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

	    etMarcas.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        etmotortype.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        emarcas.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		spmotortype.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        emodelo.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		ecolor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        emodtectaller.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		// The motor code stays enabled here only when the DMS mode is 2. setGlobalDmsFields
		// enables it again for the special DMS types.
		if(Globals.getvDMS(this) != 2){
			ecodigomotor.setEnabled(false);
			ecodigomotor.setFocusable(false);
			ecodigomotor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		}
		emodelyear.setEnabled(false);
		emodelyear.setFocusable(false);
		emodelyear.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));



		// Gives every vehicle field the same 10 dp horizontal padding, whatever background it
		// ended up with.
		setViewPaddings(ebastidor);
		setViewPaddings(ematricula);
		setViewPaddings(etMarcas);
		setViewPaddings(etmotortype);
		setViewPaddings(emarcas);
		setViewPaddings(spmotortype);
		setViewPaddings(emodelo);
        setViewPaddings(ecolor);
        setViewPaddings(emodtectaller);
        setViewPaddings(eFechaMatriculacion);
        setViewPaddings(eproduction_date);
        setViewPaddings(ecodigomotor);
        setViewPaddings(emodelyear);

        // Marcar como obligatorio
		tvenombre = findViewById(R.id.tvenombre);
        tveapellido1 = findViewById(R.id.tveapellido1);
        tveapellido2 = findViewById(R.id.tveapellido2);
        tvbirth_date = findViewById(R.id.tvbirth_date);

		// Paraguay and Panama label the id field "RUC". Required-id modes 1 and 3 add the asterisk
		// here, and the accept check enforces the same two modes.
		TextView tvedni = (TextView) findViewById(R.id.tvedni);
		if (Globals.isParaguay() || Globals.isPanama()) {
			tvedni.setText("RUC");
		}
		if(Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3)
			tvedni.setText("* " + tvedni.getText().toString().trim());
        // The name label gets no asterisk here. checkClientTypeViews later marks the name or the
        // first surname as required, depending on the client type.
        tvenombre.setText(tvenombre.getText().toString().trim());
		tveapellido1.setText("* " + tveapellido1.getText().toString().trim());

        Utils.textViewUpperCase(findViewById(R.id.tvematricula));
		Utils.textViewUpperCase(findViewById(R.id.tvemarca));
		Utils.textViewUpperCase(findViewById(R.id.tvemodelo));
		Utils.textViewUpperCase(findViewById(R.id.tvemodtectaller));
		Utils.textViewUpperCase(findViewById(R.id.tvmodelyear));
		Utils.textViewUpperCase(findViewById(R.id.tvbastidor));
		Utils.textViewUpperCase(tvbirth_date);
		Utils.textViewUpperCase(findViewById(R.id.tvcolor));
		tvempresa = findViewById(R.id.tvempresa);
        Utils.textViewUpperCase(tvempresa);
        Utils.textViewUpperCase(findViewById(R.id.tvdireccion));
		Utils.textViewUpperCase(findViewById(R.id.tvaddress_extension));
        Utils.textViewUpperCase(findViewById(R.id.tvcp));
        Utils.textViewUpperCase(findViewById(R.id.tvPoblacion));
        Utils.textViewUpperCase(findViewById(R.id.tvprovincia));
        Utils.textViewUpperCase(findViewById(R.id.tvCountry));
        Utils.textViewUpperCase(findViewById(R.id.tvTelefono));
		Utils.textViewUpperCase(findViewById(R.id.tvmovil));
        Utils.textViewUpperCase(findViewById(R.id.tvEmail));
        Utils.textViewUpperCase(tvedni);
        Utils.textViewUpperCase(tvenombre);
        Utils.textViewUpperCase(tveapellido1);
        Utils.textViewUpperCase(tveapellido2);
        Utils.textViewUpperCase(findViewById(R.id.tvFechaMatriculacion));
        Utils.textViewUpperCase(findViewById(R.id.tvmotortype));
		Utils.textViewUpperCase(findViewById(R.id.tvproduction_date));
		Utils.textViewUpperCase(findViewById(R.id.tvwarrantydate));
		Utils.textViewUpperCase(findViewById(R.id.tvwarranty_extension_date));
		Utils.textViewUpperCase(findViewById(R.id.tvcodigomotor));

		// The fleet checkbox is offered only when IsVGF is true. Its value is still sent on save
		// even while the group is hidden.
		final Group gFleet = (Group) findViewById(R.id.gFleet);
		if((gFleet != null) && CheckDealerType.Companion.IsVGF(this, company_id)) {
			gFleet.setVisibility(View.VISIBLE);
			gFleet.setFocusable(true);
			gFleet.setFocusableInTouchMode(true);
		} else {
			if (gFleet != null) {
				gFleet.setVisibility(View.GONE);
				gFleet.setFocusable(false);
			}
		}

		Utils.textViewUpperCase(findViewById(R.id.tvFleet));
		ckbFleet = findViewById(R.id.ckbFleet);

		// bOriginalFleet is set together with bCheckedFleet so the close checks can tell when the
		// user toggles the box.
		if(e.getInt("fleet") == 1) {
			ckbFleet.setImageResource(R.drawable.checkbox_checked);
			bCheckedFleet = true;
			bOriginalFleet = true;
		} else {
			ckbFleet.setImageResource(R.drawable.checkbox);
			bCheckedFleet = false;
			bOriginalFleet = false;
		}

		Theme.setImageViewEnabled(this, ckbFleet, true);
		if(!bReadOnly) {
			ckbFleet.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bCheckedFleet = !bCheckedFleet;
					if (bCheckedFleet) {
						ckbFleet.setImageResource(R.drawable.checkbox_checked);
					} else {
						ckbFleet.setImageResource(R.drawable.checkbox);

					}
				}
			});
		}

		ImageView btnClose = findViewById(R.id.btnCloseDialog);
		btnClose.setOnClickListener(new View.OnClickListener() {
			// An empty country spinner closes without the change check, because checkChanges and
			// closeGlobalDms both stop early when no country is selected.
			public void onClick(View v) {
				if(spCountry.getCount() == 0) {
					close();
				} else {
					checkChanges();
				}
			}
		});

		btnaceptar = findViewById(R.id.btnaceptar);

		btnaceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in a fixed order and the first failure shows one message and stops
				// the save: future production date, then brand, mandatory VIN, required id and
				// names, VIN length, e-mail, mobile, id number, and finally the DMS field
				// definitions.
				Boolean brand_ok = false ,
						no_production_date=false;
				// Applies only when IsVGF is true and a production date is entered. A date later
				// than now blocks saving; if the text cannot be parsed, the check is skipped.
				if((gproduction_date != null)&& CheckDealerType.Companion.IsVGF(ctx,company_id)) {
					if ((eproduction_date.getText().toString().compareTo("") != 0)) {
						SimpleDateFormat sdf = new SimpleDateFormat(Utils.getStringDateFormat());
						Date strDate = null;
						try {
							strDate = sdf.parse(eproduction_date.getText().toString());
							no_production_date = new Date().before(strDate);


						} catch (ParseException e) {
							e.printStackTrace();

						}
					}
				}
				  if(no_production_date){
						Utils.showMessage(getString(R.string.title_max_production_date), getString(R.string.title_ok), Infodatoscliente.this);

					}else{
                // The client type comes from the spinner position. Type 0 (individual) requires
                // the first surname and type 1 (entity) requires the name.
                short type = (short) client_type_adapter.getItem(spClientType.getSelectedItemPosition()).getId();
				btnaceptar.requestFocus();
				// A local copy that shadows the field. It is taken from the current spinner item
				// and is used only by the id number check.
				long country_id = 0;
					 if(spCountry.getSelectedItem() != null) {
						 country_id = ((Country) spCountry.getSelectedItem()).getId();
					 }
				// The brand passes unless the screen is editable and emarcas has text. Then the
				// text must equal a name in brandsList exactly, with case and accents as stored.
				brand_ok = true;
				if(!bReadOnly && emarcas.getText().toString().compareTo("") != 0) {
					brand_ok = false;
						for(int i = 0; i < brandsList.size(); i++) {
							if(brandsList.get(i).getBrand().compareTo(emarcas.getText().toString()) == 0) {
								brand_ok = true;
								break;
							}
						}
				}
				 // In read-only mode accept only closes the screen, so none of the checks or saves
				 // run.
				 if(bReadOnly) {
					close();
                 } else if(!brand_ok) {
					// avisar marca no existe en la lista
					Utils.showMessage(getString(R.string.title_brand_not_found), getString(R.string.title_ok), Infodatoscliente.this);
				} else if((Globals.getvVehicle_mandatory_vin(getApplicationContext()) == 1) && (ebastidor.getText().toString().trim().compareTo("") == 0)) {
					// Bastidor obligatorio
					Utils.showMessage(getString(R.string.title_vin_mandatory), getString(R.string.title_ok), Infodatoscliente.this);
				} else if ((edni.getText().toString().compareTo("") == 0) && (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3) ||
					(eapellido1.getText().toString().compareTo("") == 0 && (type == 0)) ||
					(enombre.getText().toString().compareTo("") == 0 && (type == 1))){
					Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), Infodatoscliente.this);
				}  else if((ebastidor.getText().toString().trim().length() != 17 &&
						ebastidor.getText().toString().trim().compareTo("") != 0) && motorTypeId != 3) {
					// When motorTypeId is not 3, a VIN that is not empty must have exactly 17
					// characters. For example, "ABC" with a plate present fails here because 3 is
					// not 17.
					Utils.showMessage(getString(R.string.title_bastidor_incorrecto),getString(R.string.title_ok),Infodatoscliente.this);
				} else if ((ebastidor.getText().toString().trim().length() != 17 ) && ((ematricula.getText().toString().trim().compareTo("") == 0) ) && motorTypeId != 3) {
					// An empty VIN also fails when the plate is empty, since its length of 0 is
					// not 17.
					Utils.showMessage(getString(R.string.title_bastidor_incorrecto),getString(R.string.title_ok),Infodatoscliente.this);
				} else if ((ebastidor.getText().toString().trim().length() > 17 &&
						ebastidor.getText().toString().trim().compareTo("") != 0) && motorTypeId == 3) {
					// When motorTypeId is 3, the VIN may be shorter than 17 characters but not
					// longer.
					Utils.showMessage(getString(R.string.title_bastidor_incorrecto),getString(R.string.title_ok),Infodatoscliente.this);
				} else if (ebastidor.getText().toString().trim().length() > 17 && ((ematricula.getText().toString().trim().compareTo("") == 0) ) && motorTypeId == 3) {
					Utils.showMessage(getString(R.string.title_bastidor_incorrecto),getString(R.string.title_ok),Infodatoscliente.this);
				} else if((ecorreo1.getText().toString().compareTo("") != 0)&&!Utils.isEmailValid(ecorreo1.getText().toString())) {
					Utils.showMessage(getString(R.string.title_email_invalido), getString(R.string.title_ok), Infodatoscliente.this);
					ecorreo1.requestFocus();
				} else if (!emovil.getText().toString().isEmpty() && !ccpmovil.isValid()) {
					Utils.showMessage(getString(R.string.title_wrong_mobile), getString(R.string.title_ok), Infodatoscliente.this);
				} else if (edni.getText().toString().compareTo("") != 0 && !Dni.Companion.verifyDni(edni.getText().toString(), country_id, type, Globals.getvCountry())) {
					Utils.showMessage(getString(R.string.title_error_dni), getString(R.string.title_ok), Infodatoscliente.this);
				} else {
					// DMS modes 1 and above 2 also check the downloaded client definitions.
					// checkDmsValues already showed the message, so this path simply returns.
					if(Globals.getvDMS(Infodatoscliente.this) == 1 || Globals.getvDMS(Infodatoscliente.this) > 2) {
						if(!checkDmsValues()) {
							return;
						}
					}
					// Without a connection the click does nothing more and no request is created.
					if(Utils.checkInternetConnection(Infodatoscliente.this)) {
						handlerUpdateClient = new SyncHandlerUpdateClient(Infodatoscliente.this, Infodatoscliente.this);

						// A client picked from the search list takes priority over the id from the
						// extras.
						if (client_id > 0) {
							handlerUpdateClient.setId(String.valueOf(client_id));
						}
						else {
							handlerUpdateClient.setId(vIDCLIENTE);
						}

						if((Country) spCountry.getSelectedItem() != null) {

							// The id string is parsed as an int. A positive id updates the
							// existing client; otherwise addClientVehicle creates the client and
							// vehicle, reusing this handler's id.
							if(Integer.parseInt(handlerUpdateClient.getId()) > 0) {
								handlerUpdateClient.setFirstname(enombre.getText().toString().trim());
								handlerUpdateClient.setLastname(eapellido1.getText().toString().trim());
								handlerUpdateClient.setSecondlastname(eapellido2.getText().toString().trim());
								handlerUpdateClient.setCompany(eempresa.getText().toString().trim());
								handlerUpdateClient.setAddress(edireccion.getText().toString().trim());
								handlerUpdateClient.setAddress_extension(eaddress_extension.getText().toString().trim());
								handlerUpdateClient.setPostal_code(ecp.getText().toString().trim());
								handlerUpdateClient.setCity(epoblacion.getText().toString().trim());
								handlerUpdateClient.setState(eprovincia.getText().toString().trim());
								handlerUpdateClient.setCountry(((Country) spCountry.getSelectedItem()).getNiceName());
								handlerUpdateClient.setCountryId(((Country) spCountry.getSelectedItem()).getId());
								handlerUpdateClient.setTelephone(etelefono.getText().toString().trim());
								handlerUpdateClient.setMobile(ccpmovil.getFullNumberWithPlus());
								handlerUpdateClient.setMail(ecorreo1.getText().toString().trim());
								handlerUpdateClient.setVat_number(edni.getText().toString().trim());
								handlerUpdateClient.setId_matricula(id_matricula);
								handlerUpdateClient.setMatricula(ematricula.getText().toString());
								handlerUpdateClient.setModelo(emodelo.getText().toString().toUpperCase().trim());
								handlerUpdateClient.setModtaller(emodtectaller.getText().toString().toUpperCase().trim());
								handlerUpdateClient.setBastidor(ebastidor.getText().toString().toUpperCase().trim());
								handlerUpdateClient.setColor(ecolor.getText().toString().toUpperCase().trim());
								handlerUpdateClient.setFleet(bCheckedFleet ? 1 : 0);
								handlerUpdateClient.setLicensePlateDate(license_plate_date);
								// The model year is sent only when the field has text, and that
								// text must parse as an int.
								if(emodelyear.getText().toString().trim() != null && !emodelyear.getText().toString().trim().equals("")) {
									handlerUpdateClient.setModel_year(Integer.parseInt(emodelyear.getText().toString().trim()));
								}
								handlerUpdateClient.setProduction_date(production_date);
								handlerUpdateClient.setLicense_production_date(license_production_date);
								handlerUpdateClient.setBirth_date(birth_date);
								handlerUpdateClient.setWarrantyDate(warranty_date);
								handlerUpdateClient.setWarrantyExtensionDate(warranty_extension_date);
								handlerUpdateClient.setMotorCode(ecodigomotor.getText().toString().trim());
								// Falls back to motorTypeId when the spinner has no selection,
								// such as when it is hidden without an adapter. If neither is
								// available, no motor type is set.
								if(spmotortype.getSelectedItem() != null) {
									handlerUpdateClient.setMotorTypeId(((MotorType) spmotortype.getSelectedItem()).getId());
								} else {
									if(motorTypeId > 0) {
										handlerUpdateClient.setMotorTypeId(motorTypeId);
									}
								}
								handlerUpdateClient.lang = language_adapter.getItem(splang.getSelectedItemPosition()).getAbbrevation();
								handlerUpdateClient.send_commercial = (short) (bCheckedSendCommercial ? 1 : 0);
								handlerUpdateClient.contact_method_mail = contact_method_mail;
								handlerUpdateClient.contact_method_telephone = contact_method_telephone;
								handlerUpdateClient.contact_method_sms = contact_method_sms;
								handlerUpdateClient.contact_method_postal_mail = contact_method_postal_mail;
								handlerUpdateClient.contact_method_whatsapp = contact_method_whatsapp;
								handlerUpdateClient.setReceptionId(reception_id);

								// The plain DMS types send the original brand name and id. The two
								// special types send the typed brand, plate, model id and motor
								// data.
								if(!Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") &&
										!Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) {
									handlerUpdateClient.setMarca(vspmarca.trim());
									handlerUpdateClient.setBrandId(brand_id);
								}
								else {
									handlerUpdateClient.setMatricula(ematricula.getText().toString()); //Se envía la matrícula editable
									handlerUpdateClient.setMarca(emarcas.getText().toString());
									handlerUpdateClient.setBrandId(brand_id);
									handlerUpdateClient.setModelId(model_id);
									handlerUpdateClient.setMotorCode(ecodigomotor.getText().toString());
									if(spmotortype.getSelectedItem() != null) {
										handlerUpdateClient.setMotorTypeId(((MotorType) spmotortype.getSelectedItem()).getId());
									} else {
										if(motorTypeId > 0) {
											handlerUpdateClient.setMotorTypeId(motorTypeId);
										}
									}
								}

								handlerUpdateClient.setCompanyId(company_id);
								handlerUpdateClient.setLanguage(Globals.getvLanguage());
								handlerUpdateClient.type = (short) client_type_adapter.getItem(spClientType.getSelectedItemPosition()).getId();
								handlerUpdateClient.client_comments = etClientComments.getText().toString();
								handlerUpdateClient.vehicle_comments = etVehicleComments.getText().toString();

								// The handler starts before the dialog is shown. syncDone closes
								// the dialog and, on success, finishes the screen.
								handlerUpdateClient.start();
								loading();
							} else {
								addClientVehicle();
							}
						}
					}
				}}
			}
		});

        // Gaining focus, for example by keyboard navigation, counts as pressing accept.
        btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					v.performClick();
				}
			}
		});


        ImageView btnhis=(ImageView)findViewById(R.id.btnhis);
        if(btnhis != null) {
            btnhis.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// openfirst stops a second history screen from opening on a quick double tap.
                	if(openfirst) {
                	openfirst= false;
                    Intent i = new Intent(Infodatoscliente.this, ListHistomat.class);
                    i.putExtra("IDMATRICULA", id_matricula);
                    startActivityForResult(i, Globals.CODE_HISTOMAT_LIST);}
				}
            });

            // The history button is offered only in DMS mode 1 when the screen is editable.
            if((Globals.getvDMS(this) == 1) && !bReadOnly) {
                Theme.setImageViewEnabled(this, btnhis, true);
                btnhis.setVisibility(View.VISIBLE);
            } else {
                btnhis.setVisibility(View.GONE);
            }

        }

        Theme.setImageViewEnabled(this, btnaceptar, true);

		findViewById(R.id.h2).setBackgroundColor(Theme.getBrandColor());
		etv.setBackgroundColor(Theme.getBrandColor());
		etv.setTextColor(Theme.getTextColor());
		btnClose.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnClose, true, Theme.getTextColor(), Theme.getTextColor());
		RelativeLayout titlebar = findViewById(R.id.dialog_titlebar_cl);
		titlebar.setBackgroundColor(Theme.getBrandColor());

		// DMS mode 1 loads or reuses the field definitions first. The address fields then get a
		// null key listener so they cannot be typed in but can still scroll.
		if(Globals.getvDMS(this) == 1) {
			getMutipleFields();
			if(Globals.getvDMS(this) == 1) {
				edireccion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
				edireccion.setHorizontallyScrolling(true);
				edireccion.setKeyListener(null);
				eaddress_extension.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
				eaddress_extension.setHorizontallyScrolling(true);
				eaddress_extension.setKeyListener(null);
			}
		}

		// DMS mode 2 locks the client identity, address and date fields and hides the search
		// filter.
		if(Globals.getvDMS(this) == 2) {
			disabledFields();
		}

		// The province group is hidden when IsVGF is true and shown otherwise.
		final Group gProvincia = (Group) findViewById(R.id.gProvincia);
		if(CheckDealerType.Companion.IsVGF(this, company_id)) {
			gProvincia.setVisibility(View.GONE);
			gProvincia.setFocusable(false);
		} else {
			gProvincia.setVisibility(View.VISIBLE);
			gProvincia.setFocusable(true);
			gProvincia.setFocusableInTouchMode(true);
		}

		btnbuscar = findViewById(R.id.btnbuscar);
		Theme.setImageViewEnabled(this, btnbuscar, true);
		btnbuscar.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 searchClient();
			 }
	    });

		// The client search filter is hidden in read-only mode and in DMS mode 4.
		if(bReadOnly || Globals.getvDMS(this) == 4) {
			final Group gFiltro = (Group) findViewById(R.id.gFiltro); 
			if(gFiltro != null) {
				gFiltro.setVisibility(View.GONE);
				gFiltro.setFocusable(false);
			}
		}

		languages = Language.CREATOR.getLanguages(this);
		// Built once from the language list. Positions in splang match indexes in languages.
		if(language_adapter == null) {
			language_adapter = new LanguageAdapter(this);
			language_adapter.setNotifyOnChange(true);
			language_adapter.clear();
			for(int i = 0; i < languages.size(); i++)
				language_adapter.add(languages.get(i));
		}

		language_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
		splang.setAdapter(language_adapter);
		splang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if(parent.getChildAt(0) != null) {
					TextView text_simple_spinner = (TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0);
					text_simple_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		language_adapter.notifyDataSetChanged();
		// The last language whose abbreviation matches "ClientLang" wins. With no match the first
		// language stays selected.
		int lang_pos = 0;
		for(int i = 0; i < languages.size(); i++) {
			if(languages.get(i).getAbbrevation().equalsIgnoreCase(e.getString("ClientLang"))) {
				lang_pos = i;
			}
		}
		splang.setSelection(lang_pos, true);

		contact_methods = ifs.ra.obj.ContactMethod.Companion.getContactMethods(this);


		// TYPE_NULL keeps the keyboard from opening. A tap opens the chooser only when the screen
		// is editable, commercial sending is on, and the chooser is not already open.
		eContactMethod.setInputType(InputType.TYPE_NULL);
		eContactMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!bReadOnly && bCheckedSendCommercial && !contactmethod_press) {
					contactmethod_press = true;
					Intent cmethods = new Intent(Infodatoscliente.this, ContactMethod.class);
					cmethods.putExtra("contact_method_mail", contact_method_mail);
					cmethods.putExtra("contact_method_telephone", contact_method_telephone);
					cmethods.putExtra("contact_method_sms", contact_method_sms);
					cmethods.putExtra("contact_method_postal_mail", contact_method_postal_mail);
					cmethods.putExtra("contact_method_whatsapp", contact_method_whatsapp);
					startActivityForResult(cmethods, Globals.CODE_CONTACT_METHODS);
				}
			}
		});

		Utils.textViewUpperCase(findViewById(R.id.tvClientType));
		// The contact method text is built before the client types. ProcessClientTypes must run
		// before hideClientFilter, which reads client_type_adapter.
		ProcessContactMethods();
		ProcessClientTypes(e.getShort("client_type"));

		etVehicleComments.setText(e.getString("vehicle_comments").trim());
		etClientComments.setText(e.getString("client_comments").trim());

		btVehicleCommentsSpeak = findViewById(R.id.btVehicleCommentsSpeak);
		Theme.setImageViewEnabled(this, btVehicleCommentsSpeak, !bReadOnly);
		if(!bReadOnly) {
			btVehicleCommentsSpeak.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openTextRecognizerActivity(REQUEST_CODE_VEHICLE_COMMENTS_SPEAK);
				}
			});
		}

		btClientCommentsSpeak = findViewById(R.id.btClientCommentsSpeak);
		Theme.setImageViewEnabled(this, btClientCommentsSpeak, !bReadOnly);
		if(!bReadOnly) {
			btClientCommentsSpeak.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openTextRecognizerActivity(REQUEST_CODE_CLIENT_COMMENTS_SPEAK);
				}
			});
		}

		btnScanDni = findViewById(R.id.btnScanDni);
		Theme.setImageButtonEnabled(this, btnScanDni, true);
        btnScanDni.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OCR.startReader(Infodatoscliente.this);
                reader_type = Globals.CODE_DNI_READER;
            }
        });

        // An existing client hides the search filter and locks the identity fields according to
        // the client type. This depends on ProcessClientTypes having run above.
        if(e.getLong("IDCLIENTE") > 0) hideClientFilter();
		// setGlobalDmsFields creates motortype_adapter and must run before getMotorType, whose
		// result clears and fills that adapter.
		setGlobalDmsFields();
		getMotorType();

	}


	// ID document scanning is only offered for Spain and Portugal
	private void CheckBtnScanDniVisibility()
	{
		// The match is on the exact country name in capitals. The try block also covers calls made
		// during onCreate before btnScanDni has been assigned.
		try {
			if (spCountry.getSelectedItem()!=null) {
				String temp = ((Country) spCountry.getSelectedItem()).getCountryName();
				if (temp.equals("SPAIN") || temp.equals("PORTUGAL")) btnScanDni.setVisibility(View.VISIBLE);
				else btnScanDni.setVisibility(View.GONE);
			}
		} catch(Exception ignored){}
	}



	/**
	 * Enables or disables only the client fields, the motor code, client type, commercial
	 * checkbox, comments and birth date; the other vehicle fields are untouched. bAllowSearch
	 * decides separately whether the filter, search button and scan button stay usable, and a
	 * read-only client also gets a message.
	 */
	private void lockFieldsReadOnly(boolean lockit, boolean bAllowSearch) {
		edni.setEnabled(!lockit);
		eempresa.setEnabled(!lockit);
		enombre.setEnabled(!lockit);
		eapellido1.setEnabled(!lockit);
		eapellido2.setEnabled(!lockit);
		edireccion.setEnabled(!lockit);
		eaddress_extension.setEnabled(!lockit);
		ecp.setEnabled(!lockit);
		epoblacion.setEnabled(!lockit);
		etelefono.setEnabled(!lockit);
		emovil.setEnabled(!lockit);
		ccpmovil.setEnabled(!lockit);
		ecorreo1.setEnabled(!lockit);
		eprovincia.setEnabled(!lockit);
		spCountry.setEnabled(!lockit);
		splang.setEnabled(!lockit);
		eContactMethod.setEnabled(!lockit);
		ecodigomotor.setEnabled(!lockit);
		spClientType.setEnabled(!lockit);
		ckbSendCommercial.setEnabled(!lockit);
		etClientComments.setEnabled(!lockit);
		etVehicleComments.setEnabled(!lockit);
		ebirth_date.setEnabled(!lockit);
		ccpmovil.setClickable(!lockit);

		if (bAllowSearch) {
			efiltro.setEnabled(true);
			if (btnbuscar != null) {
				btnbuscar.setEnabled(true);
				Theme.setImageViewEnabled(this,btnbuscar,true);
			}
			if (btnScanDni != null) {
				btnScanDni.setEnabled(true);
				Theme.setImageViewEnabled(this,btnScanDni,true);
			}
		}
		else {
			efiltro.setEnabled(false);
			if (btnbuscar != null) {
				btnbuscar.setEnabled(false);
				Theme.setImageViewEnabled(this,btnbuscar,false);
			}
			if (btnScanDni != null) {
				btnScanDni.setEnabled(false);
				Theme.setImageViewEnabled(this,btnScanDni,false);
			}
		}

		if (readOnlyClient)
			Utils.showMessage(getString(R.string.title_read_only_client),getString(R.string.title_ok),this);
	}

	/**
	 * Used when the accept flow finds no positive client id. It takes the client id from
	 * handlerUpdateClient, so it must be called only after that handler is created. It reads the
	 * selected country without a null check, which the caller already made, and parses
	 * id_matricula as a long. Unlike the update, it sends the country's getCountryName and ISO
	 * code together with the extra fields.
	 */
	private void addClientVehicle()
	{
		handlerAddClientMatricula = new SyncHandlerAddClientMatricula(this, this);
		handlerAddClientMatricula.setVat_Number(edni.getText().toString());
		handlerAddClientMatricula.setMatricula(ematricula.getText().toString().toUpperCase());
		handlerAddClientMatricula.setId_marca(brand_id);
		handlerAddClientMatricula.setModelo(emodelo.getText().toString());
		handlerAddClientMatricula.setId_modelo(model_id);
		handlerAddClientMatricula.setModtaller(emodtectaller.getText().toString());
		handlerAddClientMatricula.setBastidor(ebastidor.getText().toString().toUpperCase());
		handlerAddClientMatricula.setColor(ecolor.getText().toString());
		handlerAddClientMatricula.setObservaciones("");
		handlerAddClientMatricula.setClient_id(handlerUpdateClient.getId());
		handlerAddClientMatricula.setFirstname(enombre.getText().toString());
		handlerAddClientMatricula.setLastname(eapellido1.getText().toString());
		handlerAddClientMatricula.setSecondlastname(eapellido2.getText().toString());
		handlerAddClientMatricula.setAddress(edireccion.getText().toString());
		handlerAddClientMatricula.setAddress_extension(eaddress_extension.getText().toString());
		handlerAddClientMatricula.setTelephone(etelefono.getText().toString());

		handlerAddClientMatricula.setCity(epoblacion.getText().toString());
		handlerAddClientMatricula.setState(eprovincia.getText().toString());

		handlerAddClientMatricula.setCountry(((Country) spCountry.getSelectedItem()).getCountryName());
		handlerAddClientMatricula.setCountryId(((Country) spCountry.getSelectedItem()).getId());
		handlerAddClientMatricula.setCountryIso(((Country) spCountry.getSelectedItem()).getIso());
		handlerAddClientMatricula.setMobile(ccpmovil.getFullNumberWithPlus());
		handlerAddClientMatricula.setMail(ecorreo1.getText().toString());
		handlerAddClientMatricula.setCompany(eempresa.getText().toString());
		handlerAddClientMatricula.setPostal_code(ecp.getText().toString());
		handlerAddClientMatricula.license_plate_date = license_plate_date;
		handlerAddClientMatricula.license_production_date = license_production_date;
		handlerAddClientMatricula.setWarrantyDate(warranty_date);
		handlerAddClientMatricula.setWarrantyExtensionDate(warranty_extension_date);
		handlerAddClientMatricula.setBirth_date(birth_date);
		handlerAddClientMatricula.setCodigo_motor(ecodigomotor.getText().toString());
		handlerAddClientMatricula.setModelYear(emodelyear.getText().toString());
		handlerAddClientMatricula.setExtras(extra_fields);
		handlerAddClientMatricula.lang = language_adapter.getItem(splang.getSelectedItemPosition()).getAbbrevation();
		handlerAddClientMatricula.send_commercial = (short) (bCheckedSendCommercial ? 1: 0);
		handlerAddClientMatricula.contact_method_mail = contact_method_mail;
		handlerAddClientMatricula.contact_method_telephone = contact_method_telephone;
		handlerAddClientMatricula.contact_method_sms = contact_method_sms;
		handlerAddClientMatricula.contact_method_postal_mail = contact_method_postal_mail;
		handlerAddClientMatricula.contact_method_whatsapp = contact_method_whatsapp;
		handlerAddClientMatricula.client_type = (short) client_type_adapter.getItem(spClientType.getSelectedItemPosition()).getId();
		handlerAddClientMatricula.client_comments = etClientComments.getText().toString();
		handlerAddClientMatricula.vehicle_comments = etVehicleComments.getText().toString();



		if (bCheckedFleet)
			handlerAddClientMatricula.setFleet(1);
		else
			handlerAddClientMatricula.setFleet(0);
		handlerAddClientMatricula.setIdMatricula(Long.parseLong(id_matricula));
		handlerAddClientMatricula.start();
		loading();
	}


	/**
	 * openfirst stops a second recognizer from starting before a result returns. If no activity
	 * handles the recognition intent, the store listing for a speech app opens, first through the
	 * market scheme and then through the web address.
	 */
	private void openTextRecognizerActivity(int REQUEST_SPEECH_RECOGNIZER) {

		try {

			if (openfirst) {
				openfirst = false;
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				startActivityForResult(intent, REQUEST_SPEECH_RECOGNIZER);
			}
		} catch (ActivityNotFoundException e) {
			// No speech recognizer installed: point the user to the Google app in the store
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.google.android.googlequicksearchbox"));
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri
								.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"));
				startActivity(intent);
			}
		}

	}

	/**
	 * Joins the names of the chosen methods with commas, in the order of contact_methods. For
	 * example, with mail and sms set to 1 and entries named A (id 1) and C (id 3), the field shows
	 * "A,C". Flags for other ids are ignored.
	 */
	private void ProcessContactMethods()
	{
		if (eContactMethod!=null)
		{
			String temp = "";
			for (int i=0;i<contact_methods.size();i++)
			{
				ifs.ra.obj.ContactMethod sel_contactMethod = contact_methods.get(i);
				if (sel_contactMethod.getId()==1 && contact_method_mail==1)
				{
					if (!temp.isEmpty())
						temp+=",";
					temp+=sel_contactMethod.getName();
				}
				else if (sel_contactMethod.getId()==2 && contact_method_telephone==1)
				{
					if (!temp.isEmpty())
						temp+=",";
					temp+=sel_contactMethod.getName();
				}
				else if (sel_contactMethod.getId()==3 && contact_method_sms==1)
				{
					if (!temp.isEmpty())
						temp+=",";
					temp+=sel_contactMethod.getName();
				}
				else if (sel_contactMethod.getId()==4 && contact_method_postal_mail==1)
				{
					if (!temp.isEmpty())
						temp+=",";
					temp+=sel_contactMethod.getName();
				}
				else if (sel_contactMethod.getId()==5 && contact_method_whatsapp==1)
				{
					if (!temp.isEmpty())
						temp+=",";
					temp+=sel_contactMethod.getName();
				}
			}

			eContactMethod.setText(temp.trim());
		}
	}


	/**
	 * Shows the request progress dialog titled with the screen name, reusing the previous dialog
	 * reference through Utils.showNewProgressDialog.
	 */
	private void loading() {
		new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		};
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.infocli));
	}

    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        // On success, only the branch whose stored handler equals the callback's handler runs. The
        // cleanup after the branches runs for every callback, success or failure.
        if (success) {
            // The blank first entry makes position 0 mean no motor type. SelectionSp then selects
            // the entry matching motorTypeId or CodeMotorType. An empty result leaves the adapter
            // cleared and the selection unchanged.
            if (handler == handlerGetMotorType) {
                this.listamotortype = handlerGetMotorType.getMotorType();

                motortype_adapter.clear();
                if (listamotortype.size() > 0) {
                    ArrayList<MotorType> temp_type_list = new ArrayList<>();
                    //Crea el primer tipo de motor vacio.
                    MotorType createType = new MotorType(0, "", "");
                    motortype_adapter.add(createType);
                    temp_type_list.add(createType);
                    for (int i = 0; i < listamotortype.size(); i++) {
                        motortype_adapter.add(listamotortype.get(i));
                        temp_type_list.add(listamotortype.get(i));
                    }
                    listamotortype.clear();

                    listamotortype = temp_type_list;
                    SelectionSp();
                }
                motortype_adapter.notifyDataSetChanged();

            } else if (handler == handlerUpdateClient) {
                // Builds the result for the caller from the fields as shown now. client_id is
                // included only when a client was picked from the search.
                hideLoading();
                Bundle b = new Bundle();
                if (client_id > 0) {
                    b.putLong("client_id", client_id);
                }

                b.putString("vcf1", enombre.getText().toString());
                b.putString("vapellido1", eapellido1.getText().toString());
                b.putString("vapellido2", eapellido2.getText().toString());
                b.putString("vTelefono", etelefono.getText().toString());
                b.putString("vEmpresa", eempresa.getText().toString());
                b.putString("vDireccion", edireccion.getText().toString());
                b.putString("vAddress_extension", eaddress_extension.getText().toString());
                b.putString("vCP", ecp.getText().toString());
                b.putString("vPoblacion", epoblacion.getText().toString());
                b.putString("vProvincia", eprovincia.getText().toString());
                b.putString("vCountry", ((Country) spCountry.getSelectedItem()).getCountryName());
                b.putLong("vCountryId", ((Country) spCountry.getSelectedItem()).getId());
                b.putString("vMovil", ccpmovil.getFullNumberWithPlus());
                b.putString("vCorreo", ecorreo1.getText().toString());
                b.putString("vNif", edni.getText().toString());
                b.putString("lang", handlerUpdateClient.lang);
                b.putInt("send_commercial", handlerUpdateClient.send_commercial);
                b.putInt("contact_method", handlerUpdateClient.contact_method);
                b.putLong("birth_date", birth_date);
                b.putShort("contact_method_telephone", handlerUpdateClient.contact_method_telephone);
                b.putShort("contact_method_mail", handlerUpdateClient.contact_method_mail);
                b.putShort("contact_method_sms", handlerUpdateClient.contact_method_sms);
                b.putShort("contact_method_postal_mail", handlerUpdateClient.contact_method_postal_mail);
                b.putShort("contact_method_whatsapp", handlerUpdateClient.contact_method_whatsapp);

                // Only the special DMS types return the editable brand, model id, plate, damage
                // URL and motor type, because only they let the user change them.
                if (Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) {
                    b.putString("vMarca", emarcas.getText().toString());
                    b.putLong("vBrandId", brand_id);
                    b.putLong("vModelId", model_id);
                    b.putString("vPlate", ematricula.getText().toString());
                    b.putString("url_damages", handlerUpdateClient.url_damages);
                    b.putString("vModel", emodelo.getText().toString());

                    if (spmotortype.getSelectedItem() != null) {
                        b.putString("vCodeMotorType", ((MotorType) spmotortype.getSelectedItem()).getCode());
                        b.putLong("vMotorTypeId", ((MotorType) spmotortype.getSelectedItem()).getId());
                    } else {
                        if (motorTypeId > 0) {
                            b.putLong("vMotorTypeId", motorTypeId);
                        }

                    }

                } else {
                    b.putString("vMarca", vspmarca);
                }

                b.putString("vModelo", emodelo.getText().toString());
                b.putString("vModelotaller", emodtectaller.getText().toString());
                b.putString("vcolor", ecolor.getText().toString());
                b.putString("vbastidor", ebastidor.getText().toString());
                b.putString("vlicenseplatedate", eFechaMatriculacion.getText().toString());
                b.putString("vlicense_production_date", eproduction_date.getText().toString());
                b.putString("vbirth_date", ebirth_date.getText().toString());
                b.putString("vwarrantydate", ewarrantydate.getText().toString());
                b.putString("vwarranty_extension_date", ewarranty_extension_date.getText().toString());
                b.putString("vMotorCode", ecodigomotor.getText().toString());
                b.putString("vModelYear", emodelyear.getText().toString());


                b.putLong("license_plate_date", license_plate_date);
                b.putLong("license_production_date", license_production_date);
                b.putLong("warranty_date", warranty_date);
                b.putLong("warranty_extension_date", warranty_extension_date);
                b.putShort("client_type", handlerUpdateClient.type);
                b.putString("vehicle_comments", handlerUpdateClient.vehicle_comments);
                b.putString("client_comments", handlerUpdateClient.client_comments);
                if (bCheckedFleet)
                    b.putInt("fleet", 1);
                else
                    b.putInt("fleet", 0);

                Intent intent = new Intent();
                intent.putExtras(b);
                // RESULT_OK with these extras lets the caller refresh its copy without reloading.
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (handler == handlerAddClientMatricula) {
                Bundle b = new Bundle();
                // The client id comes from the add handler as text, so it must parse as a long
                // here.
                b.putLong("client_id", Long.parseLong(handlerAddClientMatricula.getClient_id()));
                b.putString("vcf1", enombre.getText().toString());
                b.putString("vapellido1", eapellido1.getText().toString());
                b.putString("vapellido2", eapellido2.getText().toString());
                b.putString("vTelefono", etelefono.getText().toString());
                b.putString("vEmpresa", eempresa.getText().toString());
                b.putString("vDireccion", edireccion.getText().toString());
                b.putString("vAddress_extension", eaddress_extension.getText().toString());
                b.putString("vCP", ecp.getText().toString());
                b.putString("vPoblacion", epoblacion.getText().toString());
                b.putString("vProvincia", eprovincia.getText().toString());
                b.putString("vCountry", ((Country) spCountry.getSelectedItem()).getCountryName());
                b.putLong("vCountryId", ((Country) spCountry.getSelectedItem()).getId());
                b.putString("vMovil", ccpmovil.getFullNumberWithPlus());
                b.putString("vCorreo", ecorreo1.getText().toString());
                b.putString("vNif", edni.getText().toString());
                b.putString("lang", handlerAddClientMatricula.lang);
                b.putInt("send_commercial", handlerAddClientMatricula.send_commercial);
                b.putInt("contact_method", handlerAddClientMatricula.contact_method);
                b.putString("vbirth_date", ebirth_date.getText().toString());
                b.putShort("contact_method_telephone", handlerAddClientMatricula.contact_method_telephone);
                b.putShort("contact_method_mail", handlerAddClientMatricula.contact_method_mail);
                b.putShort("contact_method_sms", handlerAddClientMatricula.contact_method_sms);
                b.putShort("contact_method_postal_mail", handlerAddClientMatricula.contact_method_postal_mail);
                b.putShort("contact_method_whatsapp", handlerAddClientMatricula.contact_method_whatsapp);

                b.putString("vMarca", vspmarca);
                b.putString("vModelo", emodelo.getText().toString());
                b.putString("vModelotaller", emodtectaller.getText().toString());
                b.putString("vcolor", ecolor.getText().toString());
                b.putString("vbastidor", ebastidor.getText().toString());
                b.putString("vlicenseplatedate", eFechaMatriculacion.getText().toString());
                b.putString("vlicense_production_date", eproduction_date.getText().toString());
                b.putString("vwarrantydate", ewarrantydate.getText().toString());
                b.putString("vwarranty_extension_date", ewarranty_extension_date.getText().toString());
                b.putString("vMotorCode", ecodigomotor.getText().toString());
                b.putLong("license_plate_date", license_plate_date);
                b.putLong("license_production_date", license_production_date);
                b.putLong("warranty_date", warranty_date);
                b.putLong("warranty_extension_date", warranty_extension_date);
                b.putShort("client_type", handlerAddClientMatricula.client_type);
                b.putString("vehicle_comments", handlerAddClientMatricula.vehicle_comments);
                b.putString("client_comments", handlerAddClientMatricula.client_comments);
                if (bCheckedFleet)
                    b.putInt("fleet", 1);
                else
                    b.putInt("fleet", 0);


                Intent intent = new Intent();
                intent.putExtras(b);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            // The client search result is checked separately from the branches above. One or more
            // matches open the client list, whose pick comes back in onActivityResult through the
            // "cliente" extra.
            if (handler == handlerGetClient) {
                if (handlerGetClient.getClientes() != null && handlerGetClient.getClientes().size() > 0) {
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Intent intent = new Intent(this, Clientes.class);
                    intent.putExtra("clientes", handlerGetClient.getClientes());
                    startActivityForResult(intent, Globals.CODE_CLIENTES);
                } else {
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // If a document was read and no client matched, every tagged input is cleared
                    // and filled from the OCR fields; the address extension is left empty.
                    if (ocrReader != null) {
                        for (int i = 0; i < etViews.size(); i++) {
                            ((EditText) etViews.get(i)).setText("");
                        }

                        edni.setText(ocrReader.getDniText().trim());
                        enombre.setText(ocrReader.getClientNameText().trim());
                        eapellido1.setText(ocrReader.getClientLastNameText().trim());
                        eapellido2.setText(ocrReader.getClientSecondLastNameText().trim());

                        edireccion.setText(ocrReader.getClientAddressText().trim());
                        eaddress_extension.setText("");
                        ecp.setText(ocrReader.getClientPostalCodeText().trim());

                        epoblacion.setText(ocrReader.getClientCityText().trim());
                        eprovincia.setText(ocrReader.getClientStateText().trim());
                    }

                    Utils.showMessage(getString(R.string.title_cliente_no_existe), getString(R.string.title_ok), this);
                }
            } else if (handler == handlerGetSyncDmsMultipleFieldsData) {
                //Client and vehicle definitions have been downloaded
                Globals.setvClientDefinitions(handlerGetSyncDmsMultipleFieldsData.getClientDefinitions());
                Globals.setvPlateDefinitions(handlerGetSyncDmsMultipleFieldsData.getPlateDefinitions());

                //Gets extra fields
                getExtraFieldData();
                changeFieldProperties();
            } else if (handler == handlerGetSyncDmsExtraFieldsData) {
                Globals.setvClientVehicleExtraFields(handlerGetSyncDmsExtraFieldsData.getFields());
                extra_fields = handlerGetSyncDmsExtraFieldsData.getFields();

                //Ya se obtuvieron los campos extras, quiere decir que se terminó el proceso!
                if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                    DMSprogressDialog.dismiss();
                    DMSprogressDialog = null;
                }
            } else if (handler == handlerGetModels) {
                modelAdapter.clear();
                for (int i = 0; i < handlerGetModels.getModel().size(); i++) {
                    modelAdapter.add(handlerGetModels.getModel().get(i).getModel());
                }
                modelAdapter.notifyDataSetChanged();

                modelsList = handlerGetModels.getModel();

                if (bModelsFirstTime) {
                    // The loop bound comes from the adapter count, which equals the size of
                    // modelsList because both were filled from the same result.
                    int count = emodelo.getAdapter().getCount();
                    for (int i = 0; i < count; i++) {
                        if (modelsList.get(i).getModel().equalsIgnoreCase(emodelo.getText().toString())) {
                            model_id = modelsList.get(i).getId();
                            break;
                        }
                    }
                } else {
                    if (!Utils.checkActivityIsFinishing(this))
                        emodelo.showDropDown();
                }
                bModelsFirstTime = false;
                bSearchingModel = false;

                //Obtiene el tipo de motor
                getMotorType();
            }


        } else {
            // Cancelled requests are ignored. Utils.checkAccess always runs first, then known
            // error codes from the update and search requests get specific messages.
            if (!handler.getCancelled()) {
                Utils.checkAccess(this, handler);
                if (handler == handlerUpdateClient) {
                    // The duplicate and required VAT errors show the id-exists message only when
                    // the server names vat_number as the failing field.
                    if (handler.getErrorMessage() != null
                            && (handler.getErrorMessage().equalsIgnoreCase("00010_ELEMENT_ALREADY_EXISTS")
                            || handler.getErrorMessage().equalsIgnoreCase("02030_VAT_NUMBER_IS_REQUIRED"))
                            && handler.getField().equalsIgnoreCase("vat_number")) {

                        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        Utils.showMessage(getString(R.string.title_cif_exists), getString(R.string.title_ok), this);
                    } else if (handler.getErrorMessage() != null
                            && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER")
                            && handler.getField().equalsIgnoreCase("postal_code")) {

                        Utils.showMessage(getString(R.string.title_incorrect_postal_code), getString(R.string.title_ok), this);

                    } else if (handler.getErrorMessage() != null) {
                        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                            DMSprogressDialog.dismiss();
                            DMSprogressDialog = null;
                        }

                        Utils.showMessage(handler.getErrorMessage(), getString(R.string.title_ok), this);
                    }
                } else if (handler == handlerGetClient) {
                    // A not-found search either prefills the fields from the OCR reader or, when
                    // no document was read, shows the not-found message.
                    if (handler.getErrorMessage() != null
                            && handler.getErrorMessage().equalsIgnoreCase("00008_ELEMENT_NOT_FOUND")) {

                        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if (ocrReader != null) {
                            for (int i = 0; i < etViews.size(); i++) {
                                ((EditText) etViews.get(i)).setText("");
                            }

                            edni.setText(ocrReader.getDniText().trim());
                            enombre.setText(ocrReader.getClientNameText().trim());
                            eapellido1.setText(ocrReader.getClientLastNameText().trim());
                            eapellido2.setText(ocrReader.getClientSecondLastNameText().trim());

                            edireccion.setText(ocrReader.getClientAddressText().trim());
                            eaddress_extension.setText("");
                            ecp.setText(ocrReader.getClientPostalCodeText().trim());

                            epoblacion.setText(ocrReader.getClientCityText().trim());
                            eprovincia.setText(ocrReader.getClientStateText().trim());
                        } else {
                            Utils.showMessage(getString(R.string.title_cliente_no_existe), getString(R.string.title_ok), this);
                        }
                    }
                }
            }
        }

        // Handler references are cleared after every callback so later callbacks cannot match
        // them. bSearchingModel is also cleared on failure so typing can start a new model search.
        if (handler == handlerGetMotorType) {
            handlerGetMotorType = null;
        }
        if (handler == this.handlerUpdateClient) {
            handlerUpdateClient = null;
        }
        if (handler == this.handlerGetClient) {
            handlerGetClient = null;
        }
        if (handler == this.handlerAddClientMatricula) {
            handlerAddClientMatricula = null;
        }
        if (handler == handlerGetModels) {
            handlerGetModels = null;
            bSearchingModel = false;
        }
        // On a failed definitions or extra-fields request the DMS dialog closes here, because the
        // success branch that would close it does not run.
        if (!success && (handler == handlerGetSyncDmsMultipleFieldsData || handler == handlerGetSyncDmsExtraFieldsData)
                && !Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
            DMSprogressDialog.dismiss();
            DMSprogressDialog = null;
        }
        // Runs after every callback, success or failure, so progressDialog never stays open past a
        // finished request. DMSprogressDialog is closed by the extra fields result, the update
        // error path, or a failed DMS definitions or extra fields request.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Clears the chosen methods both on screen and in the flags that are sent on save.
     */
    private void clearContactMethod() {
        eContactMethod.setText("");
        contact_method_mail = 0;
        contact_method_telephone = 0;
        contact_method_sms = 0;
        contact_method_postal_mail = 0;
        contact_method_whatsapp = 0;
    }

    //Método que comprobará si se ha modificado alguna información del cliente antes de cerrar la pantalla
    private void checkChanges() {
        //En sistema Global, únicamente se modifica el código de motor
        if ((Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) && !bReadOnly){
            // For the special DMS types in an editable screen, closeGlobalDms also compares the
            // vehicle fields the user can edit there.
            closeGlobalDms();
        }
        else {
            // With no country selected nothing happens, and the screen stays open.
            Country cp = (Country) spCountry.getSelectedItem();

            if (cp != null) {
                // Every field must equal its baseline for a direct close. The production date
                // counts only when IsVGF is true, and the mobile is compared with
                // ccpmovil.sameNumbers so the prefix formatting does not matter.
                if (enombre.getText().toString().compareTo(vnombre) == 0 && edireccion.getText().toString().compareTo(vdireccion) == 0 && eaddress_extension.getText().toString().compareTo(vaddress_extension) == 0 &&
                        ecp.getText().toString().compareTo(vcp) == 0 && etelefono.getText().toString().compareTo(vtelefono) == 0 && ccpmovil.sameNumbers(vmovil) && edni.getText().toString().compareTo(vdni) == 0 &&
                        epoblacion.getText().toString().compareTo(vpobla) == 0 && ecorreo1.getText().toString().compareTo(vcorreo1) == 0 && eapellido1.getText().toString().compareTo(vapellido1) == 0 &&
                        eapellido2.getText().toString().compareTo(vapellido2) == 0 && eprovincia.getText().toString().compareTo(vprovincia) == 0 && country_id == firstCountry &&
                        eempresa.getText().toString().compareTo(vempresa) == 0 && eFechaMatriculacion.getText().toString().compareTo(vlicenseplatedate) == 0 &&
                        (!CheckDealerType.Companion.IsVGF(this, company_id) || eproduction_date.getText().toString().compareTo(vlicense_production_date)== 0) && ebirth_date.getText().toString().compareTo(vbirth_date) == 0 &&
                        ewarrantydate.getText().toString().compareTo(vwarrantydate) == 0 && ewarranty_extension_date.getText().toString().compareTo(vwarranty_extension_date) == 0 &&
                        bOriginalFleet == bCheckedFleet && ecodigomotor.getText().toString().compareTo(vMotorCode) == 0){
                    close();
                }
                else{
                    //Si se han modificado los datos, se muestra una popup para que el usuario confirme que realmente se desean descartar los datos
                    DialogInterface.OnClickListener listenerYes = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            close();
                        }
                    };

                    DialogInterface.OnClickListener listenerNo = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    };

                    // Choosing no only dismisses the prompt and keeps every edit on screen.
                    Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.si), listenerYes, getString(R.string.no), listenerNo, false);

                }
            }
        }
    }

    private void close(){
        this.finish();
    }

    //Anulamos el botón back
    @Override
    public void onBackPressed() {
       // Back goes through the same change check as the close button, so unsaved edits ask for
       // confirmation.
       checkChanges();
    }

    /**
     * Converts 10 dp to pixels with rounding. For example, at a density of 2.0 it gives (int)(20 +
     * 0.5) = 20 px on the left and right.
     */
    private void setViewPaddings(View v) {
        float scale = getResources().getDisplayMetrics().density;
        int pxpadding = (int) (10 * scale + 0.5f);
        v.setPadding(pxpadding, 0, pxpadding, 0);
    }

    /**
     * Only firstname, address, address_extension, telephone, vat_number and state are checked; any
     * other name passes. A value fails when it is empty or longer than the definition's length,
     * for example "" with length 40. A failure shows the required-fields message and focuses the
     * field.
     */
    public boolean checkClientField(FieldDefinition definition){
        boolean vreturn = true;

        //Depende del nombre del campo, comprobaremos el valor introducido en el mismo
        if (definition.getName().equalsIgnoreCase("firstname")){
            String mString = enombre.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                enombre.requestFocus();
            }
        }
        else if (definition.getName().equalsIgnoreCase("address")){
            String mString = edireccion.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                edireccion.requestFocus();
            }
        }
        else if (definition.getName().equalsIgnoreCase("address_extension")){
            String mString = eaddress_extension.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                eaddress_extension.requestFocus();
            }
        }
        else if (definition.getName().equalsIgnoreCase("telephone")){
            String mString = etelefono.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                etelefono.requestFocus();
            }
        }
        else if (definition.getName().equalsIgnoreCase("vat_number")){
            String mString = edni.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                edni.requestFocus();
            }
        }
        else if (definition.getName().equalsIgnoreCase("state")){
            String mString = eprovincia.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                eprovincia.requestFocus();
            }
        }

        return vreturn;
    }

    /**
     * Stops at the first required definition that fails, so only one message is shown. With no
     * definitions loaded the result is true.
     */
    public boolean checkDmsValues(){
        boolean vreturn = true;

        if (Globals.getvClientDefinitions()!=null){
            for (int i = 0; i < Globals.getvClientDefinitions().size(); i++) {
                FieldDefinition mclientDefinition = Globals.getvClientDefinitions().get(i);
                if (mclientDefinition.getRequired())
                    if (!checkClientField(mclientDefinition)) {
                        vreturn = false;
                        break;
                    }
            }
        }

        return vreturn;
    }

    /**
     * Appends the extra-flagged client and plate definitions to extra_fields without clearing it
     * first, sends them, and shows the DMS dialog unless one is already open. Both global
     * definition lists must be non-null here.
     */
    private void getExtraFieldData(){
        for (int i = 0; i < Globals.getvClientDefinitions().size(); i++) {
            FieldDefinition mclientDefinition = Globals.getvClientDefinitions().get(i);
            if (mclientDefinition.getExtra())
                extra_fields.add(mclientDefinition);
        }
        for (int i = 0; i < Globals.getvPlateDefinitions().size(); i++) {
            FieldDefinition mplateDefinition = Globals.getvPlateDefinitions().get(i);
            if (mplateDefinition.getExtra())
                extra_fields.add(mplateDefinition);
        }
        handlerGetSyncDmsExtraFieldsData = new SyncHandlerGetSyncDmsExtraFieldsData(this,this);
        handlerGetSyncDmsExtraFieldsData.setFields(extra_fields);
        handlerGetSyncDmsExtraFieldsData.start();

        if (DMSprogressDialog == null) {
            DialogInterface.OnCancelListener OnCancelListener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            };
            DMSprogressDialog = Utils.showNewProgressDialog(this, DMSprogressDialog, getString(R.string.titulo6));
        }
    }

    /**
     * For each client definition it can add an asterisk to the label, set a length filter, and
     * lock the field when IsVGF is true. Some length filters apply only below a fixed size; for
     * example, lastname with length 40 gets a 40-character filter, while length 60 gets none.
     */
    public void changeFieldProperties(){
        TextView tvenombre = findViewById(R.id.tvenombre);
        TextView tvdireccion = findViewById(R.id.tvdireccion);
        TextView tvaddress_extension = findViewById(R.id.tvaddress_extension);
        TextView tvTelefono = findViewById(R.id.tvTelefono);
        TextView tvedni = findViewById(R.id.tvedni);
        TextView tveapellido1 = findViewById(R.id.tveapellido1);
        TextView tveapellido2 = findViewById(R.id.tveapellido2);
        TextView tvcp = findViewById(R.id.tvcp);
        TextView tvPoblacion = findViewById(R.id.tvPoblacion);
        TextView tvEmail = findViewById(R.id.tvEmail);
        TextView tvempresa = findViewById(R.id.tvempresa);
        TextView tvmovil = findViewById(R.id.tvmovil);
        TextView tvprovincia = findViewById(R.id.tvprovincia);
        TextView tvCountry = findViewById(R.id.tvCountry);

        if (Globals.isParaguay()||Globals.isPanama())
            tvedni.setText("RUC");

        for (int i = 0; i < Globals.getvClientDefinitions().size(); i++){
            FieldDefinition mclientDefinition = Globals.getvClientDefinitions().get(i);
            if (mclientDefinition.getName().equalsIgnoreCase("firstname")){
                if (mclientDefinition.getRequired())
                    tvenombre.setText("* " + tvenombre.getText().toString().trim());

                if (mclientDefinition.getLength() < 80)
                    Utils.setFilter(enombre, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    enombre.setEnabled(false);
                    enombre.setFocusable(false);
                    enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("address")){
                if (mclientDefinition.getRequired())
                    tvdireccion.setText("* " + tvdireccion.getText().toString().trim());
                Utils.setFilter(edireccion, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    edireccion.setEnabled(false);
                    edireccion.setFocusable(false);
                    edireccion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("address_extension")){
                if (mclientDefinition.getRequired())
                    tvaddress_extension.setText("* " + tvaddress_extension.getText().toString().trim());
                Utils.setFilter(eaddress_extension, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    eaddress_extension.setEnabled(false);
                    eaddress_extension.setFocusable(false);
                    eaddress_extension.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("telephone")){
                if (mclientDefinition.getRequired())
                    tvTelefono.setText("* " + tvTelefono.getText().toString().trim());
                if (mclientDefinition.getLength() < 30)
                    Utils.setFilter(etelefono, new InputFilter.LengthFilter(mclientDefinition.getLength()));
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("vat_number")){
                // The asterisk is added only in required-id mode 0, because modes 1 and 3 were
                // already marked in onCreate.
                if (Globals.getvRequiredId() == 0 && mclientDefinition.getRequired())
                    tvedni.setText("* " + tvedni.getText().toString().trim());
                if (mclientDefinition.getLength() < 20)
                    Utils.setFilter(edni, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    edni.setEnabled(false);
                    edni.setFocusable(false);
                    edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("lastname")){
                if (mclientDefinition.getRequired())
                    tveapellido1.setText("* " + tveapellido1.getText().toString().trim());
                if (mclientDefinition.getLength() < 50)
                    Utils.setFilter(eapellido1, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    eapellido1.setEnabled(false);
                    eapellido1.setFocusable(false);
                    eapellido1.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("secondlastname")){
                if (mclientDefinition.getRequired())
                    tveapellido2.setText("* " + tveapellido2.getText().toString().trim());
                if (mclientDefinition.getLength() < 50)
                    Utils.setFilter(eapellido2, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    eapellido2.setEnabled(false);
                    eapellido2.setFocusable(false);
                    eapellido2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("postal_code")){
                if (mclientDefinition.getRequired())
                    tvcp.setText("* " + tvcp.getText().toString().trim());
                if (mclientDefinition.getLength() < 10)
                    Utils.setFilter(ecp, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    ecp.setEnabled(false);
                    ecp.setFocusable(false);
                    ecp.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("city")){
                if (mclientDefinition.getRequired())
                    tvPoblacion.setText("* " + tvPoblacion.getText().toString().trim());
                Utils.setFilter(epoblacion, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    epoblacion.setEnabled(false);
                    epoblacion.setFocusable(false);
                    epoblacion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("mail")){
                if (mclientDefinition.getRequired())
                    tvEmail.setText("* " + tvEmail.getText().toString().trim());
                Utils.setFilter(ecorreo1, new InputFilter.LengthFilter(mclientDefinition.getLength()));
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("company")){
                if (mclientDefinition.getRequired())
                    tvempresa.setText("* " + tvempresa.getText().toString().trim());
                Utils.setFilter(eempresa, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    eempresa.setEnabled(false);
                    eempresa.setFocusable(false);
                    eempresa.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("mobile")){
                if (mclientDefinition.getRequired())
                    tvmovil.setText("* " + tvmovil.getText().toString().trim());
                Utils.setFilter(emovil, new InputFilter.LengthFilter(mclientDefinition.getLength()));
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("state")){
                if (mclientDefinition.getRequired())
                    tvprovincia.setText("* " + tvprovincia.getText().toString().trim());
                Utils.setFilter(eprovincia, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    eprovincia.setEnabled(false);
                    eprovincia.setFocusable(false);
                    eprovincia.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("country")){
                if (mclientDefinition.getRequired())
                    tvCountry.setText("* " + tvCountry.getText().toString().trim());
            }
        }
    }

    /**
     * Locks the identity, address and date fields, and hides the search filter group so no other
     * client can be loaded in this mode.
     */
    public void disabledFields() {
        enombre.setEnabled(false);
        enombre.setFocusable(false);
        enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        edireccion.setEnabled(false);
        edireccion.setFocusable(false);
        edireccion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        eaddress_extension.setEnabled(false);
        eaddress_extension.setFocusable(false);
        eaddress_extension.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        edni.setEnabled(false);
        edni.setFocusable(false);
        edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));


        eapellido1.setEnabled(false);
        eapellido1.setFocusable(false);
        eapellido1.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        eapellido2.setEnabled(false);
        eapellido2.setFocusable(false);
        eapellido2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        ecp.setEnabled(false);
        ecp.setFocusable(false);
        ecp.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        epoblacion.setEnabled(false);
        epoblacion.setFocusable(false);
        epoblacion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        eempresa.setEnabled(false);
        eempresa.setFocusable(false);
        eempresa.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        eprovincia.setEnabled(false);
        eprovincia.setFocusable(false);
        eprovincia.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        eFechaMatriculacion.setEnabled(false);
        eFechaMatriculacion.setFocusable(false);
        eFechaMatriculacion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        ewarrantydate.setEnabled(false);
        ewarrantydate.setFocusable(false);
        ewarrantydate.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        ewarranty_extension_date.setEnabled(false);
        ewarranty_extension_date.setFocusable(false);
        ewarranty_extension_date.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        // Hide the filter group
        Group cGroupobtnfiltersadd = (Group) findViewById(R.id.gFiltro);
        if (cGroupobtnfiltersadd != null) {
            cGroupobtnfiltersadd.setVisibility(View.GONE);
            cGroupobtnfiltersadd.setFocusable(false);
        }
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        // Clears the matching handler reference and passes the handler's error message to
        // Utils.parseHandlerMessage.
        if (handler == handlerGetMotorType) {
            handlerGetMotorType = null;
        }
        if (handler == handlerUpdateClient) {
            handlerUpdateClient = null;
        }
        if (handler == handlerGetClient) {
            handlerGetClient = null;
        }
        if (handler == handlerAddClientMatricula) {
            handlerAddClientMatricula = null;
        }
        if (handler == handlerGetModels) {
            handlerGetModels = null;
        }

        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }



    @Override
    public void onActivityResult(final int code, final int resultCode, final Intent intent) {
        // Code 22 only re-arms openfirst, the guard for the history screen.
        if (code == 22) {
            openfirst = true;
        }
        // Each date branch sets the picker latch again, even when the picker was cancelled. The
        // registration, birth and extension dates are converted with the GMT shift, while the
        // warranty and production dates are not.
        if (code == 77) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (noOfTimesCalled % 2 == 0) {
                            String sfecha = extras.getString("fecha");
                            fechaMatriculacion = sfecha;
                            eFechaMatriculacion.setText(Utils.getDateTimeFormat(sfecha, this));
                            sFechaMatriculacion = sfecha;
                            license_plate_date = Utils.convertToGMT(Utils.geDateFromString(sfecha)).getTime() / 1000;
                            eFechaMatriculacion.clearFocus();
                            // After the registration date, focus moves to the warranty date and
                            // the keyboard opens if it was closed.
                            if (!keyboardIsShown)
                                Utils.showKeyboard(this);
                            ewarrantydate.setFocusableInTouchMode(true);
                            ewarrantydate.requestFocus();
                            noOfTimesCalled = 1;
                        }
                        noOfTimesCalled++;
                    }

                }
            }
        } else if (code == 117) {
            // The birth date branch stores the epoch seconds and raw string but does not move
            // focus.
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (noOfTimesCalled % 2 == 0) {
                            String sfecha = extras.getString("fecha");
                            birth_date = Utils.convertToGMT(Utils.geDateFromString(sfecha)).getTime() / 1000;
                            ebirth_date.setText(Utils.getDateTimeFormat(sfecha, this));
                            sbirth_date = sfecha;
                            ebirth_date.clearFocus();
                            noOfTimesCalled = 1;
                        }
                        noOfTimesCalled++;
                    }
                }
            }
        } else if (code == 78) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (noOfTimesCalled % 2 == 0) {
                            String sfecha = extras.getString("fecha");
                            warranty_date = Utils.geDateFromString(sfecha).getTime() / 1000;
                            ewarrantydate.setText(Utils.getDateTimeFormat(sfecha, this));
                            sWarrantyDate = sfecha;
                            ewarrantydate.clearFocus();
                            if (!keyboardIsShown)
                                Utils.showKeyboard(this);
                            // After the warranty date, focus moves to the id field.
                            edni.setFocusableInTouchMode(true);
                            edni.requestFocus();
                            noOfTimesCalled = 1;
                        }
                        noOfTimesCalled++;
                    }

                }
            }
        } else if (code == 133) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (noOfTimesCalled % 2 == 0) {
                            String sfecha = extras.getString("fecha");
                            warranty_extension_date = Utils.convertToGMT(Utils.geDateFromString(sfecha)).getTime() / 1000;
                            ewarranty_extension_date.setText(Utils.getDateTimeFormat(sfecha, this));
                            sWarranty_extension_date = sfecha;
                            ewarranty_extension_date.clearFocus();
                            if (!keyboardIsShown)
                                Utils.showKeyboard(this);
                            etVehicleComments.setFocusableInTouchMode(true);
                            etVehicleComments.requestFocus();
                            noOfTimesCalled = 1;
                        }
                        noOfTimesCalled++;
                    }

                }
            }
        } else if (code == 120) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (noOfTimesCalled % 2 == 0) {
                            String sfecha = extras.getString("fecha");
                            production_date = sfecha;
                            eproduction_date.setText(Utils.getDateTimeFormat(Utils.geDateFromString(sfecha), this).trim());
                            sproduction_date = sfecha;
                            license_production_date = Utils.geDateFromString(sfecha).getTime() / 1000;
                            eproduction_date.clearFocus();
                            if (!keyboardIsShown)
                                Utils.showKeyboard(this);
                            etVehicleComments.setFocusableInTouchMode(true);
                            etVehicleComments.requestFocus();
                            noOfTimesCalled = 1;
                        }
                        noOfTimesCalled++;
                    }

                }
            }
        }
        // Any return from the contact method screen re-enables its tap. Only an OK result replaces
        // the five flags and rebuilds the text.
        if (code == 84) {
            contactmethod_press = false;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    contact_method_mail = intent.getExtras().getShort("contact_method_mail");
                    contact_method_telephone = intent.getExtras().getShort("contact_method_telephone");
                    contact_method_sms = intent.getExtras().getShort("contact_method_sms");
                    contact_method_postal_mail = intent.getExtras().getShort("contact_method_postal_mail");
                    contact_method_whatsapp = intent.getExtras().getShort("contact_method_whatsapp");
                }
                ProcessContactMethods();
            }
        }

        // A client picked from the search list replaces the client fields and sets client_id, so
        // the next save updates that client.
        if (code == 38) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {

                    if (intent.getExtras().getParcelable("cliente") != null) {
                        ifs.ra.obj.Client client = intent.getExtras().getParcelable("cliente");

                        if (client != null) {

                            this.client_id = client.getId();

                            edni.setText(client.getVat_number().trim());
                            enombre.setText(client.getFirstname().trim());
                            edireccion.setText(client.getdireccion().trim());
                            eaddress_extension.setText(client.getaddress_extension().trim());
                            ecp.setText(client.getCodigoPostal().trim());
                            etelefono.setText(client.getTelephone().trim());
                            ccpmovil.setFullNumber(client.getMobile().trim());
                            epoblacion.setText(client.getCity().trim());
                            eprovincia.setText(client.getState().trim());
                            ecorreo1.setText(client.getMail().trim());
                            eapellido1.setText(client.getLastname().trim());
                            eapellido2.setText(client.getSecondlastname().trim());
                            eempresa.setText(client.getCompany().trim());
                            // The country is reselected from the current country_id and vcountry;
                            // nothing from the picked client feeds into it.
                            if (vcountry.equalsIgnoreCase("España") || vcountry.equalsIgnoreCase("Espanya")) {
                                this.country_id = 199L;
                                vcountry = "Spain";
                            }

                            // The last matching index wins, and with no match the first country is
                            // selected.
                            if (this.country_id > 0 && country_list != null) {
                                int position = 0;
                                for (int j = 0; j < country_list.size(); j++) {
                                    if (country_list.get(j).getId() == this.country_id) {
                                        position = j;
                                    }
                                }
                                spCountry.setSelection(position, true);
                                CheckBtnScanDniVisibility();
                            }

                            // Languages are matched by abbreviation, ignoring case. With no match the
                            // first language is selected.
                            int pos_country = 0;
                            for (int m = 0; m < languages.size(); m++) {
                                if (languages.get(m).getAbbrevation().equalsIgnoreCase(client.lang)) {
                                    pos_country = m;
                                }
                            }
                            splang.setSelection(pos_country, true);

                            for (int l = 0; l < contact_methods.size(); l++) {
                                contact_methods.get(l).getId();
                            }
                            // Sets the client type spinner to the picked client's type, which also
                            // shows or hides the name and company groups.
                            ProcessClientTypes(client.type);

                            // The picked client's read-only flag locks or unlocks the client
                            // fields, while search stays available so another client can be
                            // chosen.
                            if (client.getReadOnly() == 1) {
                                bReadOnly = true;
                                readOnlyClient = true;
                                lockFieldsReadOnly(true, true);
                            } else {
                                bReadOnly = false;
                                readOnlyClient = false;
                                lockFieldsReadOnly(false, true);
                            }

                        }
                    }

                }
            }
        }

        // openfirst is re-armed whatever the result. Tapping a match appends it with a space and
        // trims the result, for example "Brakes" and " noisy " give "Brakes noisy".
        if (code == REQUEST_CODE_CLIENT_COMMENTS_SPEAK || code == REQUEST_CODE_VEHICLE_COMMENTS_SPEAK) {
            openfirst = true;
            if (resultCode == RESULT_OK) {
                //Si viene del speech to text
                matches_text = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                match_text_dialog = new Dialog(this);
                match_text_dialog.setContentView(R.layout.dialog_matches_frag);
                match_text_dialog.setTitle("Select Matching Text");
                ListView textlist = (ListView) match_text_dialog.findViewById(R.id.list);
                matches_text = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, matches_text);
                textlist.setAdapter(adapter);
                textlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (code == REQUEST_CODE_CLIENT_COMMENTS_SPEAK) {
                            etClientComments.setText(etClientComments.getText().toString() + " " + matches_text.get(position).trim());
                            etClientComments.setText(etClientComments.getText().toString().trim());
                        } else {
                            etVehicleComments.setText(etVehicleComments.getText().toString() + " " + matches_text.get(position).trim());
                            etVehicleComments.setText(etVehicleComments.getText().toString().trim());
                        }

                        if (!Utils.checkActivityIsFinishing(Infodatoscliente.this)) {
                            if (match_text_dialog != null)
                                match_text_dialog.dismiss();
                        }
                    }
                });
                match_text_dialog.show();
            }

        }

        // Only an OK photo result starts OCR, which ends in onFinishOCR.
        if (code == Globals.CODE_CAMERA_SHOT_REQUEST) {
            if (resultCode == RESULT_OK) {
                OCR.readerProcess(this);
            }
        }

    }

    /**
     * Searches by the filter text. The dialog opens after the request starts and closes in
     * syncDone.
     */
    private void searchClient() {
        handlerGetClient = new SyncHandlerGetClient(this, this);
        handlerGetClient.setFiltro(efiltro.getText().toString());
        handlerGetClient.start();

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, this.getString(R.string.title_buscando_cliente));
    }

    /**
     * INVISIBLE keeps the filter row's space in the layout. Individual clients also lock both
     * surnames; entities lock only the type, id and name.
     */
    private void hideClientFilter() {
        efiltro.setVisibility(View.INVISIBLE);
        tvefiltro.setVisibility(View.INVISIBLE);
        tvefiltro.setFocusable(false);
        if (btnbuscar != null)
            btnbuscar.setVisibility(View.INVISIBLE);

        if(btnScanDni != null )
            btnScanDni.setVisibility(View.INVISIBLE);

        short type = (short) client_type_adapter.getItem(spClientType.getSelectedItemPosition()).getId();

        if (type == 0)
        {

            spClientType.setEnabled(false);
            spClientType.setFocusable(false);
            spClientType.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

            edni.setEnabled(false);
            edni.setFocusable(false);
            edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

            enombre.setEnabled(false);
            enombre.setFocusable(false);
            enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

            eapellido1.setEnabled(false);
            eapellido1.setFocusable(false);
            eapellido1.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

            eapellido2.setEnabled(false);
            eapellido2.setFocusable(false);
            eapellido2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        } else {
            spClientType.setEnabled(false);
            spClientType.setFocusable(false);
            spClientType.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

            edni.setEnabled(false);
            edni.setFocusable(false);
            edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

            enombre.setEnabled(false);
            enombre.setFocusable(false);
            enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        }

    }


    /**
     * Definitions and extra fields cached in Globals are reused directly. Otherwise both are
     * downloaded, starting with the definitions, under the DMS dialog.
     */
    private void getMutipleFields(){
        if (Globals.getvClientDefinitions() != null && Globals.getvClientDefinitions().size() > 0
                && Globals.getvClientVehicleExtraFields() != null) {
            extra_fields = Globals.getvClientVehicleExtraFields();
            changeFieldProperties();
        } else {
            handlerGetSyncDmsMultipleFieldsData = new SyncHandlerGetSyncDmsMultipleFieldsData(Infodatoscliente.this, this);
            handlerGetSyncDmsMultipleFieldsData.start();
            DialogInterface.OnCancelListener canceldmslistener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            };
            DMSprogressDialog = Utils.showNewProgressDialog(Infodatoscliente.this, DMSprogressDialog, getString(R.string.titulo6));
        }
    }



    /**
     * A new adapter is built on every call, and the type value is used as the spinner position,
     * which works because id 0 sits at position 0 and id 1 at position 1. A negative type leaves
     * the current selection.
     */
    private void ProcessClientTypes(Short selectedType) {

        client_type_adapter = new ClientTypeAdapter(Infodatoscliente.this);
        client_type_adapter.setNotifyOnChange(true);

        client_type_adapter.clear();
        ClientType ct_1 = new ClientType();
        ct_1.setId(0L);
        ct_1.setDescription(getString(R.string.title_client_individual));
        client_type_adapter.add(ct_1);

        ClientType ct_2 = new ClientType();
        ct_2.setId(1L);
        ct_2.setDescription(getString(R.string.title_client_entity));
        client_type_adapter.add(ct_2);

        client_type_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spClientType.setAdapter(client_type_adapter);
        client_type_adapter.notifyDataSetChanged();


        spClientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                checkClientTypeViews(pos);
                if (parent.getChildAt(0) != null) {
                    TextView tv = (TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Infodatoscliente.this.getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (selectedType >= 0)
            spClientType.setSelection(selectedType, true);

    }

    // 0 = individual client, 1 = entity
    private void checkClientTypeViews(final int selectedType) {
        // Individual clients see company, surnames and birth date, with the first surname marked
        // required. In the GB setting the id field and second surname are hidden. Entities hide
        // those groups and mark the name as required.
        eempresa = findViewById(R.id.eempresa);
        eempresa.setSingleLine(true);
        enombre = findViewById(R.id.enombre);
        enombre.setSingleLine(true);
        eapellido1 = findViewById(R.id.eapellido1);
        eapellido1.setSingleLine(true);
        eapellido2 = findViewById(R.id.eapellido2);
        eapellido2.setSingleLine(true);

        Group gEmpresa = findViewById(R.id.gEmpresa);
        Group gApellido1 = findViewById(R.id.gApellido1);
        Group gApellido2 = findViewById(R.id.gApellido2);
        if (selectedType == 0) {
            gEmpresa.setVisibility(View.VISIBLE);
            gEmpresa.setFocusable(true);
            gEmpresa.setFocusableInTouchMode(true);

            gApellido1.setVisibility(View.VISIBLE);
            gApellido1.setFocusable(true);
            gApellido1.setFocusableInTouchMode(true);

            if (Globals.isGb()) {
                ((TextView) findViewById(R.id.tvedni)).setVisibility(View.GONE);
                edni.setVisibility(View.GONE);
                gApellido2.setVisibility(View.GONE);
            } else {
                gApellido2.setVisibility(View.VISIBLE);
                gApellido2.setFocusable(true);
                gApellido2.setFocusableInTouchMode(true);
            }

            tvbirth_date.setVisibility(View.VISIBLE);
            ebirth_date.setVisibility(View.VISIBLE);

            tvenombre.setText(getString(R.string.nombre).trim());
            Utils.textViewUpperCase(tvenombre);

            tveapellido1.setText("* " + getString(R.string.apellido1).trim());
            Utils.textViewUpperCase(tveapellido1);
        } else if (selectedType == 1) {
            gEmpresa.setVisibility(View.GONE);
            gEmpresa.setFocusable(false);

            gApellido1.setVisibility(View.GONE);
            gApellido1.setFocusable(false);
            gApellido2.setVisibility(View.GONE);
            gApellido2.setFocusable(false);
            tvbirth_date.setVisibility(View.GONE);
            ebirth_date.setVisibility(View.GONE);

            tvenombre.setText("* " + getString(R.string.nombre).trim());
            Utils.textViewUpperCase(tvenombre);

            tveapellido1.setText(getString(R.string.apellido1).trim());
            Utils.textViewUpperCase(tveapellido1);
        }
    }

    @Override
    public void onFinishOCR() {
           // Only this reader type feeds the id text into the filter and starts a client search.
           if (ocrReader != null && ocrReader.getReaderType() == 101) {
                efiltro.setText(ocrReader.getDniText().trim());
                searchClient();
           }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A denied or empty result disables the scan button.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            btnScanDni.setEnabled(true);
        } else {
            btnScanDni.setEnabled(false);
        }
    }

    private void checkPermision() {
        // Asks for the camera only when it is not already granted.
        int result = checkSelfPermission(Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            //If the permission is not granted, request it.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public int getReader_type() {
        // These accessors let the OCR flow read and change reader_type through OCR.OCRListener.
        return reader_type;
    }

    @Override
    public void setReader_type(int reader_type) {
        this.reader_type = reader_type;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // reader_type and the photo path survive recreation, which the camera step can cause.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("filePhotoPath", filePhotoPath);
        savedInstanceState.putInt("reader_type", reader_type);
    }


    @Override
    protected void onResume() {
        // The receiver reacts only to broadcasts whose workfile_id equals the current extension
        // workfile. If the workfile was not closed from the tablet, the message's OK button opens
        // ExScheduler and finishes this screen; otherwise it only resets the closed-from-tablet
        // flag. RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
        super.onResume();
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String message = intent.getStringExtra("message");
                String workfile_id = intent.getStringExtra("workfile_id");
                if (workfile_id.equalsIgnoreCase(Globals.getvExtensionWorkfileId(Infodatoscliente.this) + "")) {
                    if (Globals.getvExtensionClosedFromTablet(Infodatoscliente.this) != 1) {
                        DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent(Infodatoscliente.this, ExScheduler.class);
                                startActivity(intent);
                                Infodatoscliente.this.finish();
                            }
                        };
                        Utils.showMessage(message, Infodatoscliente.this.getString(R.string.ok), Infodatoscliente.this, onclicklistener);
                    } else
                        Globals.setvExtensionClosedFromTablet(Infodatoscliente.this, (short) 0);
                }
            }
        };
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume, so the receiver is active only while the screen is
        // in front.
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores what onSaveInstanceState stored for the OCR flow.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null){
            filePhotoPath = savedInstanceState.getString("filePhotoPath");
            this.reader_type = savedInstanceState.getInt("reader_type");
        }
    }

    /**
     * Non-special DMS types, and any read-only screen, lock the identity and vehicle fields and
     * show brand and motor type as text. The special types unlock them and attach the brand list,
     * model search and motor type spinner.
     */
    private void setGlobalDmsFields() {

        listamotortype = new ArrayList<MotorType>();
        motortype_adapter = new MotorTypeAdapter(Infodatoscliente.this);
        motortype_adapter.setNotifyOnChange(true);
        motortype_adapter.clear();


        if (!(Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) || this.bReadOnly) {
            edni.setEnabled(false);
            edni.setFocusable(false);
            edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            enombre.setEnabled(false);
            enombre.setFocusable(false);
            enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            eapellido1.setEnabled(false);
            eapellido1.setFocusable(false);
            eapellido1.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            eapellido2.setEnabled(false);
            eapellido2.setFocusable(false);
            eapellido2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            emodelo.setEnabled(false);
            emodelo.setFocusable(false);
            emodelo.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            ematricula.setEnabled(false);
            ematricula.setFocusable(false);
            ematricula.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            emarcas.setVisibility(View.GONE);
            emarcas.setFocusable(false);

            spmotortype.setVisibility(View.GONE);
            spmotortype.setFocusable(false);
            etMarcas.setVisibility(View.VISIBLE);
            etMarcas.setFocusable(true);
            etMarcas.setFocusableInTouchMode(true);
            if (vehicle_type_id != Globals.VEHICLE_TYPE_TRAILER) {
                etmotortype.setVisibility(View.VISIBLE);
                etmotortype.setFocusable(true);
                etmotortype.setFocusableInTouchMode(true);
            }
            ecolor.setEnabled(false);
            ecolor.setFocusable(false);
            ecolor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            emodtectaller.setEnabled(false);
            emodtectaller.setFocusable(false);
            emodtectaller.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        } else {
            // The second special type also lets the VIN and client type be edited.
            if (Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) {
                ebastidor.setEnabled(true);
                ebastidor.setFocusableInTouchMode(true);
                ebastidor.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

                spClientType.setEnabled(true);
                spClientType.setFocusable(true);
                spClientType.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            }

            // En las ES GlobalDMS deja modificar el dni y el nombre
            edni.setEnabled(true);
            edni.setFocusable(true);
            edni.setFocusableInTouchMode(true);
            edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            enombre.setEnabled(true);
            enombre.setFocusable(true);
            enombre.setFocusableInTouchMode(true);
            enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            eapellido1.setEnabled(true);
            eapellido1.setFocusable(true);
            eapellido1.setFocusableInTouchMode(true);
            eapellido1.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            eapellido2.setEnabled(true);
            eapellido2.setFocusable(true);
            eapellido2.setFocusableInTouchMode(true);
            eapellido2.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            emodelo.setEnabled(true);
            emodelo.setFocusable(true);
            emodelo.setFocusableInTouchMode(true);
            emodelo.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            ematricula.setEnabled(true);
            ematricula.setFocusable(true);
            ematricula.setFocusableInTouchMode(true);
            ematricula.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

            ecolor.setEnabled(true);
            ecolor.setFocusable(true);
            ecolor.setFocusableInTouchMode(true);
            ecolor.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

            emodtectaller.setEnabled(true);
            emodtectaller.setFocusable(true);
            emodtectaller.setFocusableInTouchMode(true);
            emodtectaller.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

            ecodigomotor.setEnabled(true);
            ecodigomotor.setFocusable(true);
            ecodigomotor.setFocusableInTouchMode(true);
            ecodigomotor.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

            emodelyear.setEnabled(true);
            emodelyear.setFocusable(true);
            emodelyear.setFocusableInTouchMode(true);
            emodelyear.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

            eFechaMatriculacion.setEnabled(true);

            emarcas.setEnabled(true);
            emarcas.setFocusable(true);
            emarcas.setFocusableInTouchMode(true);

            spmotortype.setEnabled(true);
            spmotortype.setFocusable(true);
            spmotortype.setFocusableInTouchMode(true);
            spmotortype.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner));

            etmotortype.setVisibility(View.GONE);
            etmotortype.setFocusable(false);
            spmotortype.setVisibility(View.VISIBLE);
            spmotortype.setFocusable(true);
            spmotortype.setFocusableInTouchMode(true);


            etMarcas.setVisibility(View.GONE);
            etMarcas.setFocusable(false);
            emarcas.setVisibility(View.VISIBLE);
            emarcas.setFocusable(true);
            emarcas.setFocusableInTouchMode(true);

            brandsList = Globals.getvBrands();

            motortype_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
            spmotortype.setAdapter(motortype_adapter);
            // The position indexes listamotortype. Its blank first entry stores an empty code and
            // id 0, so selecting position 0 clears the chosen motor type.
            spmotortype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (listamotortype.size() > 0) {
                        CodeMotorType = listamotortype.get(pos).getCode().toString();
                        motorTypeId = listamotortype.get(pos).getId();
                        etmotortype.setText(listamotortype.get(pos).getDescription());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });

            // While the brand list fills, brand_id is taken from the brand matching vspmarca
            // (ignoring case), but only when no brand id came in the extras.
            if (brandAdapter == null) {
                brandAdapter = new BrandAdapter(Infodatoscliente.this);
                brandAdapter.setNotifyOnChange(true);
                brandAdapter.clear();
                if (brandsList != null) {

                    for (int i = 0; i < brandsList.size(); i++) {
                        brandAdapter.add(brandsList.get(i));
                        if (brandsList.get(i).getBrand().equalsIgnoreCase(vspmarca)) {
                            if (brand_id == 0)
                                brand_id = brandsList.get(i).getId();
                        }
                    }
                }
            }


            // The model adapter is attached first because setMarcaAdapter can call GetIdMarca,
            // which changes emodelo. vModelo is written back last so the brand setup cannot clear
            // it.
            setModelAdapter();

            setMarcaAdapter();

            emodelo.setText(vModelo);
        }
        Utils.hideKeyboard(this);
    }

    /**
     * Matches the brand name exactly, including case. The first match stores brand_id and requests
     * motor types; later matches clear the model and model_id. It returns the matched id, or 0
     * when nothing matches.
     */
    private Long GetIdMarca(String marcas) {
        int i = 0;

        if (brandsList.size() > 0) {
            for (i = 0; i < brandsList.size(); i++) {
                if (brandsList.get(i).getBrand().equals(marcas)) {
                    if (brand_id != brandsList.get(i).getId()) {
                        emodelo.requestFocus();
                        emodelo.setFocusableInTouchMode(true);
                        emodelo.requestFocus();
                    }
                    if (!bFirstTime) {
                        emodelo.setText("");
                        model_id = 0;
                    } else {
                        brand_id = brandsList.get(i).getId();
                        getMotorType();
                        bFirstTime = false;
                    }
                    return brandsList.get(i).getId();
                }
            }
        }
        return 0L;
    }

    /**
     * Compares normalized text by substring, and an empty value lists every brand. For example,
     * "vol" keeps every brand whose normalized name contains "vol".
     */
    private void filter_marca(String value) {
        adapter_marca.clear();
        for (int i = 0; i < brandsList.size(); i++) {
            if (Utils.normalizer_text(brandsList.get(i).getBrand()).indexOf(Utils.normalizer_text(value)) > -1 || value.compareTo("") == 0) {
                adapter_marca.add(brandsList.get(i).getBrand());
            }
        }
    }

    /**
     * Shows suggestions from two characters. When the first letter is typed in lower case, the
     * text is rewritten with a capital, for example "abc" to "Abc", and a one-shot watcher
     * restores the cursor and removes itself. A completed pick moves focus to the model; typing
     * under two characters clears model_id.
     */
    private void setMarcaAdapter()
    {
        emarcas = findViewById(R.id.emarcas);
        emarcas.setThreshold(2);
        emarcas.setSingleLine(true);
        adapter_marca = new Pedirdatos.MarcaAdapter<>(this);
        emarcas.setAdapter(adapter_marca);
        filter_marca("");
        emarcas.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            private final long DELAY = 500; // milliseconds
            int mStart = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                mStart = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(final Editable s)
            {
                String marca = emarcas.getText().toString();
                String cMarca;
                if (marca.length() > 0)
                {
                    cMarca = String.valueOf(marca.charAt(0)).toUpperCase() +
                            marca.substring(1, marca.length());
                }
                else
                {
                    emodelo.setText("");
                    model_id=0;
                    cMarca = "";
                }

                if (!cMarca.equals(emarcas.getText().toString()))
                {
                    emarcas.addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void afterTextChanged(Editable editable)
                        {
                            emarcas.setSelection(mStart);
                            emarcas.removeTextChangedListener(this);
                        }
                    });

                    emarcas.setText(cMarca);
                    brand_id = GetIdMarca(cMarca);
                }

                if (emarcas.isPerformingCompletion())
                {// An item has been selected from the list. Filtered
                    if (marca.compareTo("") != 0)
                    {
                        emodelo.requestFocus();
                        brand_id = GetIdMarca(cMarca);
                    }
                }
                else
                {
                    if (s.length()<2)
                    {
                        model_id = 0;
                    }
                    else
                    {
                        filter_marca(marca);
                    }
                }
            }
        });

        // Tab and the editor action both move focus to the model field.
        emarcas.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_TAB:
                        emodelo.requestFocus();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        emarcas.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                emodelo.requestFocus();
                return true;
            }
        });

        // The brand text is preloaded only when vspmarca matches a listed brand.
        if (GetIdMarca(vspmarca) > 0)
        {
            emarcas.setText(vspmarca);
        }
    }
    /**
     * Typing in the model field waits 500 ms after the first change, then requests models for the
     * current text and brand_id. The TimerTask runs off the UI thread, so the request is posted
     * back with runOnUiThread. bSearchingModel blocks new requests until the result arrives. For
     * example, typing "Ab" sends filter "Ab" about half a second later.
     */
    private void setModelAdapter()
    {
        emodelo = findViewById(R.id.emodelo);
        emodelo.setThreshold(2);
        emodelo.setSingleLine(true);
        modelAdapter = new Pedirdatos.ModelAdapter<>(this);
        emodelo.setAdapter(modelAdapter);
        emodelo.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            private final long DELAY = 500; // milliseconds
            int mStart = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mStart = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(final Editable s) {
                String marca = emodelo.getText().toString();
                String cMarca = marca;
                if (marca.length() > 0)
                {
                    cMarca = String.valueOf(marca.charAt(0)).toUpperCase() +
                            marca.substring(1, marca.length());
                } else {
                    cMarca = "";
                }

                if (!cMarca.equals(emodelo.getText().toString())) {
                    emodelo.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            emodelo.setSelection(mStart);
                            emodelo.removeTextChangedListener(this);
                        }
                    });
                    emodelo.setText(cMarca);
                }
                if (emodelo.isPerformingCompletion())
                {// An item has been selected from the list. Filtered
                    if (marca.compareTo("") != 0)
                    {
                        // Find the selected item in the list.
                        int count = emodelo.getAdapter().getCount();
                        // Walks modelsList up to the adapter count to find the chosen text, then
                        // requests motor types for that model.
                        int i = 0;
                        while (i < count)
                        {
                            Model md = modelsList.get(i);
                            if (md.getModel().equalsIgnoreCase(emodelo.getText().toString())) {
                                model_id = modelsList.get(i).getId();
                                getMotorType();
                                break;
                            }
                            i++;
                        }
                        emodtectaller.requestFocus();
                    }
                } else {// We're typing.
                    // Fewer than two characters means no valid model, so model_id is reset and the
                    // motor types are requested for the brand alone.
                    if (s.length()<2)
                    {
                        model_id = 0;	// Important! It means no valid model selected in the listbox.
                        getMotorType();
                        return;
                    }

                    if (!bSearchingModel)
                    {
                        modelAdapter.clear();
                        bSearchingModel = true;
                        timer.cancel();
                        timer=new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // Request the models on the UI thread after the typing delay
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        String filtro = emodelo.getText().toString();
                                        handlerGetModels = new SyncHandlerGetModelos(Infodatoscliente.this,
                                                Infodatoscliente.this);
                                        handlerGetModels.setFiltro(filtro);
                                        handlerGetModels.setBrand_id(brand_id);
                                        handlerGetModels.start();
                                    }
                                });
                            }
                        };
                        timer.schedule(task,DELAY);
                    }
                }
            }
        });

        emodelo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_TAB:
                        emodtectaller.requestFocus();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        emodelo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                emodtectaller.requestFocus();
                return true;
            }
        });
    }

    private void closeGlobalDms()
    {
        // With no country selected nothing happens, the same as in checkChanges.
        if ((Country) spCountry.getSelectedItem()==null)
        {
            return;
        }

        // Same comparison as checkChanges, plus the plate, brand, model and model year, which
        // these DMS types allow the user to edit.
        if (enombre.getText().toString().compareTo(vnombre)==0 &&
                edireccion.getText().toString().compareTo(vdireccion)==0 &&
                eaddress_extension.getText().toString().compareTo(vaddress_extension)==0 &&
                ecp.getText().toString().compareTo(vcp)==0 &&
                etelefono.getText().toString().compareTo(vtelefono)==0 &&
                ccpmovil.sameNumbers(vmovil) &&
                edni.getText().toString().compareTo(vdni)==0 &&
                epoblacion.getText().toString().compareTo(vpobla)==0 &&
                ecorreo1.getText().toString().compareTo(vcorreo1)==0 &&
                eapellido1.getText().toString().compareTo(vapellido1)==0  &&
                eapellido2.getText().toString().compareTo(vapellido2)==0 &&
                eprovincia.getText().toString().compareTo(vprovincia)==0 &&
                country_id == firstCountry &&
                eempresa.getText().toString().compareTo(vempresa)==0 &&
                eFechaMatriculacion.getText().toString().compareTo(vlicenseplatedate)==0 &&
                (!CheckDealerType.Companion.IsVGF(this, company_id)
                        || eproduction_date.getText().toString().compareTo(vlicense_production_date)==0) &&
                ebirth_date.getText().toString().compareTo(vbirth_date)==0 &&
                ewarrantydate.getText().toString().compareTo(vwarrantydate)==0 &&
                ewarranty_extension_date.getText().toString().compareTo(vwarranty_extension_date)==0 &&
                bOriginalFleet==bCheckedFleet &&
                ecodigomotor.getText().toString().compareTo(vMotorCode)==0 &&
                ematricula.getText().toString().compareTo(vmatricula)==0 &&
                emarcas.getText().toString().compareTo(vspmarca) == 0 &&
                emodelo.getText().toString().compareTo(vModelo) == 0 &&
                enombre.getText().toString().compareTo(vnombre) == 0 &&
                emodelyear.getText().toString().compareTo(vModelYear) == 0)
        {
            close();
        } else {
            final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    close();
                }
            };
            final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessage(this,
                    getString(R.string.title_salir_sin_guardar),
                    getString(R.string.si), positiveListener,
                    getString(R.string.no), negativeListener,
                    false);
        }
    }

    private void getMotorType()
    {
        // A new handler replaces the reference, so a result from an earlier request no longer
        // matches in syncDone and is ignored.
        handlerGetMotorType = new SyncHandlerGetMotorType(this,this);
        handlerGetMotorType.setBrand_id(brand_id);
        handlerGetMotorType.setModel_id(model_id);
        handlerGetMotorType.setLang(Globals.getvLanguage());
        handlerGetMotorType.start();
    }

    private void SelectionSp ()
    {
        // Selects by motorTypeId when it is positive, or else by CodeMotorType. For example, with
        // motorTypeId 0 and a matching code at index 2, motorTypeId takes that entry's id and
        // position 2 is selected. With no match the blank entry at position 0 is selected.
        etmotortype.setText("");
        int sel = 0;
        if (motorTypeId>0)
        {
            if (listamotortype.size()>0) {
                for (int i = 0; i < listamotortype.size(); i++) {
                    if (listamotortype.get(i).getId().equals(motorTypeId))
                    {
                        sel = i;
                        etmotortype.setText(listamotortype.get(i).getDescription());
                        break;
                    }
                }
            }
            spmotortype.setSelection(sel);
        } else {
            if (CodeMotorType != null)
            {
                if (!CodeMotorType.equals("") && listamotortype.size()>0) {
                    for (int i = 0; i < listamotortype.size(); i++) {
                        if (listamotortype.get(i).getCode().equals(CodeMotorType)) {
                            motorTypeId = listamotortype.get(i).getId();
                            etmotortype.setText(listamotortype.get(i).getDescription());
                            sel = i;
                            break;
                        }
                    }
                }
                spmotortype.setSelection(sel);
            }
        }
    }

    @Override
    public String getFilePhotoPath() {
        // These accessors give the OCR flow this activity, its photo path and its reader instance.
        return filePhotoPath;
    }

    @Override
    public Activity getOCRListenerActivity() {
        return this;
    }

    @Override
    public OCR getOcrReader() {
        return ocrReader;
    }

    @Override
    public void setFilePhotoPath(String filePhotoPath) {
        this.filePhotoPath = filePhotoPath;
    }

    @Override
    public void setOcrReader(OCR ocrReader) {
        this.ocrReader = ocrReader;
    }
}
