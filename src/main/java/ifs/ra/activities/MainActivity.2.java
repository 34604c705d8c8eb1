package ifs.ra.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.amazon.AmazonHelper;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.CarFragment;
import ifs.ra.fragments.ChecklistFragment;
import ifs.ra.fragments.MotoTyresFragment;
import ifs.ra.fragments.MultiTyresBusFragment;
import ifs.ra.fragments.MultiTyresFragment;
import ifs.ra.fragments.RuedasFragment;
import ifs.ra.fragments.TractorTyresFragment;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetAuxiliars;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetOCWVehicleStatus;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerValidarDatosRecepcion;
import java.util.ArrayList;

/**
 * Hosts the reception screens in R.id.container, switching them by fragment tag, and receives the
 * sync handlers' callbacks as their delegate.
 */
public class MainActivity extends BaseActivity implements SyncHandlerDelegate {
	private TextView tvempresa;
	private RelativeLayout rlUser;

	private RuedasFragment ruedasFragment = null;
	private MotoTyresFragment motoTyresFragment = null;
	private TractorTyresFragment tractorTyresFragment = null;
	private MultiTyresFragment multiTyresFragment = null;
	private MultiTyresBusFragment multiTyresBusFragment = null;
	private CarFragment carFragment = null;
	private ChecklistFragment checklistFragment = null;

	private RelativeLayout rlMain = null;
	private RelativeLayout rlRuedas = null;
	private RelativeLayout rlCar = null;
	private RelativeLayout rlChecklist = null;

	private ImageView btnRecorrido = null;
	private ImageView btnCamara = null;
	private ImageView btnFirma = null;
	private ImageView btnClient = null;
	private ImageView btnOCW = null;

	private Context ctx = null;

	private String sIdReceptor;
	private String sIdEmpresa;

	long launch_reception_id;
	long launch_plate_id;


	//Datos de Búsqueda
	private ArrayList<TyreBrand> tyreBrands;
	private Vehicle mat_obj;

	public Recepcion recepcion;
	private ArrayList<PuntosDesperfectos> lPuntosDesperfectos;

	private boolean bDesperfectosHasChanged;
	private boolean bAveriasHasChanged;

	private Boolean bGaleriaShown; // FOR CHECK DOUBLE CLICK
	private Boolean bRecorridoShown; // FOR CHECK DOUBLE CLICK
	public Boolean btnFirmaClick; // FOR CHECK DOUBLE CLICK
	private Boolean bAgendaReception; // FOR CHECK DOUBLE CLICK

	private SyncHandlerGetMatricula launch_handlerGetMatricula;
	private SyncHandlerGetAuxiliars handlerGetAuxiliars;
	private SyncHandlerValidarDatosRecepcion handlerValidarDatosRecepcion;
	private SyncHandlerUpdateAverias handlerUpdateAverias;
	private SyncHandlerGetOCWVehicleStatus handlerGetOCWVehicleStatus;

	private boolean bValidateNegotiationData;

	public boolean is600dp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		//PARA Q NO SEA VISIBLE
		getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		recepcion = new Recepcion();
		mat_obj = null;

		is600dp = isSw600dp();

		Globals.init(this);
		getViews();
		changeIconsSize();
		setActivityBrandColor();

		toggleViews(false);

		// Stays before the launch_reception_id checks at the end of onCreate.
		getBundle();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			tvempresa.setMaxLines(2);
		}

		Utils.hideKeyboard(this);

		// Initialize AmazonHelper
		AmazonHelper.init(getApplicationContext());

		loadBrandColors();
		setBrandColor();
		// Repeated after loadBrandColors; the first call ran before colors were loaded.
		setActivityBrandColor();

		// Only a fresh start with no reception to open loads the auxiliaries, and only when
		// online. A restored or reception launch enables the views and re-checks the restored
		// fragment by its tag.
		if (savedInstanceState == null && launch_reception_id == 0) {
			if (Utils.checkInternetConnection(this)) {   //Si Carga Maestros Previamente
				getCloudMessageToken();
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
				checkActiveFragment(fragment.getTag(), false);
			}
		}
		// Listeners cast ctx to BaseActivity. They only fire after onCreate returns, so ctx is set
		// by then.
		ctx = this;

		rlMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				// The tyre screen is saved before any switch away from it.
				if (checkOnlyIfActiveFragment("fragment-ruedas")) saveRecepcion(fragment, true);
				if (checkActiveFragment("fragment-main", true)) {
				} else {
					goToMainFragment();
				}
			}
		});

		rlRuedas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkActiveFragment("fragment-ruedas", true)) {
					// mat_obj is null from onCreate until a vehicle is assigned, and this branch
					// dereferences it.
					if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER) {
						motoTyresFragment = new MotoTyresFragment();
						motoTyresFragment.setMatricula(mat_obj);
						motoTyresFragment.setRecepcion(recepcion);
						motoTyresFragment.setTyreBrands(tyreBrands);
						// Every tyre variant uses the tag "fragment-ruedas", so the tag checks
						// treat them as one screen. Truck and trailer share MultiTyresFragment.
						// Bus has its own fragment, and any other type gets RuedasFragment.
						Utils.FragmentTransition((BaseActivity) ctx, R.id.container, motoTyresFragment, "fragment-ruedas", false);
					} else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR) {
						tractorTyresFragment = new TractorTyresFragment();
						tractorTyresFragment.setMatricula(mat_obj);
						tractorTyresFragment.setRecepcion(recepcion);
						tractorTyresFragment.setTyreBrands(tyreBrands);
						Utils.FragmentTransition((BaseActivity) ctx, R.id.container, tractorTyresFragment, "fragment-ruedas", false);
					} else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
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
						multiTyresBusFragment = new MultiTyresBusFragment();
						multiTyresBusFragment.setMatricula(mat_obj);
						multiTyresBusFragment.setRecepcion(recepcion);
						multiTyresBusFragment.setTyreBrands(tyreBrands);
						Utils.FragmentTransition((BaseActivity) ctx, R.id.container, multiTyresBusFragment, "fragment-ruedas", false);
					} else {
						ruedasFragment = new RuedasFragment();
						ruedasFragment.setMatricula(mat_obj);
						ruedasFragment.setRecepcion(recepcion);
						ruedasFragment.setTyreBrands(tyreBrands);
						Utils.FragmentTransition((BaseActivity) ctx, R.id.container, ruedasFragment, "fragment-ruedas", false);
					}
				}
			}
		});

		rlCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cargar_rlCar(false, true);
			}
		});

		rlChecklist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (checkOnlyIfActiveFragment("fragment-ruedas")) saveRecepcion(fragment, true);
				if (checkActiveFragment("fragment-checklist", true)) {
				} else {
					checklistFragment = new ChecklistFragment();
					checklistFragment.setMatricula(mat_obj);
					checklistFragment.setRecepcion(recepcion);
					Utils.FragmentTransition((BaseActivity) ctx, R.id.container, checklistFragment, "fragment-checklist", false);
				}
			}
		});

		btnRecorrido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening any of these screens sets all four guards at once. That blocks the
				// route, photo, signature, client, OCW and reception-list actions until the flags
				// are reset.
				if (!bRecorridoShown) {
					bRecorridoShown = true;
					btnFirmaClick = true;
					bGaleriaShown = true;
					bAgendaReception = true;

					Intent intent = new Intent(MainActivity.this, Recorridos.class);
					intent.putExtra("id_recepcion", recepcion.getId());
					intent.putExtra("probadores", Globals.getvTrackDrivers());
					intent.putExtra("kms", recepcion.getKms());
					intent.putExtra("editable", recepcion.isEditable());
					intent.putExtra("empresa", recepcion.getIdEmpresa());
					intent.putExtra("source", 0);
					// Request code 29 marks the Recorridos result.
					startActivityForResult(intent, 29);
				}
			}
		});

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

		btnFirma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnFirmaClick) {
					btnFirmaClick = true;
					// A finished reception goes straight to the report, with no connection check.
					if (recepcion.getFinalizada()) showReport();
					else if (Utils.checkInternetConnection(MainActivity.this)) {
						loading(getResources().getString(R.string.title_validando));

						deleteUnnamedAverias();

						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (fragment != null && fragment.getTag().equals("fragment-main")) {
							// Changed averias are uploaded first. Validation does not start here;
							// the flag records that it is still owed, and
							// doValidateNegotiationData clears it.
							if (bAveriasHasChanged) {
								bValidateNegotiationData = true;
								handlerUpdateAverias = new SyncHandlerUpdateAverias(MainActivity.this, MainActivity.this);
								handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
								handlerUpdateAverias.setAverias(recepcion.getAverias());
								handlerUpdateAverias.start();
							}else {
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
				if (!btnFirmaClick) showClientData();
			}
		});

		// Hidden at start and again when the reception list is reopened.
		btnOCW.setVisibility(View.GONE);
		btnOCW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!btnFirmaClick) showOCWData(handlerGetOCWVehicleStatus);
			}
		});

		rlUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnFirmaClick) {
					btnOCW.setVisibility(View.GONE);
					loadReceptions();
				}
			}
		});

		if (launch_reception_id > 0) {
			launch_handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
			// Placeholder vehicle that carries only the plate id; its other fields are empty or
			// zero.
			launch_handlerGetMatricula.setMat(new Vehicle(launch_plate_id, "", "", "", "", 0l, "", "", false, ""));
			launch_handlerGetMatricula.setNova(false);
			launch_handlerGetMatricula.start();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// hasExtra is checked first, so getLong never falls back to its default of 0 here.
			if (intent.hasExtra("launch_reception_id")) {
				Bundle extras = intent.getExtras();
				long receptionId = extras.getLong("launch_reception_id");
				loadRecepcion(String.valueOf(receptionId));
			}
		}
	}

	/**
	 * Rebuilds the car screen. With a null container fragment nothing happens; unless forced, it
	 * only acts while "fragment-car" is already showing.
	 */
	public void Cargar_rlCar(Boolean saveIfNeeded, Boolean forced) {
		BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
		if (fragment != null && (forced || fragment.getTag().equals("fragment-car"))) {
			// && binds tighter than ||, so this saves whenever saveIfNeeded is false, or when
			// forced and the tyre screen is showing. The click handler passes (false, true), so a
			// click always saves first.
			if (!saveIfNeeded || forced && checkOnlyIfActiveFragment("fragment-ruedas"))
				saveRecepcion(fragment, true);
			if (checkActiveFragment("fragment-car", true)) {
				// The only early exit: not forced, saveIfNeeded true and the car screen already
				// active. Every other path replaces the car fragment even if it is showing.
				if (!forced && saveIfNeeded) return;
			}
			carFragment = new CarFragment();
			carFragment.setMatricula(mat_obj);
			carFragment.setRecepcion(recepcion);
			carFragment.setlPuntosDesperfectos(lPuntosDesperfectos);
			Utils.FragmentTransition((BaseActivity) ctx, R.id.container, carFragment, "fragment-car", false);
		}
	}

	/**
	 * The source follows workfile_type: 1 gives 15, 2 gives 17, 3 gives 19. Any other type starts
	 * the handler without calling setSource.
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
}
