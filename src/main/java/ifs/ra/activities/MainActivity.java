/*
 * Runs the main editing screen for one vehicle reception. It holds the current Vehicle (mat_obj)
 * and Recepcion (recepcion), swaps four tab fragments in R.id.container by tag, and opens many
 * sub-screens whose answers come back through onActivityResult. Each server call is a SyncHandler
 * started with this activity as delegate; syncDone picks the branch by comparing the finished
 * handler with the stored fields, updates the shared reception state, and nulls most of those
 * fields so a new request can start. Three dirty flags, for header data, actions and damages,
 * decide what saveRecepcion, the actions update and updateDamages send. The b...Shown flags block
 * double launches and are cleared in onResume or in the matching result branch.
 */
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
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.amazon.AmazonHelper;
import ifs.ra.fragments.BaseFragment;
import android.content.DialogInterface;
import android.util.Log;
import ifs.ra.Theme;
import ifs.ra.obj.ActionBase;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.CustomNotification;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.obj.Section;
import ifs.ra.obj.TyreTreadDepth;
import ifs.ra.sync.SyncHandler;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.view.ViewGroup;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.ReportMailConfig;
import ifs.ra.obj.TextoLegal;
import java.util.Objects;
import android.graphics.drawable.GradientDrawable;
import com.squareup.picasso.Picasso;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import android.util.Base64;
import ifs.ra.db.DB_Recep;
import java.io.File;
import java.io.FileOutputStream;


/**
 * Acts as the SyncHandlerDelegate for every request it starts, so both callbacks, syncDone and
 * catchHandlerMessage, arrive here and must tell handlers apart by reference.
 */
public class MainActivity extends BaseActivity implements SyncHandlerDelegate {

    /**
     * Header label for the plate; set from the vehicle in loadMatriculaData and again when the
     * client screen returns an edited plate.
     */
    private TextView tvmatricula;
    private TextView tvmodelo;
    // elementos del menu que necesitamos tener accesibles
    private TextView tvempresa;
    /**
     * Header label for the client's first name and last name, rewritten after client data is
     * edited.
     */
    private TextView tvcliente;
    // Logout y cambio empresa
    //	datos del usuario
    private String sMatricula, sIdEmpresa, sEmpresa, sTextLegal, sIdReceptor, sRaReceptor, sNomUsuari;
    /**
     * Shows the logged-in user's name read from the launch extras.
     */
    private TextView tvReceptor;
    /**
     * Header area whose click opens the agenda of receptions. The click is ignored while
     * btnFirmaClick is set.
     */
    private RelativeLayout rlUser;
    /**
     * Shows the vehicle brand text, refreshed on vehicle load and after client edits.
     */
    private TextView tvBrand;
    /**
     * Bottom bar holding the tab rows. Its height is forced to WRAP_CONTENT in setItemsHeight and
     * exposed through getBarHeight.
     */
    private LinearLayout menuButtons;

    /**
     * Latest running hours known for the vehicle, filled only for tractors, buses and trucks.
     * Validation compares it with the hours typed in the reception to decide whether the
     * running-hours dialog appears.
     */
    private Double vehicleRunningHours;


    /**
     * Views tagged "primary_text_color" inside llmain, collected once in getViews. The
     * brand-colour methods recolour them each time the theme changes.
     */
    private ArrayList<View> primaryColors;

    // UI REFERENCES
    private ConstraintLayout llmain;
    //	membres del layout
    private ConstraintLayout lupButtons;
    /**
     * Created once by goToMainFragment and reused afterwards. The other fragment fields are
     * rebuilt on each tab click.
     */
    private MainFragment mainFragment = null;
    /**
     * The plain wheels fragment, used for any vehicle type that has no more specific tyre
     * fragment.
     */
    private RuedasFragment ruedasFragment = null;
    /**
     * Tyre fragment shared by motorbikes, bicycles and scooters.
     */
    private MotoTyresFragment motoTyresFragment = null;
    private TractorTyresFragment tractorTyresFragment = null;
    /**
     * Multi-axle tyre fragment, used for both trucks and trailers.
     */
    private MultiTyresFragment multiTyresFragment = null;
    private MultiTyresBusFragment multiTyresBusFragment = null;
    /**
     * Damage-points fragment, rebuilt by Cargar_rlCar. goToMainFragment also creates one in
     * advance if none exists, so it can hold the damage list.
     */
    private CarFragment carFragment = null;
    private ChecklistFragment checklistFragment = null;

    /**
     * Row container of the main tab; its height is set in setItemsHeight like the other three tab
     * rows.
     */
    private ConstraintLayout clMain = null;
    // Varial empleada para cambiar el icono y poder así ocultar/mostrar el
    // menu
    private ImageView btnMain = null;
    /**
     * Clickable row of the main tab. Its background colour marks the tab as active or inactive.
     */
    private RelativeLayout rlMain = null;
    /**
     * Label of the main tab. checkActiveFragment switches its colour between the secondary and the
     * text colour.
     */
    private TextView tvBtnMain = null;

    /**
     * Row container of the wheels tab.
     */
    private ConstraintLayout clRuedas = null;
    private ImageView btnRuedas = null;
    private RelativeLayout rlRuedas = null;
    private TextView tvBtnRuedas = null;

    /**
     * Row container of the damages tab.
     */
    private ConstraintLayout clCar = null;
    private ImageView btnCar = null;
    private RelativeLayout rlCar = null;
    private TextView tvBtnCar = null;

    /**
     * Row container of the checklist tab.
     */
    private ConstraintLayout clChecklist = null;
    /**
     * Public so fragments can reach it; ChecklistButtonEnable toggles it.
     */
    public ImageView btnChecklist = null;
    private RelativeLayout rlChecklist = null;
    private TextView tvBtnChecklist = null;

    /**
     * Opens the test-drive screen; it shares guard flags with the camera and signature buttons.
     */
    private ImageView btnRecorrido = null;

    private ImageView btnCamara = null;
    /**
     * Signature button. Its click runs save and validation before the report screen opens.
     */
    private ImageView btnFirma = null;
    /**
     * Hidden whenever the tabs are restyled or the views are disabled.
     */
    private ImageView btnMainArrow = null;
    private ImageView btnClient = null;
    /**
     * Button for the connected-vehicle data screen. It starts hidden and is shown only after a
     * status request reports data.
     */
    private ImageView btnOCW = null;

    /**
     * Brand or company logo in the header, loaded with Picasso when online.
     */
    private ImageView imgMarca = null;
    /**
     * Set at the end of onCreate. Tab listeners cast it to BaseActivity for
     * Utils.FragmentTransition, so it must be set before any click arrives.
     */
    private android.content.Context ctx = null;

    long launch_workfile_id = 0;
    /**
     * Reception to open at startup, taken from the launch extras. A value above 0 skips the
     * masters fetch and loads this vehicle and reception directly.
     */
    long launch_reception_id = 0;
    /**
     * Vehicle id used to build the minimal Vehicle sent with the launch plate request.
     */
    long launch_plate_id = 0;
    private int launch_status = 0;

    //Datos de Búsqueda
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();

    /**
     * Passed to Utils.checkResult and checked before redirecting to Login when the session key is
     * rejected.
     */
    private Boolean logout = false;


    /* reference data objects */
    // Vehículo con el que estamos trabajando
    private Vehicle mat_obj = null;
    // Elements de recepcio
    // Variables para controlar los dialogos de FIRMA
    public Recepcion recepcion = null;
    // datos desperfectos
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos = new ArrayList<>();
    /**
     * Marks damage points or the damage image as needing upload; updateDamages acts only while it
     * is true.
     */
    private boolean bDesperfectosHasChanged = false;
    /**
     * Marks header data as changed. saveRecepcion sends an update only when it is set or the
     * reception is finished.
     */
    private boolean bDataHasChanged = false;
    /**
     * Marks the action list as changed. saveRecepcion pushes the actions only when this is set and
     * no action screen is open.
     */
    private boolean bAveriasHasChanged = false;
    /**
     * Schedule entry chosen in the agenda when a new reception is added; sent with the create
     * request.
     */
    private long id_schedule = 0;
    private boolean primeravez = true;

    /**
     * These flags take their start value from logout, which is false here because field
     * initializers run in textual order. Moving logout below this line is a compile error (illegal
     * forward reference). Later changes to logout do not reach these flags, since each field keeps
     * its own copy of the value read at construction.
     */
    // flags de pantallas mostradas
    private Boolean bFirmaShown = logout, bKitsTipoShown = logout, bKitsTipoAveriaShown = logout, bKitsShown = logout;
    /**
     * Public guard for the offers screen. The actions-save answer also reads it to reopen the
     * offers of one action.
     */
    public Boolean bOfertasShown = logout;
    // FOR CHECK DOUBLE CLICK
    private Boolean bGaleriaShown = logout, bRecorridoShown = logout, bNivelesShown = logout,
            bCampanasShown = logout, bCustomnotificationShown = logout, bClientDataShown = logout, bRecepcionsShown = logout, bAgendaReception = logout, bKitsManualShown = logout;
    /**
     * Public guard for the tyres screen. The actions-save answer also reads it to reopen the tyres
     * of one action.
     */
    public Boolean bTyresShown = logout;
    /**
     * bCampaingsServerError is set when the campaigns request fails, so Warnings can report it.
     * bShowNegociacionReport asks for the report after the negotiation save. The two
     * ...ActionsSaved flags reopen kits or offers once pending actions are saved.
     */
    private Boolean bCampaingsServerError = logout, bDeferredShown = logout, bGTShown = logout, bDATShown = logout, bShowNegociacionReport = logout,
            bShowKitsActionsSaved = logout, bShowOffersActionsSaved = logout;
    /**
     * Per-action screen requests, read by the actions-save answer when action_pos is 0 or more,
     * then cleared.
     */
    public Boolean bMediaShown = logout, bActionInformationShown = logout, bActionCampaignsShown = logout,
            bPPSKitsShown = logout;
    private Boolean bActionSectionTypeShown = logout;
    /**
     * Set by fragments before saveShowMenuPricingKits, so the save answer opens the menu-pricing
     * screen.
     */
    public Boolean bMenuPricingKitsShown = logout;

    // Handlers
    private SyncHandlerGetMatricula launch_handlerGetMatricula = null;
    //	handlers de sincronización
    private SyncHandlerGetAuxiliars handlerGetAuxiliars = null;
    /**
     * Creates a new reception. Its answer builds recepcion from the server fields.
     */
    private SyncHandlerAddRA handlerAddRA = null;
    /**
     * Loads an existing reception by id. Its answer replaces the placeholder made in
     * loadRecepcion(String).
     */
    private SyncHandlerGetRecepcio handlerGetRecepcio = null;
    private SyncHandlerLogout handlerLogout = null;
    /**
     * Header update in flight. While it runs, bSavingData queues further saves instead of sending
     * them.
     */
    private SyncHandlerUpdateRecepcion handlerUpdateRecepcion = null;
    /**
     * Sends the damage points. Its answer supplies server ids and triggers any pending damage
     * screen.
     */
    private SyncHandlerReceptionUpdateDamages handlerReceptionUpdateDamages = null;
    private SyncHandlerGetCampanas handlerGetCampanas = null;
    private SyncHandlerGetCustomNotifications handlerGetCustomNotifications = null;
    /**
     * Pre-signature validation. Its answer decides between report, warnings, mileage, running
     * hours and negotiation.
     */
    private SyncHandlerValidarDatosRecepcion handlerValidarDatosRecepcion = null;
    /**
     * Fetches one checklist at a time; loadIpvs starts it for the current position.
     */
    private SyncHandlerGetChecklistRA handlerGetChecklistRA = null;
    /**
     * Its answer updates the HAS_SELECTED_KITS column of stored checklist details, one checklist
     * per answer.
     */
    private SyncHandlerGetChecklistRA handlerGetChecklistReloadKits = null;
    /**
     * Fetches the kit selection flags. reloadReceptionSelectedKits starts it only when the field
     * is null, so at most one runs at a time.
     */
    private SyncHandlerGetRecepcionKitsStatus handlerGetRecepcionKitsStatus = null;
    /**
     * Actions update. syncDone matches the answer against whatever object this field holds when
     * the answer arrives, so restarting it replaces the request being tracked.
     */
    private SyncHandlerUpdateAverias handlerUpdateAverias = null;
    /**
     * Printer and mail configuration, copied into printConfig and carMailConfig and passed to the
     * report.
     */
    private SyncHandlerGetPrinterConfig handlerGetPrinterConfig = null;
    private SyncHandlerUpdateDeviceToken handlerUpdateDeviceToken = null;
    /**
     * Asks whether a poll is available after signing. Its answer either offers the poll or moves
     * on to rentacar.
     */
    private SyncHandlerCheckPoll handlerCheckPoll = null;
    private SyncHandlerRentacarGetCurrentEntry handlerRentacarEntry = null;
    /**
     * Fetches the elements of a base action. The answer opens a chooser or applies the description
     * directly.
     */
    private SyncHandlerGetActionBaseElements handlerGetActionBaseElements = null;
    /**
     * Fetches the VAT types of the reception's company into branchVatTypes.
     */
    private SyncHandlerBranchVatTypes handlerBranchVatTypes = null;
    /**
     * Connected-vehicle status. Its fields are passed as-is to OCWData when the button is pressed.
     */
    private SyncHandlerGetOCWVehicleStatus handlerGetOCWVehicleStatus = null;
    private SyncHandlerGetOCWEnrolLink handlerGetOCWEnrolLink = null;

    //	auxiliares necesarios para la recogida de datos
    private ArrayList<Ipv> ipvs = new ArrayList<>();
    /**
     * Reset to 0 for each reception, saved across recreation, and exposed to fragments through the
     * getter.
     */
    private Long selectedIPV = 0L;
    private Long selectedMaestro = 0L;

    /**
     * Mandatory checklists still unanswered, as reported by validation; any entry blocks validada
     * and lists in Warnings.
     */
    private ArrayList<Ipv> ipvs_obligatorios = new ArrayList<>();

    /**
     * Checklists missing a mandatory photo, from validation.
     */
    private ArrayList<Ipv> ipvs_photos = new ArrayList<>();

    /**
     * Checklists missing a mandatory description, from validation.
     */
    private ArrayList<Ipv> ipvs_description = new ArrayList<>();

    /**
     * Kit stock problems from validation. They are shown in Warnings only when the stock setting
     * is 1.
     */
    private ArrayList<KitTipo> stocks = new ArrayList<>();

    /**
     * Manual kit stock problems from validation, handled like stocks.
     */
    private ArrayList<KitManual> manual_kits_stocks = new ArrayList<>();

    /**
     * Tyre stock problems from validation, handled like stocks.
     */
    private ArrayList<Tyre> tyreStocks = new ArrayList<>();


    /**
     * Pending commercial notifications from validation; any entry sends the flow to Warnings.
     */
    private ArrayList<CommercialNotification> commercialNotifications = new ArrayList<>();
    /**
     * Legal texts returned by the report on signing, sent with the next header update.
     */
    private ArrayList<ifs.ra.obj.TextoLegal> legalTexts = new ArrayList<>();

    /**
     * Companies available to the user, from the launch extras. Used to copy company data into a
     * new reception and passed to the agenda.
     */
    private ArrayList<Empresa> empreses = new ArrayList<>();


    /**
     * Index of the next checklist to fetch. Each checklist answer advances it and requests the
     * next while it stays below ipvs.size().
     */
    private int ipvs_load_position = 0;
    /**
     * Index for the kit reload chain; set back to 0 once the last checklist has answered.
     */
    private int ipvs_reload_position_kits = 0;

    /**
     * Passed to Warnings as hasNulls, taken from the validation answer.
     */
    private boolean bStockHasNulls = false;
    /**
     * Set before an actions save whose answer opens GT, DAT or manual kits; the answer reads the
     * saved action at this index.
     */
    public int averia_pos = 0;      // position of the pressed action
    /**
     * Index of the action whose screen opens after the next actions save. -1 means none, and the
     * answer sets it back to -1 after use.
     */
    private int action_pos = -1;

    /**
     * Sent to the report only when non-null, that is after the printer request has answered.
     */
    private PrintConfig printConfig = null;
    private CarMailConfig carMailConfig = null;

    /**
     * Set by onUserInteraction and cleared when deferred sales returns, so fragments can tell user
     * changes from programmatic ones.
     */
    public boolean userIsInteracting = false;
    /**
     * bSavingData marks a header update in flight. bSaveAgain and bSaveAgainWithWheels record
     * saves asked for meanwhile, so one more save runs when the answer arrives. The bShowDamage...
     * flags name which damage screen opens after the damages save answers.
     */
    private boolean bValidateNegotiationData = false, bSavingData = false, bSaveAgain = false, bSaveAgainWithWheels = false,
            bShowDamageMedia = false, bShowDamageComments = false,
            bShowDamageKits = false, bShowDamageGT = false, bShowDamageDAT = false;
    /**
     * Position of the damage point whose screen is pending; -1 when none.
     */
    private int damage_pos = -1;
    /**
     * Server id of the pending damage point. It is refreshed from the returned list, so a point
     * created just now carries its new id.
     */
    private long damage_id = 0;
    /**
     * Comment text passed on to the damage comment screen once damages are saved.
     */
    private String damage_obs = "";
    /**
     * One-shot guard for speech, detail info, comments and damage GT/DAT screens. Each is opened
     * only while true and set back to true in its result branch.
     */
    private boolean openfirst = true;
    /**
     * Name of the damage passed to damage kits, GT and DAT screens.
     */
    private String damage_title = "";
    /**
     * Besides the signature button, the client, OCW and agenda clicks also check it. Result
     * branches and dialogs clear it when a flow ends.
     */
    public Boolean btnFirmaClick = false;      // FOR CHECK DOUBLE CLICK
    /**
     * Mileage recorded before this reception. Validation raises the mileage dialog when the typed
     * kms are positive and lower.
     */
    private long previous_mileage = 0;
    /**
     * Set by validation when the kms went down; cleared by either button of the mileage dialog.
     */
    boolean checkMileage = false;
    /**
     * True when validation reports a defaulter client status.
     */
    boolean hasClientStatusDefaulter = false;
    /**
     * True when the reception itself still holds a status of type 1. Together with the previous
     * flag it blocks validation and leads to Warnings.
     */
    boolean hasClientStatusDefaulterInsideRA = false;
    /**
     * True for screens 600 to 719 wide as measured by isSw600dp. It selects smaller icons and five
     * blank action rows.
     */
    public boolean is600dp = false;

    /**
     * Description of the base action being expanded, kept until its elements arrive.
     */
    private String actionBaseElementDescription = "";
    /**
     * Action position for the pending base-action request; kept until the answer arrives.
     */
    private int action_pos_tmp = -1;
    /**
     * Damage name used as the media gallery title once damages are saved.
     */
    private String menu_title = "";
    /**
     * Same text as the placeholder prefix that unnamedSetName and isUnnamed build inline.
     */
    private final String ACTION_DEFAULT_NAME = "Action:@";

    /**
     * Set by validation when typed running hours are lower than the vehicle's; cleared by the
     * dialog buttons.
     */
    private boolean checkRunningHours = false;

    /**
     * Enrolment link from the OCW request, handed to OCWData.
     */
    private String OCWEnrolLink = "";

    /**
     * VAT types of the reception's company. Some screens get it reordered by
     * Utils.setOrderVatForActionType for the action type involved.
     */
    private ArrayList<Vat> branchVatTypes = new ArrayList<>();
    /**
     * When true, the VAT answer opens the offers screen, so offers wait for the VAT list.
     */
    boolean getBranchVatTypesAndShowOffers = false;
    /**
     * When true, loadRecepcion(id, obj) keeps the current tab, and for a finished reception it
     * opens the agenda before the report. Each load sets it back to false.
     */
    boolean loadFromNewIntent = false;

    /**
     * Requires a loaded vehicle; mat_obj is null until one is chosen.
     */
    public String getBrand(){
        return mat_obj.getBrand().toString();
    }


	/**
	 * Builds the screen, reads the launch extras and starts either the masters fetch or the direct
	 * launch load. It then wires all click listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these two calls stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		//PARA Q NO SEA VISIBLE
		getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		// Starts with an empty Recepcion so code that reads it before any reception loads still
		// has an object.
		recepcion = new Recepcion();
		mat_obj = null;

		// Computed before changeIconsSize, which reads it.
		is600dp = isSw600dp();

		// Globals must be ready before getViews and the colour code read settings from it.
		Globals.init(this);
		// Views must be bound before getBundle writes tvempresa and before any colour or enable
		// call.
		getViews();
		changeIconsSize();
		setActivityBrandColor();

		// Tabs and action buttons stay disabled until a reception is loaded or restored.
		toggleViews(false);

		// Requires intent extras. It also fills the launch ids tested below.
		getBundle();

		// Below Android O the company name is limited to two lines.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			tvempresa.setMaxLines(2);
		}

		Utils.hideKeyboard(this);

		// Initialize AmazonHelper
		AmazonHelper.init(getApplicationContext());

		// No vehicle is loaded yet, so this uses the company colour from Globals or the default
		// colour.
		loadBrandColors();
		setBrandColor();
		setActivityBrandColor();

		// A fresh start with no launch reception fetches masters, whose answer opens the agenda. A
		// restore or a launch re-enables the views and re-highlights the tab of the fragment left
		// in the container.
		if (savedInstanceState == null && launch_reception_id == 0) {
			// Without a connection nothing is requested and the views stay disabled.
			if (Utils.checkInternetConnection(this)) {   //Si Carga Maestros Previamente
				getCloudMessageToken();
				// The token request and the masters request run independently; only the masters
				// answer drives the screen.
				handlerGetAuxiliars = new SyncHandlerGetAuxiliars(this, this);
				handlerGetAuxiliars.setId(sIdReceptor);
				handlerGetAuxiliars.setId_empresa(sIdEmpresa);
				handlerGetAuxiliars.start();
			}
		} else {
			toggleViews(true);
			loadBrandColors();
			BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
			if (fragment != null) {
				// Passing false only restyles the tab bar to match the restored fragment.
				checkActiveFragment(fragment.getTag(), false);
			}
		}
		// Set after the listeners are created but before any of them can fire.
		ctx = this;

		// Leaving the wheels tab first saves with wheel data. A click while the main tab is
		// already shown does nothing more.
		rlMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				// The wheels fragment is the only one whose leaving saves wheel depths, so the
				// check comes before the tab test.
				if (checkOnlyIfActiveFragment("fragment-ruedas")) saveRecepcion(fragment, true);
				if (checkActiveFragment("fragment-main", true)) {
				} else {
					goToMainFragment();
				}
			}
		});

		// Picks the tyre fragment by vehicle type. All of them use the tag "fragment-ruedas", so
		// other code detects the wheels tab whatever the class. Requires mat_obj to be loaded.
		rlRuedas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkActiveFragment("fragment-ruedas", true)) {
					// Motorbikes, bicycles and scooters share MotoTyresFragment.
					if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER) {
						motoTyresFragment = new MotoTyresFragment();
						motoTyresFragment.setMatricula(mat_obj);
						motoTyresFragment.setRecepcion(recepcion);
						motoTyresFragment.setTyreBrands(tyreBrands);
						Utils.FragmentTransition((BaseActivity) ctx, R.id.container, motoTyresFragment, "fragment-ruedas", false);
					} else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR) {
						tractorTyresFragment = new TractorTyresFragment();
						tractorTyresFragment.setMatricula(mat_obj);
						tractorTyresFragment.setRecepcion(recepcion);
						tractorTyresFragment.setTyreBrands(tyreBrands);
						Utils.FragmentTransition((BaseActivity) ctx, R.id.container, tractorTyresFragment, "fragment-ruedas", false);
					} else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
						// Trucks and trailers both get MultiTyresFragment with the same setup.
						multiTyresFragment = new MultiTyresFragment();
						multiTyresFragment.setMatricula(mat_obj);
						multiTyresFragment.setRecepcion(recepcion);
						multiTyresFragment.setTyreBrands(tyreBrands);
						Utils.FragmentTransition((BaseActivity) ctx, R.id.container, multiTyresFragment, "fragment-ruedas", false);
					} else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) {
						multiTyresFragment = new MultiTyresFragment();
						multiTyresFragment.setMatricula(mat_obj);
						multiTyresFragment.setRecepcion(recepcion);
						multiTyresFragment.setTyreBrands(tyreBrands);
						Utils.FragmentTransition((BaseActivity) ctx, R.id.container, multiTyresFragment, "fragment-ruedas", false);
					} else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS) {
						// Buses get their own multi-tyre layout.
						multiTyresBusFragment = new MultiTyresBusFragment();
						multiTyresBusFragment.setMatricula(mat_obj);
						multiTyresBusFragment.setRecepcion(recepcion);
						multiTyresBusFragment.setTyreBrands(tyreBrands);
						Utils.FragmentTransition((BaseActivity) ctx, R.id.container, multiTyresBusFragment, "fragment-ruedas", false);
					} else {
						// Any other vehicle type falls back to RuedasFragment.
						ruedasFragment = new RuedasFragment();
						ruedasFragment.setMatricula(mat_obj);
						ruedasFragment.setRecepcion(recepcion);
						ruedasFragment.setTyreBrands(tyreBrands);
						Utils.FragmentTransition((BaseActivity) ctx, R.id.container, ruedasFragment, "fragment-ruedas", false);
					}
				}
			}
		});

		// Forced load: the car tab is rebuilt even when it is already shown, after a save.
		rlCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cargar_rlCar(false, true);
			}
		});

		// Mirrors the main tab: saves wheels when leaving that tab, and does nothing if the
		// checklist is already shown.
		rlChecklist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (checkOnlyIfActiveFragment("fragment-ruedas")) saveRecepcion(fragment, true);
				if (checkActiveFragment("fragment-checklist", true)) {
				} else {
					// A fresh fragment is built each time, with the current vehicle and reception.
					checklistFragment = new ChecklistFragment();
					checklistFragment.setMatricula(mat_obj);
					checklistFragment.setRecepcion(recepcion);
					Utils.FragmentTransition((BaseActivity) ctx, R.id.container, checklistFragment, "fragment-checklist", false);
				}
			}
		});

		// Sets four guards together, so camera, signature and agenda clicks stay blocked until the
		// CODE_RECORRIDOS result clears them.
		btnRecorrido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bRecorridoShown) {
					bRecorridoShown = true;
					btnFirmaClick = true;
					bGaleriaShown = true;
					bAgendaReception = true;

					Intent intent = new Intent(MainActivity.this, Recorridos.class);
					// The test-drive screen gets the reception id, kms, editability and company
					// from the live recepcion object.
					intent.putExtra("id_recepcion", recepcion.getId());
					intent.putExtra("probadores", Globals.getvTrackDrivers());
					intent.putExtra("kms", recepcion.getKms());
					intent.putExtra("editable", recepcion.isEditable());
					intent.putExtra("empresa", recepcion.getIdEmpresa());
					intent.putExtra("source", 0);
					startActivityForResult(intent, Globals.CODE_RECORRIDOS);
				}
			}
		});

		// Uses the same four guards as the test-drive button; showfotos clears bGaleriaShown when
		// there is no connection.
		btnCamara.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!bGaleriaShown) {
					bRecorridoShown = true;
					btnFirmaClick = true;
					bGaleriaShown = true;
					bAgendaReception = true;

					showfotos();
				}
			}
		});

		// A finished reception goes straight to the report. Otherwise, when online, the current
		// data is saved and validated before the report can open.
		btnFirma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnFirmaClick) {
					btnFirmaClick = true;
					if (recepcion.getFinalizada()) showReport();
					else if (Utils.checkInternetConnection(MainActivity.this)) {
						loading(getResources().getString(R.string.title_validando));

						// Marks placeholder actions deleted and may set bAveriasHasChanged, which
						// the branch below reads.
						deleteUnnamedAverias();

						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (fragment != null && fragment.getTag().equals("fragment-main")) {
							// On the main tab with changed actions, actions are pushed first. The
							// actions-save answer sees bValidateNegotiationData, then saves the
							// header and validates.
							if (bAveriasHasChanged) {
								bValidateNegotiationData = true;
								handlerUpdateAverias = new SyncHandlerUpdateAverias(MainActivity.this, MainActivity.this);
								handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
								handlerUpdateAverias.setAverias(recepcion.getAverias());
								handlerUpdateAverias.start();
							}else {
								// Nothing to push: the header is saved with wheels and validation
								// starts at once.
								saveRecepcion(fragment, true);
								doValidateNegotiationData();
							}
						} else {
							saveRecepcion(fragment, true);
							doValidateNegotiationData();
						}
						//Actualizar Coordenadas de los PuntosDesperfectos
						bDesperfectosHasChanged = true;
						updateDamages(true);
					}
				}
			}
		});

		btnClient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocked while a signature flow is running.
				if (!btnFirmaClick) showClientData();
			}
		});

		// Hidden until a status answer reports data for an eligible vehicle.
		btnOCW.setVisibility(View.GONE);
		btnOCW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the latest status handler; its fields fill the OCWData screen.
				if (!btnFirmaClick) showOCWData(handlerGetOCWVehicleStatus);
			}
		});

		rlUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The OCW button is hidden because the agenda may switch to another vehicle.
				if (!btnFirmaClick) {
					btnOCW.setVisibility(View.GONE);
					loadReceptions();
				}
			}
		});

		// Launch path: fetch the vehicle by id only. The answer fills the header and then loads
		// launch_reception_id.
		if (launch_reception_id > 0) {
			launch_handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
			launch_handlerGetMatricula.setMat(new Vehicle(launch_plate_id, "", "", "", "", 0l, "", "", false, ""));
			launch_handlerGetMatricula.setNova(false);
			launch_handlerGetMatricula.start();
		}
	}

	/**
	 * Reloads the reception named in a new intent without recreating the activity. loadRecepcion
	 * ignores "0" and does nothing offline.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			if (intent.hasExtra("launch_reception_id")) {
				Bundle extras = intent.getExtras();
				long receptionId = extras.getLong("launch_reception_id");
				loadRecepcion(String.valueOf(receptionId));
			}
		}
	}

	/**
	 * Rebuilds the damages tab. forced=true works from any tab; forced=false acts only when the
	 * car tab is already shown. Since && binds before ||, a save runs when saveIfNeeded is false,
	 * or when forced and leaving the wheels tab. For example (false, true) from the tab click
	 * always saves. Nothing happens when the container is empty.
	 */
	public void Cargar_rlCar(Boolean saveIfNeeded, Boolean forced) {
		BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
		if (fragment != null && (forced || fragment.getTag().equals("fragment-car"))) {
			if (!saveIfNeeded || forced && checkOnlyIfActiveFragment("fragment-ruedas"))
				saveRecepcion(fragment, true);
			// Returns early only for an unforced reload with saveIfNeeded while the car tab is
			// already shown. Every other call replaces the fragment with a new one.
			if (checkActiveFragment("fragment-car", true)) {
				if (!forced && saveIfNeeded) return;
			}
			carFragment = new CarFragment();
			carFragment.setMatricula(mat_obj);
			carFragment.setRecepcion(recepcion);
			// The fragment gets the activity's damage list, so edits and refreshes work on the
			// same list object.
			carFragment.setlPuntosDesperfectos(lPuntosDesperfectos);
			Utils.FragmentTransition((BaseActivity) ctx, R.id.container, carFragment, "fragment-car", false);
		}
	}

	/**
	 * Clears the flag so a later actions-save answer does not validate again, then starts
	 * validation.
	 */
	private void doValidateNegotiationData() {
		bValidateNegotiationData = false;
		handlerValidarDatosRecepcion = new SyncHandlerValidarDatosRecepcion(MainActivity.this, MainActivity.this);
		handlerValidarDatosRecepcion.setId(recepcion.getId());
		// Validation source depends on the workfile type
		switch (recepcion.workfile_type) {
			case 1:
				handlerValidarDatosRecepcion.setSource(15);
				break;
			case 2:
				handlerValidarDatosRecepcion.setSource(17);
				break;
			case 3:
				handlerValidarDatosRecepcion.setSource(19);
				break;
		}
		handlerValidarDatosRecepcion.start();
	}

	// Dispatches the result of a finished sync request to the branch of the matching handler.
	@Override
	public void syncDone(boolean ok, SyncHandler handler) {
		// This message is shown before the finishing check, so a failed create is reported even
		// while the screen closes.
		if (handler == handlerAddRA && !ok) {
			Utils.showMessage(getString(R.string.title_no_possible_create_reception), getString(R.string.title_ok), this);
		}
		// After the activity is finishing or destroyed, nothing below runs, including the clearing
		// of the handler fields.
		if (!isFinishing() && !isDestroyed()) {
			// A rejected session key goes through Utils.checkResult whether the call succeeded or
			// not.
			if (handler.getErrorMessage() != null && (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
				Utils.checkResult(this, -100, false);
			}
			if (ok) {
                // Launch vehicle answer: the header is filled if a vehicle came back, then the
                // launch reception is loaded on the normal path.
                if(handler == launch_handlerGetMatricula) {
                    mat_obj = launch_handlerGetMatricula.getMat();
                    if (mat_obj != null) {
                        loadMatriculaData(mat_obj);
                    }

                    loadFromNewIntent = false;
                    loadRecepcion(String.valueOf(launch_reception_id));
                } else if (handler == handlerGetAuxiliars) {
					Globals.setvSections(this, handlerGetAuxiliars.getTipos_hoja());
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (f != null && f.getTag().equals("fragment-main")) {
						((MainFragment) f).loadSections(handlerGetAuxiliars.getTipos_hoja());
					}
					Globals.setvTrackDrivers(handlerGetAuxiliars.getProvadores());
                    Globals.setvMechanics(handlerGetAuxiliars.mechanics);
					Globals.setvRejectionReasons(this, handlerGetAuxiliars.getMotivosRechazo());
					Globals.setvBrands(handlerGetAuxiliars.getBrand());
					Globals.setvActionTypes(this, handlerGetAuxiliars.getTiposAveria());
					// Kept locally because the tyre fragments and the Tyres screen take it as an
					// argument.
					tyreBrands = handlerGetAuxiliars.getTyreBrands();
					// Legal text shown in the report, replaced later by what the report returns.
					sTextLegal = handlerGetAuxiliars.getTextolegal();
                    Globals.setvWsBastidor(this, handlerGetAuxiliars.getBastidorws());
                    Globals.setvDMS(this, handlerGetAuxiliars.getDms());
                    Globals.setvCurrency(this, handlerGetAuxiliars.getCurrency());
                    Globals.setvAmazonId(this, handlerGetAuxiliars.amazon_id);
                    Globals.setvAmazonSecret(this, handlerGetAuxiliars.amazon_secret);
                    Globals.setvAmazonBucket(this, handlerGetAuxiliars.getAmazonbucket());
					Globals.setvStock(this, handlerGetAuxiliars.getStock());
					Globals.setvVerOfertas(this, handlerGetAuxiliars.getVerOfertas());
					Globals.setvWsBastidor(this, handlerGetAuxiliars.getBastidorws());
					Globals.setvIva(this, handlerGetAuxiliars.getIva());
					Globals.setvLocale(this, handlerGetAuxiliars.getLocale());
					Globals.setvCountry(this, handlerGetAuxiliars.getCountry());
					Globals.setvFer(this, handlerGetAuxiliars.getFer());
					Globals.setvPrint(this, handlerGetAuxiliars.getPrint());
					Globals.setvLabourTax(this, handlerGetAuxiliars.getLabourTax());
					Globals.setvLabourTaxLimit(this, handlerGetAuxiliars.getLabourTaxLimit());
					Globals.setvLabourTaxMin(this, handlerGetAuxiliars.getLabourTaxMin());
					Globals.setvSecFuelTank(this, handlerGetAuxiliars.getSecFuelTank());
					Globals.setvTyresWinter(this, handlerGetAuxiliars.getTyresWinter());
					Globals.setvTyresSand(this, handlerGetAuxiliars.getTyresSand());
					Globals.setvTyresMud(this, handlerGetAuxiliars.getTyresMud());
					Globals.setvRequiredId(this, handlerGetAuxiliars.getRequiredId());
					Globals.setvSecSpareTyre(this, handlerGetAuxiliars.getSecSpareTyre());
					Globals.setvWorkShops(this, handlerGetAuxiliars.getWorkShops());
                    Globals.setvGT(this, handlerGetAuxiliars.getGTEstimate());
                    Globals.setvMP(this, handlerGetAuxiliars.getMP());
					Globals.setvEditableKitPrice(this, handlerGetAuxiliars.getEditableKitPrice());
					Globals.setvMandatorySignature(this, handlerGetAuxiliars.getMandatorySignature());
					Globals.setvDemo(this, handlerGetAuxiliars.getDemo());
					Globals.setvProduct(handlerGetAuxiliars.product);
					Globals.setvSMS(handlerGetAuxiliars.sms);
					Globals.setvMandatoryActions(handlerGetAuxiliars.mandatory_actions);
					Globals.setvReceptionMandatoryFields(handlerGetAuxiliars.reception_mandatory_fields);
					Globals.setvExtensionMandatoryFields(handlerGetAuxiliars.extension_mandatory_fields);
					Globals.setvDeliveryMandatoryFields(this, handlerGetAuxiliars.delivery_mandatory_fields);
					Globals.setvCapitalLetters(this, handlerGetAuxiliars.capital_letters);
                    Globals.setvActionBase(this, handlerGetAuxiliars.action_base);
                    Globals.setvRenreriaSignature(this, handlerGetAuxiliars.renreria_signature);
					Globals.setvCountries(handlerGetAuxiliars.getCountries());
					Globals.setvUnitsSystem(this, handlerGetAuxiliars.getUnitsSystem());

					// Tread thresholds are copied into Globals fields per tyre type. Entries with
					// a type outside 0 to 4 are ignored, and a later entry of the same type
					// overwrites an earlier one.
					ArrayList<TyreTreadDepth> aTyreTreadDepth = handlerGetAuxiliars.getTyreTreadDepths();
					Globals.setvTyreTreadDepths(aTyreTreadDepth);
					if (aTyreTreadDepth != null) {
						// tread depth limits per tyre type: 0 default, 1 winter, 2 sand, 3 mud, 4 all seasons
						for (int i = 0, l = aTyreTreadDepth.size(); i < l; i++) {
							TyreTreadDepth ttd = aTyreTreadDepth.get(i);
							if (ttd.getType() == 0) {
								Globals.rodesOrangeMin = ttd.getOrangeMin();
								Globals.rodesGreenMin = ttd.getGreenMin();
								Globals.rodesRedAvg = ttd.getRedAvg();
								Globals.rodesOrangeAvg = ttd.getOrangeAvg();
								Globals.rodesGreenAvg = ttd.getGreenAvg();
							} else if (ttd.getType() == 1) {
								Globals.rodesOrangeMinHivern = ttd.getOrangeMin();
								Globals.rodesGreenMinHivern = ttd.getGreenMin();
								Globals.rodesRedAvgHivern = ttd.getRedAvg();
								Globals.rodesOrangeAvgHivern = ttd.getOrangeAvg();
								Globals.rodesGreenAvgHivern = ttd.getGreenAvg();
							} else if (ttd.getType() == 2) {
								Globals.rodesOrangeMinSand = ttd.getOrangeMin();
								Globals.rodesGreenMinSand = ttd.getGreenMin();
								Globals.rodesRedAvgSand = ttd.getRedAvg();
								Globals.rodesOrangeAvgSand = ttd.getOrangeAvg();
								Globals.rodesGreenAvgSand = ttd.getGreenAvg();
							} else if (ttd.getType() == 3) {
								Globals.rodesOrangeMinMud = ttd.getOrangeMin();
								Globals.rodesGreenMinMud = ttd.getGreenMin();
								Globals.rodesRedAvgMud = ttd.getRedAvg();
								Globals.rodesOrangeAvgMud = ttd.getOrangeAvg();
								Globals.rodesGreenAvgMud = ttd.getGreenAvg();
							} else if (ttd.getType() == 4) {
								Globals.rodesOrangeMinAllSeasons = ttd.getOrangeMin();
								Globals.rodesGreenMinAllSeasons = ttd.getGreenMin();
								Globals.rodesRedAvgAllSeasons = ttd.getRedAvg();
								Globals.rodesOrangeAvgAllSeasons = ttd.getOrangeAvg();
								Globals.rodesGreenAvgAllSeasons = ttd.getGreenAvg();
							}
						}
					}
					// With masters loaded, the agenda opens so the user can pick a vehicle and
					// reception.
					loadReceptions();
				} else if(handler == handlerAddRA && handlerAddRA !=  null && !handlerAddRA.getError().isEmpty()) {
                    loadRecepcion(handlerAddRA.getId());
                } else if (handler == handlerAddRA) {
					ipvs_obligatorios.clear();
					stocks.clear();
					tyreStocks.clear();
					manual_kits_stocks.clear();
					bDesperfectosHasChanged = false;
					bDataHasChanged = false;
					bAveriasHasChanged = false;
                    if(handlerAddRA.vat != null) {
                        // A VAT value in the answer replaces the global one, so later prices use
                        // the reception's rate.
                        Globals.setvIva(this, handlerAddRA.vat);
                    }
					// The reception keeps its link to the vehicle through the vehicle id string.
					// Its receptionist name comes from Globals.
					recepcion = new Recepcion(handlerAddRA.getId(), String.valueOf(mat_obj.getId()), handlerAddRA.getNumero(), "", "", "", Globals.getvUserNombreCompleto(), handlerAddRA.getKms(), handlerAddRA.section_id);
					// Starts the printer config request unless one is already pending.
					getPrintConfig();
					recepcion.setValidada(true);
					recepcion.setFinalizada(0);
					recepcion.setInvierno(0);
					recepcion.setSucio(0);
					recepcion.setSubstitucion(0);
					recepcion.setGeneralKitsAvailable(handlerAddRA.getGeneral_kits_available());
					recepcion.setGeneralKitsSelected(handlerAddRA.getGeneral_kits_selected());
					recepcion.setDesperfectosKitsAvailable(handlerAddRA.getDesperfectos_kits_available());
					recepcion.setDesperfectosKitsSelected(handlerAddRA.getDesperfectos_kits_selected());
					recepcion.setRuedasKitsAvailable(handlerAddRA.getRuedas_kits_available());
					recepcion.setRuedasKitsSelected(handlerAddRA.getRuedas_kits_selected());
					recepcion.setOfertasAvailable(handlerAddRA.getOfertas_available());
					recepcion.setOfertasSelected(handlerAddRA.getOfertas_selected());
					recepcion.setUrlDesperfectos(handlerAddRA.getUrl_desperfectos());
					recepcion.setTyreWidth(handlerAddRA.getTyreWidth());
					recepcion.setTyreAspectRatio(handlerAddRA.getTyreAspectRatio());
					recepcion.setTyreDiameter(handlerAddRA.getTyreDiameter());
					recepcion.setTyreLoadIndex(handlerAddRA.getTyreLoadIndex());
					recepcion.setTyreSpeedRating(handlerAddRA.getTyreSpeedRating());
					recepcion.setTyreBrand(handlerAddRA.getTyreBrand());
					recepcion.setTyresAvailable(handlerAddRA.getTyresAvailable());
					recepcion.setTyresSelected(handlerAddRA.getTyresSelected());
					recepcion.setNor(handlerAddRA.getNor());
					recepcion.setScheduleNor(handlerAddRA.getScheduleNor());
					recepcion.setClientWaiting(0);
					recepcion.setFechaEntrega(handlerAddRA.getFechaEntrega());
                    recepcion.setHoraEntrega(handlerAddRA.getHoraEntrega());
					recepcion.setFechaAviso(handlerAddRA.getFechaAviso());
					recepcion.setCommercialNotifications(handlerAddRA.getCommercialNotifications());
					recepcion.setHasDeferredSales(handlerAddRA.getHasDeferredSales());
					recepcion.setImporterId(handlerAddRA.getImporterId());
					recepcion.setWorkfileId(handlerAddRA.getWorkfileId());
					recepcion.setPoll(handlerAddRA.getPoll());
                    recepcion.poll_sender = handlerAddRA.poll_sender;
					recepcion.setRearTyreWidth(handlerAddRA.getRearTyreWidth());
					recepcion.setRearTyreAspectRatio(handlerAddRA.getRearTyreAspectRatio());
					recepcion.setRearTyreDiameter(handlerAddRA.getRearTyreDiameter());
					recepcion.setRearTyreLoadIndex(handlerAddRA.getRearTyreLoadIndex());
					recepcion.setRearTyreSpeedRating(handlerAddRA.getRearTyreSpeedRating());
					recepcion.setRearTyreBrand(handlerAddRA.getRearTyreBrand());
                    recepcion.setWheels(handlerAddRA.getWheels());
                    // With exactly four wheels the depths map crosswise: wheels 0,2,1,3 go to
                    // Rueda1..Rueda4, so wheels index 1 fills Rueda3 and index 2 fills Rueda2. Any
                    // other count gets the default depth in all four.
                    if (recepcion.getWheels().size() == 4) {
                        recepcion.setRueda1_mm(recepcion.getWheels().get(0).getDepth().toString());
                        recepcion.setRueda2_mm(recepcion.getWheels().get(2).getDepth().toString());
                        recepcion.setRueda3_mm(recepcion.getWheels().get(1).getDepth().toString());
                        recepcion.setRueda4_mm(recepcion.getWheels().get(3).getDepth().toString());
                    }
                    else {
                        recepcion.setRueda1_mm(Globals.vDefaultNeumaticos);
                        recepcion.setRueda2_mm(Globals.vDefaultNeumaticos);
                        recepcion.setRueda3_mm(Globals.vDefaultNeumaticos);
                        recepcion.setRueda4_mm(Globals.vDefaultNeumaticos);
                    }
					recepcion.setRuedaRec_mm(Globals.vDefaultNeumaticos);
					recepcion.payment_method = handlerAddRA.payment_method;
					recepcion.client_status = handlerAddRA.client_status;
					recepcion.setVehicleClientId(handlerAddRA.vehicle_client_id);
					recepcion.subdivision_id = handlerAddRA.subdivision_id;
					recepcion.maintenance_programs = handlerAddRA.maintenance_program;
					recepcion.setRentacar(handlerAddRA.getRentacar());
					recepcion.menu_pricing = handlerAddRA.menu_pricing;
					recepcion.setCode_motor_type(handlerAddRA.getCodeMotorType());
					recepcion.setHasCampaigns(handlerAddRA.getHasCampaigns());
					recepcion.setCampanes(handlerAddRA.getCampaignsList());
					recepcion.setBrandId(handlerAddRA.getBrandId());
					recepcion.setTScanReport(handlerAddRA.getTScanReport());
					recepcion.setRunningHours(handlerAddRA.getRunningHours());
                    recepcion.setWorkfile_type(handlerAddRA.getWorkfileType());
                    recepcion.setWorkfile_type_can_have_nor(handlerAddRA.getWorkfile_type_can_have_nor());
                    recepcion.setBranchWorkshops(handlerAddRA.getBranchWorkshops());
                    recepcion.setPlanningList(handlerAddRA.getPlanningList());
					// Rear tyre data counts as accepted when a rear width was returned.
					recepcion.checkAcceptrear_ok = recepcion.getRearTyreWidth() != 0;
					// Clears the damage list of the previous reception and refreshes the car tab
					// if it is shown.
					resetDesperfectos();
                    // Copies the address and workshop data of the company whose id matches
                    // sIdEmpresa, ignoring case. An exception stops the copy and is ignored,
                    // leaving the fields set so far.
                    try {
                        for (int i = 0; i < empreses.size(); i++) {
                            Empresa emp = empreses.get(i);
                            if (emp.getId().toString().compareToIgnoreCase(sIdEmpresa) != 0) {
                                continue;
                            }
                            recepcion.setIdEmpresa(emp.getId());
                            recepcion.setNomEmp(emp.getNombre());
                            recepcion.setDireccioEmp(emp.getDireccion());
                            recepcion.setCPEmp(emp.getCp());
                            recepcion.setPoblacioEmp(emp.getPoblacion().trim());
                            recepcion.setProvinciaEmp(emp.getProvincia().trim());
                            recepcion.setTelefonEmp(emp.getTelefono());
                            recepcion.setCifEmp(emp.getCifemp());
                            recepcion.setWebEmp(emp.getWebEmp());
                            recepcion.setCompanyTimetable(emp.getTimetable());
                            recepcion.setDefault_workshop_id(emp.getDefault_workshop_id());
                            Globals.setvDefaultWorkshopId(this, emp.getDefault_workshop_id());
                        }
                    } catch (Exception _e) {

                    }
					bCampaingsServerError = false;
                    // Campaigns are fetched when the vehicle is flagged for the campaign service,
                    // or when the reception says it has campaigns but came without any.
                    if ((mat_obj != null && mat_obj.getWsCampanas()) || (recepcion.hasCampaigns() && recepcion.getCampanas().size() == 0)) {
						getCampanas();
					}
					if (mat_obj != null) {
						getNotification();
					}
					// The new reception's receptionist is the logged-in user.
					sRaReceptor = sIdReceptor;
					// Both start requests whose answers arrive later: the OCW status and the VAT
					// types.
					checkOCWVisibility();
					getBranchVatTypes();
					// ipvs and the reception share the same list object.
					ArrayList<Ipv> _ipvs = ipvs = handlerAddRA.getIpvs();
					recepcion.setIpvs(_ipvs);
					setSelectedIPV(0L);
                    setSelectedMaestro(0L);
					// Looks up the description of the reception's section. The last matching index
					// wins, and 0 is used when none matches. With sections [id 3, id 5] and
					// section id 5 the result is the second description; with id 9 it is the
					// first.
					if (Globals.getvSections(this) != null && Globals.getvSections(this).size() > 0) {
						int idx = 0;
						for (int n = 0; n < Globals.getvSections(this).size(); n++) {
							Section s = Globals.getvSections(this).get(n);
							if (s.getId() == recepcion.getSectionId().longValue()) {
								idx = n;
							}
						}
						recepcion.setTipoHoja(Globals.getvSections(this).get(idx).getDescription());
					}
					recepcion.setAverias(handlerAddRA.getAveries());
					// Pads the list with blank type-0 actions up to NUM_AVERIES, or 5 on 600dp or
					// small displays. For example 2 actions with a target of 5 get 3 blanks, so
					// the fragment shows empty rows to fill.
					int numAverias = Globals.NUM_AVERIES;
                    if(is600dp || Utils.getSmallDisplay43(this)) {
                        numAverias = 5;
                    }
					if (recepcion.getAverias().size() < numAverias) {
						// donar Averies buides
						int ca = recepcion.getAverias().size();
						for (int e = 0; e < numAverias - ca; e++) {
							Averia a = new Averia();
							a.setTipo(0);
							recepcion.getAverias().add(a);
						}
					}
                    previous_mileage = handlerAddRA.getPreviousMileage();

                    // Running hours are kept only for tractors, buses and trucks, and only when
                    // the answer has them.
                    if((mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) && handlerAddRA.getVehicleRunningHours() != null) {
                        vehicleRunningHours = handlerAddRA.getVehicleRunningHours();
                    }

					// A shown main fragment gets the new data directly; otherwise the main tab is
					// opened.
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (f != null && f.getTag().equals("fragment-main")) {
						f.setMatricula(mat_obj);
						f.setRecepcion(recepcion);
						MainFragment _f = (MainFragment) f;
						_f.setSectionList(Globals.getvSections(this));
						_f.setListaTipoAveria(Globals.getvActionTypes(this));
						f.toggleViews(true);
						f.loadData();
					} else {
						goToMainFragment();
					}
					hideLoading();
					toggleViews(true);
                    // Offers open by themselves when the reception has them and the global setting
                    // allows it. If no VAT types have arrived yet, a new request is started with
                    // the flag set, so its answer opens offers.
                    if(recepcion.getOfertasAvailable() == 1 && Globals.getvVerOfertas() == 1) {
                        if(branchVatTypes.isEmpty()) {
                            getBranchVatTypesAndShowOffers = true;
                            checkOCWVisibility();
                            getBranchVatTypes();
                        } else {
                            doShowOffers();
                        }
                    }
					// The new reception goes to the front of the vehicle's reception list.
					mat_obj.getRecepciones().add(0, recepcion);

                } else if (handler == handlerGetRecepcio) {
					// Loading an existing reception clears the lists of the previous validation.
					ipvs_obligatorios.clear();
					stocks.clear();
					tyreStocks.clear();
					manual_kits_stocks.clear();
                    lPuntosDesperfectos = handlerGetRecepcio.getlPuntosDesperfectos();
                    bCampaingsServerError = false;
                    if(handlerGetRecepcio.vat != null) {
                        Globals.setvIva(this, handlerGetRecepcio.vat);
                    }
                    // recepcion is still the placeholder made by loadRecepcion(String). The
                    // campaign data copied here drives the fetch decision below, and
                    // loadRecepcion(id, obj) then replaces the object.
                    recepcion.setCampanes(handlerGetRecepcio.getRecepcion().getCampanas());
					recepcion.setImporterId(handlerGetRecepcio.getRecepcion().getImporterId());
                    Globals.setvDefaultWorkshopId(this, recepcion.getDefault_workshop_id());
                    if ((mat_obj != null && mat_obj.getWsCampanas()) || (recepcion.hasCampaigns() && recepcion.getCampanas().size() == 0)) {
						getCampanas();
					}
					if (mat_obj != null) {
						getNotification();
					}
					bDesperfectosHasChanged = false;
					bDataHasChanged = false;
					bAveriasHasChanged = false;
                    if(recepcion.getPreviousMileage() > 0) {
                        previous_mileage = recepcion.getPreviousMileage();
                    }
					if((mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) && handlerGetRecepcio.getRecepcion().getVehicleRunningHours() != null) {
						vehicleRunningHours = handlerGetRecepcio.getRecepcion().getVehicleRunningHours();
					}
					// Adopts the loaded object only when its id matches the requested one, then
					// opens the main tab or the report.
					loadRecepcion(handlerGetRecepcio.getId_ra(), handlerGetRecepcio.getRecepcion());
					getPrintConfig();
				} else if (handler == handlerGetRecepcionKitsStatus) {
					Recepcion r = handlerGetRecepcionKitsStatus.getRecepcion();
					recepcion.setGeneralKitsSelected(r.getGeneralKitsSelected());
					recepcion.setDesperfectosKitsSelected(r.getDesperfectosKitsSelected());
					recepcion.setRuedasKitsSelected(r.getRuedasKitsSelected());
					recepcion.setOfertasSelected(r.getOfertasSelected());
					recepcion.setCommercialNotifications(r.getCommercialNotifications());
					recepcion.pps_available = r.pps_available;
					recepcion.menu_pricing_available = r.menu_pricing_available;
					// Pending commercial notifications mark deferred sales as present. This branch
					// does not clear that mark.
					if(recepcion.getCommercialNotifications() > 0) {
						recepcion.setHasDeferredSales(true);
					}
					// The main fragment repaints its kit, offer and deferred buttons. The car
					// fragment reloads its damages.
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (f != null && f.getTag().equals("fragment-main")) {
						f.setRecepcion(recepcion);
						MainFragment mainFragment = (MainFragment) f;
						mainFragment.setKitsState();
						mainFragment.setOfertasState();
						mainFragment.setDeferredState();
					}
					else if (f != null && f.getTag().equals("fragment-car")) {
						CarFragment _f = (CarFragment) f;
						_f.loadData();
					}
				} else if (handler == handlerGetCampanas) {
					// The campaign list is replaced wholesale. The main fragment reloads only when
					// at least one campaign came back.
					recepcion.getCampanas().clear();
					int count = handlerGetCampanas.campaigns.size();
					for (int n = 0; n < count; n++) {
						Campana c = handlerGetCampanas.campaigns.get(n);
						recepcion.getCampanas().add(c);
					}
					if (count > 0) {
						BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (f != null && f.getTag().equals("fragment-main")) {
							f.setMatricula(mat_obj);
							f.setRecepcion(recepcion);
							f.loadData();
						}
					}
				} else if (handler == handlerGetCustomNotifications) {
					// Custom notifications are replaced the same way as campaigns.
					recepcion.getCustomnotification().clear();
					int count = handlerGetCustomNotifications.notifications.size();
					for (int n = 0; n < count; n++) {
						CustomNotification c = handlerGetCustomNotifications.notifications.get(n);
						recepcion.getCustomnotification().add(c);
					}
					if (count > 0) {
						BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (f != null && f.getTag().equals("fragment-main")) {
							f.setMatricula(mat_obj);
							f.setRecepcion(recepcion);
							f.loadData();
						}
					}
				} else if (handler == handlerUpdateRecepcion) {
                    Log.d("UPDATE_RA", "handlerUpdateRecepcion SyncDone ok!");
					// The save is over. Header data stays dirty only if another save was queued
					// during the request, so the replay below still sends.
					bSavingData = false;
					bDataHasChanged = bSaveAgain;
					// A finished answer marks the reception finished locally and drops the
					// signature image.
					if(handlerUpdateRecepcion.getFinalizada().equals(1)) {
						recepcion.setFinalizada(1);
						recepcion.setFirma("");
						hideLoading();
					}
					btnFirmaClick = false;
					// Replays one queued save, carrying the wheel flag gathered over all queued
					// calls. Two queued saves, the first without wheels and the second with, give
					// a single replay with wheels.
					if (bSaveAgain) {
						boolean withWheels = bSaveAgainWithWheels;
						bSaveAgain = bSaveAgainWithWheels = false;
						saveRecepcion((BaseFragment) getFragmentManager().findFragmentById(R.id.container), withWheels);
					}
				} else if (handler == handlerReceptionUpdateDamages) {
					// The server list replaces the local points, so newly added points now carry
					// ids. The dirty flag is cleared.
					ArrayList<PuntosDesperfectos> damages = handlerReceptionUpdateDamages.damages;
					lPuntosDesperfectos = damages;
                    if(recepcion != null) {
					    recepcion.setlPuntosDesperfectos(damages);
                    }
                    setDesperfectosHasChanged(false);
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (f != null && f.getTag().equals("fragment-car")) {
						CarFragment _f = (CarFragment) f;
						_f.setlPuntosDesperfectos(lPuntosDesperfectos);
						_f.loadData();
					}
                    // The pending damage id is read again by position, so a point created in this
                    // save uses its new server id.
                    if(damage_pos >= 0  && damage_pos < lPuntosDesperfectos.size() && lPuntosDesperfectos.get(damage_pos) != null) {
                        damage_id = lPuntosDesperfectos.get(damage_pos).getId();
                    }
					// At most one pending damage screen opens, in this order: media, comments,
					// kits, GT, DAT. Without any pending screen, and outside a signature flow, the
					// actions are reloaded.
					if(bShowDamageMedia) {
                        doShowMediaDamage(damage_pos, damage_id, menu_title);
					} else if(bShowDamageComments) {
                        doShowInfoDamage(damage_pos, damage_obs);
					} else if(bShowDamageKits) {
                        doShowKits(2, damage_id, damage_title);
					} else if(bShowDamageGT) {
						doShowDamageGT();
					} else if(bShowDamageDAT) {
						doShowDamageDAT();
					} else if(!btnFirmaClick) {
						reloadAverias();
					}
				} else if (handler == handlerUpdateAverias) {
					// Clearing the flag before the kit reload, and passing it to the main
					// fragment, keeps the fragment's changed marker in step.
					bAveriasHasChanged = false;
					Utils.dlog("MainActivity handlerUpdateAverias SyncDone");
					reloadReceptionSelectedKits();
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (f != null && f.getTag().equals("fragment-main")) {
						MainFragment _f = (MainFragment) f;
						_f.setAveriasChanged(bAveriasHasChanged);
					}
					// Replaces the local actions with the server's saved list, which holds the ids
					// new actions received.
					recepcion.getAverias().clear();
					for (int n = 0; n < handlerUpdateAverias.getAveriasUpdated().size(); n++) {
						Averia a = handlerUpdateAverias.getAveriasUpdated().get(n);
						recepcion.getAverias().add(a);
					}
					if(handlerUpdateAverias.getPlanningList().size() > 0) {
                        recepcion.setPlanningList(handlerUpdateAverias.getPlanningList());
                    }
					// Pads again to the visible number of action rows, as on reception load.
					int numAverias = Globals.NUM_AVERIES;
                    if(is600dp || Utils.getSmallDisplay43(this)) {
                        numAverias = 5;
                    }
					if (recepcion.getAverias().size() < numAverias) {
						// donar Averies buides
						int ca = recepcion.getAverias().size();
						for (int e = 0; e < numAverias - ca; e++) {
							Averia a = new Averia();
							a.setTipo(0);
							recepcion.getAverias().add(a);
						}
					}
					// Set when negotiation returned OK, so the report opens after the actions are
					// saved.
					if(bShowNegociacionReport) {
						showReport();
					} else {
						btnFirmaClick = false;
					}
					bShowNegociacionReport = false;
					// GT, DAT and manual kits need the saved action at averia_pos. Each opens only
					// when the returned list is long enough to hold that index.
					if (bGTShown && handlerUpdateAverias.getAveriasUpdated()!= null && handlerUpdateAverias.getAveriasUpdated().size() > averia_pos) {
						doShowGT(handlerUpdateAverias.getAveriasUpdated().get(averia_pos).getId());
					} else if (bDATShown && handlerUpdateAverias.getAveriasUpdated()!= null && handlerUpdateAverias.getAveriasUpdated().size() > averia_pos) {
						doShowDAT(handlerUpdateAverias.getAveriasUpdated().get(averia_pos).getId());
                    } else if (bKitsManualShown && handlerUpdateAverias.getAveriasUpdated()!= null && handlerUpdateAverias.getAveriasUpdated().size() > averia_pos) {
                        Averia a = handlerUpdateAverias.getAveriasUpdated().get(averia_pos);
                        doShowManualKit(averia_pos, a.getId(), a.getTipo().longValue());
                    } else if (bShowKitsActionsSaved) {
						bShowKitsActionsSaved = false;
						doShowKits(1, 0L, "");
                    } else if (bShowOffersActionsSaved) {
                        bShowOffersActionsSaved = false;
                        doShowOffers();
					} else if(action_pos >= 0) {
                        BaseFragment f1 = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (f1 != null && f1.getTag().equals("fragment-main")) {
                            f1.loadData();
                            if(bOfertasShown) {
                                bOfertasShown = false;
                                showActionOffers(action_pos);
                            } else if(bTyresShown) {
                                bTyresShown = false;
                                showActionTyres(action_pos);
                            } else if(bMediaShown) {
                                bMediaShown = false;
                                showMediaAction(action_pos);
                            } else if(bActionCampaignsShown) {
                            	bActionCampaignsShown = false;
                            	showActionCampaigns(action_pos);
                            } else if(bPPSKitsShown) {
                            	bPPSKitsShown = false;
                            	showPPSKits(action_pos, 0L);
                            } else if(bActionSectionTypeShown) {
                            	bActionSectionTypeShown = false;
                            	doShowActionSectionType(action_pos);
                            } else if(bMenuPricingKitsShown) {
                            	bMenuPricingKitsShown = false;
                            	showMenuPricingKits(action_pos, 0L);
                            } else if(bActionInformationShown) {
                            	bActionInformationShown = false;
                            	doShowActionInformation(action_pos);
                            } else {
                                showKitsTipoAverias(action_pos);
                            }
                            action_pos = -1;
                        }
						btnFirmaClick = false;
					} else if (bValidateNegotiationData) {
						saveRecepcion(f, false);
						doValidateNegotiationData();
					} else {
						// Plain save: the main fragment reloads, or on other tabs the signature
						// button is released.
						BaseFragment f2 = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (f2 != null && f2.getTag().equals("fragment-main")) {
							f2.loadData();
						} else {
							btnFirmaClick = false;
						}
					}
				} else if (handler == handlerLogout) {
					// The stored push token is cleared on logout. Login opens on top of a cleared
					// stack.
					hideLoading();
                    Globals.setvFirebaseNotificationToken(this, "");
					Intent intent = new Intent(this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (handler == handlerValidarDatosRecepcion) {
					// Each validation list is replaced by the server's. clear() empties the old
					// list first, and the field then points to the new one.
					ipvs_obligatorios.clear();
					ipvs_obligatorios = handlerValidarDatosRecepcion.getIpvs();
					ipvs_photos.clear();
					ipvs_photos = handlerValidarDatosRecepcion.getIpvsPhoto();
					ipvs_description.clear();
					ipvs_description = handlerValidarDatosRecepcion.getIpvsDescription();
					// When the server reports no defaulter, type-1 statuses are removed from the
					// reception. After a removal i steps back, so the shifted element is checked
					// too: [1,1,2] becomes [1,2] and then [2].
					if(handlerValidarDatosRecepcion.getHasClientStatusDefaulter()) {
						hasClientStatusDefaulter = true;
					} else {
						if(recepcion.client_status != null) {
							for (int i = 0; i < recepcion.client_status.size(); i++) {
								if(recepcion.client_status.get(i).getType() == 1) {
									recepcion.client_status.remove(i);
									i--;
								}
							}
						}
						hasClientStatusDefaulter = false;
					}
					// The defaulter blocks only when the reception itself still holds a type-1
					// status.
					if(recepcion.client_status.size() > 0 && hasClientStatusDefaulter) {
						for (int i = 0; i < recepcion.client_status.size(); i++) {
							if(recepcion.client_status.get(i).getType() == 1) {
								hasClientStatusDefaulterInsideRA = true;
								break;
							}
						}
					}
					// With mandatory tyres, a shown wheels tab is asked whether its dimension
					// inputs are filled. The cast follows the same vehicle-type choice as the
					// wheels tab click. Otherwise tyre data counts as missing when the first
					// wheel's depth is null or 0, which requires at least one wheel.
					if(Globals.getvReceptionMandatoryFields() != null && Globals.getvReceptionMandatoryFields().getMandatory_tyres() == 1) {
						BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (f != null && f.getTag().equals("fragment-ruedas")) {
							if(mat_obj != null) {
                                if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER) {
                                    MotoTyresFragment _f = (MotoTyresFragment) f;
                                    recepcion.setTyreDataFilled(_f.checkTyreDimensionsInputs());
                                } else if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR) {
									TractorTyresFragment _f = (TractorTyresFragment) f;
									recepcion.setTyreDataFilled(_f.checkTyreDimensionsInputs());
								} else if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
                                    MultiTyresFragment _f = (MultiTyresFragment) f;
                                    recepcion.setTyreDataFilled(_f.checkTyreDimensionsInputs());
                                } else if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) {
                                    MultiTyresFragment _f = (MultiTyresFragment) f;
                                    recepcion.setTyreDataFilled(_f.checkTyreDimensionsInputs());
                                } else if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS) {
                                    MultiTyresBusFragment _f = (MultiTyresBusFragment) f;
                                    recepcion.setTyreDataFilled(_f.checkTyreDimensionsInputs());
								} else {
                                    RuedasFragment _f = (RuedasFragment) f;
                                    recepcion.setTyreDataFilled(_f.checkTyreDimensionsInputs());
                                }
							}
						} else {
							if(recepcion.getWheels().get(0).getDepth() == null || recepcion.getWheels().get(0).getDepth() == 0) {
								recepcion.setTyreDataFilled(false);
							}
						}
					}
                    // The secondary fuel tank check applies only when enabled and the vehicle is
                    // not a motorbike.
                    boolean bFuelTank = Globals.getvSecFuelTank() == 1 && mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO;
                    boolean checkMandatoryFields = this.recepcion.checkMandatoryFields(ctx, mat_obj, Globals.getvReceptionMandatoryFields(), false, bFuelTank);
					// The reception is marked not validated when any mandatory checklist, photo or
					// description is missing, mandatory fields fail, or a defaulter status
					// applies.
					if (ipvs_obligatorios.size() > 0 || ipvs_photos.size() > 0 || ipvs_description.size() > 0 || !checkMandatoryFields || (hasClientStatusDefaulter && hasClientStatusDefaulterInsideRA)) {
						recepcion.setValidada(false);
					} else {
						recepcion.setValidada(true);
					}
					stocks.clear();
					stocks = handlerValidarDatosRecepcion.getStocks();
					tyreStocks.clear();
					tyreStocks = handlerValidarDatosRecepcion.getTyreStocks();
					manual_kits_stocks.clear();
					manual_kits_stocks = handlerValidarDatosRecepcion.getManualKitsStocks();
					bStockHasNulls = handlerValidarDatosRecepcion.getHasNulls();
					commercialNotifications = handlerValidarDatosRecepcion.getCommercialNotifications();
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					// The main fragment re-reads the kms field before the mileage check below.
					if (f != null && f.getTag().equals("fragment-main")) {
						((MainFragment) f).getKm();
					}
                    // The typed kms are passed through Utils.removeFormatedKms and parsed. With a
                    // previous mileage of 120000 and a parsed 98500, the mileage dialog is raised.
                    // A parse failure throws here.
                    if(previous_mileage > 0 && recepcion.getKms() != null && !recepcion.getKms().equals("")) {
                        long _mileage = Long.parseLong(Utils.removeFormatedKms(recepcion.getKms()));
                        if(_mileage > 0 && _mileage < previous_mileage) {
                            checkMileage = true;
                        }
                    }
                    // Running hours are checked only for tractors, buses and trucks that have a
                    // known positive value.
                    if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
                    	if(vehicleRunningHours != null && vehicleRunningHours > 0) {
							if(recepcion.getRunningHours() > 0 && recepcion.getRunningHours() < vehicleRunningHours) {
								checkRunningHours = true;
							}
						}
					}
					// The report opens directly, with no warnings, when the reception is
					// read-only, or when a DMS other than 2 is set, the dealer type check is false
					// and a NOR exists. Both cases also require schedule NOR 0.
					if(((Globals.getvDMS(this) > 0 && Globals.getvDMS(this) != 2 && !CheckDealerType.Companion.IsJLR(this, recepcion.getIdEmpresa()) && recepcion.getNor().length() > 0) || !recepcion.isEditable()) && recepcion.getScheduleNor() == 0) {
                        showReport();
                    } else if (recepcion.getCampanas().size() > 0 || ipvs_obligatorios.size() > 0 || ipvs_photos.size() > 0|| ipvs_description.size() > 0 || (stocks.size() > 0 && Globals.getvStock() == 1) || (tyreStocks.size() > 0 && Globals.getvStock() == 1) || (manual_kits_stocks.size() > 0 && Globals.getvStock() == 1) || bCampaingsServerError || commercialNotifications.size() > 0 || (hasClientStatusDefaulter && hasClientStatusDefaulterInsideRA) || !checkMandatoryFields) {
						showWarnings();
					} else if(checkMileage) {
						showMileageDialog();
					} else if(checkRunningHours) {
						showRunningHoursDialog();
					} else if(hasNegocioacionDatos()) {
						showNegociacion();
					} else {
                        showReport();
                    }
				} else if (handler == handlerGetChecklistRA) {
					// Stores each checklist master that is not yet in the local database, together
					// with its details and videos. A mandatory detail marks its master.
					Ipv ipv = handlerGetChecklistRA.getIpv();
					int countMaestros = ipv.getMaestros().size();
					for (int m = 0; m < countMaestros; m++) {
						IpvMaestro maestro = ipv.getMaestros().get(m);
						if (!IpvMaestro.exists(this, maestro.getId())) {
							int countDetalles = maestro.getDetalles().size();
							for (int d = 0; d < countDetalles; d++) {
								if(Utils.checkInternetConnection(this)) {
									IpvMaestroDetalle _d = maestro.getDetalles().get(d);
									int countVideos = _d.getVideos().size();
									for (int v = 0; v < countVideos; v++) {
										IpvMaestroDetalleVideo video = _d.getVideos().get(v);
										IpvMaestroDetalleVideo.insert(_d.getId(), video.getId(), video.getUrl(), this);
									}
									IpvMaestroDetalle.insert(_d.getId(), maestro.getId(), String.valueOf(_d.getStatus()), _d.getObservaciones(), 0, _d.getDescripcion(), _d.getFecultimaactu(), _d.getOrden(), _d.getObligatorio(), _d.getHasSelectedKits(), _d.getHasKits(), _d.getType(), _d.getHasMedia(), this, _d.getHasSelectedExternal_kits(), _d.getHasExternal_kits(), _d.getHasTypeExternal_kits());
									if (_d.getObligatorio()) {
										maestro.setHasObligatorios(true);
									}
								}
							}
							IpvMaestro.insert(maestro.getId(), maestro.getMarca(), maestro.getTitulo(), ipv.getId(), 0, maestro.getFecultimaactu(), maestro.getOrden(), this);
						}
					}
					// Each answer requests the next checklist, so they load one after another.
					// With 3 checklists, 3 requests run in sequence.
					ipvs_load_position ++;
					if(ipvs_load_position < ipvs.size()) {
						loadIpvs();
					}
                } else if(handler == handlerGetChecklistReloadKits) {
                    // Only masters already stored locally get their selected-kits column updated.
                    Ipv ipv = handlerGetChecklistReloadKits.getIpv();
                    int countMaestros = ipv.getMaestros().size();
                    for (int m = 0; m < countMaestros; m++) {
                        IpvMaestro maestro = ipv.getMaestros().get(m);
                        if (IpvMaestro.exists(this, maestro.getId())) {
                            int countDetalles = maestro.getDetalles().size();
                            for (int d = 0; d < countDetalles; d++) {
                                if(Utils.checkInternetConnection(this)) {
                                    IpvMaestroDetalle _d = maestro.getDetalles().get(d);
                                    String selected = _d.getHasSelectedKits()? "1" : "0";
                                    IpvMaestroDetalle.update(_d.getId(), "HAS_SELECTED_KITS", selected, this);
                                }
                            }
                        }
                    }
                    // The kit reload walks the checklists one per answer and then resets its
                    // position.
                    ipvs_reload_position_kits ++;
                    if(ipvs_reload_position_kits < ipvs.size()) {
                        reloadIpvsKits(false);
					} else {
						ipvs_reload_position_kits = 0;
					}
                } else if(handler == handlerGetPrinterConfig){
					printConfig = handlerGetPrinterConfig.getPrinterConfig();
					carMailConfig = handlerGetPrinterConfig.carMailConfig;
                }  else if(handler == handlerCheckPoll) {
                    // Poll value 0 means no poll, so the flow goes straight to rentacar. Value 2
                    // changes only the message text.
                    if(handlerCheckPoll.poll_value == 0) {
                        checkRentacar();
                    } else {
                    	String txt = getString(R.string.answer_poll);
                    	String titlePositiveButton = getString(R.string.si);
                    	if(handlerCheckPoll.poll_value == 2) {
                    		txt = getString(R.string.title_poll_available_without_contact_method);
						}
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// The polls module gets ids and the theme colours, and its
								// language is set before launch.
								Intent intent = new Intent(MainActivity.this, ifs.polls.views.activities.MainActivity.class);
								intent.putExtra("user_ID", Globals.getvUserID());
								intent.putExtra("validation_key", Globals.getvValidation_key());
								intent.putExtra("workfile_id", recepcion.getWorkfileId());
								intent.putExtra("source", 0);
								intent.putExtra("brand_id", mat_obj.getBrandId());
								intent.putExtra("company_id", recepcion.getIdEmpresa());
								intent.putExtra("primary_color", Theme.getBrandColor());
								intent.putExtra("secondary_color", Theme.getSecondaryColor());
								intent.putExtra("text_color", Theme.getTextColor());
								ifs.polls.utils.Globals.setvLanguage(MainActivity.this, Globals.getvLanguage());
								startActivityForResult(intent, Globals.CODE_POLLS);
							}
						};

						// Declining the poll continues with rentacar, the same as having no poll.
						DialogInterface.OnClickListener okCancel = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								checkRentacar();
							}
						};

                        Utils.showTwoButtonsMessage(this, txt, titlePositiveButton, okListener, getString(R.string.no), okCancel, false);
                    }
                } else if(handler == handlerRentacarEntry) {
                    hideLoading();
                    // The pickup or dropoff prompt appears only when rentacar is enabled. Type 0
                    // is pickup and any other type is dropoff.
                    if(Globals.getvRentacar() == 1) {
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								Intent intent = new Intent(MainActivity.this, RentacarActivity.class);
								Bundle b = new Bundle();
								if(recepcion.getRentacar() != null) {
									b.putParcelable("rentacar_entry", handlerRentacarEntry.rentacarEntry);
								}
								b.putParcelable("print_config", handlerRentacarEntry.printConfig);
								b.putLong("branch_id", handlerRentacarEntry.rentacarEntry.getBranch_id());
								intent.putExtras(b);
								startActivityForResult(intent, Globals.CODE_RENTACAR);
							}
						};
                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Declining the rentacar step returns to the agenda.
								loadReceptions();
							}
						};
                        if(handlerRentacarEntry.rentacarEntry.getType() == 0) {
							Utils.showTwoButtonsMessage(this, getString(R.string.rentacar_pickup_available), getString(R.string.si), okListener, getString(R.string.no), cancelListener, false);
						} else {
							Utils.showTwoButtonsMessage(this, getString(R.string.rentacar_dropoff_available), getString(R.string.si), okListener, getString(R.string.no), cancelListener, false);
						}

                    }
                } else if (handler == handlerGetActionBaseElements) {
                	hideLoading();
                	// Elements found: a chooser opens with them. The answer comes back on
                	// CODE_ACTION_BASE_ELEMENTS.
                	if(handlerGetActionBaseElements.actionBaseElementList.size() > 0) {
						Intent intent = new Intent(this, ActionBaseElement.class);
						Bundle b = new Bundle();
						b.putParcelableArrayList("actionBaseElementList", handlerGetActionBaseElements.actionBaseElementList);
                        b.putString("actionBaseElementDescription", actionBaseElementDescription);
						b.putLong("action_base_id", handlerGetActionBaseElements.action_base_id);
						b.putLong("refId", Long.parseLong(recepcion.getId()));
						b.putLong("importer_id", handlerGetActionBaseElements.importer_id);
                        b.putLong("workfile_id", handlerGetActionBaseElements.workfile_id);
                        if(recepcion.getAverias().size() < action_pos_tmp) {
                            action_pos_tmp = recepcion.getAverias().size();
                        }
						if (action_pos_tmp >= 0) {
							b.putInt("action_pos", action_pos_tmp);
                            BaseFragment _fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                            if (_fragment != null && _fragment.getTag().equals("fragment-main")) {
                                // A blank action type is sent as the entry at index 1 of the
                                // fragment's type list.
                                if(recepcion.getAverias().get(action_pos_tmp).getTipo() == 0) {
                                    MainFragment _f = (MainFragment) _fragment;
                                    if (_f.listatipoaveria.size() > 0) {
                                        b.putInt("type", _f.listatipoaveria.get(1).getId());
                                    }
                                }
                            }
						}
						b.putInt("source", ActionBase.Source.Reception.Value);
						intent.putExtras(b);
						startActivityForResult(intent, Globals.CODE_ACTION_BASE_ELEMENTS);
					} else {
                        // No elements: the description and base ids go straight onto the action at
                        // action_pos_tmp, clamped to at least 0, and the actions are saved through
                        // reloadAverias.
                        if(recepcion.getAverias().size() < action_pos_tmp) {
                            action_pos_tmp = recepcion.getAverias().size() - 1;
                        }
                        if(action_pos_tmp < 0) {
                            action_pos_tmp = 0;
                        }
                        recepcion.getAverias().get(action_pos_tmp).setAveria(actionBaseElementDescription);
                        recepcion.getAverias().get(action_pos_tmp).action_base_id = handlerGetActionBaseElements.action_base_id;
                        recepcion.getAverias().get(action_pos_tmp).importer_id = handlerGetActionBaseElements.importer_id;
                        BaseFragment _fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (_fragment != null && _fragment.getTag().equals("fragment-main")) {
                        	if(recepcion.getAverias().get(action_pos_tmp).getTipo() == 0) {
								MainFragment _f = (MainFragment) _fragment;
								if (_f.listatipoaveria.size() > 0) {
									recepcion.getAverias().get(action_pos_tmp).setTipo(_f.listatipoaveria.get(1).getId());
								}
							}
                            reloadAverias();
                        }
                    }
                } else if (handler == handlerBranchVatTypes) {
					// A deferred offers request opens now that the VAT types are known.
					branchVatTypes = handlerBranchVatTypes.vats;
					if(getBranchVatTypesAndShowOffers) {
                        getBranchVatTypesAndShowOffers = false;
                        doShowOffers();
                    }
				}  else if(handler == handlerGetOCWVehicleStatus) {
                    hideLoading();
                    // Enrolment is offered only when the vehicle is capable but not enrolled.
                    // Otherwise, with data found and the feature active, the button becomes
                    // usable.
                    if (handlerGetOCWVehicleStatus.enrolled != null && handlerGetOCWVehicleStatus.connectedCapabilities != null && !handlerGetOCWVehicleStatus.enrolled && handlerGetOCWVehicleStatus.connectedCapabilities) {
                        getOCWEnrolLink();
                    } else if(handlerGetOCWVehicleStatus.foundData) {
                        if(Globals.getvOcw_Active(this) == 1) {
							btnOCW.setVisibility(View.VISIBLE);
							btnOCW.setEnabled(true);
						}
                    }
                } else if(handler == handlerGetOCWEnrolLink) {
                    OCWEnrolLink = handlerGetOCWEnrolLink.enrolLink;
                    // Reads foundData from the status handler, so the status request must have
                    // answered before the link request.
                    if(handlerGetOCWVehicleStatus.foundData && Globals.getvOcw_Active(this) == 1) {
						btnOCW.setVisibility(View.VISIBLE);
						btnOCW.setEnabled(true);
                    }
                }
			} else if (!handler.getCancelled()) {
				hideLoading();
                if (handler == handlerUpdateRecepcion) {
                    Log.d("UPDATE_RA", "handlerUpdateRecepcion SyncDone nok!");
                    bSavingData = false;
                    // A failed update that still reports finished marks the reception finished,
                    // refreshes the main tab and drops the signature data.
                    if(handlerUpdateRecepcion.getFinalizada().equals(1)) {
                        recepcion.setFinalizada(1);
                        BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (f != null && f.getTag().equals("fragment-main")) {
                            f.setMatricula(mat_obj);
                            f.setRecepcion(recepcion);
                            f.loadData();
                        } else {
                            goToMainFragment();
                        }
                        recepcion.setEmailFirma("");
                        recepcion.setFirma("");
                        hideLoading();
                    }
                }
				if (handler.getErrorMessage() != null) {
					// A rejected session key sends the user to Login unless a logout is already
					// marked.
					if ((handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED")) && !logout) {
						Intent intent = new Intent(this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
                // A failed logout lifts the global logout marker.
                if (handler == handlerLogout) {
                    Globals.isLoginOut = false;
                }
                if (handler == handlerGetCampanas) {
					// Makes Warnings report the campaign error, since the campaign list may be
					// stale.
					bCampaingsServerError = true;
				}
				if(handler.getErrorMessage() != null && handler == handlerUpdateAverias) {
					Utils.showMessage(getString(R.string.error_max_descrip_actions), getString(R.string.title_ok), this);
				}
			}
			// These requests hide the progress dialog themselves further along their flows, so the
			// dialog stays up here.
			if (handler != handlerGetChecklistRA && handler != handlerGetRecepcionKitsStatus && !(handler instanceof SyncHandlerUpdateRecepcion) && handler != handlerAddRA && handler != handlerGetRecepcio && handler != handlerGetPrinterConfig) {
				hideLoading();
			}
			// Nulling the field lets the null checks in callers such as showKitsManual and
			// getPrintConfig start a new request. Handlers not listed keep their last reference.
			if (handler == handlerGetAuxiliars) {
				handlerGetAuxiliars = null;
			} else if (handler == handlerAddRA) {
				handlerAddRA = null;
			} else if (handler == handlerAddRA) {
				handlerAddRA = null;
			} else if (handler == handlerUpdateRecepcion) {
                handlerUpdateRecepcion = null;
			} else if (handler == handlerLogout) {
				handlerLogout = null;
			} else if (handler == handlerReceptionUpdateDamages) {
				handlerReceptionUpdateDamages = null;
            } else if (handler == handlerGetRecepcio) {
                handlerGetRecepcio = null;
			} else if (handler == handlerValidarDatosRecepcion) {
				handlerValidarDatosRecepcion = null;
			} else if (handler == handlerGetChecklistRA) {
				handlerGetChecklistRA = null;
			} else if (handler == handlerUpdateAverias) {
				handlerUpdateAverias = null;
			} else if (handler == handlerGetCampanas) {
				handlerGetCampanas = null;
			} else if (handler == handlerGetRecepcionKitsStatus) {
				handlerGetRecepcionKitsStatus = null;
			} else if (handler == handlerGetPrinterConfig) {
				handlerGetPrinterConfig = null;
			} else if (handler == handlerUpdateDeviceToken) {
				handlerUpdateDeviceToken = null;
            } else if (handler == handlerCheckPoll) {
                handlerCheckPoll = null;
            } else if (handler == handlerGetActionBaseElements) {
                handlerGetActionBaseElements = null;
			} else if (handler == handlerBranchVatTypes) {
				handlerBranchVatTypes = null;
			} else if (handler == handlerGetOCWEnrolLink) {
				handlerGetOCWEnrolLink = null;
			}
		}
	}
    /**
     * With exit_from_fragment true, returns true when the tagged fragment is already shown,
     * leaving the tabs as they are. In every other case it greys all tabs, highlights the one for
     * the tag and returns false. An unknown tag leaves all tabs grey.
     */
    private boolean checkActiveFragment(String tag, boolean exit_from_fragment) {
        if (exit_from_fragment) {
            BaseFragment bf = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
            if (bf != null && bf.getTag().equals(tag)) return true;
        }
        inactiveAllTabs();
        if (tag.equalsIgnoreCase("fragment-main")) {
            tvBtnMain.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnMain, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            rlMain.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-ruedas")) {
            tvBtnRuedas.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnRuedas, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            rlRuedas.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-car")) {
            tvBtnCar.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnCar, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            rlCar.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-checklist")) {
            tvBtnChecklist.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnChecklist, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            rlChecklist.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        }
        return false;
    }

    /**
     * Same tag test as checkActiveFragment but with no restyling, for callers that only need to
     * know the current tab.
     */
    private boolean checkOnlyIfActiveFragment(String tag) {
        BaseFragment bf = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
        return bf != null && bf.getTag().equals(tag);
    }

    /**
     * Resets all four tabs to the inactive look and hides the main arrow. Called before one tab is
     * highlighted.
     */
    private void inactiveAllTabs() {
        Theme.setImageViewEnabled( this,btnMain,true, Theme.getTextColor(),Theme.getDisabledColor());
        Theme.setImageViewEnabled( this,btnRuedas,true, Theme.getTextColor(),Theme.getDisabledColor());
        Theme.setImageViewEnabled( this,btnCar,true, Theme.getTextColor(),Theme.getDisabledColor());
        Theme.setImageViewEnabled( this,btnChecklist,true, Theme.getTextColor(),Theme.getDisabledColor());
        tvBtnMain.setTextColor(Theme.getTextColor());
        rlMain.setBackgroundColor(Theme.getBrandColor());
        tvBtnRuedas.setTextColor(Theme.getTextColor());
        rlRuedas.setBackgroundColor(Theme.getBrandColor());
        tvBtnCar.setTextColor(Theme.getTextColor());
        rlCar.setBackgroundColor(Theme.getBrandColor());
        tvBtnChecklist.setTextColor(Theme.getTextColor());
        rlChecklist.setBackgroundColor(Theme.getBrandColor());
        btnMainArrow.setVisibility(View.GONE);
    }

    /**
     * Shows the default loading text, unless a dialog is already up.
     */
    public void loading() {
        loading(getString(R.string.title_loading));
    }
    /**
     * A second call while a dialog is up keeps the first dialog and its text.
     */
    private void loading(String message) {
        if (progressDialog == null) {
            progressDialog = Utils.showNewProgressDialog(this, progressDialog,message);
        }
    }

    /**
     * Reads the user, company and launch values from the launch intent, which must carry extras.
     * Missing long or int extras read as 0.
     */
    private void getBundle() {
        Bundle extras=getIntent().getExtras();
        sIdReceptor = extras.getString("IDUSUARIO");
        sIdEmpresa = extras.getString("IDEMPRESA");
        sNomUsuari = extras.getString("NOMBRE");
        sEmpresa = extras.getString("NOMBREEMPRESA");
        sRaReceptor = sIdReceptor;
        tvempresa.setText(extras.getString("NOMBREEMPRESA"));
        tvReceptor.setText(sNomUsuari);
        empreses = (ArrayList<Empresa>) extras.getSerializable("empreses");

        launch_workfile_id = extras.getLong("launch_workfile_id");
        launch_reception_id = extras.getLong("launch_reception_id");
        launch_plate_id = extras.getLong("launch_plate_id");
        launch_status = extras.getInt("launch_status");
    }

    /**
     * Binds all views once. setItemsHeight runs last because it needs the four tab rows.
     */
    private void getViews() {
        clMain = findViewById(R.id.clMain);
        llmain = findViewById(R.id.llmain);
        btnMain = findViewById(R.id.btnMain);
        rlMain = findViewById(R.id.rlMain);
        // Each tab label is set again from its own text as a plain String.
        tvBtnMain = findViewById(R.id.tvBtnMain); tvBtnMain.setText(tvBtnMain.getText().toString());
        primaryColors = Utils.getViewsByTag(llmain,"primary_text_color");
        clRuedas = findViewById(R.id.clRuedas);
        btnRuedas = findViewById(R.id.btnRuedas);
        rlRuedas = findViewById(R.id.rlRuedas);
        tvBtnRuedas = findViewById(R.id.tvBtnRuedas); tvBtnRuedas.setText(tvBtnRuedas.getText().toString());
        clCar = findViewById(R.id.clCar);
        btnCar = findViewById(R.id.btnCar);
        rlCar = findViewById(R.id.rlCar);
        tvBtnCar = findViewById(R.id.tvBtnCar); tvBtnCar.setText(tvBtnCar.getText().toString());
        clChecklist = findViewById(R.id.clChecklist);
        btnChecklist = findViewById(R.id.btnChecklist);
        rlChecklist = findViewById(R.id.rlChecklist);
        tvBtnChecklist = findViewById(R.id.tvBtnChecklist); tvBtnChecklist.setText(tvBtnChecklist.getText().toString());
        btnRecorrido = findViewById(R.id.btnRecorrido);
        btnCamara = findViewById(R.id.btnCamara);
        btnFirma = findViewById(R.id.btnFirma);
        btnMainArrow = findViewById(R.id.btnMainArrow);
        imgMarca = findViewById(R.id.imgMarca);
        tvempresa = findViewById(R.id.tvEmpresa);
        tvmatricula = findViewById(R.id.tvMatricula);
        tvcliente = findViewById(R.id.tvCliente);
        tvBrand = findViewById(R.id.tvBrand);
        tvmodelo = findViewById(R.id.tvModelo);
        rlUser = findViewById(R.id.rlUser);
        tvReceptor = findViewById(R.id.tvReceptor);
        btnClient = findViewById(R.id.btnClient);
        btnOCW = findViewById(R.id.btnOCW);
        lupButtons = findViewById(R.id.lupButtons);
        menuButtons=findViewById(R.id.menuButtons);

        setItemsHeight();
    }
    /**
     * Gives each tab row the shared item height minus one pixel. menuButtons must already have
     * ConstraintLayout params, since they are cast.
     */
    private void setItemsHeight () {
        int i = Utils.getItemHeight(this) - 1;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i);
        clMain.setLayoutParams(lp);
        clMain.requestLayout();
        clRuedas.setLayoutParams(lp);
        clRuedas.requestLayout();
        clCar.setLayoutParams(lp);
        clCar.requestLayout();
        clChecklist.setLayoutParams(lp);
        clChecklist.requestLayout();
        ConstraintLayout.LayoutParams lparams = (ConstraintLayout.LayoutParams) menuButtons.getLayoutParams();
        lparams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        menuButtons.setLayoutParams(lparams);
    }

    /**
     * Upper-cases the name when the capital-letters setting is 1, then writes it to the action at
     * pos.
     */
    private void setAveriaName(int pos, String averia_name) {
        String aux = averia_name;
        if (Globals.getvCapitalLetters() == 1) {
            aux = aux.toUpperCase();
        }
        recepcion.getAverias().get(pos).setAveria(aux);
    }

    /**
     * The OCW button is disabled in both cases; only the OCW answers enable it.
     */
    private void toggleViews(Boolean enable) {
        rlMain.setEnabled(enable);
        rlRuedas.setEnabled(enable);
        rlCar.setEnabled(enable);
        rlChecklist.setEnabled(enable);
        btnRecorrido.setEnabled(enable);
        btnCamara.setEnabled(enable);
        btnFirma.setEnabled(enable);
        btnOCW.setEnabled(false);
        if (!enable) btnMainArrow.setVisibility(View.GONE);
    }

    /**
     * Opens the reception gallery only online and with a valid reception id. Offline it releases
     * its own guard.
     */
    private void showfotos() {
        if (Utils.checkInternetConnection(this)) {
            if (CheckValidData(sMatricula)) {
                Intent intent = new Intent(this, MediaGallery.class);
                intent.putExtra("infopicture", getinfopicture());
                intent.putExtra("ref_id", Long.valueOf(recepcion.getId()));
                intent.putExtra("DIRECTORIOCARPETA",Utils.getMainDirectory()+"/temporal");
                intent.putExtra("FINALIZADA", !recepcion.isEditable());
                intent.putExtra("source", Globals.MediaSource.Reception.Value);
                intent.putExtra("damages", lPuntosDesperfectos);
                startActivityForResult(intent, Globals.CODE_SHOW_FOTOS);
            }
        }
        else bGaleriaShown = false;
    }

    /**
     * With mandatory actions, any action whose id is 0 is saved first. The save answer then opens
     * offers through bShowOffersActionsSaved.
     */
    public void showOffers() {
        if (mat_obj.getId() > 0 && !bOfertasShown) {
            if (Globals.getvMandatoryActions() == 1) {
                boolean pending_actions = false;
                for (int i = 0; i < recepcion.getAverias().size(); i++) {
                    if (recepcion.getAverias().get(i).getId().longValue() == 0L) {
                        pending_actions = true;
                    }
                }
                if (pending_actions) {
                    bShowOffersActionsSaved = true;
                    saveActionShowKits(-1);
                    return;
                }
            }
            doShowOffers();
        }
    }

    /**
     * Requires a saved vehicle, meaning an id above 0. The guard is released in the
     * CODE_OFERTAS_LIST branch.
     */
    public void doShowOffers() {
        if (mat_obj.getId() > 0 && !bOfertasShown) {
            bOfertasShown = true;
            Intent intent = new Intent(this, Ofertas.class);
            intent.putExtra("FINALIZADA", !recepcion.isEditable());
            intent.putExtra("ID_RA_RECEPCION", recepcion.getId());
            intent.putExtra("workfile_id", recepcion.getWorkfileId());
            intent.putExtra("reception_actions", recepcion.getAverias());
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("branchVatTypes", branchVatTypes);
            startActivityForResult(intent, Globals.CODE_OFERTAS_LIST);
        }
    }

    /**
     * tipo says which form the kits belong to, as handled in the CODE_KITS_TIPO branch: 1 main, 2
     * damages, 3 wheels. A damage id above 0 sends the VAT list ordered for action type 1.
     */
    public void doShowKits(int tipo, Long damage_id, String damage_action_name) {
        if (!bKitsTipoShown) {
            bKitsTipoShown = true;
            Intent intent = new Intent(this, KitsTipo.class);
            intent.putExtra("id_ipv_detalle", 0L);
            intent.putExtra("ID_RA_RECEPCION", recepcion.getId());
            intent.putExtra("FINALIZADA", !recepcion.isEditable());
            intent.putExtra("IDMATRICULA", mat_obj.getId());
            intent.putExtra("iTipo", tipo);
            intent.putExtra("fleet", mat_obj.getFleet());
            intent.putExtra("workfile_id", recepcion.getWorkfileId());
            intent.putExtra("damage_id", damage_id);
            intent.putExtra("damage_action_name", damage_action_name);
            intent.putExtra("reception_actions", recepcion.getAverias());
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            if (damage_id > 0)
                intent.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(1L)));
            else
                intent.putExtra("branchVatTypes", branchVatTypes);
            startActivityForResult(intent, Globals.CODE_KITS_TIPO);
            // Clears the damage request here, so the next damages answer does not open kits again.
            bShowDamageKits = false;
        }
    }

    /**
     * Like showOffers: unsaved actions are saved first and kits open from the save answer.
     */
    public void showKitsTipo(int tipo) {
        if (Globals.getvMandatoryActions() == 1) {
            boolean pending_actions = false;
            for (int i = 0; i < recepcion.getAverias().size(); i++) {
                if (recepcion.getAverias().get(i).getId().longValue() == 0L) {
                    pending_actions = true;
                }
            }
            if (pending_actions) {
                bShowKitsActionsSaved = true;
                saveActionShowKits(-1);
                return;
            }
        }
        doShowKits(tipo, 0L, "");
    }

    /**
     * Records the damage, then saves damages. The kits screen opens from the damages answer once
     * it carries the point's id.
     */
    public void showDamageKits(Integer position, String title) {
        damage_pos = position;
        damage_title = title;
        bShowDamageKits = true;
        updateDamages(false);
    }

    /**
     * Opens kits for one action only when pos is inside the list. iTipo is 0 in mandatory mode or
     * for actions with a source, 1 otherwise.
     */
    public void showKitsTipoAverias(int pos) {
        if ((pos >= 0 && recepcion.getAverias() != null && pos < recepcion.getAverias().size()) && !bKitsTipoAveriaShown) {
            bKitsTipoAveriaShown = true;
            Intent intent = new Intent(this, KitsTipo.class);
            intent.putExtra("ID_RA_RECEPCION", recepcion.getId());
            intent.putExtra("FINALIZADA", !recepcion.isEditable());
            intent.putExtra("IDMATRICULA", mat_obj.getId());
            intent.putExtra("id_ipv_detalle", 0L);
            intent.putExtra("iTipo",(Globals.getvMandatoryActions() == 1 || recepcion.getAverias().get(pos).source > 0) ? 0 : 1);
            intent.putExtra("Averias", pos);
            intent.putExtra("fromAverias", true);
            intent.putExtra("fleet", mat_obj.getFleet());
            intent.putExtra("action_id", recepcion.getAverias().get(pos).getId());
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("isActionBase", recepcion.getAverias().get(pos).action_base_id);
            intent.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(recepcion.getAverias().get(pos).getTipo().longValue())));
            startActivityForResult(intent, Globals.CODE_KITS_TIPO);
        }
    }

    /**
     * Offers for a single action. The result branch merges the returned offers into that action.
     */
    public void showActionOffers(int pos) {
        if (!bOfertasShown) {
            bOfertasShown = true;
            Intent intent = new Intent(this, Ofertas.class);
            intent.putExtra("FINALIZADA", !recepcion.isEditable());
            intent.putExtra("ID_RA_RECEPCION", recepcion.getId());
            intent.putExtra("workfile_id", recepcion.getWorkfileId());
            intent.putExtra("Averias", pos);
            intent.putExtra("fromAverias", true);
            intent.putExtra("action_id", recepcion.getAverias().get(pos).getId());
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(recepcion.getAverias().get(pos).getTipo().longValue())));
            startActivityForResult(intent, Globals.CODE_OFERTAS_LIST);
        }
    }

    /**
     * Tyres for a single action. Brand filtering is switched off when tyresAvailable is 2, and the
     * truck flag is set only for trucks.
     */
    public void showActionTyres(int pos) {
        if (!bTyresShown) {
            bTyresShown = true;
            Intent intent = new Intent(this, Tyres.class);
            intent.putExtra("id_reception", recepcion.getId());
            intent.putExtra("finalizada", !recepcion.isEditable());
            intent.putExtra("width", recepcion.getTyreWidth());
            intent.putExtra("aspect_ratio", recepcion.getTyreAspectRatio());
            intent.putExtra("diameter", recepcion.getTyreDiameter());
            intent.putExtra("invierno", recepcion.getInvierno());
            intent.putExtra("load_index", recepcion.getTyreLoadIndex());
            intent.putExtra("speed_rating", recepcion.getTyreSpeedRating());
            intent.putExtra("tyre_brand", recepcion.getTyreBrand());
            intent.putExtra("tyreBrands", tyreBrands);
            intent.putExtra("workfile_id", recepcion.getWorkfileId());
            intent.putExtra("Averias", pos);
            intent.putExtra("fromAverias", true);
            intent.putExtra("action_id", recepcion.getAverias().get(pos).getId());
            intent.putExtra("no_filter_brand", recepcion.getTyresAvailable() == 2);
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("isActionBase", recepcion.getAverias().get(pos).action_base_id);
            intent.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(recepcion.getAverias().get(pos).getTipo().longValue())));
            if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK)
                intent.putExtra("truck", true);
            startActivityForResult(intent, Globals.CODE_TYRES);
        }
    }

    /**
     * Media of one action; the gallery is keyed by the action id.
     */
    public void showMediaAction(int pos) {
        if (!bMediaShown) {
            bMediaShown = true;
            Intent intent = new Intent(this, MediaGallery.class);
            intent.putExtra("infopicture", getinfopicture());
            intent.putExtra("ref_id", recepcion.getAverias().get(pos).getId());
            intent.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory()+"/temporal");
            intent.putExtra("FINALIZADA", !recepcion.isEditable());
            intent.putExtra("Position", pos);
            intent.putExtra("source", Globals.MediaSource.Action.Value);
            startActivityForResult(intent, Globals.CODE_SHOW_MEDIA_ACTION);
        }
    }

    /**
     * Starts speech recognition once until CODE_SPEAK returns. When no recognizer exists, it opens
     * the store entry for the search app, first through the store app and then through the web.
     */
    public void showSpeak() {
        try {
            if (openfirst) {
                openfirst=false;
                Intent i = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                i.putExtra("android.speech.extra.LANGUAGE_MODEL",
                        "free_form");
                startActivityForResult(i, Globals.CODE_SPEAK);
            }
        } catch (ActivityNotFoundException a) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.google.android.googlequicksearchbox")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri
                                .parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
            }
        }
    }

	/**
	 * Opens the report and signature screen with a full snapshot of vehicle, company and reception
	 * data. An editable reception is saved first. The request code 25 matches the signing result
	 * branch.
	 */
	private void showReport() {
		BaseFragment fragment = (BaseFragment) this.getFragmentManager().findFragmentById(R.id.container);

		if (!bFirmaShown) {
			bFirmaShown = true;

			if (recepcion.isEditable())
				saveRecepcion(fragment, false);

			Intent firma = new Intent(MainActivity.this, Report.class);

			firma.putExtra("averias", recepcion.getAverias());

			Bundle bFirma = new Bundle();

			bFirma.putString("code_motor_type", recepcion.getCode_motor_type());
			bFirma.putString("Marca", mat_obj.getBrand());
			bFirma.putLong("IdMarca", mat_obj.getBrandId());

			bFirma.putString("Empresa", recepcion.getNomEmp());
			bFirma.putString("DireccioEmpresa", recepcion.getDireccioEmp());
			bFirma.putString("CPEmpresa", recepcion.getCPEmp());
			bFirma.putString("PoblacioEmpresa", recepcion.getPoblacioEmp());
			bFirma.putString("ProvinciaEmpresa", recepcion.getProvinciaEmp());
			bFirma.putString("TelefonEmpresa", recepcion.getTelefonEmp());
			bFirma.putString("CifEmpresa", recepcion.getCifEmp());
			bFirma.putString("WebEmpresa", recepcion.getWebEmp());
			bFirma.putLong("DefaultWorkshopId", recepcion.getDefault_workshop_id());
			bFirma.putString("timetable", recepcion.getCompanyTimetable());
			bFirma.putLong("company_id", recepcion.getIdEmpresa());
			bFirma.putString("IDUSUARIO", sIdReceptor);
			bFirma.putString("ID_RA_RECEPCION", recepcion.getId());

			bFirma.putShort("client_type", mat_obj.getClientType());
			bFirma.putString("ClientNombre", mat_obj.getFirstname());
			bFirma.putString("ClientEmpresa", mat_obj.getCompany());
			bFirma.putString("ClientPoblacion", mat_obj.getCity());
			bFirma.putString("ClientCP", mat_obj.getPostalCode());
			bFirma.putString("ClientProvincia", mat_obj.getState());
			bFirma.putString("ClientMovil", mat_obj.getMobile());
			bFirma.putString("ClientCif", mat_obj.getVatNumber());
			bFirma.putString("ClientApellido1", mat_obj.getLastname());
			bFirma.putString("ClientApellido2", mat_obj.getSecondlastname());
			bFirma.putString("ClientTelefono", mat_obj.getTelephone());
			bFirma.putString("ClientDireccion", mat_obj.getAddress());
			bFirma.putString("ClientAddress_extension", mat_obj.getAddress_extension());
			bFirma.putString("ClientMail", mat_obj.getMail());
			bFirma.putString("textolegal", sTextLegal);
			bFirma.putString("Matricula", mat_obj.getPlate());
			bFirma.putString("ModeloTaller", mat_obj.getTechnicalModel());
			bFirma.putString("CodigoMotor", mat_obj.getMotorCode());
			bFirma.putString("FechaMatriculacion", mat_obj.getPlateDate());
			bFirma.putString("Modelo", mat_obj.getModel());
			bFirma.putString("Color", mat_obj.getColor());
			bFirma.putString("Bastidor", mat_obj.getVin());
			bFirma.putString("Kms", recepcion.getKms());
			bFirma.putString("Combustible", recepcion.getCombustible());
			bFirma.putString("Rueda1", recepcion.getRueda1_mm());
			bFirma.putString("Rueda2", recepcion.getRueda2_mm());
			bFirma.putString("Rueda3", recepcion.getRueda3_mm());
			bFirma.putString("Rueda4", recepcion.getRueda4_mm());
			bFirma.putString("RuedaRec", recepcion.getRuedaRec_mm());
			bFirma.putString("RuedaSecRec", recepcion.getSecSpareTyre());
			bFirma.putString("FechaEntrega", recepcion.getFechaEntrega());
			bFirma.putString("HoraEntrega", recepcion.getHoraEntrega());
			bFirma.putString("Numero", recepcion.getNumero());
			bFirma.putString("TipoHoja", recepcion.getTipoHoja());
			bFirma.putString("Fecha", recepcion.getFecha());
			bFirma.putString("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
			bFirma.putString("Recepcionista", sNomUsuari);
			bFirma.putString("FechaCaducidad", recepcion.getFechaCaducidad());
			bFirma.putString("FechaAviso", recepcion.getFechaAviso());
			bFirma.putBoolean("Finalizada", recepcion.getFinalizada());
			bFirma.putBoolean("Sucio", recepcion.getSucio() == 1);
			bFirma.putBoolean("Invierno", recepcion.getInvierno() == 1);
			bFirma.putInt("tyres_special", recepcion.getInvierno());
			bFirma.putString("sUrlDesperfectos", recepcion.getUrlDesperfectos());
			bFirma.putString("NOR", recepcion.getNor());
			bFirma.putInt("substitucion", recepcion.getSubstitucion());
			bFirma.putInt("client_waiting", recepcion.getClientWaiting());
			bFirma.putInt("texto_legal_aceptado", recepcion.getTextoLegalAceptado());
			bFirma.putInt("fleet", mat_obj.getFleet());
			bFirma.putInt("spare_tyre", mat_obj.getSpareTyre());
			bFirma.putInt("schedule_nor", recepcion.getScheduleNor());
			bFirma.putString("keytag", recepcion.getKeytag());
			bFirma.putLong("importer_id", recepcion.getImporterId());
			bFirma.putInt("model_year", mat_obj.getModelYear());
			bFirma.putString("ItvDate", mat_obj.getItv());
			bFirma.putString("ClientCountry", mat_obj.getCountry());
			bFirma.putString("Tachograph_date", mat_obj.getTachograph_date());
			bFirma.putBoolean("visible_tachograph_date", mat_obj.getVehicleTypeId()==Globals.VEHICLE_TYPE_TRUCK || mat_obj.getVehicleTypeId()==Globals.VEHICLE_TYPE_BUS);
			bFirma.putLong("mechanic_id",recepcion.mechanic_id);
			bFirma.putLong("owner_id", mat_obj.getClientId());
			bFirma.putLong("workfile_id", recepcion.getWorkfileId());
			bFirma.putInt("read_only", mat_obj.getRead_only());

			// Missing level values go as -1. The CODE_NIVELES branch turns negatives back into
			// null.
			if(recepcion.getAceite()==null){
				bFirma.putDouble("aceite", -1);
			}else{
				bFirma.putDouble("aceite", recepcion.getAceite());
			}

			if(recepcion.getRefrigerante()==null){
				bFirma.putDouble("refrigerante", -1);
			}else{
				bFirma.putDouble("refrigerante", recepcion.getRefrigerante());
			}

			if(recepcion.getLimpias()==null){
				bFirma.putDouble("limpias", -1);
			}else{
				bFirma.putDouble("limpias", recepcion.getLimpias());
			}

			if(recepcion.getBateria()==null){
				bFirma.putDouble("bateria", -1);
			}else{
				bFirma.putDouble("bateria", recepcion.getBateria());
			}

			if(recepcion.getBrakeFluid()==null)
			{
				bFirma.putDouble("brakes", -1);
			}else{
				bFirma.putDouble("brakes", recepcion.getBrakeFluid());
			}

			if(recepcion.getAdblue()==null)
			{
				bFirma.putDouble("adblue", -1);
			}else{
				bFirma.putDouble("adblue", recepcion.getAdblue());
			}
			if(recepcion.getSecFuel()==null)
			{
				bFirma.putDouble("sec_fuel", -1);
			}else{
				bFirma.putDouble("sec_fuel", recepcion.getSecFuel());
			}
			if(recepcion.getSteeringWheel()==null)
			{
				bFirma.putDouble("steering_wheel", -1);
			}else{
				bFirma.putDouble("steering_wheel", recepcion.getSteeringWheel());
			}
			if(recepcion.getRunningHours()==null)
			{
				bFirma.putDouble("runningHours", -1);
			}else{
				bFirma.putDouble("runningHours", recepcion.getRunningHours());
			}

			bFirma.putInt("vehicle_type", mat_obj.getVehicleTypeId());
			bFirma.putBoolean("validada", recepcion.getValidada());
			bFirma.putBoolean("oficial", mat_obj.getOficial());
			
			bFirma.putInt("width", recepcion.getTyreWidth());
			bFirma.putInt("aspect_ratio", recepcion.getTyreAspectRatio());
			bFirma.putInt("diameter", recepcion.getTyreDiameter());
			bFirma.putString("load_index", recepcion.getTyreLoadIndex());
			bFirma.putString("speed_rating", recepcion.getTyreSpeedRating());
			bFirma.putString("tyre_brand", recepcion.getTyreBrand());

			bFirma.putLong("workshop_id", recepcion.getWorkshopId());
			bFirma.putString("mail_firma", recepcion.getEmailFirma());
			bFirma.putString("dni_firma", recepcion.getDniFirma());
			bFirma.putString("name_firma", recepcion.getNomFirma());
			bFirma.putString("agreement_number", recepcion.getAgreementNumber());
			bFirma.putInt("rear_width", recepcion.getRearTyreWidth());
			bFirma.putInt("rear_aspect_ratio", recepcion.getRearTyreAspectRatio());
			bFirma.putInt("rear_diameter", recepcion.getRearTyreDiameter());
			bFirma.putString("rear_load_index", recepcion.getRearTyreLoadIndex());
			bFirma.putString("rear_speed_rating", recepcion.getRearTyreSpeedRating());

			// A shown car tab supplies its live damage text; otherwise the reception's stored text
			// is sent, or "" when none.
			if(fragment != null && fragment.getTag().equals("fragment-car"))
				bFirma.putString("Desperfectos", ((CarFragment)fragment).getDesperfectosLow());
			else{if(recepcion.getDesperfectos().equalsIgnoreCase("")) bFirma.putString("Desperfectos",	"");else bFirma.putString("Desperfectos", recepcion.getDesperfectosLow());}
			
			if(recepcion.getlPuntosDesperfectos()!=null)
				bFirma.putInt("num_puntos_desperfectos", recepcion.getlPuntosDesperfectos().size());
			else
				bFirma.putInt("num_puntos_desperfectos", 0);

			firma.putExtra("tipos_averia", Globals.getvActionTypes(this));
			firma.putExtra("ipvs", ipvs);
			firma.putExtra("motivos", Globals.getvRejectionReasons(this));
			firma.putExtra("damages", recepcion.getlPuntosDesperfectos());
			firma.putExtra("clients", mat_obj.clients);
			firma.putExtra("tipos_section", Globals.getvSections(this));
			bFirma.putLong("vehicle_id", mat_obj.getId());

			if (printConfig != null) firma.putExtra("print_config", printConfig);
			if (carMailConfig != null) firma.putExtra("car_mail_config", carMailConfig);
			bFirma.putLong("vehicle_client_id", recepcion.getVehicleClientId());
			// Each mandatory-checklist flag is true when the matching validation list is empty.
			bFirma.putBoolean("mandatory_checklists_answered", ipvs_obligatorios.size() == 0);
			bFirma.putBoolean("mandatory_checklists_photo_answered", ipvs_photos.size() == 0);
			bFirma.putBoolean("mandatory_checklists_description_answered", ipvs_description.size() == 0);
			bFirma.putBoolean("client_status_defaulter",hasClientStatusDefaulter);
			bFirma.putBoolean("client_status_defaulter_insideRA",hasClientStatusDefaulterInsideRA);

			// A null payment method goes as -1. The signing branch maps -1 back to null.
			if(recepcion.payment_method==null)
			{
				bFirma.putDouble("payment_method", -1);
			}else{
				bFirma.putDouble("payment_method", recepcion.payment_method.intValue());
			}
			bFirma.putString("code", recepcion.code);
			bFirma.putInt("acceptance_contact_method", recepcion.acceptance_contact_method);

			firma.putExtra("subdivision_id", recepcion.subdivision_id);
			// Rentacar data is sent only when it belongs to this reception's workfile.
			if (mat_obj.getRentacar()!=null && mat_obj.getRentacar().getRentacar_workfile_id() == recepcion.getWorkfileId())
				bFirma.putParcelable("rentacar", mat_obj.getRentacar());
			bFirma.putShort("workfile_type", recepcion.workfile_type);
			bFirma.putBoolean("workfile_type_can_have_nor", recepcion.worfile_type_can_have_nor);
			bFirma.putLong("planning_column_id", recepcion.getPlanning_column_id());
			firma.putExtra("branchVatTypes", branchVatTypes);
			firma.putExtra("planningList", recepcion.getPlanningList());
			firma.putExtra("workshopList", recepcion.getBranchWorkshops());
			firma.putExtras(bFirma);
			startActivityForResult(firma, 25);
		}
	}
	
	/**
	 * Kits of one checklist detail. The VAT list is ordered for action type 1.
	 */
	public void showkits(String ID_IPV_DETALLE){
		if (!bKitsShown) {
			bKitsShown = true;
			Intent kits = new Intent(MainActivity.this, Kits.class);
			kits.putExtra("IDKITS", "0");
			kits.putExtra("ID_RA_RECEPCION", recepcion.getId());
			kits.putExtra("FINALIZADA", !recepcion.isEditable());
			kits.putExtra("ID_IPV_DETALLE", ID_IPV_DETALLE);
			kits.putExtra("fleet", mat_obj.getFleet());
			kits.putExtra("workfile_id", recepcion.getWorkfileId());
			kits.putExtra("subdivision_id", recepcion.subdivision_id);
			kits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, (long)1));
			startActivityForResult(kits, Globals.CODE_LOAD_KITS);
		}
	}

	/**
	 * The request code 8 matches the branch that hands the comment back to the checklist fragment.
	 */
	public void showInfoDetalle(int pos, String s) {
		if (openfirst) {
			openfirst = false;
			Intent comen = new Intent(MainActivity.this, ifs.ra.activities.Informacion.class);
			comen.putExtra("COMEN", s);
			comen.putExtra("Position", pos);
			comen.putExtra("FINALIZADA", !recepcion.isEditable());

			startActivityForResult(comen, 8);
		}
	}
	/**
	 * Stores the position and text, then saves damages. The comment screen opens from the damages
	 * answer.
	 */
	public void showInfoDamage(int pos, String s) {
		damage_pos = pos;
		damage_obs = s;
		bShowDamageComments = true;
		updateDamages(false);
	}
	/**
	 * Clears the pending flag so the next damages answer does not reopen it.
	 */
	public void doShowInfoDamage(int pos, String s) {
		Intent comen = new Intent(this, ifs.ra.activities.Informacion.class);
		comen.putExtra("COMEN", s);
		comen.putExtra("pos", pos);
		comen.putExtra("FINALIZADA", !recepcion.isEditable());

		startActivityForResult(comen, Globals.CODE_DAMAGE_COMMENTS);
		bShowDamageComments = false;
	}

	/**
	 * Workfile comments, guarded by openfirst until CODE_COMMENTS returns.
	 */
	public void showComments() {
		if (openfirst) {
			openfirst = false;
			Intent comen = new Intent(MainActivity.this, CommentActivity.class);

			comen.putExtra("ref_id", recepcion.getWorkfileId());
			comen.putExtra("source", (short) 0);
			comen.putExtra("branch_id", recepcion.getIdEmpresa());

			startActivityForResult(comen, Globals.CODE_COMMENTS);
		}
	}

	public void showInternalComments(String s) {
		Intent comen = new Intent(MainActivity.this, ifs.ra.activities.Informacion.class);
		comen.putExtra("COMEN", s);
		comen.putExtra("FINALIZADA", !recepcion.isEditable());
		comen.putExtra("title", getString(R.string.title_internal_comments));

		startActivityForResult(comen, Globals.CODE_INTERNAL_COMMENTS);
	}

	/**
	 * Gallery for one checklist mark, keyed by the mark id.
	 */
	public void showMediaDetail(int pos, Long checklist_mark_id) {
		Intent media = new Intent(MainActivity.this, MediaGallery.class);

		media.putExtra("infopicture", getinfopicture());
		media.putExtra("ref_id", checklist_mark_id);
		media.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		media.putExtra("FINALIZADA", !recepcion.isEditable());
		media.putExtra("Position", pos);
		media.putExtra("title", MainActivity.this.getResources().getString(R.string.title_checklist_media_mark));
		media.putExtra("source", Globals.MediaSource.Checklist.Value);

		startActivityForResult(media, Globals.CODE_SHOW_MEDIA);
	}

	/**
	 * Stores the damage, then saves damages first so the gallery opens with the point's server id.
	 */
	public void showMediaDamage(int pos, Long id_damage, String damage_name) {
		damage_pos = pos;
		damage_id = id_damage;
		menu_title = damage_name;
		bShowDamageMedia = true;
		updateDamages(false);
	}
	public void doShowMediaDamage(int pos, Long id_point, String damage_name) {
		Intent media = new Intent(this, MediaGallery.class);

		media.putExtra("infopicture", getinfopicture());
		media.putExtra("ref_id", id_point);
		media.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		media.putExtra("FINALIZADA", !recepcion.isEditable());
		media.putExtra("Position", pos);
		media.putExtra("title", damage_name);
		media.putExtra("source", Globals.MediaSource.Damages.Value);

		startActivityForResult(media, Globals.CODE_SHOW_MEDIA);
		bShowDamageMedia = false;
	}

	/**
	 * Needs a valid reception and a vehicle. For a read-only vehicle both read-only extras go on
	 * the intent; otherwise read-only follows the reception's editability.
	 */
	private void showClientData() {
		if (CheckValidData(sMatricula) && !bClientDataShown) {
			if (mat_obj != null) {
				bClientDataShown = true;
				Intent infoclient = new Intent(MainActivity.this, Infodatoscliente.class);

				infoclient.putExtra("IDCLIENTE", mat_obj.getClientId());
				infoclient.putExtra("ClientNombre", mat_obj.getFirstname());
				infoclient.putExtra("ClientEmpresa", mat_obj.getCompany());
				infoclient.putExtra("ClientPoblacion", mat_obj.getCity());
				infoclient.putExtra("ClientCP", mat_obj.getPostalCode());
				infoclient.putExtra("ClientProvincia", mat_obj.getState());
				infoclient.putExtra("ClientCountry", mat_obj.getCountry());
				infoclient.putExtra("ClientMovil", mat_obj.getMobile());
				infoclient.putExtra("ClientCif", mat_obj.getVatNumber());
				infoclient.putExtra("ClientApellido1", mat_obj.getLastname());
				infoclient.putExtra("ClientApellido2", mat_obj.getSecondlastname());
				infoclient.putExtra("ClientTelefono", mat_obj.getTelephone());
				infoclient.putExtra("ClientDireccion", mat_obj.getAddress());
				infoclient.putExtra("ClientAddress_extension", mat_obj.getAddress_extension());
				infoclient.putExtra("ClientMail", mat_obj.getMail());
				infoclient.putExtra("ClientLang", mat_obj.lang);
				infoclient.putExtra("ClientContactMethod", mat_obj.contact_method);
				infoclient.putExtra("ClientSendCommercial", mat_obj.send_commercial);
				infoclient.putExtra("client_comments", mat_obj.client_comments);
				infoclient.putExtra("CodeMotorType", mat_obj.getCodeMotorType());
				infoclient.putExtra("contact_method_mail", mat_obj.contact_method_mail);
				infoclient.putExtra("contact_method_telephone", mat_obj.contact_method_telephone);
				infoclient.putExtra("contact_method_sms", mat_obj.contact_method_sms);
				infoclient.putExtra("contact_method_postal_mail", mat_obj.contact_method_postal_mail);
				infoclient.putExtra("contact_method_whatsapp", mat_obj.contact_method_whatsapp);
				infoclient.putExtra("client_type", mat_obj.client_type);

				Bundle bdatos = new Bundle();

				bdatos.putString("matricula", mat_obj.getPlate());
				bdatos.putString("id_matricula", String.valueOf(mat_obj.getId()));
				bdatos.putString("modelo_taller", mat_obj.getTechnicalModel());
				bdatos.putString("marca", mat_obj.getBrand());
				bdatos.putString("modelo", mat_obj.getModel());
				bdatos.putLong("model_id", mat_obj.getModelId());
				bdatos.putString("bastidor", mat_obj.getVin());
				bdatos.putString("color", mat_obj.getColor());
				bdatos.putString("fechamatriculacion", mat_obj.getPlateDate());
				bdatos.putString("production_date",mat_obj.getProduction_date());
				bdatos.putString("codigomotor", mat_obj.getMotorCode());
				bdatos.putString("vehicle_comments", mat_obj.vehicle_comments);
				bdatos.putString("id_empresa", sIdEmpresa);
				bdatos.putInt("fleet", mat_obj.getFleet());
				bdatos.putInt("vehicle_type_id", mat_obj.getVehicleTypeId());
				bdatos.putInt("model_year", mat_obj.getModelYear());
				bdatos.putLong("warranty_date", mat_obj.getWarrantyDate());
				bdatos.putLong("warranty_extension_date", mat_obj.getWarrantyExtensionDate());
				bdatos.putLong("birth_date", mat_obj.getBirth_date());
				bdatos.putString("reception_id", recepcion.getId());
				bdatos.putLong("brand_id", mat_obj.getBrandId());
				bdatos.putLong("company_id", recepcion.getIdEmpresa());
				bdatos.putLong("ClientCountryId", mat_obj.getCountryId());
				bdatos.putLong("MotorTypeId", mat_obj.getMotorTypeId());

				if (mat_obj.getRead_only() == 1) {
					infoclient.putExtra("readonly", true);
					infoclient.putExtra("readOnlyClient", true);
				} else
					bdatos.putBoolean("readonly", !recepcion.isEditable());

				infoclient.putExtra("marcas", Globals.getvBrands());
				infoclient.putExtras(bdatos);

				startActivityForResult(infoclient, Globals.CODE_INFO_CLIENTE);
			}
		}
	}

    /**
     * The levels screen gets the whole reception. Its answer writes the levels back and saves.
     */
    public void showNiveles() {
        if (!bNivelesShown && this.mat_obj != null) {
            bNivelesShown = true;

            final Intent intent = new Intent(this, Niveles.class);
            final Bundle bundle = new Bundle();

            bundle.putParcelable("recepcion", recepcion);

            if (mat_obj != null) {
                bundle.putInt("vehicle_type", mat_obj.getVehicleTypeId());
            } else {
                bundle.putInt("vehicle_type", 1);
            }

            intent.putExtras(bundle);

            startActivityForResult(intent, Globals.CODE_NIVELES);
        }
    }

    /**
     * Title is the deferred sales title followed by the brand; requires a loaded vehicle.
     */
    public void showCustomNotification() {

        if (!bCustomnotificationShown) {
            bCustomnotificationShown = true;
            final Intent intent = new Intent(this, Custom_notifications.class);
            intent.putParcelableArrayListExtra("customnotification", recepcion.getCustomnotification());
            intent.putExtra("title", getString(R.string.title_modal_deferred_sales) + " " + mat_obj.getBrand().toString());
            startActivityForResult(intent, Globals.CODE_CUSTOM_NOTIFICATION);
        }

    }

    public void showCampanas() {
        if (!bCampanasShown) {
            bCampanasShown = true;

            final Intent intent = new Intent(this, Campanas.class);
            intent.putExtra("campanas", recepcion.getCampanas());
            startActivityForResult(intent, Globals.CODE_CAMPANAS);
        }
    }

    /**
     * Hands Warnings everything validation gathered. OK continues the signature flow in
     * CODE_WARNINGS; cancel releases the signature button.
     */
    private void showWarnings() {
        final Intent intent = new Intent(MainActivity.this, Warnings.class);
        intent.putExtra("campanas", recepcion.getCampanas());
        intent.putExtra("custom_notifications", recepcion.getCustomnotification());
        intent.putExtra("ipvs", ipvs_obligatorios);
        intent.putExtra("ipvs_photos", ipvs_photos);
        intent.putExtra("ipvs_description", ipvs_description);
        intent.putExtra("stocks", stocks);
        intent.putExtra("manual_kits_stocks", manual_kits_stocks);
        intent.putExtra("tyreStocks", tyreStocks);
        intent.putExtra("commercial_notifications", commercialNotifications);
        intent.putExtra("campanesError", bCampaingsServerError);
        intent.putExtra("hasNulls", bStockHasNulls);
        intent.putExtra("mandatory_fields_errors", recepcion.mandatory_fields_errors);
        intent.putExtra("client_status", recepcion.client_status);
        startActivityForResult(intent, Globals.CODE_WARNINGS);
    }

    public void unnamedSetName(final int action_index) {

        if (recepcion.getAverias().get(action_index).getAveria().equals("")) {
            recepcion.getAverias().get(action_index).setAveria("Action:@" + Integer.toString(action_index));
        }

    }

    public boolean isUnnamed(final int action_index) {

        boolean was_unnamed;

        was_unnamed = (recepcion.getAverias().get(action_index).getAveria().equals("Action:@" + Integer.toString(action_index)));

        return was_unnamed;
    }

    /**
     * Records the position and saves actions when no save is in flight. The save answer opens
     * ManualKits for the saved action. If a save is already running, the flag waits for that
     * answer.
     */
    public void showKitsManual(int pos) {
        if (!bKitsManualShown) {

            bKitsManualShown = true;
            averia_pos = pos;

            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(MainActivity.this, MainActivity.this);
                handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
                handlerUpdateAverias.setAverias(recepcion.getAverias());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Forces a damage save; its answer opens the GT screen for the damage.
     */
    public void showDamageGT(final Integer pos, final String damage_title) {
        damage_pos = pos;
        this.damage_title = damage_title;
        bShowDamageGT = true;
        bDesperfectosHasChanged = true;
        updateDamages(false);
    }

    /**
     * Saves actions first. The answer opens GT with the action's server id.
     */
    public void showGTEstimate(int pos) {
        if (!bGTShown) {
            bGTShown = true;
            averia_pos = pos;

            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(MainActivity.this, MainActivity.this);
                handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
                handlerUpdateAverias.setAverias(recepcion.getAverias());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Forces a damage save; its answer opens the DAT screen for the damage.
     */
    public void showDamageDAT(final Integer pos, final String damage_title) {
        damage_pos = pos;
        this.damage_title = damage_title;
        bShowDamageDAT = true;
        bDesperfectosHasChanged = true;
        updateDamages(false);
    }

    /**
     * Saves actions first. The answer opens DAT with the action's server id.
     */
    public void showDAT(int pos) {
        if (!bDATShown) {
            bDATShown = true;
            averia_pos = pos;

            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(MainActivity.this, MainActivity.this);
                handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
                handlerUpdateAverias.setAverias(recepcion.getAverias());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * GT for a damage starts from an empty estimate with zero prices. The accounting type comes
     * from the first action's type, or -1 when there are no actions.
     */
    private void doShowDamageGT() {
        if (openfirst) {
            openfirst = false;
            final Intent gt = new Intent(this, GTEstimateV2.class);
            gt.putExtra("damage_action_name", damage_title);
            gt.putExtra("finalizada", !recepcion.isEditable());
            gt.putExtra("ref_id", Long.valueOf(recepcion.getId()));
            gt.putExtra("damage_id", damage_id);
            gt.putExtra("tipo", (recepcion.getAverias().size() > 0) ? Globals.DefaultValueForAccounting_type(MainActivity.this, 0, recepcion.getAverias().get(0).getTipo()) : -1);
            gt.putExtra("source", 6);
            gt.putExtra("subdivision_id", recepcion.subdivision_id);
            gt.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(1L)));
            gt.putExtra("branch_id", recepcion.getIdEmpresa());
            WFGT obj = new WFGT();
            obj.setSparepartsPrice(0.0);
            obj.setLaboursPrice(0.0);
            obj.setPaintPrice(0.0);
            gt.putExtra("wfgt", obj);

            startActivityForResult(gt, Globals.CODE_GT);
        }

    }

    /**
     * Reuses the action's saved estimate when it has an id above 0; otherwise it starts an empty
     * one linked to the action.
     */
    public void doShowGT(final long action_id) {
        final Intent gt = new Intent(this, GTEstimateV2.class);
        gt.putExtra("pos", averia_pos);
        gt.putExtra("finalizada", !recepcion.isEditable());
        gt.putExtra("ref_id", Long.valueOf(recepcion.getId()));
        gt.putExtra("action_id", action_id);
        gt.putExtra("Averias", averia_pos);
        gt.putExtra("fromAverias", true);
        gt.putExtra("source", 0);
        gt.putExtra("subdivision_id", recepcion.subdivision_id);
        gt.putExtra("branch_id", recepcion.getIdEmpresa());
        gt.putExtra("tipo", (recepcion.getAverias().size() > 0) ? Globals.DefaultValueForAccounting_type(MainActivity.this, 0, recepcion.getAverias().get(0).getTipo()) : -1);

        if (recepcion.getAverias().get(averia_pos) != null && recepcion.getAverias().get(averia_pos).getWFGT() != null && recepcion.getAverias().get(averia_pos).getWFGT().getId() > 0) {
            gt.putExtra("wfgt", recepcion.getAverias().get(averia_pos).getWFGT());
        } else {
            WFGT obj = new WFGT();
            obj.setSparepartsPrice(0.0);
            obj.setLaboursPrice(0.0);
            obj.setPaintPrice(0.0);
            obj.setActionId(action_id);
            gt.putExtra("wfgt", obj);
        }

        gt.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(recepcion.getAverias().get(averia_pos).getTipo().longValue())));

        startActivityForResult(gt, Globals.CODE_GT);
    }

    /**
     * Same choice as doShowGT for the DAT record: reuse a saved one or start empty.
     */
    public void doShowDAT(final long action_id) {
        final Intent intent = new Intent(this, DATIberica.class);
        intent.putExtra("pos", averia_pos);
        intent.putExtra("finalizada", !recepcion.isEditable());
        intent.putExtra("vehicle_id", Long.valueOf(mat_obj.getId()));
        intent.putExtra("ref_id", Long.valueOf(recepcion.getId()));
        intent.putExtra("action_id", action_id);
        intent.putExtra("Averias", averia_pos);
        intent.putExtra("fromAverias", true);
        intent.putExtra("source", 0);
        intent.putExtra("subdivision_id", recepcion.subdivision_id);
        intent.putExtra("branch_id", recepcion.getIdEmpresa());
        intent.putExtra("tipo", (recepcion.getAverias().size() > 0) ? Globals.DefaultValueForAccounting_type(MainActivity.this, 0, recepcion.getAverias().get(0).getTipo()) : -1);

        if (recepcion.getAverias().get(averia_pos) != null && recepcion.getAverias().get(averia_pos).wfdat != null && recepcion.getAverias().get(averia_pos).wfdat.getId() > 0) {
            intent.putExtra("wfdat", recepcion.getAverias().get(averia_pos).wfdat);
        } else {
            WFDATIberica obj = new WFDATIberica();
            obj.setSparepartsPrice(0.0);
            obj.setLaboursPrice(0.0);
            obj.setActionId(action_id);
            intent.putExtra("wfdat", obj);
        }

        startActivityForResult(intent, Globals.CODE_DAT);
    }

    /**
     * DAT for a damage, built like doShowDamageGT with an empty record.
     */
    private void doShowDamageDAT() {
        if (openfirst) {
            openfirst = false;
            final Intent gt = new Intent(this, DATIberica.class);
            gt.putExtra("damage_action_name", damage_title);
            gt.putExtra("finalizada", !recepcion.isEditable());
            gt.putExtra("ref_id", Long.valueOf(recepcion.getId()));
            gt.putExtra("damage_id", damage_id);
            gt.putExtra("source", 6);
            gt.putExtra("subdivision_id", recepcion.subdivision_id);
            gt.putExtra("branch_id", recepcion.getIdEmpresa());
            gt.putExtra("tipo", (recepcion.getAverias().size() > 0) ? Globals.DefaultValueForAccounting_type(MainActivity.this, 0, recepcion.getAverias().get(0).getTipo()) : -1);
            WFDATIberica obj = new WFDATIberica();
            obj.setSparepartsPrice(0.0);
            obj.setLaboursPrice(0.0);
            gt.putExtra("wfdat", obj);

            startActivityForResult(gt, Globals.CODE_DAT);
        }

    }

    /**
     * An action without manual kits gets a new zero-priced kit, named after the action unless the
     * action is still a placeholder. Otherwise the first manual kit is edited.
     */
    private void doShowManualKit(int pos, Long actionId, Long actionType) {
        final Intent kits = new Intent(this, ManualKits.class);
        kits.putExtra("pos", pos);
        kits.putExtra("action_id", actionId);
        kits.putExtra("finalizada", !recepcion.isEditable());
        kits.putExtra("ref_id", Long.valueOf(recepcion.getId()));
        kits.putExtra("source", 0);
        kits.putExtra("subdivision_id", recepcion.subdivision_id);
        kits.putExtra("workfile_id", Long.valueOf(recepcion.getWorkfileId()));
        kits.putExtra("branch_id", recepcion.getIdEmpresa());
        kits.putExtra("action_type", actionType);

        if (recepcion.getAverias().get(pos) != null && recepcion.getAverias().get(pos).getKitsManual() != null && recepcion.getAverias().get(pos).getKitsManual().size() == 0) {
            final KitManual obj = new KitManual();
            obj.setPvpMat(0.0);
            obj.setPvpRef(0.0);

            if (!this.isUnnamed(pos)) {
                obj.setDescripcion(recepcion.getAverias().get(pos).getAveria());
            }

            obj.setIdAveria(actionId);
            kits.putExtra("manual_kit", obj);
        } else {
            kits.putExtra("manual_kit", recepcion.getAverias().get(pos).getKitsManual().get(0));
        }

        kits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(recepcion.getAverias().get(pos).getTipo().longValue())));

        startActivityForResult(kits, Globals.CODE_KITS_MANUAL);
    }

    /**
     * A saved action is used by its position. An unsaved one is replaced by the first action with
     * id 0. Actions are saved first, and the answer opens the section screen.
     */
    public void showActionSectionType(final int pos) {

        if (!bActionSectionTypeShown) {
            bActionSectionTypeShown = true;

            if (recepcion.getAverias().get(pos).getId() > 0) {
                averia_pos = pos;
                action_pos = pos;
            } else {
                /* has no id (yet) */

                for (int idx1 = 0, size = recepcion.getAverias().size(); idx1 < size; idx1++) {

                    if (recepcion.getAverias().get(idx1).getId() == 0) {
                        averia_pos = idx1;
                        action_pos = idx1;
                        break;
                    }
                }
            }

            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(MainActivity.this, MainActivity.this);
                handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
                handlerUpdateAverias.setAverias(recepcion.getAverias());
                handlerUpdateAverias.start();
            }

        }
    }

    /**
     * Action types and sections come from the main fragment when it is shown; otherwise those
     * lists are left out.
     */
    private void doShowActionSectionType(final int pos) {
        final Intent intent = new Intent(this, ActionSectionType.class);
        final Bundle bundle = new Bundle();
        Averia action = recepcion.getAverias().get(pos);
        BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

        if (fragment != null) {
            if (fragment.getTag().equals("fragment-main")) {
                MainFragment mainFragment = (MainFragment) fragment;
                bundle.putParcelableArrayList("tipos_averia", mainFragment.listatipoaveria);
                bundle.putParcelableArrayList("sections", mainFragment.actionsectionlist);
            }
        }

        bundle.putInt("action_pos", pos);
        bundle.putInt("tipo_averia_id", action.getTipo());

        if (action.getSection() != null) {
            bundle.putLong("section_type_id", action.getSection());
        }

        intent.putExtras(bundle);

        startActivityForResult(intent, Globals.CODE_ACTION_SECTION);
    }

    /**
     * Mandatory-actions mode uses the per-action negotiation screen. Both screens use the same
     * request code.
     */
    private void showNegociacion() {
        if (Globals.getvMandatoryActions() == 1) {
            showActionsNegotiation();
        } else {
            final Intent intent = new Intent(this, Negociacion.class);
            intent.putExtra("id_recepcion", recepcion.getId());
            intent.putExtra("motivos", Globals.getvRejectionReasons(this));
            intent.putExtra("tipos_averia", Globals.getvActionTypes(this));
            intent.putExtra("fleet", mat_obj.getFleet());
            intent.putExtra("reception_editable", recepcion.isEditable());
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("id_empresa", recepcion.getIdEmpresa());
            intent.putExtra("branchVatTypes", branchVatTypes);
            startActivityForResult(intent, Globals.CODE_NEGOCIACION);
        }

    }

    private void showActionsNegotiation() {
        final Intent intent = new Intent(this, ActionsNegotiation.class);
        intent.putExtra("ref_id", recepcion.getId());
        intent.putExtra("rejection_reasons", Globals.getvRejectionReasons(this));
        intent.putExtra("action_types", Globals.getvActionTypes(this));
        intent.putExtra("fleet", mat_obj.getFleet());
        intent.putExtra("reception_editable", recepcion.isEditable());
        startActivityForResult(intent, Globals.CODE_NEGOCIACION);
    }

    /**
     * General tyres screen for the reception. The result sets the header flag from the selected
     * count.
     */
    public void showTyres() {
        if (!bTyresShown) {
            bTyresShown = true;
            final Intent intent = new Intent(this, Tyres.class);
            intent.putExtra("id_reception", recepcion.getId());
            intent.putExtra("finalizada", !recepcion.isEditable());
            intent.putExtra("width", recepcion.getTyreWidth());
            intent.putExtra("aspect_ratio", recepcion.getTyreAspectRatio());
            intent.putExtra("diameter", recepcion.getTyreDiameter());
            intent.putExtra("invierno", recepcion.getInvierno());
            intent.putExtra("load_index", recepcion.getTyreLoadIndex());
            intent.putExtra("speed_rating", recepcion.getTyreSpeedRating());
            intent.putExtra("tyre_brand", recepcion.getTyreBrand());
            intent.putExtra("tyreBrands", tyreBrands);
            intent.putExtra("workfile_id", recepcion.getWorkfileId());
            intent.putExtra("reception_actions", recepcion.getAverias());
            intent.putExtra("truck", (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK));
            intent.putExtra("no_filter_brand", (recepcion.getTyresAvailable() == 2));
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("branchVatTypes", branchVatTypes);
            startActivityForResult(intent, Globals.CODE_TYRES);

        }
    }

    /**
     * The vehicle id is parsed from the reception's vehicle id string.
     */
    public void showDeferred() {
        if (!bDeferredShown) {
            bDeferredShown = true;

            final Intent intent = new Intent(this, DeferredSales.class);
            intent.putExtra("id_recepcion", recepcion.getId());
            intent.putExtra("vehicle_id", Long.parseLong(recepcion.getIdMatricula()));
            intent.putExtra("finalizada", !recepcion.isEditable());
            intent.putExtra("motivos", Globals.getvRejectionReasons(this));
            intent.putExtra("tipos_averia", Globals.getvActionTypes(this));
            intent.putExtra("editable", recepcion.isEditable());
            startActivityForResult(intent, Globals.CODE_DEFERRED_SALES);
        }
    }

    /**
     * Sends the push token with the logout so the server can drop it. The global marker stays set
     * until the request fails.
     */
    private void LogoutStart() {
        handlerLogout = new SyncHandlerLogout(MainActivity.this, MainActivity.this);
        handlerLogout.setNotificationToken(Globals.getvFirebaseNotificationToken(MainActivity.this));
        handlerLogout.start();
        Globals.isLoginOut = true;
        progressDialog = Utils.showNewProgressDialog(MainActivity.this, progressDialog, getResources().getString(R.string.cerrando));
    }

    /**
     * Valid means the reception id is non-null, non-empty and not "0".
     */
    private Boolean CheckValidData(String info) {
        if (recepcion == null || recepcion.getId() == null || recepcion.getId().isEmpty() || recepcion.getId().compareTo("0") == 0) {
            return false;
        }
        return true;
    }
	
	/**
	 * Routes every sub-screen answer by request code. Most branches update recepcion or mat_obj,
	 * refresh the shown fragment, release their guard flag, and often start a save.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs first for every result, so a session error is handled whatever the request.
		Utils.checkResult(this, resultCode, logout); // Controlamos el resultado
														// recibido
		
		if ((resultCode == RESULT_OK || resultCode == RESULT_CANCELED) && bFirmaShown) {
			// After the report was shown, any OK or cancel result releases the signature and
			// gallery guards.
			bRecorridoShown = false;
			btnFirmaClick = false;
			bGaleriaShown = false;
			bAgendaReception = false;
		}
		
		if (requestCode == Globals.CODE_CUSTOM_NOTIFICATION) { // Notificaciones personalizadas
			bCustomnotificationShown = false;
		}
		else if (requestCode == Globals.CODE_INFO_CLIENTE) { // Nuevo cliente
			// The client screen returns edited client and vehicle data. It is copied into mat_obj
			// field by field, and the header is refreshed.
			bClientDataShown = false;
			if (data != null) {
				Bundle cliente = data.getExtras();

				// The client id is replaced only when a positive id comes back.
				if (cliente.containsKey("client_id") && cliente.getLong("client_id") > 0) {
					Long id = cliente.getLong("client_id");
					mat_obj.setClientId(id);
				}
				mat_obj.client_type = cliente.getShort("client_type");
				mat_obj.setFirstname(cliente.getString("vcf1"));
				// Surnames are kept only for client type 0; other types clear them.
				if (mat_obj.client_type == 0) {
					mat_obj.setLastname(cliente.getString("vapellido1"));
					mat_obj.setSecondlastname(cliente.getString("vapellido2"));
				} else {
					mat_obj.setLastname("");
					mat_obj.setSecondlastname("");
				}
				mat_obj.setTelephone(cliente.getString("vTelefono"));
				// For the two DMS types named here the screen also returns plate, model and damage
				// image data. These go into the vehicle and the shown fragment.
				if (Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || 
						Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) {
					tvcliente.setText(cliente.getString("vcf1") + " " + cliente.getString("vapellido1"));
					mat_obj.setUrlDesperfectos(cliente.getString("url_damages"));
					mat_obj.setModelId(cliente.getLong("vModelId"));
					// An empty model year is stored as 0; otherwise it is parsed as an integer.
					if (Objects.equals(cliente.getString("vModelYear"), "")) {
						mat_obj.setModelYear(0);
					} else {
						mat_obj.setModelYear(Integer.parseInt(cliente.getString("vModelYear")));
					}
					mat_obj.setPlate(cliente.getString("vPlate"));
					BaseFragment fragment = (BaseFragment)getFragmentManager().findFragmentById(R.id.container);
					if (fragment != null) {
						fragment.getRecepcion().setUrlDesperfectos(mat_obj.getUrlDesperfectos());
						fragment.loadData();
					}
				} else {
					tvcliente.setText(mat_obj.getFirstname() + " " + mat_obj.getLastname());
				}
				mat_obj.setCompany(cliente.getString("vEmpresa"));

				mat_obj.setCity(cliente.getString("vPoblacion"));
				mat_obj.setPostalCode(cliente.getString("vCP"));
				mat_obj.setState(cliente.getString("vProvincia"));
				mat_obj.setCountry(cliente.getString("vCountry"));
				mat_obj.setCountryId(cliente.getLong("vCountryId"));
				mat_obj.setMobile(cliente.getString("vMovil"));
				mat_obj.setVatNumber(cliente.getString("vNif"));
				mat_obj.setAddress(cliente.getString("vDireccion"));
				mat_obj.setAddress_extension(cliente.getString("vAddress_extension"));
				mat_obj.setMail(cliente.getString("vCorreo"));
				mat_obj.setBrand(cliente.getString("vMarca"));
				mat_obj.setModel(cliente.getString("vModelo"));
				mat_obj.setTechicalModel(cliente.getString("vModelotaller"));
				mat_obj.setColor(cliente.getString("vcolor"));
				mat_obj.setVin(cliente.getString("vbastidor"));
				mat_obj.setFleet(cliente.getInt("fleet"));
				mat_obj.setMotorCode(cliente.getString("vMotorCode"));
				mat_obj.setMotorTypeId(cliente.getLong("vMotorTypeId"));
				mat_obj.lang = cliente.getString("lang");
				mat_obj.send_commercial = (short) cliente.getInt("send_commercial");
				mat_obj.contact_method = (short) cliente.getInt("contact_method");
				mat_obj.contact_method_mail = cliente.getShort("contact_method_mail");
				mat_obj.contact_method_telephone = cliente.getShort("contact_method_telephone");
				mat_obj.contact_method_sms = cliente.getShort("contact_method_sms");
				mat_obj.contact_method_postal_mail = cliente.getShort("contact_method_postal_mail");
				mat_obj.contact_method_whatsapp = cliente.getShort("contact_method_whatsapp");
				mat_obj.vehicle_comments = cliente.getString("vehicle_comments");
				mat_obj.client_comments = cliente.getString("client_comments");
				if(cliente.getLong("vBrandId") != 0){
					mat_obj.setBrandId(cliente.getLong("vBrandId"));
				}
				long license_plate_date = cliente.getLong("license_plate_date");
				// Plate, birth and warranty dates change only when a positive timestamp comes
				// back; the production date is always replaced.
				if(license_plate_date > 0) {
					mat_obj.setPlateDate(Utils.getStringDateFromTimestampNoTimeZone(license_plate_date));
				}

				long time = cliente.getLong("license_production_date");
				mat_obj.setProduction_date(Utils.getStringDateFromTimestamp(time));

				long time_birth = cliente.getLong("birth_date");
				if(time_birth > 0) {
					mat_obj.setBirth_date(time_birth);
				}

				long time_warranty = cliente.getLong("warranty_date");
				if(time_warranty > 0) {
					mat_obj.setWarrantyDate(time_warranty);
				}

				long time_warranty_extension = cliente.getLong("warranty_extension_date");
				if(time_warranty_extension > 0) {
					mat_obj.setWarrantyExtensionDate(time_warranty_extension);
				}

				tvBrand.setText(mat_obj.getBrand());
				tvmodelo.setText(mat_obj.getModel());
				tvmatricula.setText(mat_obj.getPlate());

				// Mail or VIN may have changed, so the OCW button is checked again.
				checkOCWVisibility();
			}

		}
		else if (requestCode == 25) { // Regresamos de firmar
			// Offline, the signing result is dropped and the button released.
			if (Utils.checkInternetConnection(this) == false) {
				Utils.showMessage(getString(R.string.title_no_connection_data_check_connection), getString(R.string.title_ok), this);
				btnFirmaClick = false;
			} else if (data != null) {

				// Obligamos a enviar mail puesto que se ha generado la firma
				if(resultCode == RESULT_OK){
					// Signed: the reception is finished locally, and in_envia_mail forces the next
					// save to send although the reception is finished.
					recepcion.setFinalizada(1);
					Globals.in_envia_mail = 1;
					Bundle firma = data.getExtras();

					this.recepcion.setEmailFirma(firma.getString("email"));
					this.recepcion.setFirma(firma.getString("firma"));
					this.recepcion.setDniFirma(firma.getString("dnifirma"));
					this.recepcion.setNomFirma(firma.getString("nomfirma"));
					String fechaentrega = firma.getString("fechaentrega");
					this.recepcion.setFechaEntrega(fechaentrega);
					String horaentrega= firma.getString("horaentrega");
					this.recepcion.setHoraEntrega(horaentrega);
					this.recepcion.setSubstitucion(firma.getInt("substitucion"));
					this.recepcion.setClientWaiting(firma.getInt("client_waiting"));
					this.recepcion.setTextoLegalAceptado(firma.getInt("texto_legal_aceptado"));
					this.recepcion.setPrint(firma.getBoolean("print") ? 1 : 0);
					this.recepcion.setSaveClientData(firma.getBoolean("save_client_data") ? 1 : 0);
					this.recepcion.setAgreementNumber(firma.getString("agreement_number"));
					this.recepcion.mechanic_id = firma.getLong("mechanic_id");
					this.recepcion.setPlanning_column_id(firma.getLong("planning_column_id"));
					this.recepcion.vehicle_client_id = firma.getLong("vehicle_client_id");
					if(firma.getDouble("payment_method") == -1)
					{
						this.recepcion.payment_method = null;
					}
					else
					{
						this.recepcion.payment_method = (int)firma.getDouble("payment_method");
					}
					if(firma.containsKey("print_config")) {
						this.recepcion.setPrint_config((PrintConfig) firma.getParcelable("print_config"));
					}
					if(firma.containsKey("report_mail_config")) {
						this.recepcion.reportMailConfig = (ReportMailConfig) firma.getParcelable("report_mail_config");
					}
					sTextLegal = firma.getString("textoLegal");
					this.recepcion.setWorkshopId(firma.getInt("workshop_id"));
					if (firma.containsKey("legaltext")) {
						legalTexts = firma.getParcelableArrayList("legaltext");
					}
					this.recepcion.setPrint_config((PrintConfig) firma.getParcelable("print_config"));
					this.recepcion.setModified(Utils.getCurrentDateTimeFormat(Utils.getDateTimeFormat()));

					String nor = firma.getString("nor");
					// A returned NOR is adopted only when a DMS or NOR generator is configured and
					// the value is not empty.
					if((Globals.getvDMS(this).intValue() > 0 || Globals.getvOrGenerator(this) > 0) && nor != null && !nor.equalsIgnoreCase(""))
						this.recepcion.setNor(nor);

					bDataHasChanged = true;
					bSavingData = false;
					if(firma.containsKey("acceptance_contact_method")){
						this.recepcion.acceptance_contact_method = firma.getInt("acceptance_contact_method");
					}
					if(firma.containsKey("client_signature_mobile")){
						this.recepcion.client_signature_mobile = firma.getString("client_signature_mobile");
					}
					this.recepcion.certification = firma.getString("certification");
					this.recepcion.setPlanningList((ArrayList) firma.getSerializable("planningList"));
					BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (Utils.checkInternetConnection(this) == false) {
						Utils.showMessage(getString(R.string.title_no_connection_data_check_connection), getString(R.string.title_ok), this);
					} else {
						// Saves with a loading text. The signature is still set here, so it goes
						// with the update.
						saveRecepcion(true, getString(R.string.title_sending_email), fragment, false);
					}

					// b records whether a signature was returned before the local copy is dropped;
					// it decides between the poll check and rentacar.
					boolean b = this.recepcion.getFirma() != null && !this.recepcion.getFirma().isEmpty();
					this.recepcion.setFirma("");
					
					if (fragment != null && fragment.getTag().equals("fragment-checklist")) { // Estamos en los KITS
						fragment.setMatricula(mat_obj);
						fragment.setRecepcion(this.recepcion);
					}
					
					// Actualizamos el fragment
					if (fragment != null && fragment.getTag().equals("fragment-main")) {
						fragment.setMatricula(mat_obj);
						fragment.setRecepcion(this.recepcion);
						fragment.loadData();
					} else {
						goToMainFragment();
					}

					if(b){
						checkPoll();
					}else{
						checkRentacar();
					}
				}
				else{
					// Not signed: delivery, workshop and payment choices are still kept and saved,
					// but the reception stays open.
					Bundle firma = data.getExtras();
					String fechaentrega = firma.getString("fechaentrega");
					this.recepcion.setFechaEntrega(fechaentrega);
					String horaentrega= firma.getString("horaentrega");
					this.recepcion.setHoraEntrega(horaentrega);
					this.recepcion.setSubstitucion(firma.getInt("substitucion"));
					this.recepcion.setClientWaiting(firma.getInt("client_waiting"));
					sTextLegal = firma.getString("textoLegal");
					this.recepcion.setWorkshopId(firma.getLong("workshop_id"));
					this.recepcion.mechanic_id = firma.getLong("mechanic_id");
					this.recepcion.setPlanning_column_id(firma.getLong("planning_column_id"));
					this.recepcion.vehicle_client_id = firma.getLong("vehicle_client_id");
					if(firma.getDouble("payment_method") == -1)
					{
						this.recepcion.payment_method = null;
					}
					else
					{
						this.recepcion.payment_method = (int)firma.getDouble("payment_method");
					}
					this.recepcion.setPlanningList((ArrayList) firma.getSerializable("planningList"));

					String nor = firma.getString("nor");

					if((Globals.getvDMS(this).intValue() > 0 || Globals.getvOrGenerator(this) > 0) && nor != null && !nor.equalsIgnoreCase(""))
						this.recepcion.setNor(nor);

					bDataHasChanged = true;

					// Guardamos el texto de los desperfectos seleccionados
					String des = firma.getString("desperfectos");
					if (des != null && des.length() > 0) {
						this.recepcion.setDesperfectos(des);
						bDesperfectosHasChanged = true;
					}

					// Guardamos la información
					BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					saveRecepcion(fragment, false);
					btnFirmaClick = false;
				}
			} else {
				btnFirmaClick = false;
			}
		}
		else if (requestCode == Globals.CODE_RECEPCIONES_LIST) { // Regresamos de introducir matricula

			// The agenda answers with accion: "logout", "goToExScheduler", "+" for a new
			// reception, "0" to keep the current one, or otherwise a reception id.
			bRecepcionsShown = false;
			if (data != null) {
				Bundle extras = data.getExtras();

				String accion = extras.getString("accion");
				bAgendaReception = extras.getBoolean("agenda");

				// Recogemos la empresa
				String id = extras.getString("IDEMPRESA");
				// The company changes only for a valid id and an accion other than "0".
				if (id != null && !id.equalsIgnoreCase("") && !id.equalsIgnoreCase("0")) {
					if (accion != null && !accion.equalsIgnoreCase("0")) {
						sIdEmpresa = extras.getString("IDEMPRESA");
						sEmpresa = extras.getString("NOMEMPRESA");
						tvempresa.setText(sEmpresa);
					}
				}

				if (accion != null && accion.compareTo("logout") == 0) { // Realizar
																			// Log
																			// Out
					// La accion es realizar un logout

					LogoutStart(); // Iniciamos el logout

					// Si no hay internet o tenemos problemas para realizar las
					// peticiones salimos sin esperar
					if (Utils.checkInternetConnection(this) == false || Utils.hasInternetAccess() == false) {
						// Offline or without internet access the activity closes without waiting
						// for the logout answer.
						finish(); // Destruimos la actividad
					}
				} else if (accion != null && accion.compareTo("goToExScheduler") == 0) { // ir a Exscheduler
					Intent myIntent = new Intent(this, ExScheduler.class);
					Bundle bundle = new Bundle();
					bundle.putString("IDUSUARIO", Globals.getvUserID());
					bundle.putString("IDEMPRESA", String.valueOf(Globals.getvCompanyId()));
					// The scheduler is opened for the first company in the global list.
					Empresa comp = Globals.getvCompanies().get(0);
					bundle.putString("NOMBREEMPRESA", comp.getNombre());
					bundle.putString("DIRECCIOEMPRESA", comp.getDireccion() + "\n" + comp.getCp() + " " + comp.getPoblacion() + "\n" + comp.getProvincia() + "\n" + comp.getTelefono() + "\n");
					bundle.putString("MAIL", "");
					myIntent.putExtra("empreses",Globals.getvCompanies());
					// user name
					bundle.putString("NOMBRE", Globals.getvUser());

					if (Utils.checkActivityIsFinishing(this) == false && progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					startActivity(myIntent);
					finish();
				} else { // Nos estamos fijando en una matrícula
					Vehicle vehicle = null;
					// A picked vehicle with an id above 0 becomes mat_obj and fills the header.
					if (extras.getParcelable("matricula") != null && accion != null && !accion.equalsIgnoreCase("0")) {

						vehicle = extras.getParcelable("matricula");
						if (vehicle != null && vehicle.getId() > 0) {
							mat_obj = extras.getParcelable("matricula");
							previous_mileage = mat_obj.previous_mileage;
							if(is600dp || Utils.getSmallDisplay43(this)){
								btnMain.setImageResource(R.drawable.dades_generals_7);
							}else{
								btnMain.setImageResource(R.drawable.dades_generals);
							}
							loadMatriculaData(mat_obj);
						}
					}

					if (vehicle != null && vehicle.getId() > 0) {

						// Eliminamos si existe información de los que se
						// nos indica
						ArrayList<String> eliminadas = extras.getStringArrayList("deleted");
						if (eliminadas != null) {
							for (int i = 0; i < eliminadas.size(); i++) {
								String idTemp = eliminadas.get(i);
								// Deleted receptions are removed from the vehicle's list, scanning
								// backwards so removals do not skip entries.
								for (int j = mat_obj.getRecepciones().size() - 1; j >= 0; j--) {
									Recepcion recTemp = mat_obj.getRecepciones().get(j);
									if (recTemp.getId().equalsIgnoreCase(idTemp)) {
										mat_obj.getRecepciones().remove(j);
									}
								}
							}
						}

						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						// The wheels fragment's save flag is cleared before another reception is
						// loaded into the screen.
						if(fragment!= null && fragment.getTag().equals("fragment-ruedas")) {
							if(fragment instanceof MotoTyresFragment) {
								((MotoTyresFragment) fragment).bSave = false;
							} else  if(fragment instanceof TractorTyresFragment) {
								((TractorTyresFragment) fragment).bSave = false;
							}else if(fragment instanceof MultiTyresFragment) {
								((MultiTyresFragment) fragment).bSave = false;
							} else if(fragment instanceof RuedasFragment) {
							((RuedasFragment) fragment).bSave = false;
							}
						}
						// "+" creates a reception with the schedule, quotation and workfile
						// options chosen in the agenda.
						if (accion.compareTo("+") == 0) {
							// Añadir una nueva recepción
							id_schedule = extras.getLong("id_schedule");
							long quotation = data.getExtras().getLong("quotation");
							long autoreception = data.getExtras().getLong("autoreception");
							boolean discardAppPreparation = data.getExtras().getBoolean("discard_app_preparation");
							short workfileType = data.getExtras().getShort("workfile_type");
							addReception(extras.getBoolean("force_no_schedule"), quotation, autoreception, false, discardAppPreparation, workfileType);

						} else {
							// Estamos seleccionando un recepción
							loadRecepcion(accion);
						}
					}

					// "0" means the user went back without a change, so the views are enabled
					// again.
					if (accion.compareTo("0") == 0) { // Se vuelve a
														// mostrar el lastview

						toggleViews(true);
					}

				}
				loadBrandColors();
				setBrandColor();
				btnFirmaClick = false;

			} else {
				btnFirmaClick = false;
			}

		}
		else if (requestCode == Globals.CODE_OFERTAS_LIST) { // Regresamos de seleccionar las ofertas
			// The offers screen returned. Header flags change only for the general menu;
			// per-action results are merged into that action.
			bOfertasShown = false;
			if (data != null) {
				Bundle oferta = data.getExtras();
				if (oferta != null) {
					String seleccionar = oferta.getString("Ofertas");
					boolean fromAverias = oferta.getBoolean("fromAverias");

					if (fromAverias == false) { //lo trabajamos de forma normal para el menu general de ofertas
						// Actualizamos la cabecera de la recepción
						if (seleccionar != null && seleccionar.equalsIgnoreCase("T")) {
							this.recepcion.setOfertasSelected(1);
						} else {
							this.recepcion.setOfertasSelected(0);
						}
					}

					bKitsTipoAveriaShown = false;

					if (fromAverias) {

						// Recuperamos la posicion de la avería con la que se está trabajando
						int pos = oferta.getInt("Averias");

						// Recogemos la información nueva almacenada por el usuario
						ArrayList<Oferta> listOffers = oferta.getParcelableArrayList("offersAveria");

						// Merges returned offers into the action by id and importer. Zero units
						// removes an offer, and a new offer with units is added. For example an
						// action with [A×1] and a result of [A×0, B×2] ends with [B×2]. A
						// placeholder action is named after the first returned offer.
						int length = listOffers != null ? listOffers.size() : 0;


						// Con los datos obtenidos del formulario actualizamos los valores puestos por el usuario
						for (int i = length - 1; i >= 0; i--) {

							Oferta temp = listOffers.get(i);

							// Buscamos el Oferta seleccionado por el usuario en el listado general para poder saber el valor actual que tenemos
							Oferta originalOffer = null;
							int posOriginal = -1;
							for (int j = recepcion.getAverias().get(pos).getOffers().size() - 1; j >= 0; j--) {
								Oferta k = recepcion.getAverias().get(pos).getOffers().get(j);
								if (temp.getId().equals(k.getId()) && temp.getImportador() == k.getImportador()) {
									originalOffer = k;
									posOriginal = j;
									break;
								}
							}

							if (originalOffer != null) { //si existe en el listado general lo modificamos

								// Actualizamos las unidades del Oferta
								recepcion.getAverias().get(pos).getOffers().get(posOriginal).setUnidades(temp.getUnidades());

								// Si se establece a 0 unidades eliminamos el Oferta del listado
								if (temp.getUnidades() == 0) {
									recepcion.getAverias().get(pos).getOffers().remove(posOriginal);
								}

							} else if (temp.getUnidades() > 0) { // Si hemos añadido unidades
								// Es un Oferta nuevo, lo añadimos al listado

								if (isUnnamed(pos)) { // Si la avería de momento está vacia, aprovechamos para darle un nombre
									String avenom = listOffers.get(0).getDescripcionC();
									setAveriaName(pos, avenom);
								}

								// Creamos el Oferta
								Oferta art = new Oferta();
								art.setId(temp.getId());
								art.setUnidades(temp.getUnidades());
								art.setImportador(temp.getImportador());
								recepcion.getAverias().get(pos).getOffers().add(art);
								setAveriasHasChanged(true);
							}

						}


						// Si a pesar de todo la avería sigue sin nombre, la eliminamos
						if (isUnnamed(pos)) {
							recepcion.getAverias().get(pos).setDeleted(true);
							setAveriasHasChanged(true);
						}
						if (bAveriasHasChanged) {
							saveActionShowKits(-1);
						}
					} else if (oferta.containsKey("added_action") || Globals.getvMandatoryActions() == 1) {
						bAveriasHasChanged = true;
						saveActionShowKits(-1);
					}

					//comprobamos si hay que habilitar o deshabilitar la reparacion con ofertas de la cabecera
					reloadReceptionSelectedKits();
				}
			}
			
			btnFirmaClick = false;
			// Controlamos el resultado recibido
			Utils.checkResult(this, resultCode, logout);

		}
		else if (requestCode == 7) {

			// Request 7 always releases the four guards. A result other than OK saves, then
			// returns accion "0" to the caller and closes.
			bRecorridoShown = false;
			btnFirmaClick = false;
			bGaleriaShown = false;
			bAgendaReception = false;
			if (resultCode != RESULT_OK) {
				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (Utils.checkInternetConnection(this)) {
					saveRecepcion(fragment, false);
				}
			
				// Retornamos el resultado al lastview con la matricula actual
				Bundle extras = new Bundle();
				extras.putString("accion", "0");
				Intent data2 = new Intent();
				data2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				data2.putExtras(extras);
				setResult(RESULT_OK, data2);
				finish();
			}

		}
		else if (requestCode == Globals.CODE_RECORRIDOS || requestCode == Globals.CODE_SHOW_FOTOS) {
			bRecorridoShown = false;
			btnFirmaClick = false;
			bGaleriaShown = false;
			bAgendaReception = false;
		}
		else if (requestCode == Globals.CODE_LOAD_KITS) { // Regresamos de seleccionar los kits
			// Kits of a checklist detail: the checklist fragment shows the selection. Mandatory
			// mode saves actions, and kit flags and actions reload.
			bKitsShown = false;
			if (resultCode == RESULT_OK && this.recepcion.isEditable()) {
				Bundle kits = data.getExtras();
				String seleccionar = kits.getString("KITS");
				int vIdIpv = kits.getInt("vid_ipv_detalle");
				
				//Actualizamos la lista de seleccionados
				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (fragment != null && fragment.getTag().equals("fragment-checklist")) { // Estamos en los KITS
					((ChecklistFragment) fragment).refreshKitsDetalle(seleccionar);
				} 
				
				if (Globals.getvMandatoryActions() == 1) {
					bAveriasHasChanged = true;
					saveActionShowKits(-1);
				}
				
				//comprobamos si hay que habilitar o deshabilitar la reparacion con ofertas de la cabecera
				reloadReceptionSelectedKits();

				//refrescamos las averias si es desde la opcion de averias rapidas
				reloadAverias();
			}
		}
		else if (requestCode == 8) { // Regresamos de las observaciones de los kits
			// The detail comment goes back into the checklist fragment only while the reception is
			// editable.
			openfirst = true;
			if (resultCode == RESULT_OK && this.recepcion.isEditable()) {
				Bundle kits = data.getExtras();
				String seleccionar = kits.getString("COMEN");
				if (this.recepcion.isEditable()) {
					BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (fragment != null && fragment.getTag().equals("fragment-checklist")) { // Estamos en los KITS
						((ChecklistFragment) fragment).refreshKitsObs(seleccionar);
					}
				}
			}
		}
		else if (requestCode == Globals.CODE_COMMENTS) { // Comentarios de la recepción
			// The main fragment's comments button follows whether comments exist now.
			openfirst = true;
			if (resultCode == RESULT_OK && this.recepcion.isEditable()) {
				Bundle comentario = data.getExtras();
				
				if (this.recepcion.isEditable()) {
					BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (fragment != null && fragment.getTag().equals("fragment-main")) { // Estamos en la opción principal
						((MainFragment) fragment).setCommentsButtonState(comentario.getBoolean("hasComments"));
					}
				}
			}
		}
		else if (requestCode == Globals.CODE_SPEAK) {
			// Recognized speech is handed to the main fragment's dialog.
			openfirst = true;
			if (data != null) {
				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (fragment != null && fragment.getTag().equals("fragment-main")) { // Estamos en la opción principal
					((MainFragment) fragment).openSpeakDialog(data);
				}
			}
		}
		else if (requestCode == Globals.CODE_DAMAGE_COMMENTS) { // Regresamos de las observaciones de un desperfecto
			// An edited damage comment marks damages dirty, and the car tab shows the text at that
			// position.
			if (resultCode == RESULT_OK && this.recepcion.isEditable()) {
				Bundle kits = data.getExtras();
				String seleccionar = kits.getString("COMEN");
				int pos = kits.getInt("pos");

				// Estas observaciones son de un desperfecto común solicitamos guardar
				bDesperfectosHasChanged = true;

				// Actualizamos los comentarios en la lista de puntos de desperfectos
				if (this.recepcion.isEditable()) {
					BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (fragment != null && fragment.getTag().equals("fragment-car")) { // Estamos en los desperfectos
						((CarFragment) fragment).refreshDamageComments(pos, seleccionar);
					}
				}
			}
		}
		else if (requestCode == 24) { // Regresamos despues de escoger la empresa
			// Request 24 changes only the active company id and name.
			if (data != null) {

				// Recogemos la empresa
				Bundle extras = data.getExtras();
				if (extras != null) {
					String id = extras.getString("IDEMPRESA");
					if (id != null && !id.equalsIgnoreCase("") && !id.equalsIgnoreCase("0")) {
						sIdEmpresa = extras.getString("IDEMPRESA");
						sEmpresa = extras.getString("NOMEMPRESA");
						tvempresa.setText(sEmpresa);
					}
				}
			}
		}
		else if (requestCode == Globals.CODE_KITS_TIPO) { // Regresamos de seleccionar los kits de tipo
			// Kits by type. Outside actions, the header flag of the form in TIPO is set; damages
			// update it only when the screen asks for a refresh.
			bKitsTipoShown = false;
			if (data != null) {
				Bundle kits = data.getExtras();
				boolean refresh = false;

				if (kits != null) {
					refresh = kits.getBoolean("refresh");
					int tipo = kits.getInt("TIPO");
					String seleccionar = kits.getString("KITS");
					boolean fromAverias = kits.getBoolean("fromAverias");
					long damage_id = kits.getLong("damage_id");

					if (fromAverias == false) { //lo trabajamos de forma normal para el menu general de kits
						switch (tipo) {
						case 1: // Nos encontramos en el formulario principal
							// Actualizamos la cabecera de la recepción
							if (seleccionar != null && seleccionar.equalsIgnoreCase("T")) {
								this.recepcion.setGeneralKitsSelected(1);
							} else {
								this.recepcion.setGeneralKitsSelected(0);
							}
							break;
						case 2: // Nos encontramos en el formulario de desperfectos
							if (refresh) { // Ha habido algun cambio importante y
											// hasta que no se guarde no refrescamos
								// Actualizamos la cabecera de la recepción
								if (seleccionar != null && seleccionar.equalsIgnoreCase("T")) {
									this.recepcion.setDesperfectosKitsSelected(1);
								} else {
									this.recepcion.setDesperfectosKitsSelected(0);
								}
							}
							break;
						case 3: // Nos encontramos en el formulario de ruedas
							// Actualizamos la cabecera de la recepción
							if (seleccionar != null && seleccionar.equalsIgnoreCase("T")) {
								this.recepcion.setRuedasKitsSelected(1);
							} else {
								this.recepcion.setRuedasKitsSelected(0);
							}
							break;
						default:
							break;
						}
					}


					bKitsTipoAveriaShown = false;
					if (fromAverias) {
						
						// Recuperamos la posicion de la avería con la que se está trabajando
						int pos = kits.getInt("Averias");

						// Recogemos la información nueva almacenada por el usuario
						ArrayList<KitTipo> listkits = (ArrayList<KitTipo>) kits.getSerializable("kitsAveria");

						// Merges returned kits into the action like the offers merge. When the
						// action belongs to a damage point, that point's hasKits flag follows:
						// false when a kit drops to zero, true when one is added.
						int length = listkits != null ? listkits.size() : 0;


						// Con los datos obtenidos del formulario actualizamos los valores puestos por el usuario
						for (int i = length - 1; i >= 0; i--) {

							KitTipo temp = listkits.get(i);

							// Buscamos el kit seleccionado por el usuario en el listado general para poder saber el valor actual que tenemos
							KitTipo originalKit = null;
							int posOriginal = -1;
							for (int j = recepcion.getAverias().get(pos).getKits().size() - 1; j >= 0; j--) {
								KitTipo k = recepcion.getAverias().get(pos).getKits().get(j);
								if (temp.getId().equals(k.getId()) && temp.getImportador() == k.getImportador()) {
									originalKit = k;
									posOriginal = j;
									break;
								}
							}

							if (originalKit != null) { //si existe en el listado general lo modificamos

								// Actualizamos las unidades del kit
								recepcion.getAverias().get(pos).getKits().get(posOriginal).setUnidades(temp.getUnidades());

								// Si se establece a 0 unidades eliminamos el kit del listado
								if (temp.getUnidades() == 0) {
									if (this.recepcion.getlPuntosDesperfectos()!=null){
										for (int j=0; j<lPuntosDesperfectos.size();j++){
											if (lPuntosDesperfectos.get(j).getId()==recepcion.getAverias().get(pos).ref_id){
												lPuntosDesperfectos.get(j).hasKits = false;
												break;
											}
										}
									}
									recepcion.getAverias().get(pos).getKits().remove(posOriginal);
								}

							} else if (temp.getUnidades() > 0) { // Si hemos añadido unidades
								// Es un kit nuevo, lo añadimos al listado

								if (isUnnamed(pos)) { // Si la avería de momento está vacia, aprovechamos para darle un nombre
									String avenom = listkits.get(0).getDescorta();
									setAveriaName(pos, avenom);
								}

								// Creamos el kit
								KitTipo art = new KitTipo();
								art.setId(temp.getId());
								art.setUnidades(temp.getUnidades());
								art.setImportador(temp.getImportador());
								recepcion.getAverias().get(pos).getKits().add(art);
								setAveriasHasChanged(true);
								if (this.recepcion.getlPuntosDesperfectos()!=null){
									for (int j=0; j<lPuntosDesperfectos.size();j++){
										if (lPuntosDesperfectos.get(j).getId()==recepcion.getAverias().get(pos).ref_id){
											lPuntosDesperfectos.get(j).hasKits = true;
											break;
										}
									}
								}
							}

						}

						// Si a pesar de todo la avería sigue sin nombre, la eliminamos
						if (isUnnamed(pos)) {
							recepcion.getAverias().get(pos).setDeleted(true);
							setAveriasHasChanged(true);
						}

						if (bAveriasHasChanged) {
							saveActionShowKits(-1);
						}
					} else {
						
						// A general kits result saves actions when an action was added, in
						// mandatory mode, or when it was for a damage.
						if (kits.containsKey("added_action") || Globals.getvMandatoryActions() == 1 || damage_id > 0) {
							bAveriasHasChanged = true;
							saveActionShowKits(-1);
						}
					}
					// For a damage the car tab shows the new selection, and a "T" result marks
					// damage kits as selected.
					if(damage_id > 0) {//trabajando sobre un desperfecto


						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (fragment != null && fragment.getTag().equals("fragment-car")) { // Estamos en los desperfectos

							((CarFragment) fragment).refreshDamageKits( damage_id,seleccionar.equalsIgnoreCase("T"));
							if (seleccionar.equalsIgnoreCase("T")) {
								this.recepcion.setDesperfectosKitsSelected(1);
							}
						}
					}
				}

				//actualicemos los botones de reparación según corresponda
				reloadReceptionSelectedKits();
				// Rebuilds the car tab only when refresh is true and the tab is shown.
				reloadIpvsKits(refresh);
			}
			
			btnFirmaClick = false;
		}
		else if (requestCode == Globals.CODE_NIVELES) { // Regresamos de los niveles
			// Levels are stored with negatives turned into null, and an editable reception with an
			// id is saved.
			bNivelesShown = false;
			if (data != null) {
				Bundle niveles = data.getExtras();

				if (niveles != null) {

					this.recepcion.setAceite(niveles.getDouble("aceite"));
					if (niveles.getDouble("aceite") < 0)
						this.recepcion.setAceite(null);
					this.recepcion.setRefrigerante(niveles.getDouble("refrigerante"));
					if (niveles.getDouble("refrigerante") < 0)
						this.recepcion.setRefrigerante(null);
					this.recepcion.setLimpias(niveles.getDouble("limpias"));
					if (niveles.getDouble("limpias") < 0)
						this.recepcion.setLimpias(null);
					this.recepcion.setBateria(niveles.getDouble("bateria"));
					if (niveles.getDouble("bateria") < 0)
						this.recepcion.setBateria(null);
					this.recepcion.setBrakeFluid(niveles.getDouble("brakes"));
					if (niveles.getDouble("brakes") < 0)
						this.recepcion.setBrakeFluid(null);
					this.recepcion.setAdblue(niveles.getDouble("adblue"));
					if (niveles.getDouble("adblue") < 0)
						this.recepcion.setAdblue(null);
					this.recepcion.setSecFuel(niveles.getDouble("sec_fuel"));
					if (niveles.getDouble("sec_fuel") < 0)
						this.recepcion.setSecFuel(null);
					this.recepcion.setSteeringWheel(niveles.getDouble("steering_wheel"));
					if (niveles.getDouble("steering_wheel") < 0)
						this.recepcion.setSteeringWheel(null);
					if (recepcion != null && !recepcion.getId().equalsIgnoreCase("") && this.recepcion.isEditable()) {
						bDataHasChanged = true;
						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						saveRecepcion(fragment, false);
					}
				}
			}
		}
		else if (requestCode == Globals.CODE_WARNINGS) {
			// OK from Warnings continues the signature checks in order; anything else releases the
			// signature button.
			if(resultCode == RESULT_OK){
				if(checkMileage){
					showMileageDialog();
				}else if(checkRunningHours){
					showRunningHoursDialog();
				}else if(hasNegocioacionDatos()){
					showNegociacion();
				} else {
					showReport();
				}
			}
			else{
				btnFirmaClick = false;
			}
		}
		else if (requestCode == Globals.CODE_NEGOCIACION) { // Regresamos de la negociación
				// Negotiation: actions are always saved with the planning list. An OK result flags
				// the report for after the save.
				int result = RESULT_OK;
				if (resultCode == result){
					bShowNegociacionReport = true;
				}

				handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
				handlerUpdateAverias.setId_ra_recepcion(this.recepcion.getId());
				if (this.recepcion.getPlanningList() != null && this.recepcion.getPlanningList().size() > 0)
					handlerUpdateAverias.setPlanningList(this.recepcion.getPlanningList());
				handlerUpdateAverias.start();
		}
		else if (requestCode == Globals.CODE_KITS_MANUAL) { // Regresamos de seleccionar los kits manuales de una avería
			// Manual kits: "CLEAR" drops the kits before the main fragment shows the new list. A
			// placeholder action is named after the first kit.
			if (resultCode == RESULT_OK) {
				if(data != null){
					Bundle bundle = data.getExtras();
					if(bundle != null){
						int pos =  bundle.getInt("pos");
						ArrayList<KitManual> listManual = (ArrayList<KitManual>) bundle.getSerializable("kitsmanual");
						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (fragment != null && fragment.getTag().equals("fragment-main")) { // Estamos en la opción principal

							String accion = bundle.getString("accion");

							if (accion.contentEquals("CLEAR")) {
								recepcion.getAverias().get(pos).setKitsManual(null);
							}

							// Refrescamos la información de la avería con los nuevos kits manuales seleccionados
							((MainFragment) fragment).updateAveries(pos, listManual);
						}
						
						if (isUnnamed(pos)) { //si está vacia, extraemos el nombre del kit manual seleccionado
							String avenom = listManual.get(0).getDescripcion();
							setAveriaName(pos, avenom);
						}
					}
				}
			}
			
			btnFirmaClick = false;
			bKitsManualShown = false;
		}
		else if (requestCode == Globals.CODE_TYRES) { // Seleccionar las ruedas
			// The header tyres flag follows the returned total for the general screen; per-action
			// tyres are merged by id and importer.
			bTyresShown = false;
			if (data != null) {
				Bundle ruedas = data.getExtras();
				if (ruedas != null) {
					Integer total = ruedas.getInt("tyres");
					boolean fromAverias = ruedas.getBoolean("fromAverias");
				
					if(!fromAverias){
						// Actualizamos la cabecera de la recepción

						if (total > 0) {
							this.recepcion.setTyresSelected(1);
						} else {
							this.recepcion.setTyresSelected(0);
						}
					}
					
					bKitsTipoAveriaShown = false;
					if (fromAverias) {
						// Recuperamos la posicion de la avería con la que se está trabajando
						int pos = ruedas.getInt("Averias");

						// Recogemos la información nueva almacenada por el usuario
						ArrayList<Tyre> listTyres = ruedas.getParcelableArrayList("action_tyres");

						int length = listTyres != null ? listTyres.size() : 0;

						// Con los datos obtenidos del formulario actualizamos los valores puestos por el usuario
						for (int i = length - 1; i >= 0; i--) {
							Tyre temp = listTyres.get(i);

							// Buscamos la rueda seleccionada por el usuario en el listado general para poder saber el valor actual que tenemos
							Tyre originalTyre = null;
							int posOriginal = -1;
							for (int j = recepcion.getAverias().get(pos).getTyres().size() - 1; j >= 0; j--) {
								Tyre k = recepcion.getAverias().get(pos).getTyres().get(j);
								if (temp.getId().equals(k.getId()) && temp.getImporterId() == k.getImporterId()) {
									originalTyre = k;
									posOriginal = j;
									break;
								}
							}

							// originalTyre is the list element itself, so changing it updates the
							// action in place.
							if (originalTyre != null) {
								// Actualizamos las unidades de la rueda
								originalTyre.setUnits(temp.getUnits());

								// Si se establece a 0 unidades eliminamos la rueda del listado
								if (temp.getUnits() == 0) {
									recepcion.getAverias().get(pos).getTyres().remove(posOriginal);
								}

							} else if (temp.getUnits() > 0) { // Si hemos añadido unidades
								// Es una rueda nueva, la añadimos al listado

								if (isUnnamed(pos)) { // Si la avería de momento está vacia, aprovechamos para darle un nombre
									String avenom = listTyres.get(0).getComercialName();
									setAveriaName(pos, avenom);
								}

								// Creamos la rueda
								Tyre art = new Tyre();
								art.setId(temp.getId());
								art.setUnits(temp.getUnits());
								art.setImporterId(temp.getImporterId());

								recepcion.getAverias().get(pos).getTyres().add(art);
								setAveriasHasChanged(true);
							}
						}

						// Si a pesar de todo la avería sigue sin nombre, la eliminamos
						if (isUnnamed(pos)) {
							recepcion.getAverias().get(pos).setDeleted(true);
							setAveriasHasChanged(true);
						}

						if (bAveriasHasChanged) {
							saveActionShowKits(-1);
						}
					} else {

						// A general result that added an action, or mandatory mode, marks tyres
						// selected and saves actions.
						if (ruedas.containsKey("added_action") || Globals.getvMandatoryActions() == 1) {
							bAveriasHasChanged = true;
							//forzamos a que automàticamente se establezcan a seleccionados para la reparación
							this.recepcion.setTyresSelected(1);
							saveActionShowKits(-1);
						}
					}

				}
			}
			
			btnFirmaClick = false;
		}
		else if (requestCode == Globals.CODE_DEFERRED_SALES) {
			// Header offers and tyres flags follow the returned counts; kits and manual or PPS
			// kits trigger reloads.
			bDeferredShown = false;
			userIsInteracting = false;
			if (data!=null){
				Bundle defer = data.getExtras();
				if (defer!=null){
					int ofertes = defer.getInt("ofertes");
					int tyres = defer.getInt("tyres");
					int kits = defer.getInt("kits");
					int kitsmanual = defer.getInt("kitsManual");
					int kitsppso = defer.getInt("kitsPPSO");
					
					//Ofertas
					if(ofertes>0) this.recepcion.setOfertasSelected(1);
					else this.recepcion.setOfertasSelected(0);
					
					//Kits
					if (kits>0) reloadReceptionSelectedKits(); 
					    	
					//Ruedas
					if(tyres>0) this.recepcion.setTyresSelected(1); 
					else this.recepcion.setTyresSelected(0);

					//KitsManual ó PPSO
					if(kitsmanual>0 || kitsppso>0){
						reloadAverias();
					}
					
				}
			}
		}
		else if(requestCode == Globals.CODE_GT){
			// GT result. "CLEAR" drops the estimate from the action and reloads; otherwise the
			// main fragment gets the estimate. A cancel on a placeholder action deletes it.
			openfirst = true;

			if (data != null){
				if(resultCode == RESULT_OK){
					Bundle bundle = data.getExtras();
					if(bundle != null){
						int pos =  bundle.getInt("pos");
						WFGT wfgt = bundle.getParcelable("wfgt");
						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (fragment != null && fragment.getTag().equals("fragment-main")) { // Si estamos en main, añadimos GTE
							// Actualizamos el juego de recambio
						
							String accion = bundle.getString("accion");

							if (accion.contentEquals("CLEAR")) {
								recepcion.getAverias().get(pos).setGTEstimate(null);
								recepcion.getAverias().get(pos).setWFGT(null);
								((MainFragment) fragment).updateGT(pos, null);

							}else{
								((MainFragment) fragment).updateGT(pos, wfgt);
							}
							if (fragment != null && fragment.getTag().equals("fragment-main")) { // Si estamos en main, añadimos GTE
								if (accion.contentEquals("CLEAR")) {
									reloadAverias();
								}
							}
						}

						if(bundle.getInt("damage_id") > 0){
							reloadAverias();
						}

						if (isUnnamed(pos)) { //si estaba vacia extraemos el nombre del juego gte
							String avenom = wfgt.getDescription();
							setAveriaName(pos, avenom);
						}
					}
				}
				else{
					Bundle bundle = data.getExtras();
					if(bundle != null) {
						int pos = bundle.getInt("pos");
						if (isUnnamed(pos)) { //si estaba vacia significa que se ha cancelado la selección del juego. Lo eliminamos
							recepcion.getAverias().get(pos).setDeleted(true);
							setAveriasHasChanged(true);
							reloadAverias();
						}
					}
				}
			}
			btnFirmaClick = false;
			bGTShown = false;
			bShowDamageGT = false;
		}
		else if(requestCode == Globals.CODE_DAT){
			// DAT result, handled like GT except that no clear action exists.
			openfirst = true;

			if (data != null){
				if(resultCode == RESULT_OK){
					Bundle bundle = data.getExtras();
					if(bundle != null){
						int pos =  bundle.getInt("pos");
						WFDATIberica wfdat = bundle.getParcelable("wfdat");
						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (fragment != null && fragment.getTag().equals("fragment-main")) { // Si estamos en main, añadimos DAT
							// Actualizamos el juego de recambio
							((MainFragment)fragment).updateDAT(pos, wfdat);
						}

						if(bundle.getInt("damage_id") > 0){
							reloadAverias();
						}

						if (isUnnamed(pos)) { //si estaba vacia extraemos el nombre del juego dat
							String avenom = wfdat.getDescription();
							setAveriaName(pos, avenom);
						}
					}
				}
				else{
					Bundle bundle = data.getExtras();
					if(bundle != null){
						int pos =  bundle.getInt("pos");
						if (isUnnamed(pos)) { //si estaba vacia significa que se ha cancelado la selección del juego. Lo eliminamos
							recepcion.getAverias().get(pos).setDeleted(true);
							setAveriasHasChanged(true);
							reloadAverias();
						}
					}
				}
			}
			btnFirmaClick = false;
			bDATShown = false;
			bShowDamageDAT = false;
		}
		else if(requestCode == Globals.CODE_POLLS){
			// After the poll screen the flow continues with rentacar.
			checkRentacar();
		}
		
		else if(requestCode == Globals.CODE_ACTION_INFORMATION){
			// The stored flag is set to true first. The actions reload only when the screen
			// returned false. For example a returned false differs and triggers the reload; a
			// returned true matches and does not.
			bActionInformationShown = false;
			if(data != null){
				Bundle extras = data.getExtras();
				if(extras != null){
					int pos = extras.getInt("position");
					setAveriasHasChanged(true);
					recepcion.getAverias().get(pos).setHasComment(true);
					boolean hasComments = recepcion.getAverias().get(pos).hasComment();
					if (hasComments != extras.getBoolean("hasComments")) {
						reloadAverias();
					}
				}
			}
		}
		else if(requestCode == Globals.CODE_ACTION_CAMPAIGNS){
				// Campaigns of an action. A placeholder action is named after the first campaign,
				// and if it still has no name it is deleted and reloaded.
				if(data != null){
					if(resultCode == RESULT_OK){
						Bundle bundle = data.getExtras();
						if(bundle != null){
							int pos =  bundle.getInt("position");
							ArrayList<Campana> campaigns = (ArrayList<Campana>)bundle.getSerializable("campaigns");
							BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
							if (fragment != null && fragment.getTag().equals("fragment-main")) { // Estamos en la opción principal
								// Actualizamos las campañas de la avería
								((MainFragment)fragment).updateActionCampaigns(pos, campaigns);
							}
							if(isUnnamed(pos) && campaigns.size() > 0){
								setAveriaName(pos, campaigns.get(0).getCampana());
							}
							
							if (isUnnamed(pos)) { //si sigue vacia la eliminamos
								recepcion.getAverias().get(pos).setDeleted(true);
								setAveriasHasChanged(true);
								reloadAverias();
								
							}
						}

					}
					else{
						Bundle bundle = data.getExtras();
						if(bundle != null){
							int pos =  bundle.getInt("position");
							if (isUnnamed(pos)) { //si estaba vacia significa que se ha cancelado la selección. La eliminamos
								recepcion.getAverias().get(pos).setDeleted(true);
								setAveriasHasChanged(true);
								reloadAverias();
							}
						}
					}
				}
			btnFirmaClick = false;
			bActionCampaignsShown = false;
		}
		else if(requestCode == Globals.CODE_ACTION_SECTION){
			
			// Nothing changes for a read-only reception.
			if(!this.recepcion.isEditable()){
				return;
			}
			
			if(resultCode == RESULT_OK){
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null){
						int pos = bundle.getInt("action_pos");
						int tipo = bundle.getInt("tipo_averia_id");
						long section = bundle.getLong("section_type_id");
						// The type and section apply only when pos is inside the list. The main
						// fragment then marks actions changed and redraws them.
						if(this.recepcion!=null && this.recepcion.getAverias()!=null && this.recepcion.getAverias().size() > pos && this.recepcion.getAverias().get(pos)!=null){
							this.recepcion.getAverias().get(pos).setTipo(tipo);
							this.recepcion.getAverias().get(pos).setSection(section);

							BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

							if (fragment != null && fragment.getTag().equals("fragment-main")) { //Esta en el main
								// Guardamos los cambios
								((MainFragment) fragment).setAveriasChanged(true);
								((MainFragment) fragment).loadAveries(false, -1);
							}
						}
					}
				}
			}
			btnFirmaClick = false;
			bActionSectionTypeShown = false;
			
		}
		else if(requestCode == Globals.CODE_RENTACAR){
			// After rentacar the agenda opens again.
			loadReceptions();
		}
		else if(requestCode == Globals.CODE_ACTION_BASE_ELEMENTS){

			if(!this.recepcion.isEditable()){
				return;
			}

			// OK from the base-action chooser fills the action at pos with its id, description,
			// base ids, type and section, and marks it as coming from the reception. Then the
			// actions are saved.
			if(resultCode == RESULT_OK){
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null){
						int pos = bundle.getInt("action_pos");
						long actionId = bundle.getLong("action_id");
						long actionBaseId = bundle.getLong("action_base_id");
						long importerId = bundle.getLong("importer_id");
						String avenom = bundle.getString("action_description");
						long section = bundle.getLong("section_type_id");
						int tipo = bundle.getInt("action_type_id");
						if(this.recepcion!=null && this.recepcion.getAverias()!=null && this.recepcion.getAverias().size() > pos && this.recepcion.getAverias().get(pos)!=null){
							this.recepcion.getAverias().get(pos).setId(actionId);
							this.recepcion.getAverias().get(pos).setAveria(avenom);
							this.recepcion.getAverias().get(pos).action_base_id = actionBaseId;
							this.recepcion.getAverias().get(pos).importer_id = importerId;
							this.recepcion.getAverias().get(pos).setTipo(tipo);
							this.recepcion.getAverias().get(pos).setSection(section);
							this.recepcion.getAverias().get(pos).source = (short) ActionBase.Source.Reception.Value;

							BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

							if (fragment != null && fragment.getTag().equals("fragment-main")) { //Esta en el main
								// Guardamos los cambios
								if (pos >= 0 && this.recepcion.getAverias().get(pos).getTipo() == 0) { // Esta vacio el tipo

									MainFragment fr = (MainFragment) fragment;
									if (fr.listatipoaveria.size()>0)
										this.recepcion.getAverias().get(pos).setTipo(fr.listatipoaveria.get(1).getId()); //lo dejamos como ninguno
								}
								((MainFragment) fragment).setAveriasChanged(true);
								reloadAverias();
							}
						}
					}
				}
			}
			else if(resultCode==0){
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						int pos = bundle.getInt("action_pos");
						String avenom = bundle.getString("action_description");
						Averia ave = new Averia();
						ave.setAveria(avenom);
						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (fragment != null && fragment.getTag().equals("fragment-main")) {
							((MainFragment) fragment).showSearchActions(pos,ave);
						}
					}
				}
			}
		}
	
		else if(requestCode == Globals.CODE_PPS_KITS){
			// Requires data. A placeholder action takes the first kit name when there is one, or
			// is deleted.
			Bundle extras = data.getExtras();
			String firstKitName = extras.getString("firstKitName","");
			Boolean modified = extras.getBoolean("modified",false);
			int pos = extras.getInt("position");
			
			//Si la servicio-avería no ha sido modificada es que se ha dado al botón Volver sin que haya cambios.
			//Hay que borrar la averia nueva.
			if(isUnnamed(pos) && !firstKitName.equals("")){
				setAveriaName(pos, firstKitName);
			}
			else if(isUnnamed(pos)) {
				recepcion.getAverias().get(pos).setDeleted(true);
				setAveriasHasChanged(true);
			}
			
			bPPSKitsShown = false;
			
			// Only a modified result on an editable reception refreshes the checklist detail, kit
			// flags and actions.
			if (this.recepcion.isEditable() && modified) {
				String seleccionar = extras.getString("kits");
				
				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (fragment != null && fragment.getTag().equals("fragment-checklist")) { // Estamos en los KITS
					((ChecklistFragment) fragment).refreshKitsExternalDetalle(seleccionar);
				} 
				
				reloadReceptionSelectedKits();
				reloadAverias();
			}
			
			btnFirmaClick = false;
			bActionCampaignsShown = false;
		}
		else if(requestCode == Globals.CODE_MENU_PRICING_KITS){
			// Menu-pricing kits return the same extras as PPS kits and are handled the same way.
			Bundle extras = data.getExtras();
			
			String firstKitName = extras.getString("firstKitName","");
			Boolean modified = extras.getBoolean("modified",false);
			int pos = extras.getInt("position");
			
			//Si la servicio-avería no ha sido modificada es que se ha dado al botón Volver sin que haya cambios.
			//Hay que borrar la averia nueva.
			if(isUnnamed(pos) && !firstKitName.equals("")){
				setAveriaName(pos, firstKitName);
			}
				else if(isUnnamed(pos)) {
				recepcion.getAverias().get(pos).setDeleted(true);
				setAveriasHasChanged(true);
			}
			
			bMenuPricingKitsShown = false;
			
			if (this.recepcion.isEditable() && modified) {
				String seleccionar = extras.getString("kits");
				
				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (fragment != null && fragment.getTag().equals("fragment-checklist")) { // Estamos en los KITS
					((ChecklistFragment) fragment).refreshKitsExternalDetalle(seleccionar);
				} 
				
				reloadReceptionSelectedKits();
				reloadAverias();
			}
			
			btnFirmaClick = false;
			bActionCampaignsShown = false;
		}
		else if(requestCode == Globals.CODE_SHOW_MEDIA){ // Regresamos de los archivos multimedia de un kit o desperfecto
			// The media count is given to the checklist or car fragment, whichever is shown, and
			// the actions reload.
			bKitsShown = false;
			if (resultCode == RESULT_OK && this.recepcion.isEditable()) {
				Bundle media = data.getExtras();
				Integer total = media.getInt("media");
				int pos = media.getInt("position");

				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (fragment != null && fragment.getTag().equals("fragment-checklist")) { // Estamos en los KITS
					((ChecklistFragment) fragment).refreshMediaDetalle(total);
				} else if (fragment != null && fragment.getTag().equals("fragment-car")) { // Estamos en los desperfectos
					((CarFragment) fragment).refreshDamageMedia(pos, total);
				}

				reloadAverias();
			}
		}
		else if(requestCode == Globals.CODE_SHOW_MEDIA_ACTION){
			// Requires data. On the main tab a positive count marks the action as having media, 0
			// clears the mark, and the actions reload.
			bMediaShown = false;

			Bundle extras = data.getExtras();
			int id = extras.getInt("media");
			int pos = extras.getInt("position");

					BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (fragment != null && fragment.getTag().equals("fragment-main")) { // Estamos en la opción principal
						if(pos >= 0 && id > 0){
							recepcion.getAverias().get(pos).setHasMedia(true);
						}else if(pos >= 0 && id == 0){
							recepcion.getAverias().get(pos).setHasMedia(false);
						}
						reloadAverias();
					}
				
				btnFirmaClick = false;
		}
	}

    /**
     * Makes mat_obj the current vehicle and fills the header. Online, the logo is chosen: the
     * company logo when a company colour is set, the brand logo for official vehicles, or a local
     * image. Colours are applied last.
     */
    private void loadMatriculaData(Vehicle mat_obj) {
        this.mat_obj = mat_obj;
        this.sMatricula = mat_obj.getPlate();

        tvmatricula.setText(this.mat_obj.getPlate());
        tvcliente.setText(String.format("%s %s", this.mat_obj.getFirstname(), this.mat_obj.getLastname()));
        tvBrand.setText(this.mat_obj.getBrand());
        tvmodelo.setText(this.mat_obj.getModel());

        if (Utils.checkInternetConnection(this)) {
            imgMarca.setBackgroundColor(Theme.getBrandColor());
            if (!Globals.getvColor(this).isEmpty()) {
                imgMarca.setBackgroundResource(R.drawable.background_button);
                GradientDrawable mDrawablePadding = (GradientDrawable)imgMarca.getBackground();
                mDrawablePadding.setStroke(1, Color.WHITE);
                mDrawablePadding.setColor(Color.WHITE);

                // The image URL is built from the host, the company id, width 400 and the
                // validation key, and Picasso fits it into 400x400.
                String url = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s", sIdEmpresa, 400, Globals.getvValidation_key());
                Picasso.with(this).load(Utils.getImageUrlEncode(url)).resize(400, 400).centerInside().into(imgMarca);
            } else if (mat_obj.getOficial()) {
                String url = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=apk_brand&id=%d&width=%d&validation_key=%s&importador=%d", mat_obj.getBrandId(), 400, Globals.getvValidation_key(), mat_obj.getImporterId());
                Picasso.with(this).load(Utils.getImageUrlEncode(url)).resize(400, 400).centerInside().into(imgMarca);
            } else {
                imgMarca.setImageResource(R.drawable.btnmain);
            }
            // Fetches the damage diagram ahead of time so the car tab opens quickly.
            preloadDesperfectos(mat_obj.getUrlDesperfectos());
        }
        imgMarca.setVisibility(View.VISIBLE);
        loadBrandColors();
        setBrandColor();
    }

    /**
     * Opens the agenda once until its result returns. An editable current reception is saved
     * first, and the views stay disabled while the agenda is open.
     */
    private void loadReceptions() {
        if (!bRecepcionsShown) {
            bRecepcionsShown = true;
            if (recepcion != null && !recepcion.getId().equalsIgnoreCase("") && recepcion.isEditable()) {
                saveRecepcion((BaseFragment)getFragmentManager().findFragmentById(R.id.container), false);
            }

            Intent intent = new Intent(MainActivity.this, Agenda.class);
            intent.putExtra("IDEMPRESA", sIdEmpresa);
            intent.putExtra("marcas", Globals.getvBrands());
            intent.putExtra("bastidorws", Globals.getvWsBastidor());
            intent.putExtra("empreses", empreses);
            intent.putExtra("action_types", Globals.getvActionTypes(this));
            intent.putExtra("rejection_reasons", Globals.getvRejectionReasons(this));
            // The agenda hides its back button when the current reception is finished.
            intent.putExtra("nobotonatras", recepcion.getFinalizada());
            if (mat_obj != null) {
                intent.putExtra("MATRICULA", mat_obj.getPlate().toUpperCase());
                intent.putExtra("matricula_obj", mat_obj);
                intent.putExtra("IDMATRICULA", String.valueOf(mat_obj.getId()));
            }
            intent.putExtra("IDRECEPCION", recepcion.getId());
            startActivityForResult(intent, Globals.CODE_RECEPCIONES_LIST);

            toggleViews(false);
        } else {
            btnFirmaClick = false;
        }
    }

    /**
     * Online only. Starts the create request with the agenda's options, highlights the main tab,
     * clears the damage points and shows loading. The answer builds the reception in syncDone.
     */
    private void addReception(boolean forceNoSchedule, long quotation, long autoreception, boolean deleteQuotation, boolean discardAppPrep, short workfileType) {
        if (Utils.checkInternetConnection(this)) {
            handlerAddRA = new SyncHandlerAddRA(this, this);
            handlerAddRA.setMatricula(mat_obj.getPlate());
            handlerAddRA.setId_matricula(String.valueOf(mat_obj.getId()));
            handlerAddRA.setId_empresa(sIdEmpresa);
            handlerAddRA.setId_cliente(String.valueOf(mat_obj.getClientId()));
            handlerAddRA.setId_receptor(sIdReceptor);
            handlerAddRA.setId_schedule(id_schedule);
            handlerAddRA.setForceNoSchedule(forceNoSchedule);
            handlerAddRA.setQuotation(quotation);
            handlerAddRA.setAutoreception(autoreception);
            handlerAddRA.setDeleteQuotation(deleteQuotation ? 1 : 0);
            handlerAddRA.setDiscardAppPrep(discardAppPrep ? 1 : 0);
            // A linked geolocation id is sent only when the vehicle has one and linking is on.
            if (mat_obj.last_geocar_id > 0 && mat_obj.link_geocar)
                handlerAddRA.geocar_id = mat_obj.last_geocar_id;
            handlerAddRA.setWorkfileType(workfileType);
            handlerAddRA.start();

            checkActiveFragment("fragment-main", true);
            resetDesperfectos();
            loading();
        } else {
            System.out.println("SUCCESS: ");
        }
    }

    /**
     * Offline, or for id "0", nothing happens. Otherwise recepcion becomes a placeholder holding
     * only the id until the load answer arrives.
     */
    private void loadRecepcion(String recepcion_id) {
        if (Utils.checkInternetConnection(this) && recepcion_id.compareTo("0") != 0) {
            resetDesperfectos();

            loading();
            recepcion = new Recepcion();
            recepcion.setId(recepcion_id);

            handlerGetRecepcio = new SyncHandlerGetRecepcio(this, this);
            handlerGetRecepcio.setId_ra(recepcion_id);
            handlerGetRecepcio.start();
        }
    }

    /**
     * Plain save with no loading dialog.
     */
    public void saveRecepcion(BaseFragment fragment, boolean withWheels) {
        saveRecepcion(false, "", fragment, withWheels);
    }

    /**
     * Sends no second update while one started here is still in flight: the save is asked again
     * once that update has answered. bSavingData is set just before the update handler starts.
     */
    private void saveRecepcion(boolean bShowLoading, String sTextLoading, BaseFragment fragment, boolean withWheels) {
        if (bSavingData) {
            bSaveAgain = true;
            bSaveAgainWithWheels |= withWheels;
            return;
        }
        // The fragment's saveData may touch the damage flag, so the value from before is put back.
        boolean saved = bDesperfectosHasChanged;
        checkSaveData(fragment);
        bDesperfectosHasChanged = saved;
        // An empty section name defaults to the first section and its id.
        if (recepcion.getTipoHoja() != null && recepcion.getTipoHoja().isEmpty() && Globals.getvSections(this) != null && Globals.getvSections(this).size() > 0) {
            recepcion.setTipoHoja(Globals.getvSections(this).get(0).getDescription());
            recepcion.setSectionId(Globals.getvSections(this).get(0).getId());
        }
        // Sends only for a real id with a section, and only when data changed or the reception is
        // finished.
        if ((bDataHasChanged || recepcion.getFinalizada()) && !recepcion.getId().equals("") && !recepcion.getId().equals("0") && recepcion.getTipoHoja() != null && !recepcion.getTipoHoja().isEmpty()) {
            try {
                if (recepcion.getKms().compareTo("") == 0)
                    recepcion.setKms("");

                if (recepcion.getCombustible().compareTo("") == 0)
                    recepcion.setCombustible("");

                // A finished reception is sent again only after signing, when in_envia_mail is 1,
                // which is reset once the request starts.
                if (!recepcion.getFinalizada() || Globals.in_envia_mail == 1) {
                    bSavingData = true;
                    handlerUpdateRecepcion = new SyncHandlerUpdateRecepcion(this, this);
                    handlerUpdateRecepcion.setId_ra_recepcion(recepcion.getId());
                    handlerUpdateRecepcion.setId_empresa(sIdEmpresa);
                    handlerUpdateRecepcion.setId_cliente(String.valueOf(mat_obj.getClientId()));
                    handlerUpdateRecepcion.setId_matricula(String.valueOf(mat_obj.getId()));
                    handlerUpdateRecepcion.setTipohoja(recepcion.getTipoHoja());
                    handlerUpdateRecepcion.setId_receptor(Globals.getvUserID(this));
                    handlerUpdateRecepcion.setFechaentrega(recepcion.getFechaEntrega());
                    handlerUpdateRecepcion.setHoraentrega(recepcion.getHoraEntrega());
                    handlerUpdateRecepcion.setKms(recepcion.getKms());
                    handlerUpdateRecepcion.setFecha(recepcion.getFecha());
                    handlerUpdateRecepcion.setSpareTyre(mat_obj.getSpareTyre());
                    handlerUpdateRecepcion.setMatricula(mat_obj.getPlate());
                    handlerUpdateRecepcion.setSectionId(recepcion.getSectionId());
                    handlerUpdateRecepcion.setCombustible(recepcion.getCombustible());
                    handlerUpdateRecepcion.acceptance_contact_method = recepcion.acceptance_contact_method;

                    // While acceptance goes through a contact method, the update is sent as not
                    // finished.
                    if (recepcion.acceptance_contact_method > 0)
                        handlerUpdateRecepcion.setFinalizada(false);
                    else
                        handlerUpdateRecepcion.setFinalizada(recepcion.getFinalizada());

                    handlerUpdateRecepcion.setNumero(recepcion.getNumero());
                    handlerUpdateRecepcion.setFecultimaactu(recepcion.getFecultimaactu());
                    handlerUpdateRecepcion.setEmail(recepcion.getEmailFirma());
                    handlerUpdateRecepcion.setFirma(recepcion.getFirma());
                    handlerUpdateRecepcion.setFechacaducidad(recepcion.getFechaCaducidad());
                    handlerUpdateRecepcion.setFechaaviso(recepcion.getFechaAviso());
                    handlerUpdateRecepcion.setDniFirma(recepcion.getDniFirma());
                    handlerUpdateRecepcion.setNomFirma(recepcion.getNomFirma());
                    handlerUpdateRecepcion.setSucio(recepcion.getSucio());
                    handlerUpdateRecepcion.setInvierno(recepcion.getInvierno());
                    handlerUpdateRecepcion.setNor(recepcion.getNor());
                    handlerUpdateRecepcion.setSubstitucion(recepcion.getSubstitucion());
                    // Levels left null are not sent.
                    if (recepcion.getAceite() != null)
                        handlerUpdateRecepcion.setAceite(recepcion.getAceite());
                    if (recepcion.getRefrigerante() != null)
                        handlerUpdateRecepcion.setRefrigerante(recepcion.getRefrigerante());
                    if (recepcion.getLimpias() != null)
                        handlerUpdateRecepcion.setLimpias(recepcion.getLimpias());
                    if (recepcion.getBateria() != null)
                        handlerUpdateRecepcion.setBateria(recepcion.getBateria());
                    if (recepcion.getBrakeFluid() != null)
                        handlerUpdateRecepcion.setBrakeFluid(recepcion.getBrakeFluid());
                    if (recepcion.getSecFuel() != null)
                        handlerUpdateRecepcion.setSecFuel(recepcion.getSecFuel());
                    if (recepcion.getSteeringWheel() != null)
                        handlerUpdateRecepcion.setSteeringWheel(recepcion.getSteeringWheel());
                    if (recepcion.getAdblue() != null)
                        handlerUpdateRecepcion.setAdblue(recepcion.getAdblue());
                    handlerUpdateRecepcion.setTextoLegalAceptado(recepcion.getTextoLegalAceptado());
                    handlerUpdateRecepcion.setTyreWidth(recepcion.getTyreWidth());
                    handlerUpdateRecepcion.setTyreAspectRatio(recepcion.getTyreAspectRatio());
                    handlerUpdateRecepcion.setTyreDiameter(recepcion.getTyreDiameter());
                    handlerUpdateRecepcion.setTyreLoadIndex(recepcion.getTyreLoadIndex());
                    handlerUpdateRecepcion.setTyreSpeedRating(recepcion.getTyreSpeedRating());
                    handlerUpdateRecepcion.setTyreBrand(recepcion.getTyreBrand());
                    handlerUpdateRecepcion.setPrint(recepcion.getPrint());
                    handlerUpdateRecepcion.setKeytag(recepcion.getKeytag());
                    handlerUpdateRecepcion.setWorkshopId(recepcion.getWorkshopId());
                    handlerUpdateRecepcion.setClientWaiting(recepcion.getClientWaiting());
                    handlerUpdateRecepcion.setSaveClientData(recepcion.getSaveClientData());
                    handlerUpdateRecepcion.setPrintConfig(recepcion.getPrint_config());
                    handlerUpdateRecepcion.reportMailConfig = recepcion.reportMailConfig;
                    handlerUpdateRecepcion.setAgreementNumber(recepcion.getAgreementNumber());
                    handlerUpdateRecepcion.setRearTyreWidth(recepcion.getRearTyreWidth());
                    handlerUpdateRecepcion.setRearTyreAspectRatio(recepcion.getRearTyreAspectRatio());
                    handlerUpdateRecepcion.setRearTyreDiameter(recepcion.getRearTyreDiameter());
                    handlerUpdateRecepcion.setRearTyreLoadIndex(recepcion.getRearTyreLoadIndex());
                    handlerUpdateRecepcion.setRearTyreSpeedRating(recepcion.getRearTyreSpeedRating());
                    handlerUpdateRecepcion.setRearTyreBrand(recepcion.getRearTyreBrand());
                    handlerUpdateRecepcion.setItv(mat_obj.getItv());
                    handlerUpdateRecepcion.setTachograph_date(mat_obj.getTachograph_date());
                    handlerUpdateRecepcion.setRunningHours(recepcion.getRunningHours());
                    handlerUpdateRecepcion.mechanic_id = recepcion.mechanic_id;
                    handlerUpdateRecepcion.setPlanning_column_id(recepcion.getPlanning_column_id());
                    handlerUpdateRecepcion.vehicle_client_id = recepcion.vehicle_client_id;
                    handlerUpdateRecepcion.payment_method = recepcion.payment_method;
                    handlerUpdateRecepcion.client_signature_mobile = recepcion.client_signature_mobile;

                    // Wheel depths and the wheel list go only with saves that ask for them.
                    if (withWheels) {
                        if (mat_obj.getVehicleTypeId() < Globals.VEHICLE_TYPE_TRUCK || mat_obj.getVehicleTypeId() > Globals.VEHICLE_TYPE_TRAILER || mat_obj.getVehicleTypeId() > Globals.VEHICLE_TYPE_BUS) {
                            recepcion.convertToWheels();
                        }
                        handlerUpdateRecepcion.setWheels(recepcion.getWheels());
                        handlerUpdateRecepcion.setRueda1_mm(recepcion.getRueda1_mm());
                        handlerUpdateRecepcion.setRueda2_mm(recepcion.getRueda2_mm());
                        handlerUpdateRecepcion.setRueda3_mm(recepcion.getRueda3_mm());
                        handlerUpdateRecepcion.setRueda4_mm(recepcion.getRueda4_mm());
                        handlerUpdateRecepcion.setRuedaRec_mm(recepcion.getRuedaRec_mm());
                        handlerUpdateRecepcion.setSecSpareTyre(recepcion.getSecSpareTyre());
                    }
                    handlerUpdateRecepcion.legalTexts = legalTexts;
                    handlerUpdateRecepcion.setPlanningList(recepcion.getPlanningList());
                    handlerUpdateRecepcion.certification = recepcion.certification;

                    handlerUpdateRecepcion.start();

                    Globals.in_envia_mail = 0;
                }
                if (bShowLoading && progressDialog==null)
                    loading(sTextLoading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Pending action changes are pushed unless an actions request is in flight or an action
        // screen is open.
        if (handlerUpdateAverias == null && bAveriasHasChanged && !bKitsManualShown && !bKitsTipoAveriaShown && !bActionSectionTypeShown) {
            handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
            handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
            handlerUpdateAverias.setAverias(recepcion.getAverias());
            handlerUpdateAverias.start();
        }

        // Damages are handled on every save; updateDamages does nothing unless they are dirty.
        updateDamages(true);
    }

    /**
     * Adopts the loaded object when its id matches. A finished reception loads its checklists one
     * by one. The action rows are padded to the visible count.
     */
    private void loadRecepcion(String id_recepcion, Recepcion recepcion_obj) {
        if (recepcion_obj.getId().equalsIgnoreCase(id_recepcion)) {
            recepcion = recepcion_obj;
            recepcion.setValidada(true);
            ipvs = recepcion.getIpvs();
            recepcion.checkAcceptrear_ok = recepcion.getRearTyreWidth() != 0;
            setSelectedIPV(0L);
            setSelectedMaestro(0L);
            checkOCWVisibility();
            getBranchVatTypes();

            if (recepcion.getFinalizada())
                loadIpvs();

            sRaReceptor = recepcion.getIdReceptor().toString();
            tvempresa.setText(recepcion.getNomEmp());

            int numAverias = Globals.NUM_AVERIES;
            if (is600dp || Utils.getSmallDisplay43(this))
                numAverias = 5;
            if (recepcion.getAverias().size() < (numAverias)) {
                int size = recepcion.getAverias().size();
                boolean toreload = false;
                for (int i=0; i<numAverias-size; i++) {
                    Averia averia = new Averia();
                    averia.setTipo(0);
                    recepcion.getAverias().add(averia);
                    if (isUnnamed(i)) {
                        recepcion.getAverias().get(i).setDeleted(true);
                        toreload = true;
                    }
                }
                if (toreload) {
                    setAveriasHasChanged(true);
                    reloadAverias();
                }
            }
        }

        // An open reception shows the main tab with the new data. A finished one opens the report,
        // after the agenda when it came from a new intent.
        if (!recepcion_obj.getFinalizada()) {
            if (!loadFromNewIntent) {
                checkActiveFragment("fragment-main", true);
            }
            BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
            if (fragment != null && fragment.getTag().equals("fragment-main")) {
                fragment.setMatricula(mat_obj);
                fragment.setRecepcion(recepcion);
                ((MainFragment) fragment).loadSections(Globals.getvSections(this));
                fragment.loadData();
            } else if (!loadFromNewIntent) {
                goToMainFragment();
            }
        } else {
            if (loadFromNewIntent) {
                loadReceptions();
                showReport();
            } else {
                showReport();
            }
        }
        loadFromNewIntent = false;
        toggleViews(true);
        hideLoading();
        // Offers open by themselves when the reception was picked in the agenda and offers are
        // available and allowed.
        if (recepcion.getOfertasAvailable() == 1 && bAgendaReception && Globals.getvVerOfertas() == 1)
            doShowOffers();
    }

    /**
     * Lets fragments enable or disable the checklist tab icon.
     */
    public void ChecklistButtonEnable(Boolean b){
        btnChecklist.setEnabled(b);
    }

    /**
     * Pulls input into recepcion only from a fragment that is attached to an activity.
     */
    private void checkSaveData(BaseFragment mainFragment) {
        if (mainFragment != null && mainFragment.getActivity()!=null)
            mainFragment.saveData();
    }

    /**
     * The list is cleared in place, and a shown car tab reloads with it.
     */
    private void resetDesperfectos() {
        lPuntosDesperfectos.clear();
        BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment.getTag().equals("fragment-car")) {
            ((CarFragment) fragment).setlPuntosDesperfectos(lPuntosDesperfectos);
            fragment.loadData();
        }
    }

    /**
     * Reuses the main fragment, gives it current data and switches to it. The car fragment is made
     * ready with the damage list for later use.
     */
    private void goToMainFragment() {
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        checkActiveFragment("fragment-main", true);
        mainFragment.setMatricula(mat_obj);
        mainFragment.setRecepcion(recepcion);
        mainFragment.setListaTipoAveria(Globals.getvActionTypes(this));
        mainFragment.setSectionList(Globals.getvSections(this));
        if (carFragment == null) {
            carFragment = new CarFragment();
        }
        carFragment.setlPuntosDesperfectos(lPuntosDesperfectos);
        Utils.FragmentTransition((BaseActivity)ctx, R.id.container, mainFragment, "fragment-main", false);
    }

	/**
	 * Looks up the header again before colouring it. With no company colour the logo background
	 * takes the brand colour. The shown fragment is recoloured and its tab highlighted.
	 */
	private void setBrandColor() {
		lupButtons = (ConstraintLayout) findViewById(R.id.lupButtons);
		lupButtons.setBackgroundColor(Theme.getBrandColor());
		menuButtons.setBackgroundColor(Theme.getBrandColor());
		if(Globals.getvColor(this).isEmpty())
			imgMarca.setBackgroundColor(Theme.getBrandColor());

		BaseFragment baseFragment = (BaseFragment) getFragmentManager()
				.findFragmentById(R.id.container);
		if (baseFragment != null) {
			baseFragment.setBrandColor();
			checkActiveFragment(baseFragment.getTag(),false);
		}
		Utils.setBrandTextColorToViews(this, primaryColors);
	}

	/**
	 * Colours header and bar and resets all tabs to inactive. Used before any fragment is shown.
	 */
	private void setActivityBrandColor() {
		lupButtons.setBackgroundColor(Theme.getBrandColor());
		menuButtons.setBackgroundColor(Theme.getBrandColor());
		Utils.setBrandTextColorToViews(this, primaryColors);
		inactiveAllTabs();
	}

	/**
	 * A company colour from Globals overrides the vehicle. Otherwise the vehicle's brand, text and
	 * secondary colours are parsed, with the secondary colour defaulting to the brand colour. A
	 * parse error or a missing vehicle falls back to the default list colour.
	 */
	private void loadBrandColors() {
		if(Globals.getvColor(this).isEmpty()) {
			if (mat_obj != null) {
				if (mat_obj.getBrandColor().compareTo("") != 0) {
					try {
						Theme.setBrandColor(Color.parseColor(mat_obj.getBrandColor()));
						if(mat_obj.brand_text_color.compareTo("")!=0)
							Theme.setTextColor(Color.parseColor(mat_obj.brand_text_color));
						if(mat_obj.secondary_brand_color.compareTo("")!=0)
							Theme.setSecondaryColor(Color.parseColor(mat_obj.secondary_brand_color));
						else
							Theme.setSecondaryColor(Color.parseColor(mat_obj.getBrandColor()));
					} catch (Exception e) {
						Theme.setBrandColor(getResources().getColor(R.color.selected_list_item));
						Theme.setSecondaryColor(getResources().getColor(R.color.selected_list_item));
					}
				} else {
					Theme.setBrandColor(getResources().getColor(R.color.selected_list_item));
					Theme.setSecondaryColor(getResources().getColor(R.color.selected_list_item));
				}
			} else{
				Theme.setBrandColor(getResources().getColor(R.color.selected_list_item));
				Theme.setSecondaryColor(getResources().getColor(R.color.selected_list_item));
			}
		}else{
			Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
			if(!Globals.getvSecondaryColor(this).isEmpty())
				Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Clears most double-launch guards whenever the screen returns to the front. Guards not listed
	 * here are cleared only in their result branches.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// resetamos flags
		bFirmaShown              = false;
		bKitsTipoShown           = false;
		bKitsTipoAveriaShown     = false;
		bKitsShown               = false;
		bOfertasShown            = false;
		bGaleriaShown            = false;
		bRecorridoShown          = false;
		bNivelesShown            = false;
		bCampanasShown           = false;
		bCustomnotificationShown = false;
		bClientDataShown		 = false;
		bRecepcionsShown		 = false;
		bAgendaReception		 = false;
		bGTShown 				 = false;
	}
	/**
	 * Custom notifications are requested by vehicle id and VIN.
	 */
	private void getNotification() {
		handlerGetCustomNotifications = new SyncHandlerGetCustomNotifications (this, this);
		handlerGetCustomNotifications.id = mat_obj.getId();
		handlerGetCustomNotifications.vin = mat_obj.getVin();
		handlerGetCustomNotifications.start();
	}

	/**
	 * The reception id must parse as a long.
	 */
	private void getCampanas() {
		handlerGetCampanas = new SyncHandlerGetCampanas(this, this);
		handlerGetCampanas.id = Long.valueOf(recepcion.getId());
		handlerGetCampanas.brand_id = mat_obj.getBrandId();
		handlerGetCampanas.vin = mat_obj.getVin();
		handlerGetCampanas.start();
	}

	/**
	 * Starts one request for the checklist at the current position; the answer advances the
	 * position and calls this again.
	 */
	private void loadIpvs() {
		if (ipvs_load_position < ipvs.size()) {
			Ipv ipv = ipvs.get(ipvs_load_position);
            handlerGetChecklistRA = new SyncHandlerGetChecklistRA(this, this);
            handlerGetChecklistRA.setIpv(ipv);
            handlerGetChecklistRA.start();
        }
    }

    /**
     * True only rebuilds a shown car tab.
     */
    private void reloadIpvsKits(Boolean update) {
        if (update == true) {
            Cargar_rlCar(false, false);
        }
    }

    /**
     * Starts the kit flags request only when the reception has an id and no such request is
     * running.
     */
    public void reloadReceptionSelectedKits() {
        if (recepcion.getId() != null && recepcion.getId().length() > 0 && handlerGetRecepcionKitsStatus == null) {
            handlerGetRecepcionKitsStatus = new SyncHandlerGetRecepcionKitsStatus(this, this);
            handlerGetRecepcionKitsStatus.setId_ra(Long.parseLong(recepcion.getId()));
            handlerGetRecepcionKitsStatus.start();
        }
    }

    /**
     * Check if any data as been assigned to negotiate
     *
     * @return boolean
     */
    private boolean hasNegocioacionDatos() {

        // True when any header selection flag is 1 or GT or DAT elements exist. Otherwise the
        // actions are scanned for manual kits, kits, offers, tyres, PPS, campaigns or menu
        // pricing, and then damage points with kits.
        if (recepcion.getDesperfectosKitsSelected() == 1 ||
                recepcion.getRuedasKitsSelected() == 1 ||
                recepcion.getGeneralKitsSelected() == 1 ||
                recepcion.getOfertasSelected() == 1 ||
                recepcion.getTyresSelected() == 1 ||
                recepcion.hasGTElements() ||
                recepcion.hasDATElements()) {

			System.out.println(recepcion.getDesperfectosKitsSelected() + " " +
					recepcion.getRuedasKitsSelected() + " " +
					recepcion.getGeneralKitsSelected() + " " +
					(recepcion.getCampanas().size() > 0) + " " +
					recepcion.getOfertasSelected() + " " +
					recepcion.getTyresSelected()+ " " +
					recepcion.hasGTElements() + " " +
					recepcion.hasDATElements());
            return true;
        }else {

			int i, j;
			for (i = 0; i < recepcion.getAverias().size(); ++i) {
				Averia averia = recepcion.getAverias().get(i);
				if (averia.getKitsManual().size() > 0) {
					return true;
				}
				if (averia.getKits().size() > 0) {
					return true;
				}
				if (averia.getOffers().size() > 0) {
					return true;
				}
				if (averia.getTyres().size() > 0) {
					return true;
				}
				if (averia.hasPPSKits())
					return true;
				if (averia.campaigns.size() > 0) {
					return true;
				}
				if (averia.hasMenuPricingKits()) {
					return true;
				}
			}

			for (j = 0; j < lPuntosDesperfectos.size(); ++j) {
				if (lPuntosDesperfectos.get(j).hasKits)
					return true;
			}
		}

        return false;
    }

    /**
     * Only a non-empty URL is fetched into Picasso's cache at 900x565, with no target view.
     */
    private void preloadDesperfectos(String url) {
        if (!url.equals("") && url.length() > 0) {
            // preload
            Picasso.with(this)
                    .load(Utils.getImageUrlEncode(Utils.parseUrlDesperfectos(url)))
                    .resize(900, 565)
                    .centerInside()
                    .fetch();
        }
    }

	/**
	 * Saves the reception, vehicle and lists needed to rebuild the screen. In-flight requests and
	 * guard flags are not saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("selectedIPV", selectedIPV);
		outState.putLong("selectedMaestro", selectedMaestro);
		outState.putString("sTextLegal", sTextLegal);
		outState.putString("sIdReceptor", sIdReceptor);
		outState.putString("sNomUsuari", sNomUsuari);
		outState.putString("sIdEmpresa", sIdEmpresa);
		// parámetros booleanos
		outState.putBoolean("bCampaingsServerError", bCampaingsServerError);

		outState.putParcelable("recepcion", recepcion);
		outState.putParcelable("mat_obj", mat_obj);
		outState.putParcelableArrayList("ipvs", ipvs);
		outState.putParcelableArrayList("ipvs_obligatorios", ipvs_obligatorios);
		outState.putParcelableArrayList("ipvs_photos", ipvs_photos);
		outState.putParcelableArrayList("ipvs_description", ipvs_description);
		outState.putParcelableArrayList("stocks", stocks);
		outState.putParcelableArrayList("tyreStocks", tyreStocks);
		outState.putParcelableArrayList("manual_kits_stocks", manual_kits_stocks);
		outState.putParcelableArrayList("tyreBrands", tyreBrands);
		outState.putParcelableArrayList("empreses", empreses);
		outState.putParcelableArrayList("lPuntosDesperfectos", lPuntosDesperfectos);
		outState.putParcelableArrayList("branchVatTypes", branchVatTypes);
		outState.putBoolean("is600dp", is600dp);
	}

	/**
	 * Restores the same fields and, when a vehicle exists, fills the header again.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			selectedIPV = savedInstanceState.getLong("selectedIPV");
			selectedMaestro = savedInstanceState.getLong("selectedMaestro");
			sTextLegal = savedInstanceState.getString("sTextLegal");
			sIdReceptor = savedInstanceState.getString("sIdReceptor");
			sNomUsuari = savedInstanceState.getString("sNomUsuari");
			sIdEmpresa = savedInstanceState.getString("sIdEmpresa");
			bCampaingsServerError = savedInstanceState.getBoolean("bCampaingsServerError");
			// parseo datos
			recepcion = savedInstanceState.getParcelable("recepcion");
			mat_obj = savedInstanceState.getParcelable("mat_obj");
			ipvs = savedInstanceState.getParcelableArrayList("ipvs");
			ipvs_obligatorios = savedInstanceState.getParcelableArrayList("ipvs_obligatorios");
			ipvs_photos = savedInstanceState.getParcelableArrayList("ipvs_photos");
			ipvs_description = savedInstanceState.getParcelableArrayList("ipvs_description");
			stocks = savedInstanceState.getParcelableArrayList("stocks");
			tyreStocks = savedInstanceState.getParcelableArrayList("tyreStocks");
			manual_kits_stocks = savedInstanceState.getParcelableArrayList("manual_kits_stocks");
			tyreBrands = savedInstanceState.getParcelableArrayList("tyreBrands");
			empreses = savedInstanceState.getParcelableArrayList("empreses");
			lPuntosDesperfectos = savedInstanceState.getParcelableArrayList("lPuntosDesperfectos");
			branchVatTypes = savedInstanceState.getParcelableArrayList("branchVatTypes");
			is600dp = savedInstanceState.getBoolean("is600dp");
			if(mat_obj!=null) {
                loadMatriculaData(mat_obj);
            }
		}
	}

	/**
	 * Clears the field of the handler that reported, so a new request can start, then shows its
	 * error through Utils.parseHandlerMessage.
	 */
	@Override
    public void catchHandlerMessage(SyncHandler handler) {
		if (handler == handlerGetAuxiliars) {
			handlerGetAuxiliars = null;
		} else if (handler == handlerAddRA) {
			handlerAddRA = null;
		} else if (handler == handlerAddRA) {
			handlerAddRA = null;
		} else if(handler==handlerUpdateRecepcion){
			handlerUpdateRecepcion = null;
		}else if(handler==handlerLogout){
			handlerLogout = null;
		}else if(handler==handlerReceptionUpdateDamages){
			handlerReceptionUpdateDamages = null;
		}else if(handler==handlerGetRecepcio){
			handlerGetRecepcio = null;
		}else if(handler==handlerValidarDatosRecepcion){
			handlerValidarDatosRecepcion = null;
		}else if(handler==handlerGetChecklistRA){
			handlerGetChecklistRA = null;
		}else if(handler==handlerUpdateAverias){
			handlerUpdateAverias = null;
		} else if (handler == handlerGetCustomNotifications) {
			handlerGetCustomNotifications = null;
		} else if (handler == handlerGetCampanas) {
			handlerGetCampanas = null;
		} else if(handler==handlerGetActionBaseElements){
			handlerGetActionBaseElements = null;
		}

		Utils.parseHandlerMessage(this, handler.getErrorMessage());
	}

	/**
	 * Asks once per pending request, and only when the reception has an id.
	 */
	private void getPrintConfig() {
		if (handlerGetPrinterConfig == null) {
			if (recepcion.getId() != null && recepcion.getId().length() > 0) {
				handlerGetPrinterConfig = new SyncHandlerGetPrinterConfig(this, this);
				handlerGetPrinterConfig.setId(Long.valueOf(recepcion.getId()));
				handlerGetPrinterConfig.company_id = recepcion.getIdEmpresa();
				handlerGetPrinterConfig.start();
			}
		}
	}

	/**
	 * true also uploads the damage image: the car tab's live image when shown, otherwise the
	 * reception's. Then, with no damage request running and damages dirty, the points are sent.
	 */
	public void updateDamages(boolean averia_present) {

		if(averia_present){
			if(bDesperfectosHasChanged){
				String damages;
				BaseFragment bF = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (bF != null) {
					if (bF.getTag().equals("fragment-car")) {
						damages = ((CarFragment) bF).getDesperfectos();
					} else {
						damages = recepcion.getDesperfectos();
					}
				} else {
					damages = recepcion.getDesperfectos();
				}
				uploadDamages(damages);
			}
		}

		if (handlerReceptionUpdateDamages == null && bDesperfectosHasChanged == true) {
			if (recepcion.getId() != null && !recepcion.getId().equals("")) {
				handlerReceptionUpdateDamages = new SyncHandlerReceptionUpdateDamages(this, this);
				handlerReceptionUpdateDamages.ref_id = Long.parseLong(recepcion.getId());
				BaseFragment frg = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (frg != null && frg.getTag().equals("fragment-car")) {
					// The car tab's own list is sent when it is shown, and becomes the activity's
					// list as well.
					lPuntosDesperfectos = ((CarFragment) frg).getlPuntosDesperfectos();
				} else {
					lPuntosDesperfectos = recepcion.getlPuntosDesperfectos();
				}
				handlerReceptionUpdateDamages.damages = lPuntosDesperfectos;
				handlerReceptionUpdateDamages.start();
			}
		}
	}
	/**
	 * Always starts a new actions request, replacing any tracked one. The planning list goes along
	 * when present.
	 */
	public	void	reloadAverias(){
		handlerUpdateAverias = new SyncHandlerUpdateAverias(this,this);
		handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
		handlerUpdateAverias.setAverias(recepcion.getAverias());
		if(recepcion.getPlanningList()!=null && recepcion.getPlanningList().size()>0)
			handlerUpdateAverias.setPlanningList(recepcion.getPlanningList());
		handlerUpdateAverias.start();
	}
	/**
	 * Loop through the entire averias list and delete unnamed ones
	 */
	private void deleteUnnamedAverias() {
		// Placeholders are marked deleted, not removed, so positions stay stable until the server
		// list replaces them.
		int i;
		boolean has_changed = false;

		if (recepcion.getAverias().size() > 0) {
			for (i = 0; i < recepcion.getAverias().size(); ++i) {
				Averia averia = recepcion.getAverias().get(i);
				if (isUnnamed(i)) {
					averia.setDeleted(true);
					has_changed = true;
				}
			}

			if (has_changed) {
				bAveriasHasChanged = true;
			}
		}
	}

	/**
	 * Loop through the entire averias list and look for selected tyres
	 */
	public void checkSelectedTyres() {
		// Any action with tyres marks tyres selected. With none, the flag is cleared only in
		// mandatory-actions mode.
		int i;

		if (recepcion.getAverias().size() > 0) {
			for (i = 0; i < recepcion.getAverias().size(); ++i) {
				Averia averia = recepcion.getAverias().get(i);
				if (averia.getTyres() != null && averia.getTyres().size() > 0) {
					recepcion.setTyresSelected(1);
					return;
				}
			}
		}

		if(Globals.getvMandatoryActions()==1) {
			recepcion.setTyresSelected(0);
		}
	}

	/**
	 * The token arrives asynchronously. On success it is registered on the server for the user and
	 * stored locally; on failure only a warning is logged.
	 */
	private void getCloudMessageToken(){
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w("Login", "getInstanceId failed", task.getException());
							return;
						}

						// Get the new token
						String token = task.getResult();
						handlerUpdateDeviceToken = new SyncHandlerUpdateDeviceToken(MainActivity.this, MainActivity.this);
						handlerUpdateDeviceToken.setId(sIdReceptor);
						handlerUpdateDeviceToken.setNotificationToken(token);
						handlerUpdateDeviceToken.start();
						Globals.setvFirebaseNotificationToken(MainActivity.this,token);
					}
				});
	}

	/**
	 * Save in the current averias list
	 */
	public void saveActionShowInformation(int _action) {
		// Saves actions only when none are in flight; the answer opens the screen for _action.
		action_pos = _action;
		if (handlerUpdateAverias == null) {
			handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
			handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
			handlerUpdateAverias.setAverias(recepcion.getAverias());
			handlerUpdateAverias.start();
		}
	}

	/**
	 * Save in the current averias list
	 */
	public void saveActionShowKits(int _action) {
		// Always starts a new save. -1 means no per-action screen follows, so only the
		// ...ActionsSaved flags or a plain reload apply.
		action_pos = _action;
		handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
		handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
		handlerUpdateAverias.setAverias(recepcion.getAverias());
		handlerUpdateAverias.start();
	}
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		userIsInteracting = true;
	}

	/**
	 * Comments of one saved action, keyed by its id.
	 */
	public void doShowActionInformation(int pos) {
		if (!bActionInformationShown) {

			bActionInformationShown = true;

			Intent i = new Intent(this, CommentActivity.class);
			i.putExtra("source", 0);
			i.putExtra("editable", recepcion.isEditable());
			i.putExtra("position", pos);
			i.putExtra("ref_id", recepcion.getAverias().get(pos).getId());
			i.putExtra("action_comment", true);
			i.putExtra("branch_id", recepcion.getBrandId());
			startActivityForResult(i, Globals.CODE_ACTION_INFORMATION);
		}
	}

	/**
	 * Campaigns of one action, checked against the vehicle's VIN and brand.
	 */
	public void showActionCampaigns(int pos) {
		if (!bActionCampaignsShown) {

			bActionCampaignsShown = true;

			Intent i = new Intent(this, Campaigns.class);
			i.putExtra("position", pos);
			i.putExtra("editable", recepcion.isEditable());
			i.putExtra("id", recepcion.getId());
			i.putExtra("vin", mat_obj.getVin());
			i.putExtra("brand_id", mat_obj.getBrandId().longValue());
			i.putExtra("action_id", recepcion.getAverias().get(pos).getId().longValue());
			i.putExtra("source", 0);
			startActivityForResult(i, Globals.CODE_ACTION_CAMPAIGNS);
		}
	}

	/**
	 * PPS kits of one action or detail. The answer names or deletes a placeholder action.
	 */
	public void showPPSKits(int pos, Long detalle_id) {
		if (!bPPSKitsShown) {

			bPPSKitsShown = true;

			Intent i = new Intent(this, PPSKits.class);
			i.putExtra("position", pos);
			i.putExtra("detail_id", detalle_id);
			i.putExtra("closed", !recepcion.isEditable());
			i.putExtra("ref_id", recepcion.getId());
			i.putExtra("vin", mat_obj.getVin());
			i.putExtra("vehicle_id", mat_obj.getId().longValue());
			i.putExtra("brand_id", mat_obj.getBrandId().longValue());
			i.putExtra("action_id", recepcion.getAverias().get(pos).getId().longValue());
			i.putExtra("source", 0);
			i.putExtra("isActionBase", recepcion.getAverias().get(pos).action_base_id);
			i.putExtra("branchVatTypes", branchVatTypes);
			startActivityForResult(i, Globals.CODE_PPS_KITS);
		}
	}

	/**
	 * Saves actions with pos recorded, so the answer opens PPS kits when bPPSKitsShown is set.
	 */
	public void saveShowPPSKits(int pos) {
		action_pos = pos;

		handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
		handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
		handlerUpdateAverias.setAverias(recepcion.getAverias());
		handlerUpdateAverias.start();
	}

	/**
	 * A detail id of 0 means the action's own kits, so reception and action ids go along;
	 * otherwise they are left out.
	 */
	public void showMenuPricingKits(int pos, Long detalle_id) {
		if (!bMenuPricingKitsShown) {

			bMenuPricingKitsShown = true;

			Intent i = new Intent(this, MenuPricingKits.class);
			i.putExtra("detail_id", detalle_id);
			i.putExtra("position", pos);
			i.putExtra("closed", !recepcion.isEditable());
			if(detalle_id == 0) {
				i.putExtra("ref_id", recepcion.getId());
			}
			i.putExtra("vin", mat_obj.getVin());
			i.putExtra("vehicle_id", mat_obj.getId().longValue());
			i.putExtra("brand_id", mat_obj.getBrandId().longValue());
			if(detalle_id == 0) {
				i.putExtra("action_id", recepcion.getAverias().get(pos).getId().longValue());
			}
			i.putExtra("source", 0);
			i.putExtra("workfile_id", recepcion.getWorkfileId());
			i.putExtra("isActionBase", recepcion.getAverias().get(pos).action_base_id);
			i.putExtra("branchVatTypes", branchVatTypes);
			startActivityForResult(i, Globals.CODE_MENU_PRICING_KITS);
		}
	}

	/**
	 * Saves actions with pos recorded, for the menu-pricing screen.
	 */
	public void saveShowMenuPricingKits(int pos) {
		action_pos = pos;

		handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
		handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
		handlerUpdateAverias.setAverias(recepcion.getAverias());
		handlerUpdateAverias.start();
	}

	/**
	 * Asks for a poll on this workfile; the answer offers it or continues to rentacar.
	 */
	private void checkPoll() {
		handlerCheckPoll = new SyncHandlerCheckPoll(this, this);
		handlerCheckPoll.workfile_id = recepcion.getWorkfileId();
		handlerCheckPoll.source = 0;
		handlerCheckPoll.brand_id = mat_obj.getBrandId();
		handlerCheckPoll.branch_id = recepcion.getIdEmpresa();
		handlerCheckPoll.start();
	}

	/**
	 * A rentacar entry with an id above 0 is loaded. Without any entry the agenda opens.
	 */
	private void checkRentacar() {

		if(recepcion.getRentacar() != null) {
			if (recepcion.getRentacar().getId() > 0) {
				LoadRentacar(recepcion.getRentacar().getId());
			}
		} else {
			loadReceptions();
		}
	}

	public void canviarconfig() {
		Intent i = new Intent(this, ChangeConfigDpi.class);
		startActivity(i);
	}

	/**
	 * Decodes the base64 image with default flags, writes it to a timestamped file in the media
	 * folder, and queues it for upload. The key is built from the account, workfile and reception
	 * ids, so each upload for a reception uses the same key. Errors are only logged.
	 */
	public void uploadDamages(String base64) {
		byte[] bytes;
		String path;
		File   folder, file;
		String name;
		String s3key, timestamp;

		try {
			if(base64 != null && !base64.isEmpty()) {
				bytes = Base64.decode(base64, 0);
				if(bytes != null && bytes.length != 0) {
					s3key = "dealer/" + Globals.getvAccount() + "/workfile/" + recepcion.getWorkfileId() + "/reception/"
							+ recepcion.getId() + "_damages.jpg";

					path   = Utils.GetMediaFolder(MainActivity.this);
					folder = new File(path);
					if (!folder.exists())
						folder.mkdir();

					timestamp = Utils.getTodayDate()+"_"+Long.toString(System.currentTimeMillis());
					name    = "damages_"+timestamp+".jpg";
					file    = new File(folder, name);
					if(file.exists()) {
						file.delete();
						file = new File(folder, name);
					}

					FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
					out.write(bytes);
					out.close();

					AmazonHelper.add(s3key, file, true);
				}
			}
		}
		catch(Exception e) {
			Utils.dlog("MainActivity.uploadDamages : "+e.getMessage());
		}
	}

	/**
	 * The loading dialog shows until the entry's answer hides it.
	 */
	private void LoadRentacar (long id) {
		handlerRentacarEntry = new SyncHandlerRentacarGetCurrentEntry(this, this);
		handlerRentacarEntry.rentacarId = id;
		handlerRentacarEntry.start();
		loading(getString(R.string.comentario3));
	}

	/**
	 * "Yes" continues the checks: running hours for tractors, buses and trucks, then negotiation
	 * or the report. "No" stops the flow and releases the signature button.
	 */
	private void showMileageDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkMileage = false;
				if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR ||  mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
					if (checkRunningHours){
						showRunningHoursDialog();
					} else {
						if (hasNegocioacionDatos())
							showNegociacion();
						else {
							showReport();
						}
					}
				} else {
					if (hasNegocioacionDatos())
						showNegociacion();
					else {
						showReport();
					}
				}
				dialog.cancel();
			}
		};

		DialogInterface.OnClickListener ignoreListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkMileage = false;
				btnFirmaClick = false;
				dialog.cancel();
			}
		};
		Utils.showTwoButtonsMessage(this, getString(R.string.previous_mileage_info), getString(R.string.si),listener, getString(R.string.no), ignoreListener, false);
	}
	
	/**
	 * "Yes" continues with negotiation or the report; "No" stops and releases the signature
	 * button.
	 */
	private void showRunningHoursDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkRunningHours = false;
				if (hasNegocioacionDatos())
					showNegociacion();
				else {
					showReport();
				}
				dialog.cancel();
			}
		};

		DialogInterface.OnClickListener ignoreListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkRunningHours = false;
				btnFirmaClick = false;
				dialog.cancel();
			}
		};
		Utils.showTwoButtonsMessage(this, getString(R.string.lower_vehicle_running_hours), getString(R.string.si),listener, getString(R.string.no), ignoreListener, false);
	}
	
	/**
	 * True for widths from 600 up to but not including 720: 600 and 719 give true, 720 gives
	 * false.
	 */
	private boolean isSw600dp(){
		float ancho = Utils.getTabletWidth(this);
		return (ancho < 720 && ancho >= 600);
	}
	
	/**
	 * Swaps in the smaller tab icons on 600dp screens.
	 */
	private void changeIconsSize() {
		if(is600dp) {
			btnMain.setImageResource(R.drawable.dades_generals_7);
			btnRuedas.setImageResource(R.drawable.btn_rueda_7);
			btnCar.setImageResource(R.drawable.danys_7);
			btnChecklist.setImageResource(R.drawable.icon_list_7);
		}
	}
	/**
	 * Returns 0 before layout, since an unmeasured view reports height 0.
	 */
	public int getBarHeight() {
		return menuButtons != null ? menuButtons.getHeight() : 0;
	}

	public int getHeaderHeight() {
		return lupButtons != null ? lupButtons.getHeight() : 0;
	}

	/**
	 * Requests the elements of a base action for position pos. The importer is sent only when
	 * above 0 and the workshop when 0 or more. Description and position are kept for the answer.
	 */
	public void getActionBaseElements(ifs.ra.obj.ActionBaseElement actionBaseElement, int pos) {
		handlerGetActionBaseElements = new SyncHandlerGetActionBaseElements(this, this);

		handlerGetActionBaseElements.action_base_id = actionBaseElement.getId();
		handlerGetActionBaseElements.user_id = Long.parseLong(Globals.getvUserID());
		handlerGetActionBaseElements.workfile_id = recepcion.getWorkfileId();
		handlerGetActionBaseElements.branch_id = recepcion.getIdEmpresa();
		handlerGetActionBaseElements.vehicle_id = mat_obj.getId();
		handlerGetActionBaseElements.brand_id = mat_obj.getBrandId();

		if(actionBaseElement.getImporter_id() > 0) {
			handlerGetActionBaseElements.importer_id = actionBaseElement.getImporter_id();
		}

		if(actionBaseElement.getWorkshopId() >= 0) {
			handlerGetActionBaseElements.workshop_id = actionBaseElement.getWorkshopId();
		}

		actionBaseElementDescription = actionBaseElement.getDescription();
		action_pos_tmp = pos;

		loading();
		handlerGetActionBaseElements.start();
	}

	/**
	 * Builds the photo caption from plate, VIN and NOR. Plate and separator are left out for the
	 * dealer type checked here. For example plate "ab12", VIN "v9" and NOR "N1" give "AB12 / V9 -
	 * N1".
	 */
	public String getinfopicture(){
		String text="";

		if(!CheckDealerType.Companion.IsVGF(MainActivity.this,recepcion.getIdEmpresa()))
			text += mat_obj.getPlate().toUpperCase();


		if((!mat_obj.getVin().equals("")) && (!CheckDealerType.Companion.IsVGF(MainActivity.this,recepcion.getIdEmpresa())))
			text += " / ";

		text+= mat_obj.getVin().toUpperCase();

		if(recepcion.getNor() != null && !recepcion.getNor().equals("")){

			if(!mat_obj.getVin().equals("")||(!mat_obj.getPlate().equals(""))&& (!CheckDealerType.Companion.IsVGF(MainActivity.this,recepcion.getIdEmpresa())))
				text += " - ";

			text+= recepcion.getNor();
		}

		return text;
	}

	/**
	 * Clears both selected-kit columns of a checklist detail in the local database. The database
	 * is closed even when an update fails.
	 */
	public void disabled_RA_IPV_DETALLE(Long detalle_id){

		DB_Recep db = new DB_Recep(this);
		try {
			db.abrir();
			db.updateIpvMaestroDetalle(detalle_id,"HAS_SELECTED_KITS","0");
			db.updateIpvMaestroDetalle(detalle_id,"HAS_SELECTED_EXTERNAL_KITS","0");
		} catch (Exception e) {
			e.printStackTrace();
		}

		db.cerrar();
	}

	/**
	 * Each call starts a new VAT request for the reception's company.
	 */
	private void getBranchVatTypes() {
		handlerBranchVatTypes = new SyncHandlerBranchVatTypes(this, this);
		handlerBranchVatTypes.branch_id = recepcion.getIdEmpresa();
		handlerBranchVatTypes.start();
	}

	/**
	 * Status request for the connected-vehicle service, with loading shown until the answer.
	 */
	private void getOCWData() {
		handlerGetOCWVehicleStatus = new SyncHandlerGetOCWVehicleStatus(this, this);

		handlerGetOCWVehicleStatus.vehicle_id = Long.valueOf(recepcion.getIdMatricula());
		handlerGetOCWVehicleStatus.vin = mat_obj.getVin();
		handlerGetOCWVehicleStatus.brand = recepcion.getBrand();
		handlerGetOCWVehicleStatus.brand_id = recepcion.getBrandId();
		handlerGetOCWVehicleStatus.branch_id = recepcion.getIdEmpresa();
		handlerGetOCWVehicleStatus.mail = mat_obj.getMail();
		loading();
		handlerGetOCWVehicleStatus.start();
	}

	/**
	 * Copies the status handler's fields and the enrol link into OCWData. Workshop-mode values go
	 * only when present.
	 */
	private void showOCWData(SyncHandlerGetOCWVehicleStatus syncHandlerGetOCWVehicleStatus) {
		Intent intent = new Intent(this, OCWData.class);
		Bundle extras = new Bundle();

		intent.putExtra("enrolled", syncHandlerGetOCWVehicleStatus.enrolled);
		intent.putExtra("connectedCapabilities", syncHandlerGetOCWVehicleStatus.connectedCapabilities);
		intent.putExtra("serviceAppointmentActivation", syncHandlerGetOCWVehicleStatus.serviceAppointmentActivation);
		intent.putExtra("preferredDealer", syncHandlerGetOCWVehicleStatus.preferredDealer);
		intent.putExtra("workshopMode", syncHandlerGetOCWVehicleStatus.workshopMode);
		if(syncHandlerGetOCWVehicleStatus.OCWWorkshopMode != null) {
			if(syncHandlerGetOCWVehicleStatus.OCWWorkshopMode.mileageKm != null) {
				intent.putExtra("OCWWorkshopModeMileageValue", syncHandlerGetOCWVehicleStatus.OCWWorkshopMode.mileageKm);
			}

			if(syncHandlerGetOCWVehicleStatus.OCWWorkshopMode.carCapturedTimestamp != null) {
				intent.putExtra("OCWWorkshopModeDateValue", syncHandlerGetOCWVehicleStatus.OCWWorkshopMode.carCapturedTimestamp);
			}
		}
		intent.putExtra("OCWErrorsList", syncHandlerGetOCWVehicleStatus.OCWErrorsList);
		intent.putExtra("OCWLicenseList", syncHandlerGetOCWVehicleStatus.OCWLicenseList);
		intent.putExtra("OCWFunctionsOnDemandList", syncHandlerGetOCWVehicleStatus.OCWFunctionsOnDemandList);

		intent.putExtra("OCWVehicleVin", mat_obj.getVin());
		intent.putExtra("OCWVehiclePlate", mat_obj.getPlate());
		intent.putExtra("OCWVehicleBrandId", mat_obj.getBrandId());

		intent.putExtra("OCWEnrolLink", OCWEnrolLink);
		intent.putExtra("branch_id", recepcion.getIdEmpresa());


		intent.putExtras(extras);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}

	/**
	 * Needs both mail and VIN. An eligible vehicle gets a disabled button and a status request,
	 * and the answer decides whether the button shows.
	 */
	private void checkOCWVisibility () {
		if(mat_obj != null){
			if (mat_obj.getMail().equals("") || mat_obj.getVin().equals("")) {
				btnOCW.setVisibility(View.GONE);
			} else {
				// OCW is only offered for these brand ids and when OCW is active with credentials
				long brandId = mat_obj.getBrandId().longValue();
				if ((brandId != 7L && brandId != 66L && brandId != 67L &&
						brandId != 77L && brandId != 97L && brandId != 187L) ||
						Globals.getvRwilBrandOCWCredentials() != 1 || Globals.getvOcw_Active(this) != 1) {
					btnOCW.setVisibility(View.GONE);
				} else {
					btnOCW.setEnabled(false);
					getOCWData();
				}
			}
		}
	}
	/**
	 * Link request, started only when the status answer reports a capable vehicle that is not
	 * enrolled.
	 */
	private void getOCWEnrolLink() {
		handlerGetOCWEnrolLink = new SyncHandlerGetOCWEnrolLink(this, this);

		handlerGetOCWEnrolLink.vehicle_id = Long.valueOf(recepcion.getIdMatricula());
		handlerGetOCWEnrolLink.vin = mat_obj.getVin();
		handlerGetOCWEnrolLink.brand = recepcion.getBrand();
		handlerGetOCWEnrolLink.brand_id = recepcion.getBrandId();
		handlerGetOCWEnrolLink.branch_id = recepcion.getIdEmpresa();
		handlerGetOCWEnrolLink.mail = mat_obj.getMail();
		loading();
		handlerGetOCWEnrolLink.start();
	}

    public Long getSelectedIPV() {
        return selectedIPV;
    }

    public Long getSelectedMaestro() {
        return selectedMaestro;
    }

    /**
     * Lets fragments mark actions as changed, so the next save pushes them.
     */
    public void setAveriasHasChanged(boolean averiasHasChanged) {
        this.bAveriasHasChanged = averiasHasChanged;
    }

    /**
     * Lets fragments mark header data as changed for the next save.
     */
    public void setDataHasChanged(boolean dataHasChanged) {
        this.bDataHasChanged = dataHasChanged;
    }

    /**
     * Lets fragments mark damages as changed; the damages answer clears the flag.
     */
    public void setDesperfectosHasChanged(boolean desperfectosHasChanged) {
        this.bDesperfectosHasChanged = desperfectosHasChanged;
    }

    public void setSelectedIPV(Long selectedIPV) {
        this.selectedIPV = selectedIPV;
    }

    public void setSelectedMaestro(Long selectedMaestro) {
        this.selectedMaestro = selectedMaestro;
    }

}
