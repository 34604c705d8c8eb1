package ifs.ra.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.ExDamagesFragment;
import ifs.ra.fragments.ExLevelsFragment;
import ifs.ra.fragments.ExMainFragment;
import ifs.ra.fragments.ExMotoTyresFragment;
import ifs.ra.fragments.ExMultiTyresBusFragment;
import ifs.ra.fragments.ExMultiTyresFragment;
import ifs.ra.fragments.ExTractorTyresFragment;
import ifs.ra.fragments.ExTyresFragment;
import ifs.ra.obj.ActionBase;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Vat;
import ifs.ra.obj.WFWheel;
import ifs.ra.sync.SyncHandler;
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
import ifs.ra.views.ScrollViewListener;
import java.util.ArrayList;
import java.util.Date;

/*
 Clase ExActivity
 Representa un actividad del sistema
 */
public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate, DownloaderListener, ScrollViewListener{

	private TextView tvempresa;
	private Double vehicleRunningHours;
	// propiedades

	private Context ctx = null;
	private Boolean logout = false;

	// reparation
	public Reparation reparation = null;
	// flag indica que se han modificado los datos de la recepcion
	private boolean bDataHasChanged = false;
	/**
	 * Initialised from logout, which is already false here because field initialisers run in
	 * declaration order, so each of these flags starts as false.
	 */
	private Boolean bFirmaShown = logout;
	private Boolean bKitsTipoShown = logout;
	private Boolean bTyresShown = logout;
	private Boolean bKitsManualShown = logout;

	private Boolean bUpdateActionStatus = logout;
	private Boolean bActionInformationShown = logout;
	private Boolean bPPSKitsShown = logout;
	private Boolean bMenuPricingKitsShown = logout;
	private Boolean bWarehouseRequestsShown = logout;

	private SyncHandlerAddReparation handlerAddReparation = null;
	private SyncHandlerGetReparation handlerGetReparation = null;
	private SyncHandlerLogout handlerLogout = null;
	private SyncHandlerUpdateReparation handlerUpdateReparation = null;

	private SyncHandlerGetChecklistRA handlerGetChecklistRA = null;
	private SyncHandlerGetChecklistRA handlerGetChecklistReloadKits = null;

	private SyncHandlerUpdateAverias handlerUpdateAverias = null;
	private SyncHandlerUpdateAverias handlerEditActions = null;
	private SyncHandlerValidarDatosRecepcion handlerValidarDatosRecepcion = null;
	private SyncHandlerUpdateActionStatus handlerUpdateActionStatus = null;
	private SyncHandlerGetNewActions handlerGetNewActions = null;
	private SyncHandlerUpdateMultipleActionStatus handlerUpdateMultipleActionStatus = null;
    private SyncHandlerExtensionUpdateDamages handlerExtensionUpdateDamages = null;
    private SyncHandlerGetActionBaseElements handlerGetActionBaseElements = null;
	private SyncHandlerGetActionsByStatus handlerGetActionsByStatus = null;
	private SyncHandlerBranchVatTypes handlerBranchVatTypes = null;
	private SyncHandlerAction handlerAddAction = null;

	private ArrayList<Ipv> ipvs = new ArrayList<Ipv>();
	private ArrayList<Ipv> ipvs_obligatorios;
	private ArrayList<Ipv> ipvs_photos;
	private ArrayList<Ipv> ipvs_description;
	private ArrayList<PuntosDesperfectos> lPuntosDesperfectos;
	// posición del ipv que se cargara
	private int ipvs_load_position;
	private int ipvs_reload_position_kits;
	// id de la recepcion (reparacion) en curso
	private long workfile_id;
	//  avisos (conserva su estado mientras cambiamos de tab)
	private int action_pos;
	private Long action_id;
	private Boolean bGTShown;
	private Boolean bDATShown;
	private boolean bAveriasHasChanged;
	private boolean bCheckAveriaStatus;
	// flags auxiliares,para cuando se actualicen las averias
	private boolean bShowDamageKits;
	private boolean bShowDamageGT;
	private boolean bShowDamageDAT;
	public int newActionStatus;
	public boolean finishEditAction;
	private long previous_mileage;
	boolean checkMileage;
	private short acceptance_contact_method;
	public boolean canCloseReparation;
	boolean checkRunningHours;

	// posicion del pto. despeprfecto modificado
	private boolean bShowDamageMedia;
	private boolean bShowDamageComments;
	private int damage_pos;
	private long damage_id;
	private String damage_obs;
	private String damage_title;
	private String actionBaseElementDescription;
    private int action_pos_Ab;
	private int selected_action_type_id;
	private String menu_title;
	public ArrayList<Averia> actions; 
	private ArrayList<Vat> branchVatTypes;
    public long action_workshop_id;


    /**
     * Single completion callback for every sync handler this activity starts. The handler is
     * identified by comparing it with the stored handler fields, so each field must still hold its
     * handler until that handler's result has been handled here.
     */
    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        // A failed creation leaves this screen. Confirming the message returns to ExScheduler and
        // finishes this activity.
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
        // All result handling, including the reset of handler fields below, runs only while the
        // activity is neither finishing nor destroyed.
        if(!this.isFinishing() && !this.isDestroyed())
        {
            String errorMessage = handler.getErrorMessage();
            // Both session-error codes are passed to Utils.checkResult, whether or not the request
            // succeeded.
            if (errorMessage != null)
                if(handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") ||
                        handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))
                    Utils.checkResult(this, -100, false);

            if(success)
            {
                if(handler == handlerAddReparation){
											// ipvs_obligatorios must already be allocated, because
											// clear() on null throws.
											ipvs_obligatorios.clear();
											bDataHasChanged = false;
	  									if( handlerAddReparation.vat != null )
	  										Globals.setvIva(this, handlerAddReparation.vat);
	  									
	  									reparation = handlerAddReparation.getReparation();
	  									workfile_id = reparation.getWorkfileId();
	  									
	  									tvempresa.setText(reparation.getRecepcion().getNomEmp());
	  									
	  									ipvs = handlerAddReparation.getIpvs();
	  									reparation.setIpvs(ipvs);
											// previous_mileage is only replaced by a positive
											// value, so an existing value is kept otherwise.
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
											Globals.setvExtensionClosedFromTablet(ctx, (short) 0);

											// Any previously selected ipv and maestro are cleared
											// for the newly loaded reparation.
											setSelectedIPV(0L);
											setSelectedMaestro(0L);
	  									
											loadMatriculaData(reparation.getMatricula());

											getBranchVatTypes();

											lPuntosDesperfectos = reparation.getDamages();

											// The rear axle is taken as accepted whenever a rear
											// tyre width is stored.
											reparation.checkAcceptrear_ok = reparation.getRearTyreWidth() != 0 ? true : false;
	  									
	  									// Cargar el Fragment de Inicio
	  									final BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

	  									// If the main fragment is already shown, its data is
	  									// reloaded; otherwise the app navigates to it.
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
											// Same loading steps as for a newly created
											// reparation, except that workfile_id is not updated
											// here.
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
										bFirmaShown = false;
										bDataHasChanged = false;
										// Status 1 means the reparation was closed, so the app
										// returns to the scheduler. Otherwise it stays on this
										// screen.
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
									this.hideLoading();
									Intent main = new Intent(this, Login.class);
									// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
									// Login from the stack.
									main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(main);
									finish();
								} 
								else if(handler == handlerGetChecklistRA)
								{
									// Stores the checklist locally. Maestros that already exist
									// are skipped. Details are stored only while a connection is
									// available, and their videos are stored first.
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
										
										// The maestro row is inserted after its details, even when
										// the connection check skipped some of them.
										IpvMaestro.insert(maestro.getId(), maestro.getMarca(), maestro.getTitulo(), 
												ipv.getId(), 0, maestro.getFecultimaactu(), maestro.getOrden(), this);
									}
									
									// Checklists are fetched one ipv at a time, and the next
									// request is only made after this one completes. For example,
									// with 3 ipvs the position goes 1 and 2, each starting a load,
									// then 3, where the chain stops.
									ipvs_load_position++;
									if( ipvs_load_position < ipvs.size() )
										loadIpvs();
									
									
								}
								else if(handler == handlerGetChecklistReloadKits)
								{
									// Only maestros already stored locally are updated, and only
									// their HAS_KITS value changes, written as "1" or "0".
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

									// Moves to the next ipv and wraps around to 0 after the last
									// one without starting a new request. For example, with 3 ipvs
									// the position goes 1, 2, 0.
									ipvs_reload_position_kits++;
									if( ipvs_reload_position_kits >= ipvs.size() )
										ipvs_reload_position_kits = 0;
								}
								else if(handler == handlerUpdateAverias)
								{
										BaseFragment fragment;
										// Reopens whichever screen was waiting for the actions to
										// be saved. The order of these checks decides which one
										// wins if several flags are set. action_pos is used as an
										// index into the updated list, so each branch checks that
										// it is in range first.
										if( bGTShown && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos && action_pos >= 0 )
										{
												Averia averia = (Averia) handlerUpdateAverias.getAveriasUpdated().get(action_pos);
												doShowGT(averia.getId());
										}
										else if( bDATShown && handlerUpdateAverias.getAveriasUpdated() != null  && handlerUpdateAverias.getAveriasUpdated().size() > action_pos && action_pos >= 0  )
										{
												Averia averia = (Averia) handlerUpdateAverias.getAveriasUpdated().get(action_pos);
												doShowDAT(averia.getId());
										}
										else if( bKitsTipoShown && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos && action_pos >= 0  )
										{
												Averia averia = (Averia) handlerUpdateAverias.getAveriasUpdated().get(action_pos);
												doShowKitsTipoAverias(action_pos, averia.getId());
										}
										else if( bKitsManualShown && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos  && action_pos >= 0  )
										{
												Averia averia = (Averia) handlerUpdateAverias.getAveriasUpdated().get(action_pos);
												doShowManualKit(action_pos, averia.getId(), averia.getTipo().longValue());
										}
										else if( bTyresShown && handlerUpdateAverias.getAveriasUpdated() != null  && handlerUpdateAverias.getAveriasUpdated().size() > action_pos  && action_pos >= 0 )
										{
													Averia averia = (Averia) handlerUpdateAverias.getAveriasUpdated().get(action_pos);
												doShowActionTyres(action_pos, averia.getId());
										}
										else if( bUpdateActionStatus && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos && action_pos >= 0 )
										{
												bUpdateActionStatus = false;
												updateStatus(action_pos, "", newActionStatus, 0L, acceptance_contact_method);
										}
										else if( bActionInformationShown && handlerUpdateAverias.getAveriasUpdated() != null )
										{
												doShowActionInformation(action_pos);
										}
										else if( bPPSKitsShown && handlerUpdateAverias.getAveriasUpdated() != null && handlerUpdateAverias.getAveriasUpdated().size() > action_pos  && action_pos >= 0  )
										{
												// A positive action_id takes precedence over the id
												// read from the updated list. action_id must not be
												// null here, because unboxing a null Long throws.
												if( action_id > 0 )
												{
														doShowPPSKits(action_pos, action_id);
												}
												else
												{
													Averia averia = (Averia) handlerUpdateAverias.getAveriasUpdated().get(action_pos);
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
                            Averia averia = (Averia) handlerUpdateAverias.getAveriasUpdated().get(action_pos);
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
											Averia averia = (Averia) handlerUpdateAverias.getAveriasUpdated().get(action_pos);
											doShowWarehouseRequest(action_pos, averia.getId());
										}
									}
										else if( action_pos >= 0 )
										{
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
										
										// bCheckAveriaStatus is set by a successful validation, so
										// checkActions only runs after the save that validation
										// triggered.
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
										// The edited actions are handed to the main fragment. A
										// full reload happens only when the edit was marked as
										// finished.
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
										// The main fragment is flagged with bSendAll_refresh and
										// its elements reloaded.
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
									// The previous list objects are emptied before the fields are
									// replaced, so any other holder of those lists also sees them
									// as empty.
									ipvs_obligatorios.clear();
									ipvs_obligatorios = handlerValidarDatosRecepcion.getIpvs();
									// ipvs con fotos obligatorias sin cargar
									ipvs_photos.clear();
									ipvs_photos = handlerValidarDatosRecepcion.getIpvsPhoto();
									// ipvs con descripcion obligatoria sin rellenar
									ipvs_description.clear();
									ipvs_description = handlerValidarDatosRecepcion.getIpvsDescription();
									// Tyre data is only checked when the mandatory-fields
									// configuration requires it. The shown tyre fragment is cast
									// according to vehicle type, so the fragment class must match
									// the type. Trucks and trailers share ExMultiTyresFragment.
									if( Globals.getvExtensionMandatoryFields() != null )
									{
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
												if( ((WFWheel) reparation.getWheels().get(0)).getDepth() == 0 )
													reparation.setTyreDataFilled(false);
											}
										}
									}

									// If no mandatory-fields configuration exists, the fuel tank
									// check counts as passed.
									boolean fuel_tank = true; // assume it is ok

									// The last argument is true only when getvSecFuelTank() is 1
									// and the vehicle type id is not 2.
									if( Globals.getvExtensionMandatoryFields() != null )
										fuel_tank = reparation.checkMandatoryFields(ctx, reparation.getMatricula(), Globals.getvExtensionMandatoryFields(),
                                    ((Globals.getvSecFuelTank() == 1) && (reparation.getMatricula().getVehicleTypeId() != 2)));

									// The reception counts as validated only when no ipv is
									// missing mandatory data, photos or description, and the fuel
									// tank check passed.
									if( ipvs_obligatorios.size()<=0 && ipvs_photos.size()<=0 && ipvs_description.size()<=0 && fuel_tank )
									{
											reparation.getRecepcion().setValidada(true);
									}
									else
										reparation.getRecepcion().setValidada(false);

									BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

									// Runs before the mileage comparison below, which reads
									// reparation.getKm().
									if(fragment != null && fragment.getTag().equals("fragment-levels"))
											((ExLevelsFragment) fragment).getKm();

									if( previous_mileage > 0 && reparation.getKm() != null )
									{
										// The km value is truncated to an int. The flag is raised
										// only for a positive reading that is lower than the
										// previous one. For example, previous 120000 and entered
										// 119500 sets checkMileage. A zero reading never sets it,
										// and nothing here clears it.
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
											checkRunningHours = true;
                    }

                    boolean deliveryDate = true;
                    // The delivery date is only checked when it is mandatory and a date has been
                    // entered.
                    if(Globals.getvExtensionMandatoryFields() != null && reparation.delivery_date != ""
                            && Globals.getvExtensionMandatoryFields().getMandatory_delivery_date() == 1)
                    {
                        // The current time is divided by 1000 so it is in seconds when compared
                        // with the parsed delivery date.
                        if(Utils.checkDateValidity(new Date().getTime()/1000, Utils.getLongTimestampFromStringWithTime(reparation.delivery_date).longValue()))
                            deliveryDate = true;
                        else
                            deliveryDate = false;
                    }
                    // On a complete reception, the save is flagged so its completion runs
                    // checkActions. An invalid delivery date blocks the save and only shows a
                    // message.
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
                        canCloseReparation = false;
                        showWarnings();
                    }

								}
								else if(handler == handlerGetNewActions)
								{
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
                    lPuntosDesperfectos = handlerExtensionUpdateDamages.getDamagePoints();
                    // The damage list is stored even when no reparation is loaded.
                    if( reparation != null )
                        reparation.setDamages(lPuntosDesperfectos);

                    setDamagesHasChanged(false);

                    // Refresca el Fragment de Coche
                    BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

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
                        startActivityForResult(action_base_elements, 130);
                    }
                    // no tiene elementos
                    else
                    {
                        // A negative position means none was chosen, so the new action is placed
                        // at position 0.
                        if( action_pos_Ab < 0 )
                            action_pos_Ab = 0;

                        Averia averia = new Averia();
                        averia.setAveria(actionBaseElementDescription);
			averia.action_base_id = handlerGetActionBaseElements.action_base_id;
			averia.importer_id = handlerGetActionBaseElements.importer_id;
			averia.setTipo(selected_action_type_id);
			averia.setWorkshop_id(action_workshop_id);
			// Reset after use, so the workshop id applies to this one new action only.
			action_workshop_id = 0;

		  		// Fragment de Avisos
		  		final BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
		  		if(fragment != null && fragment.getTag().equals("fragment-main"))
				{
					// When no type was chosen, the type comes from the main fragment's type list,
					// but only if that list is not empty.
					if( averia.getTipo() == 0 )
					{
							ExMainFragment mainFragment = (ExMainFragment) fragment;
							if( mainFragment.listatipoaveria.size() > 0 )
									averia.setTipo(mainFragment.listatipoaveria.get(1).getId());
					}

					// The new action is added to reparation only while the main fragment is shown.
					// addAction below is called either way.
					reparation.getActions().add(averia);
		  			((ExMainFragment) fragment).setAveriasChanged(true);
				}

		  		addAction(averia);
                setDataHasChanged(true);
                    }
                }
				else if(handler == handlerGetActionsByStatus)
				{
					// The actions are kept both on the activity and on the reparation.
					this.actions = handlerGetActionsByStatus.actions;
					reparation.setActions(handlerGetActionsByStatus.actions);
				}
				else if(handler == handlerBranchVatTypes)
				{
					branchVatTypes = handlerBranchVatTypes.vats;
				}
        else if(handler == handlerAddAction)
        {
	    	    // After an action is added, the action list is fetched again.
	    	    reloadNewActions();
        }

            }
            else if(!handler.getCancelled())
            {
                this.hideLoading();

								if(handler == handlerUpdateReparation)
								{
									// The server rejected closing because of the delivery date, so
									// the local status goes back to 0 and the data is treated as
									// unchanged.
									if( handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("51002_DELIVERY_DATE_EARLIER_THAN_CURRENT_DATE") && handlerUpdateReparation.getReparation().getStatus().equals(1) )
									{
										reparation.setStatus(0);
										bDataHasChanged = false;

										Utils.showMessage(getString(R.string.title_warning_delivery_date_earlier_than_current_date), getString(R.string.title_ok), this);
									}
									else if( handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("73001_ACTION_TRACKING_OPENED") && handler.getField().equalsIgnoreCase("status") )
									{
										Utils.showMessage(getString(R.string.title_warning_action_tracking_opened), getString(R.string.title_ok), this);
										reparation.setStatus(0);
									}
									else if(handlerUpdateReparation.getReparation().getStatus().equals(1) )
									{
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
									// Status changes rejected because tracking is open or advisor
									// validation is pending clear the pending status update and
									// show a message.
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

								// Session errors send the user to Login, unless a logout is
								// already in progress.
								if( handler.getErrorMessage() != null )
								  if((handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") ||
                                handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED")) && !logout )
								  {
											Intent main = new Intent(this, Login.class);
											main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(main);
											finish();
									}

                // Clears the global logout flag when the logout request fails.
                if( handler == handlerLogout )
                    Globals.isLoginOut = false;

	                // Any error while saving or editing actions is reported as the
	                // maximum-description message.
	                if( handler.getErrorMessage() != null && (handler == handlerUpdateAverias || handler == handlerEditActions))
                    Utils.showMessage(getString(R.string.error_max_descrip_actions), getString(R.string.title_ok), this);
            }
            
            // Clears the field of whichever handler just finished, so a later result cannot match
            // a finished handler by identity. handlerGetChecklistReloadKits is not reset here.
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

            if( handler != handlerGetChecklistRA )
                this.hideLoading();
        }
    }
}
