package ifs.ra.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.amazon.AmazonHelper;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.ExChecklistFragment;
import ifs.ra.fragments.ExDamagesFragment;
import ifs.ra.fragments.ExHistoryFragment;
import ifs.ra.fragments.ExLevelsFragment;
import ifs.ra.fragments.ExMainFragment;
import ifs.ra.fragments.ExMotoTyresFragment;
import ifs.ra.fragments.ExMultiTyresBusFragment;
import ifs.ra.fragments.ExMultiTyresFragment;
import ifs.ra.fragments.ExTractorTyresFragment;
import ifs.ra.fragments.ExTyresFragment;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Brand;
import ifs.ra.obj.CommercialNotification;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.Vat;
import ifs.ra.sync.SyncHandlerAction;
import ifs.ra.sync.SyncHandlerAddReparation;
import ifs.ra.sync.SyncHandlerBranchVatTypes;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerExtensionUpdateDamages;
import ifs.ra.sync.SyncHandlerGetActionBaseElements;
import ifs.ra.sync.SyncHandlerGetActionsByStatus;
import ifs.ra.sync.SyncHandlerGetChecklistRA;
import ifs.ra.sync.SyncHandlerGetNewActions;
import ifs.ra.sync.SyncHandlerGetReparation;
import ifs.ra.sync.SyncHandlerLogout;
import ifs.ra.sync.SyncHandlerUpdateActionStatus;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerUpdateMultipleActionStatus;
import ifs.ra.sync.SyncHandlerUpdateReparation;
import ifs.ra.sync.SyncHandlerValidarDatosRecepcion;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;
import java.util.ArrayList;
import android.content.DialogInterface;
import ifs.ra.obj.ActionBase;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.sync.SyncHandler;
import java.util.Date;
import ifs.ra.Theme;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import java.io.Serializable;
import android.os.Parcelable;
import android.app.Activity;
import ifs.ra.obj.MenuPricingKit;
import ifs.ra.obj.PPSKit;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.WarehouseRequest;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import androidx.core.content.ContextCompat;
import com.squareup.picasso.Picasso;
import ifs.ra.obj.Vehicle;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import androidx.core.content.FileProvider;
import java.io.File;
import java.util.List;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import androidx.core.view.MotionEventCompat;
import ifs.ra.obj.CheckDealerType;
import java.io.FileOutputStream;

/**
 * Screen for working on one reparation. It switches fragments in R.id.container through the side
 * menu buttons and receives sync, download and scroll callbacks.
 *
 * Clase ExActivity
 * Representa un actividad del sistema
 *
 * Screen that hosts the fragments shown in R.id.container and applies the results of the
 * sub-screens it launches. The fragments are told apart by tag: "fragment-main" is an
 * ExMainFragment, "fragment-checklist" an ExChecklistFragment and "fragment-car" an
 * ExDamagesFragment. The casts below rely on this pairing.
 *
 * Hosts four fragments that take turns in R.id.container under the tags "fragment-main",
 * "fragment-history", "fragment-levels" and "fragment-car". It receives the results of the sync
 * handlers it starts as their delegate.
 *
 * Screen for one reparation. It starts the sync handlers that save its actions, receives their
 * completion through catchHandlerMessage, and opens the report, GT estimate and DAT screens with
 * request codes 25, 56 and 96.
 *
 * Screen for one repair and its actions. It receives sync results, finished downloads and scroll
 * events through the interfaces it implements.
 *
 * Hosts the extension screens for one Reparation. Sync handlers report back to this activity as
 * their delegate, and scrolling of the left item bar drives the header and footer shadows.
 */
public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate, DownloaderListener, ScrollViewListener {

	/**
	 * Fragment instances kept between tab switches. goToMainFragment, goToHistoryFragment,
	 * goToLevelsFragment and goToDamagesFragment create theirs on first use and reuse it
	 * afterwards, while the checklist and tyre click listeners build a new fragment on every
	 * click.
	 */
	private ExMainFragment mainFragment = null;
	private ExChecklistFragment checklistFragment = null;
	private ExHistoryFragment historyFragment = null;
	private ExLevelsFragment levelsFragment = null;
	private ExDamagesFragment damagesFragment = null;
	private ExTyresFragment tyresFragment = null;
	private ExMotoTyresFragment motoTyresFragment = null;
	private ExTractorTyresFragment tractorTyresFragment = null;
	private ExMultiTyresFragment multiTyresFragment = null;
	private ExMultiTyresBusFragment multiTyresBusFragment = null;

	/**
	 * Scroll view that holds the side-bar items. getViews registers this activity as its
	 * ScrollViewListener, so onScrollChanged switches the header and footer shadows, and
	 * getBarHeight reports its height, or 0 before getViews has run.
	 */
	private ExtendedScrollView svItemsContainer;

	// navigation buttons
	private ImageView btnMain;
	/**
	 * Clickable container of the main item. Like the other cl* containers, it gets a click
	 * listener in onCreate, a background from checkActiveFragment and inactiveAllTabs, and a fixed
	 * height from setItemsHeight.
	 */
	private ConstraintLayout clMain;
	private RelativeLayout rlMain;
	private TextView tvBtnMain;
	private LinearLayout menuButtons;

	private ConstraintLayout clHistory;
	/**
	 * Public so fragments can reach it. loadMatriculaData swaps its icon for the vehicle type, and
	 * checkActiveFragment tints it for both the fragment-history tag and the fragment-levels tag.
	 */
	public ImageView btnHistory;
	private RelativeLayout rlHistory;
	private TextView tvBtnHistory;
	/**
	 * Icon of the damage item, tinted by checkActiveFragment when the fragment-car tag becomes
	 * active.
	 */
	public ImageView btnDamage;
	/**
	 * Icon of the launch item. Its container cllaunch is visible only when
	 * Globals.getIlexius_active returns 1.
	 */
	public ImageView btnlaunch;

	private ConstraintLayout clChecklist;
	public ImageView btnChecklist;
	private RelativeLayout rlChecklist;
	private TextView tvBtnChecklist;
	private ConstraintLayout clTyres;
	private ImageView btnTyres;
	private RelativeLayout rlTyres;
	private TextView tvBtnTyres;
	private ConstraintLayout clDamage;
	private ConstraintLayout cllaunch;
	private RelativeLayout rlDamage;
	private RelativeLayout rllaunch;
	private TextView tvBtnDamage;
	private TextView tvBtnlaunch;
	private ImageView btnRecorrido;
	private ImageView btnFirma;
	private ImageView btnClient;
	/**
	 * Header bar. It is looked up in setBrandColor, not in getViews, so getHeaderHeight returns 0
	 * until loadMatriculaData has run once.
	 */
	private ConstraintLayout lupButtons;

	// brand colors
	private RelativeLayout rlUser;
	/**
	 * Views under llmain tagged "primary_text_color". getViews collects them and setBrandColor
	 * recolours them with the brand text colour.
	 */
	private ArrayList<View> primaryColors;

	// header elements
	private RelativeLayout rlLeftBar;
	/**
	 * Shadow images at the top and bottom of the side bar. onScrollChanged shows svHeader once the
	 * bar is scrolled away from the top, and hides svFooter when the end of the bar is reached.
	 */
	private ImageView svHeader;
	private ImageView svFooter;
	/**
	 * Header label for the advisor name. getBundle fills it and the company label;
	 * loadMatriculaData fills the client, plate, brand and model labels; the add and get
	 * reparation results replace the company name.
	 */
	private TextView tvReceptor;
	private TextView tvcliente;
	private TextView tvmatricula;
	private TextView tvModelo;
	private TextView tvBrand;
	private TextView tvempresa;
	/**
	 * Header logo. loadMatriculaData loads a company or brand image into it through Picasso, but
	 * only while a connection is available; otherwise it keeps its current content and is just
	 * made visible.
	 */
	private ImageView imgMarca;

	/**
	 * Identity of the user and company. sIdReceptor and sNomUsuari come from Globals, the company
	 * id and name from the intent extras, and a result for request 24 can replace the company.
	 * onSaveInstanceState keeps all of them except sEmpresa.
	 */
	private String sIdReceptor;
	private String sIdEmpresa;
	private String sNomUsuari;
	private String sEmpresa;

	// propiedades
	private Context ctx = null;

	/**
	 * Guard against opening a screen twice, used by many doShow* methods and by showInfoDetalle.
	 * Each sets it to false when it opens its screen, and the matching onActivityResult branch
	 * sets it back to true, so taps before the result arrives open nothing.
	 */
	private boolean openfirst = true;

	/**
	 * Brand list passed to the client data screen and kept across instance-state saves.
	 */
	private ArrayList<Brand> listaMarcas = new ArrayList<>();

	/**
	 * Running hours the server reports for tractors, buses and trucks. Validation sets
	 * checkRunningHours when the entered hours are positive but lower than this value.
	 */
	private Double vehicleRunningHours;

	/**
	 * Only saved and restored with the instance state in this class.
	 */
	private ArrayList<String> listatipohoja = new ArrayList<>();

	/**
	 * Tyre brands taken from the intent extras. They are handed to each tyre fragment and to the
	 * Tyres screen.
	 */
	private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();

	/**
	 * Passed to Utils.checkResult, and it suppresses the login redirect on session errors while
	 * true. It also seeds the Boolean flags declared below it, so it must stay declared above
	 * them.
	 */
	private Boolean logout = false;

	// reparation instance
	// reparation
	public Reparation reparation = null;
	// flag indica que se han modificado los datos de la recepcion
	private boolean bDataHasChanged = false;
	/**
	 * Saved and restored with the instance state only.
	 */
	private Integer bastidorws = 0;

	/**
	 * Every flag from here on is initialised from logout, which is still false at this point
	 * because field initialisers run in declaration order; moving logout below these would leave
	 * them null, and unboxing in checks such as !bRecorridoShown would throw.
	 *
	 * Initialised from logout, which is already false here because field initialisers run in
	 * declaration order, so each of these flags starts as false.
	 *
	 * Java runs field initialisers in textual order, and logout is already false here. So every
	 * "shown" flag initialised from it starts as false, not null.
	 */
	private Boolean bFirmaShown = logout;
	/**
	 * Stops a second launch of kits by type. showKitsTipoAverias and doShowKits set it; onResume
	 * and the CODE_KITS_TIPO result clear it. While it is set, the save-completion branch of
	 * syncDone opens that screen.
	 */
	private Boolean bKitsTipoShown = logout;
	/**
	 * Guard for showkits. onResume and the CODE_LOAD_KITS and CODE_SHOW_MEDIA results clear it.
	 */
	private Boolean bKitsShown = logout;
	/**
	 * Set while the tyre flow of an action is pending. The completion of the actions save checks
	 * it to open Tyres; onResume and the CODE_TYRES result clear it.
	 */
	private Boolean bTyresShown = logout;
	/**
	 * Cleared by onResume and by the result for request 3.
	 */
	private Boolean bOfertasShown = logout;
	/**
	 * Guard for the route screen. The signature button also sets it, so the route and signature
	 * flows cannot be open together; CODE_RECORRIDOS, onResume and checkActions release it.
	 */
	private Boolean bRecorridoShown = logout;
	/**
	 * Cleared by onResume and by the result for request 31.
	 */
	private Boolean bNivelesShown = logout;
	/**
	 * Guard for the client data screen. onResume and the CODE_INFO_CLIENTE result clear it.
	 */
	private Boolean bClientDataShown = logout;
	/**
	 * Pending flag for the manual kit screen. While it is true, saveReparation and updateActions
	 * do not start their actions saves.
	 */
	private Boolean bKitsManualShown = logout;
	/**
	 * Passed to the Warnings screen as campanesError and kept in the instance state.
	 */
	private Boolean bCampaingsServerError = logout;
	/**
	 * Cleared by the result for request 46.
	 */
	private Boolean bDeferredShown = logout;
	/**
	 * Set to false by the kits-by-type and tyre results. While it is true, saveReparation and
	 * updateActions skip their actions saves.
	 */
	private Boolean bKitsTipoAveriaShown = logout;
	/// <summary>
	/// Flag to indicate media photo activity status
	/// </summary>
	private Boolean bMediaShow = logout;
	/**
	 * Set by updateStatus while a status change is pending. When that change first needs an
	 * actions save, the save's completion sees this flag, clears it and calls updateStatus again
	 * with the stored status.
	 */
	private Boolean bUpdateActionStatus = logout;
	/// <summary>
	/// Flag to indicate action information activity status
	/// </summary>
	private Boolean bActionInformationShown = logout;
	/// <summary>
	/// Flag to indicate PPS Kits activity status
	/// </summary>
	private Boolean bPPSKitsShown = logout;
	/// <summary>
	/// Flag to indicate Menu Pricing Kits activity status
	/// </summary>
	private Boolean bMenuPricingKitsShown = logout;
	/**
	 * Pending flag for warehouse requests. It blocks the actions saves in saveReparation and
	 * updateActions, and the result for request 111 clears it.
	 */
	private Boolean bWarehouseRequestsShown = logout;

	// Handle Add Reparation
	private SyncHandlerAddReparation handlerAddReparation = null;

	// Handle Get Reparation
	private SyncHandlerGetReparation handlerGetReparation = null;

	// Handle Logout
	private SyncHandlerLogout handlerLogout = null;

	// Handle Update Reparation
	private SyncHandlerUpdateReparation handlerUpdateReparation = null;

	// Handle Retrieve Checklist
	private SyncHandlerGetChecklistRA handlerGetChecklistRA = null;

	// Handle Checklist Reload Kits
	private SyncHandlerGetChecklistRA handlerGetChecklistReloadKits = null;

	// update averias
	private SyncHandlerUpdateAverias handlerUpdateAverias = null;

	// Handle Edit Actions
	private SyncHandlerUpdateAverias handlerEditActions = null;

	// validate reparation data
	private SyncHandlerValidarDatosRecepcion handlerValidarDatosRecepcion = null;

	// update action status
	private SyncHandlerUpdateActionStatus handlerUpdateActionStatus = null;

	// get new actions
	private SyncHandlerGetNewActions handlerGetNewActions = null;

	// update multiple action status
	private SyncHandlerUpdateMultipleActionStatus handlerUpdateMultipleActionStatus = null;

	// update damage diagram
	private SyncHandlerExtensionUpdateDamages handlerExtensionUpdateDamages = null;

	// get Action Base elements
	private SyncHandlerGetActionBaseElements handlerGetActionBaseElements = null;

	// get Actions by status
	private SyncHandlerGetActionsByStatus handlerGetActionsByStatus = null;

	// get Branch Vat Types
	private SyncHandlerBranchVatTypes handlerBranchVatTypes = null;

	// add action
	private SyncHandlerAction handlerAddAction = null;

	/**
	 * Checklists of the current reparation, taken from the add or get result and also set on the
	 * reparation. loadIpvs goes through them one at a time using ipvs_load_position.
	 */
	private ArrayList<Ipv> ipvs = new ArrayList<Ipv>();

	/**
	 * Selected checklist, readable by other classes through getSelectedIPV. It is reset to 0
	 * whenever an add or get result arrives, and kept in the instance state.
	 */
	private Long selectedIPV = (long) 0;

	/**
	 * Selected checklist master, reset to 0 together with selectedIPV.
	 */
	private Long selectedMaestro = (long) 0;

	/**
	 * Checklists with unanswered mandatory items, as returned by validation. It, ipvs_photos and
	 * ipvs_description must all be empty for the reception to count as validated, and all three
	 * are passed to the Warnings screen.
	 */
	private ArrayList<Ipv> ipvs_obligatorios = new ArrayList<Ipv>();
	private ArrayList<Ipv> ipvs_photos = new ArrayList<Ipv>();
	private ArrayList<Ipv> ipvs_description = new ArrayList<Ipv>();

	/**
	 * Stock list passed to the Warnings screen, like manual_kits_stocks and tyreStocks below.
	 */
	private ArrayList<KitTipo> stocks = new ArrayList<KitTipo>();

	private ArrayList<KitManual> manual_kits_stocks = new ArrayList<KitManual>();

	private ArrayList<Tyre> tyreStocks = new ArrayList<Tyre>();

	/**
	 * Passed to the Warnings screen as commercial_notifications.
	 */
	private ArrayList<CommercialNotification> commercialNotifications = new ArrayList<CommercialNotification>();

	/**
	 * Manual kits returned by the last ManualKits result. Each result replaces it rather than
	 * adding to it.
	 */
	private ArrayList<KitManual> manual_kits = new ArrayList<KitManual>();

	/**
	 * Damage points shared with ExDamagesFragment. They are taken from the reparation when it
	 * loads, from the visible damages fragment when damages are saved, and from the server's reply
	 * after the save.
	 */
	private ArrayList<PuntosDesperfectos> lPuntosDesperfectos = new ArrayList<PuntosDesperfectos>();

	/**
	 * Company list from the intent extras, kept in the instance state.
	 */
	private ArrayList<Empresa> empreses = new ArrayList<Empresa>();

	// posición del ipv que se cargara
	private int ipvs_load_position = 0;

	/**
	 * Index of the checklist for the kits reload. It moves on with each reload result and wraps to
	 * 0 at the end; with three checklists it goes 1, 2, then back to 0.
	 */
	private int ipvs_reload_position_kits = 0;

	// workfile id
	// id de la recepcion (reparacion) en curso
	private long workfile_id = 0;

	// workfile status
	private int workfile_status = 0;

	//  avisos (conserva su estado mientras cambiamos de tab)
	private int action_pos = -1;

	/**
	 * Action id given to showPPSKits and showWarehouseRequests. When it is positive, the
	 * completion of the actions save opens the PPS, menu pricing or warehouse screen with it,
	 * instead of with the id of the saved action at action_pos.
	 */
	private Long action_id = (long) 0;

	/**
	 * Tag most recently passed to checkActiveFragment. The signature button checks it so the
	 * levels fragment saves its data before validation.
	 */
	private String fragment_activate = "";

	public int averia_pos = 0;

	/**
	 * Pending flags for the GT and DAT estimate screens. showGTEstimate and showDAT set them, the
	 * completion of the actions save reads them, and the CODE_GT and CODE_DAT results clear them.
	 */
	private Boolean bGTShown = logout;
	private Boolean bDATShown = logout;

	/**
	 * True when actions need saving. saveReparation and updateActions start nothing while it is
	 * false, and the completion of the averias save resets it.
	 */
	private boolean bAveriasHasChanged = false;

	/**
	 * When set, the next completion of the averias save runs checkActions, which carries on the
	 * closing flow. Otherwise that completion only unlocks the signature button.
	 */
	private boolean bCheckAveriaStatus = false;

	/**
	 * True when damage points have changed. updateDamages uploads or saves only while it is set,
	 * and a successful damage save clears it.
	 */
	private boolean bDesperfectosHasChanged = false;

	// flags auxiliares,para cuando se actualicen las averias
	private boolean bShowDamageKits = false;

	/**
	 * Together with bShowDamageKits and bShowDamageDAT, tells the completion of the damage save
	 * which screen to open next. It checks them in the order media, comments, kits, GT, DAT.
	 */
	private boolean bShowDamageGT = false;

	private boolean bShowDamageDAT = false;

	/**
	 * Set by showKitsTipo when unsaved actions force a save before the kits screen.
	 */
	private Boolean bShowKitsActionsSaved = logout;

	/**
	 * Status that updateStatus sends again after the actions save that gives a new action its id.
	 */
	public int newActionStatus = 0;

	/**
	 * When true, the next completion of handlerEditActions reloads the main fragment and resets
	 * this flag.
	 */
	public boolean finishEditAction = false;

	/**
	 * Set when action media is opened from an Averia, and cleared when the media result reports
	 * success.
	 */
	public boolean fromMedia = false;

	/**
	 * Mileage from the previous visit. Validation sets checkMileage when the new reading is
	 * positive and lower than this.
	 */
	private long previous_mileage = 0;

	/**
	 * When set, checkActions asks the user to confirm a lower mileage before closing. Either
	 * button of that dialog clears it.
	 */
	boolean checkMileage = false;

	/**
	 * Contact method stored by updateStatus and updateMultipleActionStatus. It is reused when a
	 * status is sent again, and when kit changes move an action to status 11.
	 */
	private short acceptance_contact_method = 0;

	/**
	 * Read from the fromTa intent extra when it is present.
	 */
	public boolean fromTa = false;

	/**
	 * True when the tablet width is at least 600 dp and below 720 dp. changeIconsSize and
	 * loadMatriculaData then use the _7 icon variants.
	 */
	public boolean is600dp = false;

	/**
	 * Set to false while validation has shown warnings. checkActions moves on to closing only
	 * while it is true.
	 */
	public boolean canCloseReparation = true;

	/**
	 * When set, the user is asked to confirm lower running hours before closing. Either button of
	 * that dialog clears it.
	 */
	boolean checkRunningHours = false;

	// posicion del pto. despeprfecto modificado
	private boolean bShowDamageMedia = false;

	/**
	 * Pending flag for reopening the damage comments screen once the damage points are saved.
	 * damage_pos, of which -1 means none, tells which damage it is for.
	 */
	private boolean bShowDamageComments = false;

	private int damage_pos = -1;

	/**
	 * Id of the damage at damage_pos. After a damage save it is read again from the list the
	 * server returned, so the reopened screen gets the stored id.
	 */
	private long damage_id = 0;

	private String damage_obs = "";

	private String damage_title = "";

	/**
	 * Description of the chosen action base. It becomes the new action's text, or is passed to the
	 * element picker as the preselected description.
	 */
	private String actionBaseElementDescription = "";

	/**
	 * Position for a new action-base action; -1 means none. When the action is added straight away
	 * without the picker, -1 is raised to 0.
	 */
	private int action_pos_Ab = -1;

	/**
	 * Action type chosen together with the action base. A value of 0 makes new actions take the
	 * main fragment's second type, when the fragment's list has one.
	 */
	private int selected_action_type_id = 0;

	/**
	 * Title shown by the damage media gallery.
	 */
	private String menu_title = "";

	/**
	 * Actions fetched by status. checkActions and checkActionTracking read this list as well as
	 * the reparation's own list.
	 */
	public ArrayList<Averia> actions = new ArrayList<Averia>();

	/**
	 * VAT types of the branch, loaded after each reparation result. They are passed, sometimes
	 * reordered for an action type, to the kit, tyre and estimate screens.
	 */
	private ArrayList<Vat> branchVatTypes = new ArrayList<Vat>();

	/**
	 * Workshop for the next new action. Creating that action uses it and then resets it to 0.
	 */
	public long action_workshop_id = 0;

	/**
	 * Broadcast receiver, created and registered in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver mMessageReceiver;

	/**
	 * Sets up the window and views, keeps navigation disabled until a reparation arrives, restores
	 * any saved state, and starts loading or creating the reparation from the intent extras.
	 * requestWindowFeature must be called before setContentView, and getViews must run before the
	 * colour and icon helpers that use the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Utils.getScreenAspectRatio(this);

		this.setContentView(R.layout.cl_ex_activity_main);

		this.getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		// Computed before getViews and changeIconsSize, because changeIconsSize reads it.
		is600dp = isSw600dp();

		// Empty Reparation, so code that runs before the server result has an object; getBundle
		// reads its id.
		reparation = new Reparation();

		Globals.init(this);

		// inicializamos controles y eventos
		this.getViews();

		// icons size
		changeIconsSize();

		// Applies the current Theme colours before any vehicle brand colour is known.
		this.setActivityBrandColor();

		// Navigation stays disabled until the add or get result enables it again.
		toggleViews(false);

		// When the activity is recreated, the saved reparation and the visible fragment's tab come
		// back straight away, and navigation is enabled without waiting for the server.
		if (savedInstanceState != null) {

			toggleViews(true);

			// load brand colors
			loadBrandColors();

			// load reparation
			reparation = savedInstanceState.getParcelable("reparation");

			// The fragment manager keeps the visible fragment when the activity is recreated, so
			// its tag says which tab to highlight. Passing reset as false highlights the tab
			// without the same-tab check.
			BaseFragment itemFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

			if (itemFragment != null) {

				checkActiveFragment(itemFragment.getTag(), false);

			}

		}

		// Runs after the restore so that, when the intent has no id, the restored reparation's id
		// can be used.
		this.getBundle();

		// Allows two lines for the company name on API levels below 26.
		if (Build.VERSION.SDK_INT < 26)
			tvempresa.setMaxLines(2);

		// hide keyboard
		Utils.hideKeyboard(this);

		// Set up before any damage image is queued for upload in uploadDamages.
		AmazonHelper.init(this.getApplicationContext());

		// get context
		ctx = this;

		// Main tab: nothing happens when the main fragment is already shown; otherwise it opens.
		clMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// check if we have clicked on the same fragment we are on
				if (!checkActiveFragment("fragment-main", true)) {

					goToMainFragment();

				}

			}

		});

		// Checklist tab. Leaving the tyres fragment saves the reparation first, then a new
		// checklist fragment receives the vehicle and replaces the container.
		clChecklist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// save the reparation when leaving the tyres fragment
				if (checkOnlyIfActiveFragment("fragment-ruedas"))
					saveReparation();

				if (!checkActiveFragment("fragment-checklist", true)) {

					checklistFragment = new ExChecklistFragment();

					checklistFragment.setMatricula(reparation.getMatricula());

					Utils.FragmentTransition((BaseAppCompatActivity) ctx, R.id.container, checklistFragment,
							"fragment-checklist", false);

				}

			}

		});

		// History item: opens the levels fragment unless levels or history is already showing.
		// With history visible, the first check returns false and the second true. With main
		// visible, both return false and goToLevelsFragment then sets the active tag.
		clHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// check if we have clicked on the same fragment we are on
				if (!checkActiveFragment("fragment-levels", true) && !checkActiveFragment("fragment-history", true)) {

					goToLevelsFragment();

				}

			}

		});

		// Damage tab: opens the damages fragment unless it is already showing.
		clDamage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// check if we have clicked on the same fragment we are on
				if (!checkActiveFragment("fragment-car", true)) {

					goToDamagesFragment();

				}

			}

		});

		// Launch item: when Utils.ReturnIlexius returns false, an app-not-found message is shown.
		cllaunch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!Utils.ReturnIlexius(ExActivity.this)) {

					Utils.showMessage(getString(R.string.title_app_not_found), getString(R.string.title_ok),
							ExActivity.this);

				}

			}

		});

		// The launch item is visible only when Globals.getIlexius_active returns 1; setItemsHeight
		// applies the same rule again after the first layout.
		if (Globals.getIlexius_active(this) == 1) {

			cllaunch.setVisibility(View.VISIBLE);

		} else {

			cllaunch.setVisibility(View.GONE);

		}

		// Route button. Both guards are set, so the route and signature flows cannot open
		// together; the CODE_RECORRIDOS result clears them.
		btnRecorrido.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!bRecorridoShown) {

					bRecorridoShown = true;

					bFirmaShown = true;

					Intent i = new Intent(ExActivity.this, Recorridos.class);

					i.putExtra("id_recepcion", reparation.getId().toString());
					i.putExtra("source", 1);
					i.putExtra("probadores", Globals.getvTrackDrivers());
					i.putExtra("kms", reparation.getRecepcion().getKms());
					i.putExtra("editable", true);
					i.putExtra("empresa", reparation.getRecepcion().getIdEmpresa());

					startActivityForResult(i, Globals.CODE_RECORRIDOS);

				}

			}

		});

		// Signature button, which starts the closing flow. A blocked workfile only shows a
		// message. Otherwise the levels fragment saves its data if it is active, and validation
		// starts; its completion in syncDone either shows the warnings or saves, and through the
		// averias save reaches checkActions.
		btnFirma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Globals.getvBlockWorkfileDone() == 1) {

					Utils.showMessage(getString(R.string.title_blocked_workfile_done), getString(R.string.title_ok),
							ExActivity.this);

				} else if (!bFirmaShown) {

					if (fragment_activate.equalsIgnoreCase("fragment-levels") && (levelsFragment != null)) {

						levelsFragment.saveData();

					}

					bRecorridoShown = true;
					bFirmaShown = true;

					doValidateNegotiationData();

				}

			}

		});

		// Client button: opens the read-only client data screen.
		btnClient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showClientData();

			}

		});

		// User area, which leaves for the scheduler. Tracking mode 1 first checks for open action
		// trackings, mode 2 checks the reparation's own tracking, and any other mode saves and
		// leaves at once.
		rlUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// check tracking type
				if (Globals.getvTracking(ExActivity.this) == 1) {

					checkActionTracking();

				} else if (Globals.getvTracking(ExActivity.this) == 2) {

					checkOrTracking();

				} else {

					Intent i = new Intent(ExActivity.this, ExScheduler.class);
					saveReparation();
					startActivity(i);
					finish();

				}

			}

		});

		// Tyres tab: picks the tyre fragment by vehicle type, all shown under the fragment-ruedas
		// tag. Motorbike, bicycle and scooter use the moto fragment; tractor has its own; truck
		// and trailer share the multi-axle one; bus uses the bus one; anything else uses the
		// default. Nothing happens without a vehicle.
		clTyres.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// check if we have clicked on the same fragment we are on
				if (!checkActiveFragment("fragment-ruedas", true)) {

					if (reparation.getMatricula() != null) {

						if (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO
								|| reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE
								|| reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER) {

							motoTyresFragment = new ExMotoTyresFragment();

							motoTyresFragment.setMatricula(reparation.getMatricula());

							motoTyresFragment.setReparation(reparation);

							motoTyresFragment.setTyreBrands(tyreBrands);

							Utils.FragmentTransition((BaseAppCompatActivity) ctx, R.id.container, motoTyresFragment,
									"fragment-ruedas", false);

						} else {

							if (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR) {

								tractorTyresFragment = new ExTractorTyresFragment();

								tractorTyresFragment.setMatricula(reparation.getMatricula());

								tractorTyresFragment.setReparation(reparation);

								tractorTyresFragment.setTyreBrands(tyreBrands);

								Utils.FragmentTransition((BaseAppCompatActivity) ctx, R.id.container,
										tractorTyresFragment, "fragment-ruedas", false);

							} else if (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {

								multiTyresFragment = new ExMultiTyresFragment();

								multiTyresFragment.setMatricula(reparation.getMatricula());

								multiTyresFragment.setReparation(reparation);

								multiTyresFragment.setTyreBrands(tyreBrands);

								Utils.FragmentTransition((BaseAppCompatActivity) ctx, R.id.container,
										multiTyresFragment, "fragment-ruedas", false);

							} else if (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) {

								multiTyresFragment = new ExMultiTyresFragment();

								multiTyresFragment.setMatricula(reparation.getMatricula());

								multiTyresFragment.setReparation(reparation);

								multiTyresFragment.setTyreBrands(tyreBrands);

								Utils.FragmentTransition((BaseAppCompatActivity) ctx, R.id.container,
										multiTyresFragment, "fragment-ruedas", false);

							} else if (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS) {

								multiTyresBusFragment = new ExMultiTyresBusFragment();

								multiTyresBusFragment.setMatricula(reparation.getMatricula());

								multiTyresBusFragment.setReparation(reparation);

								multiTyresBusFragment.setTyreBrands(tyreBrands);

								Utils.FragmentTransition((BaseAppCompatActivity) ctx, R.id.container,
										multiTyresBusFragment, "fragment-ruedas", false);

							} else {

								tyresFragment = new ExTyresFragment();

								tyresFragment.setMatricula(reparation.getMatricula());

								tyresFragment.setReparation(reparation);

								tyresFragment.setTyreBrands(tyreBrands);

								Utils.FragmentTransition((BaseAppCompatActivity) ctx, R.id.container, tyresFragment,
										"fragment-ruedas", false);

							}

						}

					}

				}

			}

		});

	}


    /**
     * Completion point for the handlers started here. A handler is matched by identity against the
     * fields, so a field must still point at its handler when it finishes. A success applies the
     * result. A failure that was not cancelled hides the dialog and handles known error codes.
     * Finally the matching field is set to null so its start guard lets a new request through.
     */
    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        // A failed creation means the reparation cannot be opened here, so the dialog sends the
        // user back to the scheduler. Processing then carries on into the failure branch below.
        if(handler == handlerAddReparation && !success){
            DialogInterface.OnClickListener userConfirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Intent intent = new Intent(ExActivity.this, ExScheduler.class);
                    startActivity(intent);
                    finish();
                }

            };
            Utils.showMessage(getString(R.string.title_extension_already_created),
                    getString(R.string.ok), this, userConfirm);
        }
        // Results that arrive while the activity is finishing or destroyed are ignored, and that
        // includes clearing the handler fields.
        if(!this.isFinishing() && !this.isDestroyed())
        {
            String errorMessage = handler.getErrorMessage();
            // Session errors are passed to Utils.checkResult with code -100 before any result is
            // handled.
            if (errorMessage != null)
                if(handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") ||
                        handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))
                    Utils.checkResult(this, -100, false);

            if(success)
            {
                // New reparation created. The server copy and its ids are stored and
                // per-reparation state is reset. Then the header, VAT types and damages are
                // loaded, the main fragment is refreshed or opened, and navigation is enabled.
                if(handler == handlerAddReparation){
											// Drops validation results left over from a previous
											// reparation.
											ipvs_obligatorios.clear();
											bDataHasChanged = false;
	  									if( handlerAddReparation.vat != null )
	  										Globals.setvIva(this, handlerAddReparation.vat);
	  									
	  									reparation = handlerAddReparation.getReparation();
	  									// Unlike the get branch, creation takes the workfile id
	  									// from the server reply.
	  									workfile_id = reparation.getWorkfileId();
	  									
	  									tvempresa.setText(reparation.getRecepcion().getNomEmp());
	  									
	  									ipvs = handlerAddReparation.getIpvs();
	  									reparation.setIpvs(ipvs);
											// Only a positive previous mileage turns on the later
											// lower-mileage check.
											if( reparation.getPreviousMileage() > 0 )
												previous_mileage = reparation.getPreviousMileage();

											//Horas De Trabajo
											if( ((reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR)||
                          (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS)||
                          (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK))
												 && reparation.getVehicleRunningHours() != null)
											{
												vehicleRunningHours = reparation.getVehicleRunningHours();
											}


	  									// guarda el id de la extension actual
                      Globals.setvExtensionWorkfileId(this, reparation.getWorkfileId());
											// Resets the closed-from-tablet marker, so the
											// broadcast receiver treats the next closing notice as
											// coming from elsewhere.
											Globals.setvExtensionClosedFromTablet(ctx, (short) 0);

											setSelectedIPV(0L);
											setSelectedMaestro(0L);
	  									
											loadMatriculaData(reparation.getMatricula());

											getBranchVatTypes();

											lPuntosDesperfectos = reparation.getDamages();

											// checkAcceptrear_ok is true whenever a rear tyre
											// width is set; a width of 0 gives false and a width
											// of 215 gives true.
											reparation.checkAcceptrear_ok = reparation.getRearTyreWidth() != 0 ? true : false;
	  									
	  									// Cargar el Fragment de Inicio
	  									final BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

	  									// If the main fragment is already visible it reloads in
	  									// place; otherwise goToMainFragment opens it.
	  									if(fragment != null && fragment.getTag().equals("fragment-main"))
	  									{
														fragment.toggleViews(true);
														fragment.loadData();
													}
	  									else
													goToMainFragment();
	  									
											toggleViews(true);
                }
								else if(handler == handlerGetReparation)
								{
											// Loading an existing reparation follows the same
											// steps as creating one, but workfile_id keeps the
											// value from the intent.
											ipvs_obligatorios.clear();
											bDataHasChanged = false;
	  									if( handlerGetReparation.vat != null )
	  										Globals.setvIva(this, handlerGetReparation.vat);
	  									
	  									reparation = handlerGetReparation.getReparation();
	  									
	  									tvempresa.setText(reparation.getRecepcion().getNomEmp());
	  									
	  									ipvs = handlerGetReparation.getIpvs();
	  									reparation.setIpvs(ipvs);
											if( reparation.getPreviousMileage() > 0 )
												previous_mileage = reparation.getPreviousMileage();

											//Horas de Trabajo
											if( ((reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR)||
											(reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS)||
											(reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK)	)
													&& reparation.getVehicleRunningHours() != null)
											{
												vehicleRunningHours = reparation.getVehicleRunningHours();
											}

	  									// guarda el id de la extension actual
                      Globals.setvExtensionWorkfileId(this, reparation.getWorkfileId());
											Globals.setvExtensionClosedFromTablet(ctx, (short) 0);

											setSelectedIPV(0L);
											setSelectedMaestro(0L);

											reparation.checkAcceptrear_ok = reparation.getRearTyreWidth() != 0 ? true : false;
	  									
	  									loadMatriculaData(reparation.getMatricula());

											lPuntosDesperfectos = reparation.getDamages();

											getBranchVatTypes();

	  									// Cargar el Fragment de Inicio
	  									final BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

	  									if(fragment != null && fragment.getTag().equals("fragment-main"))
	  									{
														fragment.toggleViews(true);
														fragment.loadData();
													}
	  									else
													goToMainFragment();
	  									
											toggleViews(true);
                }
								else if(handler == handlerUpdateReparation)
								{
										// Save finished: the signature button is unlocked. Status
										// 1 means the reparation was closed, so the screen returns
										// to the scheduler.
										bFirmaShown = false;
										bDataHasChanged = false;
										if(handlerUpdateReparation.getReparation().getStatus().equals(1) )
										{
											this.hideLoading();
											Intent main = new Intent(this, ExScheduler.class);
											startActivity(main);
											finish();
										}
								}
								else if(handler == handlerLogout)
								{
									// Logout done: goes to Login with CLEAR_TOP, so the activities
									// above it in the task are removed.
									this.hideLoading();
									Intent main = new Intent(this, Login.class);
									main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(main);
									finish();
								} 
								else if(handler == handlerGetChecklistRA)
								{
									// One checklist has arrived. Masters already stored locally
									// are skipped. For each new master, its details and their
									// videos are inserted while a connection is present, and the
									// master itself is inserted after its details.
									Ipv ipv = handlerGetChecklistRA.getIpv();
									
									int maestro_count = ipv.getMaestros().size();
									
									for( int m=0; m<maestro_count; m++ )
									{
										IpvMaestro maestro = ipv.getMaestros().get(m);

										// Si ya existe ese maestro se pasa al siguiente
										if( IpvMaestro.exists(this, maestro.getId()) )
											continue;
										
										int detalle_count = maestro.getDetalles().size();
										
										for( int md=0; md<detalle_count; md++ )
										{
											if (Utils.checkInternetConnection(this))
											{
												IpvMaestroDetalle detalle = maestro.getDetalles().get(md);

												int videosCount = detalle.getVideos().size();
												for (int v = 0; v < videosCount; v++)
												{
													IpvMaestroDetalleVideo video = detalle.getVideos().get(v);
													IpvMaestroDetalleVideo.insert(detalle.getId(), video.getId(), video.getUrl(),this);
												}

												IpvMaestroDetalle.insert(	detalle.getId(),
														maestro.getId(),
														String.valueOf(detalle.getStatus()),
														detalle.getObservaciones(),
														0,
														detalle.getDescripcion(),
														detalle.getFecultimaactu(),
														detalle.getOrden(),
														detalle.getObligatorio(),
														detalle.getHasSelectedKits(),
														detalle.getHasKits(),
														detalle.getType(),
														detalle.getHasMedia(),
														this,
														detalle.getHasSelectedExternal_kits(),
														detalle.getHasExternal_kits(),
														detalle.getHasTypeExternal_kits());

												if( detalle.getObligatorio() )
													maestro.setHasObligatorios(true);
											}
										}
										
										IpvMaestro.insert(maestro.getId(), maestro.getMarca(), maestro.getTitulo(), 
												ipv.getId(), 0, maestro.getFecultimaactu(), maestro.getOrden(), this);
									}
									
									// Chains the next checklist request. With three checklists,
									// the results for positions 0 and 1 start the next request,
									// and the third result stops the chain at position 3.
									ipvs_load_position++;
									if( ipvs_load_position < ipvs.size() )
										loadIpvs();
									
									
								}
								else if(handler == handlerGetChecklistReloadKits)
								{
									// Kits reload: only masters already stored locally are
									// touched, and for each detail only the HAS_KITS column,
									// written as "1" or "0" from its selected-kits flag.
									Ipv ipv = handlerGetChecklistReloadKits.getIpv();

									int maestro_count = ipv.getMaestros().size();

									for( int m=0; m<maestro_count; m++ )
									{
										IpvMaestro maestro = ipv.getMaestros().get(m);

										// Si ya existe ese maestro se actualiza los kits
										if( !IpvMaestro.exists(this, maestro.getId()) )
											continue;

										int detalle_count = maestro.getDetalles().size();

										for( int md=0; md<detalle_count; md++ )
										{
											if (Utils.checkInternetConnection(this))
											{
												IpvMaestroDetalle detalle = maestro.getDetalles().get(md);

												// actualiza los kits
												String has_kits = (detalle.getHasSelectedKits() ? "1" : "0");
												IpvMaestroDetalle.update( 	detalle.getId(),
                                                        "HAS_KITS",
														has_kits,
														this);
											}
										}
									}

									// Moves to the next checklist position, wrapping to 0 after
									// the last one.
									ipvs_reload_position_kits++;
									if( ipvs_reload_position_kits >= ipvs.size() )
										ipvs_reload_position_kits = 0;
								}
								else if(handler == handlerUpdateAverias)
								{
										// Actions saved. The pending flags are checked in a fixed
										// order, and the first one that is set opens its screen
										// using the saved action at action_pos, which now has its
										// id. Most branches need action_pos to be at least 0 and
										// below the list size; action_pos 2 with two saved actions
										// skips them and falls through to the reload branch.
										BaseFragment fragment;
										if( bGTShown && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos && action_pos >= 0 )
										{
												Averia averia = handlerUpdateAverias.getAveriasUpdated().get(action_pos);
												doShowGT(averia.getId());
										}
										else if( bDATShown && handlerUpdateAverias.getAveriasUpdated() != null  && handlerUpdateAverias.getAveriasUpdated().size() > action_pos && action_pos >= 0  )
										{
												Averia averia = handlerUpdateAverias.getAveriasUpdated().get(action_pos);
												doShowDAT(averia.getId());
										}
										else if( bKitsTipoShown && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos && action_pos >= 0  )
										{
												Averia averia = handlerUpdateAverias.getAveriasUpdated().get(action_pos);
												doShowKitsTipoAverias(action_pos, averia.getId());
										}
										else if( bKitsManualShown && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos  && action_pos >= 0  )
										{
												Averia averia = handlerUpdateAverias.getAveriasUpdated().get(action_pos);
												doShowManualKit(action_pos, averia.getId(), averia.getTipo().longValue());
										}
										else if( bTyresShown && handlerUpdateAverias.getAveriasUpdated() != null  && handlerUpdateAverias.getAveriasUpdated().size() > action_pos  && action_pos >= 0 )
										{
													Averia averia = handlerUpdateAverias.getAveriasUpdated().get(action_pos);
												doShowActionTyres(action_pos, averia.getId());
										}
										else if( bUpdateActionStatus && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos && action_pos >= 0 )
										{
												// Clears the guard before replaying, so updateStatus
												// accepts the call, and sends the stored status with
												// an empty comment.
												bUpdateActionStatus = false;
												updateStatus(action_pos, "", newActionStatus, 0L, acceptance_contact_method);
										}
										else if( bActionInformationShown && handlerUpdateAverias.getAveriasUpdated() != null )
										{
												doShowActionInformation(action_pos);
										}
										else if( bPPSKitsShown && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos  && action_pos >= 0  )
										{
												// An id given to showPPSKits takes priority over the
												// saved one; menu pricing and warehouse requests
												// below follow the same rule.
												if( action_id > 0 )
												{
														doShowPPSKits(action_pos, action_id);
												}
												else
												{
													Averia averia = handlerUpdateAverias.getAveriasUpdated().get(action_pos);
													doShowPPSKits(action_pos, averia.getId());
												}
										}
                    else if( bMenuPricingKitsShown && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos  && action_pos >= 0  )
                    {
                        if( action_id > 0 )
                        {
                            doShowMenuPricingKits(action_pos, action_id);
                        }
                        else
                        {
                            Averia averia = handlerUpdateAverias.getAveriasUpdated().get(action_pos);
                            doShowMenuPricingKits(action_pos, averia.getId());
                        }
                    }
									else if( bWarehouseRequestsShown && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos  && action_pos >= 0  )
									{
										if( action_id > 0 )
										{
											doShowWarehouseRequest(action_pos, action_id);
										}
										else
										{
											Averia averia = handlerUpdateAverias.getAveriasUpdated().get(action_pos);
											doShowWarehouseRequest(action_pos, averia.getId());
										}
									}
										else if( action_pos >= 0 )
										{
												// No screen was pending: the main fragment reloads,
												// a kits or tyre request raised in the meantime is
												// launched, and action_pos is cleared.
												fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
													
												if(fragment != null && fragment.getTag().equals("fragment-main"))
												{
														fragment.loadData();
														
														if( bKitsTipoShown )
															showKitsTipoAverias(action_pos);
														else if( bTyresShown )
														{
															bTyresShown = false;
															showActionTyres(action_pos);
														}
														
														action_pos = -1;
												}
												
												bAveriasHasChanged = false;
												
										}
										else
										{ 
											fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
											if(fragment != null && fragment.getTag().equals("fragment-main") )
												fragment.loadData();
										}
										
										// The closing flow continues with checkActions; any other
										// save only unlocks the signature button.
										if(bCheckAveriaStatus)
										{
											checkActions();
											bCheckAveriaStatus = false;
										}
										else
											bFirmaShown = false;

										bAveriasHasChanged = false;
								}
								else if(handler == handlerEditActions )
								{
										// Edited actions saved: the main fragment takes the
										// server's list, and reloads only when finishEditAction
										// asked for it.
										BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
										if( fragment != null && fragment.getTag().equals("fragment-main") )                                    
										{
											ExMainFragment exFragment = (ExMainFragment) fragment;  
											exFragment.actions = handlerEditActions.getAverias();
										}
										if( finishEditAction )
										{
											finishEditAction = false;

											if(fragment != null && fragment.getTag().equals("fragment-main"))
												fragment.loadData();
										}
								}
								else if(handler == handlerUpdateActionStatus)
								{
										// Status changed: the main fragment reloads its elements
										// with a full refresh.
										bUpdateActionStatus = false;

										BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

										if(fragment != null && fragment.getTag().equals("fragment-main"))
										{
											ExMainFragment exFragment = (ExMainFragment) fragment;
											exFragment.bSendAll_refresh = true;
											exFragment.loadElements();
										}
								}
                else if(handler == handlerUpdateMultipleActionStatus)
                {
                    // Same refresh as for a single status change, for a status set on several
                    // actions at once.
                    bUpdateActionStatus = false;

                    BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

                    if(fragment != null && fragment.getTag().equals("fragment-main"))
                    {
                        ExMainFragment exFragment = (ExMainFragment) fragment;
                        exFragment.bSendAll_refresh = true;
                        exFragment.loadElements();
                    }
                }
								else if(handler == handlerValidarDatosRecepcion )
								{
									// Validation result. The three pending lists are replaced;
									// tyre data is checked when it is mandatory; mandatory fields
									// and the validated flag are set; mileage, running hours and
									// delivery date are compared. The flow then either saves
									// towards closing or shows the warnings.
									ipvs_obligatorios.clear();
									ipvs_obligatorios = handlerValidarDatosRecepcion.getIpvs();
									// ipvs con fotos obligatorias sin cargar
									ipvs_photos.clear();
									ipvs_photos = handlerValidarDatosRecepcion.getIpvsPhoto();
									// ipvs con descripcion obligatoria sin rellenar
									ipvs_description.clear();
									ipvs_description = handlerValidarDatosRecepcion.getIpvsDescription();
									if( Globals.getvExtensionMandatoryFields() != null )
									{
										// With mandatory tyres, a visible tyre fragment checks its
										// own inputs, cast by the same vehicle types that chose
										// it. Otherwise only the first wheel's depth is looked at,
										// and a depth of 0 marks tyre data as not filled.
										if( Globals.getvExtensionMandatoryFields().getMandatory_tyres() == 1 )
										{
											//Check if all tyre types has data filled
											BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

											if(fragment != null && fragment.getTag().equals("fragment-ruedas"))
											{
												if( reparation.getMatricula() != null )
												{
													if ((reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO)||
															(reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE) ||
															(reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER)
															)
													{
														ExMotoTyresFragment tyresFragment = (ExMotoTyresFragment) fragment;

														reparation.setTyreDataFilled(tyresFragment.checkTyreDimensionsInputs());
													}
													else if( reparation.getMatricula().getVehicleTypeId() ==  Globals.VEHICLE_TYPE_TRACTOR )
													{
														ExTractorTyresFragment tyresFragment = (ExTractorTyresFragment) fragment;

														reparation.setTyreDataFilled(tyresFragment.checkTyreDimensionsInputs());
													}
                          else if( reparation.getMatricula().getVehicleTypeId() ==  Globals.VEHICLE_TYPE_TRUCK )
                          {
                              ExMultiTyresFragment tyresFragment = (ExMultiTyresFragment) fragment;

                              reparation.setTyreDataFilled(tyresFragment.checkTyreDimensionsInputs());
                          }
                          else if( reparation.getMatricula().getVehicleTypeId() ==  Globals.VEHICLE_TYPE_TRAILER )
                          {
                              ExMultiTyresFragment tyresFragment = (ExMultiTyresFragment) fragment;

                              reparation.setTyreDataFilled(tyresFragment.checkTyreDimensionsInputs());
                          }
                          else if( reparation.getMatricula().getVehicleTypeId() ==  Globals.VEHICLE_TYPE_BUS )
                          {
                              ExMultiTyresBusFragment tyresFragment = (ExMultiTyresBusFragment) fragment;

                              reparation.setTyreDataFilled(tyresFragment.checkTyreDimensionsInputs());
                          }
													else
													{
														ExTyresFragment tyresFragment = (ExTyresFragment) fragment;
														reparation.setTyreDataFilled(tyresFragment.checkTyreDimensionsInputs());
													}
												}
											}
											else
											{
												// check only the frontal data
												if( reparation.getWheels().get(0).getDepth() == 0 )
													reparation.setTyreDataFilled(false);
											}
										}
									}

									// Mandatory fields are checked only when Globals holds a
									// mandatory-field configuration. The last argument asks for
									// the secondary fuel tank check, which is turned off for
									// motorbikes.
									boolean fuel_tank = true; // assume it is ok

									if( Globals.getvExtensionMandatoryFields() != null )
										fuel_tank = reparation.checkMandatoryFields(ctx, reparation.getMatricula(), Globals.getvExtensionMandatoryFields(),
                                    ((Globals.getvSecFuelTank() == 1) && (reparation.getMatricula().getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO)));

									// The reception counts as validated only when no checklist,
									// photo or description item is pending and the mandatory-field
									// check passed.
									if( ipvs_obligatorios.size()<=0 && ipvs_photos.size()<=0 && ipvs_description.size()<=0 && fuel_tank )
									{
											reparation.getRecepcion().setValidada(true);
									}
									else
										reparation.getRecepcion().setValidada(false);

									BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

									// getKm is called on a visible levels fragment before the
									// mileage comparison reads reparation.getKm().
									if(fragment != null && fragment.getTag().equals("fragment-levels"))
											((ExLevelsFragment) fragment).getKm();

									// A previous mileage of 50000 with a reading of 48000 sets
									// checkMileage; a reading of 0 or of 52000 does not.
									if( previous_mileage > 0 && reparation.getKm() != null )
									{
										long mileage = Long.valueOf(reparation.getKm().intValue());
										if( mileage >0 && mileage < previous_mileage )
											checkMileage = true;
									}

									//Horas De Trabajo
									if( ((reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR)||
											(reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS)||
											(reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK))
											&& (vehicleRunningHours !=null && vehicleRunningHours > 0) && (reparation.getRunningHours() >0) && reparation.getRunningHours() < vehicleRunningHours)
                    {
											// For tractors, buses and trucks, hours above 0 but
											// below the server value ask for confirmation later;
											// 1200 entered against 1500 sets this flag.
											checkRunningHours = true;
                    }

                    // The delivery date is checked only when it is filled in and mandatory.
                    // Utils.checkDateValidity gets the current time in seconds and the parsed
                    // delivery timestamp.
                    boolean deliveryDate = true;
                    if(Globals.getvExtensionMandatoryFields() != null && !"".equals(reparation.delivery_date)
                            && Globals.getvExtensionMandatoryFields().getMandatory_delivery_date() == 1)
                    {
                        if(Utils.checkDateValidity(new Date().getTime()/1000, Utils.getLongTimestampFromStringWithTime(reparation.delivery_date).longValue()))
                            deliveryDate = true;
                        else
                            deliveryDate = false;
                    }
                    // All checks passed. The save marks the actions as changed and asks for
                    // checkActions, so the completion of the averias save carries on with closing.
                    // A failed delivery-date check stops here with a message instead.
                    if( ipvs_obligatorios.size()<=0 && ipvs_photos.size()<=0 && ipvs_description.size()<=0
                            && fuel_tank)
                    {
                        if(!deliveryDate){
                            showDeliveryDateMessage();
                        }
                        else{
                            bAveriasHasChanged = true;
                            bCheckAveriaStatus = true;
                            canCloseReparation = true;

                            saveReparation();
                        }
                    }
                    else{
                        // Anything still pending blocks closing and opens Warnings; its result
                        // either resumes the save or unlocks the signature button.
                        canCloseReparation = false;
                        showWarnings();
                    }

								}
								else if(handler == handlerGetNewActions)
								{
									// New actions from the server replace the reparation's
									// actions, and a visible main fragment reloads.
									reparation.setActions(handlerGetNewActions.actions);

									BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

									if(fragment != null && fragment.getTag().equals("fragment-main"))
									{
										ExMainFragment exFragment = (ExMainFragment) fragment;
										exFragment.loadData();
									}
								}
                else if(handler == handlerExtensionUpdateDamages)
                {
                    // Damage save result: the returned points replace the local list and the
                    // reparation's list, and the changed flag is cleared.
                    lPuntosDesperfectos = handlerExtensionUpdateDamages.getDamagePoints();
                    if( reparation != null )
                        reparation.setDamages(lPuntosDesperfectos);

                    setDamagesHasChanged(false);

                    // Refresca el Fragment de Coche
                    BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

                    // A visible damages fragment receives the new points and redraws.
                    if(fragment != null && fragment.getTag().equals("fragment-car"))
                    {
                        ExDamagesFragment damagesFragment = (ExDamagesFragment) fragment;
                        damagesFragment.setlPuntosDesperfectos(lPuntosDesperfectos);
                        fragment.loadData();
                    }
                    // intenta obtener el nuevo id para poder refrescar Extras etc.
                    if( damage_pos >=0 && damage_pos < lPuntosDesperfectos.size() && lPuntosDesperfectos.get(damage_pos) != null )
                        damage_id = lPuntosDesperfectos.get(damage_pos).getId();
                    // vuelve a mostrar la media con los datos actualizados
                    if( bShowDamageMedia )
                        doShowMediaDamage(damage_pos, damage_id, menu_title);
                    else if( bShowDamageComments )
                        doShowInfoDamage(damage_pos, damage_obs);
                    else if( bShowDamageKits )
                        doShowKits( 2,  damage_id, damage_title, 0);
                    else if( bShowDamageGT )
                        doShowDamageGT();
                    else if( bShowDamageDAT )
                        doShowDamageDAT();
                }
                else if(handler == handlerGetActionBaseElements)
                {
                    // Action-base elements arrived. If there are any, the picker opens with them;
                    // the choice comes back under CODE_ACTION_BASE_ELEMENTS.
                    hideLoading();
                    // si tiene elementos abre la pantalla para seleccionar el elemento
                    if( handlerGetActionBaseElements.actionBaseElementList.size() > 0)
                    {
                        Intent action_base_elements = new Intent(this,ActionBaseElement.class);
                        Bundle extras = new Bundle();

                        // lista de elementos
                        extras.putParcelableArrayList("actionBaseElementList", handlerGetActionBaseElements.actionBaseElementList);
                        // descripcion seleccionada
                        extras.putString("actionBaseElementDescription", actionBaseElementDescription);
                        // asigna el action_base
                        extras.putLong("action_base_id", handlerGetActionBaseElements.action_base_id);
                        // asigna recepcion
                        extras.putLong("refId", reparation.getId());
                        //asigna el importer_id
                        extras.putLong("importer_id", handlerGetActionBaseElements.importer_id);
										// asigna el workfile_id
										extras.putLong("workfile_id", handlerGetActionBaseElements.workfile_id);
                        // carga el aviso seleccionado
			if( action_pos_Ab >=0 )
                          extras.putInt("action_pos", action_pos_Ab);

                        // source
                        extras.putInt("source", ActionBase.Source.Extension.Value );

                        action_base_elements.putExtras(extras);
                        startActivityForResult(action_base_elements, Globals.CODE_ACTION_BASE_ELEMENTS);
                    }
                    // no tiene elementos
                    else
                    {
                        // No elements: the action is created at once from the stored description,
                        // base, importer, type and workshop. It is added to the visible main
                        // fragment's list and sent with addAction, whose completion reloads the
                        // actions.
                        if( action_pos_Ab < 0 )
                            action_pos_Ab = 0;

                        Averia averia = new Averia();
                        averia.setAveria(actionBaseElementDescription);
			averia.action_base_id = handlerGetActionBaseElements.action_base_id;
			averia.importer_id = handlerGetActionBaseElements.importer_id;
			averia.setTipo(selected_action_type_id);
			averia.setWorkshop_id(action_workshop_id);
			action_workshop_id = 0;

		  		// Fragment de Avisos
		  		final BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
		  		if(fragment != null && fragment.getTag().equals("fragment-main"))
				{
					// When no type was chosen, the type comes from the main fragment's type list,
					// but only if that list has a second entry.
					if( averia.getTipo() == 0 )
					{
							ExMainFragment mainFragment = (ExMainFragment) fragment;
							if( mainFragment.listatipoaveria.size() > 1 )
									averia.setTipo(mainFragment.listatipoaveria.get(1).getId());
					}

					reparation.getActions().add(averia);
		  			((ExMainFragment) fragment).setAveriasChanged(true);
				}

		  		addAction(averia);
                setDataHasChanged(true);
                    }
                }
				else if(handler == handlerGetActionsByStatus)
				{
					// Actions by status are stored both in this activity's list and on the
					// reparation.
					this.actions = handlerGetActionsByStatus.actions;
					reparation.setActions(handlerGetActionsByStatus.actions);
				}
				else if(handler == handlerBranchVatTypes)
				{
					// Stores the branch VAT types for later kit and estimate screens.
					branchVatTypes = handlerBranchVatTypes.vats;
				}
        else if(handler == handlerAddAction)
        {
	    	    // A new action was stored, so the actions list is fetched again.
	    	    reloadNewActions();
        }

            }
            else if(!handler.getCancelled())
            {
                // A failure that was not cancelled: the dialog is hidden and known error codes are
                // handled below.
                this.hideLoading();

								if(handler == handlerUpdateReparation)
								{
									// A close rejected because the delivery date is earlier than
									// today sets the local status back to 0, clears the changed
									// flag and shows a warning.
									if( handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("51002_DELIVERY_DATE_EARLIER_THAN_CURRENT_DATE") && handlerUpdateReparation.getReparation().getStatus().equals(1) )
									{
										reparation.setStatus(0);
										bDataHasChanged = false;

										Utils.showMessage(getString(R.string.title_warning_delivery_date_earlier_than_current_date), getString(R.string.title_ok), this);
									}
									else if( handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("73001_ACTION_TRACKING_OPENED") && handler.getField().equalsIgnoreCase("status") )
									{
										// An open action tracking also rejects the status change,
										// and the local status goes back to 0.
										Utils.showMessage(getString(R.string.title_warning_action_tracking_opened), getString(R.string.title_ok), this);
										reparation.setStatus(0);
									}
									else if(handlerUpdateReparation.getReparation().getStatus().equals(1) )
									{
										// Any other failure while closing keeps status 1 locally
										// and refreshes the main fragment with the current vehicle
										// and reception.
										reparation.setStatus(1);
										BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

										if(fragment != null && fragment.getTag().equals("fragment-main"))
										{
											fragment.setMatricula(reparation.getMatricula());
											fragment.setRecepcion(reparation.getRecepcion());
											fragment.loadData();
										}
										else
											goToMainFragment();

										this.hideLoading();

									}
								}
								else if(handler == handlerUpdateActionStatus || handler == handlerUpdateMultipleActionStatus)
								{
									// Status errors for open trackings or pending advisor
									// validation show their message and release the status guard.
									if( handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("73001_ACTION_TRACKING_OPENED") && handler.getField().equalsIgnoreCase("status") )
									{
										Utils.showMessage(getString(R.string.title_action_status_tracking_edit), getString(R.string.title_ok), this);
										bUpdateActionStatus = false;
									}
									else if( handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("63008_ACTION_PENDING_ADVISOR_VALIDATION") )
									{
										Utils.showMessage(getString(R.string.title_action_status_pending_advisor), getString(R.string.title_ok), this);
										bUpdateActionStatus = false;
									}
								}

								// Session errors send the user to Login, unless logout is set.
								if( handler.getErrorMessage() != null )
								  if((handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") ||
                                handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED")) && !logout )
								  {
											Intent main = new Intent(this, Login.class);
											main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(main);
											finish();
									}

                // A failed logout clears the global logging-out marker.
                if( handler == handlerLogout )
                    Globals.isLoginOut = false;

	                // A failed action save that carries an error message shows the message about
	                // action descriptions that are too long.
	                if( handler.getErrorMessage() != null && (handler == handlerUpdateAverias || handler == handlerEditActions))
                    Utils.showMessage(getString(R.string.error_max_descrip_actions), getString(R.string.title_ok), this);
            }
            
            // Clears the field of the finished handler so its start guard allows a new request.
            // handlerGetChecklistReloadKits and handlerValidarDatosRecepcion have no entry here
            // and keep their last handler.
            if( handler == handlerAddReparation )
                handlerAddReparation = null;
            else if( handler == handlerUpdateReparation )
                handlerUpdateReparation = null;
            else if( handler == handlerLogout )
                handlerLogout = null;
            else if( handler == handlerGetReparation )
                handlerGetReparation = null;
            else if( handler == handlerGetChecklistRA )
                handlerGetChecklistRA = null;
            else if( handler == handlerUpdateAverias )
            {
                handlerUpdateAverias = null;
            }
            else if( handler == handlerUpdateActionStatus )
                handlerUpdateActionStatus = null;
            else if( handler == handlerGetNewActions )
                handlerGetNewActions = null;
            else if ( handler == handlerUpdateMultipleActionStatus )
                handlerUpdateMultipleActionStatus = null;
			else if ( handler == handlerEditActions )
                handlerEditActions = null;
			else if( handler == handlerExtensionUpdateDamages )
				handlerExtensionUpdateDamages = null;
            else if( handler == handlerGetActionBaseElements )
                handlerGetActionBaseElements = null;
            else if( handler == handlerGetActionsByStatus )
                handlerGetActionsByStatus = null;
			else if( handler == handlerBranchVatTypes )
				handlerBranchVatTypes = null;
            else if( handler == handlerAddAction )
                handlerAddAction = null;

            // The dialog is hidden unless the handler equals whatever handlerGetChecklistRA holds
            // at this point, after the clearing above and any loadIpvs call made while handling
            // the result.
            if( handler != handlerGetChecklistRA )
                this.hideLoading();
        }
    }

    /**
     * Records tag as the active one. With reset, it returns true when the visible fragment already
     * has that tag and leaves the tabs alone. Otherwise it clears all tabs, highlights the item
     * for the tag and returns false. fragment-levels and fragment-history share the history item,
     * and fragment-car uses the damage item; an unknown tag leaves every tab cleared.
     */
    private boolean checkActiveFragment(final String tag, final boolean reset) {
        fragment_activate = tag;

        if (reset) {
            BaseFragment frag = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

            if (frag != null) {
                if (frag.getTag().equals(tag)) return true;
            }
        }

        inactiveAllTabs();

        if (tag.equalsIgnoreCase("fragment-main")) {
            tvBtnMain.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnMain, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clMain.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        }  else if (tag.equalsIgnoreCase("fragment-ruedas")) {
            tvBtnTyres.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnTyres, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clTyres.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-checklist")) {
            tvBtnChecklist.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnChecklist, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clChecklist.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-history")) {
            tvBtnHistory.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnHistory, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clHistory.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-levels")) {
            tvBtnHistory.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnHistory, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clHistory.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-car")) {
            tvBtnDamage.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnDamage, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clDamage.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        }
        return false;
    }

    /**
     * Reports whether the visible fragment has tag, without touching the tabs; false when the
     * container is empty.
     */
    private boolean checkOnlyIfActiveFragment(final String tag) {
        BaseFragment frag = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
        if (frag != null)
            return frag.getTag().equals(tag);
        else
            return false;
    }

    /**
     * Puts every side-bar item, the launch item included, back to the text colour on the brand
     * background.
     */
    private void inactiveAllTabs() {
        Theme.setImageViewEnabled(this, btnMain, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnTyres, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnChecklist, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnHistory, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnDamage, true, Theme.getTextColor(), Theme.getDisabledColor());

        tvBtnMain.setTextColor(Theme.getTextColor());
        clMain.setBackgroundColor(Theme.getBrandColor());

        tvBtnTyres.setTextColor(Theme.getTextColor());
        clTyres.setBackgroundColor(Theme.getBrandColor());

        tvBtnChecklist.setTextColor(Theme.getTextColor());
        clChecklist.setBackgroundColor(Theme.getBrandColor());

        tvBtnHistory.setTextColor(Theme.getTextColor());
        clHistory.setBackgroundColor(Theme.getBrandColor());

        tvBtnDamage.setTextColor(Theme.getTextColor());
        clDamage.setBackgroundColor(Theme.getBrandColor());

        tvBtnlaunch.setTextColor(Theme.getTextColor());
        cllaunch.setBackgroundColor(Theme.getBrandColor());
    }

    /**
     * Shows the loading dialog with the default reparation-loading text.
     */
    public void loading() {
        loading(getString(R.string.title_loading_reparation));
    }

    /**
     * Creates a dialog only when none is showing, so a second call keeps the first message.
     */
    private void loading(final String msg) {
        if (progressDialog == null)
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, msg);
    }

    /**
     * Reads identity and lists from the intent extras, then picks the server call. An existing
     * workfile with a reparation id loads that reparation; a plate with no workfile creates one
     * from the plate; anything else creates one for workfile_id. Workfile 10 with id 0 and a
     * restored reparation 7 loads 7; workfile 0 with plate 5 creates from the plate.
     */
    private void getBundle() {
        // The extras are used without a null check, so the starting intent must carry them.
        Bundle b = getIntent().getExtras();

        long plate_id = 0;

        sIdReceptor = Globals.getvUserID();
        sIdEmpresa = b.getString("IDEMPRESA");
        sNomUsuari = Globals.getvUser();
        sEmpresa = b.getString("NOMEMPRESA");

        tvempresa.setText(sEmpresa);
        tvReceptor.setText(sNomUsuari);

        // Llista d'empreses del sistema
        empreses = (ArrayList<Empresa>) b.getSerializable("empreses");
        if (b.containsKey("plate_id"))
            plate_id = b.getLong("plate_id", 0);

        // The tyre brands are taken only when the extra is an ArrayList; anything else keeps the
        // empty list.
        final Serializable array = b.getSerializable("tyreBrands");
        if (array != null && array instanceof ArrayList<?>)
            tyreBrands = (ArrayList<TyreBrand>) array;

        if (b.containsKey("fromTa"))
            fromTa = b.getBoolean("fromTa", false);

        workfile_id = b.getLong("workfile_id");
        workfile_status = b.getInt("workfile_status");
        long ref_id = b.getLong("id");
        // After the activity is recreated, the restored reparation's id is used when the intent
        // has no id.
        if (reparation != null && reparation.getId() > 0 && ref_id == 0)
            ref_id = reparation.getId();

        // fem l'addició segons el tipus que toca
        if (workfile_id > 0 && ref_id > 0)
            // si ja tenim la reparació la carreguem
            loadReparation(ref_id);
        else if (plate_id > 0 && workfile_id == 0)
            addReparationByPlateId(plate_id);
        else
            // añadir nueva reparacion
            addReparation();
    }

    /**
     * Looks up every view and registers the scroll listener; it must run before any method that
     * uses these fields. It ends with setItemsHeight, which needs all the side-bar items already
     * found.
     */
    private void getViews() {
        ConstraintLayout llmain = findViewById(R.id.llmain);
        btnMain = (ImageView) findViewById(R.id.btnMain);
        clMain = (ConstraintLayout) findViewById(R.id.clMain);
        rlMain = findViewById(R.id.rlMain);
        tvBtnMain = findViewById(R.id.tvBtnMain);
        tvBtnMain.setText(tvBtnMain.getText().toString());

        // Collects the views whose text colour follows the brand.
        primaryColors = Utils.getViewsByTag(llmain, "primary_text_color");

        btnTyres = (ImageView) findViewById(R.id.btnTyres);
        clTyres = (ConstraintLayout) findViewById(R.id.clTyres);
        rlTyres = findViewById(R.id.rlTyres);
        tvBtnTyres = findViewById(R.id.tvBtnTyres);
        tvBtnTyres.setText(tvBtnTyres.getText().toString());

        clHistory = (ConstraintLayout) findViewById(R.id.clHistory);
        btnHistory = (ImageView) findViewById(R.id.btnHistory);
        rlHistory = findViewById(R.id.rlHistory);
        tvBtnHistory = findViewById(R.id.tvBtnHistory);
        tvBtnHistory.setText(tvBtnHistory.getText().toString());

        clChecklist = (ConstraintLayout) findViewById(R.id.clChecklist);
        btnChecklist = (ImageView) findViewById(R.id.btnChecklist);
        rlChecklist = findViewById(R.id.rlChecklist);
        tvBtnChecklist = findViewById(R.id.tvBtnChecklist);
        tvBtnChecklist.setText(tvBtnChecklist.getText().toString());

        clDamage = (ConstraintLayout) findViewById(R.id.clDamage);
        btnDamage = (ImageView) findViewById(R.id.btnDamage);
        rlDamage = findViewById(R.id.rlDamage);
        tvBtnDamage = findViewById(R.id.tvBtnDamage);

        cllaunch  = (ConstraintLayout) findViewById(R.id.cllaunch);
        btnlaunch = (ImageView) findViewById(R.id.btnlaunch);
        rllaunch = findViewById(R.id.rllaunch);
        tvBtnlaunch = findViewById(R.id.tvBtnlaunch);

        btnRecorrido = (ImageView) findViewById(R.id.btnRecorrido);
        btnFirma = (ImageView) findViewById(R.id.btnFirma);

        imgMarca = (ImageView) findViewById(R.id.imgMarca);

        tvempresa = findViewById(R.id.tvEmpresa);
        tvmatricula = findViewById(R.id.tvMatricula);
        tvcliente = findViewById(R.id.tvCliente);
        tvBrand = findViewById(R.id.tvBrand);
        tvModelo = findViewById(R.id.tvModelo);

        rlUser = findViewById(R.id.rlUser);

        tvReceptor = findViewById(R.id.tvReceptor);

        btnClient = (ImageView) findViewById(R.id.btnClient);
        // The client button starts tinted with the current text colour.
        Theme.setImageViewEnabled(this, btnClient, true, Theme.getTextColor(), Theme.getDisabledColor());

        llmain = findViewById(R.id.llmain);
        menuButtons = (LinearLayout) findViewById(R.id.menuButtons);
        rlLeftBar = findViewById(R.id.rlLeftBar);

        svFooter = (ImageView) findViewById(R.id.svFooter);

        svHeader = (ImageView) findViewById(R.id.svHeader);
        // The top shadow stays hidden until the bar is scrolled.
        svHeader.setVisibility(View.GONE);

        svItemsContainer = findViewById(R.id.svItemsContainer);
        svItemsContainer.setScrollViewListener(this);

        setItemsHeight();
    }

    /**
     * Enables or disables the main, tyres, checklist and history items and the route and signature
     * buttons; the damage, launch and user areas are left as they are.
     */
    private void toggleViews(Boolean mode) {
        clMain.setEnabled(mode);
        rlTyres.setEnabled(mode);
        rlChecklist.setEnabled(mode);
        rlHistory.setEnabled(mode);
        btnRecorrido.setEnabled(mode);
        btnFirma.setEnabled(mode);
    }

    /**
     * With mandatory actions on (value 1), any action without an id forces a save of all actions
     * before the kits screen; otherwise the kits screen opens at once. Actions with ids 12 and 0
     * trigger the save.
     */
    public void showKitsTipo(final int iTipo) {
        int  bShowKits = 0;

        // si la variable es 1 las acciones deben estar guardadas para salir. primero las acciones luego el resto
        if (Globals.getvMandatoryActions() == 1){
            for (int i = 0; i< reparation.getActions().size(); i++)
                if (reparation.getActions().get(i).getId() == 0)
                    bShowKits = 1;

            if (bShowKits == 1) {
                //tengo acciones pendientes de guardar
                bShowKitsActionsSaved = true;
                saveActionShowKits(-1);
            } else {
                doShowKits(iTipo, 0L, "", 0);
            }
        } else
            doShowKits(iTipo, 0L, "", 0);
    }

    /**
     * Starts an actions save for position pos without checking for one already running; the field
     * then points at this new handler. With pos -1, the completion takes the branch that has no
     * position and reloads the main fragment.
     */
    public void saveActionShowKits(final int pos) {
        action_pos = pos;
        handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
        handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
        handlerUpdateAverias.setSource(1);
        handlerUpdateAverias.setAverias(reparation.getActions());
        handlerUpdateAverias.start();
    }

    /**
     * Guarda las acciones de la reparación antes de mostrar la lista de presupuestos
     *
     * @param iSource posición de la acción
     */
    public void showKitsTipoAverias(final int iSource) {
        // Doble seguro para no permitir doble pulsación
        if (!bKitsTipoShown) {
            // If a save is already running, no new one starts, but the flag and position stay set,
            // so that save's completion opens the kits screen.
            bKitsTipoShown = true;
            action_pos = iSource;

            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Opens kits by type for the whole reparation or for a damage, once per bKitsTipoShown cycle.
     * It is read-only when the reparation is not editable, and bShowDamageKits is cleared so the
     * damage flow does not open it again.
     */
    public void doShowKits(final int iTipo, final Long id, final String from_action_name, final int source) {
         if (!bKitsTipoShown){
             bKitsTipoShown = true;
             Intent ii = new Intent(this, KitsTipo.class);
             ii.putExtra("id_ipv_detalle", 0L);
             ii.putExtra("ID_RA_RECEPCION", "0");
             ii.putExtra("reparation", 1);
             ii.putExtra("FINALIZADA", !reparation.isEditable());
             ii.putExtra("IDMATRICULA", reparation.getMatricula().getId());
             ii.putExtra("iTipo", iTipo);
             if (source > 0)
                 ii.putExtra("source", source);
             ii.putExtra("fleet", reparation.getMatricula().getFleet());
             ii.putExtra("workfile_id", reparation.getWorkfileId());
             ii.putExtra("damage_action_name", from_action_name);
             ii.putExtra("reception_actions", reparation.getRecepcion().getAverias());
             ii.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
             ii.putExtra("extension_id", reparation.getId());
             // A damage id of 0 or more is sent as extension_damage_id; the kits-by-type path
             // passes 0 as well.
             if (id > -1)
                 ii.putExtra("extension_damage_id", id);
             ii.putExtra("branchVatTypes", branchVatTypes);
             this.startActivityForResult(ii, Globals.CODE_KITS_TIPO);
             bShowDamageKits = false;
         }
    }

    /**
     * Opens the GT estimate for the stored damage, with an empty WFGT at zero prices and source
     * 15; the result comes back under CODE_GT.
     */
    private void doShowDamageGT() {
        if (openfirst) {
            openfirst = false;
            Intent i = new Intent(this, GTEstimateV2.class);
            i.putExtra("damage_action_name", damage_title);
            i.putExtra("finalizada", !reparation.isEditable());
            i.putExtra("ref_id", reparation.getId());
            i.putExtra("damage_id", damage_id);
            i.putExtra("source", 15);
            i.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            i.putExtra("branch_id", reparation.branch_id);
            WFGT wfGt = new WFGT();
            wfGt.setSparepartsPrice(0.0);
            wfGt.setLaboursPrice(0.0);
            wfGt.setPaintPrice(0.0);
            i.putExtra("wfgt", wfGt);
            startActivityForResult(i, Globals.CODE_GT);
        }
    }

    /**
     * Opens the DAT estimate for the stored damage, with an empty WFDATIberica at zero prices and
     * source 15.
     */
    private void doShowDamageDAT() {
        if (openfirst) {
            openfirst = false;

            Intent i = new Intent(this, DATIberica.class);
            i.putExtra("damage_action_name", damage_title);
            i.putExtra("finalizada", !reparation.isEditable());
            i.putExtra("ref_id", reparation.getId());
            i.putExtra("damage_id", damage_id);
            i.putExtra("source", 15);
            i.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            i.putExtra("branch_id", reparation.branch_id);
            WFDATIberica dat_iberica = new WFDATIberica();
            dat_iberica.setSparepartsPrice(0.0);
            dat_iberica.setLaboursPrice(0.0);
            i.putExtra("wfdat", dat_iberica);
            startActivityForResult(i, Globals.CODE_DAT);
        }
    }

    /**
     * Stores the damage and asks for a damage save; the kits screen opens when that save
     * completes. Unlike the GT and DAT variants, it does not mark damages as changed, so the save
     * starts only if they already were.
     */
    public void showDamageKits(final Integer iDamagePosition, final String damage_action_name) {
        damage_pos = iDamagePosition;
        damage_title = damage_action_name;
        bShowDamageKits = true;
        updateDamages(false);
    }

    /**
     * Marks damages as changed so updateDamages starts a save; its completion opens the GT
     * estimate for this damage.
     */
    public void showDamageGT(final Integer iDamagePosition, final String damage_action_name) {
        bShowDamageGT = true;
        damage_pos = iDamagePosition;
        damage_title = damage_action_name;
        bDesperfectosHasChanged = true;

        updateDamages(false);
    }

    /**
     * Clears the GT flag, so the save's completion opens DAT even if GT was requested earlier.
     */
    public void showDamageDAT(final Integer iDamagePosition, final String damage_action_name) {
        bShowDamageDAT = true;
        bShowDamageGT = false;
        damage_pos = iDamagePosition;
        damage_title = damage_action_name;
        bDesperfectosHasChanged = true;
        updateDamages(false);
    }

    /**
     * Opens kits by type for the saved action at iSource. It is read-only when that action already
     * has a status above 0, or when the user lacks the mechanic kit privilege.
     */
    private void doShowKitsTipoAverias(final int iSource, final Long action_id) {
        Intent ii = new Intent(this, KitsTipo.class);
        ii.putExtra("ID_RA_RECEPCION", String.valueOf(reparation.getId()));
        ii.putExtra("action_id", action_id);
        boolean finalizada = (reparation.getActions().get(iSource).status > 0 || Globals.getvMechanicKitPrivilege() == 0);
        ii.putExtra("id_ipv_detalle", reparation.getActions().get(iSource).ref_id);
        ii.putExtra("FINALIZADA", finalizada);
        ii.putExtra("IDMATRICULA", reparation.getMatricula().getId());
        ii.putExtra("iTipo", 0);
        ii.putExtra("source", 3);
        ii.putExtra("Averias", iSource);
        ii.putExtra("fromAverias", true);
        ii.putExtra("fleet", reparation.getMatricula().getFleet());
        ii.putExtra("reparation", 1);
        ii.putExtra("workfile_id", workfile_id);
        ii.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
        ii.putExtra("isActionBase", reparation.getActions().get(iSource).action_base_id);
        startActivityForResult(ii, Globals.CODE_KITS_TIPO);
    }


    /**
     * Opens kits by type for an action chosen in the main list, once per openfirst cycle. Here
     * only the privilege decides read-only, and the VAT types are ordered for the action's type.
     */
    public void doShowKitsTipoAverias(final Averia action, final int iSourceAverias){
        if (openfirst) {
            openfirst = false;
            Intent ii = new Intent(this, KitsTipo.class);
            ii.putExtra("ID_RA_RECEPCION", String.valueOf(reparation.getId()));
            ii.putExtra("action_id", action.getId());
            boolean finalizada = (Globals.getvMechanicKitPrivilege() == 0);
            ii.putExtra("id_ipv_detalle", action.from_id);
            ii.putExtra("FINALIZADA", finalizada);
            ii.putExtra("IDMATRICULA", reparation.getMatricula().getId());
            ii.putExtra("iTipo", 0);
            ii.putExtra("source", 3);
            ii.putExtra("Averias", iSourceAverias);
            ii.putExtra("fromAverias", true);
            ii.putExtra("fleet", reparation.getMatricula().getFleet());
            ii.putExtra("reparation", 1);
            ii.putExtra("workfile_id", workfile_id);
            ii.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            ii.putExtra("isActionBase", reparation.getActions().get(iSourceAverias).action_base_id);
            ii.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(iSourceAverias).getTipo().longValue())));
            this.startActivityForResult(ii, Globals.CODE_KITS_TIPO);
        }

    }

	/**
	 * If no save is running, this starts one and Tyres opens from its completion. If a save is
	 * already running, Tyres opens at once with the id currently at that position.
	 */
	public void showActionTyres(int position)
	{
		if(!bTyresShown)
		{
			bTyresShown = true;

			action_pos = position;

			if(handlerUpdateAverias==null) {
				handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
				handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
				handlerUpdateAverias.setSource(1);
				handlerUpdateAverias.setAverias(reparation.getActions());
				handlerUpdateAverias.start();
			}else{

				Intent iTyre = new Intent(this, Tyres.class);
				iTyre.putExtra("id_reception", reparation.getId().toString());
				iTyre.putExtra("action_id", reparation.getActions().get(position).getId());
				iTyre.putExtra("finalizada", reparation.getActions().get(position).status > 0 || Globals.getvMechanicKitPrivilege()==0 ? true : false);
				iTyre.putExtra("width", reparation.getRecepcion().getTyreWidth());
				iTyre.putExtra("aspect_ratio", reparation.getRecepcion().getTyreAspectRatio());
				iTyre.putExtra("diameter", reparation.getRecepcion().getTyreDiameter());
				iTyre.putExtra("invierno", reparation.getRecepcion().getInvierno());
				iTyre.putExtra("load_index", reparation.getRecepcion().getTyreLoadIndex());
				iTyre.putExtra("speed_rating", reparation.getRecepcion().getTyreSpeedRating());
				iTyre.putExtra("tyre_brand", reparation.getRecepcion().getTyreBrand());
				iTyre.putExtra("tyreBrands", tyreBrands);
				iTyre.putExtra("workfile_id", reparation.getWorkfileId());
				iTyre.putExtra("source", 1);
				iTyre.putExtra("Averias", position);
				iTyre.putExtra("fromAverias", true);
				iTyre.putExtra("no_filter_brand", reparation.getRecepcion().getTyresAvailable() == 2);
				iTyre.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
				iTyre.putExtra("isActionBase", reparation.getActions().get(position).action_base_id);
				startActivityForResult(iTyre, Globals.CODE_TYRES);
			}
		}
	}
	/**
	 * Opens Tyres for the action at position using the given id, with the reception's tyre
	 * dimensions; read-only when the action has a status or the kit privilege is missing.
	 */
	public void doShowActionTyres(int position, Long asId)
	{
		Intent iTyre = new Intent(this, Tyres.class);
		iTyre.putExtra("id_reception", reparation.getId().toString());
		iTyre.putExtra("action_id", asId);
		iTyre.putExtra("finalizada", reparation.getActions().get(position).status > 0 || Globals.getvMechanicKitPrivilege()==0 ? true : false);
		iTyre.putExtra("width", reparation.getRecepcion().getTyreWidth());
		iTyre.putExtra("aspect_ratio", reparation.getRecepcion().getTyreAspectRatio());
		iTyre.putExtra("diameter", reparation.getRecepcion().getTyreDiameter());
		iTyre.putExtra("invierno", reparation.getRecepcion().getInvierno());
		iTyre.putExtra("load_index", reparation.getRecepcion().getTyreLoadIndex());
		iTyre.putExtra("speed_rating", reparation.getRecepcion().getTyreSpeedRating());
		iTyre.putExtra("tyre_brand", reparation.getRecepcion().getTyreBrand());
		iTyre.putExtra("tyreBrands", tyreBrands);
		iTyre.putExtra("workfile_id", reparation.getWorkfileId());
		iTyre.putExtra("source", 1);
		iTyre.putExtra("Averias", position);
		iTyre.putExtra("fromAverias", true);
		iTyre.putExtra("no_filter_brand", reparation.getRecepcion().getTyresAvailable()==2);
		iTyre.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
		iTyre.putExtra("isActionBase", reparation.getActions().get(position).action_base_id);
		startActivityForResult(iTyre, Globals.CODE_TYRES);
	}
	/**
	 * Opens Tyres for an action chosen in the main list, once per openfirst cycle.
	 */
	public void doShowActionTyres(Averia action,int position) {
		if (openfirst == true) {
			openfirst = false;
			Intent iTyre = new Intent(this, Tyres.class);
			iTyre.putExtra("id_reception", reparation.getId().toString());
			iTyre.putExtra("action_id", action.getId());
			iTyre.putExtra("finalizada", Globals.getvMechanicKitPrivilege() == 0);
			// Each tyre dimension prefers the reparation's own value and falls back to the
			// reception's; a reparation width of 0 with a reception width of 205 sends 205.
			if(reparation.getTyreWidth()!=0)
				iTyre.putExtra("width", reparation.getTyreWidth());
			else
				iTyre.putExtra("width", reparation.getRecepcion().getTyreWidth());

			if(reparation.getTyreAspectRatio()!=0)
				iTyre.putExtra("aspect_ratio", reparation.getTyreAspectRatio());
			else
				iTyre.putExtra("aspect_ratio", reparation.getRecepcion().getTyreAspectRatio());

			if(reparation.getTyreDiameter()!=0)
				iTyre.putExtra("diameter", reparation.getTyreDiameter());
			else
				iTyre.putExtra("diameter", reparation.getRecepcion().getTyreDiameter());

			if(!reparation.getTyreLoadIndex().equalsIgnoreCase(""))
				iTyre.putExtra("load_index", reparation.getTyreLoadIndex());
			else
				iTyre.putExtra("load_index", reparation.getRecepcion().getTyreLoadIndex());

			if(!reparation.getTyreSpeedRating().equalsIgnoreCase(""))
				iTyre.putExtra("speed_rating", reparation.getTyreSpeedRating());
			else
				iTyre.putExtra("speed_rating", reparation.getRecepcion().getTyreSpeedRating());

			iTyre.putExtra("invierno", reparation.getRecepcion().getInvierno());
			iTyre.putExtra("tyre_brand", reparation.getRecepcion().getTyreBrand());
			iTyre.putExtra("tyreBrands", tyreBrands);
			iTyre.putExtra("workfile_id", reparation.getWorkfileId());
			iTyre.putExtra("source", 1);
			iTyre.putExtra("Averias", position);
			iTyre.putExtra("fromAverias", true);
			iTyre.putExtra("no_filter_brand", reparation.getRecepcion().getTyresAvailable() == 2);
			iTyre.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
			iTyre.putExtra("isActionBase", reparation.getActions().get(position).action_base_id);
			iTyre.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(position).getTipo().longValue())));

			// Trucks also get the truck extra.
			if (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK)
				iTyre.putExtra("truck", true);

			startActivityForResult(iTyre, Globals.CODE_TYRES);
		}
	}

	/**
	 * Decides whether the reparation may close. It scans action statuses, shows the first blocking
	 * message in priority order, and otherwise goes on to the waiting-pieces, mileage and
	 * running-hours prompts before closeReparation.
	 */
	private void checkActions() {

		boolean hasToSend = false;
		boolean hasToClose = false;
		boolean hasStatus_1 = false;
		boolean hasStatus_2 = false;
		boolean hasStatus_11 = false;
		boolean hasStatus_7 = false;

		for (int i = 0; i < reparation.getActions().size(); i++) {
			Averia averia = reparation.getActions().get(i);

			// A status 3 action clears hasStatus_1 set by actions before it, so order matters:
			// statuses 1 then 3 give false, and 3 then 1 give true.
			if (!averia.getAveria().isEmpty() && averia.status == 0) hasToSend = true;
			if (averia.status == 1) hasStatus_1 = true;
			if (averia.status == 2) hasStatus_2 = true;
			if (averia.status == 11) hasStatus_11 = true;
			if (averia.status == 3) hasStatus_1 = false;
			if (averia.status == 7) hasStatus_7 = true;
			if (averia.status == 6) hasToClose = true;
		}

		// The by-status list is scanned as well when it holds more actions than the reparation;
		// status 6 is counted only from the reparation's own list.
		if (actions.size() > reparation.getActions().size()) {

			for (int i = 0; i < actions.size(); i++) {
				Averia averia = actions.get(i);
				
				if (!averia.getAveria().isEmpty() && averia.status == 0) hasToSend = true;
				if (averia.status == 1) hasStatus_1 = true;
				if (averia.status == 2) hasStatus_2 = true;
				if (averia.status == 11) hasStatus_11 = true;
				if (averia.status == 3) hasStatus_1 = false;
				if (averia.status == 7) hasStatus_7 = true;
			}
		}

		// Open trackings count only in tracking mode 1.
		boolean hasTrack = false;
		if (Globals.getvTracking(this) == 1) {
			for (int i = 0; i < actions.size(); i++) {
				Averia averia = actions.get(i);
				if(averia.last_tracking_id > 0 && averia.tracking_end_time == null) hasTrack = true;
			}
		}

		// The route guard is released here; the signature guard stays set until a dialog button or
		// the closing path releases it.
		bRecorridoShown = false;
		DialogInterface.OnClickListener OkClickListener = null;
		DialogInterface.OnClickListener CancelClickListener = null;

		// The message buttons only close the dialog and release the signature guard.
		if(hasTrack || hasToClose || hasToSend || hasStatus_1 || hasStatus_2 || hasStatus_11) {

			OkClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.cancel();
					bFirmaShown = false;
				}
			};
			CancelClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					// Cancel Clicked
					dialog.cancel();
					bFirmaShown = false;
				}
			};
		}

		// Message priority: open trackings or status 6, then unsent actions, then status 1, 2 and
		// 11. Only when none applies, and canCloseReparation is true, does closing go on.
		if(hasTrack || hasToClose){
			Utils.showMessage(getString(R.string.actions_pending_to_close),getString(R.string.ok),this, OkClickListener, CancelClickListener);
		}
		else if (hasToSend) {
			Utils.showMessage(getString(R.string.actions_pending_to_send),getString(R.string.ok),this, OkClickListener, CancelClickListener);
		}
		else if (hasStatus_1) {
			Utils.showMessage(getString(R.string.title_actions_pending_advisor),getString(R.string.ok),this, OkClickListener, CancelClickListener);
		}
		else if (hasStatus_2) {
			Utils.showMessage(getString(R.string.title_actions_pending_client),getString(R.string.ok),this, OkClickListener, CancelClickListener);
		}
		else if (hasStatus_11) {
			Utils.showMessage(getString(R.string.action_status_11),getString(R.string.ok),this, OkClickListener, CancelClickListener);
		}
		else if(canCloseReparation){

			// A status 7 action asks the user to confirm before closing.
			if(hasStatus_7){

				DialogInterface.OnClickListener OkSignYesNo = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

						dialog.cancel();

						// After a yes, the mileage and running-hours prompts still come first, and
						// a missing connection stops the close with a message.
						if(checkMileage) showMileageDialog();
						else if(checkRunningHours) showRunningHoursDialog();
						else if(!Utils.checkInternetConnection(ExActivity.this))
							Utils.showMessage(ExActivity.this.getString(R.string.title_no_connection_data_check_connection),ExActivity.this.getString(R.string.title_ok),ExActivity.this);
						else
							closeReparation();
					}
				};

				DialogInterface.OnClickListener CancelClickYnN = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

						bFirmaShown = false;

						dialog.cancel();
					}
				};

				Utils.showTwoButtonsMessage(this, getString(R.string.title_alert_waiting_pieces),
						getString(R.string.si), OkSignYesNo,
						getString(R.string.no), CancelClickYnN, false);
			}
			else {
				// Without status 7, the same prompts run before closeReparation, with no
				// connection check.
				if (checkMileage)
					showMileageDialog();
				else if (checkRunningHours)
					showRunningHoursDialog();
				else
					closeReparation();
			}
		}
	}

	/**
	 * Asks for confirmation. Yes sets status 1 and marks the data changed, so saveReparation
	 * really sends it, and the save runs with a blocking dialog; no releases the signature guard.
	 */
	public void closeReparation() {

		DialogInterface.OnClickListener OkClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// Close Clicked
				dialog.cancel();

				reparation.setStatus(1);

				bDataHasChanged = true;

				bFirmaShown = false;

				if(!Utils.checkInternetConnection(ExActivity.this))
					Utils.showMessage(ExActivity.this.getString(R.string.title_no_connection_data_check_connection),ExActivity.this.getString(R.string.title_ok),ExActivity.this);
				else
					saveReparation(true, getString(R.string.title_closing_reparation));
			}
		};

		DialogInterface.OnClickListener CancelClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// Cancel Clicked
				dialog.cancel();
				bFirmaShown = false;
			}
		};

		Utils.showTwoButtonsMessage(this,
				getString(R.string.title_close_reparation_question),
				getString(R.string.si), OkClickListener,
				getString(R.string.no), CancelClickListener, false);
	}

	/**
	 * Opens the checklist kits for one checklist detail, guarded by bKitsShown. It is read-only
	 * unless the mechanic kit privilege is 1, and the VAT types are ordered for action type 1.
	 */
	public void showkits(String idDetalle) {

		if(!bKitsShown) {
			bKitsShown = true;

			Intent iKits = new Intent(this, Kits.class);
			iKits.putExtra("IDKITS", "0");
			iKits.putExtra("ID_RA_RECEPCION", String.valueOf(reparation.getId()));
			iKits.putExtra("source", 1);
			iKits.putExtra("FINALIZADA", Globals.getvMechanicKitPrivilege() != 1);
			iKits.putExtra("workfile_id", Long.valueOf(reparation.getWorkfileId().longValue()));
			iKits.putExtra("ID_IPV_DETALLE", idDetalle);
			iKits.putExtra("fleet", reparation.getMatricula().getFleet());
			iKits.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
			iKits.putExtra("extension_id", reparation.getId());
			iKits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(1L)));
			startActivityForResult(iKits, Globals.CODE_LOAD_KITS);
		}
	}

	/**
	 * Opens the comment of a checklist detail; its result under request 8 refreshes the checklist
	 * observations.
	 */
	public void showInfoDetalle(int position, String comment) {

		if(openfirst) {
			openfirst = false;

			Intent iInfo = new Intent(this, Informacion.class);
			iInfo.putExtra("COMEN", comment);
			iInfo.putExtra("Position", position);
			iInfo.putExtra("FINALIZADA", false);
			startActivityForResult(iInfo, 8);
		}
	}

	/**
	 * Opens the checklist media gallery without a launch guard; the result arrives under
	 * CODE_SHOW_MEDIA.
	 */
	public void showMediaDetail(int position, Long refId) {

		Intent iMediaGallery = new Intent(this, MediaGallery.class);
		iMediaGallery.putExtra("infopicture", getinfopicture());
		iMediaGallery.putExtra("ref_id", refId);
		iMediaGallery.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		iMediaGallery.putExtra("FINALIZADA", false);
		iMediaGallery.putExtra("Position", position);
		iMediaGallery.putExtra("title", getResources().getString(R.string.title_checklist_media_mark));
		iMediaGallery.putExtra("source", Globals.MediaSource.Checklist.Value);
		startActivityForResult(iMediaGallery, Globals.CODE_SHOW_MEDIA);
	}

	/**
	 * Opens the media of a saved action, guarded by bMediaShow; it is read-only when the action
	 * has a status above 0.
	 */
	public void showMediaAction(int position, Long refId) {

		if(!bMediaShow) {
			bMediaShow = true;

			Intent iMediaGallery = new Intent(this, MediaGallery.class);
			iMediaGallery.putExtra("infopicture", getinfopicture());
			iMediaGallery.putExtra("ref_id", refId);
			iMediaGallery.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
			iMediaGallery.putExtra("FINALIZADA", reparation.getActions().get(position).status > 0);
			iMediaGallery.putExtra("Position", position);
			iMediaGallery.putExtra("source", Globals.MediaSource.Action.Value);
			startActivityForResult(iMediaGallery, Globals.CODE_SHOW_MEDIA_ACTION);
		}
	}

	/**
	 * Opens the media of an action chosen in the main list, editable and guarded by bMediaShow;
	 * fromMedia marks the visit until the result reports success.
	 */
	public void showMediaAction(Averia action, int position) {

		if(bMediaShow)
			return;

		fromMedia = true;
		bMediaShow = true;

		Intent iMediaGallery = new Intent(this, MediaGallery.class);
		iMediaGallery.putExtra("infopicture", getinfopicture());
		iMediaGallery.putExtra("ref_id", action.getId());
		iMediaGallery.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		iMediaGallery.putExtra("FINALIZADA", false);
		iMediaGallery.putExtra("Position", position);
		iMediaGallery.putExtra("source", Globals.MediaSource.Action.Value);
		startActivityForResult(iMediaGallery, Globals.CODE_SHOW_MEDIA_ACTION);
	}

	/**
	 * Opens validated media as a PDF, either for the reception or for the action, guarded by
	 * bMediaShow.
	 */
	public void showMediaValidatedAction(Long actionId, short fromReception, Long receptionId, String origin) {

		if(bMediaShow)
			return;

		bMediaShow = true;

		Intent iMediaGallery = new Intent(this, MediaGallery.class);
		iMediaGallery.putExtra("infopicture", getinfopicture());
		iMediaGallery.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		iMediaGallery.putExtra("FINALIZADA", false);
		iMediaGallery.putExtra("PDF", true);

		// Media attached to the reception instead of the action
		if(fromReception > 0 && origin.equalsIgnoreCase("Reception")) {
			iMediaGallery.putExtra("ref_id", receptionId);
			iMediaGallery.putExtra("source", Globals.MediaSource.Reception.Value);
		}
		else {
			iMediaGallery.putExtra("ref_id", actionId);
			iMediaGallery.putExtra("source", Globals.MediaSource.Action.Value);
		}

		startActivityForResult(iMediaGallery, Globals.CODE_SHOW_MEDIA_ACTION);
	}
	/**
	 * Opens the client data screen read-only with the vehicle's client and vehicle fields, once
	 * per bClientDataShown cycle and only when a vehicle is loaded.
	 */
	private void showClientData() {
				
		if(CheckValidData()) {
			if(!bClientDataShown) {
				if(reparation.getMatricula() != null) {
	
					bClientDataShown = true;	
					
					Intent iClientData = new Intent(this, Infodatoscliente.class);
					iClientData.putExtra("IDCLIENTE", reparation.getMatricula().getClientId());
					iClientData.putExtra("ClientNombre", reparation.getMatricula().getFirstname());
					iClientData.putExtra("client_type", reparation.getMatricula().getClientType());
					iClientData.putExtra("ClientEmpresa", reparation.getMatricula().getCompany());
					iClientData.putExtra("ClientPoblacion", reparation.getMatricula().getCity());
					iClientData.putExtra("ClientCP", reparation.getMatricula().getPostalCode());
					iClientData.putExtra("ClientProvincia", reparation.getMatricula().getState());
					iClientData.putExtra("ClientCountry", reparation.getMatricula().getCountry());
					iClientData.putExtra("ClientCountryId", reparation.getMatricula().getCountryId());
					iClientData.putExtra("ClientMovil", reparation.getMatricula().getMobile());
					iClientData.putExtra("ClientCif", reparation.getMatricula().getVatNumber());
					iClientData.putExtra("ClientApellido1", reparation.getMatricula().getLastname());
					iClientData.putExtra("ClientApellido2", reparation.getMatricula().getSecondlastname());
					iClientData.putExtra("ClientTelefono", reparation.getMatricula().getTelephone());
					iClientData.putExtra("ClientDireccion", reparation.getMatricula().getAddress());
					iClientData.putExtra("ClientAddress_extension", reparation.getMatricula().getAddress_extension());
					iClientData.putExtra("ClientMail", reparation.getMatricula().getMail());
					iClientData.putExtra("client_comments", reparation.getMatricula().client_comments);
					iClientData.putExtra("CodeMotorType", reparation.getCode_motor_type());
					iClientData.putExtra("ClientLang", reparation.getMatricula().lang);
					iClientData.putExtra("ClientContactMethod", reparation.getMatricula().contact_method);
					iClientData.putExtra("ClientSendCommercial", reparation.getMatricula().send_commercial);
					iClientData.putExtra("contact_method_mail", reparation.getMatricula().contact_method_mail);
					iClientData.putExtra("contact_method_telephone", reparation.getMatricula().contact_method_telephone);
					iClientData.putExtra("contact_method_sms", reparation.getMatricula().contact_method_sms);
					iClientData.putExtra("contact_method_postal_mail", reparation.getMatricula().contact_method_postal_mail);
					iClientData.putExtra("contact_method_whatsapp", reparation.getMatricula().contact_method_whatsapp);
					
					Bundle bundle = new Bundle();
		            bundle.putString( "matricula", reparation.getMatricula().getPlate());
		            bundle.putString( "id_matricula", String.valueOf(reparation.getMatricula().getId()));
		            bundle.putString( "modelo_taller", reparation.getMatricula().getTechnicalModel());
		            bundle.putString( "marca", reparation.getMatricula().getBrand());
		            bundle.putString( "modelo", reparation.getMatricula().getModel());
		            bundle.putString( "bastidor", reparation.getMatricula().getVin());
		            bundle.putString( "color", reparation.getMatricula().getColor());
		            bundle.putString( "fechamatriculacion", reparation.getMatricula().getPlateDate());
					bundle.putString("production_date", reparation.getMatricula().getProduction_date());
		            bundle.putString( "codigomotor", reparation.getMatricula().getMotorCode());
		            bundle.putString( "id_empresa", sIdEmpresa);
		            bundle.putInt( "fleet", reparation.getMatricula().getFleet());
		            bundle.putInt( "vehicle_type_id", reparation.getMatricula().getVehicleTypeId());
					bundle.putLong( "warranty_date", reparation.getMatricula().getWarrantyDate());
					bundle.putLong( "warranty_extension_date", reparation.getMatricula().getWarrantyExtensionDate());
					bundle.putInt("model_year", reparation.getMatricula().getModelYear());
					bundle.putString("vehicle_comments", reparation.getMatricula().vehicle_comments);
					bundle.putLong("model_id", reparation.getMatricula().getModelId());
					bundle.putLong("MotorTypeId", reparation.getMatricula().getMotorTypeId());
					iClientData.putExtra( "marcas", listaMarcas);
		            iClientData.putExtra("readonly", true);

					// A read-only vehicle also locks the client fields.
					if(reparation.getMatricula().getRead_only()==1) {
						iClientData.putExtra("readOnlyClient", true);
					}

		            iClientData.putExtras(bundle);				

					startActivityForResult(iClientData, Globals.CODE_INFO_CLIENTE);
				}
			}
		}
	}




    /**
     * Asks for an actions save before the manual kit screen; if a save is already running, only
     * the flag and position are set, and that save's completion opens the screen.
     */
    public void showKitsManual(int pos)
    {
        if (!bKitsManualShown)
        {
            bKitsManualShown = true;
            action_pos = pos;
            if (handlerUpdateAverias == null)
            {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Opens ManualKits for the saved action at pos, read-only when it has a status or the kit
     * privilege is missing.
     */
    private void doShowManualKit(int pos, Long actionId, Long action_type)
    {
        Intent it = new Intent(this, ManualKits.class);
        it.putExtra("pos", pos);
        it.putExtra("action_id", actionId);
        it.putExtra("finalizada", reparation.getActions().get(pos).status > 0 || Globals.getvMechanicKitPrivilege() == 0);
        it.putExtra("ref_id", reparation.getId());
        it.putExtra("source", 1);
        it.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
        it.putExtra("workfile_id", Long.valueOf(reparation.getWorkfileId().longValue()));
        it.putExtra("branch_id", reparation.branch_id);
        it.putExtra("action_type",action_type);

        // Sends the first manual kit when the action has one; otherwise the placeholder priced at
        // 0.0 is sent.
        if (reparation.getActions().get(pos)!=null && reparation.getActions().get(pos).getKitsManual() != null && reparation.getActions().get(pos).getKitsManual().size() != 0)
            it.putExtra("manual_kit", (Parcelable) reparation.getActions().get(pos).getKitsManual().get(0));
        else
        {
            /// Si no hay kit, ponemos un manual_kit vacio
            KitManual km = new KitManual();
            km.setPvpMat(0.0);
            km.setPvpRef(0.0);
            km.setDescripcion(reparation.getActions().get(pos).getAveria());
            km.setIdAveria(actionId);
            it.putExtra("manual_kit", km);
        }

        startActivityForResult(it, Globals.CODE_KITS_MANUAL);
    }

    // ************************* Desde Averias ***********************************************

    public void doShowManualKit(Averia averia, int pos)
    {
        // Opens ManualKits for an action chosen in the main list, once per openfirst cycle; the
        // VAT types are ordered for the action's type.
        if (openfirst)
        {
            openfirst = false;
            Intent it = new Intent(this, ManualKits.class);
            it.putExtra("pos", pos);
            it.putExtra("action_id", averia.getId());
            it.putExtra("finalizada", Globals.getvMechanicKitPrivilege() == 0);
            it.putExtra("ref_id", reparation.getId());
            it.putExtra("source", 1);
            it.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            it.putExtra("workfile_id", Long.valueOf(reparation.getWorkfileId().longValue()));
            it.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes,
                    Long.valueOf(reparation.getActions().get(pos).getTipo().longValue())));
            it.putExtra("branch_id", reparation.branch_id);
            it.putExtra("action_type", averia.getTipo().longValue());
            if (averia.getKitsManual() != null && averia.getKitsManual().size() != 0)
                it.putExtra("manual_kit", (Parcelable) averia.getKitsManual().get(0));
            else
            {
                /// Si no hay kit, ponemos un manual_kit vacio
                KitManual km = new KitManual();
                km.setPvpMat(0.0);
                km.setPvpRef(0.0);
                km.setDescripcion(averia.getAveria());
                km.setIdAveria(averia.getId());
                it.putExtra("manual_kit", km);
            }

            startActivityForResult(it, Globals.CODE_KITS_MANUAL);
        }
    }



    private Boolean CheckValidData()
    {
        return !reparation.getId().equals(0);
    }

    /**
     * Handles each sub-screen result by request code: it clears that screen's launch guards and
     * merges any returned data into the main fragment's actions. A merge usually calls
     * updateActions and moves an action that already had a status to status 11. Data meant for a
     * fragment that is no longer visible is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Session result codes are checked before anything else.
        Utils.checkResult(this, resultCode, logout);

        // When resultCode is -1 or 0
        if (((resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && bFirmaShown)) {
            bFirmaShown = false;
            bRecorridoShown = false;
        }

        if (requestCode == Globals.CODE_INFO_CLIENTE) {
            bClientDataShown = false;

        } else if (requestCode == 25) {
            // Reparation has been closed
            ExMainFragment.createting_access = false; // enable again opening accesses

            // The report can return a new status. Applying it marks the data changed and saves
            // with a blocking dialog, or shows a warning when offline.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();

                    if (data.hasExtra("status")) {
                        reparation.setStatus(bundle.getInt("status"));
                        bDataHasChanged = true;

                        if (!Utils.checkInternetConnection(this)) {
                            Utils.showMessage(getString(R.string.title_no_connection_data_check_connection), getString(R.string.title_ok), this);
                        } else {
                            saveReparation(true, getString(R.string.title_closing_reparation));
                        }
                    }

                    bFirmaShown = false;
                } else {
                    bFirmaShown = false;
                }
            }

        } else if (requestCode == 3) {
            bOfertasShown = false;

        } else if (requestCode == 26 || requestCode == 7) {
            bRecorridoShown = false;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String accion = data.getExtras().getString("accion");
                if (accion != null) {
                    accion.equalsIgnoreCase("OBSER");
                }
            } else {
                // Save recorrido
                if (Utils.checkInternetConnection(this)) {
                    // Without an OK result, the route data is saved when online and this screen
                    // finishes with OK and accion "0".
                    saveReparation();
                }

                // Copy data to Activity result and request finish
                Bundle bundle = new Bundle();
                bundle.putString("accion", "0");

                Intent dataResult = new Intent();
                dataResult.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dataResult.putExtras(bundle);

                setResult(Activity.RESULT_OK, dataResult);
                finish();
            }

        } else if (requestCode == Globals.CODE_LOAD_KITS) {
            // Checklist kits returned: a visible checklist refreshes the detail's kits, and the
            // actions are fetched again.
            bKitsShown = false;

            if (data != null) {
                Bundle extras = data.getExtras();
                String kits = extras.getString("KITS");
                extras.getInt("vid_ipv_detalle");

                BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fr != null && fr.getTag().equals("fragment-checklist")) {
                    ((ExChecklistFragment) fr).refreshKitsDetalle(kits);
                    reloadNewActions();
                }
            }

        } else if (requestCode == 8) {
            // Checklist comment returned: a visible checklist takes the new text.
            openfirst = true;
            if (data != null) {
                String comment = data.getExtras().getString("COMEN");

                BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fr != null && fr.getTag().equals("fragment-checklist")) {
                    ((ExChecklistFragment) fr).refreshKitsObs(comment);
                }
            }

        } else if (requestCode == 24) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // Only a real company id replaces the header company; an empty id or "0" is
                    // ignored.
                    String id_empresa = extras.getString("IDEMPRESA");
                    if (id_empresa != null && !id_empresa.equalsIgnoreCase("") && !id_empresa.equalsIgnoreCase("0")) {
                        sIdEmpresa = extras.getString("IDEMPRESA");
                        sEmpresa = extras.getString("NOMEMPRESA");
                        tvempresa.setText(sEmpresa);
                    }
                }
            }

        } else if (requestCode == Globals.CODE_KITS_TIPO) {
            // Kits by type returned: guards are released, and the data is handled for an action,
            // for a new action or mandatory mode, or for a damage.
            bKitsTipoShown = false;
            openfirst = true;

            if (data != null) {
                Bundle extras = data.getExtras();

                if (extras != null) {
                    String type = extras.getString("KITS");
                    extras.getBoolean("refresh");
                    extras.getInt("TIPO");

                    boolean fromAverias = extras.getBoolean("fromAverias");
                    long extension_damage_id = extras.getLong("extension_damage_id");
                    boolean extension_kits_changed = extras.getBoolean("kitsHasChanged");

                    bKitsTipoAveriaShown = false;

                    //Info from averia
                    if (fromAverias) {
                        // Kits returned for an action are merged into the main fragment's action
                        // at the Averias position. A returned kit matches only on equal id,
                        // importer and units, so an existing kit 5 with 2 units and a returned kit
                        // 5 with 3 units do not match, and a second entry is added.
                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null && fr.getTag().equals("fragment-main")) {

                            int posicion_averia = extras.getInt("Averias");
                            ArrayList<KitTipo> arrayKits = (ArrayList<KitTipo>) extras.getSerializable("kitsAveria");
                            int tamanoArray = arrayKits != null ? arrayKits.size() : 0;
                            // Only the kits present before this result are compared
                            int tamanopos = ((ExMainFragment) fr).actions.get(posicion_averia).getKits().size();

                            for (int i = 0; i < tamanoArray; i++) {

                                KitTipo kit = arrayKits.get(i);

                                boolean isUpdated = false;

                                for (int j = 0; j < tamanopos; j++) {
                                    KitTipo kit_aux = ((ExMainFragment) fr).actions.get(posicion_averia).getKits().get(j);
                                    //comprobamos si coinciden id, importador y unidades para saber si hay que modificar o añadir
                                    if (kit.getId().equals(kit_aux.getId())
                                            && kit.getImportador() == kit_aux.getImportador()
                                            && kit.getUnidades() == kit_aux.getUnidades()) {
                                        isUpdated = true;
                                        ((ExMainFragment) fr).actions.get(posicion_averia).getKits().get(j).setUnidades(kit.getUnidades());
                                        break;
                                    }
                                }
                                // Each unmatched kit is appended, the actions are saved, and an
                                // action that already had a status is moved to 11.
                                if (!isUpdated) {
                                    //si es diferente recuperamos el objeto de dentro del array de kits de la avería
                                    KitTipo kittipo = new KitTipo();
                                    kittipo.setId(kit.getId());
                                    kittipo.setUnidades(kit.getUnidades());
                                    ((ExMainFragment) fr).actions.get(posicion_averia).getKits().add(kittipo);
                                    setAveriasHasChanged(true);
                                    updateActions();
                                    if (((ExMainFragment) fr).actions.get(posicion_averia).status != 0)
                                        updateStatus(posicion_averia, ((ExMainFragment) fr).actions.get(posicion_averia).getAveria(),
                                                11, ((ExMainFragment) fr).actions.get(posicion_averia).getId(), acceptance_contact_method);

                                }
                            }
                        }
                    } else if (extras.containsKey("added_action") || Globals.getvMandatoryActions() == 1
                            || extension_damage_id > 0) {
                        // An added action, mandatory mode or damage kits make the actions list be
                        // fetched again.
                        bAveriasHasChanged = true;
                        reloadNewActions();
                    }

                    // Damage kits: a visible damages fragment refreshes that damage's kits, and
                    // type "T" is passed as a flag.
                    if (extension_damage_id > 0) {
                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null && fr.getTag().equals("fragment-car")) {
                            ((ExDamagesFragment) fr).refreshDamageKits(extension_damage_id, type.equalsIgnoreCase("T"));
                        }
                        if (reparation.getActions().size() > 0) {
                            for (int i = 0; i < reparation.getActions().size(); i++) {
                                // A source 9 action tied to this damage whose kits changed goes
                                // back to status 0, on the server and in both local lists; only
                                // the first match is changed.
                                if (reparation.getActions().get(i).ref_id == extension_damage_id
                                        && reparation.getActions().get(i).source == 9
                                        && extension_kits_changed) {
                                    changeActionStatusToPendingToSend(i, reparation.getActions().get(i).getAveria(),
                                            0, reparation.getActions().get(i).getId(), acceptance_contact_method);
                                    reparation.getActions().get(i).status = 0;
                                    actions.get(i).status = 0;
                                    bAveriasHasChanged = true;
                                    updateActions();
                                    break;

                                }
                            }
                        }
                    }
                }
            }

        } else if (requestCode == 31) {
            bNivelesShown = false;

        } else if (requestCode == Globals.CODE_KITS_MANUAL) {
            // Manual kit returned. Nothing is merged unless the result is OK and the main fragment
            // is visible; the guard is released at the end in every case.
            openfirst = true;
            // Data captured
            if (data != null && resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                if (extras != null) {

                    int position = extras.getInt("pos");
                    manual_kits.clear();
                    manual_kits = (ArrayList<KitManual>) extras.getSerializable("kitsmanual");

                    BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fr != null) {
                        if (fr.getTag().equals("fragment-main")) {
                            // CLEAR replaces the action's manual kits with the returned list
                            // straight away.
                            if (extras.getString("accion").contentEquals("CLEAR")) {
                                ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                updateActions();

                            } else {
                                //buscamos mano de obra para cada kit añadido
                                for (int i = 0; i < manual_kits.get(0).getLabours().size(); i++) {
                                    // Each returned labour is compared with the labours of the
                                    // action's first manual kit on id, importer and units. The
                                    // first one not found replaces the whole manual kit list, and
                                    // an action with no manual kit takes the list at once.
                                    PartBase labour = manual_kits.get(0).getLabours().get(i);
                                    //Evitamos que se junten repetidos
                                    if(((ExMainFragment) fr).actions.get(position).getKitsManual().isEmpty() ) {
                                        ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                    else {
                                        boolean agregado = false;
                                        for (int j = 0; j < ((ExMainFragment) fr).actions.get(position).getKitsManual().get(0).getLabours().size(); j++) {
                                            PartBase manual = ((ExMainFragment) fr).actions.get(position).getKitsManual().get(0).getLabours().get(j);
                                            if (labour.getId() == manual.getId() && labour.getImporterId() == manual.getImporterId()
                                                    && labour.getUnits().equals(manual.getUnits()))
                                                agregado = true;
                                        }
                                        if(!agregado){
                                            ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                            updateActions();
                                            if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                                updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                        11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                            }
                                        }
                                    }
                                }
                                // Spare parts are compared the same way, against the first manual
                                // kit's spare parts.
                                for (int i = 0; i < manual_kits.get(0).getSpareparts().size(); i++) {
                                    PartBase instrumental = manual_kits.get(0).getSpareparts().get(i);
                                    if(((ExMainFragment) fr).actions.get(position).getKitsManual().isEmpty() ) {
                                        ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                    else {
                                        boolean agregado = false;
                                        for (int j = 0; j < ((ExMainFragment) fr).actions.get(position).getKitsManual().get(0).getSpareparts().size(); j++) {
                                            PartBase manual = ((ExMainFragment) fr).actions.get(position).getKitsManual().get(0).getSpareparts().get(j);
                                            if (instrumental.getId() == manual.getId() && instrumental.getImporterId() == manual.getImporterId()
                                                    && instrumental.getUnits().equals(manual.getUnits()))
                                                agregado = true;
                                        }
                                        if(!agregado){
                                            ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                            updateActions();
                                            if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                                updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                        11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                            }
                                        }
                                    }
                                }

                                // A returned kit with neither labours nor spare parts is stored
                                // only when the action had no manual kit.
                                if(manual_kits.get(0).getLabours().isEmpty() && manual_kits.get(0).getSpareparts().isEmpty()){
                                    if(((ExMainFragment) fr).actions.get(position).getKitsManual().isEmpty() ) {
                                        ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
            bKitsManualShown = false;

        } else if (requestCode == 46) {
            bDeferredShown = false;

        } else if (requestCode == Globals.CODE_SHOW_MEDIA) {
            // Checklist or damage media returned: the visible checklist or damages fragment takes
            // the new media count.
            bKitsShown = false;

            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();

                Integer media = bundle.getInt("media");
                int pos = bundle.getInt("position");

                BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fr != null && fr.getTag().equals("fragment-checklist")) {
                    ((ExChecklistFragment) fr).refreshMediaDetalle(media);
                    reloadNewActions();
                } else if (fr != null && fr.getTag().equals("fragment-car")) {
                    ((ExDamagesFragment) fr).refreshDamageMedia(pos, media);
                }
            }

        } else if (requestCode == Globals.CODE_SHOW_MEDIA_ACTION) {
            // Action media returned: the main fragment marks the action as having media and the
            // reparation is saved.
            bMediaShow = false;
            ExMainFragment.createting_access = false; // enable again opening accesses

            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle extras = data.getExtras();

                Integer extens_media_id = extras.getInt("media");
                Integer position = extras.getInt("position");

                BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (position >= 0 && extens_media_id > 0 && fr != null
                        && fr.getTag().equals("fragment-main")) {
                    ((ExMainFragment) fr).actions.get(position).setHasMedia(true);

                    saveReparation();
                }

                fromMedia = false; // DO not show hint as media is saved already
            }

        } else if (requestCode == Globals.CODE_GT) {
            // GT estimate returned: merged into the action at pos on the main fragment; the GT
            // guards are released.
            openfirst = true;
            // Kits evidence activity has returned the results
            bShowDamageGT = false;
            if (data != null && resultCode == Activity.RESULT_OK) {

                //component (GT) id gets selected from index
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int position = extras.getInt("pos");
                    WFGT wfgt = extras.getParcelable("wfgt");

                    BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fr != null) {
                        if (fr.getTag().equals("fragment-main")) {
                            // Any labour or spare part not already in the action's WFGT, compared
                            // on id, importer and units, makes the returned WFGT replace the
                            // action's. The comparison expects the action to have a WFGT already.
                            if (wfgt.getLabours() != null) {
                                for (int i = 0; i < wfgt.getLabours().size(); i++) {
                                    PartBase labour = wfgt.getLabours().get(i);
                                    //Evitamos que se junten repetidos
                                    boolean agregado = false;
                                    for (int j = 0; j < ((ExMainFragment) fr).actions.get(position).getWFGT().getLabours().size(); j++) {
                                        PartBase manual = ((ExMainFragment) fr).actions.get(position).getWFGT().getLabours().get(j);
                                        if (labour.getId() == manual.getId() && labour.getImporterId() == manual.getImporterId()
                                                && labour.getUnits().equals(manual.getUnits()))
                                            agregado = true;
                                    }
                                    if (!agregado) {
                                        ((ExMainFragment) fr).actions.get(position).setWFGT(wfgt);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                }
                            }
                            if (wfgt.getSpareparts() != null) {
                                for (int i = 0; i < wfgt.getSpareparts().size(); i++) {
                                    PartBase instrumental = wfgt.getSpareparts().get(i);
                                    //Evitamos que se junten repetidos
                                    boolean agregado = false;
                                    for (int j = 0; j < ((ExMainFragment) fr).actions.get(position).getWFGT().getSpareparts().size(); j++) {
                                        PartBase manual = ((ExMainFragment) fr).actions.get(position).getWFGT().getSpareparts().get(j);
                                        if (instrumental.getId() == manual.getId() && instrumental.getImporterId() == manual.getImporterId()
                                                && instrumental.getUnits().equals(manual.getUnits()))
                                            agregado = true;
                                    }
                                    if (!agregado) {
                                        ((ExMainFragment) fr).actions.get(position).setWFGT(wfgt);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            bGTShown = false;

        } else if (requestCode == Globals.CODE_DAT) {
            // DAT estimate returned: merged the same way as GT, but into the action's wfdat field.
            openfirst = true;
            bShowDamageDAT = false;
            if (data != null && resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                if (extras != null) {
                    int position = extras.getInt("pos");
                    WFDATIberica wfdat = extras.getParcelable("wfdat");

                    BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fr != null) {
                        if (fr.getTag().equals("fragment-main")) {
                            //labours
                            if (wfdat.getLabours() != null) {
                                for (int i = 0; i < wfdat.getLabours().size(); i++) {
                                    PartBase labour = wfdat.getLabours().get(i);
                                    //Evitamos que se junten repetidos
                                    boolean agregado = false;
                                    for (int j = 0; j <  ((ExMainFragment) fr).actions.get(position).wfdat.getLabours().size(); j++) {
                                        PartBase manual = ((ExMainFragment) fr).actions.get(position).wfdat.getLabours().get(j);
                                        if (labour.getId() == manual.getId() && labour.getImporterId() == manual.getImporterId()
                                                && labour.getUnits().equals(manual.getUnits()))
                                            agregado = true;
                                    }
                                    if (!agregado) {
                                        ((ExMainFragment) fr).actions.get(position).wfdat = wfdat;
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                }
                            }
                            if (wfdat.getSpareparts() != null) {
                                for (int i = 0; i < wfdat.getSpareparts().size(); i++) {
                                    PartBase instrumental = wfdat.getSpareparts().get(i);
                                    //Evitamos que se junten repetidos
                                    boolean agregado = false;
                                    for (int j = 0; j < ((ExMainFragment) fr).actions.get(position).wfdat.getSpareparts().size(); j++) {
                                        PartBase manual = ((ExMainFragment) fr).actions.get(position).wfdat.getSpareparts().get(j);
                                        if (instrumental.getId() == manual.getId() && instrumental.getImporterId() == manual.getImporterId()
                                                && instrumental.getUnits().equals(manual.getUnits()))
                                            agregado = true;
                                    }
                                    if (!agregado) {
                                        ((ExMainFragment) fr).actions.get(position).wfdat = wfdat;
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            bDATShown = false;

        } else if (requestCode == Globals.CODE_TYRES) {
            // Tyres returned: merged into the action at the Averias position.
            openfirst = true;
            bTyresShown = false;
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    boolean fromAverias = extras.getBoolean("fromAverias");
                    bKitsTipoAveriaShown = false;
                    if (fromAverias) {
                        int posicion_averia = extras.getInt("Averias");
                        ArrayList<Tyre> arrayNeumaticos = extras.getParcelableArrayList("action_tyres");
                        int tamanoArray = arrayNeumaticos != null ? arrayNeumaticos.size() : 0;
                        // Returned tyres are walked from the end, each against the action's tyres
                        // from the end. A match on id, importer and units keeps the entry, and a
                        // match with 0 units removes it; an unmatched tyre with units above 0 is
                        // appended as a copy.
                        for (int i = tamanoArray - 1; i >= 0; i--) {
                            Tyre tyre = arrayNeumaticos.get(i);

                            BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                            if (fr != null) {
                                if (fr.getTag().equals("fragment-main")){

                                    boolean isUpdated = false;

                                    for (int j = ((ExMainFragment) fr).actions.get(posicion_averia).getTyres().size()-1; j >= 0; j--) {
                                        Tyre action_tyre = ((ExMainFragment) fr).actions.get(posicion_averia).getTyres().get(j);
                                        //comprobamos si coinciden id, importer id y unidades para saber si hay que modificar o añadir
                                        if (tyre.getId().equals(action_tyre.getId())
                                        && tyre.getImporterId() == action_tyre.getImporterId()
                                        && tyre.getUnits() == action_tyre.getUnits()){
                                            isUpdated = true;

                                            ((ExMainFragment) fr).actions.get(posicion_averia).getTyres().get(j).setUnits(tyre.getUnits());
                                            if (tyre.getUnits() == 0) {
                                                ((ExMainFragment) fr).actions.get(posicion_averia).getTyres().remove(j);

                                                if (((ExMainFragment) fr).actions.get(posicion_averia).status != 0)
                                                    updateStatus(posicion_averia, ((ExMainFragment) fr).actions.get(posicion_averia).getAveria(),
                                                            11, ((ExMainFragment) fr).actions.get(posicion_averia).getId(), acceptance_contact_method);

                                            }
                                            break;
                                        }
                                    }

                                    if (tyre.getUnits() > 0 && !isUpdated) {
                                        //si es diferente recuperamos el objeto de dentro del array de neumaticos de la avería

                                        Tyre tyre_aux = new Tyre();
                                        tyre_aux.setId(tyre.getId());
                                        tyre_aux.setComercialName(tyre.getComercialName());
                                        tyre_aux.setUnits(tyre.getUnits());
                                        tyre_aux.setImporterId(tyre.getImporterId());
                                        ((ExMainFragment) fr).actions.get(posicion_averia).getTyres().add(tyre_aux);
                                        setAveriasHasChanged(true);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(posicion_averia).status != 0)
                                            updateStatus(posicion_averia, ((ExMainFragment) fr).actions.get(posicion_averia).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(posicion_averia).getId(), acceptance_contact_method);

                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else if (requestCode == Globals.CODE_WARNINGS) {
            // Warnings accepted: the save towards closing resumes. Warnings cancelled: the
            // signature button is unlocked.
            if(resultCode == Activity.RESULT_OK){
                bAveriasHasChanged = true;
                bCheckAveriaStatus = true;
                saveReparation();
            }else{
                bFirmaShown = false;
            }

        } else if (requestCode == Globals.CODE_INTERNAL_COMMENTS) {
            // Internal comments closed: guards are released.
            openfirst = true;
            ExMainFragment.createting_access = false; // enable again opening accesses

        } else if (requestCode == Globals.CODE_ACTION_INFORMATION) {
            // Action comment saved: the action at position is marked as having a comment, and the
            // actions as changed.
            openfirst = true;
            bActionInformationShown = false;

            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {

                    int position = extras.getInt("position");

                    setAveriasHasChanged(true);
                    reparation.getActions().get(position).setHasComment(true);

                }
            }

        } else if (requestCode == Globals.CODE_PPS_KITS) {
            // PPS kits returned: the same merge as for tyres. A match on id, importer and units
            // with 0 units removes the kit, and an unmatched kit with positive units is appended.
            openfirst = true;
            bPPSKitsShown = false;

            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int position = extras.getInt("position");
                    int tamanoArray;
                    ArrayList<PPSKit> arrayKits = (ArrayList<PPSKit>) extras.getSerializable("kitsAveria");

                    tamanoArray = arrayKits != null ? arrayKits.size() : 0;

                    for (int i = tamanoArray - 1; i >= 0; i--) {

                        PPSKit kit = arrayKits.get(i);
                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null) {
                            if (fr.getTag().equals("fragment-main")) {
                                boolean isUpdated = false;

                                for( int j = ((ExMainFragment) fr).actions.get(position).pps_kits.size()-1; j >= 0; j--){
                                    if(kit.getId().equals  (((ExMainFragment) fr).actions.get(position).pps_kits.get(j).getId())
                                    && kit.getImporter_id() == ((ExMainFragment) fr).actions.get(position).pps_kits.get(j).getImporter_id()
                                    && kit.getUnits() == ((ExMainFragment) fr).actions.get(position).pps_kits.get(j).getUnits()){
                                        isUpdated = true;
                                        (((ExMainFragment) fr).actions.get(position).pps_kits.get(j)).setUnits (kit.getUnits());
                                        if(kit.getUnits() == 0 ){
                                            ((ExMainFragment) fr).actions.get(position).pps_kits.remove(j);

                                            if (((ExMainFragment) fr).actions.get(position).status != 0)
                                                updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                        11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);

                                        }
                                        break;
                                    }
                                }

                                if (kit.getUnits() > 0 && !isUpdated) {
                                    //si es diferente recuperamos el objeto de dentro del array de kits de la avería
                                    PPSKit pps_kit = new PPSKit();
                                    pps_kit.setId(kit.getId());
                                    pps_kit.setUnits(kit.getUnits());
                                    pps_kit.setImporter_id(kit.getImporter_id());
                                    ((ExMainFragment) fr).actions.get(position).pps_kits.add(pps_kit);
                                    setAveriasHasChanged(true);
                                    updateActions();

                                    if (((ExMainFragment) fr).actions.get(position).status != 0)
                                        updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);

                                }
                            }
                        }

                    }

                }

            }

        } else if (requestCode == Globals.CODE_MENU_PRICING_KITS) {
            // Menu pricing kits returned: guards are released before merging.
            openfirst = true;
            bMenuPricingKitsShown = false;

            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int position = extras.getInt("position");
                    int tamanoArray;
                    ArrayList<MenuPricingKit> arrayKits = (ArrayList<MenuPricingKit>) extras.getSerializable("kitsAveria");

                    tamanoArray = arrayKits != null ? arrayKits.size() : 0;

                    for (int i = tamanoArray - 1; i >= 0; i--) {

                        MenuPricingKit kit = arrayKits.get(i);
                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null) {
                            if (fr.getTag().equals("fragment-main")) {

                                boolean isUpdated = false;

                                // Returned kits are matched against the action's menu pricing
                                // kits, but unmatched ones are appended to the action's general
                                // kit list, tagged from_file 3.
                                for (int j = ((ExMainFragment) fr).actions.get(position).getMenuPricingKits().size()-1; j >= 0; j--) {
                                    //estos kits de menu pricing los añadimos directamente en la averia.kits
                                    KitTipo kit_aux = ((ExMainFragment) fr).actions.get(position).getMenuPricingKits().get(j);
                                    if(kit.getId().equals(kit_aux.getId())
                                        && kit.getImporter_id().equals(kit_aux.getImportador())
                                            && kit.getUnits().equals(kit_aux.getUnidades())){
                                        isUpdated = true;
                                        ((ExMainFragment) fr).actions.get(position).getMenuPricingKits().get(j).setUnidades(kit.getUnits())  ;
                                        if(kit.getUnits() == 0 ) {
                                            ((ExMainFragment) fr).actions.get(position).getMenuPricingKits().remove(j);

                                            if (((ExMainFragment) fr).actions.get(position).status != 0)
                                                updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                        11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);

                                        }
                                            break;
                                    }
                                }

                                if (kit.getUnits() > 0 && !isUpdated) {
                                    //si es diferente recuperamos el objeto de dentro del array de kits de la avería

                                    KitTipo kittipo = new KitTipo();
                                    kittipo.setId(kit.getId());
                                    kittipo.setUnidades(kit.getUnits());
                                    kittipo.setImportador(kit.getImporter_id());
                                    kittipo.from_file = 3;
                                    ((ExMainFragment) fr).actions.get(position).getKits().add(kittipo);
                                    setAveriasHasChanged(true);
                                    updateActions();

                                    if (((ExMainFragment) fr).actions.get(position).status != 0)
                                        updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);

                                }
                            }
                        }

                    }
                    //Check if the kits list has been modified
                    Boolean kit_mod = extras.getBoolean("modified", false);

                    // A modified list on an editable reparation also refreshes the checklist's
                    // external kits when that fragment is visible.
                    if(reparation.isEditable() && kit_mod) {
                        String type;
                        type = extras.getString("kits");
                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null) {
                            if (fr.getTag().equals("fragment-checklist")) {
                                ((ExChecklistFragment) fr).refreshKitsExternalDetalle(type);
                            }
                        }
                    }
                }

            }

        } else if (requestCode == Globals.CODE_RECORRIDOS) {
            // Route closed: route and signature guards are released.
            bRecorridoShown = false;
            bFirmaShown = false;

        } else if (requestCode == 111) {
            openfirst = true;
            // Warehouse activity has returned the results
            if (data != null && resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                if (extras != null) {
                    // A duplicate shows a message. Otherwise the action's requests are replaced by
                    // the single one returned, then saved and redrawn.
                    if (!extras.getBoolean("duplicated",false)) {

                        int position = extras.getInt("position");
                        WarehouseRequest wr = extras.getParcelable("warehouse_request");

                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null) {
                            if (fr.getTag().equals("fragment-main")) {
                                //add new warehouse request
                                ((ExMainFragment) fr).actions.get(position).warehouse_requests.clear();
                                ((ExMainFragment) fr).actions.get(position).warehouse_requests.add(wr);
                                updateActions();
                                ((ExMainFragment) fr).loadActions();
                            }
                        }
                    }
                    else{
                        Utils.showMessage(getString(R.string.element_already_exists), "OK", this);
                    }
                }
            }
            bWarehouseRequestsShown = false;

        } else if (requestCode == Globals.CODE_DAMAGE_COMMENTS) {
            // Damage comment returned for an editable reparation: damages are marked as changed
            // and a visible damages fragment takes the text.
            if (resultCode == Activity.RESULT_OK && this.reparation.isEditable()) {
                Bundle bundle = data.getExtras();

                String comment = bundle.getString("COMEN");
                int pos = bundle.getInt("pos");
                bDesperfectosHasChanged = true;
                if (this.reparation.isEditable()) {
                    BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fr != null) {
                        if (fr.getTag().equals("fragment-car")) {
                            ((ExDamagesFragment) fr).refreshDamageComments(pos, comment );
                        }
                    }
                }
            }

        } else if (requestCode == Globals.CODE_SHOW_MEDIA) {
            bKitsShown = false;

            if (resultCode == Activity.RESULT_OK && this.reparation.isEditable()) {
                Bundle bundle = data.getExtras();

                Integer media = bundle.getInt("media");
                int pos = bundle.getInt("position");

                BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fr != null) {
                    if(fr.getTag().equals("fragment-car")){
                        ((ExDamagesFragment) fr).refreshDamageMedia(pos, media);
                    }

                }
            }

        } else if (requestCode == Globals.CODE_ACTION_BASE_ELEMENTS) {
            // A read-only reparation ignores the result.
            if (!reparation.isEditable()) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        int position = extras.getInt("action_pos");
                        long action_id = extras.getLong("action_id");
                        long action_base_id = extras.getLong("action_base_id");
                        long importer_id = extras.getLong("importer_id");
                        long section_type_id = extras.getLong("section_type_id");
                        String action_description = extras.getString("action_description");

                        if (reparation != null && reparation.getActions() != null) {

                            BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                            if (fr != null && fr.getTag().equals("fragment-main")) {

                                // Position 0, or a position past the list size, appends a new
                                // action; any other position updates that action. With three
                                // actions, position 5 appends and position 2 updates.
                                if (position == 0 || reparation.getActions().size() < position) {
                                    // One action is being added here, create averia object

                                    Averia averia = new Averia();

                                    averia.setId(action_id);
                                    averia.setAveria(action_description);
                                    averia.action_base_id = action_base_id;
                                    averia.importer_id = importer_id;
                                    averia.setTipo(selected_action_type_id);
                                    averia.setSection(section_type_id);
                                    averia.source = (short) ActionBase.Source.Extension.Value;
                                    averia.setWorkshop_id(action_workshop_id);
                                    action_workshop_id = 0L;

                                    // An action without a type takes the main fragment's second
                                    // type when the list has one.
                                    if (averia.getTipo() == 0 && ((ExMainFragment) fr).listatipoaveria.size() > 1)
                                        averia.setTipo(((ExMainFragment) fr).listatipoaveria.get(1).getId());

                                    ((ExMainFragment) fr).actions.add(averia);

                                } else {

                                    ((ExMainFragment) fr).actions.get(position).setId(action_id);
                                    ((ExMainFragment) fr).actions.get(position).setAveria(action_description);
                                    ((ExMainFragment) fr).actions.get(position).action_base_id = action_base_id;
                                    ((ExMainFragment) fr).actions.get(position).importer_id = importer_id;
                                    ((ExMainFragment) fr).actions.get(position).setTipo(selected_action_type_id);
                                    ((ExMainFragment) fr).actions.get(position).setSection(section_type_id);
                                    ((ExMainFragment) fr).actions.get(position).setWorkshop_id(((ExMainFragment) fr).actions.get(position).getWorkshop_id());
                                    ((ExMainFragment) fr).actions.get(position).source = (short) ActionBase.Source.Extension.Value;

                                    if (((ExMainFragment) fr).actions.get(position).getTipo() == 0 && ((ExMainFragment) fr).listatipoaveria.size() > 1)
                                        ((ExMainFragment) fr).actions.get(position).setTipo(((ExMainFragment) fr).listatipoaveria.get(1).getId());
                                }

                                ((ExMainFragment) fr).setAveriasChanged(true);
                            }

                            // Marks the data changed, saves the actions and fetches the list
                            // again.
                            setDataHasChanged(true);
                            updateActions();
                            reloadNewActions();
                        }
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {

                // Picker cancelled: the main fragment reopens its action search at that position.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int position = extras.getInt("action_pos");

                    BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fr != null) {

                        if (fr.getTag().equals("fragment-main")) {
                            ((ExMainFragment) fr).showSearchActions(position, null);
                        }
                    }
                }
            }

        }

    }

    /**
     * Fills the header from the reparation's vehicle and, when online, loads the logo and preloads
     * the damage image. Then it picks the vehicle-type icons and applies the brand colours. The
     * plate parameter is used only for the brand id in the logo request.
     */
    private void loadMatriculaData(Vehicle plate) {
        tvmatricula.setText(reparation.getMatricula().getPlate());

        // The client name has two parts when Globals.isGb is true, otherwise three, with the
        // second last name added.
        if (Globals.isGb()) {
            tvcliente.setText(String.format("%s %s", reparation.getMatricula().getFirstname(), reparation.getMatricula().getLastname()));
        } else {
            tvcliente.setText(String.format("%s %s %s", reparation.getMatricula().getFirstname(), reparation.getMatricula().getLastname(), reparation.getMatricula().getSecondlastname()));
        }

        tvBrand.setText(reparation.getMatricula().getBrand());
        tvModelo.setText(reparation.getMatricula().getModel());

        if (Utils.checkInternetConnection(this)) {

            imgMarca.setBackgroundColor(Theme.getBrandColor());

            // With a company colour set in Globals, the company image is drawn on a white rounded
            // background. Otherwise an official vehicle shows its brand image and any other
            // vehicle a default icon.
            if (!Globals.getvColor(this).isEmpty()) {

                imgMarca.setBackgroundResource(R.drawable.background_button);
                GradientDrawable drawable = (GradientDrawable)imgMarca.getBackground();
                drawable.setStroke(1, android.graphics.Color.WHITE);
                drawable.setColor(Color.WHITE);

                String empresa = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s", reparation.getRecepcion().getIdEmpresa(), 400, Globals.getvValidation_key());
                Picasso.with(this).load(Utils.getImageUrlEncode(empresa)).resize(400, 400).centerInside().into(imgMarca);
            } else {
                if (reparation.getMatricula().getOficial()) {
                    String url = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=apk_brand&id=%d&width=%d&validation_key=%s&importador=%d", plate.getBrandId(), 400, Globals.getvValidation_key(), reparation.getImporterId());
                    Picasso.with(this).load(Utils.getImageUrlEncode(url)).resize(400, 400).centerInside().into(imgMarca);
                } else {
                    imgMarca.setImageResource(R.drawable.btnmain);
                }
            }

            // Warms the image cache with the damage diagram.
            preloadDesperfectos(reparation.getDamageImageURL());

        }
        imgMarca.setVisibility(View.VISIBLE);

        Vehicle vehicle = reparation.getMatricula();
        // Tablets of 600 dp and small 4:3 displays use the _7 icon variants; bus, bicycle and
        // scooter have a single size.
        Boolean use_icons = (is600dp || Utils.getSmallDisplay43(this))?true:false;

        if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_MOTO) {
            if (use_icons) {
                btnHistory.setImageResource(R.drawable.icon_moto_7);
            }else
                btnHistory.setImageResource(R.drawable.icon_moto);

            btnMain.setImageResource(R.drawable.icon_moto_info);

        }else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_TRACTOR) {
            if (use_icons)
                btnHistory.setImageResource(R.drawable.icon_tractor_7);
            else
                btnHistory.setImageResource(R.drawable.icon_tractor);

            btnMain.setImageResource(R.drawable.icon_tractor_info);

        }else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_TRUCK) {
            if (use_icons)
                btnHistory.setImageResource(R.drawable.icon_truck_7);
            else
                btnHistory.setImageResource(R.drawable.icon_truck);

            btnMain.setImageResource(R.drawable.icon_truck_info);

        }else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_TRAILER) {
            if (use_icons)
                btnHistory.setImageResource(R.drawable.icon_trailer_7);
            else
                btnHistory.setImageResource(R.drawable.icon_trailer);

            btnMain.setImageResource(R.drawable.icon_trailer_info);

        }else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_BUS) {
            btnHistory.setImageResource(R.drawable.icon_bus);
            btnMain.setImageResource(R.drawable.icon_bus_info);
        }
        else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_BICYCLE) {
            btnHistory.setImageResource(R.drawable.icon_bicycle);
            btnMain.setImageResource(R.drawable. icon_bicycle_info);
        }
        else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_SCOOTER) {
            btnHistory.setImageResource(R.drawable.icon_scooter);
            btnMain.setImageResource(R.drawable.icon_scooter_info);
        }
        else{
            if (use_icons)
                btnHistory.setImageResource(R.drawable.icon_car_7);
            else
                btnHistory.setImageResource(R.drawable.icon_car);

            btnMain.setImageResource(R.drawable.icon_car_info);
        }

        // Brand colours are loaded from the vehicle, then applied to the header and the visible
        // fragment.
        loadBrandColors();
        setBrandColor();
    }

    /**
     * Fetches the reparation when online and id is positive; the result is handled in syncDone.
     * The main tab is highlighted straight away.
     */
    public void loadReparation(long id) {
        if (Utils.checkInternetConnection(this) && id>0) {

            loading();
            handlerGetReparation = new SyncHandlerGetReparation(this, this);
            handlerGetReparation.setId(id);
            handlerGetReparation.start();

            checkActiveFragment("fragment-main", true);
        }
    }

    /**
     * Saves without a blocking dialog.
     */
    public void saveReparation(){
        saveReparation(false,"");
    }
    /**
     * Sends the reparation when its data changed, then the actions when they changed. With bloq, a
     * blocking dialog shows message while the reparation update runs.
     */
    public void saveReparation(boolean bloq, String message){

        // Lets the visible fragment run saveData before the flags are read.
        checkSaveData();

        if (bDataHasChanged) {

            try {

                reparation.setEndDate(new Date());

                // Marks the close as started on this tablet, so the receiver from onResume skips
                // the closing notice this causes, once.
                if (reparation.getStatus() == 1) {
                    Globals.setvExtensionClosedFromTablet(this.ctx, (short)1);
                }

                handlerUpdateReparation = new SyncHandlerUpdateReparation(this, this);
                handlerUpdateReparation.setReparation(reparation);
                handlerUpdateReparation.start();

                Globals.in_envia_mail = 0;

                if (bloq && progressDialog == null) loading(message);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The averias save starts only when actions changed, no save is running, and none of the
        // manual kit, kits or warehouse screens is pending.
        if (handlerUpdateAverias!=null || !bAveriasHasChanged || bKitsManualShown || bKitsTipoAveriaShown || bWarehouseRequestsShown)
            return;

        handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
        handlerUpdateAverias.setId_ra_recepcion(String.valueOf(reparation.getId()));
        handlerUpdateAverias.setSource(1);
        BaseFragment base_fragment = ((BaseFragment) getFragmentManager().findFragmentById(R.id.container));
        // Only the main fragment's list is handed over; with another fragment visible, the handler
        // starts without a list set here.
        if (base_fragment!=null){
            if (base_fragment.getTag().equals("fragment-main")) {
                ExMainFragment fragment = (ExMainFragment) base_fragment;
                handlerUpdateAverias.setAverias(fragment.actions);
            }
        }
        handlerUpdateAverias.start();

        Utils.dlog("MainActivity handlerUpdateAverias start");
    }

    /**
     * Saves the actions through handlerEditActions under the same conditions as saveReparation,
     * and shows the loading dialog. The main fragment's list is sent, or the reparation's list
     * when the damages fragment is visible.
     */
    public void updateActions(){
        checkSaveData();

        if (handlerEditActions!=null || !bAveriasHasChanged || bKitsManualShown || bKitsTipoAveriaShown || bWarehouseRequestsShown)
            return;

        handlerEditActions = new SyncHandlerUpdateAverias(this, this);
        handlerEditActions.setId_ra_recepcion(String.valueOf(reparation.getId()));
        handlerEditActions.setSource(1);
        BaseFragment base_fragment = ((BaseFragment) getFragmentManager().findFragmentById(R.id.container));
        if (base_fragment!=null){
            if (base_fragment.getTag().equals("fragment-main")) {
                ExMainFragment fragment = (ExMainFragment) base_fragment;
                handlerEditActions.setAverias(fragment.actions);
            }else
            if (base_fragment.getTag().equals("fragment-car")) {
                handlerEditActions.setAverias(this.reparation.getActions());
            }
        }
        handlerEditActions.start();

        loading();
    }

    /**
     * Enables or disables the checklist icon.
     */
    public void ChecklistButtonEnable(Boolean bEnable){
        btnChecklist.setEnabled(bEnable);
    }

    /**
     * Asks the visible fragment, if any, to save its data.
     */
    private void checkSaveData(){
        BaseFragment base_fragment =  ((BaseFragment)getFragmentManager().findFragmentById(R.id.container));
        if (base_fragment!=null){
            base_fragment.saveData();
        }
    }

    /**
     * Shows the main fragment, creating it once. createting_access is reset before showing.
     */
    private void goToMainFragment() {

        ExMainFragment.createting_access = false;

        if (mainFragment==null){
          mainFragment = new ExMainFragment();
        }

        checkActiveFragment("fragment-main", true);

        Utils.FragmentTransition((BaseAppCompatActivity)ctx, R.id.container, mainFragment,"fragment-main", false);
    }

    /**
     * Shows the history fragment, created once and given this activity as its context.
     */
    public void goToHistoryFragment() {

        if (historyFragment==null){
            historyFragment = new ExHistoryFragment();
        }
        historyFragment.context = this;
        checkActiveFragment("fragment-history", true);

        Utils.FragmentTransition((BaseAppCompatActivity)ctx, R.id.container, historyFragment,"fragment-history", false);
    }

    public void goToLevelsFragment()  {

        if (levelsFragment==null){
            levelsFragment = new ExLevelsFragment();
        }
        levelsFragment.context = this;
        checkActiveFragment("fragment-levels", true);

        Utils.FragmentTransition((BaseAppCompatActivity)ctx, R.id.container, levelsFragment,"fragment-levels", false);

    }

    /**
     * Shows the damages fragment, created once, after giving it the current damage points.
     */
    public void goToDamagesFragment()  {

        if (damagesFragment==null){
            damagesFragment = new ExDamagesFragment();
        }
        damagesFragment.context = this;
        damagesFragment.setlPuntosDesperfectos(lPuntosDesperfectos);
        checkActiveFragment("fragment-car", true);

        Utils.FragmentTransition((BaseAppCompatActivity)ctx, R.id.container, damagesFragment,"fragment-car", false);
    }

    /**
     * Applies the brand colour to the header, logo and visible fragment, and the text colour to
     * the main item and the tagged views.
     */
    private void setBrandColor() {

        lupButtons = (ConstraintLayout)findViewById(R.id.lupButtons);
        lupButtons.setBackgroundColor(Theme.getBrandColor());


        if (Globals.getvColor(this).isEmpty()) {
            imgMarca.setBackgroundColor(Theme.getBrandColor());
        }

        BaseFragment base_fragment =  ((BaseFragment)getFragmentManager().findFragmentById(R.id.container));
        if (base_fragment!=null)
            base_fragment.setBrandColor();

        tvBtnMain.setTextColor(Theme.getTextColor());
        Theme.setImageViewEnabled(this, btnMain, true, Theme.getTextColor(), Theme.getDisabledColor());

        Utils.setBrandTextColorToViews(this, primaryColors);

    }

    /**
     * Applies the current Theme colours to the header, logo and main item before a vehicle is
     * known.
     */
    private void setActivityBrandColor() {
        ((ConstraintLayout)findViewById(R.id.lupButtons)).setBackgroundColor(Theme.getBrandColor());

        imgMarca.setBackgroundColor(Theme.getBrandColor());

        tvBtnMain.setTextColor(Theme.getTextColor());
        Theme.setImageViewEnabled(this, btnMain, true, Theme.getTextColor(), Theme.getDisabledColor());
    }

    /**
     * Sets the Theme colours from the vehicle when no company colour is set in Globals. The
     * secondary colour falls back to the brand colour. An empty or unparsable colour falls back to
     * the selected-list-item colour for both brand and secondary.
     */
    private void loadBrandColors(){
        if (Globals.getvColor(this).isEmpty() && reparation.getMatricula()!=null) {
            if (reparation.getMatricula().getBrandColor().compareTo("") != 0) {
                try {
                    Theme.setBrandColor(Color.parseColor(reparation.getMatricula().getBrandColor()));
                    if (reparation.getMatricula().brand_text_color.compareTo("")!=0) {
                        Theme.setTextColor(Color.parseColor(reparation.getMatricula().brand_text_color));
                    }
                    if (reparation.getMatricula().secondary_brand_color.compareTo("")!=0){
                        Theme.setSecondaryColor(Color.parseColor(reparation.getMatricula().secondary_brand_color));
                    }else{
                        Theme.setSecondaryColor(Color.parseColor(reparation.getMatricula().getBrandColor()));
                    }
                } catch (Exception e) {
                    Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                    Theme.setSecondaryColor(this.getResources().getColor(R.color.selected_list_item));
                }
            } else {
                Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                Theme.setSecondaryColor(this.getResources().getColor(R.color.selected_list_item));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears the launch guards that a screen closed without a result may have left set, and
     * registers the receiver for closing notices.
     */
    @Override
    public void onResume() {
        super.onResume();

        bFirmaShown = false;
        bKitsTipoShown = false;
        bKitsShown = false;
        bOfertasShown = false;
        bTyresShown = false;

        bRecorridoShown = false;
        bNivelesShown = false;
        bClientDataShown = false;

        bUpdateActionStatus = false;


        // Handles a closing notice for a workfile.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Get extra data included in the Intent
                String message = intent.getStringExtra("message");

                String workfile_id = intent.getStringExtra("workfile_id");

                String currentworkfile_id = reparation.getWorkfileId().toString();

                // Notices for another workfile are ignored.
                if (workfile_id.equalsIgnoreCase(currentworkfile_id)) {

                        // A close started on this tablet uses up the marker once and shows
                        // nothing. Otherwise the message is shown, and OK returns to the
                        // scheduler.
                        if (Globals.getvExtensionClosedFromTablet(ExActivity.this)==1){
                            Globals.setvExtensionClosedFromTablet(ExActivity.this, (short)0);
                        }else{
                            DialogInterface.OnClickListener mOk = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                            Intent intent2 = new Intent(ExActivity.this, ExScheduler.class);
                                            ExActivity.this.startActivity(intent2);
                                            ExActivity.this.finish();
                                        }
                            };
                            Utils.showMessage(message
                                                , getString(R.string.ok)
                                                , ExActivity.this
                                                , mOk);
                        }
                }

            }
        };

        // Registered as not exported, so broadcasts from other apps are not delivered; onPause
        // unregisters it.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters the receiver that onResume registered, so the two calls stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Requests the checklist at ipvs_load_position when one is left; the result in syncDone moves
     * on to the next.
     */
    private void loadIpvs() {
        if (ipvs_load_position < ipvs.size()) {

            Ipv maestro = ipvs.get(ipvs_load_position);

            handlerGetChecklistRA = new SyncHandlerGetChecklistRA(this, this);
            handlerGetChecklistRA.setIpv(maestro);
            handlerGetChecklistRA.start();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Saves the reparation, lists and identity fields so a recreated activity can skip the wait
     * for the server.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("selectedIPV", selectedIPV);
        bundle.putLong("selectedMaestro", selectedMaestro);
        bundle.putInt("bastidorws", bastidorws);

        bundle.putString("sIdReceptor", sIdReceptor);
        bundle.putString("sNomUsuari", sNomUsuari);
        bundle.putString("sIdEmpresa", sIdEmpresa);
        bundle.putBoolean("bCampaingsServerError", bCampaingsServerError);

        bundle.putParcelable("reparation", reparation);
        bundle.putStringArrayList("listatipohoja", listatipohoja);

        bundle.putParcelableArrayList("ipvs", ipvs);
        bundle.putParcelableArrayList("listaMarcas", listaMarcas);

        bundle.putParcelableArrayList("ipvs_obligatorios", ipvs_obligatorios);
        bundle.putParcelableArrayList("ipvs_photos", ipvs_photos);

        bundle.putParcelableArrayList("ipvs_description", ipvs_description);

        bundle.putParcelableArrayList("empreses", empreses);
    }


    /**
     * Runs after onCreate. It restores the same fields and redraws the header when a vehicle is
     * present.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        selectedIPV = inState.getLong("selectedIPV");
        selectedMaestro = inState.getLong("selectedMaestro");
        bastidorws = inState.getInt("bastidorws");

        sIdReceptor = inState.getString("sIdReceptor");
        sNomUsuari = inState.getString("sNomUsuari");
        sIdEmpresa = inState.getString("sIdEmpresa");

        bCampaingsServerError = inState.getBoolean("bCampaingsServerError");

        reparation = (Reparation) inState.getParcelable("reparation");
        listatipohoja = inState.getStringArrayList("listatipohoja");
        ipvs = inState.getParcelableArrayList("ipvs");
        listaMarcas = inState.getParcelableArrayList("listaMarcas");
        ipvs_obligatorios = inState.getParcelableArrayList("ipvs_obligatorios");
        ipvs_photos = inState.getParcelableArrayList("ipvs_photos");

        ipvs_description = inState.getParcelableArrayList("ipvs_description");

        empreses = inState.getParcelableArrayList("empreses");

        if (reparation.getMatricula() != null) {
            loadMatriculaData(reparation.getMatricula());
        }
    }

    /**
     * Creates a reparation for workfile_id when online; the result is handled in syncDone.
     */
    private void addReparation() {


        if (Utils.checkInternetConnection(this)) {

            handlerAddReparation = new SyncHandlerAddReparation(this, this);
            handlerAddReparation.setWorkfileId(workfile_id);
            handlerAddReparation.start();

            checkActiveFragment("fragment-main", true);

            loading();
        } else {
            // Offline: nothing is requested and only a line is printed.
            System.out.println("SUCCESS: ");
        }
    }


    /**
     * Creates a reparation from a plate id when online.
     */
    private void addReparationByPlateId(Long plate_id) {

        if (Utils.checkInternetConnection(this)) {
            handlerAddReparation = new SyncHandlerAddReparation(this, this);
            handlerAddReparation.setPlate_id(plate_id);
            handlerAddReparation.start();

            checkActiveFragment("fragment-main", true);

            loading();
        }else
            System.out.println("SUCCESS: ");
    }


    /**
     * Opens the reception report with the reparation, reception, vehicle and client data; its
     * result returns under request 25 and can carry a new status.
     */
    public void showReceptionReport() {
        Intent intent = new Intent(this, Report.class);
        intent.putExtra("averias", reparation.getRecepcion().getAverias());

        Bundle bundle = new Bundle();
        bundle.putString("code_motor_type", reparation.getCode_motor_type());

        bundle.putString("Marca", reparation.getMatricula().getBrand());
        bundle.putLong("IdMarca", reparation.getMatricula().getBrandId());


        bundle.putString("Empresa", reparation.getRecepcion().getNomEmp());
        bundle.putString("DireccioEmpresa", reparation.getRecepcion().getDireccioEmp());
        bundle.putString("CPEmpresa", reparation.getRecepcion().getCPEmp());
        bundle.putString("PoblacioEmpresa", reparation.getRecepcion().getPoblacioEmp());
        bundle.putString("ProvinciaEmpresa", reparation.getRecepcion().getProvinciaEmp());
        bundle.putString("TelefonEmpresa", reparation.getRecepcion().getTelefonEmp());
        bundle.putString("CifEmpresa", reparation.getRecepcion().getCifEmp());
        bundle.putString("WebEmpresa", reparation.getRecepcion().getWebEmp());
        bundle.putString("timetable",reparation.getRecepcion().getCompanyTimetable());
        bundle.putLong("company_id",reparation.getRecepcion().getIdEmpresa());

        bundle.putString("IDUSUARIO", sIdReceptor);
        bundle.putString("ID_RA_RECEPCION", reparation.getRecepcion().getId());
        bundle.putLong("client_id",reparation.getRecepcion().getIdCliente());

        bundle.putString("ClientNombre", reparation.getMatricula().getFirstname());
        bundle.putString("ClientEmpresa", reparation.getMatricula().getCompany());
        bundle.putString("ClientPoblacion", reparation.getMatricula().getCity());
        bundle.putString("ClientCP", reparation.getMatricula().getPostalCode());
        bundle.putString("ClientProvincia", reparation.getMatricula().getState());
        bundle.putString("ClientMovil", reparation.getMatricula().getMobile());
        bundle.putString("ClientCif", reparation.getMatricula().getVatNumber());
        bundle.putString("ClientApellido1", reparation.getMatricula().getLastname());
        bundle.putString("ClientApellido2", reparation.getMatricula().getSecondlastname());
        bundle.putString("ClientTelefono", reparation.getMatricula().getTelephone());
        bundle.putString("ClientDireccion", reparation.getMatricula().getAddress());
        bundle.putString("ClientAddress_extension", reparation.getMatricula().getAddress_extension());
        bundle.putString("ClientMail", reparation.getMatricula().getMail());
        bundle.putString("ClientCountry", reparation.getMatricula().getCountry());

        bundle.putString("Matricula", reparation.getMatricula().getPlate());
        bundle.putString("ModeloTaller", reparation.getMatricula().getTechnicalModel());
        bundle.putString("CodigoMotor", reparation.getMatricula().getMotorCode());
        bundle.putString("FechaMatriculacion", reparation.getMatricula().getPlateDate());
        bundle.putString("Modelo", reparation.getMatricula().getModel());
        bundle.putString("Color", reparation.getMatricula().getColor());
        bundle.putString("Bastidor", reparation.getMatricula().getVin());
        bundle.putString("Kms", reparation.getRecepcion().getKms());
        bundle.putString("Combustible", reparation.getRecepcion().getCombustible());
        bundle.putString("Rueda1", reparation.getRecepcion().getRueda1_mm());
        bundle.putString("Rueda2", reparation.getRecepcion().getRueda2_mm());
        bundle.putString("Rueda3", reparation.getRecepcion().getRueda3_mm());
        bundle.putString("Rueda4", reparation.getRecepcion().getRueda4_mm());
        bundle.putString("RuedaRec", reparation.getRecepcion().getRuedaRec_mm());
        bundle.putString("RuedaSecRec", reparation.getRecepcion().getSecSpareTyre());
        bundle.putString("FechaEntrega", reparation.getRecepcion().getFechaEntrega());
        bundle.putString("name_firma", reparation.getRecepcion().getNomFirma());
        bundle.putString("dni_firma", reparation.getRecepcion().getDniFirma());
        bundle.putString("HoraEntrega", reparation.getRecepcion().getHoraEntrega());
        bundle.putString("Numero", reparation.getRecepcion().getNumero());
        bundle.putString("TipoHoja", reparation.getRecepcion().getTipoHoja());

        bundle.putString("Fecha", reparation.getRecepcion().getFecha());

        bundle.putString("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
        bundle.putString("Recepcionista", sNomUsuari);
        bundle.putString("FechaCaducidad", reparation.getRecepcion().getFechaCaducidad());
        bundle.putString("FechaAviso", reparation.getRecepcion().getFechaAviso());

        bundle.putBoolean("Finalizada", true);
        bundle.putBoolean("Sucio",  reparation.getRecepcion().getSucio() == 1);
        bundle.putBoolean("Invierno",  reparation.getRecepcion().getInvierno() == 1);
        bundle.putInt("tyres_special", reparation.getRecepcion().getInvierno() );
        bundle.putString("sUrlDesperfectos", reparation.getRecepcion().getUrlDesperfectos());
        bundle.putString("NOR", reparation.getRecepcion().getNor());
        bundle.putInt("substitucion", reparation.getRecepcion().getSubstitucion());
        bundle.putInt("texto_legal_aceptado", reparation.getRecepcion().getTextoLegalAceptado());
        bundle.putInt("fleet", reparation.getMatricula().getFleet());
        bundle.putInt("spare_tyre", reparation.getMatricula().getSpareTyre());
        bundle.putInt("schedule_nor", reparation.getRecepcion().getScheduleNor());
        bundle.putString("keytag", reparation.getRecepcion().getKeytag());
        bundle.putInt("model_year", reparation.getMatricula().getModelYear());
        bundle.putString("ItvDate", reparation.getMatricula().getItv());

        bundle.putString("Tachograph_date", reparation.getMatricula().getTachograph_date());
        bundle.putBoolean("visible_tachograph_date", (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK ||reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS));

        bundle.putInt("vehicle_type", reparation.getMatricula().getVehicleTypeId());
        bundle.putLong("mechanic_id", reparation.getRecepcion().mechanic_id);

        // A level with no value is sent as -1; the same applies to each nullable level and to the
        // payment method.
        if(reparation.getRecepcion().getAceite() == null){
            bundle.putDouble("aceite",-1);
        }else {
            bundle.putDouble("aceite",reparation.getRecepcion().getAceite());
        }

        if(reparation.getRecepcion().getRefrigerante() == null){
            bundle.putDouble("refrigerante",-1);
        }else {
            bundle.putDouble("refrigerante",reparation.getRecepcion().getRefrigerante());
        }

        if(reparation.getRecepcion().getLimpias() == null){
            bundle.putDouble("limpias",-1);
        }else {
            bundle.putDouble("limpias",reparation.getRecepcion().getLimpias());
        }

        if(reparation.getRecepcion().getBateria() == null){
            bundle.putDouble("bateria",-1);
        }else {
            bundle.putDouble("bateria",reparation.getRecepcion().getBateria());
        }

        if(reparation.getRecepcion().getBrakeFluid() == null){
            bundle.putDouble("brakes",-1);
        }else {
            bundle.putDouble("brakes",reparation.getRecepcion().getBrakeFluid());
        }
        if(reparation.getRecepcion().getSecFuel() == null){
            bundle.putDouble("sec_fuel",-1);
        }else {
            bundle.putDouble("sec_fuel",reparation.getRecepcion().getSecFuel());
        }
        if(reparation.getRecepcion().getSteeringWheel() == null){
            bundle.putDouble("steering_wheel",-1);
        }else {
            bundle.putDouble("steering_wheel",reparation.getRecepcion().getSteeringWheel());
        }

        if(reparation.getRecepcion().getAdblue() == null){
            bundle.putDouble("adblue",-1);
        }else {
            bundle.putDouble("adblue",reparation.getRecepcion().getAdblue());
        }

        bundle.putBoolean("validada", reparation.getRecepcion().getValidada());
        bundle.putBoolean("oficial", reparation.getMatricula().getOficial());

        bundle.putInt("width", reparation.getRecepcion().getTyreWidth());
        bundle.putInt("aspect_ratio", reparation.getRecepcion().getTyreAspectRatio());
        bundle.putInt("diameter", reparation.getRecepcion().getTyreDiameter());
        bundle.putString("load_index", reparation.getRecepcion().getTyreLoadIndex());
        bundle.putString("speed_rating", reparation.getRecepcion().getTyreSpeedRating());
        bundle.putInt("rear_width", reparation.getRecepcion().getRearTyreWidth());
        bundle.putInt("rear_aspect_ratio", reparation.getRecepcion().getRearTyreAspectRatio());
        bundle.putInt("rear_diameter", reparation.getRecepcion().getRearTyreDiameter());
        bundle.putString("rear_load_index", reparation.getRecepcion().getRearTyreLoadIndex());
        bundle.putString("rear_speed_rating", reparation.getRecepcion().getRearTyreSpeedRating());
        bundle.putString("tyre_brand", reparation.getRecepcion().getTyreBrand());
        bundle.putLong("workshop_id", reparation.getRecepcion().getWorkshopId());
        bundle.putInt("source", 1);
        bundle.putString("front_tyres_dimensions", reparation.getRecepcion().front_tyres_dimensions);
        bundle.putString("rear_tyres_dimensions", reparation.getRecepcion().rear_tyres_dimensions);
        bundle.putString("Tachograph_date", reparation.getMatricula().getTachograph_date());
        bundle.putBoolean("visible_tachograph_date", (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK ||reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS));
        bundle.putLong("workfile_id", reparation.getWorkfileId());
        bundle.putInt("out_of_workshop", reparation.getRecepcion().out_of_workshop);
        bundle.putLong("out_of_workshop_id",reparation.getRecepcion().out_of_workshop_id);
        bundle.putInt("workfile_status", reparation.getRecepcion().getWorkfileStatus());

        // The damage text comes from the damages fragment when it is visible, and from the
        // reception otherwise.
        BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
        if(f == null || !f.getTag().equals("fragment-car"))
            bundle.putString("Desperfectos",reparation.getRecepcion().getDesperfectos().equalsIgnoreCase("") ? "" : reparation.getRecepcion().getDesperfectos());
        else
            bundle.putString("Desperfectos", ((ExDamagesFragment)f).getDesperfectos());

        if(reparation.getDamages() != null)
            bundle.putInt("num_puntos_desperfectos", reparation.getDamages().size());
        else
            bundle.putInt("num_puntos_desperfectos", 0);

        intent.putExtra("ipvs", ipvs);

        intent.putExtra("motivos", Globals.getvRejectionReasons(this));
        intent.putExtra("tipos_averia", Globals.getvActionTypes(this));
        intent.putExtra("tipos_section", Globals.getvSections(this));
        intent.putExtra("advisor_name", reparation.getRecepcion().getRecepcionista());
        intent.putExtra("advisor_mail", reparation.getRecepcion().user_mail);
        intent.putExtra("damages", reparation.getDamages());

        if (reparation.getRecepcion().payment_method == null)
            bundle.putDouble("payment_method",-1);
        else
            bundle.putDouble("payment_method",reparation.getRecepcion().payment_method);

        intent.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
        intent.putExtra("workfile_type", reparation.getWorkfileType());
        intent.putExtras(bundle);
        startActivityForResult(intent, 25);
    }
    /**
     * Saves the actions before media can be opened, guarded by bMediaShow. It replaces any running
     * save handler without checking.
     */
    public void saveActionShowMedia(int pos) {
        if (!bMediaShow) {
            bMediaShow = true;
            action_pos = pos;
            handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
            handlerUpdateAverias.setId_ra_recepcion(String.valueOf(reparation.getId()));
            handlerUpdateAverias.setSource(1);
            handlerUpdateAverias.setAverias(reparation.getActions());
            handlerUpdateAverias.start();
        }
    }

    /**
     * Clears the field of the handler that raised the message, for the handlers listed here, and
     * lets Utils.parseHandlerMessage report its error text.
     */
    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        if (handler == handlerAddReparation) {
            handlerAddReparation = null;
        }
        else if (handler == handlerUpdateReparation) {
            handlerUpdateReparation = null;
        }
        else if (handler == handlerLogout) {
            handlerLogout = null;
        }
        else if (handler == handlerGetReparation) {
            handlerGetReparation = null;
        }
        else if (handler == handlerGetChecklistRA) {
            handlerGetChecklistRA = null;
        }
        else if (handler == handlerUpdateAverias) {
            handlerUpdateAverias = null;
        }
        else if (handler == handlerUpdateActionStatus) {
            handlerUpdateActionStatus = null;
        }
        else if (handler == handlerEditActions) {
            handlerEditActions = null;
        }
        else if (handler == handlerExtensionUpdateDamages) {
            handlerExtensionUpdateDamages = null;
        }
        else if (handler == handlerGetActionBaseElements) {
            handlerGetActionBaseElements = null;
        }
        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }

    /**
     * Asks for an actions save before the GT estimate. If a save is already running, only the flag
     * and position are set, and that save's completion calls doShowGT.
     */
    public void showGTEstimate(int pos) {
        if (!bGTShown) {
            bGTShown = true;
            action_pos = pos;
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(String.valueOf(reparation.getId()));
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Opens the GT estimate for the action at action_pos with the saved id; read-only when it has
     * a status or the kit privilege is missing.
     */
    public void doShowGT(long actionId) {
        Intent intent = new Intent(this, GTEstimateV2.class);
        intent.putExtra("pos", action_pos);
        intent.putExtra("finalizada", (reparation.getActions().get(action_pos).status > 0 || Globals.getvMechanicKitPrivilege() == 0) ? true : false);
        intent.putExtra("ref_id", reparation.getId());
        intent.putExtra("action_id", actionId);
        intent.putExtra("Averias", action_pos);
        intent.putExtra("fromAverias", true);
        intent.putExtra("source", 1);
        intent.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
        intent.putExtra("branch_id", reparation.branch_id);

        // With no estimate, meaning no WFGT or an id of 0 or below, a new one with zero prices
        // bound to actionId is sent.
        if (reparation.getActions().get(action_pos) == null || reparation.getActions().get(action_pos).getWFGT() == null || reparation.getActions().get(action_pos).getWFGT().getId() <= 0) {
            WFGT wfgt = new WFGT();
            wfgt.setSparepartsPrice(0.0);
            wfgt.setLaboursPrice(0.0);
            wfgt.setPaintPrice(0.0);
            wfgt.setActionId(actionId);
            intent.putExtra("wfgt", wfgt);
        } else {
            intent.putExtra("wfgt", reparation.getActions().get(action_pos).getWFGT());
        }
        startActivityForResult(intent, Globals.CODE_GT);
    }

    /**
     * Opens the GT estimate for an action chosen in the main list, once per openfirst cycle, with
     * VAT types ordered for its type.
     */
    public void doShowGT(Averia averia, int pos) {
        if(openfirst){
            openfirst = false;
            Intent intent = new Intent(this, GTEstimateV2.class);
            intent.putExtra("pos", pos);
            intent.putExtra("finalizada", (Globals.getvMechanicKitPrivilege() == 0) ? true : false);
            intent.putExtra("ref_id", reparation.getId());
            intent.putExtra("action_id", averia.getId());
            intent.putExtra("Averias", pos);
            intent.putExtra("fromAverias", true);
            intent.putExtra("source", 1);
            intent.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            intent.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(pos).getTipo().longValue())));
            intent.putExtra("branch_id", reparation.branch_id);

            if (averia.getWFGT() == null || averia.getWFGT().getId() <= 0) {
                WFGT wfgt = new WFGT();
                wfgt.setSparepartsPrice(0.0);
                wfgt.setLaboursPrice(0.0);
                wfgt.setPaintPrice(0.0);
                wfgt.setActionId(averia.getId());
                intent.putExtra("wfgt", wfgt);
            } else {
                intent.putExtra("wfgt", averia.getWFGT());
            }
            startActivityForResult(intent, Globals.CODE_GT);
        }
    }


    /**
     * Asks for an actions save before DAT, following the same pattern as showGTEstimate.
     */
    public void showDAT(int pos) {
        if (!bDATShown) {
            bDATShown = true;
            action_pos = pos;
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(String.valueOf(reparation.getId()));
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Opens DAT for the action at action_pos, sending a zero-priced estimate when it has none with
     * a positive id.
     */
    public void doShowDAT(long actionId) {
        Intent intent = new Intent(this, DATIberica.class);
        intent.putExtra("pos", action_pos);
        intent.putExtra("finalizada", (reparation.getActions().get(action_pos).status > 0 || Globals.getvMechanicKitPrivilege() == 0) ? true : false);
        intent.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
        intent.putExtra("ref_id", reparation.getId());
        intent.putExtra("action_id", actionId);
        intent.putExtra("Averias", action_pos);
        intent.putExtra("fromAverias", true);
        intent.putExtra("source", 1);
        intent.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
        intent.putExtra("branch_id", reparation.branch_id);

        if (reparation.getActions().get(action_pos) == null || reparation.getActions().get(action_pos).wfdat == null || reparation.getActions().get(action_pos).wfdat.getId() <= 0) {
            WFDATIberica wfdat = new WFDATIberica();
            wfdat.setSparepartsPrice(0.0);
            wfdat.setLaboursPrice(0.0);
            wfdat.setActionId(actionId);
            intent.putExtra("wfdat", wfdat);
        } else {
            intent.putExtra("wfdat", reparation.getActions().get(action_pos).wfdat);
        }
        startActivityForResult(intent, Globals.CODE_DAT);
    }

    /**
     * Opens DAT for an action chosen in the main list, once per openfirst cycle.
     */
    public void doShowDAT(Averia action, int pos) {
        if (openfirst) {
            openfirst = false;
            Intent intentDATIberica = new Intent(this, DATIberica.class);
            intentDATIberica.putExtra("pos", pos);
            intentDATIberica.putExtra("finalizada", Globals.getvMechanicKitPrivilege() == 0);// solo lectura si no tiene privilegio de kits de mecánico
            intentDATIberica.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
            intentDATIberica.putExtra("ref_id", reparation.getId());
            intentDATIberica.putExtra("action_id", action.getId());
            intentDATIberica.putExtra("Averias", pos);
            intentDATIberica.putExtra("fromAverias", true);
            intentDATIberica.putExtra("source", 1);
            intentDATIberica.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            intentDATIberica.putExtra("branch_id", reparation.branch_id);
            if (action.wfdat != null && action.wfdat.getId() > 0) {
                intentDATIberica.putExtra("wfdat", action.wfdat);
            } else {
                WFDATIberica wfdat = new WFDATIberica();
                wfdat.setSparepartsPrice(0.0);
                wfdat.setLaboursPrice(0.0);
                wfdat.setActionId(action.getId());
                intentDATIberica.putExtra("wfdat", wfdat);
            }
            startActivityForResult(intentDATIberica, Globals.CODE_DAT);
        }
    }

    /**
     * Downloads the reception PDF to reception_ followed by document_id with a .pdf extension;
     * showDownload receives the file.
     */
    public void showReceptionPdf(String document_id, String idProcedimientoSedeInstalacion) {
        // Every "amp;" is removed, which turns escaped "&amp;" separators back into "&", for
        // example "a=1&amp;b=2" becomes "a=1&b=2".
        String url = idProcedimientoSedeInstalacion.replace("amp;","");
        progressDialog = Utils.showNewProgressDialog(ExActivity.this, progressDialog, getString(R.string.title_loading));
        //Downloader
        Downloader downloader = new Downloader(this);
        downloader.setListener(this);
        downloader.execute(url, String.format("reception_%s.pdf", document_id));
    }

    /**
     * Receives the downloaded file, closes the dialog if the activity is still running, and opens
     * the PDF in a viewer app.
     */
    @Override
    public void showDownload(File file, boolean template) {
        if (!Utils.checkActivityIsFinishing(this)) {
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        String MIME = "application/pdf";
        Intent target = new Intent(Intent.ACTION_VIEW).setType(MIME);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The URI comes from this app's FileProvider authority, so it can be granted to other
        // apps.
        Uri uri = FileProvider.getUriForFile(this, "ifs.ra.fileprovider", file);
        intent.setDataAndType(uri, MIME);
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A content URI from FileProvider cannot be read by another app without a grant, so every
        // activity that can handle the view intent gets read permission on this file.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, Globals.CODE_DOWNLOAD);
    }

    /**
     * Starts validation. The source is chosen by workfile type: 1 gives 16, 2 gives 18, 3 gives
     * 20, and any other type gives 1.
     */
    private void doValidateNegotiationData() {
        handlerValidarDatosRecepcion = new SyncHandlerValidarDatosRecepcion(this, this);
        handlerValidarDatosRecepcion.setId(String.valueOf(reparation.getId()));
        switch (reparation.getWorkfileType()) {
            case 1:
                handlerValidarDatosRecepcion.setSource(16);
                break;
            case 2:
                handlerValidarDatosRecepcion.setSource(18);
                break;
            case 3:
                handlerValidarDatosRecepcion.setSource(20);
                break;
            default:
                handlerValidarDatosRecepcion.setSource(1);
                break;
        }
        handlerValidarDatosRecepcion.start();
    }

    /**
     * Opens Warnings with every pending list, the campaigns and the mandatory-field errors; the
     * result arrives under CODE_WARNINGS.
     */
    private void showWarnings() {
        Intent intentWarnings = new Intent(this, Warnings.class);
        intentWarnings.putExtra("campanas", reparation.getRecepcion().getCampanas());
        intentWarnings.putExtra("ipvs", ipvs_obligatorios);
        intentWarnings.putExtra("ipvs_photos", ipvs_photos);
        intentWarnings.putExtra("ipvs_description", ipvs_description);
        intentWarnings.putExtra("stocks", stocks);
        intentWarnings.putExtra("manual_kits_stocks", manual_kits_stocks);
        intentWarnings.putExtra("tyreStocks", tyreStocks);
        intentWarnings.putExtra("commercial_notifications", commercialNotifications);

        intentWarnings.putExtra("campanesError", bCampaingsServerError);
        intentWarnings.putExtra("hasNulls", false);
        intentWarnings.putExtra("mandatory_fields_errors", reparation.mandatory_fields_errors);

        startActivityForResult(intentWarnings, Globals.CODE_WARNINGS);
    }

    /**
     * Opens the internal comments of the workfile, once per openfirst cycle.
     */
    public void showInternalComments() {
        if (openfirst) {
            openfirst = false;
            Intent intentInternalComment = new Intent(this, CommentActivity.class);
            intentInternalComment.putExtra("ref_id", reparation.getWorkfileId());
            intentInternalComment.putExtra("branch_id", reparation.branch_id);
            intentInternalComment.putExtra("source", (short) 1);
            startActivityForResult(intentInternalComment, Globals.CODE_INTERNAL_COMMENTS);
        }
    }

    /**
     * Changes one action's status, guarded by bUpdateActionStatus and only while the main fragment
     * is visible. The status and contact method are kept for a later replay.
     */
    public void updateStatus(int pos, String comment, int status, Long action_id, short acceptance_contact_method) {
        if (!bUpdateActionStatus) {
            bUpdateActionStatus = true;
            action_pos = pos;

            BaseFragment tf = (BaseFragment) this.getFragmentManager().findFragmentById(R.id.container);

            if (tf != null && tf.getTag().equals("fragment-main")) {

                // An action_id of 0 is replaced by the id of the action at that position.
                if (action_id == 0)
                    action_id = ((ExMainFragment) tf).actions.get(action_pos).getId();
                newActionStatus = status;
                this.acceptance_contact_method = acceptance_contact_method;
                // A saved action changes status at once. An unsaved one is saved first, and that
                // save's completion replays this call with an empty comment.
                if (action_id > 0) {
                    handlerUpdateActionStatus = new SyncHandlerUpdateActionStatus(this, this);
                    handlerUpdateActionStatus.setId(action_id);
                    handlerUpdateActionStatus.setStatus(status);
                    handlerUpdateActionStatus.description = comment;
                    handlerUpdateActionStatus.acceptance_contact_method = this.acceptance_contact_method;
                    handlerUpdateActionStatus.start();
                } else {
                    if (handlerUpdateAverias == null) {
                        handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                        handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
                        handlerUpdateAverias.setSource(1);
                        handlerUpdateAverias.setAverias(((ExMainFragment) tf).actions);
                        handlerUpdateAverias.start();
                    }
                }
            }
        }
    }

    /**
     * Sends a status change for a saved action, without a guard and without the pending state that
     * updateStatus keeps.
     */
    public void changeActionStatusToPendingToSend(int pos, String comment, int status, Long action_id, short pAcceptance_contact_method) {
        if (action_id > 0) {
            handlerUpdateActionStatus = new SyncHandlerUpdateActionStatus(this, this);
            handlerUpdateActionStatus.setId(action_id);
            handlerUpdateActionStatus.setStatus(status);
            handlerUpdateActionStatus.description = comment;
            handlerUpdateActionStatus.acceptance_contact_method = acceptance_contact_method;
            handlerUpdateActionStatus.start();
        }
    }

    /**
     * Warns before leaving when an action in the by-status list has a tracking with no end time;
     * otherwise it saves and goes to the scheduler.
     */
    public void checkActionTracking() {
        boolean tracking_pending_to_close = false;

        for (int j = 0; j<actions.size(); j++) {
            Averia action = actions.get(j);
            if (action.last_tracking_id > 0 && action.tracking_end_time == null) {
                tracking_pending_to_close = true;
            }
        }

        if (tracking_pending_to_close) {
            DialogInterface.OnClickListener si = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intentExScheduler = new Intent(ExActivity.this, ExScheduler.class);
                    saveReparation();
                    startActivity(intentExScheduler);
                    finish();
                }
            };
            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessage(this, getString(R.string.title_actions_pending_to_close), getString(R.string.si), si, getString(R.string.no), no, false);
        } else {
            Intent intentExScheduler = new Intent(this, ExScheduler.class);
            saveReparation();
            startActivity(intentExScheduler);
            finish();
        }
    }

    /**
     * Warns before leaving when the reparation's own tracking has no end time; no save is made on
     * this path.
     */
    public void checkOrTracking() {
        if (reparation.reparation_last_tracking_id > 0 && reparation.reparation_tracking_end_time == null) {
            DialogInterface.OnClickListener si = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intentExScheduler = new Intent(ExActivity.this, ExScheduler.class);
                    startActivity(intentExScheduler);
                    finish();
                }
            };
            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessage(this, getString(R.string.title_or_tracking_pending_to_close), getString(R.string.si), si, getString(R.string.no), no, false);
        } else {
            Intent intentExScheduler = new Intent(this, ExScheduler.class);
            startActivity(intentExScheduler);
            finish();
        }
    }

    /**
     * Fetches the reparation's actions again; syncDone stores them and reloads the main fragment.
     */
    public void reloadNewActions() {
        handlerGetNewActions = new SyncHandlerGetNewActions(this, this);
        handlerGetNewActions.setId(reparation.getId());
        handlerGetNewActions.start();
    }

    /**
     * Asks for an actions save before the action comment screen, following the same pattern as the
     * other show* methods.
     */
    public void showActionInformation(int pos) {
        if (!bActionInformationShown) {
            bActionInformationShown = true;
            action_pos = pos;
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(String.valueOf(reparation.getId()));
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Opens the comment screen for the action at pos on the main fragment, once per openfirst
     * cycle.
     */
    public void doShowActionInformation(int pos) {
        if (openfirst) {
            BaseFragment tf = (BaseFragment) this.getFragmentManager().findFragmentById(R.id.container);
            if (tf != null && tf.getTag().equals("fragment-main")) {
                openfirst = false;

                Intent intentComment = new Intent(this, CommentActivity.class);
                intentComment.putExtra("source", 1);
                intentComment.putExtra("editable", true);
                intentComment.putExtra("position", pos);
                intentComment.putExtra("branch_id", reparation.branch_id);
                intentComment.putExtra("ref_id", ((ExMainFragment) tf).actions.get(pos).getId());
                intentComment.putExtra("action_comment", true);
                startActivityForResult(intentComment, Globals.CODE_ACTION_INFORMATION);
            }
        }
    }

    /**
     * Opens the comment screen for an action chosen in the main list, once per openfirst cycle.
     */
    public void doShowInformation(Averia action, int pos) {
        if (openfirst) {
            openfirst = false;
            Intent intentComment = new Intent(this, CommentActivity.class);
            intentComment.putExtra("source", 1);
            intentComment.putExtra("editable", true);
            intentComment.putExtra("position", pos);
            intentComment.putExtra("branch_id", reparation.branch_id);
            intentComment.putExtra("ref_id", action.getId());
            intentComment.putExtra("action_comment", true);
            startActivityForResult(intentComment, Globals.CODE_ACTION_INFORMATION);
        }
    }

    /**
     * Keeps the position and id, then asks for an actions save before PPS kits; a positive id is
     * used when the save completes.
     */
    public void showPPSKits(int pos, Long action_id) {
        if (!bPPSKitsShown) {
            bPPSKitsShown = true;
            action_pos = pos;
            this.action_id = action_id;
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Opens PPS kits for the action at pos; read-only when it has a status or the kit privilege is
     * missing.
     */
    private void doShowPPSKits(int pos, Long action_id) {
        boolean finalizada = false;
        if (reparation.getActions().get(pos).status > 0 || Globals.getvMechanicKitPrivilege() == 0)// solo lectura si no tiene privilegio de kits de mecánico
            finalizada = true;
        Intent intentPPSKits = new Intent(this, PPSKits.class);
        intentPPSKits.putExtra("position", pos);
        intentPPSKits.putExtra("closed", finalizada);
        intentPPSKits.putExtra("ref_id", Long.valueOf(reparation.getId().longValue()));
        intentPPSKits.putExtra("vin", reparation.getMatricula().getVin());
        intentPPSKits.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
        intentPPSKits.putExtra("brand_id", Long.valueOf(reparation.getMatricula().getBrandId().longValue()));
        intentPPSKits.putExtra("action_id", Long.valueOf(action_id.longValue()));
        intentPPSKits.putExtra("source", 1);
        intentPPSKits.putExtra("isActionBase", reparation.getActions().get(pos).action_base_id);
        intentPPSKits.putExtra("branchVatTypes", branchVatTypes);
        startActivityForResult(intentPPSKits, Globals.CODE_PPS_KITS);
    }

    /**
     * Opens PPS kits for an action chosen in the main list, once per openfirst cycle, with VAT
     * types ordered for its type.
     */
    public void doShowPPSKits(Averia action, int pos) {
        if (openfirst) {
            openfirst = false;

            boolean finalizada = false;
            if(Globals.getvMechanicKitPrivilege() == 0)// solo lectura si no tiene privilegio de kits de mecánico
                finalizada = true;
            Intent intentPPSKits = new Intent(this, PPSKits.class);
            intentPPSKits.putExtra("position", pos);
            intentPPSKits.putExtra("closed", finalizada);
            intentPPSKits.putExtra("ref_id", Long.valueOf(reparation.getId().longValue()));
            intentPPSKits.putExtra("vin", reparation.getMatricula().getVin());
            intentPPSKits.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
            intentPPSKits.putExtra("brand_id", Long.valueOf(reparation.getMatricula().getBrandId().longValue()));
            intentPPSKits.putExtra("action_id", Long.valueOf(action.getId().longValue()));
            intentPPSKits.putExtra("isActionBase", reparation.getActions().get(pos).action_base_id);
            intentPPSKits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(pos).getTipo().longValue())));
            intentPPSKits.putExtra("source", 1);
            startActivityForResult(intentPPSKits, Globals.CODE_PPS_KITS);
        }
    }

    /**
     * Opens menu pricing kits for the saved action at pos, with the same read-only rule as PPS
     * kits.
     */
    private void doShowMenuPricingKits(int pos, Long action_id) {
        boolean finalizada = false;
        if (reparation.getActions().get(pos).status > 0 || Globals.getvMechanicKitPrivilege() == 0)// solo lectura si no tiene privilegio de kits de mecánico
            finalizada = true;
        Intent intentPPSKits = new Intent(this, MenuPricingKits.class);
        intentPPSKits.putExtra("position", pos);
        intentPPSKits.putExtra("closed", finalizada);
        intentPPSKits.putExtra("ref_id", Long.valueOf(reparation.getId().longValue()));
        intentPPSKits.putExtra("vin", reparation.getMatricula().getVin());
        intentPPSKits.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
        intentPPSKits.putExtra("brand_id", Long.valueOf(reparation.getMatricula().getBrandId().longValue()));
        intentPPSKits.putExtra("action_id", Long.valueOf(action_id.longValue()));
        intentPPSKits.putExtra("source", 1);
        intentPPSKits.putExtra("isActionBase", reparation.getActions().get(pos).action_base_id);
        intentPPSKits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(pos).getTipo().longValue())));
        startActivityForResult(intentPPSKits, Globals.CODE_MENU_PRICING_KITS);
    }

    /**
     * Opens menu pricing kits for an action chosen in the main list, once per openfirst cycle.
     */
    public void doShowMenuPricingKits(Averia action, int pos) {
        if (openfirst) {
            openfirst = false;

            boolean finalizada = false;
            if(Globals.getvMechanicKitPrivilege() == 0)// solo lectura si no tiene privilegio de kits de mecánico
                finalizada = true;
            Intent intentMenuPricingKits = new Intent(this, MenuPricingKits.class);
            intentMenuPricingKits.putExtra("position", pos);
            intentMenuPricingKits.putExtra("closed", finalizada);
            intentMenuPricingKits.putExtra("ref_id", Long.valueOf(reparation.getId().longValue()));
            intentMenuPricingKits.putExtra("vin", reparation.getMatricula().getVin());
            intentMenuPricingKits.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
            intentMenuPricingKits.putExtra("brand_id", Long.valueOf(reparation.getMatricula().getBrandId().longValue()));
            intentMenuPricingKits.putExtra("action_id", Long.valueOf(action.getId().longValue()));
            intentMenuPricingKits.putExtra("fromAverias", true);
            intentMenuPricingKits.putExtra("source", 1);
            intentMenuPricingKits.putExtra("isActionBase", reparation.getActions().get(pos).action_base_id);
            intentMenuPricingKits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(pos).getTipo().longValue())));
            startActivityForResult(intentMenuPricingKits, Globals.CODE_MENU_PRICING_KITS);
        }
    }

    /**
     * Opens menu pricing directly without saving: source 0, the id sent as detail_id, read-only
     * when the reparation is not editable.
     */
    public void showMenuPricingKits(int pos, Long action_id) {
        if (!bMenuPricingKitsShown) {
            bMenuPricingKitsShown = true;
            Intent intentPPSKits = new Intent(this, MenuPricingKits.class);
            intentPPSKits.putExtra("detail_id", action_id);
            intentPPSKits.putExtra("position", pos);
            intentPPSKits.putExtra("closed", !reparation.isEditable());
            intentPPSKits.putExtra("vin", reparation.getMatricula().getVin());
            intentPPSKits.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
            intentPPSKits.putExtra("brand_id", Long.valueOf(reparation.getMatricula().getBrandId().longValue()));
            intentPPSKits.putExtra("source", 0);
            intentPPSKits.putExtra("workfile_id", reparation.getWorkfileId());
            intentPPSKits.putExtra("branchVatTypes", branchVatTypes);
            startActivityForResult(intentPPSKits, Globals.CODE_MENU_PRICING_KITS);
        }
    }

    /**
     * Keeps the position and id, then asks for an actions save before the warehouse request
     * screen.
     */
    public void showWarehouseRequests(int pos, Long action_id) {
        if (!bWarehouseRequestsShown) {
            bWarehouseRequestsShown = true;
            action_pos = pos;
            this.action_id = action_id;
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Opens the warehouse request of the action with action_id; only its first request is sent.
     * The result comes back under request 111.
     */
    private void doShowWarehouseRequest(int pos, Long action_id) {
        if (!bWarehouseRequestsShown) {
            bWarehouseRequestsShown = true;
        }
        Intent intentWarehouseRequests = new Intent(this, WarehouseRequestDetail.class);
        Bundle bundle = new Bundle();

        Averia action = reparation.getAction(action_id);
        if (action != null && action.hasWarehouseRequests()) {
            bundle.putParcelable("warehouse_request", action.warehouse_requests.get(0));
        }
        bundle.putLong("workfile_id", workfile_id);
        bundle.putLong("action_id", action_id);
        bundle.putLong("ref_id", reparation.getId());
        bundle.putInt("source", 1);
        bundle.putInt("position", pos);
        intentWarehouseRequests.putExtras(bundle);

        startActivityForResult(intentWarehouseRequests, 111);
    }

    /**
     * Opens the warehouse request of an action chosen in the main list, once per openfirst cycle.
     */
    public void doShowWarehouseRequest(Averia action, int pos) {
        if (openfirst) {
            openfirst = false;
            if (!bWarehouseRequestsShown) {
                bWarehouseRequestsShown = true;
            }

            Intent intentWarehouseRequests = new Intent(this, WarehouseRequestDetail.class);
            Bundle bundle = new Bundle();
            if (action != null && action.hasWarehouseRequests()) {
                bundle.putParcelable("warehouse_request", action.warehouse_requests.get(0));
            }
            bundle.putLong("workfile_id", workfile_id);
            bundle.putLong("action_id", action.getId());
            bundle.putLong("ref_id", reparation.getId());
            bundle.putInt("source", 1);
            bundle.putInt("position", pos);
            intentWarehouseRequests.putExtras(bundle);
            startActivityForResult(intentWarehouseRequests, 111);
        }
    }

    /**
     * Confirms a lower mileage. On yes, vehicles other than tractors, buses and trucks close
     * directly, while those three first go through the running-hours prompt when it is pending. On
     * no, the flag clears and the signature button is unlocked.
     */
    private void showMileageDialog(){
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExActivity.this.checkMileage = false;
                // Tractors, buses and trucks also get their running hours checked before closing
                if (ExActivity.this.reparation.getMatricula().getVehicleTypeId() != Globals.VEHICLE_TYPE_TRACTOR
                        && ExActivity.this.reparation.getMatricula().getVehicleTypeId() != Globals.VEHICLE_TYPE_BUS
                        && ExActivity.this.reparation.getMatricula().getVehicleTypeId() != Globals.VEHICLE_TYPE_TRUCK) {
                    ExActivity.this.closeReparation();
                }
                else if (ExActivity.this.checkRunningHours) {
                    ExActivity.this.showRunningHoursDialog();
                }
                else {
                    ExActivity.this.closeReparation();
                }
                dialog.cancel();
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExActivity.this.checkMileage = false;
                ExActivity.this.bFirmaShown = false;
                dialog.cancel();
            }
        };
        Utils.showTwoButtonsMessage(this, getString(R.string.previous_mileage_info), getString(R.string.si), yesListener,
                getString(R.string.no), noListener, false);
    }

    /**
     * Confirms lower running hours. Yes closes; no clears the flag and unlocks the signature
     * button.
     */
    private void showRunningHoursDialog(){
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExActivity.this.checkRunningHours = false;
                ExActivity.this.closeReparation();
                dialog.cancel();
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExActivity.this.checkRunningHours = false;
                ExActivity.this.bFirmaShown = false;
                dialog.cancel();
            }
        };
        Utils.showTwoButtonsMessage(this, getString(R.string.lower_vehicle_running_hours), getString(R.string.si), yesListener,
                getString(R.string.no), noListener, false);
    }

    /**
     * Loads VAT types for the reparation's branch, or for the reception's company when the branch
     * id is not positive.
     */
    private void getBranchVatTypes()
    {
        this.handlerBranchVatTypes = new SyncHandlerBranchVatTypes(this, this);
        this.handlerBranchVatTypes.branch_id = reparation.branch_id >0 ? reparation.branch_id : reparation.getRecepcion().getIdEmpresa();
        this.handlerBranchVatTypes.start();


    }

    


    /**
     * Sends one new action to the server with a loading dialog; a workshop is sent only when
     * positive.
     */
    public void addAction(Averia a){

        loading();
        this.handlerAddAction = new SyncHandlerAction(this, this);
        this.handlerAddAction.ref_id = reparation.getId();
        this.handlerAddAction.type = a.getTipo();
        this.handlerAddAction.description = a.getAveria();
        this.handlerAddAction.action_base_id = a.action_base_id;
        this.handlerAddAction.importer_id = a.importer_id;
        this.handlerAddAction.section_id = a.section_id;
        if (a.getWorkshop_id() > 0){
            this.handlerAddAction.workshop_id = a.getWorkshop_id();
        }

        this.handlerAddAction.source = 1;
        this.handlerAddAction.start();
    }


    /**
     * The width must be at least 600 and below 720: 600 gives true, 719.5 gives true, 720 gives
     * false.
     */
    private boolean isSw600dp(){
        float dpWidth = Utils.getTabletWidth(this);

        return dpWidth < 720 && dpWidth >= 600;
    }

    /**
     * Gives every side-bar item the same height and, after the first layout, fixes the bar's
     * height. The damage, launch and footer views are hidden while measuring.
     */
    private void setItemsHeight(){
        this.cllaunch.setVisibility(View.GONE);
        this.clDamage.setVisibility(View.GONE);
        this.svFooter.setVisibility(View.GONE);

        int height = Utils.getItemHeight(this);

        // Each item is one pixel shorter than Utils.getItemHeight; 120 becomes 119.
        --height;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        this.clMain.setLayoutParams(lp);
        this.clMain.requestLayout();

        this.clTyres.setLayoutParams(lp);
        this.clTyres.requestLayout();

        this.clChecklist.setLayoutParams(lp);
        this.clChecklist.requestLayout();

        this.clHistory.setLayoutParams(lp);
        this.clHistory.requestLayout();

        this.clDamage.setLayoutParams(lp);
        this.clDamage.requestLayout();

        this.cllaunch.setLayoutParams(lp);
        this.cllaunch.requestLayout();

        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.rlLeftBar.getLayoutParams();
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        this.rlLeftBar.setLayoutParams(layoutParams);

        // Runs once: after the first layout it fixes the bar at its measured height, then shows
        // the damage, footer and optional launch items, so they do not make the bar taller.
        this.rlLeftBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ExActivity.this.rlLeftBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int layoutHeight = rlLeftBar.getHeight();
                // Hides rlTracking for the dealer type that CheckDealerType reports here.
                if (CheckDealerType.Companion.IsAurgi(ctx)){
                    RelativeLayout rl = findViewById(R.id.rlTracking);
                    rl.setVisibility(View.GONE);
                }

                ExActivity.this.clDamage.setVisibility(View.VISIBLE);
                ExActivity.this.svFooter.setVisibility(View.VISIBLE);
                if (Globals.getIlexius_active(ExActivity.this) == 1){
                ExActivity.this.cllaunch.setVisibility(View.VISIBLE);
                }

                layoutParams.height = layoutHeight;
                ExActivity.this.rlLeftBar.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * On 600 dp tablets, the side-bar icons switch to their _7 variants.
     */
    private void changeIconsSize(){
        if(this.is600dp){
            this.btnMain.setImageResource(R.drawable.itv_7);
            this.btnTyres.setImageResource(R.drawable.btn_rueda_7);
            this.btnChecklist.setImageResource(R.drawable.icon_list_7);
            this.btnHistory.setImageResource(R.drawable.icon_car_7);
        }
    }

    /**
     * Back does nothing; the screen is left only through its own buttons and dialogs.
     */
    @Override
    public void onBackPressed() {


    }

    /**
     * Height of the scrolling side bar, or 0 before getViews.
     */
    public int getBarHeight(){
        return (this.svItemsContainer != null) ? this.svItemsContainer.getHeight() : 0;
    }

    /**
     * Height of the header, or 0 before setBrandColor has found it.
     */
    public int getHeaderHeight(){
        return (this.lupButtons != null) ? this.lupButtons.getHeight() : 0;
    }

    //region ScrollViewListener Methods

    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int x, int y, int oldx, int oldy){
        // We take the last child in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // diff is how much content lies below the visible part: a child bottom of 1200, a height
        // of 800 and scrollY 400 give 0, which hides the footer.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // if diff is zero, then the bottom has been reached
        if (diff == 0) {
            if(this.svFooter != null)
                this.svFooter.setVisibility(View.GONE);

        }
        else{
            if(this.svFooter != null)
                this.svFooter.setVisibility(View.VISIBLE);

        }

        // The top shadow shows as soon as the bar is scrolled away from the top.
        if(y > 0){
            if(this.svHeader != null)
                this.svHeader.setVisibility(View.VISIBLE);
        }
        else{
            if(this.svHeader != null)
                this.svHeader.setVisibility(View.GONE);
        }
    }

    //endregion

    //region Customer Satisfaction

    public void updateMultipleActionStatus(ArrayList<Averia> arr, short status, short acceptance_contact_method){
        // Sends one status for several actions, only for a non-empty list and when no such request
        // is running; the contact method is kept for later replays.
        if(arr != null){
            if(arr.size() != 0){
                this.acceptance_contact_method = acceptance_contact_method;
                if(this.handlerUpdateMultipleActionStatus == null){
                    this.handlerUpdateMultipleActionStatus = new SyncHandlerUpdateMultipleActionStatus(this, this);
                    this.handlerUpdateMultipleActionStatus.ref_id = reparation.getId();
                    this.handlerUpdateMultipleActionStatus.source = 1;
                    this.handlerUpdateMultipleActionStatus.status = status;
                    this.handlerUpdateMultipleActionStatus.actions = arr;
                    this.handlerUpdateMultipleActionStatus.acceptance_contact_method = this.acceptance_contact_method;
                    this.handlerUpdateMultipleActionStatus.start();
                    this.loading(getString(R.string.comentario3));
                }
            }
        }
    }

    //endregion

    //region Touch Event

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Lifting a finger anywhere this activity handles the touch dismisses the main fragment's
        // tooltips; returning true consumes every event.
        int action = MotionEventCompat.getActionMasked(event);

        switch(action) {
            case (MotionEvent.ACTION_DOWN) :
                break;
            case (MotionEvent.ACTION_MOVE) :
                break;
            case (MotionEvent.ACTION_UP) :
                BaseFragment f = (BaseFragment)getFragmentManager().findFragmentById(R.id.container);
                if(f != null && f.getTag().equals("fragment-main")){((ExMainFragment) f).dismissAllTooltips();}
                break;
        }

        return true;
    }

    //endregion

    //region Private Methods

    private void showDeliveryDateMessage(){
        // Warns about the delivery date and unlocks the signature button.
        Utils.showMessage(getString(R.string.title_fecha_entrega_inferior_actual), "OK", this);
        this.bFirmaShown = false;
    }

    //endregion

    //region Extension Updates

    public void setDamagesHasChanged(boolean value){
        // Marks damages as changed, or clears the mark, for the next updateDamages.
        this.bDesperfectosHasChanged = value;
    }

    /**
     * Marks actions as changed, or clears the mark, for the next saveReparation or updateActions.
     */
    public void setAveriasHasChanged(boolean value){
        this.bAveriasHasChanged = value;
    }

    /**
     * Marks reparation data as changed, or clears the mark, for the next saveReparation.
     */
    public void setDataHasChanged(boolean value){
        this.bDataHasChanged = value;
    }

    /**
     * With download, uploads the damage diagram when damages changed. It then saves the damage
     * points if none is being saved, they changed, and the reparation has an id.
     */
    public void updateDamages(boolean download)
    {

        if(download && this.bDesperfectosHasChanged){

            BaseFragment f = (BaseFragment)getFragmentManager().findFragmentById(R.id.container);
            String desperfectos;

            if(f != null && f.getTag().equals("fragment-car")) {
                desperfectos = ((ExDamagesFragment) f).getDesperfectos();
            }
            else {
                desperfectos = reparation.getDamages_image();
            }

            uploadDamages(desperfectos);
        }

        if (this.handlerExtensionUpdateDamages == null && this.bDesperfectosHasChanged && this.reparation.getId() != null)
        {
            this.handlerExtensionUpdateDamages = new SyncHandlerExtensionUpdateDamages(this, this);
            this.handlerExtensionUpdateDamages.setId(this.reparation.getId());

            BaseFragment f = (BaseFragment)getFragmentManager().findFragmentById(R.id.container);

            // The points come from the visible damages fragment, and from the reparation
            // otherwise.
            if(f != null && f.getTag().equals("fragment-car"))
            {
                ArrayList<PuntosDesperfectos> lPuntosDesperfectos =  ((ExDamagesFragment)f).getlPuntosDesperfectos();
                this.lPuntosDesperfectos = lPuntosDesperfectos;
            }
            else{
                this.lPuntosDesperfectos = reparation.getDamages();
            }

            this.handlerExtensionUpdateDamages.setDamagePoints(this.lPuntosDesperfectos);
            this.handlerExtensionUpdateDamages.start();
        }
    }

    /**
     * Decodes the base64 diagram, writes it to a timestamped JPEG in the media folder and queues
     * it for upload under a key made from the account, workfile and reparation. Empty input or
     * empty decoded bytes return at once, and any exception is only logged.
     */
    public void uploadDamages(String base64){
        try{

            if(base64 == null || base64.isEmpty()){
                return;
            }

            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            if(decodedString == null || decodedString.length == 0){return;}

            String mediaLocation = "dealer" + "/" + Globals.getvAccount() + "/workfile" + "/" + reparation.getWorkfileId() + "/" + "extension" + "/" + reparation.getId() + "_damages" + ".jpg";

            /* We try to save the file */
            File fileDir = new File(Utils.GetMediaFolder(this));
            if (!fileDir.exists()){fileDir.mkdir();}

            // The millisecond timestamp keeps file names from repeating between uploads.
            String mediaName = "damages" + "_"+ Utils.getTodayDate() + "_" + Long.toString(System.currentTimeMillis()) + ".jpg";

            File file = new File(fileDir, mediaName);
            if (file.exists()) {
                file.delete();
                file = new File(fileDir, mediaName);
            }
            FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
            out.write(decodedString);

            // Queues the file for upload under mediaLocation.
            AmazonHelper.add(mediaLocation, file, true);


        }catch(Exception e){
            Utils.dlog("ExActivity.uploadDamages : " + e.getMessage());
        }


    }

    /**
     * Opens the damage media gallery for damage_id, read-only when the reparation is not editable,
     * and clears the pending damage-media flag.
     */
    public void doShowMediaDamage(int position, Long damage_id, String menu_title){
        Intent iMultiMedia = new Intent(this, MediaGallery.class);
        iMultiMedia.putExtra("infopicture", this.getinfopicture());
        iMultiMedia.putExtra("ref_id", damage_id);
        iMultiMedia.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/" + "temporal");
        iMultiMedia.putExtra("FINALIZADA", !this.reparation.isEditable());
        iMultiMedia.putExtra("Position", position);
        iMultiMedia.putExtra("title", menu_title);
        iMultiMedia.putExtra("source", Globals.MediaSource.ExtensionDamage.Value);
        this.startActivityForResult(iMultiMedia, Globals.CODE_SHOW_MEDIA);

        bShowDamageMedia= false;


    }

    /**
     * Keeps the damage and title and asks for a damage save; the gallery opens from that save's
     * completion.
     */
    public void showMediaDamage(int position, Long damage_id, String menu_title)
    {

        this.damage_pos = position;
        this.damage_id = damage_id;
        this.menu_title = menu_title;
        bShowDamageMedia = true;
        updateDamages(false);
    }

    /**
     * Opens the damage comment screen, read-only when the reparation is not editable; the result
     * returns under CODE_DAMAGE_COMMENTS.
     */
    public void doShowInfoDamage(int position, String observations)
    {
        Intent iInfo = new Intent(this,Informacion.class);
        iInfo.putExtra("COMEN", observations);
        iInfo.putExtra("pos", position);
        iInfo.putExtra("FINALIZADA", !this.reparation.isEditable());
        startActivityForResult(iInfo, Globals.CODE_DAMAGE_COMMENTS);


        bShowDamageComments = false;
    }
    /**
     * Keeps the damage and its observations and asks for a damage save; the comment screen opens
     * from that save's completion.
     */
    public void showInfoDamage(int position, String observations)
    {
        damage_pos = position;
        damage_obs = observations;
        bShowDamageComments = true;
        updateDamages(false);
    }

    private void preloadDesperfectos(String desperfectos){
        // Fetches the damage image into Picasso's cache, without a target view, so it shows faster
        // later.
        if(!desperfectos.equals("") && desperfectos.length() > 0){
            Picasso.with(this)
                    .load(Utils.getImageUrlEncode(Utils.parseUrlDesperfectos(desperfectos)))
                    .resize(900, 565)
                    .centerInside()
                    .fetch();
        }
    }
    //endregion

    //region ActionBase Element


    public void getActionBaseElements(ifs.ra.obj.ActionBaseElement ab, int selected_ab_pos, int action_type_id){
        // Requests the elements of an action base for the current reparation, keeping its
        // description, type and position for the result. The importer is sent only when positive,
        // and the workshop when 0 or more.
        this.handlerGetActionBaseElements = new SyncHandlerGetActionBaseElements(this, this);
        this.handlerGetActionBaseElements.action_base_id = ab.getId();
        this.handlerGetActionBaseElements.user_id = Long.parseLong(Globals.getvUserID());
        this.handlerGetActionBaseElements.workfile_id = this.reparation.getWorkfileId();
        this.handlerGetActionBaseElements.branch_id = this.reparation.getRecepcion().getIdEmpresa();
        this.handlerGetActionBaseElements.vehicle_id = this.reparation.getMatricula().getId();
        this.handlerGetActionBaseElements.brand_id = this.reparation.getMatricula().getBrandId();
        if(ab.getImporter_id() > 0){
            this.handlerGetActionBaseElements.importer_id = ab.getImporter_id();
        }
        if(ab.getWorkshopId() >= 0){
            this.handlerGetActionBaseElements.workshop_id = ab.getWorkshopId();
        }
        actionBaseElementDescription = ab.getDescription();
        this.selected_action_type_id = action_type_id;
        this.action_pos_Ab = selected_ab_pos;
        this.loading();
        this.handlerGetActionBaseElements.start();
    }


    //endregion

    //region Dashboard

    public String getinfopicture() {
        // Builds the picture caption from plate, VIN and NOR. For a branch where the
        // CheckDealerType check is false, plate "1234ABC", VIN "vf1x" and NOR "N7" give "1234ABC /
        // VF1X - N7"; when the check is true, the plate and its separator are left out.
        String resultado = "";
        if (!CheckDealerType.Companion.IsVGF(this, this.reparation.getBranch_id())) {

            resultado = this.reparation.getMatricula().getPlate();
        }
        if (!this.reparation.getMatricula().getVin().equals("") && !CheckDealerType.Companion.IsVGF(this, this.reparation.getBranch_id())) {
            resultado += " / ";
        }
        resultado = resultado + this.reparation.getMatricula().getVin().toUpperCase();

        if (this.reparation.getNor() != null && !this.reparation.getNor().equals("")) {

            // && binds tighter than ||, so a non-empty VIN alone is enough to add the separator
            // before the NOR.
            if (!this.reparation.getMatricula().getVin().equals("") || !this.reparation.getMatricula().getPlate().equals("") && !CheckDealerType.Companion.IsVGF(this, this.reparation.getBranch_id())) {
                resultado += " - ";
            }
            resultado += this.reparation.getNor();
        }
        return resultado;
    }

    //endregion

    public Long getSelectedIPV() {
        return selectedIPV;
    }

    public Long getSelectedMaestro() {
        return selectedMaestro;
    }

    public void setActions(ArrayList<Averia> actions) {
        this.actions = actions;
    }

    public void setSelectedIPV(Long selectedIPV) {
        this.selectedIPV = selectedIPV;
    }

    public void setSelectedMaestro(Long selectedMaestro) {
        this.selectedMaestro = selectedMaestro;
    }

}
