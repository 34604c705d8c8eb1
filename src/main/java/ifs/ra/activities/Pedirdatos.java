/*
 * Collects client and vehicle data for a reception in a full-screen form, prefills it from the
 * launching intent, a schedule event, DMS vehicle data, plate or VIN lookups, a client search or
 * camera OCR, and submits everything through one add request. onCreate runs getViews to bind views
 * and listeners, then getBundle to read extras into fields and spinners, then optionally starts
 * field-definition, plate and VIN lookups. Every SyncHandler reports to syncDone, which tells
 * requests apart by comparing the handler argument with each handler field and nulls that field
 * once the request finishes. Flags such as addReception_ok, bSearchingModel, vBuscarBastidor and
 * bBuscarMatricula keep a request from starting twice while one is running. Sub-screens for dates,
 * contact methods, client lists, extra fields and speech answer in onActivityResult, and a
 * successful add finishes with RESULT_OK.
 */
package ifs.ra.activities;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.Utils;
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
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.WebhookSync;
import ifs.ra.sync.SyncHandlerAddClientMatricula;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetBastidor;
import ifs.ra.sync.SyncHandlerGetClient;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetModelos;
import ifs.ra.sync.SyncHandlerGetMotorType;
import ifs.ra.sync.SyncHandlerGetSyncDmsExtraFieldsData;
import ifs.ra.sync.SyncHandlerGetSyncDmsMultipleFieldsData;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;
import java.util.List;
import android.content.Intent;
import android.text.InputType;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import ifs.ra.R;
import ifs.ra.Theme;
import java.util.Date;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import ifs.ra.obj.CheckDealerType;
import java.util.Timer;
import java.util.TimerTask;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.speech.RecognizerIntent;
import ifs.ra.obj.Dni;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import android.app.Activity;
import ifs.ra.sync.SyncHandler;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.graphics.drawable.Drawable;
import java.util.Calendar;
import android.util.TypedValue;
import ifs.ra.obj.ClientType;
import android.content.pm.PackageManager;
import android.view.Gravity;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Form activity for client and vehicle data. It receives model lookup results as a
 * SyncHandlerDelegate and scan results as an OCR listener.
 *
 * Screen that collects client and vehicle data for a reception and, once the add request succeeds,
 * returns the plate, its id, VIN, schedule and workfile type to the caller with RESULT_OK. It also
 * receives OCR results through OCR.OCRListener.
 *
 * Client and vehicle data form. onActivityResult routes results by request code: 38 client
 * selection, 84 contact methods, 57 extra fields before saving, 77, 120, 117, 78 and 133 date
 * pickers, the two speech codes, and 62 plate detection.
 *
 * Screen for entering client and vehicle data; required fields and length limits come from the
 * field definitions in Globals, and it receives callbacks from its sync handlers and from OCR.
 */
public class Pedirdatos extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener {

    /**
     * Request code for the camera permission asked for in checkPermision;
     * onRequestPermissionsResult matches it to enable or disable the three scan buttons.
     */
    private static final int CAR_PERMISSION_CAMERA = 1235;

    // Edit text de la matricula
    private EditText ematricula;
    /**
     * spClientType holds the two entries built in ProcessClientTypes, whose positions equal their
     * ids (0 individual, 1 entity). spmotortype positions index listamotortype directly, so the
     * spinner adapter and that list must hold the same entries in the same order.
     */
    private Spinner spCountry,spClientType,splang,spmotortype;
    /**
     * Both auto-complete fields start offering suggestions after two typed characters. Their
     * adapters are filled from outside, by filter_marca for brands and by syncDone for models, not
     * by their own filters.
     */
    private AutoCompleteTextView emodelo,emarcas;
    /**
     * VIN input. addReception requires exactly 17 characters unless vehicle_type is 3, where any
     * length up to 17 passes. Enter or btnbastidor starts a lookup through getBastidor.
     */
    private EditText ebastidor;
    private String sapellido2;
    private ImageButton btnAddReceptionType,btnScanDni,btnScanPlate,btnScanVin;
    /**
     * Vehicle parcel passed as the "dms_vehicle" extra; loadDMSVehicle copies it into the form in
     * DMS modes 3, 4 and 5, and saveData forwards its kms.
     */
    private Vehicle dms_vehicle;

    /**
     * Date fields are not typed into: a click opens DateSelector and onActivityResult writes the
     * formatted text, while the values actually sent live in the long and string fields further
     * down.
     */
    private EditText eproduction_date,
            eFechaMatriculacion,
            ewarrantydate,
            ewarranty_extension_date,
            ebirth_date;

    /**
     * Labels whose "* " required marker is moved between the first name and the first last name by
     * checkClientTypeViews when the client type changes.
     */
    private TextView tveapellido1,tvenombre,tvbirth_date,tveapellido2;

    /**
     * Both groups start hidden and are shown by getBundle only when a schedule extra is present;
     * addReception copies eMatriculaSearch into ematricula whenever gMatriculaSearch is visible.
     */
    private Group gMatriculaSearch,gBastidor;
    /**
     * Editable plate search field; ematricula is locked in getBundle and only mirrors the plate
     * that is finally sent.
     */
    private EditText eMatriculaSearch;
    private ImageView btnbastidor;
    private ImageView btnbuscar;
    /**
     * Taken from the motor type spinner selection; it is 0 when a lookup has selected the blank
     * first entry or when the brand's vehicle type hides the motor group.
     */
    private Long motor_type_id = 0L;
    /**
     * Copied from the chosen brand in GetIdMarca. A value of 3 relaxes the VIN rule to a maximum
     * of 17 characters, and 8 hides the motor type group.
     */
    private Integer vehicle_type = 0;
    /**
     * 0 means no model is resolved. It is set from listModel only when the dropdown completes, and
     * reset to 0 whenever the model text drops under two characters, the brand changes or a new
     * model list arrives.
     */
    private Long id_modelo = 0L;
    // CheckBox
    private boolean bCheckedSendCommercial = false;
    /**
     * Image used as a checkbox for the send-commercial flag; unchecking it clears every contact
     * method, and eContactMethod opens its picker only while it is checked.
     */
    private ImageView ckbSendCommercial;

    // enombre: Name
    // edireccion: Street, City
    private EditText
            edni,
            enombre,
            eapellido1,
            eapellido2,
            edireccion,
            epoblacion,
            eaddress_extension,
            eprovincia,
            ecp,
            etelefono,
            emovil,
            ecorreo1,
            eContactMethod;

    /**
     * Client search text passed to SyncHandlerGetClient by getClientInfo; an OCR read of a
     * document number is written here before the search runs.
     */
    private EditText efiltro;
    private EditText ecodigomotor;
    private EditText emodtectaller;
    /**
     * Country code picker bound to emovil. The default country comes from Globals.getvCountry(),
     * addReception rejects a non-empty mobile the picker reports as invalid, and saveData sends
     * the full number with its plus prefix.
     */
    private CountryCodePicker ccpmovil;

    /**
     * Speech results for the last recognizer call; the match dialog lists them and appends the
     * tapped one to a comments field.
     */
    private ArrayList<String> matches_text;
    private TextView tvDialogTitle;
    private Dialog match_text_dialog;
    /**
     * Schedule event from the "schedule" extra. When present, the plate and VIN search groups
     * appear, its data prefills the form, and it is returned in both result intents.
     */
    private WeekViewEvent schedule;
    /**
     * Observations of the client picked from the client list; sent with the add request and kept
     * across state saving.
     */
    private String sobservaciones;
    /**
     * Recreated on every ProcessClientTypes call; addReception and saveData read the selected type
     * id from it by spinner position.
     */
    private ClientTypeAdapter client_type_adapter;
    // SpinerCountry
    private ArrayList<Country> country_list = new ArrayList<>();
    /**
     * Id of the country shown in the spinner; several loaders overwrite it from the final
     * selection after moving the spinner.
     */
    private long country_id;
    private CountryAdapter country_adapter;
    /**
     * saveData reads the language abbreviation from the adapter item at the spinner's selected
     * position.
     */
    private LanguageAdapter language_adapter;

    // Language
    private List<Language> languages = new ArrayList<>();
    /**
     * Contact method definitions whose ids 1 to 5 ProcessContactMethods maps to the five
     * contact_method_* flags.
     */
    private List<ifs.ra.obj.ContactMethod> contact_methods = new ArrayList<>();

    private EditText ecolor,eempresa,emodelyear;

    /**
     * String copies of client and vehicle values kept through onSaveInstanceState. vidcli is ""
     * until a client is chosen or loaded, and openExtraFieldsActivity also treats "0" as no
     * client.
     */
    private String vidcli = "",vnombre,vapellido1,vapellido2,vdni,vmarca,vcorreo1,vcorreo2,vdireccion,vaddress_extension,vpoblacion,vprovincia,
            vmodelo,vcp,vtelefono,vmovil,vcolor,vmodtectaller,vCodigoMotor,vcountry;

    /**
     * vmatricula and vbastidor start from the MATRICULA extra. getBundle moves a value longer than
     * 10 characters into vbastidor, and a non-empty vbastidor makes onCreate start a VIN lookup.
     */
    private String vobservacionesc = "",vobservacionesm = "",vmatricula = "",vbastidor = "";
    /**
     * Raw "fecha" strings last returned by DateSelector for each field, passed back as the
     * starting value when the same picker opens again.
     */
    private String sFechaMatriculacion = "",sProductionDate = "",sWarrantyDate = "",sWarranty_extension_Date = "",sbirth_date = "";

    /**
     * Brand id sent with the add request; addReception refuses to continue while it is 0.
     */
    private Long marca = 0L;
    /**
     * Models returned by the last model search, in the same order as the model adapter's entries;
     * GetIdModel looks names up here.
     */
    private ArrayList<Model> listModel = new ArrayList<>();
    /**
     * Brands from the "marcas" extra or from Globals; the brand field must match one of these
     * names exactly before the accept button runs addReception.
     */
    private ArrayList<Brand> listamarca = new ArrayList<>();
    /**
     * Motor types for the current brand and model. After a lookup with results it is rebuilt with
     * a blank id-0 entry first, so spinner positions still index it.
     */
    private ArrayList<MotorType> listamotortype = new ArrayList<>();
    private MotorTypeAdapter motortype_adapter = null;
    private MarcaAdapter<Brand> adapter_marca;
    private ModelAdapter<Model> adapter;
    /**
     * Every handler field below holds a running request. syncDone and catchHandlerMessage identify
     * the reply by comparing references with these fields and set the matching field to null once
     * it finishes.
     */
    private SyncHandlerGetMotorType handlerGetMotorType;
    private SyncHandlerGetClient handlerGetClient = null;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula = null;
    /**
     * Recreated on each debounced model search; its filter is the model text and its brand id is
     * marca at the moment the timer fires.
     */
    private SyncHandlerGetModelos handlerGetModelos = null;
    /**
     * Used both by getBastidor to search by VIN and by getMatricula to search by plate; a
     * successful reply is loaded by LoadVehicleData either way.
     */
    private SyncHandlerGetBastidor handlerGetBastidor=null;
    private SyncHandlerGetMatricula handlerGetMatricula=null;
    private SyncHandlerGetSyncDmsMultipleFieldsData handlerGetSyncDmsMultipleFieldsData=null;
    /**
     * Same handler type as the field above but started by getQuiterVehicle with a brand id;
     * syncDone tells the two apart only by reference and opens the extra fields screen for this
     * one.
     */
    private SyncHandlerGetSyncDmsMultipleFieldsData handlerGetSyncQuiterVehicleData=null;
    private SyncHandlerGetSyncDmsExtraFieldsData handlerGetSyncDmsExtraFieldsData=null;
    /**
     * DMSprogressDialog: Created only when null and reused, so at most one progress dialog is shown at a time; set
     * back to null after it is dismissed.
     */
    private Dialog DMSprogressDialog,QuiterDataprogressDialog;
    /**
     * vBuscarBastidor starts false, so on the first load DMS vehicle data is prefilled unless a
     * bastidor search has set it.
     *
     * vBuscarBastidor, bBuscarMatricula, bSearchingModel: These are Boolean wrappers, so each must be set before syncDone reads it as a condition, or
     * unboxing throws.
     *
     * vBuscarBastidor: Cleared when the bastidor lookup handler reports back through catchHandlerMessage.
     */
    private Boolean vBuscarBastidor=Boolean.FALSE,bSearchingModel=false;
    /**
     * True while a plate search started by searchMatricula is in flight, so a second Enter or
     * button press is ignored; syncDone and catchHandlerMessage set it back to false.
     */
    private Boolean bBuscarMatricula=Boolean.FALSE;
    /**
     * Read from the "bastidorws" extra and 0 when absent; only the value 1 lets getMatricula look
     * a plate up through SyncHandlerGetBastidor.
     */
    private Integer bastidorws=0;
    /**
     * Parity gate shared by all date pickers: a date result is applied only when this is even. A
     * successful apply sets it to 1 and the increment makes it 2, so the next result is applied
     * too. A rejected date is reset the same way.
     */
    private int noOfTimesCalled=0;
    /**
     * Updated by the global layout listener in getViews; date results call Utils.showKeyboard only
     * while it is false.
     */
    private boolean keyboardIsShown = false;
    /**
     * ckbFleet toggles bCheckedFleet; the two speak buttons open speech recognition for the client
     * and vehicle comments.
     */
    private ImageView ckbFleet,btClientCommentsSpeak,btVehicleCommentsSpeak;

    private EditText etVehicleComments,etClientComments;
    /**
     * Set when the intent carries a schedule and kept through onSaveInstanceState.
     */
    private boolean bFromSchedule = false;
    /**
     * Fleet checkbox state; saveData sends 1 when true and 0 otherwise.
     */
    private boolean bCheckedFleet = false;

    /**
     * getBundle treats the intent values as milliseconds when it builds the Date it displays; the
     * date pickers in onActivityResult store getTime() / 1000 instead.
     */
    private long warranty_date = 0; // date
    private long warranty_extension_date = 0;   // date
    private long birth_date = 0;    // date
    /**
     * Plate and production dates in seconds since the epoch; they stay 0 until a date picker or
     * loadDMSVehicle sets them.
     */
    private long license_plate_date = 0;
    private long license_production_date = 0;
    /**
     * Id of the vehicle loaded by LoadVehicleData or loadDMSVehicle; saveData sends it only when a
     * schedule exists and the id is above 0.
     */
    private long id_plate = 0;
    /**
     * True until the user starts a VIN search. The automatic search from onCreate leaves it true,
     * so a failed first lookup shows no VIN-not-found message.
     */
    private boolean bFirstSearch = true;
    /**
     * Date strings taken from loaded vehicles or built by the pickers; production_date is sent as
     * it stands by saveData.
     */
    private String fechaMatriculacion = "";
    private String production_date = "";
    /**
     * Must be true for a plate-not-found error to be handled. Each manual search sets it true, and
     * syncDone sets it back to true after every plate reply.
     */
    private boolean bGetMatriculaError = true;
    /**
     * Field definitions flagged extra. In DMS 1 and modes above 2, a non-empty list sends
     * addReception to the ExtraFields screen, whose result replaces this list before saveData
     * sends it.
     */
    private ArrayList<FieldDefinition> extra_fields = new ArrayList<>();

    /**
     * Contact method flags, 1 when chosen and 0 otherwise; they go to the ContactMethod screen,
     * come back in its result, and are sent by saveData.
     */
    public short contact_method_mail = 0;
    public short contact_method_sms = 0;
    public short contact_method_telephone = 0;
    public short contact_method_postal_mail = 0;
    public short contact_method_whatsapp = 0;

    /**
     * Request codes for speech recognition; onActivityResult uses them to decide which comments
     * field receives the chosen text.
     */
    private int REQUEST_CODE_VEHICLE_COMMENTS_SPEAK = 100001;
    private int REQUEST_CODE_CLIENT_COMMENTS_SPEAK = 100002;

    /**
     * Set by the OCR side through setOcrReader; onFinishOCR reads its result, and the
     * client-not-found paths of syncDone prefill the form from it.
     */
    private OCR ocrReader = null;
    /**
     * Photo path for OCR, read and written by the OCR side through the listener getters and kept
     * through onSaveInstanceState.
     */
    public String filePhotoPath = "";

    /**
     * Set to a Globals.CODE_*_READER value when a scan button starts the reader, exposed through
     * getReader_type and kept through state saving.
     */
    public Integer reader_type = 0;
    /**
     * Stops a second speech request from starting before the first one returns; onActivityResult
     * sets it back to true for either speech code.
     */
    private boolean openfirst = true;
    /**
     * DMS ids of the loaded vehicle and client, sent by saveData; a non-empty dms_vehicle_id makes
     * getQuiterVehicle save directly.
     */
    private String dms_vehicle_id = "",dms_client_id = "";
    /**
     * Values from the "workfile_types" extra. When present, the reception type button is shown and
     * showReceptionTypes offers one menu entry for each value 1, 2 or 3.
     */
    private int[] workfile_types = null;
    /**
     * Chosen in the reception type menu, 0 otherwise, and returned with RESULT_OK.
     */
    private short workfile_type = 0;
    /**
     * Guard against a double submit. onClick clears it before addReception, and it is set back to
     * true on every validation failure, error reply, success, return from ExtraFields and
     * non-DMS-4 path of getQuiterVehicle.
     */
    private boolean addReception_ok = true;
    // References
    private long branch_id = 0;

    /**
     * The filter never narrows the list. It reports the adapter's current count for any non-null
     * text, so the dropdown keeps offering every model that was loaded.
     *
     * Adaptador para el AutoComplete de Modelos
     */
    public static class ModelAdapter<T> extends ArrayAdapter<String> implements Filterable
    {
        /**
         * Items are added from syncDone after each model search; this filter only lets the
         * auto-complete show them by reporting a count, so nothing typed ever hides an entry.
         */
        private final Filter filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults res = new FilterResults();
                // A null constraint leaves count at 0, so publishResults does nothing and the
                // dropdown is not refreshed.
                if (constraint != null)
                    res.count = getCount();
                return res;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Refreshes only when at least one item exists; with an empty adapter the dropdown
                // stays as it was.
                if (results != null && results.count > 0)
                    notifyDataSetChanged();
            }
        };

        /**
         * Starts empty with the models dropdown row layout; entries are model names added as plain
         * strings.
         */
        public ModelAdapter(Context context) { super(context, ifs.ra.R.layout.models_spinner_dropdown_item);

        }
        @Override
        public Filter getFilter() { return filter; }
    }

    /**
     * Brand counterpart of ModelAdapter with the same pass-through filter; filter_marca does the
     * real matching and refills the items with brand names.
     */
    public static class MarcaAdapter<T> extends ArrayAdapter<String> implements Filterable
    {
        /**
         * Reports the current item count for any non-null text and never removes entries, so the
         * list shown is whatever filter_marca last added.
         */
        private final Filter filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults res = new FilterResults();
                if (constraint != null)
                    res.count = getCount();
                return res;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0)
                    notifyDataSetChanged();
            }
        };

        /**
         * Uses the same dropdown row layout as the model adapter and starts with no items.
         */
        public MarcaAdapter(Context context) { super(context,ifs.ra.R.layout.models_spinner_dropdown_item);

        }
        @Override
        public Filter getFilter() { return filter; }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so a touch outside the window never finishes this activity.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content; the window
        // then runs full screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ifs.ra.R.layout.pedirdatos);

        // Setup errors are printed and swallowed, so the plate text below is still set even if a
        // step fails.
        try{

            //carga variables y vistas
            getViews();
            //recoge valores pasados al activity
            getBundle();

            // Field definitions are fetched here for DMS 1 and for values above 2 except 4; DMS 4
            // fetches them per brand in getQuiterVehicle when the user saves. Example: 3 and 5
            // fetch here, 2 and 4 do not.
            if((Globals.getvDMS(this) == 1 || Globals.getvDMS(this) > 2) && Globals.getvDMS(this) != 4){
                //Se obtienen los campos extra de cliente y vehiculo
                getMultipleFields();
            }

            //Si tenemos la matricula se hace la llamada para buscar el bastidor
            if(bastidorws.equals(1))
                getMatricula();

            // getBundle sets vbastidor only when the MATRICULA extra was longer than 10
            // characters. If getMatricula above already started a lookup, vBuscarBastidor is true
            // and getBastidor does nothing.
            if (vbastidor.length() > 0) {
                getBastidor();
            }


            //Si tenemos los datos del vehiculo del DMS, los cargamos en la pantalla
            if(Globals.getvDMS(this)==4 || Globals.getvDMS(this)==3 || Globals.getvDMS(this)==5) {
                // A lookup started above sets vBuscarBastidor, which skips this DMS prefill; the
                // lookup's result fills the form instead.
                if(!vBuscarBastidor && dms_vehicle !=null && dms_vehicle.dms_id!=null && !dms_vehicle.dms_id.isEmpty()) loadDMSVehicle();
            }

            // Asks for camera access when it is not yet granted; the answer enables or disables
            // the scan buttons.
            checkPermision();

        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Runs after the try block, so the plate extra reaches ematricula even if setup threw.
        this.ematricula.setText(this.vmatricula);

        // A missing search field finishes the activity; otherwise the plate is copied into the
        // search field only if nothing, such as a schedule or a bundle plate, filled it first.
        if(this.eMatriculaSearch == null)
        {
            finish();
        }
        else if(this.eMatriculaSearch.getText().toString().compareTo("") == 0)
            this.eMatriculaSearch.setText(this.vmatricula);
    }

    /**
     * Loads DMS field definitions only when a webhook applies to client or vehicle extra fields.
     * With definitions and extra fields already cached in Globals it reuses them and updates
     * labels at once; otherwise it starts the request and shows DMSprogressDialog, and syncDone
     * stores the definitions, collects the extras and updates the labels.
     */
    private void getMultipleFields()
    {
        if(WebhookSync.Companion.Applies(WebhookSync.Controller.CLIENT.name(), WebhookSync.Operation.EXTRA_FIELDS.name())|| WebhookSync.Companion.Applies(WebhookSync.Controller.VEHICLE.name(), WebhookSync.Operation.EXTRA_FIELDS.name())) {

            // Reuse needs non-empty client definitions and a non-null extra field list; an empty
            // cached extra list still counts as loaded.
            if(Globals.getvClientDefinitions()!=null && Globals.getvClientDefinitions().size() > 0 && Globals.getvClientVehicleExtraFields()!=null){

                extra_fields = Globals.getvClientVehicleExtraFields();
                changeFieldProperties();

            }
            else {
                //Cargamos los campos extra en caso de que no los tengamos guardados ya. La primera vez
                handlerGetSyncDmsMultipleFieldsData = new SyncHandlerGetSyncDmsMultipleFieldsData(this,
                        this);

                // The progress dialog is shown after start(); syncDone dismisses it when the extra
                // field values or an error arrive.
                handlerGetSyncDmsMultipleFieldsData.start();

                DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                };
                this.DMSprogressDialog = Utils.showNewProgressDialog(this, this.DMSprogressDialog, this.getString(ifs.ra.R.string.titulo6));
            }
        }
    }

    /**
     * Used only from addReception in DMS 4 after its VIN check. A vehicle already known to the DMS
     * is saved directly; otherwise definitions are fetched for the brand, and syncDone collects
     * the extra fields and opens the ExtraFields screen, whose result triggers saveData.
     */
    private void getQuiterVehicle(long brand_id)
    {
        if(Globals.getvDMS(this)==4 && brand_id!=0)
        {

            if(dms_vehicle_id!=null && !dms_vehicle_id.isEmpty())
            {
                saveData();
            }
            else
            {
                handlerGetSyncQuiterVehicleData = new SyncHandlerGetSyncDmsMultipleFieldsData(this,
                        this);

                handlerGetSyncQuiterVehicleData.brand_id = brand_id;
                handlerGetSyncQuiterVehicleData.start();


                DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                };
                this.QuiterDataprogressDialog = Utils.showNewProgressDialog(this, this.QuiterDataprogressDialog, this.getString(ifs.ra.R.string.titulo6));
            }

        }
        else
            addReception_ok = true;
    }

    /**
     * Shows the DNI scan button only when the selected country's name is SPAIN or PORTUGAL and
     * hides it for any other; with no selection the button keeps its state, and any exception is
     * ignored.
     */
    private void CheckBtnScanDniVisibility() {

        try {

            Country cnt = (Country) spCountry.getSelectedItem();
            if (cnt != null){
                String country_name = ((Country) spCountry.getSelectedItem()).getCountryName();
                if(country_name.equals("SPAIN") || country_name.equals("PORTUGAL")) {
                    btnScanDni.setVisibility(View.VISIBLE);
                }
                else{
                    btnScanDni.setVisibility(View.GONE);
                }
            }


        }
        catch(Exception ex) {

        }

    }

    /**
     * Reads the launching intent into fields and views and builds the motor type, language and
     * country spinners. It must run after getViews because it writes to views found there, and it
     * assumes the intent has extras.
     */
    private void getBundle() {

        Bundle mBundle= this.getIntent().getExtras();
        vmatricula = mBundle.getString("MATRICULA");
        country_list = Globals.getvCountries();

        // A MATRICULA value longer than 10 characters is taken as a VIN: both branches move it to
        // vbastidor and clear the plate. Example: a 17-character value becomes the VIN and
        // triggers a lookup in onCreate, while a 7-character plate stays in vmatricula.
        if((vmatricula != null) && (vmatricula.length() == 17)){
            vbastidor = vmatricula;
            vmatricula = "";
            ebastidor.setText(vbastidor);
        }
        else if ((vmatricula != null) && (vmatricula.length() > 10)){
            vbastidor = vmatricula;
            vmatricula = "";
            ebastidor.setText(vbastidor);
        }

        // Kept only when the extra holds a parcel; loadDMSVehicle later copies it into the form.
        if(mBundle.getParcelable("dms_vehicle") != null) {
            dms_vehicle = mBundle.getParcelable("dms_vehicle");
        }

        // The reception type button appears only when the caller passes type values.
        int[] workfile_types = mBundle.getIntArray("workfile_types");
        if(workfile_types != null) {
            this.workfile_types = mBundle.getIntArray("workfile_types");
            btnAddReceptionType.setVisibility(View.VISIBLE);
        }
        // 0 when the extra is absent, so getMatricula never looks a plate up unless the caller
        // sends 1.
        bastidorws = mBundle.getInt("bastidorws");

        if(this.getIntent().hasExtra("branch_id")) {
            branch_id = mBundle.getLong("branch_id");
        }

        // The plate display is locked; users type plates into eMatriculaSearch and addReception
        // copies them here.
        ematricula.setEnabled(false);
        ematricula.setFocusable(false);


        // Amplia
        emodtectaller.setEnabled(true);
        emodtectaller.setFocusable(true);
        emodtectaller.setFocusableInTouchMode(true);

        // Brand, model, technical model and motor type start editable; LoadVehicleData later locks
        // them through setReadonlyMatricula for vehicles with ares_vehicle 0, no DMS id and not
        // from the VIN decoder.
        emodelo.setEnabled(true);
        emodelo.setFocusable(true);
        emodelo.setFocusableInTouchMode(true);

        emarcas.setEnabled(true);
        emarcas.setFocusable(true);
        emarcas.setFocusableInTouchMode(true);

        spmotortype.setEnabled(true);			//Activo Motor
        spmotortype.setFocusable(true);
        spmotortype.setFocusableInTouchMode(true);

        // btnbastidor is enabled and visible so a VIN search can be started by click.
        Theme.setImageViewEnabled(this,btnbastidor, true);
        btnbastidor.setVisibility(View.VISIBLE);

        // Falls back to Globals when the extra is missing and refills the brand adapter. getViews
        // ran filter_marca on the initial empty list, so with a list from the intent the brand
        // entries appear once typing calls filter_marca.
        listamarca = (ArrayList<Brand>) mBundle.getSerializable("marcas");
        if(listamarca == null) {
            listamarca = Globals.getvBrands();
            filter_marca("");
        }

        /* Seleccion motor */
        listamotortype = (ArrayList<MotorType>) mBundle.getSerializable("motortype");
        // The adapter is built only once; later lists reach it through syncDone, which clears and
        // refills it.
        if (motortype_adapter == null) {
            motortype_adapter = new MotorTypeAdapter(this);
            motortype_adapter.setNotifyOnChange(true);
            motortype_adapter.clear();
            if (listamotortype != null) {
                for (int i = 0; i < listamotortype.size(); i++) {
                    motortype_adapter.add(listamotortype.get(i));
                }
            }
        }

        motortype_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spmotortype.setAdapter(motortype_adapter);

        // Positions index listamotortype directly, so the spinner and the list must hold the same
        // entries in the same order, which syncDone keeps when it prepends the blank entry.
        spmotortype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(listamotortype != null) {
                    if (listamotortype.size() > 0) {
                        motor_type_id = listamotortype.get(position).getId();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Languages come from Language.CREATOR.getLanguages for this context and feed the language
        // adapter once.
        languages = ifs.ra.obj.Language.CREATOR.getLanguages(this);
        if (language_adapter == null) {
            language_adapter = new LanguageAdapter(this);
            language_adapter.setNotifyOnChange(true);
            language_adapter.clear();
            for (int i = 0; i < languages.size(); i++) {
                language_adapter.add(languages.get(i));
            }
        }

        language_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        splang.setAdapter(language_adapter);
        // Resizes the selected row's text; it expects the row's root to be a RelativeLayout whose
        // first child is a TextView.
        splang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (parent.getChildAt(0) != null) {
                    ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setTextSize(0, getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        language_adapter.notifyDataSetChanged();

        // Expects a locale such as xx_YY and compares the part after the underscore with each
        // language abbreviation; without an underscore the index throws and onCreate's catch
        // absorbs it. The loop does not break, so the last matching language is selected.
        String[] wordSplit=Globals.getvLocale().split("_");

        for (int i = 0; i < languages.size(); i++) {
            if ( languages.get(i).getAbbrevation().equals( wordSplit[1])) {
                splang.setSelection(i, true);
            }
        }

        // For ES the Globals list is reordered by Country.reoderCountryList before it fills the
        // spinner.
        if (Globals.getvCountry().equalsIgnoreCase("ES")) {
            country_list = Country.reoderCountryList(Globals.getvCountries());
        }
        else
        {
            country_list = Globals.getvCountries();
        }

        // Built only on the first call; the adapter's order matches country_list, which the
        // selection listener relies on when it indexes the list by position.
        if (country_adapter == null) {
            country_adapter = new CountryAdapter(this);
            country_adapter.setNotifyOnChange(true);
            country_adapter.clear();
            for (int i = 0; i < country_list.size(); i++) {
                country_adapter.add(country_list.get(i));
            }
        }

        country_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spCountry.setAdapter(country_adapter);
        // Clears focus only when the chosen country really changes, then records its id, resizes
        // the text and re-checks the DNI scan button.
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(country_list.size() > 0) {
                    if (country_id != country_list.get(position).getId()) {
                        spCountry.clearFocus();
                    }

                    country_id = country_list.get(position).getId();
                }

                if (parent.getChildAt(0) != null) {
                    ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setTextSize(0, getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
                }

                CheckBtnScanDniVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Defaults to the first country until the ISO match below picks the app's own country.
        if(country_list.size() > 0)
            country_id = country_list.get(0).getId();

        country_adapter.notifyDataSetChanged();

        // Selects the country whose ISO equals Globals.getvCountry(), ignoring case, and falls
        // back to position 0 when none matches. The id read inside the loop comes from the
        // previous selection and is replaced after setSelection. Example: an ISO match at index 3
        // selects position 3 and country_id becomes that country's id.
        if (country_id >= 0 && country_list!=null)
        {
            int pos = 0;

            for(int i=0; i < country_list.size(); i++)
            {
                String iso = country_list.get(i).getIso();

                if (iso.equalsIgnoreCase(Globals.getvCountry()))
                {
                    country_id = ((Country) spCountry.getSelectedItem()).getId();
                    pos = i;
                    break;
                }
            }

            spCountry.setSelection(pos, true);

            //Tomo el id spCountry
            Country cnt = (Country) spCountry.getSelectedItem();
            if (cnt != null)
                country_id = ((Country) spCountry.getSelectedItem()).getId();

        }

        CheckBtnScanDniVisibility();

        // Send-commercial starts unchecked; a click toggles the flag and the image, and unchecking
        // wipes the chosen contact methods.
        ckbSendCommercial.setImageResource(R.drawable.checkbox);
        bCheckedSendCommercial = false;
        Theme.setImageViewEnabled(this,ckbSendCommercial, true);
        ckbSendCommercial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bCheckedSendCommercial =!bCheckedSendCommercial;

                if(bCheckedSendCommercial) {
                    ckbSendCommercial.setImageResource(R.drawable.checkbox_checked);
                }
                else {
                    ckbSendCommercial.setImageResource(R.drawable.checkbox);
                    clearContactMethod();
                }
            }
        });

        // Contact method definitions are loaded here; ProcessContactMethods at the end of this
        // method turns the flags into display text.
        contact_methods = ifs.ra.obj.ContactMethod.Companion.getContactMethods(this);

        // A value above 0 is shown as a date; 0 or a missing extra leaves the field empty.
        warranty_date = this.getIntent().getExtras().getLong("warranty_date");
        if(warranty_date > 0) {
            Date date = new Date(warranty_date);
            ewarrantydate.setText(Utils.getDateTimeFormatTime(date, this));
        }

        warranty_extension_date = this.getIntent().getExtras().getLong("warranty_extension_date");
        if(warranty_extension_date > 0) {
            Date date = new Date(warranty_extension_date);
            ewarranty_extension_date.setText(Utils.getDateTimeFormatTime(date, this));
        }

        birth_date = this.getIntent().getExtras().getLong("birth_date");
        if(birth_date > 0) {
            Date date = new Date(birth_date);
            ebirth_date.setText(Utils.getDateTimeFormatTime(date, this));
        }

        // Defaults the brand id to the first brand, so marca is non-zero before any brand is typed
        // whenever the list has entries.
        if (listamarca != null)
        {
            if (listamarca.size() > 0)
            {
                marca = listamarca.get(0).getId();
            }
        }

        // A schedule switches the form into schedule mode: the plate search group becomes visible
        // and focusable and the schedule's data prefills the fields.
        if(mBundle.getParcelable("schedule") != null) {
            schedule = mBundle.getParcelable("schedule");

            bFromSchedule = true;

            gMatriculaSearch.setVisibility(View.VISIBLE);
            gMatriculaSearch.setFocusable(true);
            gMatriculaSearch.setFocusableInTouchMode(true);

            // The VIN group is shown only when no VIN arrived through the MATRICULA extra.
            if (vbastidor.length() == 0) {
                gBastidor.setVisibility(View.VISIBLE);
                gBastidor.setFocusable(true);
                gBastidor.setFocusableInTouchMode(true);
            }

            loadDataFromSchedule(schedule);
        }

        // The field takes no keyboard input and works as a button; it opens the ContactMethod
        // screen with the current flags only while send-commercial is checked, and the result
        // comes back through onActivityResult.
        eContactMethod =  (EditText) findViewById(R.id.eContactMethod);
        eContactMethod.setInputType(InputType.TYPE_NULL);
        eContactMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bCheckedSendCommercial) {
                    Intent intent = new Intent(Pedirdatos.this, ContactMethod.class);
                    intent.putExtra("contact_method_mail", contact_method_mail);
                    intent.putExtra("contact_method_telephone", contact_method_telephone);
                    intent.putExtra("contact_method_sms", contact_method_sms);
                    intent.putExtra("contact_method_postal_mail", contact_method_postal_mail);
                    intent.putExtra("contact_method_whatsapp", contact_method_whatsapp);
                    startActivityForResult(intent, Globals.CODE_CONTACT_METHODS);
                }
            }
        });

        // Assign conditional fields(if present in mbundle) to the appriopriate views

        if (mBundle.containsKey("plateNumber") && !mBundle.getString("plateNumber").equalsIgnoreCase("XXXX") && !mBundle.getString("plateNumber").isEmpty()) {

            // Optional scan fields from the caller are applied only when present, non-empty and
            // not "XXXX" in any case; the plate goes to the search field, not to ematricula.
            eMatriculaSearch.setText("");
            eMatriculaSearch.setText(mBundle.getString("plateNumber"));

        }

        if (mBundle.containsKey("plateVin") && !mBundle.getString("plateVin").equalsIgnoreCase("XXXX") && !mBundle.getString("plateVin").isEmpty()) {

            ebastidor.setText(mBundle.getString("plateVin"));

        }

        if (mBundle.containsKey("clientLastName") && !mBundle.getString("clientLastName").equalsIgnoreCase("XXXX") && !mBundle.getString("clientLastName").isEmpty()) {

            eapellido1.setText(mBundle.getString("clientLastName"));
        }

        if (mBundle.containsKey("clientName") && !mBundle.getString("clientName").equalsIgnoreCase("XXXX") && !mBundle.getString("clientName").isEmpty()) {

            enombre.setText(mBundle.getString("clientName"));
        }

        if (mBundle.containsKey("clientAddress") && !mBundle.getString("clientAddress").equalsIgnoreCase("XXXX") && !mBundle.getString("clientAddress").isEmpty()) {

            // Splits a one-line address into street and city at the last space that directly
            // follows a digit, searching from the end. Example: "A B 12 C" has spaces at 1, 3 and
            // 6; the character before 6 is 2, so the street becomes "A B 12" and the city "C".
            // With no digit before any space neither field is set.
            String address = mBundle.getString("clientAddress");
            String addressToSplit = address;
            ArrayList<Integer> spaces = new ArrayList<Integer>();
            // Counts spaces by comparing the length with and without them; the loop below then
            // records each space index in order.
            int noOfSpaces = address.length() - address.replaceAll(" ", "").length();

            //search for each index of spaces
            int idx = 0, cnt = 0;
            while (cnt < noOfSpaces){

                idx = addressToSplit.indexOf(" ", idx);
                spaces.add(idx);
                ++cnt;
                ++idx;

            }

            String test = "";

            // split at the last space that follows a digit: street before it, city after it
            for (int i = spaces.size(); i > 0; i--) {

                int index = spaces.get(i - 1);

                // Takes the single character just before the space; a space at index 0 makes
                // substring throw, which the catch below absorbs like any non-digit.
                test = address.substring(index - 1, index);

                try{

                    int number = Integer.parseInt(test);

                    // parseInt of one character only succeeds for a digit, so this test always
                    // passes once parsing works.
                    if (number <= 9) {

                        String city = address.substring(index + 1);
                        epoblacion.setText(city);

                        String street = address.substring(0, index);
                        edireccion.setText(street);
                        break;

                    }

                } catch (Exception e) {}
            }
        }

        // Matches the scanned brand against the brand list ignoring case and writes the list's own
        // spelling, which runs the brand TextWatcher; an unknown brand leaves the field empty.
        if (mBundle.containsKey("plateBrand") && !mBundle.getString("plateBrand").equalsIgnoreCase("XXXX") && !mBundle.getString("plateBrand").isEmpty()) {

            String brand = mBundle.getString("plateBrand");

            if (listamarca != null) {

                for (int i = 0; i < listamarca.size(); i++) {

                    Brand mark = listamarca.get(i);

                    if (mark.getBrand().equalsIgnoreCase(brand)) {

                        emarcas.setText(mark.getBrand());

                        break;

                    }
                }
            }

        }

        // Called here because eContactMethod is only assigned in this method; the earlier call
        // from getViews finds it null and does nothing.
        ProcessContactMethods();

        // Sets the dialog title
        tvDialogTitle.setText(getString(R.string.title_nueva_matricula));
    }

    /**
     * Rebuilds the contact method text as a comma-separated list of the names whose flag is 1, in
     * contact_methods order. Example: with mail and sms set and definitions ordered by id, the
     * text is the mail name, a comma, then the sms name. Ids other than 1 to 5 are never shown.
     */
    private void ProcessContactMethods() {
        if (eContactMethod == null) {

        } else {

            String method_names = "";

            for (int i = 0; i < contact_methods.size(); ++i) {

                ifs.ra.obj.ContactMethod method = contact_methods.get(i);

                if (method.getId() == 1 && contact_method_mail == 1)  {  //mail
                    if (! method_names.isEmpty())
                        method_names += ",";

                    method_names += method.getName();

                } else if (method.getId() == 2 && contact_method_telephone == 1) { //telephone
                    if (! method_names.isEmpty())
                        method_names += ",";

                    method_names += method.getName();

                } else if (method.getId() == 3 && contact_method_sms == 1) { //sms
                    if (! method_names.isEmpty())
                        method_names += ",";

                    method_names += method.getName();

                } else if (method.getId() == 4 && contact_method_postal_mail == 1) { //letter
                    if (! method_names.isEmpty())
                        method_names += ",";

                    method_names += method.getName();

                } else if (method.getId() == 5 && contact_method_whatsapp == 1) {  //whatsapp
                    if (! method_names.isEmpty())
                        method_names += ",";

                    method_names += method.getName();

                }

            }

            eContactMethod.setText(method_names);

        }
    }

        /**
         * Binds every view, adds input filters, capitalising watchers and click listeners, shows
         * or hides groups by DMS mode, dealer type and country, and marks required labels with "*
         * ". Listeners attached here read fields such as listamarca, schedule and workfile_types
         * that getBundle sets afterwards.
         */
        private void getViews() {

                tvDialogTitle = findViewById(R.id.tvDialogTitle);

                edni = findViewById(R.id.edni);
                edni.setSingleLine(true);
                // The DNI field forces capitals on input.
                Utils.setFilter(edni, new InputFilter.AllCaps());

                enombre = findViewById(R.id.enombre);
                enombre.setSingleLine(true);
                // Utils.setCapitalizeTextWatcher is attached to fields holding names, addresses
                // and vehicle text; the phone, mobile and mail fields are left as typed.
                Utils.setCapitalizeTextWatcher(enombre);

                eapellido1 = findViewById(R.id.eapellido1);
                eapellido1.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(eapellido1);

                eapellido2 = findViewById(R.id.eapellido2);
                eapellido2.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(eapellido2);

                edireccion = findViewById(R.id.edireccion);
                edireccion.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(edireccion);

                eaddress_extension = findViewById(R.id.eaddress_extension);
                eaddress_extension.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(eaddress_extension);

                ecp = findViewById(R.id.ecp);
                ecp.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(ecp);

                etelefono = findViewById(R.id.etelefono);
                etelefono.setSingleLine(true);

                emovil = findViewById(R.id.emovil);
                emovil.setSingleLine(true);
                ccpmovil = findViewById(R.id.ccpmovil);
                // The picker reads and validates emovil, and its default country comes from the
                // app's country code.
                ccpmovil.registerPhoneNumberTextView(emovil);

                ccpmovil.setDefaultCountryUsingNameCode(Globals.getvCountry());
                ccpmovil.resetToDefaultCountry();

                epoblacion = findViewById(R.id.epoblacion);
                epoblacion.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(epoblacion);

                eprovincia = findViewById(R.id.eprovincia);
                eprovincia.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(eprovincia);

                spCountry = (Spinner) findViewById(R.id.spCountry);

                ecorreo1 = findViewById(R.id.ecorreo1);
                ecorreo1.setSingleLine(true);

                ematricula = findViewById(R.id.ematricula);

                spmotortype = (Spinner) findViewById(R.id.spmotortype);
                splang = (Spinner) findViewById(R.id.splang);
                ckbSendCommercial = (ImageView) findViewById(R.id.ckbSendCommercial);

                emarcas = findViewById(R.id.emarcas);
                emarcas.setThreshold(2);
                emarcas.setSingleLine(true);
                adapter_marca = new MarcaAdapter<Brand>(this);
                emarcas.setAdapter(adapter_marca);

                // Fills the brand adapter from listamarca, which is still the empty initial list
                // at this point.
                filter_marca("");

                // Brand typing handler: it capitalises the first letter, resolves the brand id,
                // and on a dropdown pick moves focus to the model; otherwise two or more
                // characters refilter the brand suggestions.
                emarcas.addTextChangedListener(new TextWatcher() {
                        private final long DELAY = 500;
                        int mStart = 0;

                        private Timer timer = new Timer();

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Remembers where the cursor should land after the text is
                                // replaced; inserting one character at position 3 gives 4.
                                mStart = start + count;
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                                String data = Pedirdatos.this.emarcas.getText().toString();
                                String value = "";

                                // Clearing the brand also clears the model text and its id.
                                if (data.length() > 0) {
                                        value = String.valueOf(data.charAt(0)).toUpperCase()
                                                        + data.substring(1, data.length());
                                } else {
                                        Pedirdatos.this.emodelo.setText("");
                                        id_modelo = 0L;
                                }

                                // When the first letter needs capitalising, a one-shot watcher is
                                // added to restore the cursor after setText and then removes
                                // itself; setText re-enters this watcher, which now sees matching
                                // text and skips this block. Example: typing "abc" becomes "Abc"
                                // with the cursor kept at 3.
                                if (!value.equals(Pedirdatos.this.emarcas.getText().toString())) {
                                        Pedirdatos.this.emarcas.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
                                                @Override
                                                public void onTextChanged(CharSequence s, int i, int i1, int i2) {}
                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                        Pedirdatos.this.emarcas.setSelection(mStart);
                                                        Pedirdatos.this.emarcas.removeTextChangedListener(this);
                                                }
                                        });

                                        Pedirdatos.this.emarcas.setText(value);
                                        marca = GetIdMarca(value);
                                }
                                // A dropdown pick moves focus to the model and resolves the brand
                                // id again.
                                if (Pedirdatos.this.emarcas.isPerformingCompletion()) {
                                        if (data.compareTo("") != 0) {
                                                Pedirdatos.this.emodelo.requestFocus();
                                                marca = GetIdMarca(value);
                                        }
                                } else {
                                        // Under two characters the model id is cleared; from two
                                        // on the suggestions are rebuilt with filter_marca.
                                        if (s.length() < 2) {
                                                id_modelo = 0L;
                                        } else {
                                                filter_marca(data);
                                        }
                                }
                        }
                });

                // Tab moves focus from brand to model; other keys fall through to the default
                // handling.
                emarcas.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_TAB) {
                                        Pedirdatos.this.emodelo.requestFocus();
                                        return true;
                                } else
                                        return false;
                        }
                });

                // Any editor action moves to the model field and consumes the event.
                emarcas.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean  onEditorAction(TextView v, int actionId, KeyEvent event) {
                                Pedirdatos.this.emodelo.requestFocus();
                                return true;
                        }
                });

                emodelo = findViewById(R.id.emodelo);
                emodelo.setThreshold(2);
                emodelo.setSingleLine(true);

                efiltro = findViewById(R.id.efiltro);
                efiltro.setSingleLine(true);

                adapter = new ModelAdapter<>(this);
                emodelo.setAdapter(adapter);

                // Ahora se procesa con un delay
                emodelo.addTextChangedListener(new TextWatcher() {
                        // Model typing handler: it capitalises like the brand watcher, resolves
                        // the model on a dropdown pick, and otherwise runs a model search DELAY ms
                        // after the first qualifying keystroke. While bSearchingModel is true no
                        // new search starts, so the search uses the text present when the timer
                        // fires.
                        private final long DELAY = 500;
                        int mStart = 0;

                        private Timer timer = new Timer();

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                mStart = start + count;
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                                String data = Pedirdatos.this.emodelo.getText().toString();
                                String value = "";

                                if (data.length() > 0) {
                                        value = String.valueOf(data.charAt(0)).toUpperCase()
                                                        + data.substring(1, data.length());
                                }

                                if (!value.equals(Pedirdatos.this.emodelo.getText().toString())) {
                                        Pedirdatos.this.emodelo.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
                                                @Override
                                                public void onTextChanged(CharSequence s, int i, int i1, int i2) {}
                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                        Pedirdatos.this.emodelo.setSelection(mStart);
                                                        Pedirdatos.this.emodelo.removeTextChangedListener(this);
                                                }
                                        });

                                        Pedirdatos.this.emodelo.setText(value);
                                        GetIdModel(value);
                                }

                                // Picking from the dropdown resolves the model id from listModel,
                                // moves focus on, and refreshes the motor types for that model.
                                if (Pedirdatos.this.emodelo.isPerformingCompletion()) {
                                        if (data.compareTo("") != 0) {
                                                Pedirdatos.this.emodtectaller.requestFocus();
                                                id_modelo = GetIdModel(value);
                                                getMotorType();
                                        }
                                } else {
                                        // Under two characters the model id is cleared and motor
                                        // types are requested with model id 0.
                                        if (s.length() < 2) {
                                                id_modelo = 0L;
                                                getMotorType();
                                        } else {
                                                // bSearchingModel also stays true while loaders set
                                                // the model text after their 500 ms delay, so those
                                                // programmatic changes never start a search.
                                                if (!bSearchingModel) {
                                                        adapter.clear();
                                                        bSearchingModel = true;
                                                        // The old timer is cancelled and replaced because a
                                                        // cancelled java.util.Timer cannot schedule new
                                                        // tasks.
                                                        timer.cancel();
                                                        timer = new Timer();
                                                        // Wait DELAY millis
                                                        timer.schedule(new TimerTask() {
                                                                public void run() {
                                                                        // Timer tasks run on a background thread, so the
                                                                        // request is built and started on the UI thread.
                                                                        runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {

                                                                                        String sFilter =
                                                                                                        Pedirdatos.this.emodelo
                                                                                                                        .getText()
                                                                                                                        .toString();

                                                                                        handlerGetModelos =
                                                                                                        new SyncHandlerGetModelos(
                                                                                                                        Pedirdatos.this,
                                                                                                                        Pedirdatos.this);

                                                                                        handlerGetModelos.setFiltro(
                                                                                                        sFilter);
                                                                                        handlerGetModelos.setBrand_id(
                                                                                                        marca);
                                                                                        handlerGetModelos.start();
                                                                                }
                                                                        });
                                                                }
                                                        }, DELAY);
                                                }
                                        }
                                }
                        }
                });

                emodelo.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_TAB) {
                                        Pedirdatos.this.emodtectaller.requestFocus();
                                        return true;
                                } else
                                        return false;
                        }
                });
                emodelo.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean  onEditorAction(TextView v, int actionId, KeyEvent event) {
                                Pedirdatos.this.emodtectaller.requestFocus();
                                return true;
                        }
                });

                // Modelo (Taller)
                emodtectaller = findViewById(R.id.emodtectaller);
                emodtectaller.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(emodtectaller);

                ecolor = findViewById(R.id.ecolor);
                ecolor.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(ecolor);
                // Next from the colour field jumps straight into the plate date picker by clicking
                // its field; any action is consumed.
                ecolor.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean  onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if(actionId==EditorInfo.IME_ACTION_NEXT) {
                                        v.clearFocus();
                                        eFechaMatriculacion.performClick();
                                }
                                return true;
                        }
                });

                emodelyear = findViewById(R.id.emodelyear);
                emodelyear.setSingleLine(true);

                ebastidor = findViewById(R.id.ebastidor);
                ebastidor.setSingleLine(true);
                // Enter starts a user-started VIN search, so a failure will show the not-found
                // message.
                ebastidor.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                        bFirstSearch = false;
                                        getBastidor();
                                        return true;
                                }
                                return false;
                        }
                });

                // Next from the VIN moves focus to the plate search field.
                ebastidor.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean  onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if(actionId==EditorInfo.IME_ACTION_NEXT) {
                                        v.clearFocus();
                                        eMatriculaSearch.requestFocus();
                                }
                                return true;
                        }
                });

                Utils.setFilter(ebastidor, new InputFilter.AllCaps());

                btnbastidor = findViewById(R.id.btnbastidor);
                // Same as Enter on the VIN field: the search counts as user-started.
                btnbastidor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                                bFirstSearch = false;
                                getBastidor();
                        }
                });

                btnScanVin = findViewById(R.id.btnScanVin);
                Theme.setImageButtonEnabled(this, btnScanVin, true);
                // Each scan button starts the OCR reader and records which reader type the result
                // belongs to; onFinishOCR later branches on the reader's own type.
                btnScanVin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { 
                                OCR.startReader(Pedirdatos.this);
                                reader_type = Globals.CODE_VIN_READER;
                        }
                });

                // Visible only when the caller passed workfile types; opens the reception type
                // menu.
                btnAddReceptionType = findViewById(R.id.btnAddReceptionType);
                Theme.setImageButtonEnabled(this, btnAddReceptionType, true);
                btnAddReceptionType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                showReceptionTypes();
                        }
                });

                // The QR scan button exists only for the PT app country.
                if (Globals.getvCountry(this).equalsIgnoreCase("PT")) {
                        ImageView img_barcode = findViewById(R.id.btnScanQr);
                        img_barcode.setVisibility(View.VISIBLE);
                        Theme.setImageViewEnabled(this, img_barcode, true);
                        img_barcode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        OCR.startReader(Pedirdatos.this);
                                        reader_type = Globals.CODE_QR_READER;
                                }
                        });
                }

                btnScanDni = findViewById(R.id.btnScanDni);
                Theme.setImageButtonEnabled(this, btnScanDni, true);
                btnScanDni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                OCR.startReader(Pedirdatos.this);
                                reader_type = Globals.CODE_DNI_READER;
                        }
                });

                btnScanPlate = findViewById(R.id.btnScanPlate);
                Theme.setImageButtonEnabled(this, btnScanPlate, true);
                btnScanPlate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                OCR.startReader(Pedirdatos.this);
                                reader_type = Globals.CODE_PLATE_READER;
                        }
                });

                ecodigomotor = findViewById(R.id.ecodigomotor);
                ecodigomotor.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(ecodigomotor);

                eFechaMatriculacion = findViewById(R.id.eFechaMatriculacion);
                // Globals.CODE_DATE_SELECTOR_FLAG is shared by all date fields: it is cleared when
                // a selector opens and set again in onActivityResult, so a second DateSelector
                // cannot be opened while one is showing.
                eFechaMatriculacion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        //disable button to avoid it is pressed several times
                                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                                        Globals.CODE_DATE_SELECTOR_FLAG = false;
                                        Intent intent =
                                                        new Intent(
                                                                        Pedirdatos.this,
                                                                        DateSelector.class);
                                        Bundle bundle = new Bundle();
                                        // The previous raw date is passed back so the selector
                                        // opens on it.
                                        bundle.putString("fecha", sFechaMatriculacion);
                                        bundle.putString("title",
                                                        getString(R.string.title_fecha_matriculacion));
                                        bundle.putInt("code", 63);
                                        bundle.putBoolean("editable", true);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, Globals.CODE_DATE_SELECTOR);
                                }

                        }
                });

                eproduction_date = findViewById(R.id.eproduction_date);
                eproduction_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        //disable button to avoid it is pressed several times
                                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                                        Globals.CODE_DATE_SELECTOR_FLAG = false;
                                        Intent intent =
                                                        new Intent(
                                                                        Pedirdatos.this,
                                                                        DateSelector.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("fecha", sProductionDate);
                                        bundle.putString("title", getString(
                                                R.string.title_production_date));
                                        bundle.putInt("code", 63);
                                        bundle.putBoolean("editable", true);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, Globals.CODE_DATE_SELECTOR_RODUCTIONDATE);
                                }

                        }
                });

                ebirth_date = findViewById(R.id.ebirth_date);
                ebirth_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                                        Globals.CODE_DATE_SELECTOR_FLAG = false;
                                        Intent intent =
                                                        new Intent(
                                                                        Pedirdatos.this,
                                                                        DateSelector.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("fecha", sbirth_date);
                                        bundle.putString("title",
                                                        getString(R.string.birth_date));
                                        bundle.putInt("code", 116);
                                        bundle.putBoolean("editable", true);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, Globals.CODE_BIRTH_DATE_SELECTOR);
                                }
                        }
                });

                ewarrantydate = findViewById(R.id.ewarrantydate);
                ewarrantydate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        //disable button to avoid it is pressed several times
                                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                                        Globals.CODE_DATE_SELECTOR_FLAG = false;
                                        Intent editDB =
                                                        new Intent(
                                                                        Pedirdatos.this,
                                                                        DateSelector.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("fecha", sWarrantyDate);
                                        bundle.putString("title", getString(R.string.title_warranty_end_date));
                                        bundle.putInt("code", 63);
                                        bundle.putBoolean("editable", true);
                                        editDB.putExtras(bundle);
                                        startActivityForResult(editDB, Globals.CODE_DATE_SELECTOR_WARRANTY);
                                }
                        }
                });

                ewarranty_extension_date = findViewById(R.id.ewarranty_extension_date);
                ewarranty_extension_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                //disable button to avoid it is pressed several times
                                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                                        Globals.CODE_DATE_SELECTOR_FLAG = false;
                                        Intent intent =
                                                        new Intent(
                                                                        Pedirdatos.this,
                                                                        DateSelector.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("code", 75);
                                        bundle.putString("fecha", sWarranty_extension_Date);
                                        bundle.putString("title",
                                                getString(R.string.warranty_extension_date));
                                        bundle.putBoolean("editable", true);
                                        bundle.putBoolean("previousdate", false);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, Globals.CODE_DATE_SELECTOR_WARRANTY_EXTENSION);
                                }
                        }
                });

                Utils.textViewUpperCase((TextView) findViewById(R.id.tvwarranty_extension_date));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvwarrantydate));
                Group gWarrantyDate = (Group) findViewById(R.id.gWarrantyDate);
                // Warranty dates are shown only for DMS 1.
                if (gWarrantyDate != null && Globals.getvDMS(this) == 1) {
                        gWarrantyDate.setVisibility(View.VISIBLE);
                        gWarrantyDate.setFocusable(true);
                        gWarrantyDate.setFocusableInTouchMode(true);
                } else if (gWarrantyDate != null) {
                        gWarrantyDate.setVisibility(View.GONE);
                        gWarrantyDate.setFocusable(false);
                }

                // Production Date
                if (!CheckDealerType.Companion.IsVGF(this, branch_id)) {
                        // Production date is shown only for VGF dealers, which also get the fleet
                        // checkbox and lose the province field.
                        Group gProductionDate =
                                        (Group) findViewById(R.id.gProductionDate);
                        gProductionDate.setVisibility(View.GONE);
                        gProductionDate.setFocusable(false);
                }

                // Fleet
                Group gFleet = (Group) findViewById(R.id.gFleet);
                if (gFleet != null && CheckDealerType.Companion.IsVGF(this, branch_id)) {
                        gFleet.setVisibility(View.VISIBLE);
                        gFleet.setFocusable(true);
                        gFleet.setFocusableInTouchMode(true);
                } else if (gFleet != null) {
                        gFleet.setVisibility(View.GONE);
                        gFleet.setFocusable(false);
                }

                Utils.textViewUpperCase((TextView) findViewById(R.id.tvFleet));
                ckbFleet = (ImageView) findViewById(R.id.ckbFleet);
                ckbFleet.setImageResource(R.drawable.checkbox);

                Theme.setImageViewEnabled(this, ckbFleet, true);
                ckbFleet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                                bCheckedFleet =
                                                !bCheckedFleet;
                                if (bCheckedFleet)
                                        ckbFleet.setImageResource(R.drawable.checkbox_checked);
                                else
                                        ckbFleet.setImageResource(R.drawable.checkbox);
                        }
                });

                eempresa = findViewById(R.id.eempresa);
                eempresa.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(eempresa);

                TextView tvMatriculaSearch =
                                (TextView) findViewById(R.id.tvMatriculaSearch);
                TextView tvemarca = (TextView) findViewById(R.id.tvemarca);
                TextView tvemodelo = (TextView) findViewById(R.id.tvemodelo);
                TextView tvemodtectaller = (TextView) findViewById(R.id.tvemodtectaller);
                tvenombre = (TextView) findViewById(R.id.tvenombre);
                tveapellido1 = (TextView) findViewById(R.id.tveapellido1);
                tveapellido2 = (TextView) findViewById(R.id.tveapellido2);
                tvbirth_date = (TextView) findViewById(R.id.tvbirth_date);
                TextView tvedni = (TextView) findViewById(R.id.tvedni);
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvefiltro));

                // Paraguay and Panama label the document field RUC.
                if (Globals.isParaguay() || Globals.isPanama())
                        tvedni.setText("RUC");

                Utils.textViewUpperCase((TextView) findViewById(R.id.tvLang));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvContactMethod));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvSendCommercial));

                TextView tvbastidor = (TextView) findViewById(R.id.tvBastidor);
                Utils.textViewUpperCase(tvbastidor);
                Utils.textViewUpperCase(tvbirth_date);

                // The VIN label is marked required for DMS 4 and 5, matching the VIN checks
                // addReception runs for those modes.
                if (Globals.getvDMS(this) == 4 || Globals.getvDMS(this) == 5)
                        tvbastidor.setText("* " + tvbastidor.getText().toString());

                Utils.textViewUpperCase(tvMatriculaSearch);
                // Brand and model are always marked required: addReception rejects marca 0 or an
                // empty model.
                tvemarca.setText("* " + tvemarca.getText().toString());
                Utils.textViewUpperCase(tvemarca);
                tvemodelo.setText("* " + tvemodelo.getText().toString());
                Utils.textViewUpperCase(tvemodelo);
                Utils.textViewUpperCase(tvemodtectaller);

                // The DNI label gets its marker when vRequiredId is 1 or 3, the same values that
                // make addReception require it; changeFieldProperties marks it only when the value
                // is 0.
                if (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3)
                        tvedni.setText("* " + tvedni.getText().toString());
                Utils.textViewUpperCase(tvedni);
                // The first name starts unmarked and the first last name marked, which is the
                // individual layout; checkClientTypeViews swaps the markers for entities.
                tvenombre.setText(tvenombre.getText().toString());
                Utils.textViewUpperCase(tvenombre);
                tveapellido1.setText("* " + tveapellido1.getText().toString());
                Utils.textViewUpperCase(tveapellido1);
                Utils.textViewUpperCase(tveapellido2);

                Utils.textViewUpperCase((TextView) findViewById(R.id.tvColor));

                Utils.textViewUpperCase((TextView) findViewById(R.id.tveempresa));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvDireccion));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvAddress_extension));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvCP));
                Utils.textViewUpperCase((TextView) findViewById(R.id.TextViewPoblacion));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvprovincia));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvCountry));
                Utils.textViewUpperCase((TextView) findViewById(R.id.TextViewTelefono));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvMovil));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvMail));

                Utils.textViewUpperCase((TextView) findViewById(R.id.tvFechaMatriculacion));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvmotortype));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvproduction_date));
                Utils.textViewUpperCase(
                                (TextView) findViewById(R.id.tvcodigomotor));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvmodelyear));

                // Accept, search and close share this activity's onClick, which switches on the
                // view id.
                ImageView baceptar = (ImageView) findViewById(R.id.baceptar),
                                btnCancelar = (ImageView) findViewById(R.id.btnCloseDialog);

                btnbuscar = (ImageView) findViewById(R.id.btnbuscar);

                Theme.setImageViewEnabled(this, baceptar, true);
                Theme.setImageViewEnabled(this, btnbuscar, true);

                baceptar.setOnClickListener(this);
                btnbuscar.setOnClickListener(this);
                btnCancelar.setOnClickListener(this);

                // Title bar and close button colours come from Theme.
                tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
                tvDialogTitle.setTextColor(Theme.getTextColor());

                btnCancelar.setBackgroundColor(Theme.getBrandColor());
                Theme.setImageViewEnabled(this,
                        btnCancelar, true, Theme.getTextColor(), Theme.getTextColor());

                RelativeLayout rlTitleBar = (RelativeLayout) findViewById(R.id.dialog_titlebar_cl);
                rlTitleBar.setBackgroundColor(Theme.getBrandColor());

                // The keyboard is considered shown when the root view is noticeably taller than the content
                final View activityRootView = findViewById(R.id.llmain);
                activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                                // Example: a 1920 px root view around a 1200 px
                                                // content view gives 720, which is above 100, so the
                                                // keyboard counts as shown.
                                                int heightDiff =
                                                        activityRootView.getRootView().getHeight()
                                                             - activityRootView.getHeight();
                                                keyboardIsShown = heightDiff > 100;
                                        }
                                });

                gMatriculaSearch = (Group) findViewById(R.id.gMatriculaSearch);
                gBastidor = (Group) findViewById(R.id.gBastidor);

                Utils.textViewUpperCase((TextView) findViewById(R.id.tvMatriculaSearch));

                eMatriculaSearch = (EditText) findViewById(R.id.eMatriculaSearch);
                eMatriculaSearch.setSingleLine(true);
                eMatriculaSearch.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Enter searches only with non-empty text; resetting
                                // bGetMatriculaError makes a not-found reply reach the user.
                                String data = eMatriculaSearch.getText().toString();
                                if (keyCode == KeyEvent.KEYCODE_ENTER
                                                && !data.equalsIgnoreCase("")) {

                                        bGetMatriculaError = true;
                                        searchMatricula();
                                        return true;
                                }
                                return false;
                        }
                });

                eMatriculaSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean  onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Next hides the keyboard and moves on to the brand field.
                                if(actionId==EditorInfo.IME_ACTION_NEXT) {
                                        Utils.hideKeyboard(Pedirdatos.this);
                                        v.clearFocus();
                                        emarcas.requestFocus();
                                        emarcas.performClick();
                                }
                                return true;
                        }
                });

                // Plates allow letters, digits and '-'; spaces only with the en_GB locale
                InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                    // Returning "" drops the whole inserted chunk when any character is invalid,
                    // and null keeps it. Example: pasting "AB 12" outside en_GB inserts nothing,
                    // while "AB-12" is kept.
                    for (int i = start; i < end; i++) {
                        if (source.charAt(i) == ' ') {
                            if (!Globals.getvLocale().equalsIgnoreCase("en_GB"))
                                return "";
                        } else if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '-') {
                            return "";
                        }
                    }
                    return null;
                };

                // AllCaps and the plate character filter are both applied to the search field.
                Utils.setFilter(eMatriculaSearch, new InputFilter.AllCaps());
                Utils.setFilter(eMatriculaSearch, filter);

                ImageView btnMatriculaSearch = (ImageView) findViewById(R.id.btnMatriculaSearch);
                btnMatriculaSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The search button behaves like Enter but also fires with an
                                // empty field, where searchMatricula does nothing.
                                bGetMatriculaError = true;
                                searchMatricula();
                        }
                });

                Theme.setImageViewEnabled(this, btnMatriculaSearch, true);

                Group gSendCommercial =
                                (Group) findViewById(R.id.gSendCommercial);

                Group gProvincia = (Group) findViewById(R.id.gProvincia);
                // VGF dealers hide the province group; others show it and make it focusable.
                if (CheckDealerType.Companion.IsVGF(this, branch_id)) {
                        gProvincia.setVisibility(View.GONE);
                        gProvincia.setFocusable(false);
                } else {
                        gProvincia.setVisibility(View.VISIBLE);
                        gProvincia.setFocusable(true);
                        gProvincia.setFocusableInTouchMode(true);
                }

                // The send-commercial group is hidden for MX when GDPR is set to 1.
                if (CheckDealerType.Companion.IsMX() && Globals.getvGDPR() == 1) {
                        gSendCommercial.setVisibility(View.GONE);
                        gSendCommercial.setFocusable(false);
                }

                Utils.textViewUpperCase((TextView) findViewById(R.id.tvClientType));
                spClientType = (Spinner) findViewById(R.id.spClientType);

                Utils.textViewUpperCase((TextView) findViewById(R.id.tvClientComments));
                Utils.textViewUpperCase((TextView) findViewById(R.id.tvVehicleComments));

                etClientComments = (EditText) findViewById(R.id.etClientComments);
                etVehicleComments = (EditText) findViewById(R.id.etVehicleComments);
                btVehicleCommentsSpeak = findViewById(R.id.btVehicleCommentsSpeak);
                Theme.setImageViewEnabled(this, btVehicleCommentsSpeak, true);
                // Each speak button opens speech recognition with its own request code so the
                // chosen text lands in the right comments field.
                btVehicleCommentsSpeak.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                openTextRecognizerActivity(REQUEST_CODE_VEHICLE_COMMENTS_SPEAK);
                        }
                });
                btClientCommentsSpeak = findViewById(R.id.btClientCommentsSpeak);
                Theme.setImageViewEnabled(this, btClientCommentsSpeak, true);

                btClientCommentsSpeak.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                openTextRecognizerActivity(REQUEST_CODE_CLIENT_COMMENTS_SPEAK);
                        }
                });

                // eContactMethod is not yet assigned here, so this call does nothing; the client
                // type spinner is then built and set to individual (0).
                ProcessContactMethods();
                ProcessClientTypes(Short.valueOf("0"));

                View h2 = findViewById(R.id.h2);
                h2.setBackgroundColor(Theme.getBrandColor());
        }

    /**
     * Starts free-form speech recognition once until onActivityResult answers. If no recognizer
     * activity exists it opens a market listing, and a web listing when no market handler exists
     * either.
     */
    private void openTextRecognizerActivity(int typeResult){
        try {
            if(openfirst){
                openfirst = false;

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                startActivityForResult(intent, typeResult);
            }
        } catch (ActivityNotFoundException a) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
            } catch (ActivityNotFoundException ignored) {
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
            }
        }
    }

    /**
     * Clears the contact method text and all five flags; called when send-commercial is unchecked.
     */
    private void clearContactMethod(){
        eContactMethod.setText("");
        contact_method_mail=0;
        contact_method_telephone=0;
        contact_method_sms=0;
        contact_method_postal_mail=0;
        contact_method_whatsapp=0;
    }

    /**
     * Accept first requires the brand text to equal a brand name exactly, case included, then
     * enters addReception only if no submit is running. Example: typing "abc" becomes "Abc"
     * through the brand watcher and matches an "Abc" entry.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnbuscar:
                getClientInfo();
                break;
            case R.id.baceptar:{
                Boolean vencontrada=false;
                if (emarcas.getText().toString().compareTo("") != 0 && listamarca != null) {
                    for (int i = 0; i < listamarca.size(); i++) {
                        if (listamarca.get(i).getBrand().compareTo(emarcas.getText().toString()) == 0) {
                            vencontrada = true;
                            break;
                        }
                    }
                }
                if (!vencontrada) {
                    Utils.showMessage(getString(R.string.title_brand_not_found), getString(R.string.title_ok), this);
                } else {
                    if(addReception_ok) {
                        addReception_ok = false;
                        addReception();
                    }
                }
            }
            break;
            // Closing asks before discarding unless the form is empty.
            case R.id.btnCloseDialog:
                checkChanges();
                break;
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failing rule with a message. A
     * passing form ends in getQuiterVehicle for DMS 4, the ExtraFields screen when extras exist,
     * or saveData; those paths return early and leave addReception_ok false until a reply resets
     * it, while every message path falls through to re-arm it at the end.
     */
    private void addReception(){
        int pos=spClientType.getSelectedItemPosition();
        // Casts the selected type's id to short: 0 is individual and 1 is entity, as built in
        // ProcessClientTypes.
        short client_type_id=(short)(int)client_type_adapter.getItem(pos).getId();
        // The plate sent is taken from the search field when that field is visible, when
        // ematricula is still empty, or when a VIN was passed in; vmatricula follows the same
        // value.
        if (gMatriculaSearch.getVisibility()==View.VISIBLE){
            ematricula.setText(eMatriculaSearch.getText().toString());
            vmatricula=eMatriculaSearch.getText().toString();
        }

        if (ematricula.getText().toString().trim().compareTo("")==0) {
            ematricula.setText(eMatriculaSearch.getText().toString());
            vmatricula=eMatriculaSearch.getText().toString();

        }
        if(vbastidor.length()>0){
            ematricula.setText(eMatriculaSearch.getText().toString());
            vmatricula=eMatriculaSearch.getText().toString();
        }
        // The VIN requirement setting is checked before any other rule.
        if (Globals.getvVehicle_mandatory_vin(getApplicationContext())==1 && ebastidor.getText().toString().trim().compareTo("")==0)
        {
            Utils.showMessage(getString(R.string.title_vin_mandatory), getString(R.string.title_ok), this);
        }else
            if (ematricula.getText().toString().trim().compareTo("")==0 && ebastidor.getText().toString().trim().compareTo("")==0)
            {
                Utils.showMessage(getString(R.string.title_vin_plate_is_required), getString(R.string.title_ok), this);
            }else
                if (ematricula.getText().toString().trim().compareTo("")==0 && ebastidor.getText().toString().trim().compareTo("")==0)
                {
                    Utils.showMessage(getString(R.string.title_vin_plate_is_required), getString(R.string.title_ok), this);
                }else
         if (marca == 0 ||
                                                          emodelo.getText().toString().trim().compareTo("")==0 ||
                                                            (edni.getText().toString().compareTo("")==0 &&
                                                                    (Globals.getvRequiredId()==1 || Globals.getvRequiredId()==3))||
                                                          (eapellido1.getText().toString().trim().compareTo("")==0&&client_type_id==0)
                                                          ||(enombre.getText().toString().trim().compareTo("")==0&&client_type_id==1)){
             // Required fields: a resolved brand id, model text, the DNI when vRequiredId is 1 or
             // 3, the first last name for individuals (type 0) and the first name for entities
             // (type 1).
             Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
         }
        else if(ebastidor.getText().toString().trim().length() != 17 && ebastidor.getText().toString().trim().compareTo("")!=0 && vehicle_type != 3) {
            // VIN length rules: for vehicle types other than 3 a filled VIN must have exactly 17
            // characters, and for type 3 it may not exceed 17. Example: a 12-character VIN fails
            // for type 1 but passes for type 3.
            Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
        }
        else if(ebastidor.getText().toString().trim().length() != 17 && ematricula.getText().toString().trim().compareTo("")==0 && vehicle_type != 3) {
            Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
        }
        else if (ebastidor.getText().toString().trim().length() > 17 && ebastidor.getText().toString().trim().compareTo("")!=0 && vehicle_type == 3) {
            Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
        }
        else if (ebastidor.getText().toString().trim().length() > 17 && ematricula.getText().toString().trim().compareTo("")==0 && vehicle_type == 3) {
            Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
        }
        else if (ecorreo1.getText().toString().trim().compareTo("")!=0 && !Utils.isEmailValid(ecorreo1.getText().toString())) {
            // Mail is checked only when something was typed.
            Utils.showMessage(getString(R.string.title_email_invalido), getString(R.string.title_ok), this);
            ecorreo1.requestFocus();
        }
        else if(!emovil.getText().toString().isEmpty() && !ccpmovil.isValid())
                Utils.showMessage(getString(R.string.title_wrong_mobile), getString(R.string.title_ok), this);
        else{

            // The DNI is verified against the selected country and client type only when it is
            // filled in and either no client was loaded or the DMS type matches the name compared
            // here.
            if (edni.getText().toString().trim().compareTo("")!=0 && (vidcli.isEmpty() || Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS")) && !Dni.Companion.verifyDni(edni.getText().toString().trim(),
                    ((Country)spCountry.getSelectedItem()).getId(), client_type_id,Globals.getvCountry())){
                Utils.showMessage(getString(R.string.title_error_dni), getString(R.string.title_ok), this);
                edni.requestFocus();
            }else {
                // DMS field definitions are checked in DMS 1 and modes above 2; checkDmsValues
                // shows its own message, so this branch only re-arms the button.
                if((Globals.getvDMS(this)== 1 || Globals.getvDMS(this) > 2) && !checkDmsValues()){
                    addReception_ok = true;
                    return;
                }
                // VGF dealers: the production date may not lie in the future
                Boolean check_maxDate=false;
                // An empty or unparseable production date is caught and leaves check_maxDate
                // false, so it does not block the save.
                if(CheckDealerType.Companion.IsVGF(this,branch_id)){
                    SimpleDateFormat sdf = new SimpleDateFormat(Utils.getStringDateFormat());
                    try {
                        Date maxDate = sdf.parse(eproduction_date.getText().toString());
                        Date today = new Date();
                        check_maxDate = today.before(maxDate);
                    }
                    catch (ParseException e){
                        e.printStackTrace();
                    }
                }

                // DMS 4 requires a VIN and hands over to getQuiterVehicle; without a VIN the
                // missing-data message shows and the button is re-armed at the end.
                if(Globals.getvDMS(this)==4){
                    if(!ebastidor.getText().toString().equals("")) {
                        getQuiterVehicle(marca);
                        return;
                    }
                    else  Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                }
                else if((Globals.getvDMS(this) == 1 || Globals.getvDMS(this)>2) && extra_fields.size() > 0) {
                        // With extra fields the ExtraFields screen comes first and saveData runs
                        // from its result; this branch is reached before the DMS 5 VIN checks
                        // below.
                        openExtraFieldsActivity();
                        return;
                }
                        else if(Globals.getvDMS(this) == 5 && ebastidor.getText().toString().trim().length() ==0) {
                    // DMS 5 requires a VIN and applies the same length rules again.
                    Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                    ebastidor.requestFocus();
                }else if (Globals.getvDMS(this) == 5 && ebastidor.getText().toString().trim().length() != 17 && vehicle_type != 3) {
                    Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
                }else if(Globals.getvDMS(this) == 5 && ebastidor.getText().toString().trim().length() > 17 && vehicle_type == 3) {
                    Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
                }else {
                   // saveData runs only when the VGF date check passed; its reply reaches
                   // syncDone.
                   if(!check_maxDate) {
                       saveData();
                       return;
                   }
                   else
                       Utils.showMessage(getString(R.string.title_max_production_date), getString(R.string.title_ok), this);
                }
            }
        }
        // Reached only after a message, so the accept button works again.
        addReception_ok=true;
    }

    /**
     * Searches clients by the filter text; syncDone opens the client list when results arrive, or
     * reports none and prefills from the last OCR read. The shared progressDialog is dismissed in
     * syncDone.
     */
    private void getClientInfo(){

        handlerGetClient = new SyncHandlerGetClient(this,this);
        handlerGetClient.setFiltro(efiltro.getText().toString());
        handlerGetClient.start();
        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_buscando_cliente));
    }

    /**
     * Closes directly only when every listed field and the selected country's nice name are empty;
     * otherwise asks before discarding. With no country selected nothing happens.
     */
    private void checkChanges(){
        Country sp_country=(Country)spCountry.getSelectedItem();
        if (sp_country!=null) {
            if (enombre.getText().toString().trim().compareTo("") == 0 &&
                    edireccion.getText().toString().trim().compareTo("") == 0 &&
                    eaddress_extension.getText().toString().trim().compareTo("") == 0 &&
                    ecp.getText().toString().trim().compareTo("") == 0 &&
                    etelefono.getText().toString().trim().compareTo("") == 0 &&
                    emovil.getText().toString().trim().compareTo("") == 0 &&
                    edni.getText().toString().trim().compareTo("") == 0 &&
                    epoblacion.getText().toString().trim().compareTo("") == 0 &&
                    eprovincia.getText().toString().trim().compareTo("") == 0 &&
                    sp_country.getNiceName().compareTo("")==0 &&
                    ecorreo1.getText().toString().compareTo("") == 0 &&
                    eapellido1.getText().toString().trim().compareTo("") == 0 &&
                    eapellido2.getText().toString().trim().compareTo("") == 0 &&
                    emodtectaller.getText().toString().trim().compareTo("") == 0 &&
                    ecolor.getText().toString().trim().compareTo("") == 0 &&
                    ebastidor.getText().toString().trim().compareTo("") == 0 &&
                    eempresa.getText().toString().trim().compareTo("")==0 &&
                    eFechaMatriculacion.getText().toString().compareTo("") == 0 &&
                    ebirth_date.getText().toString().compareTo("") == 0 &&
                    eproduction_date.getText().toString().compareTo("") == 0 &&
                    ecodigomotor.getText().toString().trim().compareTo("") == 0 &&
                    emodelo.getText().toString().trim().compareTo("") == 0 &&
                    emodelyear.getText().toString().compareTo("") == 0) {
                close();
            } else {
                DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        close();
                    }
                };

                DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.si), yes, getString(R.string.no), no, false);
            }
        }
    }

    /**
     * Leaves with RESULT_CANCELED and an empty intent.
     */
    private void close(){

        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Handles every request reply, identifying the request by comparing handler with each handler
     * field. Success branches load data, chain follow-up requests or finish with a result; failure
     * branches map known error codes to messages and re-arm the accept button. Afterwards the
     * finished handler's field is set to null with its busy flag, and progressDialog is dismissed.
     */
    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        if (success) {
            // Rebuilds motor types with a blank id-0 entry first and selects it, so no motor type
            // is chosen until the user picks one. Example: two returned types give [blank, A, B]
            // in both the adapter and listamotortype, and position 2 maps to B. An empty reply
            // leaves the adapter empty.
            if (handler == handlerGetMotorType) {
                listamotortype = handlerGetMotorType.getMotorType();
                motortype_adapter.clear();
                // Comprobamos si tenemos resultados o no
                if (listamotortype.size() > 0) {
                    ArrayList<MotorType> listanueva = new ArrayList<MotorType>();
                    MotorType blank_motor = new MotorType(Long.valueOf("0"), "", "");
                    motortype_adapter.add(blank_motor);
                    listanueva.add(blank_motor);
                    for (int i = 0; i < listamotortype.size(); ++i) {
                        motortype_adapter.add(listamotortype.get(i));
                        listanueva.add(listamotortype.get(i));
                    }

                    listamotortype.clear();
                    listamotortype = listanueva;
                    spmotortype.setSelection(0);
                }
                motortype_adapter.notifyDataSetChanged();
            } else if (handler == handlerGetClient) {

                // Matching clients open the Clientes list; the chosen client returns through
                // onActivityResult.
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

                    // No match: if an OCR read exists, its client data prefills the form before
                    // the not-found message.
                    if(ocrReader != null){
                        edni.setText(ocrReader.getDniText());
                        enombre.setText(ocrReader.getClientNameText());
                        eapellido1.setText(ocrReader.getClientLastNameText());
                        eapellido2.setText(ocrReader.getClientSecondLastNameText());
                        edireccion.setText(ocrReader.getClientAddressText());
                        eaddress_extension.setText("");
                        ecp.setText(ocrReader.getClientPostalCodeText());
                        epoblacion.setText(ocrReader.getClientCityText());
                        eprovincia.setText(ocrReader.getClientStateText());
                        birth_date = ocrReader.getClientBirthDate();
                        if (ocrReader.getClientBirthDate() > 0)
                            ebirth_date.setText(Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(ocrReader.getClientBirthDate()), this));
                        // Selects the country whose nice name equals the OCR country text,
                        // defaulting to position 0, then reads country_id from the new selection.
                        if (country_list != null) {
                            int selected = 0;
                            for (int i = 0; i < country_list.size(); i++) {
                                if (country_list.get(i).getNiceName().equalsIgnoreCase(ocrReader.getClientCountryText())) {
                                    country_id = ((Country) spCountry.getSelectedItem()).getId();
                                    selected = i;
                                    break;
                                }
                            }
                            spCountry.setSelection(selected, true);
                            CheckBtnScanDniVisibility();
                            country_id = ((Country) spCountry.getSelectedItem()).getId();
                        }
                    }
                    Utils.showMessage(getString(R.string.title_cliente_no_existe), getString(R.string.title_ok), this);
                }
            } else if (handler == handlerGetModelos) {
                // Model names go into the adapter and Model objects into listModel in the same
                // order; id_modelo resets to 0 and motor types are requested before the dropdown
                // opens.
                adapter.clear();
                listModel.clear();
                for (int i = 0; i < handlerGetModelos.getModel().size(); ++i) {
                    adapter.add(handlerGetModelos.getModel().get(i).getModel());
                    listModel.add(handlerGetModelos.getModel().get(i));
                }
                id_modelo = Long.valueOf(0);
                getMotorType();

                adapter.notifyDataSetChanged();
                // Agregamos nuevos resultados y abrimos el desplegable
                if (!Utils.checkActivityIsFinishing(this))
                    emodelo.showDropDown();

                bSearchingModel = false;

            } else if (handler == handlerGetBastidor) {
                // The VIN or plate lookup result is loaded, and vBuscarBastidor is released so
                // another lookup can start.
                LoadVehicleData(handlerGetBastidor.getMat());
                vBuscarBastidor = false;

            } else if (handler == handlerAddClientMatricula) {
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Success hands back the schedule, plate, new plate id, VIN and workfile type to
                // the caller.
                Intent intent = new Intent();
                intent.putExtra("schedule", schedule);
                intent.putExtra("matricula", vmatricula);
                intent.putExtra("id_matricula", handlerAddClientMatricula.getIdMatricula());
                intent.putExtra("vin", ebastidor.getText().toString());
                intent.putExtra("workfile_type", workfile_type);
                setResult(Activity.RESULT_OK, intent);
                addReception_ok = true;
                finish();
            } else if (handler == handlerGetMatricula) {
                // A plate found by searchMatricula is loaded the same way as a VIN result.
                LoadVehicleData(handlerGetMatricula.getMat());
                bBuscarMatricula = false;
            } else if (handler == handlerGetSyncDmsMultipleFieldsData) {
                // Stores the definitions globally, collects the extra fields from them, then
                // updates labels and length limits.
                Globals.setvClientDefinitions(handlerGetSyncDmsMultipleFieldsData.getClientDefinitions());
                Globals.setvPlateDefinitions(handlerGetSyncDmsMultipleFieldsData.getPlateDefinitions());
                getExtraFieldData();
                changeFieldProperties();
            } else if (handler == handlerGetSyncDmsExtraFieldsData) {
                // Extra field values replace both the global copy and extra_fields, and the DMS
                // progress dialog closes.
                Globals.setvClientVehicleExtraFields(handlerGetSyncDmsExtraFieldsData.getFields());
                extra_fields = handlerGetSyncDmsExtraFieldsData.getFields();
                if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                    DMSprogressDialog.dismiss();
                    DMSprogressDialog = null;
                }
            } else if (handler == handlerGetSyncQuiterVehicleData) {
                // Rebuilds extra_fields from both definition lists, keeping only entries flagged
                // extra, then opens the ExtraFields screen and re-arms the button.
                extra_fields.clear();
                Globals.setvClientDefinitions(handlerGetSyncQuiterVehicleData.getClientDefinitions());
                int j;
                if (Globals.getvClientDefinitions() != null) {
                    for (j = 0; j < Globals.getvClientDefinitions().size(); j++) {
                        FieldDefinition field = Globals.getvClientDefinitions().get(j);
                        if (field.getExtra() == true)
                            extra_fields.add(field);
                    }
                }
                Globals.setvPlateDefinitions(handlerGetSyncQuiterVehicleData.getPlateDefinitions());
                if (Globals.getvPlateDefinitions() != null) {
                    for (j = 0; j < Globals.getvPlateDefinitions().size(); j++) {
                        FieldDefinition field = Globals.getvPlateDefinitions().get(j);
                        if (field.getExtra() == true) {
                            extra_fields.add(field);
                        }
                    }
                }
                if (!Utils.checkActivityIsFinishing(this) && QuiterDataprogressDialog != null) {
                    QuiterDataprogressDialog.dismiss();
                    QuiterDataprogressDialog = null;
                }
                openExtraFieldsActivity();
                addReception_ok = true;
            }
        } else {
            // Cancelled requests skip every message below; only dialog cleanup and handler release
            // run.
            if (!handler.getCancelled()) {
                Utils.checkAccess(this, handler);
                // Duplicate data: the handler's field names which value already exists (vin,
                // vat_number or plate); any other field gives an empty message.
                if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00010_ELEMENT_ALREADY_EXISTS")) { //Comprobamos si el bastidor, el CIF o la matricula ya existen.
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String message = "";
                    if (handler.getField().equalsIgnoreCase("vin"))
                        message = getString(R.string.title_bastidor_exists);
                    else if (handler.getField().equalsIgnoreCase("vat_number"))
                        message = getString(R.string.title_cif_exists);
                    else if (handler.getField().equalsIgnoreCase("plate"))
                        message = getString(R.string.title_plate_already_exists);
                    Utils.showMessage(message, getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerGetClient && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00008_ELEMENT_NOT_FOUND")) { //Comprobamos si existe el DNI
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if(ocrReader != null){
                        edni.setText(ocrReader.getDniText());
                        enombre.setText(ocrReader.getClientNameText());
                        eapellido1.setText(ocrReader.getClientLastNameText());
                        eapellido2.setText(ocrReader.getClientSecondLastNameText());
                        edireccion.setText(ocrReader.getClientAddressText());
                        eaddress_extension.setText("");
                        ecp.setText(ocrReader.getClientPostalCodeText());
                        epoblacion.setText(ocrReader.getClientCityText());
                        eprovincia.setText(ocrReader.getClientStateText());
                        birth_date = ocrReader.getClientBirthDate();
                        if (ocrReader.getClientBirthDate() > 0)
                            ebirth_date.setText(Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(ocrReader.getClientBirthDate()), this));
                        if (country_list != null) {
                            int selected = 0;
                            for (int i = 0; i < country_list.size(); i++) {
                                if (country_list.get(i).getNiceName().equalsIgnoreCase(ocrReader.getClientCountryText())) {
                                    country_id = ((Country) spCountry.getSelectedItem()).getId();
                                    selected = i;
                                    break;
                                }
                            }
                            spCountry.setSelection(selected, true);
                            country_id = ((Country) spCountry.getSelectedItem()).getId();
                        }
                    }else {
                        Utils.showMessage(getString(R.string.title_cliente_no_existe), getString(R.string.title_ok), this);
                    }
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("vin")) { //Comprobamos si el numero de bastidor es correcto
                    // Invalid parameter errors from the add request are mapped by field to vin,
                    // colour, motor code, technical model and postal code messages.
                    Utils.showMessage(getString(R.string.title_incorrect_vin), getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("color")) { //Comprobamos si el color es correcto
                    Utils.showMessage(getString(R.string.title_incorrect_colour), getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("motor_code")) { //Comprobamos si el codigo de motor es correcto
                    Utils.showMessage(getString(R.string.title_invalid_motor_code_format), getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("technical_model")) { //Comprobamos si el modelo tecnico es correcto
                    Utils.showMessage(getString(R.string.title_invalid_technical_model_format), getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("postal_code")) { //Comprobamos si el codigo postal es correcto
                    Utils.showMessage(getString(R.string.title_incorrect_postal_code), getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("06048_PLATE_DATE_IS_LOWER_THAN_MODEL_YEAR")) { //Comprobamos si la fecha de matriculacion es superior al año del modelo.
                    // Plate date earlier than the model year, as reported by the add request.
                    Utils.showMessage(getString(R.string.plate_date_is_lower_than_model_year), getString(R.string.title_ok), this);
                    addReception_ok = true;
                }else if ((handler == handlerGetSyncDmsExtraFieldsData ) && (handler.getErrorMessage() != null)){
                    // Other errors from the extra fields, add or vehicle-data requests close all
                    // three progress dialogs and show the raw error text.
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                        DMSprogressDialog.dismiss();
                        DMSprogressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && QuiterDataprogressDialog != null) {
                        QuiterDataprogressDialog.dismiss();
                        QuiterDataprogressDialog = null;
                    }
                    Utils.showMessage(handler.getErrorMessage(), getString(R.string.title_ok), this);
                    addReception_ok = true;
                }else if ((handler == handlerAddClientMatricula ) && (handler.getErrorMessage() != null)){
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                        DMSprogressDialog.dismiss();
                        DMSprogressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && QuiterDataprogressDialog != null) {
                        QuiterDataprogressDialog.dismiss();
                        QuiterDataprogressDialog = null;
                    }
                    Utils.showMessage(handler.getErrorMessage(), getString(R.string.title_ok), this);
                    addReception_ok = true;
                }else if ((handler == handlerGetSyncQuiterVehicleData ) && (handler.getErrorMessage() != null)){
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                        DMSprogressDialog.dismiss();
                        DMSprogressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && QuiterDataprogressDialog != null) {
                        QuiterDataprogressDialog.dismiss();
                        QuiterDataprogressDialog = null;
                    }
                    Utils.showMessage(handler.getErrorMessage(), getString(R.string.title_ok), this);
                    addReception_ok = true;
                }
            }
            // The DMS progress dialog is closed for these two requests even after a cancel.
            if ((handler == handlerGetSyncDmsMultipleFieldsData || handler == handlerGetSyncDmsExtraFieldsData)
                    && !Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                DMSprogressDialog.dismiss();
                DMSprogressDialog = null;
            }
            // A failed VIN lookup shows a not-found message only after a user-started search with
            // no plate on the handler; afterwards bFirstSearch is false, so later failures are
            // reported.
            if (handler == handlerGetBastidor) {
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (!bFirstSearch && handlerGetBastidor.getMatricula().compareTo("") == 0) {
                    if (!bFirstSearch && handlerGetBastidor.getMatricula().compareTo("") == 0) {
                        Utils.showMessage(getString(R.string.title_vin_not_found), getString(R.string.title_ok), this);
                    } else if (!bFirstSearch) {
                        Utils.showMessage(getString(R.string.title_plate_not_found), getString(R.string.title_ok), this);
                    }
                }
                bFirstSearch = false;
            }


            // Plate not found while bBuscarMatricula is still true (searchMatricula sets it and it
            // is only cleared further down) retries through getMatricula with the handler's plate.
            // Example: with bastidorws 1 and no lookup running a plate-to-VIN lookup starts;
            // otherwise getMatricula shows the not-found message, reloads the schedule and unlocks
            // the fields.
            if (handler == handlerGetMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00008_ELEMENT_NOT_FOUND") && bGetMatriculaError) {
                if (bBuscarMatricula ) {
                    if (handlerGetMatricula != null) {
                        vmatricula = handlerGetMatricula.getMatricula();
                        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        getMatricula();
                    }
                }else{
                    Utils.showMessage(getString(R.string.title_plate_not_found), getString(R.string.title_ok), this);
                    loadDataFromSchedule(schedule);
                    setReadonlyMatricula(false);
                    setReadonlyClient(false);
                }
            }else if(handler == handlerGetMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("06036_INVALID_LICENSE_PLATE_DATA")) { //Matricula invalida
                // Invalid plate data gets its own message and leaves the fields as they are.
                Utils.showMessage(getString(R.string.title_matricula_invalida), getString(R.string.title_ok), this);
            }
        }
        // Each finished handler is released and its busy flag cleared, so the matching search can
        // run again.
        if (handler == handlerGetMotorType)
            handlerGetMotorType = null;
        if (handler == handlerGetClient)
            handlerGetClient = null;
        if (handler == handlerAddClientMatricula)
            handlerAddClientMatricula = null;
        if (handler == handlerGetModelos) {
            handlerGetModelos = null;
            bSearchingModel = false;
        }
        if (handler == handlerGetBastidor) {
            handlerGetBastidor = null;
            vBuscarBastidor = false;
        }
        if (handler == handlerGetMatricula) {
            handlerGetMatricula = null;
            bBuscarMatricula = false;
            bGetMatriculaError = true;
        }
        if (handler == handlerGetSyncDmsExtraFieldsData) {
            handlerGetSyncDmsExtraFieldsData = null;
        }
        if (handler == handlerGetSyncDmsMultipleFieldsData) {
            handlerGetSyncDmsMultipleFieldsData = null;
        }
        if (handler == handlerGetSyncQuiterVehicleData) {
            handlerGetSyncQuiterVehicleData = null;
        }

        // progressDialog is dismissed after every reply, successful or not.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }


    }

	/**
	 * Loads a lookup result into the form. A null vehicle unlocks all fields. A vehicle with an id
	 * above 0 already exists, so the user is asked whether to use it, and yes returns RESULT_OK
	 * with its id, plate, VIN and the updated schedule. Otherwise its data fills the form, and the
	 * vehicle and client fields are locked or unlocked by where the vehicle came from.
	 */
	private void LoadVehicleData(final Vehicle vehicle) {

		Vehicle vehicle_to_load = vehicle;

		// Check for nulls
		if (vehicle_to_load != null){
			// If we get vehicle id > 0, we display a message to notify about vehicle already in DB
			// If we didn't hit close, we close the activity with this id to be used in upper context
			if (vehicle_to_load.getId() > 0){

				final String vin = vehicle_to_load.getVin();
				final String matricula = vehicle_to_load.getPlate();
				final long id_matricula = vehicle_to_load.getId();

				// An existing vehicle clears the DMS vehicle id.
				dms_vehicle_id = "";

				if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// Vehicle exists
				DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						Intent returnIntent = new Intent();
						// Before, we check if we have schedule.
						if (schedule != null) {
							// The schedule is pointed at the existing plate before it is returned.
							schedule.setIdPlate(id_matricula);
							schedule.setMatricula(matricula);
						}
						returnIntent.putExtra("schedule", schedule);
						returnIntent.putExtra("vin", vin);// Send vin.
						returnIntent.putExtra("matricula", matricula);
						returnIntent.putExtra("id_matricula", id_matricula);
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				};

				DialogInterface.OnClickListener cancelAction = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				};

				Utils.showTwoButtonsMessage(this, getString(R.string.title_plate_exists),
						getString(R.string.si).toUpperCase(),okAction , getString(R.string.no).toUpperCase(),
						cancelAction, false);
			}
			else {
				// Vehicle does not exists

				id_plate = vehicle_to_load.getId();

				// vmatricula takes the lookup's plate even when empty, but the plate fields are
				// only overwritten by a non-empty one.
				vmatricula = vehicle_to_load.getPlate();
				if (vmatricula.compareTo("") != 0) {
					eMatriculaSearch.setText(vmatricula);
					ematricula.setText(vmatricula);
				}

				/***** Vehicle data *////////
				ebastidor.setText(vehicle_to_load.getVin());
				// Technical model and motor code are only overwritten when the lookup supplies
				// them.
				if (vehicle_to_load.getTechnicalModel().compareTo("") != 0) emodtectaller.setText(vehicle_to_load.getTechnicalModel());

				fechaMatriculacion = vehicle_to_load.getPlateDate();
				eFechaMatriculacion.setText(Utils.getDateTimeFormat(vehicle_to_load.getPlateDate(), Pedirdatos.this));

				production_date = vehicle_to_load.getProduction_date();
				eproduction_date.setText(Utils.getDateTimeFormat(vehicle_to_load.getProduction_date(), Pedirdatos.this));

				id_modelo = vehicle_to_load.getModelId();
				marca = vehicle_to_load.getBrandId();
				vCodigoMotor = vehicle_to_load.getMotorCode();

				ecolor.setText(vehicle_to_load.getColor());
				if (vehicle_to_load.getMotorCode().compareTo("") != 0) {
					ecodigomotor.setText(vehicle_to_load.getMotorCode());
				}

				if (vehicle_to_load.getModelYear() > 0) {
					emodelyear.setText(String.valueOf(vehicle_to_load.getModelYear()));
				}

				// Falls back to the global brand list before matching the brand id to a name.
				if (listamarca == null)
					listamarca = Globals.getvBrands();

				if (listamarca != null) {
					for (int position = 0; position < listamarca.size(); position++) {
						Brand brand = listamarca.get(position);
						if (brand.getId().equals(marca)) {
							emarcas.setText(brand.getBrand());
							break;
						}
					}
				}
				// Searching model avoid
				bSearchingModel = true;

				// The model text is written 500 ms later on the UI thread while bSearchingModel is
				// still true, so the model watcher does not search for it; the flag is cleared
				// after the text is set.
				final String sModelo = vehicle_to_load.getModel();
				if (sModelo.compareTo("") != 0) {

					Timer t = new Timer();
					t.cancel();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Pedirdatos.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Aquí tu código de la interfaz de usuario
									emodelo.setText(sModelo);
									bSearchingModel = false;
								}
							});
						}
					}, 500);


				}
				else bSearchingModel = false;
				////** End Vehicle data **//////


				/***** PlateData */
				fechaMatriculacion = vehicle_to_load.getPlateDate();
				eFechaMatriculacion.setText(Utils.getDateTimeFormat(vehicle_to_load.getPlateDate(), Pedirdatos.this));

				production_date = vehicle_to_load.getProduction_date();
				eproduction_date.setText(Utils.getDateTimeFormat(vehicle_to_load.getProduction_date(), Pedirdatos.this));

				// Plate fields are locked when the vehicle has no Ares flag, no DMS id and is not from the VIN decoder; unlocked for Ares vehicles
				if (vehicle_to_load.ares_vehicle == 0 && (vehicle_to_load.dms_id == null || vehicle_to_load.dms_id.isEmpty()) && !vehicle_to_load.getFrom_vin_decoder()){
					setReadonlyMatricula(true);
				}
				else if (vehicle_to_load.ares_vehicle == 1){
					setReadonlyMatricula(false);
				}

				// Client fields are filled only when the vehicle has a client id above 0.
				if (vehicle_to_load.getClientId() > 0) {
					vidcli = String.valueOf(vehicle_to_load.getClientId());
					if (vidcli.compareTo("0") != 0) {

						edni.setText(vehicle_to_load.getVatNumber());

						enombre.setText(vehicle_to_load.getFirstname());

						edireccion.setText(vehicle_to_load.getAddress());
						eaddress_extension.setText(vehicle_to_load.getAddress_extension());
						ecp.setText(vehicle_to_load.getPostalCode());
						etelefono.setText(vehicle_to_load.getTelephone());
						// The mobile is set through the country code picker rather than the text
						// field directly.
						ccpmovil.setFullNumber(vehicle_to_load.getMobile());

						epoblacion.setText(vehicle_to_load.getCity());
						eprovincia.setText(vehicle_to_load.getState());

						ecorreo1.setText(vehicle_to_load.getMail());
						eapellido1.setText(vehicle_to_load.getLastname());
						eapellido2.setText(vehicle_to_load.getSecondlastname());

						sapellido2 = vehicle_to_load.getSecondlastname();

						eempresa.setText(vehicle_to_load.getCompany());
						birth_date = vehicle_to_load.getBirth_date();
						if (birth_date > 0L)
							ebirth_date.setText(Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(birth_date), Pedirdatos.this));
					}
				}
				// Same rule for the client fields
				if (vehicle_to_load.ares_vehicle == 0 && (vehicle_to_load.dms_id == null || vehicle_to_load.dms_id.isEmpty()) && !vehicle_to_load.getFrom_vin_decoder()){

					setReadonlyClient(true);
				}
				else if (vehicle_to_load.ares_vehicle == 1){

					setReadonlyClient(false);
				}


				// Keeps the DMS ids so saveData can send them back.
				this.dms_vehicle_id = vehicle_to_load.dms_id;
				this.dms_client_id = vehicle_to_load.client_dms_id;

				// Select the vehicle's country (Pais) in the spinner
				if (country_list != null) {
					int country_index = 0;
					// Selects the country matching by nice name or id, defaulting to position 0.
					for (int i = 0; i < country_list.size(); i++) {
						Country country = country_list.get(i);
						if (country.getNiceName().equalsIgnoreCase(vehicle_to_load.getCountry()) || country.getId() == vehicle_to_load.country_id) {
							country_index = i;
							country_id = ((Country) spCountry.getSelectedItem()).getId();
							break;
						}
					}

					spCountry.setSelection(country_index, true);
					CheckBtnScanDniVisibility();

					if ((Country) spCountry.getSelectedItem() != null)
						country_id = ((Country) spCountry.getSelectedItem()).getId();
				}
			}
		}
		else {
			// Send flag to active all fields
			setReadonlyMatricula(false);
			setReadonlyClient(false);
		}
	}

	/**
	 * Starts a VIN lookup only with a non-empty VIN and no lookup running; vBuscarBastidor stays
	 * true until syncDone or catchHandlerMessage. An already showing progress dialog is reused.
	 */
	private void getBastidor(){
		if (ebastidor.getText().toString().compareTo("") != 0 && !vBuscarBastidor) {
			vBuscarBastidor = true;
			handlerGetBastidor = new SyncHandlerGetBastidor(Pedirdatos.this, this);
			handlerGetBastidor.setBastidor(ebastidor.getText().toString().toUpperCase());
			handlerGetBastidor.start();
			DialogInterface.OnCancelListener cancelAction = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			};

			if (progressDialog == null)
				progressDialog = Utils.showNewProgressDialog(Pedirdatos.this, progressDialog,
						getString(R.string.title_buscandor_bastidor));
		}
	}

	/**
	 * Looks a plate up through the VIN handler, but only when the caller set bastidorws to 1 and
	 * no lookup is running. When that cannot start and a plate search is active, the plate is
	 * reported not found, schedule data is reloaded and all fields unlock.
	 */
	private void getMatricula(){
		if (vmatricula.compareTo("") != 0 && !vBuscarBastidor && bastidorws.equals(1)) {
			vBuscarBastidor = true;
			handlerGetBastidor = new SyncHandlerGetBastidor(Pedirdatos.this, this);
			handlerGetBastidor.setMatricula(vmatricula);
			handlerGetBastidor.start();
			DialogInterface.OnCancelListener cancelAction = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			};

			progressDialog = Utils.showNewProgressDialog(Pedirdatos.this, progressDialog,
					getString(R.string.titulo6));
		}
		else if (bBuscarMatricula){
			Utils.showMessage(getString(R.string.title_plate_not_found),
					getString(R.string.title_ok), Pedirdatos.this);

			loadDataFromSchedule(schedule);

			// Send flag to active all fields
			setReadonlyMatricula(false);
			setReadonlyClient(false);
		}
	}

	/**
	 * Back behaves like the close button.
	 */
	@Override
	public void onBackPressed() {
		checkChanges();
	}
	
	/**
	 * Results are routed by request code through separate if blocks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	   {
	       // client selection
	       if (requestCode == Globals.CODE_CLIENTES)
	   	      {
	   			   // A chosen client replaces every client field, the language, contact methods,
	   			   // send-commercial, DMS client id, country and type.
	   			   if (resultCode == RESULT_OK && data != null && data.getExtras().getParcelable("cliente") != null ) 
	   				   {
	   					   ifs.ra.obj.Client c = (ifs.ra.obj.Client) data.getExtras().getParcelable("cliente"); 
	   					   
	   					   if (c != null)
	   					   {			    
	   					    vidcli = String.valueOf(c.getId()); 
	   					    edni.setText(c.getVat_number());
	   					    enombre.setText(c.getFirstname());
	   					    edireccion.setText(c.getdireccion());
	   					    eaddress_extension.setText(c.getaddress_extension());
	   					    ecp.setText(c.getCodigoPostal());
	   					    etelefono.setText(c.getTelephone());
	   					    ccpmovil.setFullNumber(c.getMobile());
	   					    epoblacion.setText(c.getCity());
	   					    eprovincia.setText(c.getState());
	   					    ecorreo1.setText(c.getMail());
	   					    sobservaciones = c.getObservaciones();
	   					    eapellido1.setText(c.getLastname());						
	   					      	
	   					    eapellido2.setText(c.getSecondlastname());
	   					    sapellido2 = c.getSecondlastname();
	   					    eempresa.setText(c.getCompany());
	   					    etClientComments.setText(c.comments);
	   					    
	   					    long lngDate=c.getBirthDate();
	   					    birth_date=lngDate;
	   					    if(lngDate>0){
	   					    	String date = Utils.getStringDateFromTimestampNoTimeZone(lngDate);
	   					    	ebirth_date.setText(Utils.getDateTimeFormat(date, this));     
	   					    }
	   					
	   					    // Picks the last language whose abbreviation matches the client's,
	   					    // ignoring case, or position 0 when none does.
	   					    int langPosition = 0;
	   					    for(int i=0;i<languages.size();i++){
	   					    	if(languages.get(i).getAbbrevation().equalsIgnoreCase(c.lang)){
									langPosition = i;
								}
	   					    }
	   					    splang.setSelection(langPosition,true);
	   					    
	   					    contact_method_mail = c.contact_method_mail;
	   					    contact_method_sms = c.contact_method_sms;
	   					    contact_method_telephone = c.contact_method_telephone;
	   					    contact_method_postal_mail = c.contact_method_postal_mail;
	   					    contact_method_whatsapp = c.contact_method_whatsapp;
	   					    
	   					    ProcessContactMethods();
	   					    
	   					    // send_commercial 1 checks the box; any other value unchecks it
	   					    // without clearing contact methods.
	   					    if(c.send_commercial == 1) {
	   					    	ckbSendCommercial.setImageResource(R.drawable.checkbox_checked);
	   					    	bCheckedSendCommercial = true;
	   					    }
	   					    else {
	   					    	ckbSendCommercial.setImageResource(R.drawable.checkbox);   					    	
	   					    	bCheckedSendCommercial = false;
	   					    }	    
	   					    
	   					    dms_client_id = c.dms_id;
	   					    
	   					    //Selection of the country by default in the spinner
							if (country_list != null){						    
								int positionAux = 0;
								for(int i=0;i<country_list.size();i++){
									Country val = country_list.get(i);
									if(val.getNiceName().equalsIgnoreCase(c.getCountry()) || val.getId().longValue() == c.country_id){
										positionAux = i;
										country_id = ((Country) spCountry.getSelectedItem()).getId();
										break;
									}
								}
								spCountry.setSelection(positionAux,true);
								CheckBtnScanDniVisibility();
								if(spCountry.getSelectedItem() != null) {
									country_id = ((Country) spCountry.getSelectedItem()).getId();
								}
							}	
							
							// Rebuilds the type spinner and selects the client's type, whose
							// listener shows or hides the matching fields.
							ProcessClientTypes(c.type);
							
							// For the two DMS types named here the fields stay editable. Otherwise
							// the type, DNI and first name are disabled with a disabled
							// background, and for type 0 both last names too.
							if(Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")){
								//Allow to edit the field even if type = 0
							}else{
								if(c.type == 0){
									spClientType.setEnabled(false);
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
			    					
								}else{
									spClientType.setEnabled(false);
									spClientType.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
									
			    					edni.setEnabled(false);
			    					edni.setFocusable(false);
			    					edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
			    					
			    					enombre.setEnabled(false);
			    					enombre.setFocusable(false);
			    					enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));	
								}
							}
							
							// A read-only client disables the client fields and shows a message;
							// otherwise lockFieldsReadOnly(true) enables them, which re-enables
							// fields disabled just above but leaves the focusability and
							// backgrounds set there.
							if(c.getReadOnly() == 1){
								lockFieldsReadOnly(false);
							}else{
								lockFieldsReadOnly(true);
							}
						}
				   		 
				   }
	       }
	       
	       // contact methods
	       if (requestCode == Globals.CODE_CONTACT_METHODS && resultCode == RESULT_OK) 
	    	   {			       
			       // Returned flags replace the current ones; without data the text is rebuilt
			       // from the old flags.
			       if(data != null) {
			    	   contact_method_mail = data.getExtras().getShort("contact_method_mail");
			    	   contact_method_telephone = data.getExtras().getShort("contact_method_telephone");
			    	   contact_method_sms = data.getExtras().getShort("contact_method_sms");   
			    	   contact_method_postal_mail = data.getExtras().getShort("contact_method_postal_mail");
			    	   contact_method_whatsapp = data.getExtras().getShort("contact_method_whatsapp");
			       }    	    		   
				   ProcessContactMethods();
	    	   }
	       
	       // save reception with extra fields
	       if(requestCode == Globals.CODE_EXTRA_FIELDS)
	    	   {
	    	   		// The button is re-armed whatever the result; a confirmed result replaces
	    	   		// extra_fields and saves.
	    	   		addReception_ok = true;
	    	   		if(resultCode == RESULT_OK && data != null)
	    	   			{
	    	   				extra_fields = (ArrayList<FieldDefinition>)data.getExtras().getSerializable("extras");
	    	   				saveData();
	    	   			}	    	   
	    	   }
	       
	       //Fecha de matriculación       
	       if(requestCode == Globals.CODE_DATE_SELECTOR){
				// Re-opens the date fields for clicking. The plate date is parsed as UTC and must
				// pass Utils.checkDateValidityLater; on success it is stored in seconds, shown,
				// and focus moves on to the motor code.
				Globals.CODE_DATE_SELECTOR_FLAG = true;
				if(resultCode == RESULT_OK && data != null) 
					{
                        Bundle extras = data.getExtras();
                        if (extras != null){
                            // Example: counter 0 is applied and ends at 2. If the date is rejected
                            // the counter also ends at 2, so the next result is applied.
                            if(noOfTimesCalled % 2 == 0) {
                                String lfecha = extras.getString("fecha");
                                Date date  = Utils.geDateFromStringUTC(lfecha);
                                int day = Integer.parseInt((String) DateFormat.format("dd", date));

                                // Date.getYear() is the year minus 1900 and getMonth() is
                                // zero-based, so the check receives month + 1 while
                                // parseCalendarEditText gets the raw month: March is 3 in the
                                // check and 2 in the text builder.
                                if(Utils.checkDateValidityLater(date.getYear(), date.getMonth()+1, day)) {
                                    // Seconds since the epoch: a getTime() of 1,600,000,000,500 ms
                                    // is stored as 1,600,000,000.
                                    license_plate_date = date.getTime() / 1000L;
                                    fechaMatriculacion = Utils.parseCalendarEditText(day, date.getMonth(), date.getYear());
                                    eFechaMatriculacion.setText(Utils.getDateTimeFormat(Utils.parseCalendarEditText(day, date.getMonth(), date.getYear()), this));
                                    sFechaMatriculacion = lfecha;

                                    eFechaMatriculacion.clearFocus();

                                    if (!keyboardIsShown) {
                                        Utils.showKeyboard(this);
                                    }

                                    ecodigomotor.setFocusableInTouchMode(true);
                                    ecodigomotor.requestFocus();
                                    noOfTimesCalled = 1;
                                }
                                else{
                                    Utils.showMessage(getString(R.string.title_fecha_superior_actual),getString(R.string.title_ok),this);
                                    noOfTimesCalled = 1;
                                }
                            }
                            noOfTimesCalled++;
                        }
					}		
			}
	     
	  //Fecha de Fabricacion    
	       if(requestCode == Globals.CODE_DATE_SELECTOR_RODUCTIONDATE){
	    	 // Same flow as the plate date, but parsed with Utils.geDateFromString and moving
	    	 // focus to the vehicle comments.
	    	 Globals.CODE_DATE_SELECTOR_FLAG = true;
				if(resultCode == RESULT_OK && data != null) 
					{
                        Bundle extras = data.getExtras();
                        if (extras != null){
                            if(noOfTimesCalled % 2 == 0) {
                                String lfecha = extras.getString("fecha");
                                Date date  = Utils.geDateFromString(lfecha);
                                int day = Integer.parseInt((String) DateFormat.format("dd", date));

                                if(Utils.checkDateValidityLater(date.getYear(), date.getMonth()+1, day)) {
                                    license_production_date = date.getTime() / 1000L;
                                    production_date = Utils.parseCalendarEditText(day, date.getMonth(), date.getYear());
                                    eproduction_date.setText(Utils.getDateTimeFormat(Utils.parseCalendarEditText(day, date.getMonth(), date.getYear()), this));
                                    sProductionDate = lfecha;

                                    eproduction_date.clearFocus();

                                    if (!keyboardIsShown) {
                                        Utils.showKeyboard(this);
                                    }

                                    etVehicleComments.setFocusableInTouchMode(true);
                                    etVehicleComments.requestFocus();
                                    noOfTimesCalled = 1;
                                }
                                else{
                                    Utils.showMessage(getString(R.string.title_fecha_superior_actual),getString(R.string.title_ok),this);
                                    noOfTimesCalled = 1;
                                }
                            }
                            noOfTimesCalled++;
                        }
					}		
			}	      
	       //nacimiento	       
	       if(requestCode == Globals.CODE_BIRTH_DATE_SELECTOR){
				// The birth date has no validity check; it is converted with Utils.convertToGMT
				// before taking seconds and shown from the raw string.
				Globals.CODE_DATE_SELECTOR_FLAG = true;
				if(resultCode == RESULT_OK && data != null) 
					{
                        Bundle extras = data.getExtras();
                        if (extras != null){
                            if(noOfTimesCalled % 2 == 0) {
                                String lfecha = extras.getString("fecha");
                                Date date  = Utils.geDateFromString(lfecha);
                                int day = Integer.parseInt((String) DateFormat.format("dd", date));

                                birth_date =  Utils.convertToGMT(Utils.geDateFromString(lfecha)).getTime()/1000L;
                                ebirth_date.setText(Utils.getDateTimeFormat(lfecha, this));
                                sbirth_date = lfecha;
                                ebirth_date.clearFocus();

                                noOfTimesCalled = 1;
                            }
                            noOfTimesCalled++;
                        }
					}
			}
	       
	       // fecha de garantia
	       if(requestCode == Globals.CODE_DATE_SELECTOR_WARRANTY){
				// Warranty end date: stored as seconds from the parsed date and shown through
				// parseCalendarEditText, then focus moves to the motor code.
				Globals.CODE_DATE_SELECTOR_FLAG = true;
				if(resultCode == RESULT_OK && data != null) 
					{
                        Bundle extras = data.getExtras();
                        if (extras != null){
                            if(noOfTimesCalled % 2 == 0) {
                                String lfecha = extras.getString("fecha");
                                Date date  = Utils.geDateFromString(lfecha);
                                int day = Integer.parseInt((String) DateFormat.format("dd", date));

                                warranty_date = date.getTime()/1000L;
                                ewarrantydate.setText(Utils.getDateTimeFormat(Utils.parseCalendarEditText(day, date.getMonth(), date.getYear()), this));
                                sWarrantyDate = lfecha;

                                ewarrantydate.clearFocus();

                                if (!keyboardIsShown) {
                                    Utils.showKeyboard(this);
                                }

                                ecodigomotor.setFocusableInTouchMode(true);
                                ecodigomotor.requestFocus();
                                noOfTimesCalled = 1;
                            }
                            noOfTimesCalled++;
                        }
					}		
			}
	       
	       // fecha fin de garantia
	       if(requestCode == Globals.CODE_DATE_SELECTOR_WARRANTY_EXTENSION){
				// Warranty extension date: converted to GMT like the birth date before taking
				// seconds.
				Globals.CODE_DATE_SELECTOR_FLAG = true;
				if(resultCode == RESULT_OK && data != null) 
					{
                        Bundle extras = data.getExtras();
                        if (extras != null){
                            if(noOfTimesCalled % 2 == 0) {
                                String lfecha = extras.getString("fecha");

                                warranty_extension_date = Utils.convertToGMT(Utils.geDateFromString(lfecha)).getTime() / 1000L;
                                ewarranty_extension_date.setText(Utils.getDateTimeFormat(lfecha, this));
                                sWarranty_extension_Date = lfecha;

                                ewarranty_extension_date.clearFocus();

                                if (!keyboardIsShown) {
                                    Utils.showKeyboard(this);
                                }

                                ecodigomotor.setFocusableInTouchMode(true);
                                ecodigomotor.requestFocus();
                                noOfTimesCalled = 1;
                            }
                            noOfTimesCalled++;
                        }
					}		
			}
	       
	       if(requestCode == REQUEST_CODE_CLIENT_COMMENTS_SPEAK || requestCode == REQUEST_CODE_VEHICLE_COMMENTS_SPEAK){
	    	   // openfirst is re-armed for either speech result, even a cancelled one.
	    	   openfirst=true;
	    	   // If Voice recognition is successful then it returns RESULT_OK
	    	   if(resultCode == RESULT_OK) {
	    	       //Store the returned word list as Array
	    	       matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	    	       
	    	       // Shows the recognizer's alternatives; tapping one appends it after a space to
	    	       // the comments field and trims. Example: "old" plus "new" gives "old new", and
	    	       // an empty field gives "new".
	    	       match_text_dialog = new Dialog(this);
				   match_text_dialog.setContentView(R.layout.dialog_matches_frag);
				   match_text_dialog.setTitle("Select Matching Text");
	    	       
			       ListView lv = (ListView)match_text_dialog.findViewById(R.id.list);		       
			       matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			       ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, matches_text); 
			       lv.setAdapter(array_adapter);
			       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			           @Override
			           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        	   
			        	   // requestCode is the method parameter captured by the item listener, so
			        	   // it decides which field receives the text.
			        	   if(requestCode == REQUEST_CODE_CLIENT_COMMENTS_SPEAK){
			        		   etClientComments.setText(etClientComments.getText().toString() + " " + matches_text.get(position));
			        		   etClientComments.setText(etClientComments.getText().toString().trim());
			        	   }
			        	   else{
			        		   etVehicleComments.setText(etVehicleComments.getText().toString() + " " + matches_text.get(position));
			        		   etVehicleComments.setText(etVehicleComments.getText().toString().trim());
			        	   }
			     		    		        		        		    
					       if( (match_text_dialog != null) && (!Utils.checkActivityIsFinishing(Pedirdatos.this)) ){
					    	   match_text_dialog.dismiss();
					       }					       
			           }
			       });
			       
			       match_text_dialog.show();
	    	       
	    	   }
	       }
	       
	       // plate detector
	       if(requestCode == Globals.CODE_CAMERA_SHOT_REQUEST && resultCode == RESULT_OK){
	    	   // A camera shot for plate detection hands processing back to OCR, which reports
	    	   // through onFinishOCR.
	    	   OCR.readerProcess(this);
	       }
	       
	    }
	    
	 /**
	  * The client search and DNI scan controls are always enabled; every other client field takes
	  * enabledEdits, and disabling shows the read-only message.
	  */
	 private void lockFieldsReadOnly(boolean enabledEdits){
		 
			efiltro.setEnabled(true);
			if(btnbuscar != null){btnbuscar.setEnabled(true); Theme.setImageViewEnabled(this,btnbuscar,true);}
			if(btnScanDni != null) { btnScanDni.setEnabled(true); Theme.setImageViewEnabled(this,btnScanDni,true);}		 
			edni.setEnabled(enabledEdits);
			eempresa.setEnabled(enabledEdits);
			enombre.setEnabled(enabledEdits);
			eapellido1.setEnabled(enabledEdits);
			eapellido2.setEnabled(enabledEdits);
			edireccion.setEnabled(enabledEdits);
			eaddress_extension.setEnabled(enabledEdits);
			ecp.setEnabled(enabledEdits);					
			epoblacion.setEnabled(enabledEdits);
			etelefono.setEnabled(enabledEdits);
			emovil.setEnabled(enabledEdits);		
			ccpmovil.setEnabled(enabledEdits);		
			ecorreo1.setEnabled(enabledEdits);
			eprovincia.setEnabled(enabledEdits);		
			spCountry.setEnabled(enabledEdits);
			splang.setEnabled(enabledEdits);
			eContactMethod.setEnabled(enabledEdits);
			spClientType.setEnabled(enabledEdits);
			ckbSendCommercial.setEnabled(enabledEdits);
			etClientComments.setEnabled(enabledEdits);
			btClientCommentsSpeak.setEnabled(enabledEdits);
			ebirth_date.setEnabled(enabledEdits);
			
			if(!enabledEdits){
				Utils.showMessage(getString(R.string.title_read_only_client),getString(R.string.title_ok),this);
			}
	 }
	    

	    
	    /**
	     * Starts a plate lookup only with non-empty text and no plate search running, asking for
	     * plate data only. The handler gets a new Vehicle with id 0 and empty strings, and the
	     * reply reaches syncDone.
	     */
	    private void searchMatricula() {
	        
	        if(eMatriculaSearch.getText().toString().compareTo("") != 0)
	        {
	            if(bBuscarMatricula==false) {
	                
	                bBuscarMatricula = true;
	                handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
	                handlerGetMatricula.setMatricula(eMatriculaSearch.getText().toString());
	                Vehicle ossss = new Vehicle(Long.valueOf(0L),"","","","",Long.valueOf(0L),"","",false,"");
	                handlerGetMatricula.setMat(ossss);
	                handlerGetMatricula.setNova(false);
	                handlerGetMatricula.setOnlyPlate(1);
	                handlerGetMatricula.start();
	                
	                DialogInterface.OnCancelListener cancellistener = new DialogInterface.OnCancelListener() {
	                    @Override
	                    public void onCancel( DialogInterface di ) {
	                        di.cancel();
	                    }
	                };
	         
	                if (progressDialog == null) {
	                    progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.titulo6));
	                }
	            }
	        }
	    }
	
	    
	    /**
	     * true locks the vehicle fields and greys their backgrounds; false unlocks them and
	     * restores the edit backgrounds. The two date fields only get enabled and focusable set,
	     * since they open pickers on click.
	     */
	    private void setReadonlyMatricula(Boolean vstatus){
	        
	        emodtectaller.setEnabled(!vstatus);
	        emodtectaller.setFocusable(!vstatus);
	        emodtectaller.setFocusableInTouchMode(!vstatus);
	        
	        eFechaMatriculacion.setEnabled(!vstatus);
	        eFechaMatriculacion.setFocusable(!vstatus);
	        
	        eproduction_date.setEnabled(!vstatus);
	        eproduction_date.setFocusable(!vstatus);
	        
	        ecolor.setEnabled(!vstatus);
	        ecolor.setFocusable(!vstatus);
	        ecolor.setFocusableInTouchMode(!vstatus);
	        
	        ecodigomotor.setEnabled(!vstatus);
	        ecodigomotor.setFocusable(!vstatus);
	        ecodigomotor.setFocusableInTouchMode(!vstatus);
	        
	        emodelo.setEnabled(!vstatus);
	        emodelo.setFocusable(!vstatus);
	        
	        emarcas.setEnabled(!vstatus);
	        emarcas.setFocusable(!vstatus);
	        emarcas.setFocusableInTouchMode(!vstatus);
	        
	        Drawable background;
	        Drawable background_spinner;
	        if(vstatus) {
	            background = getResources().getDrawable(R.drawable.textview_disabled);
	            background_spinner = getResources().getDrawable(R.drawable.textview_disabled);
	        }
	        else {
	            background = getResources().getDrawable(R.drawable.edittext);
	            background_spinner = getResources().getDrawable(R.drawable.spinner);
	        }
	        emodtectaller.setBackgroundDrawable(background);
	        eFechaMatriculacion.setBackgroundDrawable(background);
	        eproduction_date.setBackgroundDrawable(background);
	        ecolor.setBackgroundDrawable(background);
	        ecodigomotor.setBackgroundDrawable(background);
	        emodelo.setBackgroundDrawable(background);
	        emarcas.setBackgroundDrawable(background);
	        
	        // Backgrounds reset the padding, so it is applied again afterwards
	        setViewPaddings(emodtectaller);
	        setViewPaddings(eFechaMatriculacion);
	        setViewPaddings(eproduction_date);
	        setViewPaddings(ecolor);
	        setViewPaddings(ecodigomotor);
	        setViewPaddings(emodelo);
	        setViewPaddings(emarcas);
	    }
	    
	    /**
	     * Locks or unlocks the client search field and its button; true locks.
	     */
	    private void setReadonlyClient(Boolean vstatus){
	        
	        efiltro.setEnabled(!vstatus);
	        efiltro.setFocusableInTouchMode(!vstatus);
	        efiltro.setFocusable(!vstatus);
	        
	        btnbuscar.setEnabled(!vstatus);
	        btnbuscar.setFocusable(!vstatus);
	        Theme.setImageViewEnabled(this, btnbuscar, !vstatus);
	    }
	    
	    /**
	     * Converts 10 dp to pixels rounded to nearest: density 2.625 gives 26.75, cast to 26 px,
	     * and density 2 gives 20.
	     */
	    private void setViewPaddings(View v){
	        int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
	        v.setPadding(padding, 0, padding, 0);
	    }
	    
	    /**
	     * Copies a schedule event into the client and vehicle fields; null does nothing. The plate
	     * search field is only filled if empty, and the model text is set after 500 ms with
	     * bSearchingModel held true so it starts no search.
	     */
	    private void loadDataFromSchedule(WeekViewEvent stl) {
	        if (stl == null) return;
	        
	        vidcli = String.valueOf(stl.getIdClient());
	        ematricula.setText(stl.getMatricula());       
	        edni.setText(stl.getVatNumber());      
	        // The event's client type is used as the spinner position, which equals the type id
	        // for the two entries.
	        spClientType.setSelection(stl.clientType,true); 
	        checkClientTypeViews(stl.clientType);
	        enombre.setText(stl.getName());
	        eapellido1.setText(stl.getLastname());
	        eapellido2.setText(stl.getSecondLastname());
	        etelefono.setText(stl.getTelephone());
	        eempresa.setText(stl.getCompany());
	        edireccion.setText(stl.getAddress());
	        eaddress_extension.setText(stl.getAddress_extension());
	        ecp.setText(stl.getPostalCode());         
	        ccpmovil.setFullNumber(stl.getMobile());
	        
	        epoblacion.setText(stl.getCity());
	        eprovincia.setText(stl.getState());
	        ecorreo1.setText(stl.getMail());
	        ematricula.setText(stl.getMatricula());
	        vmatricula =stl.getMatricula();
	        emodtectaller.setText(stl.getTechnicalModel());
	        ecolor.setText(stl.getCarColor());		 
	        ebastidor.setText(stl.getVin());
	        ecodigomotor.setText(stl.getMotorCode());
	        if(eMatriculaSearch.getText().toString().compareTo("") == 0)
	         eMatriculaSearch.setText(vmatricula);
	        
	        // The registration time in milliseconds is formatted with the app date pattern before
	        // display.
	        if (stl.getiPlateRegistrationDate() > 0) {
	            Calendar c = Calendar.getInstance();
	            c.setTimeInMillis(stl.getiPlateRegistrationDate());
	            SimpleDateFormat sdf = new SimpleDateFormat(Utils.getStringDateFormat());
	            fechaMatriculacion = sdf.format(c.getTime());
	            String zText = Utils.getDateTimeFormat(fechaMatriculacion, Pedirdatos.this);
	            eFechaMatriculacion.setText(zText);
	        }

	        // Brand
	        if (schedule.getIdBrand() > 0L) {
	                
	            // A brand id above 0 replaces marca and, when found in the list, the brand text.
	            marca = stl.getIdBrand();

	            if(listamarca != null) {
	                for(int p = 0; p < listamarca.size(); p++){
	                    Brand m =  listamarca.get(p);
	                    if(m.getId()==stl.getIdBrand()){
	                        emarcas.setText(m.getBrand());
	                        break;
	                    }
	                }
	            }
	        }

	        // Model
	        if (stl.getIdModel() > 0L) {
	            // A model id above 0 replaces id_modelo.
	            id_modelo = stl.getIdModel();
	        }

	        if(stl.getModel().length() > 0) {
	            bSearchingModel =true;
	                final String sModelo = stl.getModel();
	                Timer timer = new Timer();
	                timer.cancel();
	                timer = new Timer();
	                timer.schedule(new TimerTask() {
	                    @Override
	                    public void run() {
	                        runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                                emodelo.setText(sModelo);
	                                bSearchingModel =false;
	                            }
	                        });
	                    }
	                }, 500); // Delay
	        }
	        
	        
	        // Without a VIN the cursor goes to the VIN field.
	        if(stl.getVin().length()==0){
	            ebastidor.requestFocus();
	        }
	    }
	    
	    
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        
	        // Keeps values that are not held in view text; EditText contents come back through the
	        // views' own saved state.
	        super.onSaveInstanceState(outState);
	        // Save UI state changes to the savedInstanceState.
	        // This bundle will be passed to onCreate if the process is
	        // killed and restarted.
	        
	        outState.putString("vidcli", vidcli);
	        outState.putLong("marca", marca);
	        outState.putLong("id_modelo", id_modelo);
	        outState.putString("vnombre", vnombre);
	        outState.putString("vdireccion", vdireccion);
	        
	        outState.putString("vcp", vcp);
	        outState.putString("vtelefono", vtelefono);
	        outState.putString("vmovil", vmovil);
	        outState.putString("vpoblacion", vpoblacion);
	        outState.putString("vprovincia", vprovincia);
	        outState.putString("vcountry", vcountry);
	        outState.putString("vcorreo1", vcorreo1);
	        outState.putString("vcorreo2", vcorreo2);
	        outState.putString("vdni", vdni);
	        outState.putString("vobservacionesc", vobservacionesc);
	        outState.putString("vobservacionesm", vobservacionesm);
	        outState.putString("vmatricula", vmatricula);
	        outState.putString("vbastidor", vbastidor);
	        outState.putString("vmarca", vmarca);
	        outState.putString("vmodelo", vmodelo);
	       
	        outState.putString("vmodtectaller", vmodtectaller);
	        outState.putString("vcolor", vcolor);
	        outState.putString("vapellido1", vapellido1);
	        outState.putString("vapellido2", vapellido2);
	        outState.putString("vCodigoMotor", vCodigoMotor);
	        outState.putBoolean("vBuscarBastidor", vBuscarBastidor);

	        outState.putBoolean("bSearchingModel", bSearchingModel);
	        
	        outState.putBoolean("bBuscarMatricula", bBuscarMatricula);
	        outState.putInt("bastidorws", bastidorws);
	        
	        outState.putString("sobservaciones", sobservaciones);
	        outState.putString("sapellido2", sapellido2);
	        outState.putParcelable("schedule", schedule);
	        outState.putInt("noOfTimesCalled", noOfTimesCalled);
	        outState.putBoolean("keyboardIsShown", keyboardIsShown);
	        outState.putBoolean("bFromSchedule", bFromSchedule);
	        
	        outState.putBoolean("bCheckedFleet", bCheckedFleet);
	        outState.putLong("id_plate", id_plate);
	        outState.putParcelableArrayList("listamarca", listamarca);
	        outState.putString("filePhotoPath", filePhotoPath);
	        outState.putInt("reader_type", reader_type);
	        outState.putString("vaddress_extension", vaddress_extension);

	    }
	    
	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	        // Runs after onCreate, so these values override what onCreate derived from the intent,
	        // including the brand list and schedule.
	        super.onRestoreInstanceState(savedInstanceState);
	        
	        if (savedInstanceState != null) {
	            
	            
	            vidcli = savedInstanceState.getString("vidcli");
	            marca = savedInstanceState.getLong("marca");
	            id_modelo = savedInstanceState.getLong("id_modelo");
	            vnombre = savedInstanceState.getString("vnombre");
	            vdireccion = savedInstanceState.getString("vdireccion");
	            
	            vaddress_extension = savedInstanceState.getString("vaddress_extension");
	            vcp = savedInstanceState.getString("vcp");
	            vtelefono = savedInstanceState.getString("vtelefono");
	            vmovil = savedInstanceState.getString("vmovil");
	            vpoblacion = savedInstanceState.getString("vpoblacion");
	            vprovincia = savedInstanceState.getString("vprovincia");
	            vcountry = savedInstanceState.getString("vcountry");
	            vcorreo1 = savedInstanceState.getString("vcorreo1");
	            vcorreo2 = savedInstanceState.getString("vcorreo2");
	            vdni = savedInstanceState.getString("vdni");
	            vobservacionesc = savedInstanceState.getString("vobservacionesc");
	            vobservacionesm = savedInstanceState.getString("vobservacionesm");
	            vmatricula = savedInstanceState.getString("vmatricula");
	            vbastidor = savedInstanceState.getString("vbastidor");
	            vmarca = savedInstanceState.getString("vmarca");
	            vmodelo = savedInstanceState.getString("vmodelo");
	            
	            vmodtectaller = savedInstanceState.getString("vmodtectaller");
	            vcolor = savedInstanceState.getString("vcolor");
	            vapellido1 = savedInstanceState.getString("vapellido1");
	            vapellido2 = savedInstanceState.getString("vapellido2");
	            vCodigoMotor = savedInstanceState.getString("vCodigoMotor");
	            vBuscarBastidor = savedInstanceState.getBoolean("vBuscarBastidor");
	            
	            bSearchingModel = savedInstanceState.getBoolean("bSearchingModel");
	            
	            bBuscarMatricula = savedInstanceState.getBoolean("bBuscarMatricula");
	            bastidorws = savedInstanceState.getInt("bastidorws");
	            
	            sobservaciones = savedInstanceState.getString("sobservaciones");
	            sapellido2 = savedInstanceState.getString("sapellido2");
	            schedule = (WeekViewEvent) savedInstanceState.getParcelable("schedule");
	            noOfTimesCalled = savedInstanceState.getInt("noOfTimesCalled");
	            keyboardIsShown = savedInstanceState.getBoolean("keyboardIsShown");
	            bFromSchedule = savedInstanceState.getBoolean("bFromSchedule");
	            
	            bCheckedFleet = savedInstanceState.getBoolean("bCheckedFleet");
	            id_plate = savedInstanceState.getLong("id_plate");
	            listamarca =savedInstanceState.getParcelableArrayList("listamarca");
	            filePhotoPath = savedInstanceState.getString("filePhotoPath");
	            reader_type = savedInstanceState.getInt("reader_type");
	        }
	        
	    }
	    
	    /**
	     * Fills the form from a VIN-handler result: a lookup by plate fills the VIN, and one by
	     * VIN fills the plate. Vehicle data, brand, delayed model text and the DMS vehicle id
	     * follow.
	     */
	    private void getVinData(SyncHandlerGetBastidor bastidorSHND) {
	       
	            if(bastidorSHND.getMatricula() != null && bastidorSHND.getMatricula().compareTo("") != 0) {
	                ebastidor.setText(bastidorSHND.getMat().getVin());
	            } else {
	                // set plate
	                ematricula.setText(bastidorSHND.getMat().getPlate());
	                eMatriculaSearch.setText(bastidorSHND.getMat().getPlate());
	            }
	        
	            emodtectaller.setText(bastidorSHND.getMat().getTechnicalModel());
	            fechaMatriculacion = bastidorSHND.getMat().getPlateDate();
	            String zText = Utils.getDateTimeFormat(bastidorSHND.getMat().getPlateDate(), Pedirdatos.this);
	            eFechaMatriculacion.setText(zText);
	            
	            // production date
	            production_date = bastidorSHND.getMat().getProduction_date();
	            String zText1 = Utils.getDateTimeFormat(bastidorSHND.getMat().getProduction_date(), Pedirdatos.this);
	            eproduction_date.setText(zText1);
	            
	            id_modelo = bastidorSHND.getMat().getModelId();
	            vCodigoMotor = bastidorSHND.getMat().getMotorCode();            
	            ecolor.setText(bastidorSHND.getMat().getColor());
	            ecodigomotor.setText(bastidorSHND.getMat().getMotorCode());
	            
	            // Model Year
	            if(bastidorSHND.getMat().getModelYear() > 0)
	                emodelyear.setText(String.valueOf(bastidorSHND.getMat().getModelYear()));
	            
	            // Brand
	            Long idbrand = bastidorSHND.getMat().getBrandId();
	            // A brand id above 0 replaces marca and the brand text when found.
	            if (idbrand > 0L) {

	                marca = idbrand;
	                if(listamarca != null) {
	                    for(int p = 0; p < listamarca.size(); p++){
	                        Brand m =  listamarca.get(p);
	                        if(m.getId().equals(marca)){
	                            emarcas.setText(m.getBrand());
	                            break;
	                        }
	                    }
	                }
	            }

	            // Model
	            if(bastidorSHND.getMat().getModel().compareTo("") != 0) {
	                bSearchingModel =true;
	                 
	                    final String sModelo = bastidorSHND.getMat().getModel();
	                    Timer timer = new Timer();
	                    timer.cancel();
	                    timer = new Timer();
	                    timer.schedule(new TimerTask() {
	                        @Override
	                        public void run() {
	                            runOnUiThread(new Runnable() {
	                                @Override
	                                public void run() {
	                                    emodelo.setText(sModelo);
	                                    bSearchingModel =false;
	                                }
	                            });
	                        }
	                    }, 500); // Delay
	            }
	            
	            fechaMatriculacion = bastidorSHND.getMat().getPlateDate();
	            zText = Utils.getDateTimeFormat(bastidorSHND.getMat().getPlateDate(), Pedirdatos.this);
	            eFechaMatriculacion.setText(zText);
	            
	            // production date
	             production_date = bastidorSHND.getMat().getProduction_date();
	             zText1 = Utils.getDateTimeFormat(bastidorSHND.getMat().getProduction_date(), Pedirdatos.this);
	            eproduction_date.setText(zText1);
	           
	            dms_vehicle_id= bastidorSHND.getMat().dms_id;
	            

	        
	    }
		
	/**
	 * Checks one required client definition against its view: empty text or text longer than the
	 * definition's length fails with a message and focus. Example: length 10 and an 11-character
	 * first name fail. Names other than the six handled here pass.
	 */
	public boolean checkClientField(FieldDefinition field){
	    if (field.getName().equalsIgnoreCase("firstname")){
	        String nombre = enombre.getText().toString().trim();
	        if (nombre.length()>field.getLength() || nombre.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            enombre.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("address")){
	        String direccion = edireccion.getText().toString().trim();
	        if (direccion.length()>field.getLength() || direccion.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            edireccion.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("address_extension")){
	        String address_extension = eaddress_extension.getText().toString().trim();
	        if (address_extension.length()>field.getLength() || address_extension.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            eaddress_extension.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("telephone")){
	        String telefono = etelefono.getText().toString().trim();
	        if (telefono.length()>field.getLength() || telefono.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            etelefono.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("vat_number")){
	        String dni = edni.getText().toString().trim();
	        if (dni.length()>field.getLength() || dni.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            edni.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("state")){
	        String provincia = eprovincia.getText().toString().trim();
	        
	        if (provincia.length()>field.getLength() || provincia.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            eprovincia.requestFocus();
	            return false;
	        }
	    }
	    return true;
	}

	public boolean checkPlateField(FieldDefinition field){
	    if (field.getName().equalsIgnoreCase("plate")){
	        // The plate is checked from vmatricula, which addReception has already copied from the
	        // search field.
	        String matricula = vmatricula.trim();
	        if (matricula.length()>field.getLength() || matricula.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            ematricula.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("technical_model")){
	        String modelo = emodtectaller.getText().toString().trim();
	        if (modelo.length()>field.getLength() || modelo.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            emodtectaller.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("vin")){
	        String bastidor = ebastidor.getText().toString().trim();
	        if (bastidor.length()>field.getLength() || bastidor.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            ebastidor.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("color")){
	        String color = ecolor.getText().toString().trim();
	        
	        if (color.length()>field.getLength() || color.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            ecolor.requestFocus();
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Runs required client checks before plate checks and stops at the first failure, so only one
	 * message appears.
	 */
	public boolean checkDmsValues(){
	    if (Globals.getvClientDefinitions()!=null){
	        for (int i=0;i<Globals.getvClientDefinitions().size();i++){
	            FieldDefinition field = Globals.getvClientDefinitions().get(i);
	            if (field.getRequired()){
	                if (!checkClientField(field)){
	                    return false;
	                }
	            }
	        }
	    }
	    if (Globals.getvPlateDefinitions()!=null){
	        for (int i=0;i<Globals.getvPlateDefinitions().size();i++){
	            FieldDefinition field = Globals.getvPlateDefinitions().get(i);
	            if (field.getRequired()){
	                if (!checkPlateField(field)){
	                    return false;
	                }
	            }
	        }
	    }
	    return true;
	}
	
	

	
	/**
	 * Applies the DMS definitions to the form: required fields get a "* " label prefix and most
	 * get a length filter. Some filters are applied only below a cap, e.g. firstname with length
	 * 40 adds LengthFilter(40) while 100 adds none.
	 */
	public void changeFieldProperties(){
	    TextView tvenombre 			= (TextView) findViewById(R.id.tvenombre);
	    TextView tvedireccion 		= (TextView) findViewById(R.id.tvDireccion);
	    TextView tvaddress_extension = (TextView) findViewById(R.id.tvAddress_extension);
	    TextView tvetelefono 		= (TextView) findViewById(R.id.TextViewTelefono);
	    TextView tvedni 			= (TextView) findViewById(R.id.tvedni);
	    TextView tveapellido1 		= (TextView) findViewById(R.id.tveapellido1);
	    TextView tveapellido2 		= (TextView) findViewById(R.id.tveapellido2);
	    TextView tvecp 			= (TextView) findViewById(R.id.tvCP);
	    TextView tvepoblacion 		= (TextView) findViewById(R.id.TextViewPoblacion);
	    TextView tveprovincia		= (TextView) findViewById(R.id.tvprovincia);
	    TextView tvcountry 			= (TextView) findViewById(R.id.tvCountry);
	    TextView tvcorreo1 			= (TextView) findViewById(R.id.tvMail);
	    TextView tveempresa 		= (TextView) findViewById(R.id.tveempresa);
	    TextView tvemovil 			= (TextView) findViewById(R.id.tvMovil);
	    	
	    // GB hides the DNI and the second last name.
	    if (Globals.isParaguay() || Globals.isPanama()){
	        tvedni.setText("RUC");
	    }
	    else if (Globals.isGb()) {
	        tvedni.setVisibility(View.GONE);
	        edni.setVisibility(View.GONE);
	        tveapellido2.setVisibility(View.GONE);
	        eapellido2.setVisibility(View.GONE);    
	    }

	    
	    
	    
			// Client definitions are matched by name ignoring case; unknown names change nothing.
			if (Globals.getvClientDefinitions()!=null){
			    for (int i=0;i<Globals.getvClientDefinitions().size();i++){
			        FieldDefinition field = Globals.getvClientDefinitions().get(i);
			        if (field.getName().equalsIgnoreCase("firstname")){
						if (field.getRequired())
						{
							String nombre = tvenombre.getText().toString();
							tvenombre.setText("* "+nombre);
							
						}
						if (field.getLength()<80)
		                    Utils.setFilter(enombre, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("address")){
			            if (field.getRequired())
			            {
		                    String direccion = tvedireccion.getText().toString();
		                    tvedireccion.setText("* "+direccion);          
			            }
			            Utils.setFilter(edireccion, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("address_extension")){
			            if (field.getRequired())
			            {
			                String address_extension = tvaddress_extension.getText().toString();
			                tvaddress_extension.setText("* "+address_extension);          
			            }
			            Utils.setFilter(eaddress_extension, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("telephone")){
			            if (field.getRequired())
			            {
		                    String telefono = tvetelefono.getText().toString();
		                    tvetelefono.setText("* "+telefono);          
			            }
			            if (field.getLength()<30)
	                        Utils.setFilter(etelefono, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("vat_number")){
			        	//Solo se marca como obligatorio si vRequiredId es 0
			            if (Globals.getvRequiredId()==0)
			            {
			                // Marked here only when vRequiredId is 0; for 1 and 3 getViews has
			                // already marked it.
			                if (field.getRequired()){
    	                        String dni = tvedni.getText().toString();
    	                        tvedni.setText("* "+dni);
                            }
			            }	
			            if (field.getLength()<20)
	                        Utils.setFilter(edni, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("lastname")){
			            if (field.getRequired())
			            {
                            String apellido1 = tveapellido1.getText().toString();
                            tveapellido1.setText("* "+apellido1);   
			            }
			            if (field.getLength()<50)
			                Utils.setFilter(eapellido1, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("secondlastname")){
			            if (field.getRequired())
			            {
		                    String apellido2 = tveapellido2.getText().toString();
		                    tveapellido2.setText("* "+apellido2);   
			            }
			            if (field.getLength()<50)
		                    Utils.setFilter(eapellido2, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("postal_code")){
			            if (field.getRequired())
			            {
                            String cp = tvecp.getText().toString();
                            tvecp.setText("* "+cp);   
			            }
			            if (field.getLength()<10)
		                    Utils.setFilter(ecp, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("city")){
			            if (field.getRequired())
			            {
			                String poblacion = tvepoblacion.getText().toString();
                            tvepoblacion.setText("* "+poblacion);  
			            }
			            Utils.setFilter(epoblacion, new InputFilter.LengthFilter(field.getLength()));
			        }
			    	else if (field.getName().equalsIgnoreCase("postal_code")){
			    	    if (field.getRequired())
			    	    {
			    	        String cp = tvecp.getText().toString();
			    	        tvecp.setText("* "+cp);   
			    	    }
			    	    if (field.getLength()<10)
			    	        Utils.setFilter(ecp, new InputFilter.LengthFilter(field.getLength()));
			    	    
			    	}
			        else if (field.getName().equalsIgnoreCase("mail")){
			            if (field.getRequired())
			            {
                            String mail = tvcorreo1.getText().toString();
                            tvcorreo1.setText("* "+mail); 
			            }
			            Utils.setFilter(ecorreo1, new InputFilter.LengthFilter(field.getLength()));
			        }
			    	else if (field.getName().equalsIgnoreCase("company")){
			    	    if (field.getRequired())
			    	    {
			    	        String company = tveempresa.getText().toString();
			    	        tveempresa.setText("* "+company); 
			    	    }
			    	    Utils.setFilter(eempresa, new InputFilter.LengthFilter(field.getLength()));
			    	}
			    	else if (field.getName().equalsIgnoreCase("mobile")){
			    	    if (field.getRequired())
			    	    {
		                    String mobile = tvemovil.getText().toString();
		                    tvemovil.setText("* "+mobile); 
			    	    }
			    	    Utils.setFilter(emovil, new InputFilter.LengthFilter(field.getLength()));
			    	}
			        else if (field.getName().equalsIgnoreCase("state")){
			            if (field.getRequired())
			            {
                            String state = tveprovincia.getText().toString();
                            tveprovincia.setText("* "+state);    
			            }
			            Utils.setFilter(eprovincia, new InputFilter.LengthFilter(field.getLength()));
			        }
			    	else if (field.getName().equalsIgnoreCase("country")){
			    	    if (field.getRequired())
			    	    {
		                    String country = tvcountry.getText().toString();
		                    tvcountry.setText("* "+country);    
			    	    }
			    	}
			    }
			}
			// Plate definitions: plate, technical model, VIN and colour get markers and capped
			// length filters.
			if (Globals.getvPlateDefinitions()!=null){
			    for (int i=0;i<Globals.getvPlateDefinitions().size();i++){
			        FieldDefinition field = Globals.getvPlateDefinitions().get(i);
			        if (field.getName().equalsIgnoreCase("plate")){
			            TextView tvmatricula 	= (TextView) findViewById(R.id.tvMatriculaSearch);
			            if (field.getRequired())
			            {
	                        String matricula = tvmatricula.getText().toString();
	                        tvmatricula.setText("* "+matricula);    
			            }
			            // The plate length filter goes on ematricula, the locked display field.
			            if (field.getLength()<10)
		                    Utils.setFilter(ematricula, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("technical_model")){
			            TextView tvemodtectaller = (TextView) findViewById(R.id.tvemodtectaller);
			            if (field.getRequired())
			            {
			                String modtectaller = tvemodtectaller.getText().toString();
			                tvemodtectaller.setText("* "+modtectaller);   
			            }
			            if (field.getLength()<20)
		                    Utils.setFilter(emodtectaller, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("vin")){
			            TextView tvbastidor 	= (TextView) findViewById(R.id.tvBastidor);
			            if (field.getRequired())
			            {
			                String bastidor = tvbastidor.getText().toString();
			                tvbastidor.setText("* "+bastidor);
			            }
			            if (field.getLength()<17)
		                    Utils.setFilter(ebastidor, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("color")){
			            TextView tvcolor 		= (TextView) findViewById(R.id.tvColor);
			            if (field.getRequired())
			            {
			                String color = tvcolor.getText().toString();
			                tvcolor.setText("* "+color);
			            }
			            if (field.getLength()<30)
		                    Utils.setFilter(ecolor, new InputFilter.LengthFilter(field.getLength()));
			        }
			    }
			}
}
		
	/**
	 * Releases the failed handler and its busy flag, then lets Utils.parseHandlerMessage report
	 * the error text.
	 */
	@Override
	public void catchHandlerMessage(SyncHandler mysh) {
		
		if (mysh==handlerGetClient){
		    handlerGetClient = null;
		}
		if (mysh==handlerAddClientMatricula) handlerAddClientMatricula = null;
		if (mysh==handlerGetModelos) handlerGetModelos = null;
		if (mysh==handlerGetBastidor) {
			handlerGetBastidor = null;
			vBuscarBastidor =false;
		}
		if (mysh==handlerGetMotorType){
		    handlerGetMotorType = null;
		}
		if (mysh==handlerGetMatricula) {
			handlerGetMatricula = null;
			bBuscarMatricula =false;
			bGetMatriculaError = true;
		}
		
		String message = mysh.getErrorMessage();
		Utils.parseHandlerMessage(this,message);
	}
	
	
	/**
	 * Appends every definition flagged extra to extra_fields without clearing it first. In DMS 1
	 * their values are fetched and syncDone stores them; other modes store the list globally at
	 * once and close the DMS progress dialog.
	 */
	private void getExtraFieldData(){
	
	    if (Globals.getvClientDefinitions()!=null){
	        for (int i=0;i<Globals.getvClientDefinitions().size();i++){
	            FieldDefinition field = Globals.getvClientDefinitions().get(i);
	            if (field.getExtra()){
	                extra_fields.add(field);
	            }
	        }
	    }

        if (Globals.getvPlateDefinitions()!=null){
            for (int i=0;i<Globals.getvPlateDefinitions().size();i++){
                FieldDefinition field = Globals.getvPlateDefinitions().get(i);
                if (field.getExtra()){
                    extra_fields.add(field);
                }
            }
        }
	    
        // Only DMS 1 fetches values for the extra fields.
        if (Globals.getvDMS(this).intValue() == 1)
        {
        	handlerGetSyncDmsExtraFieldsData = new SyncHandlerGetSyncDmsExtraFieldsData(this,this);
        	handlerGetSyncDmsExtraFieldsData.setFields(extra_fields);
        	handlerGetSyncDmsExtraFieldsData.start();
            if (DMSprogressDialog==null){
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                };
                DMSprogressDialog = Utils.showNewProgressDialog(this, DMSprogressDialog, getString(R.string.titulo6));
            }
        } 
        else {
        	Globals.setvClientVehicleExtraFields(extra_fields);
        	if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog!=null) {
        		DMSprogressDialog.dismiss();
        		DMSprogressDialog=null;
			}
        }
	}

    /**
     * Copies every form value into one add request and starts it; the reply reaches syncDone.
     * Plate and VIN are upper-cased and trimmed, the mobile is sent with its plus prefix, and
     * country, language and client type come from spinner selections, which must not be empty.
     */
    private void saveData() {
        handlerAddClientMatricula = new SyncHandlerAddClientMatricula(this, this);
        //datos
        handlerAddClientMatricula.setVat_Number(edni.getText().toString().trim());
        handlerAddClientMatricula.setMatricula(ematricula.getText().toString().trim().toUpperCase());
        handlerAddClientMatricula.setId_marca(marca);
        handlerAddClientMatricula.setModelo(emodelo.getText().toString().trim());
        handlerAddClientMatricula.setId_modelo(id_modelo);
        handlerAddClientMatricula.setModtaller(emodtectaller.getText().toString().trim());
        handlerAddClientMatricula.setBastidor(ebastidor.getText().toString().trim().toUpperCase());
        handlerAddClientMatricula.setColor(ecolor.getText().toString().trim());
        handlerAddClientMatricula.setObservaciones("");

        //datos cliente
        handlerAddClientMatricula.setClient_id(vidcli);
        handlerAddClientMatricula.setFirstname(enombre.getText().toString().trim());
        handlerAddClientMatricula.setLastname(eapellido1.getText().toString().trim());
        handlerAddClientMatricula.setSecondlastname(eapellido2.getText().toString().trim());
        handlerAddClientMatricula.setAddress(edireccion.getText().toString().trim());
        handlerAddClientMatricula.setAddress_extension(eaddress_extension.getText().toString().trim());
        handlerAddClientMatricula.setTelephone(etelefono.getText().toString().trim());
        handlerAddClientMatricula.setCity(epoblacion.getText().toString().trim());
        handlerAddClientMatricula.setState(eprovincia.getText().toString().trim());
        handlerAddClientMatricula.setCountry(((Country) spCountry.getSelectedItem()).getNiceName());
        handlerAddClientMatricula.setCountryId(((Country) spCountry.getSelectedItem()).getId());
        handlerAddClientMatricula.setCountryIso(((Country) spCountry.getSelectedItem()).getIso());
        handlerAddClientMatricula.setMobile(ccpmovil.getFullNumberWithPlus());
        handlerAddClientMatricula.setMail(ecorreo1.getText().toString().trim());
        handlerAddClientMatricula.setObservacionesc(sobservaciones);
        handlerAddClientMatricula.setCompany(eempresa.getText().toString().trim());
        handlerAddClientMatricula.setPostal_code(ecp.getText().toString().trim());
        handlerAddClientMatricula.license_plate_date = license_plate_date;
        handlerAddClientMatricula.license_production_date = license_production_date;
        handlerAddClientMatricula.production_date = production_date;
        handlerAddClientMatricula.setBirth_date(birth_date);
        handlerAddClientMatricula.setWarrantyDate(warranty_date);
        handlerAddClientMatricula.setWarrantyExtensionDate(warranty_extension_date);
        handlerAddClientMatricula.setCodigo_motor(ecodigomotor.getText().toString().trim());
        handlerAddClientMatricula.setModelYear(emodelyear.getText().toString());
        handlerAddClientMatricula.setExtras(extra_fields);
        // Reads the adapter item at the selected position, so the language spinner must have a
        // selection.
        handlerAddClientMatricula.lang = language_adapter.getItem(splang.getSelectedItemPosition()).getAbbrevation();
        handlerAddClientMatricula.send_commercial = (short) (bCheckedSendCommercial ? 1 : 0);
        handlerAddClientMatricula.contact_method_mail = contact_method_mail;
        handlerAddClientMatricula.contact_method_telephone = contact_method_telephone;
        handlerAddClientMatricula.contact_method_sms = contact_method_sms;
        handlerAddClientMatricula.contact_method_postal_mail = contact_method_postal_mail;
        handlerAddClientMatricula.contact_method_whatsapp = contact_method_whatsapp;
        // Client type is read from the adapter at the spinner position, 0 or 1.
        handlerAddClientMatricula.client_type = (short) client_type_adapter.getItem(spClientType.getSelectedItemPosition()).getId();
        handlerAddClientMatricula.client_comments = etClientComments.getText().toString();
        handlerAddClientMatricula.vehicle_comments = etVehicleComments.getText().toString();
        handlerAddClientMatricula.dms_client_id = dms_client_id;
        handlerAddClientMatricula.dms_vehicle_id = dms_vehicle_id;
        handlerAddClientMatricula.setMotor_type_id(motor_type_id);
        if(bCheckedFleet)
            handlerAddClientMatricula.setFleet(1);
        else
            handlerAddClientMatricula.setFleet(0);

        if(schedule != null){
            // The existing plate id is sent only in schedule mode.
            if(id_plate > 0)
                handlerAddClientMatricula.setIdMatricula(id_plate);
        }

        // With a saved schedule its id is sent and its plate updated before the request starts, so
        // the returned schedule carries the plate.
        if(schedule != null && schedule.getId() > 0){
            handlerAddClientMatricula.setIdSchedule(schedule.getId());
        }
        if(schedule != null && schedule.getId() > 0){
            schedule.setMatricula(vmatricula);
        }
        // Kilometres come only from the DMS vehicle passed in.
        if(dms_vehicle != null){
            handlerAddClientMatricula.kms = dms_vehicle.kms;
        }

        handlerAddClientMatricula.start();
        DialogInterface.OnCancelListener oneventlistener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        // The saving dialog cannot be closed by touching outside it.
        progressDialog = Utils.showNewProgressDialog(Pedirdatos.this, progressDialog, getString(R.string.title_guardando_datos));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    //Añade los campos extra
    private void openExtraFieldsActivity() {
        // Opens the ExtraFields screen; with a loaded client only the extra fields of type 1 are
        // passed, otherwise all of them. The result comes back through onActivityResult, which
        // saves.
        Intent nextIntent = new Intent(this, ExtraFields.class);

        if(!vidcli.isEmpty() && !vidcli.equalsIgnoreCase("0"))                           //si entramos con el codigo del cliente cargamos los extras distintos
            nextIntent.putExtra("extras", FieldDefinition.getFieldsByType(extra_fields, (short)1 /*clients*/));
        else
            nextIntent.putExtra("extras", extra_fields);
        startActivityForResult(nextIntent, Globals.CODE_EXTRA_FIELDS);
    }

    /**
     * Reads the B600 extra, false when it is absent.
     */
    private Boolean Establet600() {
        Boolean comprobar = false;

        Bundle extra;
        extra = getIntent().getExtras();
        comprobar = extra.getBoolean("B600");

        return comprobar;
    }

    /**
     * Rebuilds the two client type entries, id 0 individual and 1 entity, so position equals id. A
     * non-negative type selects that position and triggers the listener; a negative type keeps the
     * default first entry.
     */
    private void ProcessClientTypes(Short sClientType){

        client_type_adapter = new ClientTypeAdapter(this);
        client_type_adapter.setNotifyOnChange(true);
        client_type_adapter.clear();

        ClientType client = new ClientType();
        client.setId(0L);
        client.setDescription(getString(R.string.title_client_individual));
        client_type_adapter.add(client);

        client = new ClientType();
        client.setId(1L);
        client.setDescription(getString(R.string.title_client_entity));
        client_type_adapter.add(client);

        client_type_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spClientType.setAdapter(client_type_adapter);
        client_type_adapter.notifyDataSetChanged();

        spClientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                checkClientTypeViews(position);

                if(parent.getChildAt(0) != null) {
                    RelativeLayout l = (RelativeLayout) parent.getChildAt(0);
                    TextView t = (TextView) l.getChildAt(0);
                    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pedirdatos.this.getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        if(sClientType >= 0)
            spClientType.setSelection(sClientType, true);
    }

    /**
     * Shows the fields for a type position: 0 shows company, last names and birth date and marks
     * the last name required; 1 clears the birth date, hides company and last names and marks the
     * first name. GB individuals also lose the DNI and second last name. Views are looked up again
     * on every call.
     */
    private void checkClientTypeViews(int position){

        eempresa = (EditText) findViewById(R.id.eempresa);
        eempresa.setSingleLine(true);
        enombre = (EditText) findViewById(R.id.enombre);enombre.setSingleLine(true);
        eapellido1 = (EditText) findViewById(R.id.eapellido1);eapellido1.setSingleLine(true);
        eapellido2 = (EditText) findViewById(R.id.eapellido2);eapellido2.setSingleLine(true);
        tvbirth_date = (TextView) findViewById(R.id.tvbirth_date);
        ebirth_date = (EditText) findViewById(R.id.ebirth_date);

        Group gEmpresa = (Group) findViewById(R.id.gEmpresa);
        Group gApellido1 = (Group) findViewById(R.id.gApellido1);
        Group gApellido2 = (Group) findViewById(R.id.gApellido2);


        // The birth date starts hidden and only position 0 shows it again.
        tvbirth_date.setVisibility(View.GONE);
        ebirth_date.setVisibility(View.GONE);
        if(position == 0) {
            gEmpresa.setVisibility(View.VISIBLE);
            gEmpresa.setFocusable(true);
            gEmpresa.setFocusableInTouchMode(true);
            gApellido1.setVisibility(View.VISIBLE);
            gApellido1.setFocusable(true);
            gApellido1.setFocusableInTouchMode(true);
            if(Globals.isGb()){
                TextView tvedni = (TextView) findViewById(R.id.tvedni);
                tvedni.setVisibility(View.GONE);
                edni.setVisibility(View.GONE);

                gApellido2.setVisibility(View.GONE);
            }
            else {
                gApellido2.setVisibility(View.VISIBLE);
                gApellido2.setFocusable(true);
                gApellido2.setFocusableInTouchMode(true);
            }
            tvbirth_date.setVisibility(View.VISIBLE);
            ebirth_date.setVisibility(View.VISIBLE);
            tvenombre.setText(getString(R.string.nombre));
            Utils.textViewUpperCase(tvenombre);
            tveapellido1.setText("* " + getString(R.string.apellido1));
            Utils.textViewUpperCase(tveapellido1);
        }
        else if(position == 1) {
            birth_date = 0;
            sbirth_date = "";
            gEmpresa.setVisibility(View.GONE);
            gEmpresa.setFocusable(false);
            gApellido1.setVisibility(View.GONE);
            gApellido1.setFocusable(false);
            gApellido2.setVisibility(View.GONE);
            gApellido2.setFocusable(false);
            tvenombre.setText("* " + getString(R.string.nombre));
            Utils.textViewUpperCase(tvenombre);
            tveapellido1.setText(getString(R.string.apellido1));
            Utils.textViewUpperCase(tveapellido1);
        }
    }

    /**
     * Handles a finished OCR read by the reader's type: 100 works on plate text, 48 on VIN text,
     * 101 on document text and 128 on all fields at once.
     */
    @Override
    public void onFinishOCR() {
        if(ocrReader != null) {

            if(ocrReader.getReaderType() == 100) {
                // A detected plate asks for confirmation: confirm searches it, retry restarts the
                // plate reader; an empty read shows a not-found message.
                if(!ocrReader.getPlateText().equals("")) {
                    String msg = String.format(getString(R.string.title_plate_detected), ocrReader.getPlateText());
                    final String code_search = ocrReader.getPlateText();
                    DialogInterface.OnClickListener dialogClickListenerYes = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            eMatriculaSearch.setText(code_search);
                            searchMatricula();
                        }
                    };
                    DialogInterface.OnClickListener dialogClickListenerNO = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            OCR.startReader(Pedirdatos.this);
                            reader_type = Globals.CODE_PLATE_READER;
                        }
                    };
                    Utils.showTwoButtonsMessage(this, msg, getString(R.string.title_confirm).toUpperCase(), dialogClickListenerYes, getString(R.string.title_retry).toUpperCase(), dialogClickListenerNO, false);

                } else {
                    Utils.showMessage(getString(R.string.title_ocr_not_found), getString(R.string.ok), this);
                }
            } else if(ocrReader.getReaderType() == 48) {
                String vin = ocrReader.getVinText();
                // A VIN longer than 17 drops its first character and keeps the next 17. Example:
                // an 18-character read keeps characters 2 to 18.
                if(vin.length() > 17) {
                    vin = vin.substring(1, 18);
                }

                // Exactly 17 characters fill the VIN and search at once; any other length asks
                // first, and confirm searches while retry starts a new VIN reader.
                if(vin.length() == 17) {
                    ebastidor.setText(vin);
                } else {
                    final String code_search = vin;
                    DialogInterface.OnClickListener dialogClickListenerYes = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ebastidor.setText(code_search);
                            bFirstSearch = false;
                            getBastidor();
                        }
                    };
                    DialogInterface.OnClickListener dialogClickListenerNO = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ocrReader = new OCR(Pedirdatos.this, Pedirdatos.this, 48);
                        }
                    };
                    Utils.showTwoButtonsMessage(this, String.format(getString(R.string.title_vin_found), vin), getString(R.string.title_confirm).toUpperCase(), dialogClickListenerYes, getString(R.string.title_retry).toUpperCase(), dialogClickListenerNO, false);


                }
                if(vin.length() == 17) {
                    bFirstSearch = false;
                    getBastidor();
                }

            } else if(ocrReader.getReaderType() == 101) {
                // A document read fills the client filter and runs the client search.
                efiltro.setText(ocrReader.getDniText());
                getClientInfo();

            } else if(ocrReader.getReaderType() == 128) {  //ocr general
                loadClientVehicleInfo(ocrReader);
            }
        }
    }

    /**
     * Fills plate, VIN, names, address and brand from a general OCR read, skipping empty values
     * and "XXXX". The address is split into street and city the same way as in getBundle.
     */
    private void loadClientVehicleInfo(OCR _ocr){

        if(!_ocr.getPlateText().equalsIgnoreCase("XXXX") && !_ocr.getPlateText().isEmpty()){
            eMatriculaSearch.setText("");
            eMatriculaSearch.setText(_ocr.getPlateText());
        }
        if(!_ocr.getVinText().equalsIgnoreCase("XXXX") && !_ocr.getVinText().isEmpty()){
            ebastidor.setText(_ocr.getVinText());
        }
        if(!_ocr.getClientLastNameText().equalsIgnoreCase("XXXX") && !_ocr.getClientLastNameText().isEmpty()){
            eapellido1.setText(_ocr.getClientLastNameText());
        }
        if(!_ocr.getClientNameText().equalsIgnoreCase("XXXX") && !_ocr.getClientNameText().isEmpty()){
            enombre.setText(_ocr.getClientNameText());
        }

        if(!_ocr.getClientAddressText().equalsIgnoreCase("XXXX") && !_ocr.getClientAddressText().isEmpty()){
            String address = _ocr.getClientAddressText();

            ArrayList<Integer> listaposiciones = new ArrayList();
            int contchars = (address.length() - address.replaceAll(" ", "").length());
            int index = 0;
            for(int i = 0; i < contchars; i ++){
                index = address.indexOf(" ", index);
                listaposiciones.add(index);
                index += 1;
            }
            // Example: in "A 5 B" the last space at 3 follows 5, so the street is "A 5" and the
            // city "B".
            int i = listaposiciones.size();
            while(i > 0){
                int pos = listaposiciones.get(i-1);  //get position desde el final
                String postcode = address.substring(pos - 1, pos);   //coger el caracter anterior al espacio rompedor
                try{
                    int byz_filter = Integer.parseInt(postcode); //si es numerico (byz)
                    if(byz_filter <= 9) {
                        epoblacion.setText(address.substring(pos + 1));
                        edireccion.setText(address.substring(0, pos));
                        break;
                    }
                }
                catch (Exception ex){
                    //no hay problema en el OCR
                }
                i--;
            }

        }

        if(!_ocr.getBrandText().equalsIgnoreCase("XXXX") && !_ocr.getBrandText().isEmpty()){
            String _brand = _ocr.getBrandText();
            // Matches the brand ignoring case and writes the list's spelling; listamarca must be
            // non-null here.
            for(int i = 0; i < listamarca.size(); i ++){
                Brand lasrca = listamarca.get(i);
                if(lasrca.getBrand().equalsIgnoreCase(_brand)) {
                    emarcas.setText(lasrca.getBrand());
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant enables the DNI, plate and VIN scan buttons; a denial or an empty result
        // disables them.
        if (requestCode == CAR_PERMISSION_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btnScanDni.setEnabled(true);
                    btnScanPlate.setEnabled(true);
                    btnScanVin.setEnabled(true);
        } else {
            btnScanDni.setEnabled(false);
            btnScanPlate.setEnabled(false);
            btnScanVin.setEnabled(false);
        }
    }

    /* Solicitud de permisos
     * En el caso del OCR, es necesario acceder a la camara */
    private void checkPermision() {
        // Requests camera access only when it is not granted; nothing is requested otherwise.
        if (checkSelfPermission(android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                    CAR_PERMISSION_CAMERA);
        }
    }

    /**
     * These getters and setters let OCR read and write the reader type, photo path and reader held
     * by this activity.
     */
    @Override
    public int getReader_type() {
        return reader_type;
    }

    @Override
    public void setReader_type(int reader_type) {
        this.reader_type = reader_type;
    }

    /**
     * Copies the DMS vehicle and its client into the form, converting its dates to seconds when
     * they parse; returns without changes when the vehicle or its DMS id is missing. The model
     * text is set after 500 ms with bSearchingModel held true, and the client type spinner is
     * rebuilt last.
     */
    private void loadDMSVehicle() {
        // If there is not vehicle o is empty, return
        if (dms_vehicle == null || dms_vehicle.dms_id == null || dms_vehicle.dms_id.isEmpty()){
            return;
        }

        // Load all vehicle data into widgets
        id_plate = dms_vehicle.getId();
        vmatricula = dms_vehicle.getPlate();
        eMatriculaSearch.setText(vmatricula);
        ematricula.setText(eMatriculaSearch.getText().toString());
        // The plate is read back from the search field, so vmatricula holds the text as that
        // field's input filters accepted it.
        vmatricula = eMatriculaSearch.getText().toString();
        ebastidor.setText(dms_vehicle.getVin());
        emodtectaller.setText(dms_vehicle.getTechnicalModel());

        fechaMatriculacion = dms_vehicle.getPlateDate();
        eFechaMatriculacion.setText(Utils.getDateTimeFormat(dms_vehicle.getPlateDate(),this));
        Date date = Utils.geDateFromString(dms_vehicle.getPlateDate());
        if (date != null){
            // Date.getTime() is milliseconds; dividing by 1000 stores seconds.
            license_plate_date = date.getTime() / 1000;
        }

        production_date = dms_vehicle.getProduction_date();
        eproduction_date.setText(Utils.getDateTimeFormat(dms_vehicle.getProduction_date(),this));
        date = Utils.geDateFromString(dms_vehicle.getProduction_date());
        if (date != null){
            license_production_date = date.getTime() / 1000;
        }
        id_modelo=dms_vehicle.getModelId();
        marca=dms_vehicle.getBrandId();
        vCodigoMotor = dms_vehicle.getMotorCode();
        ecolor.setText(dms_vehicle.getColor());
        ecodigomotor.setText(dms_vehicle.getMotorCode());

        if (dms_vehicle.getModelYear() > 0) {
            emodelyear.setText(String.valueOf(dms_vehicle.getModelYear()));
        }

        // Needs a non-null brand list; the first brand whose id equals marca sets the brand text.
        for(int i=0;i<listamarca.size();i++){
            Brand brand = listamarca.get(i);
            if ( brand.getId().equals(marca)){
                emarcas.setText(brand.getBrand());
                break;
            }
        }

        bSearchingModel = true;
        final String sModelo = dms_vehicle.getModel();
        Timer timer = new Timer();
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emodelo.setText(sModelo);
                        bSearchingModel=false;
                    }
                });
            }
        }, 500);

        // Client Data
        birth_date = dms_vehicle.getBirth_date();
        if (birth_date > 0 ){
            ebirth_date.setText(Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(birth_date),this));
        }

        fechaMatriculacion = dms_vehicle.getPlateDate();
        eFechaMatriculacion.setText(Utils.getDateTimeFormat(dms_vehicle.getPlateDate(),this));

        production_date = dms_vehicle.getProduction_date();
        eproduction_date.setText(Utils.getDateTimeFormat(dms_vehicle.getProduction_date(),this));

        // vidcli takes the vehicle's client id as text.
        vidcli = String.valueOf(dms_vehicle.getClientId());
        edni.setText(dms_vehicle.getVatNumber());
        enombre.setText(dms_vehicle.getFirstname());
        edireccion.setText(dms_vehicle.getAddress());
        eaddress_extension.setText(dms_vehicle.getAddress_extension());
        ecp.setText(dms_vehicle.getPostalCode());
        etelefono.setText(dms_vehicle.getTelephone());
        ccpmovil.setFullNumber(dms_vehicle.getMobile());
        epoblacion.setText(dms_vehicle.getCity());
        eprovincia.setText(dms_vehicle.getState());
        ecorreo1.setText(dms_vehicle.getMail());
        eapellido1.setText(dms_vehicle.getLastname());
        eapellido2.setText(dms_vehicle.getSecondlastname());
        sapellido2 = dms_vehicle.getSecondlastname();
        eempresa.setText(dms_vehicle.getCompany());

        dms_vehicle_id = dms_vehicle.dms_id;
        dms_client_id = dms_vehicle.client_dms_id;

        // Country
        int iCountrySearch=0;
        if (country_list != null) {
            for (int i=0;i < country_list.size();i++){
                Country country = country_list.get(i);
                if (country.getNiceName().equalsIgnoreCase(dms_vehicle.getCountry())
                        || country.getId().longValue() == dms_vehicle.country_id) {
                    iCountrySearch = i;
                    country_id = ((Country)spCountry.getSelectedItem()).getId();
                    break;
                }
            }
            // Set spinner
            spCountry.setSelection(iCountrySearch, true);
            CheckBtnScanDniVisibility();

            if ((Country) spCountry.getSelectedItem() != null) {
                country_id = ((Country) spCountry.getSelectedItem()).getId();
            }
        }

        // Type of client
        ProcessClientTypes(dms_vehicle.client_type);
    }

    /**
     * Requests motor types for the current brand and model ids in the app language; syncDone fills
     * the spinner with a blank first entry.
     */
    private void getMotorType() {
        handlerGetMotorType = new SyncHandlerGetMotorType(this, this);
        handlerGetMotorType.setBrand_id(marca);
        handlerGetMotorType.setModel_id(id_modelo);
        handlerGetMotorType.setLang(Globals.getvLanguage());
        handlerGetMotorType.start();
    }

    /**
     * Returns the id of the first loaded model whose name matches exactly, case included, or 0.
     */
    private Long GetIdModel(String vModel) {
        if (listModel.size() > 0) {
            for (int i = 0; i < listModel.size(); i++) {
                if (listModel.get(i).getModel().equals(vModel)) {
                     return listModel.get(i).getId();
                }
            }
        }
        return 0L;
    }

    /**
     * Resolves a brand name to its id with an exact match, or 0. On a match it moves focus to the
     * model when the brand changes, records the vehicle type, hides the motor type group for type
     * 8, and clears the model unless it matches the schedule's model ignoring case. Clearing the
     * model text runs the model watcher, which resets id_modelo and refreshes motor types.
     */
    private Long GetIdMarca(String vMarca) {
        if (listamarca.size() > 0) {
            for (int i = 0; i < listamarca.size(); i++) {
                if (listamarca.get(i).getBrand().equals(vMarca)) {
                    if (!marca.equals(listamarca.get(i).getId())) {
                        emodelo.requestFocus();
                        emodelo.setFocusableInTouchMode(true);
                        emodelo.requestFocus();
                    }
                    vehicle_type = listamarca.get(i).vehicle_type_id;
                    Group groupmt = findViewById(R.id.gmotortype);
                    // Type 8 hides motor types and resets the choice to 0 and the spinner to its
                    // first entry.
                    if (vehicle_type == 8) {
                        groupmt.setVisibility(View.GONE);
                        motor_type_id=0L;
                        if (listamotortype != null) {
                            if (listamotortype.size() > 0) {
                                spmotortype.setSelection(0);
                            }
                        }
                    } else {
                        groupmt.setVisibility(View.VISIBLE);
                    }
                    if(schedule != null && schedule.getModel() != null && schedule.getModel().equalsIgnoreCase(emodelo.getText().toString()))
                    {
                        emodelo.setText(schedule.getModel());
                    }
                    else
                    {
                        emodelo.setText("");
                        id_modelo=0L;
                    }
                    return listamarca.get(i).getId();
                }
            }
        }
        return 0L;
    }

    /**
     * Builds a popup with a title item and one item per workfile type 1, 2 or 3; other values add
     * nothing. Choosing an item sets workfile_type and calls addReception directly, without the
     * brand check and submit guard that the accept button applies.
     */
    private void showReceptionTypes()
    {
        MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
        builder.setDropdownGravity(Gravity.END);
        builder.section(new Function1() {
            @Override
            public Object invoke(Object section)
            {
                MaterialPopupMenuBuilder.SectionHolder sectionHolder = (MaterialPopupMenuBuilder.SectionHolder) section;
                sectionHolder.item(new Function1() {
                    @Override
                    public Object invoke(Object item)
                    {
                        MaterialPopupMenuBuilder.ItemHolder itemHolder = (MaterialPopupMenuBuilder.ItemHolder) item;
                        itemHolder.setLabel(getString(R.string.title_report_ra_type));
                        return itemHolder;
                    }
                });

                return sectionHolder;
            }
        });

        builder.section(new Function1() {
            @Override
            public Object invoke(Object section) {
                MaterialPopupMenuBuilder.SectionHolder sectionHolder = (MaterialPopupMenuBuilder.SectionHolder) section;
                for (int type : workfile_types)
                {
                    switch (type)
                    {
                        case 1:
                            sectionHolder.item(new Function1() {
                                @Override
                                public Object invoke(Object item)
                                {
                                    MaterialPopupMenuBuilder.ItemHolder itemHolder = (MaterialPopupMenuBuilder.ItemHolder) item;
                                    itemHolder.setLabel("VO");
                                    itemHolder.setCallback(new Function0() {
                                        @Override
                                        public Object invoke() {
                                            workfile_type = 1;
                                            addReception();
                                            return null;
                                        }
                                    });
                                    return itemHolder;
                                }
                            });
                            break;
                        case 2:
                            sectionHolder.item(new Function1() {
                                @Override
                                public Object invoke(Object item) {
                                    MaterialPopupMenuBuilder.ItemHolder itemHolder = (MaterialPopupMenuBuilder.ItemHolder) item;
                                    itemHolder.setLabel("VN");
                                    itemHolder.setCallback(new Function0() {
                                        @Override
                                        public Object invoke() {
                                            workfile_type = 2;
                                            addReception();
                                            return null;
                                        }
                                    });
                                    return itemHolder;
                                }
                            });
                            break;
                        case 3:
                            sectionHolder.item(new Function1() {
                                @Override
                                public Object invoke(Object item)
                                {
                                    MaterialPopupMenuBuilder.ItemHolder itemHolder = (MaterialPopupMenuBuilder.ItemHolder) item;
                                    itemHolder.setLabel("Inspection");
                                    itemHolder.setCallback(new Function0() {
                                        @Override
                                        public Object invoke() {
                                            workfile_type = 3;
                                            addReception();
                                            return null;
                                        }
                                    });
                                    return itemHolder;
                                }
                            });
                            break;
                    }
                }

                return sectionHolder;
            }
        });
        MaterialPopupMenu popupMenu = builder.build();
        popupMenu.show(Pedirdatos.this, btnAddReceptionType);
    }

    /**
     * Refills the brand suggestions with every brand whose normalized name contains the normalized
     * text; an empty string lists all brands.
     */
    private void filter_marca(String cadena) {
        adapter_marca.clear();
        for (int i = 0; i < listamarca.size(); i++) {
            if (Utils.normalizer_text(listamarca.get(i).getBrand())
                    .indexOf(Utils.normalizer_text(cadena)) > -1 || cadena.compareTo("") == 0) {
                adapter_marca.add(listamarca.get(i).getBrand());
            }
        }
    }

    @Override
    public String getFilePhotoPath() {
        return filePhotoPath;
    }

    @Override
    public Activity getOCRListenerActivity() {
        return this;
    }

    @Override
    public OCR getOcrReader() {
        return this.ocrReader;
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
