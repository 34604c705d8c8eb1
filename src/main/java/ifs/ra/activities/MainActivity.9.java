package ifs.ra.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.CarFragment;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.Vat;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetActionBaseElements;
import ifs.ra.sync.SyncHandlerGetAuxiliars;
import ifs.ra.sync.SyncHandlerGetCampanas;
import ifs.ra.sync.SyncHandlerGetChecklistRA;
import ifs.ra.sync.SyncHandlerGetCustomNotifications;
import ifs.ra.sync.SyncHandlerGetPrinterConfig;
import ifs.ra.sync.SyncHandlerGetRecepcio;
import ifs.ra.sync.SyncHandlerGetRecepcionKitsStatus;
import ifs.ra.sync.SyncHandlerLogout;
import ifs.ra.sync.SyncHandlerReceptionUpdateDamages;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerUpdateDeviceToken;
import ifs.ra.sync.SyncHandlerUpdateRecepcion;
import ifs.ra.sync.SyncHandlerValidarDatosRecepcion;
import java.util.ArrayList;

/**
 * Holds one reception (recepcion) and its vehicle (mat_obj), starts the sync handlers and gets
 * each one's completion back through catchHandlerMessage.
 */
public class MainActivity extends BaseActivity implements SyncHandlerDelegate {

	private ImageView	 imgMarca = null;
	private ArrayList<View>	 primaryColors;
    private String sTextLegal;

	public	Recepcion	recepcion;
	private	Vehicle		mat_obj;

	//	membres del layout
	private	ConstraintLayout lupButtons;
	private	LinearLayout	menuButtons;


	// datos desperfectos
	private ArrayList<PuntosDesperfectos> lPuntosDesperfectos;
	private		boolean	bDesperfectosHasChanged;
	private		boolean	bAveriasHasChanged;

	// flags de pantallas mostradas
	private	Boolean		bFirmaShown;
	private	Boolean		bKitsTipoShown;
	private	Boolean		bKitsTipoAveriaShown;
	private	Boolean		bKitsShown;
	public	Boolean		bOfertasShown;
	private	Boolean		bGaleriaShown;
	private	Boolean		bRecorridoShown;
	private	Boolean		bNivelesShown;
	private	Boolean		bCampanasShown;
	private	Boolean		bCustomnotificationShown;
	private	Boolean		bClientDataShown;
	private	Boolean		bRecepcionsShown;
	private	Boolean		bAgendaReception;
	private Boolean		bCampaingsServerError;
	private	Boolean		bGTShown;

	//	handlers de sincronización
	private SyncHandlerGetAuxiliars			handlerGetAuxiliars;
	private SyncHandlerAddRA				handlerAddRA;
	private SyncHandlerGetRecepcio			handlerGetRecepcio;
	private SyncHandlerLogout				handlerLogout;
	private SyncHandlerUpdateRecepcion		handlerUpdateRecepcion;
	private SyncHandlerReceptionUpdateDamages	handlerReceptionUpdateDamages;
	private SyncHandlerGetCampanas			handlerGetCampanas;
	private SyncHandlerGetCustomNotifications handlerGetCustomNotifications;
	private SyncHandlerValidarDatosRecepcion	handlerValidarDatosRecepcion;
	private SyncHandlerGetChecklistRA		handlerGetChecklistRA;
	private SyncHandlerGetRecepcionKitsStatus	handlerGetRecepcionKitsStatus;
	private SyncHandlerUpdateAverias		handlerUpdateAverias;
	private SyncHandlerGetPrinterConfig		handlerGetPrinterConfig;
	private SyncHandlerUpdateDeviceToken	handlerUpdateDeviceToken;
	private SyncHandlerGetActionBaseElements	handlerGetActionBaseElements;

	//	datos del usuario
	private String    sIdEmpresa;
	private String    sNomUsuari;
	private String    sIdReceptor;

	//	auxiliares necesarios para la recogida de datos
	private ArrayList<Ipv>				ipvs;
	private Long						selectedIPV;
	private Long						selectedMaestro;
	private ArrayList<Ipv>				ipvs_obligatorios;
	private ArrayList<Ipv>				ipvs_photos;
	private ArrayList<Ipv>				ipvs_description;
	private ArrayList<KitTipo>			stocks;
	private ArrayList<KitManual> 		manual_kits_stocks;
	private ArrayList<Tyre>				tyreStocks;
	private ArrayList<TyreBrand> 		tyreBrands;
	private ArrayList<Empresa> 			empreses;
	private int							ipvs_load_position;
	private int							action_pos;
	public boolean 						userIsInteracting;
	public boolean 						is600dp;
	private ArrayList<Vat> 				branchVatTypes;

	/**
	 * menuButtons, imgMarca and primaryColors must already be assigned, because only lupButtons is
	 * looked up here. The logo background takes the brand color only when no stored vColor
	 * overrides it.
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
			// The fragment in the container is recolored and its tab re-marked, so the activity
			// and fragment stay the same color.
			checkActiveFragment(baseFragment.getTag(),false);
		}
		Utils.setBrandTextColorToViews(this, primaryColors);
	}

	/**
	 * Relies on lupButtons already being found, which happens in setBrandColor. It also clears
	 * every tab's active state.
	 */
	private void setActivityBrandColor() {
		lupButtons.setBackgroundColor(Theme.getBrandColor());
		menuButtons.setBackgroundColor(Theme.getBrandColor());
		Utils.setBrandTextColorToViews(this, primaryColors);
		inactiveAllTabs();
	}

	/**
	 * A stored vColor wins over the vehicle's colors. Without it, the vehicle's brand color is
	 * used, and selected_list_item is the fallback when there is no vehicle or the vehicle color
	 * is empty.
	 */
	private void loadBrandColors() {
		if(Globals.getvColor(this).isEmpty()) {
			if (mat_obj != null) {
				if (mat_obj.getBrandColor().compareTo("") != 0) {
					try {
						Theme.setBrandColor(Color.parseColor(mat_obj.getBrandColor()));
						// An empty text color leaves the current Theme text color as it is.
						if(mat_obj.brand_text_color.compareTo("")!=0)
							Theme.setTextColor(Color.parseColor(mat_obj.brand_text_color));
						// With no secondary color, the secondary color repeats the brand color.
						if(mat_obj.secondary_brand_color.compareTo("")!=0)
							Theme.setSecondaryColor(Color.parseColor(mat_obj.secondary_brand_color));
						else
							Theme.setSecondaryColor(Color.parseColor(mat_obj.getBrandColor()));
					} catch (Exception e) {
						// Color.parseColor throws IllegalArgumentException on an unknown string.
						// If the brand color parsed but the text or secondary color did not, the
						// brand color set just above is replaced here, and the text color keeps
						// its earlier value.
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
			// This parse is not caught, so an unparsable stored color throws out of this method.
			// An empty stored secondary color leaves the secondary color unchanged.
			Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
			if(!Globals.getvSecondaryColor(this).isEmpty())
				Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		// Every screen flag is reset on each return to the foreground, so each screen can be shown
		// again. The Boolean fields stay null until the first onResume.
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
	private void getNotification() {
		handlerGetCustomNotifications = new SyncHandlerGetCustomNotifications (this, this);
		// mat_obj must be non-null here.
		handlerGetCustomNotifications.id = mat_obj.getId();
		handlerGetCustomNotifications.vin = mat_obj.getVin();
		handlerGetCustomNotifications.start();
	}

	private void getCampanas() {
		handlerGetCampanas = new SyncHandlerGetCampanas(this, this);
		// Long.valueOf throws NumberFormatException when the reception id is null, empty or not
		// numeric.
		handlerGetCampanas.id = Long.valueOf(recepcion.getId());
		handlerGetCampanas.brand_id = mat_obj.getBrandId();
		handlerGetCampanas.vin = mat_obj.getVin();
		handlerGetCampanas.start();
	}

	private void loadIpvs() {
		// Does nothing once ipvs_load_position reaches ipvs.size(), so an empty list starts no
		// request.
		if (ipvs_load_position < ipvs.size()) {
			Ipv ipv = ipvs.get(ipvs_load_position);
            handlerGetChecklistRA = new SyncHandlerGetChecklistRA(this, this);
            handlerGetChecklistRA.setIpv(ipv);
            handlerGetChecklistRA.start();
        }
    }

    private void reloadIpvsKits(Boolean update) {
        if (update == true) {
            Cargar_rlCar(false, false);
        }
    }

    public void reloadReceptionSelectedKits() {
        // The null-handler check allows only one kits status request at a time. An empty id skips
        // the request before parseLong could throw.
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
				if (averia.getCampaigns().size() > 0) {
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

    private void preloadDesperfectos(String url) {
        // An empty url is skipped. fetch() only warms Picasso's cache and binds no view.
        if (!url.equals("") && url.length() > 0) {
            // preload
            Picasso.with(this)
                    .load(Utils.getImageUrlEncode(Utils.parseUrlDesperfectos(url)))
                    .resize(900, 565)
                    .centerInside()
                    .fetch();
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Every key written here must match the one read in onRestoreInstanceState.
		super.onSaveInstanceState(outState);

		// putLong unboxes selectedIPV and selectedMaestro, so both must be non-null when the state
		// is saved.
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// getLong returns 0 and getBoolean returns false for a missing key.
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
			// Reapplies the restored vehicle. Nothing is done when the state had no vehicle.
			if(mat_obj!=null) {
                loadMatriculaData(mat_obj);
            }
		}
	}

	@Override
    public void catchHandlerMessage(SyncHandler handler) {
		// Handlers are matched by identity. Clearing the matching field is what lets guarded
		// callers, such as updateDamages, start a new request of that kind. Handlers not listed
		// here keep their reference.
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

		// The error message is passed on for every handler, including ones not matched above.
		Utils.parseHandlerMessage(this, handler.getErrorMessage());
	}

	private void getPrintConfig() {
		// One printer config request at a time, and only for a reception with an id.
		if (handlerGetPrinterConfig == null) {
			if (recepcion.getId() != null && recepcion.getId().length() > 0) {
				handlerGetPrinterConfig = new SyncHandlerGetPrinterConfig(this, this);
				handlerGetPrinterConfig.setId(Long.valueOf(recepcion.getId()));
				handlerGetPrinterConfig.company_id = recepcion.getIdEmpresa();
				handlerGetPrinterConfig.start();
			}
		}
	}

	public void updateDamages(boolean averia_present) {

		// First stage: uploads the damage string. The string comes from the car fragment when it
		// is the current fragment, otherwise from the reception.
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

		// Second stage, independent of averia_present: sends the damage point list, which is
		// skipped while a previous damage request is still running. bDesperfectosHasChanged is not
		// cleared in this method.
		if (handlerReceptionUpdateDamages == null && bDesperfectosHasChanged == true) {
			if (recepcion.getId() != null && !recepcion.getId().equals("")) {
				handlerReceptionUpdateDamages = new SyncHandlerReceptionUpdateDamages(this, this);
				handlerReceptionUpdateDamages.ref_id = Long.parseLong(recepcion.getId());
				BaseFragment frg = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (frg != null && frg.getTag().equals("fragment-car")) {
					// The field is overwritten with the list being sent, taken from the car
					// fragment when it is shown.
					lPuntosDesperfectos = ((CarFragment) frg).getlPuntosDesperfectos();
				} else {
					lPuntosDesperfectos = recepcion.getlPuntosDesperfectos();
				}
				handlerReceptionUpdateDamages.damages = lPuntosDesperfectos;
				handlerReceptionUpdateDamages.start();
			}
		}
	}
	public	void	reloadAverias(){
		// Always starts a new request and replaces any reference to one still running.
		handlerUpdateAverias = new SyncHandlerUpdateAverias(this,this);
		handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
		handlerUpdateAverias.setAverias(recepcion.getAverias());
		// The planning list is attached only when it is non-empty.
		if(recepcion.getPlanningList()!=null && recepcion.getPlanningList().size()>0)
			handlerUpdateAverias.setPlanningList(recepcion.getPlanningList());
		handlerUpdateAverias.start();
	}
	/**
	 * Loop through the entire averias list and delete unnamed ones
	 */
	private void deleteUnnamedAverias() {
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

	private void getCloudMessageToken(){
		// The listener runs asynchronously after the token task completes. On failure it only logs
		// and nothing is sent or stored.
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
						// The token is stored locally right after the request starts, without
						// waiting for its result.
						Globals.setvFirebaseNotificationToken(MainActivity.this,token);
					}
				});
	}

	/**
	 * Save in the current averias list
	 */
	public void saveActionShowInformation(int _action) {
		// action_pos is updated even when the save is skipped because an update is already
		// running.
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
		// Unlike saveActionShowInformation, this always starts a new update.
		action_pos = _action;
		handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
		handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
		handlerUpdateAverias.setAverias(recepcion.getAverias());
		handlerUpdateAverias.start();
	}
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Set on any touch or key event. It is not reset in this class.
		userIsInteracting = true;
	}
}
