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

public class Pedirdatos extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener {

    /**
     * Request code that identifies the answer to the camera permission request.
     */
    private static final int CAR_PERMISSION_CAMERA = 1235;

    private EditText ematricula;
    private Spinner spCountry,spClientType,splang,spmotortype;
    private AutoCompleteTextView emodelo,emarcas;
    private EditText ebastidor;
    private String sapellido2;
    private ImageButton btnAddReceptionType,btnScanDni,btnScanPlate,btnScanVin;
    private Vehicle dms_vehicle;

    private EditText eproduction_date,
            eFechaMatriculacion,
            ewarrantydate,
            ewarranty_extension_date,
            ebirth_date;

    private TextView tveapellido1,tvenombre,tvbirth_date,tveapellido2;

    private Group gMatriculaSearch,gBastidor;
    private EditText eMatriculaSearch;
    private ImageView btnbastidor;
    private ImageView btnbuscar;
    private Long motor_type_id = 0L;
    private Integer vehicle_type = 0;
    private Long id_modelo = 0L;
    private boolean bCheckedSendCommercial = false;
    private ImageView ckbSendCommercial;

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

    private EditText efiltro;
    private EditText ecodigomotor;
    private EditText emodtectaller;
    private CountryCodePicker ccpmovil;

    private ArrayList<String> matches_text;
    private TextView tvDialogTitle;
    private Dialog match_text_dialog;
    private WeekViewEvent schedule;
    private String sobservaciones;
    private ClientTypeAdapter client_type_adapter;
    private ArrayList<Country> country_list = new ArrayList<>();
    private long country_id;
    private CountryAdapter country_adapter;
    private LanguageAdapter language_adapter;

    private List<Language> languages = new ArrayList<>();
    private List<ifs.ra.obj.ContactMethod> contact_methods = new ArrayList<>();

    private EditText ecolor,eempresa,emodelyear;

    private String vidcli = "",vnombre,vapellido1,vapellido2,vdni,vmarca,vcorreo1,vcorreo2,vdireccion,vaddress_extension,vpoblacion,vprovincia,
            vmodelo,vcp,vtelefono,vmovil,vcolor,vmodtectaller,vCodigoMotor,vcountry;

    private String vobservacionesc = "",vobservacionesm = "",vmatricula = "",vbastidor = "";
    private String sFechaMatriculacion = "",sProductionDate = "",sWarrantyDate = "",sWarranty_extension_Date = "",sbirth_date = "";

    private Long marca = 0L;
    private ArrayList<Model> listModel = new ArrayList<>();
    private ArrayList<Brand> listamarca = new ArrayList<>();
    private ArrayList<MotorType> listamotortype = new ArrayList<>();
    private MotorTypeAdapter motortype_adapter = null;
    private MarcaAdapter<Brand> adapter_marca;
    private ModelAdapter<Model> adapter;
    private SyncHandlerGetMotorType handlerGetMotorType;
    private SyncHandlerGetClient handlerGetClient = null;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula = null;
    private SyncHandlerGetModelos handlerGetModelos = null;
    private SyncHandlerGetBastidor handlerGetBastidor=null;
    private SyncHandlerGetMatricula handlerGetMatricula=null;
    private SyncHandlerGetSyncDmsMultipleFieldsData handlerGetSyncDmsMultipleFieldsData=null;
    private SyncHandlerGetSyncDmsMultipleFieldsData handlerGetSyncQuiterVehicleData=null;
    private SyncHandlerGetSyncDmsExtraFieldsData handlerGetSyncDmsExtraFieldsData=null;
    private Dialog DMSprogressDialog,QuiterDataprogressDialog;
    /**
     * vBuscarBastidor starts false, so on the first load DMS vehicle data is prefilled unless a
     * bastidor search has set it.
     */
    private Boolean vBuscarBastidor=Boolean.FALSE,bSearchingModel=false;
    private Boolean bBuscarMatricula=Boolean.FALSE;
    private Integer bastidorws=0;
    private int noOfTimesCalled=0;
    private boolean keyboardIsShown = false;
    private ImageView ckbFleet,btClientCommentsSpeak,btVehicleCommentsSpeak;

    private EditText etVehicleComments,etClientComments;
    private boolean bFromSchedule = false;
    private boolean bCheckedFleet = false;

    private long warranty_date = 0; // date
    private long warranty_extension_date = 0;   // date
    private long birth_date = 0;    // date
    private long license_plate_date = 0;
    private long license_production_date = 0;
    private long id_plate = 0;
    private boolean bFirstSearch = true;
    private String fechaMatriculacion = "";
    private String production_date = "";
    private boolean bGetMatriculaError = true;
    private ArrayList<FieldDefinition> extra_fields = new ArrayList<>();

    public short contact_method_mail = 0;
    public short contact_method_sms = 0;
    public short contact_method_telephone = 0;
    public short contact_method_postal_mail = 0;
    public short contact_method_whatsapp = 0;

    /**
     * These two request codes tell the speech results for vehicle comments apart from those for
     * client comments. They must stay different.
     */
    private int REQUEST_CODE_VEHICLE_COMMENTS_SPEAK = 100001;
    private int REQUEST_CODE_CLIENT_COMMENTS_SPEAK = 100002;

    private OCR ocrReader = null;
    public String filePhotoPath = "";

    public Integer reader_type = 0;
    private boolean openfirst = true;
    private String dms_vehicle_id = "",dms_client_id = "";
    private int[] workfile_types = null;
    private short workfile_type = 0;
    private boolean addReception_ok = true;
    private long branch_id = 0;

    /**
     * The filter never narrows the list. It reports the adapter's current count for any non-null
     * text, so the dropdown keeps offering every model that was loaded.
     */
    public static class ModelAdapter<T> extends ArrayAdapter<String> implements Filterable
    {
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
                // Only a non-empty result refreshes the list. A null constraint leaves the count
                // at 0, so nothing is redrawn.
                if (results != null && results.count > 0)
                    notifyDataSetChanged();
            }
        };

        public ModelAdapter(Context context) { super(context, ifs.ra.R.layout.models_spinner_dropdown_item);

        }
        @Override
        public Filter getFilter() { return filter; }
    }

    /**
     * Same pass-through filter as the model adapter: typed text never hides brands, and the full
     * loaded list stays available.
     */
    public static class MarcaAdapter<T> extends ArrayAdapter<String> implements Filterable
    {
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

        public MarcaAdapter(Context context) { super(context,ifs.ra.R.layout.models_spinner_dropdown_item);

        }
        @Override
        public Filter getFilter() { return filter; }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Touches outside the window do not close this screen.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView. Android rejects window
        // features that are requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ifs.ra.R.layout.pedirdatos);

        // Any exception thrown during setup is only printed, so the activity still opens and the
        // plate fields below are still filled.
        try{

            //carga variables y vistas
            getViews();
            //recoge valores pasados al activity
            getBundle();

            // Extra client and vehicle fields are requested only when getvDMS is 1, 3 or anything
            // above 4. For example, 2 and 4 skip this call, while 5 and 6 make it.
            if((Globals.getvDMS(this) == 1 || Globals.getvDMS(this) > 2) && Globals.getvDMS(this) != 4){
                //Se obtienen los campos extra de cliente y vehiculo
                getMultipleFields();
            }

            //Si tenemos la matricula se hace la llamada para buscar el bastidor
            if(bastidorws.equals(1))
                getMatricula();

            if (vbastidor.length() > 0) {
                getBastidor();
            }


            //Si tenemos los datos del vehiculo del DMS, los cargamos en la pantalla
            if(Globals.getvDMS(this)==4 || Globals.getvDMS(this)==3 || Globals.getvDMS(this)==5) {
                if(!vBuscarBastidor && dms_vehicle !=null && dms_vehicle.dms_id!=null && !dms_vehicle.dms_id.isEmpty()) loadDMSVehicle();
            }

            checkPermision();

        }catch(Exception ex){
            ex.printStackTrace();
        }

        this.ematricula.setText(this.vmatricula);

        // Without the search field the screen cannot work, so it closes. Otherwise the plate is
        // copied in only when the field is still empty, so text already there is kept.
        if(this.eMatriculaSearch == null)
        {
            finish();
        }
        else if(this.eMatriculaSearch.getText().toString().compareTo("") == 0)
            this.eMatriculaSearch.setText(this.vmatricula);
    }

    private void getMultipleFields()
    {
        // Nothing is loaded unless the webhook sync applies to EXTRA_FIELDS for either the client
        // or the vehicle controller.
        if(WebhookSync.Companion.Applies(WebhookSync.Controller.CLIENT.name(), WebhookSync.Operation.EXTRA_FIELDS.name())|| WebhookSync.Companion.Applies(WebhookSync.Controller.VEHICLE.name(), WebhookSync.Operation.EXTRA_FIELDS.name())) {

            // Definitions already cached in Globals are reused directly. The first time, they are
            // fetched in the background while a progress dialog is shown, and the activity handles
            // the result as the delegate.
            if(Globals.getvClientDefinitions()!=null && Globals.getvClientDefinitions().size() > 0 && Globals.getvClientVehicleExtraFields()!=null){

                extra_fields = Globals.getvClientVehicleExtraFields();
                changeFieldProperties();

            }
            else {
                //Cargamos los campos extra en caso de que no los tengamos guardados ya. La primera vez
                handlerGetSyncDmsMultipleFieldsData = new SyncHandlerGetSyncDmsMultipleFieldsData(this,
                        this);

                handlerGetSyncDmsMultipleFieldsData.start();

                DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                };
                this.DMSprogressDialog = Utils.showNewProgressDialog(this, this.DMSprogressDialog, (String) this.getString(ifs.ra.R.string.titulo6));
            }
        }
    }

    /**
     * Only applies when getvDMS is 4 and a non-zero brand is given. Any other case just marks the
     * reception as allowed.
     */
    private void getQuiterVehicle(long brand_id)
    {
        if(Globals.getvDMS(this)==4 && brand_id!=0)
        {

            // A known DMS vehicle id needs no lookup, so the data is saved straight away.
            if(dms_vehicle_id!=null && !dms_vehicle_id.isEmpty())
            {
                saveData();
            }
            else
            {
                handlerGetSyncQuiterVehicleData = new SyncHandlerGetSyncDmsMultipleFieldsData(this,
                        this);

                // The brand must be set before start so that the background request uses it.
                handlerGetSyncQuiterVehicleData.brand_id = brand_id;
                handlerGetSyncQuiterVehicleData.start();


                DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                };
                this.QuiterDataprogressDialog = Utils.showNewProgressDialog(this, this.QuiterDataprogressDialog, (String) this.getString(ifs.ra.R.string.titulo6));
            }

        }
        else
            addReception_ok = true;
    }
}
