package ifs.ra.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.CarFragment;
import ifs.ra.fragments.MainFragment;
import ifs.ra.fragments.MotoTyresFragment;
import ifs.ra.fragments.MultiTyresBusFragment;
import ifs.ra.fragments.MultiTyresFragment;
import ifs.ra.fragments.RuedasFragment;
import ifs.ra.fragments.TractorTyresFragment;
import ifs.ra.obj.ActionBase;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.CommercialNotification;
import ifs.ra.obj.CustomNotification;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Section;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.TyreTreadDepth;
import ifs.ra.obj.Vat;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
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
 * Receives every sync result through syncDone. Handlers are matched by reference with ==, so each
 * field must hold the exact instance that was started.
 */
public class MainActivity extends BaseActivity implements SyncHandlerDelegate {
    private String sIdEmpresa;
	private String sIdReceptor;
    private String sRaReceptor;
    private String sTextLegal;
    private Double vehicleRunningHours;
    private ImageView btnOCW = null;
    private Context ctx = null;
    /**
     * This reception id is loaded once the plate lookup started at launch has finished.
     */
    long launch_reception_id;
    private ArrayList<TyreBrand> tyreBrands;
    private Boolean logout;
    private Vehicle mat_obj;
	public Recepcion recepcion;
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos;
    private boolean bDesperfectosHasChanged;
    private boolean bDataHasChanged;
    private boolean bAveriasHasChanged;

    public Boolean bOfertasShown;
    private Boolean bKitsManualShown;
    public Boolean bTyresShown;
    private Boolean bCampaingsServerError;
    private Boolean bGTShown;
    private Boolean bDATShown;
    private Boolean bShowNegociacionReport;
    private Boolean bShowKitsActionsSaved;
    private Boolean bShowOffersActionsSaved;
    public Boolean bMediaShown;
    public Boolean bActionInformationShown;
    public Boolean bActionCampaignsShown;
    public Boolean bPPSKitsShown;
    private Boolean bActionSectionTypeShown;
    public Boolean bMenuPricingKitsShown;

    private SyncHandlerGetMatricula launch_handlerGetMatricula;
    private SyncHandlerGetAuxiliars handlerGetAuxiliars;
    private SyncHandlerAddRA handlerAddRA;
	private SyncHandlerGetRecepcio handlerGetRecepcio;
	private SyncHandlerLogout handlerLogout;
	private SyncHandlerUpdateRecepcion handlerUpdateRecepcion;
	private SyncHandlerReceptionUpdateDamages handlerReceptionUpdateDamages;
	private SyncHandlerGetCampanas handlerGetCampanas;
	private SyncHandlerGetCustomNotifications handlerGetCustomNotifications;
	private SyncHandlerValidarDatosRecepcion handlerValidarDatosRecepcion;
	private SyncHandlerGetChecklistRA handlerGetChecklistRA;
	private SyncHandlerGetChecklistRA handlerGetChecklistReloadKits;
	private SyncHandlerGetRecepcionKitsStatus handlerGetRecepcionKitsStatus;
	private SyncHandlerUpdateAverias handlerUpdateAverias;
	private SyncHandlerGetPrinterConfig handlerGetPrinterConfig;
    private SyncHandlerUpdateDeviceToken handlerUpdateDeviceToken;
    private SyncHandlerCheckPoll handlerCheckPoll;
    private SyncHandlerRentacarGetCurrentEntry handlerRentacarEntry;
    private SyncHandlerGetActionBaseElements handlerGetActionBaseElements;
    private SyncHandlerBranchVatTypes handlerBranchVatTypes;
    private SyncHandlerGetOCWVehicleStatus handlerGetOCWVehicleStatus;
    private SyncHandlerGetOCWEnrolLink handlerGetOCWEnrolLink;

    private ArrayList<Ipv> ipvs;
    private ArrayList<Ipv> ipvs_obligatorios;
    private ArrayList<Ipv> ipvs_photos;
    private ArrayList<Ipv> ipvs_description;
    private ArrayList<KitTipo> stocks;
    private ArrayList<KitManual> manual_kits_stocks;
    private ArrayList<Tyre> tyreStocks;
    private ArrayList<CommercialNotification> commercialNotifications;
    private ArrayList<Empresa> empreses;
    /**
     * Index into ipvs of the next checklist to fetch.
     */
    private int ipvs_load_position;
    private int ipvs_reload_position_kits;
    private boolean bStockHasNulls;
    public int averia_pos;
    /**
     * Pending action row to reopen after actions are saved. A value of -1 means none.
     */
    private int action_pos;
    private PrintConfig printConfig;
    private CarMailConfig carMailConfig;
    private boolean bValidateNegotiationData;
    private boolean bSavingData;
    private boolean bShowDamageMedia;
    private boolean bShowDamageComments;
    private boolean bShowDamageKits;
    private boolean bShowDamageGT;
    private boolean bShowDamageDAT;
    private int damage_pos;
    private long damage_id;
    private String damage_obs;
    private String damage_title;
    public Boolean btnFirmaClick;

    private long previous_mileage;
    boolean checkMileage;
    boolean hasClientStatusDefaulter;
    boolean hasClientStatusDefaulterInsideRA;
    public boolean is600dp;

    private String actionBaseElementDescription;
    private int action_pos_tmp;
    private String menu_title;
    private boolean checkRunningHours;
    private String OCWEnrolLink;
    private ArrayList<Vat> branchVatTypes;
    /**
     * Set when offers are waiting for the branch VAT types to arrive.
     */
    boolean getBranchVatTypesAndShowOffers;
    boolean loadFromNewIntent;

	// Dispatches the result of a finished sync request to the branch of the matching handler.
	@Override
	public void syncDone(boolean ok, SyncHandler handler) {
		// This message is raised before the lifecycle check, so it is attempted even when the
		// activity is finishing or destroyed.
		if (handler == handlerAddRA && !ok) {
			Utils.showMessage(getString(R.string.title_no_possible_create_reception), getString(R.string.title_ok), this);
		}
		// Every step below runs only while the activity is alive. A callback that arrives after
		// finish() is dropped entirely, and that includes the handler reset at the end.
		if (!isFinishing() && !isDestroyed()) {
			// Session errors are checked on both the success and failure paths. On failure they
			// are also handled again further down.
			if (handler.getErrorMessage() != null && (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
				Utils.checkResult(this, -100, false);
			}
			if (ok) {
                if(handler == launch_handlerGetMatricula) {
                    mat_obj = launch_handlerGetMatricula.getMat();
                    if (mat_obj != null) {
                        loadMatriculaData(mat_obj);
                    }

                    // The flag is cleared before the launch reception is requested.
                    loadFromNewIntent = false;
                    loadRecepcion(String.valueOf(launch_reception_id));
                } else if (handler == handlerGetAuxiliars) {
					// Sections reach the main fragment only when it is the visible one.
					Globals.setvSections(this, handlerGetAuxiliars.getTipos_hoja());
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
					if (f != null && f.getTag().equals("fragment-main")) {
						((MainFragment) f).loadSections(handlerGetAuxiliars.getTipos_hoja());
					}
					Globals.setvTrackDrivers(handlerGetAuxiliars.getProvadores());
                    Globals.setvMechanics(handlerGetAuxiliars.mechanics);
					Globals.setvRejectionReasons(this, handlerGetAuxiliars.getMotivosRechazo());
					Globals.setvBrands(handlerGetAuxiliars.getBrand());
					Globals.setvActionTypes(this, handlerGetAuxiliars.getTiposAveria());
					tyreBrands = handlerGetAuxiliars.getTyreBrands();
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

					ArrayList<TyreTreadDepth> aTyreTreadDepth = handlerGetAuxiliars.getTyreTreadDepths();
					Globals.setvTyreTreadDepths(aTyreTreadDepth);
					if (aTyreTreadDepth != null) {
						// tread depth limits per tyre type: 0 default, 1 winter, 2 sand, 3 mud, 4 all seasons
						for (int i = 0, l = aTyreTreadDepth.size(); i < l; i++) {
							TyreTreadDepth ttd = aTyreTreadDepth.get(i);
							// Types outside 0–4 are ignored. A later entry of the same type
							// overwrites an earlier one.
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
					// Receptions are loaded only after all auxiliary settings are stored.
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
                        Globals.setvIva(this, handlerAddRA.vat);
                    }
					// mat_obj is dereferenced here without a null check, so this branch requires a
					// vehicle to have been loaded first.
					recepcion = new Recepcion(handlerAddRA.getId(), String.valueOf(mat_obj.getId()), handlerAddRA.getNumero(), "", "", "", Globals.getvUserNombreCompleto(), handlerAddRA.getKms(), handlerAddRA.section_id);
					// The print config arrives asynchronously. printConfig keeps its previous
					// value until handlerGetPrinterConfig completes.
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
                    // Rueda slots take depths from wheel indices 0, 2, 1 and 3, not in list order.
                    // Each depth must be non-null for toString(). Any count other than four puts
                    // the default value in all four slots.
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
					// The rear tyre entry counts as accepted only when a rear width is present.
					recepcion.checkAcceptrear_ok = recepcion.getRearTyreWidth() != 0;
					resetDesperfectos();
                    // Companies are matched by comparing the id text with sIdEmpresa, ignoring
                    // case. Any exception thrown while filling the fields stops the loop, is
                    // swallowed, and leaves the remaining company fields unset.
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
                    // Campaigns are fetched when the vehicle asks for the campaign service, or
                    // when the reception reports campaigns but brought none. The error flag is
                    // cleared first so that only a failure of this fetch sets it again.
                    if ((mat_obj != null && mat_obj.getWsCampanas()) || (recepcion.hasCampaigns() && recepcion.getCampanas().size() == 0)) {
						getCampanas();
					}
					if (mat_obj != null) {
						getNotification();
					}
					sRaReceptor = sIdReceptor;
					checkOCWVisibility();
					getBranchVatTypes();
					// The same list instance goes into both the ipvs field and the reception. The
					// sequential checklist loading and the kits reload index into this field.
					ArrayList<Ipv> _ipvs = ipvs = handlerAddRA.getIpvs();
					recepcion.setIpvs(_ipvs);
					setSelectedIPV(0);
                    setSelectedMaestro(0);
					// If no section matches the reception's section id, index 0 is used. If
					// several match, the last one wins.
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
					// The action list is padded with empty type-0 entries up to the row count
					// shown. For example, with 2 actions returned and 5 rows, 3 blanks are added.
					// A list already at or above the count is left as is.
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

                    // Running hours are kept only for tractor, bus and truck vehicles and only
                    // when the server sent a value. Otherwise the previous value stays.
                    if((mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) && handlerAddRA.getVehicleRunningHours() != null) {
                        vehicleRunningHours = handlerAddRA.getVehicleRunningHours();
                    }

					// The main fragment is refreshed in place when it is visible. Otherwise the
					// activity navigates to it.
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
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
                    // Offers open only when both the reception and the global setting allow them.
                    // If the branch VAT types haven't arrived yet, the flag defers doShowOffers
                    // until handlerBranchVatTypes completes.
                    if(recepcion.getOfertasAvailable() == 1 && Globals.getvVerOfertas() == 1) {
                        if(branchVatTypes.isEmpty()) {
                            getBranchVatTypesAndShowOffers = true;
                            checkOCWVisibility();
                            getBranchVatTypes();
                        } else {
                            doShowOffers();
                        }
                    }
					// The new reception goes at position 0 of the vehicle's reception list.
					mat_obj.getRecepciones().add(0, recepcion);

                } else if (handler == handlerGetRecepcio) {
					ipvs_obligatorios.clear();
					stocks.clear();
					tyreStocks.clear();
					manual_kits_stocks.clear();
                    lPuntosDesperfectos = handlerGetRecepcio.getlPuntosDesperfectos();
                    bCampaingsServerError = false;
                    if(handlerGetRecepcio.vat != null) {
                        Globals.setvIva(this, handlerGetRecepcio.vat);
                    }
                    // This branch updates the existing recepcion object, so one must already be
                    // set before handlerGetRecepcio is started.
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
                    // A previous mileage of 0 or less from the reception leaves the value already
                    // held.
                    if(recepcion.getPreviousMileage() > 0) {
                        previous_mileage = recepcion.getPreviousMileage();
                    }
					if((mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) && handlerGetRecepcio.getRecepcion().getVehicleRunningHours() != null) {
						vehicleRunningHours = handlerGetRecepcio.getRecepcion().getVehicleRunningHours();
					}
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
					// Deferred sales are switched on when commercial notifications exist. This
					// branch never switches them off.
					if(recepcion.getCommercialNotifications() > 0) {
						recepcion.setHasDeferredSales(true);
					}
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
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
					// The campaign list is replaced wholesale. The screen is redrawn only when the
					// new list is non-empty, so an empty result clears the data without a redraw.
					recepcion.getCampanas().clear();
					int count = handlerGetCampanas.campaigns.size();
					for (int n = 0; n < count; n++) {
						Campana c = handlerGetCampanas.campaigns.get(n);
						recepcion.getCampanas().add(c);
					}
					if (count > 0) {
						BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
						if (f != null && f.getTag().equals("fragment-main")) {
							f.setMatricula(mat_obj);
							f.setRecepcion(recepcion);
							f.loadData();
						}
					}
				} else if (handler == handlerGetCustomNotifications) {
					recepcion.getCustomnotification().clear();
					int count = handlerGetCustomNotifications.notifications.size();
					for (int n = 0; n < count; n++) {
						CustomNotification c = handlerGetCustomNotifications.notifications.get(n);
						recepcion.getCustomnotification().add(c);
					}
					if (count > 0) {
						BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
						if (f != null && f.getTag().equals("fragment-main")) {
							f.setMatricula(mat_obj);
							f.setRecepcion(recepcion);
							f.loadData();
						}
					}
				} else if (handler == handlerUpdateRecepcion) {
                    Log.d("UPDATE_RA", "handlerUpdateRecepcion SyncDone ok!");
					bSavingData = false;
					bDataHasChanged = false;
					if(handlerUpdateRecepcion.getFinalizada().equals(1)) {
						recepcion.setFinalizada(1);
						recepcion.setFirma("");
						hideLoading();
					}
					btnFirmaClick = false;
				} else if (handler == handlerReceptionUpdateDamages) {
					ArrayList<PuntosDesperfectos> damages = handlerReceptionUpdateDamages.damages;
					lPuntosDesperfectos = damages;
                    if(recepcion != null) {
					    recepcion.setlPuntosDesperfectos(damages);
                    }
                    setDesperfectosHasChanged(false);
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
					if (f != null && f.getTag().equals("fragment-car")) {
						CarFragment _f = (CarFragment) f;
						_f.setlPuntosDesperfectos(lPuntosDesperfectos);
						_f.loadData();
					}
                    // damage_id is refreshed from the saved list so the follow-up screen gets the
                    // id the server returned. The bounds check skips this when damage_pos is out
                    // of range.
                    if(damage_pos >= 0  && damage_pos < lPuntosDesperfectos.size() && lPuntosDesperfectos.get(damage_pos) != null) {
                        damage_id = lPuntosDesperfectos.get(damage_pos).getId();
                    }
					// Only one follow-up opens, in this priority: media, comments, kits, GT, DAT.
					// Actions are reloaded only when no signature click is pending.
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
					// The dirty flag is cleared before it is pushed to the fragment, so the
					// fragment sees the saved state.
					bAveriasHasChanged = false;
					Utils.dlog("MainActivity handlerUpdateAverias SyncDone");
					reloadReceptionSelectedKits();
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
					if (f != null && f.getTag().equals("fragment-main")) {
						MainFragment _f = (MainFragment) f;
						_f.setAveriasChanged(bAveriasHasChanged);
					}
					recepcion.getAverias().clear();
					for (int n = 0; n < handlerUpdateAverias.getAveriasUpdated().size(); n++) {
						Averia a = handlerUpdateAverias.getAveriasUpdated().get(n);
						recepcion.getAverias().add(a);
					}
					// An empty planning list from the server leaves the current planning
					// untouched.
					if(handlerUpdateAverias.getPlanningList().size() > 0) {
                        recepcion.setPlanningList(handlerUpdateAverias.getPlanningList());
                    }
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
					if(bShowNegociacionReport) {
						showReport();
					} else {
						btnFirmaClick = false;
					}
					bShowNegociacionReport = false;
					// Pending screens are opened against the updated list, so averia_pos must
					// still be within it. Only the first matching flag is served.
					if (bGTShown && handlerUpdateAverias.getAveriasUpdated()!= null && handlerUpdateAverias.getAveriasUpdated().size() > averia_pos) {
						doShowGT(handlerUpdateAverias.getAveriasUpdated().get(averia_pos).getId());
					} else if (bDATShown && handlerUpdateAverias.getAveriasUpdated()!= null && handlerUpdateAverias.getAveriasUpdated().size() > averia_pos) {
						doShowDAT(handlerUpdateAverias.getAveriasUpdated().get(averia_pos).getId());
                    } else if (bKitsManualShown && handlerUpdateAverias.getAveriasUpdated()!= null && handlerUpdateAverias.getAveriasUpdated().size() > averia_pos) {
                        Averia a = handlerUpdateAverias.getAveriasUpdated().get(averia_pos);
                        doShowManualKit(averia_pos, a.getId(), a.getTipo().longValue());
                    } else if (bShowKitsActionsSaved) {
						bShowKitsActionsSaved = false;
						doShowKits(1, 0, "");
                    } else if (bShowOffersActionsSaved) {
                        bShowOffersActionsSaved = false;
                        doShowOffers();
					} else if(action_pos >= 0) {
                        BaseFragment f1 = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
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
                            	showPPSKits(action_pos, 0);
                            } else if(bActionSectionTypeShown) {
                            	bActionSectionTypeShown = false;
                            	doShowActionSectionType(action_pos);
                            } else if(bMenuPricingKitsShown) {
                            	bMenuPricingKitsShown = false;
                            	showMenuPricingKits(action_pos, 0);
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
						// f is the fragment looked up at the start of this branch and may be null.
						saveRecepcion(f, false);
						doValidateNegotiationData();
					} else {
						BaseFragment f2 = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
						if (f2 != null && f2.getTag().equals("fragment-main")) {
							f2.loadData();
						} else {
							btnFirmaClick = false;
						}
					}
				} else if (handler == handlerLogout) {
					hideLoading();
                    // The stored push token is cleared before returning to login.
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities stacked above Login.
                    Globals.setvFirebaseNotificationToken(this, "");
					Intent intent = new Intent(this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (handler == handlerValidarDatosRecepcion) {
					// clear() empties the old list object before the field is pointed at the new
					// one. Any other holder of the old reference sees it empty.
					ipvs_obligatorios.clear();
					ipvs_obligatorios = handlerValidarDatosRecepcion.getIpvs();
					ipvs_photos.clear();
					ipvs_photos = handlerValidarDatosRecepcion.getIpvsPhoto();
					ipvs_description.clear();
					ipvs_description = handlerValidarDatosRecepcion.getIpvsDescription();
					if(handlerValidarDatosRecepcion.getHasClientStatusDefaulter()) {
						hasClientStatusDefaulter = true;
					} else {
						// When the server reports no defaulter status, type-1 entries are removed
						// from the reception. The i-- re-checks the element that slid into the
						// removed slot.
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
					if(recepcion.client_status.size() > 0 && hasClientStatusDefaulter) {
						for (int i = 0; i < recepcion.client_status.size(); i++) {
							if(recepcion.client_status.get(i).getType() == 1) {
								hasClientStatusDefaulterInsideRA = true;
								break;
							}
						}
					}
					// The tyre check is delegated to whichever tyre fragment matches the vehicle
					// type: moto, bicycle and scooter; tractor; truck and trailer; bus; or the
					// default wheels. When no tyre fragment is visible, a missing or zero depth on
					// the first wheel marks the data incomplete. This path never marks it
					// complete.
					if(Globals.getvReceptionMandatoryFields() != null && Globals.getvReceptionMandatoryFields().getMandatory_tyres() == 1) {
						BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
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
                    // The fuel tank section counts only when it is enabled globally and the
                    // vehicle type id is not 2.
                    boolean bFuelTank = Globals.getvSecFuelTank() == 1 && mat_obj.getVehicleTypeId() != 2;
                    boolean checkMandatoryFields = this.recepcion.checkMandatoryFields(ctx, mat_obj, Globals.getvReceptionMandatoryFields(), false, bFuelTank);
					// The reception is validated only when no checklist items, photos or
					// descriptions are outstanding, the mandatory fields pass, and no defaulter
					// status applies.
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
					BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
					if (f != null && f.getTag().equals("fragment-main")) {
						((MainFragment) f).getKm();
					}
                    // Mileage is flagged only when it is positive and below the previous reading.
                    // For example, a previous reading of 120000 and an entry of 95000 flags it,
                    // while 0 does not. The entered text must parse as a long once formatting is
                    // removed.
                    if(previous_mileage > 0 && recepcion.getKms() != null && !recepcion.getKms().equals("")) {
                        long _mileage = Long.parseLong(Utils.removeFormatedKms(recepcion.getKms()));
                        if(_mileage > 0 && _mileage < previous_mileage) {
                            checkMileage = true;
                        }
                    }
                    if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
                    	if(vehicleRunningHours != null && vehicleRunningHours > 0) {
							if(recepcion.getRunningHours() > 0 && recepcion.getRunningHours() < vehicleRunningHours) {
								checkRunningHours = true;
							}
						}
					}
					// Decision order: go straight to the report when the order number is not
					// scheduled and either the DMS path applies or the reception can't be edited.
					// Otherwise show warnings, then the mileage dialog, then the running-hours
					// dialog, then negotiation, and finally the report.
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
					// Only maestros not yet stored are written. Their details are written only
					// while a connection is available, checked per detail. The maestro row itself
					// is inserted even when its details were skipped.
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
					// Checklists load one at a time. Each completion advances the position and
					// starts the next until all ipvs are done.
					ipvs_load_position ++;
					if(ipvs_load_position < ipvs.size()) {
						loadIpvs();
					}
                } else if(handler == handlerGetChecklistReloadKits) {
                    Ipv ipv = handlerGetChecklistReloadKits.getIpv();
                    int countMaestros = ipv.getMaestros().size();
                    for (int m = 0; m < countMaestros; m++) {
                        IpvMaestro maestro = ipv.getMaestros().get(m);
                        if (IpvMaestro.exists(this, maestro.getId())) {
                            int countDetalles = maestro.getDetalles().size();
                            for (int d = 0; d < countDetalles; d++) {
                                if(Utils.checkInternetConnection(this)) {
                                    IpvMaestroDetalle _d = maestro.getDetalles().get(d);
                                    // Only maestros already stored get their selected-kits flag
                                    // rewritten, as "1" or "0".
                                    String selected = _d.getHasSelectedKits()? "1" : "0";
                                    IpvMaestroDetalle.update(_d.getId(), "HAS_SELECTED_KITS", selected, this);
                                }
                            }
                        }
                    }
                    // The position goes back to 0 after the last ipv so the next reload starts
                    // from the first one.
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
                    // A poll value of 0 means there is no poll and the flow goes on to the
                    // rentacar check. A value of 2 uses the no-contact-method text. Declining also
                    // continues to the rentacar check.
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
								// Request code 65 identifies the poll activity's result.
								startActivityForResult(intent, 65);
							}
						};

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
                    // Nothing further happens when rentacar is off globally. The flow stops after
                    // the loading view is hidden.
                    if(Globals.getvRentacar() == 1) {
                        // The listeners read handlerRentacarEntry when the button is clicked, not
                        // when the dialog is built. They rely on this field keeping its value,
                        // which it does because the reset chain below leaves it alone. branch_id
                        // is read from rentacarEntry even when the entry itself isn't bundled, so
                        // rentacarEntry must be non-null here.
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
								startActivityForResult(intent, 123);
							}
						};
                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								loadReceptions();
							}
						};
                        // An entry type of 0 asks about a pickup and any other type asks about a
                        // drop-off. Declining reloads the receptions.
                        if(handlerRentacarEntry.rentacarEntry.getType() == 0) {
							Utils.showTwoButtonsMessage(this, getString(R.string.rentacar_pickup_available), getString(R.string.si), okListener, getString(R.string.no), cancelListener, false);
						} else {
							Utils.showTwoButtonsMessage(this, getString(R.string.rentacar_dropoff_available), getString(R.string.si), okListener, getString(R.string.no), cancelListener, false);
						}

                    }
                } else if (handler == handlerGetActionBaseElements) {
                	hideLoading();
                	// When base elements exist, the picker opens with request code 130. Otherwise
                	// the description is written straight into the action at action_pos_tmp.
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
                            BaseFragment _fragment = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
                            if (_fragment != null && _fragment.getTag().equals("fragment-main")) {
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
						startActivityForResult(intent, 130);
					} else {
                        // The index is clamped into the action list before it is used. For
                        // example, 5 actions and an index of 7 give 4, and a negative index gives
                        // 0.
                        if(recepcion.getAverias().size() < action_pos_tmp) {
                            action_pos_tmp = recepcion.getAverias().size() - 1;
                        }
                        if(action_pos_tmp < 0) {
                            action_pos_tmp = 0;
                        }
                        recepcion.getAverias().get(action_pos_tmp).setAveria(actionBaseElementDescription);
                        recepcion.getAverias().get(action_pos_tmp).action_base_id = handlerGetActionBaseElements.action_base_id;
                        recepcion.getAverias().get(action_pos_tmp).importer_id = handlerGetActionBaseElements.importer_id;
                        BaseFragment _fragment = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
                        if (_fragment != null && _fragment.getTag().equals("fragment-main")) {
                        	// An action still of type 0 takes the type at index 1 of the
                        	// fragment's type list.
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
					branchVatTypes = handlerBranchVatTypes.vats;
					// This completes the deferred offers request set when offers were asked for
					// before the VAT types arrived.
					if(getBranchVatTypesAndShowOffers) {
                        getBranchVatTypesAndShowOffers = false;
                        doShowOffers();
                    }
				}  else if(handler == handlerGetOCWVehicleStatus) {
                    hideLoading();
                    // An unenrolled vehicle with connected capabilities first needs its enrol
                    // link. Otherwise the button is shown only when data was found and OCW is
                    // active.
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
                    // handlerGetOCWVehicleStatus is not cleared in the reset chain, so its
                    // foundData is still readable when the enrol link arrives.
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
                    // A finalized save is still marked finished locally on failure, and the
                    // signature fields are cleared.
                    if(handlerUpdateRecepcion.getFinalizada().equals(1)) {
                        recepcion.setFinalizada(1);
                        BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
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
					// On a session error the app returns to login, unless a logout is already
					// under way.
					if ((handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED")) && !logout) {
						Intent intent = new Intent(this, Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
                // A failed logout clears the global logging-out state so another attempt can
                // start.
                if (handler == handlerLogout) {
                    Globals.isLoginOut = false;
                }
                if (handler == handlerGetCampanas) {
					// This flag routes the validation result to the warnings screen.
					bCampaingsServerError = true;
				}
				if(handler.getErrorMessage() != null && handler == handlerUpdateAverias) {
					Utils.showMessage(getString(R.string.error_max_descrip_actions), getString(R.string.title_ok), this);
				}
			}
			// The handlers excluded here either start further requests or call hideLoading
			// themselves when their work is done. For example, a successful handlerAddRA hides the
			// loading view only after the reception and fragment are set up. Any
			// SyncHandlerUpdateRecepcion instance is excluded by type, not by identity.
			if (handler != handlerGetChecklistRA && handler != handlerGetRecepcionKitsStatus && !(handler instanceof SyncHandlerUpdateRecepcion) && handler != handlerAddRA && handler != handlerGetRecepcio && handler != handlerGetPrinterConfig) {
				hideLoading();
			}
			// Each finished handler field is set back to null so a later callback can't match a
			// stale instance. launch_handlerGetMatricula, handlerGetCustomNotifications,
			// handlerGetChecklistReloadKits, handlerRentacarEntry and handlerGetOCWVehicleStatus
			// are not reset here and keep their last result.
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
}
