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

/**
 * Screen for client and vehicle data. It is the delegate for the sync handlers and the listener
 * for OCR results, so their callbacks arrive here.
 */
public class Infodatoscliente extends BaseActivity implements SyncHandlerDelegate, OCR.OCRListener {

    /**
     * Code used for the camera permission request. It is kept apart from the speech request codes
     * below so a result can be told apart by its code.
     */
    private static final int CAR_PERMISSION_CAMERA = 1235;

    private Dialog progressDialog;

    private EditText ecodigomotor, ecolor, ematricula, ewarrantydate, ewarranty_extension_date, ebastidor, emovil;
    private EditText etVehicleComments;
    private ImageView ckbFleet, btVehicleCommentsSpeak;

    private AutoCompleteTextView emarcas, emodelo;

    private LanguageAdapter language_adapter;
    private ClientTypeAdapter client_type_adapter;

    private EditText emodelyear, emodtectaller;
    private EditText eproduction_date;
    private Group gproduction_date;
    private Spinner spmotortype;
    private Spinner spClientType, spCountry;

    private TextView tvbirth_date;
    private TextView tveapellido1, tveapellido2, tvefiltro, tvempresa, tvenombre;


    /**
     * Fields set to "" start empty, while vlicenseplatedate and the next row of strings start as
     * null and need a null check until assigned.
     */
    private String vspmarca = "", vModelo = "", vlicenseplatedate;
    private String vlicense_production_date, vmatricula, vcorreo1, vcountry, vIDCLIENTE;
    private String sFechaMatriculacion = "", sproduction_date = "", sWarrantyDate = "", sWarranty_extension_date = "", sbirth_date = "";
    private String vMotorCode = "", vModelYear = "";
    private int model_year = 0;

    private ArrayList<Model> modelsList = new ArrayList<>();
    private ArrayList<Country> country_list = new ArrayList<>();
    private ArrayList<Brand> brandsList = new ArrayList<>();


    private String url_damages = "";
    private Pedirdatos.ModelAdapter<Model> modelAdapter;

    private ArrayList<String> matches_text;
    private Dialog match_text_dialog;
    private ArrayList<FieldDefinition> extra_fields = new ArrayList<>();
    /**
     * This stays null until the views are built, unlike extra_fields, which starts as an empty
     * list.
     */
    private ArrayList<View> etViews = null;


    private EditText enombre, eapellido1, eapellido2, edireccion, epoblacion, eaddress_extension, eprovincia, ecp, edni, etelefono, eempresa, ebirth_date;
    private String vnombre, vapellido1, vapellido2, vdni, vtelefono, vmovil, vempresa, vdireccion, vaddress_extension, vcp, vpobla, vprovincia, vbirth_date = "";
    private String fechaMatriculacion = "", production_date = "", vwarrantydate = "", vwarranty_extension_date = "";
    private EditText etClientComments;
    private ImageView btClientCommentsSpeak;
    private EditText efiltro;
    private TextView etMarcas;
    private EditText eContactMethod, ecorreo1;
    private ImageView ckbSendCommercial;
    private boolean bCheckedFleet = false, bOriginalFleet = false, bReadOnly = false;
    /**
     * These flags are boxed Booleans. They are set here so that reading them as boolean cannot
     * throw before they are assigned.
     */
    private Boolean bSearchingModel = false;
    private Boolean bFirstTime = true, bModelsFirstTime = true;
    private Boolean contactmethod_press = false;
    private boolean keyboardIsShown = false;
    private int noOfTimesCalled = 0;
    private ImageView btnbuscar, btnaceptar;
    private TextView etmotortype;

    private ImageButton btnScanDni;

    private BroadcastReceiver mMessageReceiver;


    private EditText eFechaMatriculacion;
    private List<Language> languages = new ArrayList<>();
    private Spinner splang;
    private BrandAdapter brandAdapter;

    private ArrayList<MotorType> listamotortype = new ArrayList<>();

    private MotorTypeAdapter motortype_adapter;
    private Pedirdatos.MarcaAdapter<Brand> adapter_marca;

    /**
     * Ids and dates start at 0L until a value is assigned.
     */
    private long reception_id = 0L, brand_id = 0L, model_id = 0L, license_plate_date = 0L, license_production_date = 0L;
    private long warranty_date = 0L, warranty_extension_date = 0L, birth_date = 0L;
    private String CodeMotorType = "";
    private long motorTypeId = 0L;
    private long client_id = 0L;
    private CountryAdapter country_adapter;
    private long country_id = 0L, firstCountry = 0L, company_id = 0L;
    private int vehicle_type_id = 0;

    /**
     * Each handler is null until it is created, so check for null before calling it or clearing
     * it.
     */
    private SyncHandlerGetClient handlerGetClient=null;
    private SyncHandlerGetSyncDmsMultipleFieldsData handlerGetSyncDmsMultipleFieldsData=null;
    private SyncHandlerGetSyncDmsExtraFieldsData handlerGetSyncDmsExtraFieldsData=null;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula=null;
    private SyncHandlerGetModelos handlerGetModels=null;
    private SyncHandlerUpdateClient handlerUpdateClient;
    private SyncHandlerGetMotorType handlerGetMotorType;


    private Dialog DMSprogressDialog;

    /**
     * These are public so other classes can read or set them, and each starts at 0.
     */
    public short contact_method_mail = 0, contact_method_sms = 0, contact_method_telephone = 0, contact_method_postal_mail = 0, contact_method_whatsapp = 0;

    private ArrayList<ifs.ra.obj.ContactMethod> contact_methods = new ArrayList<>();

    private boolean bCheckedSendCommercial = false;

    private String id_matricula = "", id_empresa = "";

    // Request codes for the speech input of the comment fields
    private int REQUEST_CODE_VEHICLE_COMMENTS_SPEAK = 100001;
    private int REQUEST_CODE_CLIENT_COMMENTS_SPEAK = 100002;

    private boolean openfirst = true;

    /**
     * This stays null until an OCR reader is created.
     */
    public OCR ocrReader = null;

    public String filePhotoPath = "";
    /**
     * This is a boxed Integer set to 0, so unboxing it does not throw.
     */
    public Integer reader_type = 0;

    private boolean readOnlyClient = false;
    /**
     * This stays null until a context is assigned.
     */
    private Context ctx = null;


    private CountryCodePicker ccpmovil;
}
