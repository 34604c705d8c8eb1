package ifs.ra.activities;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import ifs.ra.fragments.CarFragment;
import ifs.ra.fragments.ChecklistFragment;
import ifs.ra.fragments.MainFragment;
import ifs.ra.fragments.MotoTyresFragment;
import ifs.ra.fragments.MultiTyresBusFragment;
import ifs.ra.fragments.MultiTyresFragment;
import ifs.ra.fragments.RuedasFragment;
import ifs.ra.fragments.TractorTyresFragment;
import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.CommercialNotification;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.Vat;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerBranchVatTypes;
import ifs.ra.sync.SyncHandlerCheckPoll;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetActionBaseElements;
import ifs.ra.sync.SyncHandlerGetAuxiliars;
import ifs.ra.sync.SyncHandlerGetCampanas;
import ifs.ra.sync.SyncHandlerGetChecklistRA;
import ifs.ra.sync.SyncHandlerGetCustomNotifications;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetOCWEnrolLink;
import ifs.ra.sync.SyncHandlerGetOCWVehicleStatus;
import ifs.ra.sync.SyncHandlerGetPrinterConfig;
import ifs.ra.sync.SyncHandlerGetRecepcio;
import ifs.ra.sync.SyncHandlerGetRecepcionKitsStatus;
import ifs.ra.sync.SyncHandlerLogout;
import ifs.ra.sync.SyncHandlerReceptionUpdateDamages;
import ifs.ra.sync.SyncHandlerRentacarGetCurrentEntry;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerUpdateDeviceToken;
import ifs.ra.sync.SyncHandlerUpdateRecepcion;
import ifs.ra.sync.SyncHandlerValidarDatosRecepcion;
import java.util.ArrayList;

/**
 * As a SyncHandlerDelegate, this activity is the object the handler fields below are built to
 * report to.
 */
public class MainActivity extends BaseActivity implements SyncHandlerDelegate {

    private TextView tvmatricula;
    private TextView tvmodelo;
    private TextView tvempresa;
    private TextView tvcliente;
    private String sMatricula, sIdEmpresa, sEmpresa, sTextLegal, sIdReceptor, sRaReceptor, sNomUsuari;
    private TextView tvReceptor;
    private RelativeLayout rlUser;
    private TextView tvBrand;
    private LinearLayout menuButtons;

    /**
     * Boxed Double with no initializer, so it starts as null. Unboxing it before a value is
     * assigned throws a NullPointerException.
     */
    private Double vehicleRunningHours;


    private ArrayList<View> primaryColors;

    private ConstraintLayout llmain;
    private ConstraintLayout lupButtons;
    /**
     * Each fragment starts as null, so code that shows a section must create it before first use.
     */
    private MainFragment mainFragment = null;
    private RuedasFragment ruedasFragment = null;
    private MotoTyresFragment motoTyresFragment = null;
    private TractorTyresFragment tractorTyresFragment = null;
    private MultiTyresFragment multiTyresFragment = null;
    private MultiTyresBusFragment multiTyresBusFragment = null;
    private CarFragment carFragment = null;
    private ChecklistFragment checklistFragment = null;

    private ConstraintLayout clMain = null;
    private ImageView btnMain = null;
    private RelativeLayout rlMain = null;
    private TextView tvBtnMain = null;

    private ConstraintLayout clRuedas = null;
    private ImageView btnRuedas = null;
    private RelativeLayout rlRuedas = null;
    private TextView tvBtnRuedas = null;

    private ConstraintLayout clCar = null;
    private ImageView btnCar = null;
    private RelativeLayout rlCar = null;
    private TextView tvBtnCar = null;

    private ConstraintLayout clChecklist = null;
    public ImageView btnChecklist = null;
    private RelativeLayout rlChecklist = null;
    private TextView tvBtnChecklist = null;

    private ImageView btnRecorrido = null;

    private ImageView btnCamara = null;
    private ImageView btnFirma = null;
    private ImageView btnMainArrow = null;
    private ImageView btnClient = null;
    private ImageView btnOCW = null;

    private ImageView imgMarca = null;
    private android.content.Context ctx = null;

    /**
     * Zero is the value these launch identifiers hold until a launch supplies real ones.
     */
    long launch_workfile_id = 0;
    long launch_reception_id = 0;
    long launch_plate_id = 0;
    private int launch_status = 0;

    private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();

    /**
     * Boxed so it can seed the Boolean flags below. It must stay declared above them.
     */
    private Boolean logout = false;


    private Vehicle mat_obj = null;
    // Elements de recepcio
    public Recepcion recepcion = null;
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos = new ArrayList<>();
    private boolean bDesperfectosHasChanged = false;
    private boolean bDataHasChanged = false;
    private boolean bAveriasHasChanged = false;
    private long id_schedule = 0;
    private boolean primeravez = true;

    /**
     * These flags take their start value from logout, which is false here because field
     * initializers run in textual order. Moving logout below this line is a compile error (illegal
     * forward reference). Later changes to logout do not reach these flags, since each field keeps
     * its own copy of the value read at construction.
     */
    private Boolean bFirmaShown = logout, bKitsTipoShown = logout, bKitsTipoAveriaShown = logout, bKitsShown = logout;
    public Boolean bOfertasShown = logout;
    private Boolean bGaleriaShown = logout, bRecorridoShown = logout, bNivelesShown = logout,
            bCampanasShown = logout, bCustomnotificationShown = logout, bClientDataShown = logout, bRecepcionsShown = logout, bAgendaReception = logout, bKitsManualShown = logout;
    public Boolean bTyresShown = logout;
    private Boolean bCampaingsServerError = logout, bDeferredShown = logout, bGTShown = logout, bDATShown = logout, bShowNegociacionReport = logout,
            bShowKitsActionsSaved = logout, bShowOffersActionsSaved = logout;
    public Boolean bMediaShown = logout, bActionInformationShown = logout, bActionCampaignsShown = logout,
            bPPSKitsShown = logout;
    private Boolean bActionSectionTypeShown = logout;
    public Boolean bMenuPricingKitsShown = logout;

    // Handlers
    private SyncHandlerGetMatricula launch_handlerGetMatricula = null;
    private SyncHandlerGetAuxiliars handlerGetAuxiliars = null;
    private SyncHandlerAddRA handlerAddRA = null;
    private SyncHandlerGetRecepcio handlerGetRecepcio = null;
    private SyncHandlerLogout handlerLogout = null;
    private SyncHandlerUpdateRecepcion handlerUpdateRecepcion = null;
    private SyncHandlerReceptionUpdateDamages handlerReceptionUpdateDamages = null;
    private SyncHandlerGetCampanas handlerGetCampanas = null;
    private SyncHandlerGetCustomNotifications handlerGetCustomNotifications = null;
    private SyncHandlerValidarDatosRecepcion handlerValidarDatosRecepcion = null;
    private SyncHandlerGetChecklistRA handlerGetChecklistRA = null;
    /**
     * Same handler type as handlerGetChecklistRA but a separate field, so the two requests each
     * hold their own instance.
     */
    private SyncHandlerGetChecklistRA handlerGetChecklistReloadKits = null;
    private SyncHandlerGetRecepcionKitsStatus handlerGetRecepcionKitsStatus = null;
    private SyncHandlerUpdateAverias handlerUpdateAverias = null;
    private SyncHandlerGetPrinterConfig handlerGetPrinterConfig = null;
    private SyncHandlerUpdateDeviceToken handlerUpdateDeviceToken = null;
    private SyncHandlerCheckPoll handlerCheckPoll = null;
    private SyncHandlerRentacarGetCurrentEntry handlerRentacarEntry = null;
    private SyncHandlerGetActionBaseElements handlerGetActionBaseElements = null;
    private SyncHandlerBranchVatTypes handlerBranchVatTypes = null;
    private SyncHandlerGetOCWVehicleStatus handlerGetOCWVehicleStatus = null;
    private SyncHandlerGetOCWEnrolLink handlerGetOCWEnrolLink = null;

    private ArrayList<Ipv> ipvs = new ArrayList<>();
    /**
     * Boxed but started at 0L instead of null, so unboxing before the first selection gives 0 and
     * does not throw.
     */
    private Long selectedIPV = 0L;
    private Long selectedMaestro = 0L;

    private ArrayList<Ipv> ipvs_obligatorios = new ArrayList<>();

    private ArrayList<Ipv> ipvs_photos = new ArrayList<>();

    private ArrayList<Ipv> ipvs_description = new ArrayList<>();

    private ArrayList<KitTipo> stocks = new ArrayList<>();

    private ArrayList<KitManual> manual_kits_stocks = new ArrayList<>();

    private ArrayList<Tyre> tyreStocks = new ArrayList<>();


    private ArrayList<CommercialNotification> commercialNotifications = new ArrayList<>();
    private ArrayList<ifs.ra.obj.TextoLegal> legalTexts = new ArrayList<>();

    private ArrayList<Empresa> empreses = new ArrayList<>();


    /**
     * Both positions start at the first entry of their list.
     */
    private int ipvs_load_position = 0;
    private int ipvs_reload_position_kits = 0;

    private boolean bStockHasNulls = false;
    public int averia_pos = 0;
    /**
     * -1 is outside every list index, so the starting state cannot be mistaken for a choice of
     * position 0.
     */
    private int action_pos = -1;

    private PrintConfig printConfig = null;
    private CarMailConfig carMailConfig = null;

    public boolean userIsInteracting = false;
    private boolean bValidateNegotiationData = false, bSavingData = false,
            bShowDamageMedia = false, bShowDamageComments = false,
            bShowDamageKits = false, bShowDamageGT = false, bShowDamageDAT = false;
    /**
     * Starts at -1 like action_pos, so no damage entry counts as chosen until one is assigned.
     */
    private int damage_pos = -1;
    private long damage_id = 0;
    private String damage_obs = "";
    private boolean openfirst = true;
    private String damage_title = "";
    public Boolean btnFirmaClick = false;
    private long previous_mileage = 0;
    boolean checkMileage = false;
    boolean hasClientStatusDefaulter = false;
    boolean hasClientStatusDefaulterInsideRA = false;
    public boolean is600dp = false;

    private String actionBaseElementDescription = "";
    private int action_pos_tmp = -1;
    private String menu_title = "";
    /**
     * Fixed at construction and never reassigned.
     */
    private final String ACTION_DEFAULT_NAME = "Action:@";

    private boolean checkRunningHours = false;

    private String OCWEnrolLink = "";

    private ArrayList<Vat> branchVatTypes = new ArrayList<>();
    boolean getBranchVatTypesAndShowOffers = false;
    boolean loadFromNewIntent = false;

    /**
     * Precondition: mat_obj must be set and its brand non-null, since mat_obj starts as null.
     * Called earlier, this throws a NullPointerException instead of returning a value.
     */
    public String getBrand(){
        return mat_obj.getBrand().toString();
    }

}
