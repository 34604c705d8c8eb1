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

/**
 * Screen for working on one reparation. It switches fragments in R.id.container through the side
 * menu buttons and receives sync, download and scroll callbacks.
 */
public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate, DownloaderListener, ScrollViewListener {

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

	private ExtendedScrollView svItemsContainer;

	// navigation buttons
	private ImageView btnMain;
	private ConstraintLayout clMain;
	private RelativeLayout rlMain;
	private TextView tvBtnMain;
	private LinearLayout menuButtons;

	private ConstraintLayout clHistory;
	public ImageView btnHistory;
	private RelativeLayout rlHistory;
	private TextView tvBtnHistory;
	public ImageView btnDamage;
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
	private ConstraintLayout lupButtons;

	// brand colors
	private RelativeLayout rlUser;
	private ArrayList<View> primaryColors;

	// header elements
	private RelativeLayout rlLeftBar;
	private ImageView svHeader;
	private ImageView svFooter;
	private TextView tvReceptor;
	private TextView tvcliente;
	private TextView tvmatricula;
	private TextView tvModelo;
	private TextView tvBrand;
	private TextView tvempresa;
	private ImageView imgMarca;

	private String sIdReceptor;
	private String sIdEmpresa;
	private String sNomUsuari;
	private String sEmpresa;

	private Context ctx = null;

	private boolean openfirst = true;

	private ArrayList<Brand> listaMarcas = new ArrayList<>();

	private Double vehicleRunningHours;

	private ArrayList<String> listatipohoja = new ArrayList<>();

	private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();

	private Boolean logout = false;

	// reparation instance
	public Reparation reparation = null;
	private boolean bDataHasChanged = false;
	private Integer bastidorws = 0;

	/**
	 * Every flag from here on is initialised from logout, which is still false at this point
	 * because field initialisers run in declaration order; moving logout below these would leave
	 * them null, and unboxing in checks such as !bRecorridoShown would throw.
	 */
	private Boolean bFirmaShown = logout;
	private Boolean bKitsTipoShown = logout;
	private Boolean bKitsShown = logout;
	private Boolean bTyresShown = logout;
	private Boolean bOfertasShown = logout;
	private Boolean bRecorridoShown = logout;
	private Boolean bNivelesShown = logout;
	private Boolean bClientDataShown = logout;
	private Boolean bKitsManualShown = logout;
	private Boolean bCampaingsServerError = logout;
	private Boolean bDeferredShown = logout;
	private Boolean bKitsTipoAveriaShown = logout;
	private Boolean bMediaShow = logout;
	private Boolean bUpdateActionStatus = logout;
	private Boolean bActionInformationShown = logout;
	private Boolean bPPSKitsShown = logout;
	private Boolean bMenuPricingKitsShown = logout;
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

	private ArrayList<Ipv> ipvs = new ArrayList<Ipv>();

	private Long selectedIPV = (long) 0;

	private Long selectedMaestro = (long) 0;

	private ArrayList<Ipv> ipvs_obligatorios = new ArrayList<Ipv>();
	private ArrayList<Ipv> ipvs_photos = new ArrayList<Ipv>();
	private ArrayList<Ipv> ipvs_description = new ArrayList<Ipv>();

	private ArrayList<KitTipo> stocks = new ArrayList<KitTipo>();

	private ArrayList<KitManual> manual_kits_stocks = new ArrayList<KitManual>();

	private ArrayList<Tyre> tyreStocks = new ArrayList<Tyre>();

	private ArrayList<CommercialNotification> commercialNotifications = new ArrayList<CommercialNotification>();

	private ArrayList<KitManual> manual_kits = new ArrayList<KitManual>();

	private ArrayList<PuntosDesperfectos> lPuntosDesperfectos = new ArrayList<PuntosDesperfectos>();

	private ArrayList<Empresa> empreses = new ArrayList<Empresa>();

	private int ipvs_load_position = 0;

	private int ipvs_reload_position_kits = 0;

	// workfile id
	private long workfile_id = 0;

	// workfile status
	private int workfile_status = 0;

	private int action_pos = -1;

	private Long action_id = (long) 0;

	private String fragment_activate = "";

	public int averia_pos = 0;

	private Boolean bGTShown = logout;
	private Boolean bDATShown = logout;

	private boolean bAveriasHasChanged = false;

	private boolean bCheckAveriaStatus = false;

	private boolean bDesperfectosHasChanged = false;

	private boolean bShowDamageKits = false;

	private boolean bShowDamageGT = false;

	private boolean bShowDamageDAT = false;

	private Boolean bShowKitsActionsSaved = logout;

	public int newActionStatus = 0;

	public boolean finishEditAction = false;

	public boolean fromMedia = false;

	private long previous_mileage = 0;

	boolean checkMileage = false;

	private short acceptance_contact_method = 0;

	public boolean fromTa = false;

	public boolean is600dp = false;

	public boolean canCloseReparation = true;

	boolean checkRunningHours = false;

	private boolean bShowDamageMedia = false;

	private boolean bShowDamageComments = false;

	private int damage_pos = -1;

	private long damage_id = 0;

	private String damage_obs = "";

	private String damage_title = "";

	private String actionBaseElementDescription = "";

	private int action_pos_Ab = -1;

	private int selected_action_type_id = 0;

	private String menu_title = "";

	public ArrayList<Averia> actions = new ArrayList<Averia>();

	private ArrayList<Vat> branchVatTypes = new ArrayList<Vat>();

	public long action_workshop_id = 0;

	private BroadcastReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView below, or the framework rejects it
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Utils.getScreenAspectRatio(this);

		this.setContentView(R.layout.cl_ex_activity_main);

		this.getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		is600dp = isSw600dp();

		reparation = new Reparation();

		// Globals is initialised before the Globals getters called further down in onCreate.
		Globals.init(this);

		// inicializamos controles y eventos
		this.getViews();

		// icons size
		changeIconsSize();

		this.setActivityBrandColor();

		// Views start toggled off and are switched back on only when restoring saved state.
		toggleViews(false);

		if (savedInstanceState != null) {

			toggleViews(true);

			// load brand colors
			loadBrandColors();

			// load reparation
			reparation = savedInstanceState.getParcelable("reparation");

			// After a restore, the fragment already in R.id.container is looked up so the
			// navigation state can be re-synced from its tag.
			BaseFragment itemFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

			if (itemFragment != null) {

				checkActiveFragment(itemFragment.getTag(), false);

			}

		}

		this.getBundle();

		// Below API 26 the company name is limited to two lines.
		if (Build.VERSION.SDK_INT < 26)
			tvempresa.setMaxLines(2);

		// hide keyboard
		Utils.hideKeyboard(this);

		// The application context is passed, so AmazonHelper does not keep a reference to this
		// activity.
		AmazonHelper.init(this.getApplicationContext());

		// get context
		ctx = this;

		clMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// check if we have clicked on the same fragment we are on
				if (!checkActiveFragment("fragment-main", true)) {

					goToMainFragment();

				}

			}

		});

		clChecklist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// save the reparation when leaving the tyres fragment
				if (checkOnlyIfActiveFragment("fragment-ruedas"))
					saveReparation();

				if (!checkActiveFragment("fragment-checklist", true)) {

					// A new checklist fragment is built on every switch, so it always gets the
					// current matricula.
					checklistFragment = new ExChecklistFragment();

					checklistFragment.setMatricula(reparation.getMatricula());

					Utils.FragmentTransition((BaseAppCompatActivity) ctx, R.id.container, checklistFragment,
							"fragment-checklist", false);

				}

			}

		});

		clHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// check if we have clicked on the same fragment we are on
				if (!checkActiveFragment("fragment-levels", true) && !checkActiveFragment("fragment-history", true)) {

					goToLevelsFragment();

				}

			}

		});

		clDamage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// check if we have clicked on the same fragment we are on
				if (!checkActiveFragment("fragment-car", true)) {

					goToDamagesFragment();

				}

			}

		});

		cllaunch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// When Utils.ReturnIlexius reports false, the user is told the app was not found.
				if (!Utils.ReturnIlexius(ExActivity.this)) {

					Utils.showMessage(getString(R.string.title_app_not_found), getString(R.string.title_ok),
							ExActivity.this);

				}

			}

		});

		// The launch button is shown only when the Ilexius setting equals 1.
		if (Globals.getIlexius_active(this) == 1) {

			cllaunch.setVisibility(View.VISIBLE);

		} else {

			cllaunch.setVisibility(View.GONE);

		}

		btnRecorrido.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag guards against opening the route screen twice on quick taps. It also
				// sets bFirmaShown, so the signature button stays blocked while the route screen
				// is open.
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

					// 29 is the request code the result of the route screen will carry back.
					startActivityForResult(i, 29);

				}

			}

		});

		btnFirma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A blocked workfile is reported before the bFirmaShown guard is checked, so the
				// message appears on every tap.
				if (Globals.getvBlockWorkfileDone() == 1) {

					Utils.showMessage(getString(R.string.title_blocked_workfile_done), getString(R.string.title_ok),
							ExActivity.this);

				} else if (!bFirmaShown) {

					// Pending edits in the levels screen are saved before validation so they are
					// included in the data being validated.
					if (fragment_activate.equalsIgnoreCase("fragment-levels") && (levelsFragment != null)) {

						levelsFragment.saveData();

					}

					// Both flags are raised together, so neither the route button nor the
					// signature button can start another flow while validation runs.
					bRecorridoShown = true;
					bFirmaShown = true;

					doValidateNegotiationData();

				}

			}

		});

		btnClient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showClientData();

			}

		});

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
					// The reparation is saved before finish() so the work is kept when this
					// activity closes.
					saveReparation();
					startActivity(i);
					finish();

				}

			}

		});

		clTyres.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// check if we have clicked on the same fragment we are on
				if (!checkActiveFragment("fragment-ruedas", true)) {

					// With no matricula the vehicle type is unknown, so the tyres button does
					// nothing.
					if (reparation.getMatricula() != null) {

						// Moto, bicycle and scooter share one tyre layout, truck and trailer share
						// the multi-axle one, bus has its own, and every other type falls through
						// to the default. All of them use the "fragment-ruedas" tag, so the
						// checklist button saves on leaving any of them.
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

}
