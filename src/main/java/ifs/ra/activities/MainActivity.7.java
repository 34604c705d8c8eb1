package ifs.ra.activities;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.CarFragment;
import ifs.ra.fragments.ChecklistFragment;
import ifs.ra.fragments.MainFragment;
import ifs.ra.fragments.MotoTyresFragment;
import ifs.ra.fragments.MultiTyresFragment;
import ifs.ra.fragments.RuedasFragment;
import ifs.ra.fragments.TractorTyresFragment;
import ifs.ra.obj.ActionBase;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.ReportMailConfig;
import ifs.ra.obj.TextoLegal;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Screen that holds the vehicle and reception being worked on and applies the results of the child
 * screens to them.
 */
public class MainActivity extends BaseActivity implements SyncHandlerDelegate {

	// Variables para controlar los dialogos de FIRMA
	public Recepcion recepcion;
	private ArrayList<PuntosDesperfectos> lPuntosDesperfectos;
	private boolean bDesperfectosHasChanged, bDataHasChanged;
	private boolean bAveriasHasChanged;
	private long id_schedule;
	private Boolean bFirmaShown, bKitsTipoShown, bKitsTipoAveriaShown, bKitsShown, bGaleriaShown, bRecorridoShown, bNivelesShown;
	public Boolean bOfertasShown;
	private Boolean bCustomnotificationShown, bClientDataShown, bRecepcionsShown, bAgendaReception, bKitsManualShown, bDeferredShown, bGTShown, bDATShown, bShowNegociacionReport;
	public Boolean bTyresShown;
	public Boolean bMediaShown, bActionInformationShown, bActionCampaignsShown, bPPSKitsShown, bMenuPricingKitsShown;
	private Boolean bActionSectionTypeShown;
	private SyncHandlerUpdateAverias handlerUpdateAverias;

	// Vehículo con el que estamos trabajando
	private Vehicle mat_obj;
	private boolean bSavingData, bShowDamageGT, bShowDamageDAT;

	// Varial empleada para cambiar el icono y poder así ocultar/mostrar el
	// menu
	private ImageView btnMain = null;

	// elementos del menu que necesitamos tener accesibles
	private TextView tvempresa, tvBrand, tvmodelo, tvmatricula, tvcliente;

	// Logout y cambio empresa
	private String sEmpresa, sIdEmpresa, sTextLegal;
	private Boolean logout;
	public boolean userIsInteracting, is600dp;
	private boolean openfirst, checkRunningHours;
	boolean checkMileage;
	public Boolean btnFirmaClick;
	private long previous_mileage;
	private ArrayList<TextoLegal> legalTexts;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This runs for every result before the per-code handling, using the current logout flag.
		Utils.checkResult(this, resultCode, logout); // Controlamos el resultado
														// recibido
		
		if ((resultCode == RESULT_OK || resultCode == RESULT_CANCELED) && bFirmaShown) {
			bRecorridoShown = false;
			btnFirmaClick = false;
			bGaleriaShown = false;
			bAgendaReception = false;
		}
		
		if (requestCode == 134) { // Notificaciones personalizadas
			bCustomnotificationShown = false;
		}
		else if (requestCode == 21) { // Nuevo cliente
			bClientDataShown = false;
			if (data != null) {
				Bundle cliente = data.getExtras();

				// The client id is only replaced when the key exists and is positive, so a
				// returned 0 keeps the id already on the vehicle.
				if (cliente.containsKey("client_id") && cliente.getLong("client_id") > 0) {
					Long id = cliente.getLong("client_id");
					mat_obj.setClientId(id);
				}
				// A missing key reads as 0, which selects the personal-client branch and keeps
				// both surnames. Any other type clears them.
				mat_obj.client_type = cliente.getShort("client_type");
				mat_obj.setFirstname(cliente.getString("vcf1"));
				if (mat_obj.client_type == 0) {
					mat_obj.setLastname(cliente.getString("vapellido1"));
					mat_obj.setSecondlastname(cliente.getString("vapellido2"));
				} else {
					mat_obj.setLastname("");
					mat_obj.setSecondlastname("");
				}
				mat_obj.setTelephone(cliente.getString("vTelefono"));
				// Only for these two DMS types does the client screen also return the plate, model
				// and damage URL. For them, the visible fragment gets the new URL and is reloaded.
				if (Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || 
						Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) {
					tvcliente.setText(cliente.getString("vcf1") + " " + cliente.getString("vapellido1"));
					mat_obj.setUrlDesperfectos(cliente.getString("url_damages"));
					mat_obj.setModelId(cliente.getLong("vModelId"));
					// An empty year is stored as 0. Any other value must be a decimal integer,
					// because parseInt throws on null or on text that is not a number.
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
				// A brand id of 0, or a missing key, leaves the current brand id untouched.
				if(cliente.getLong("vBrandId") != 0){
					mat_obj.setBrandId(cliente.getLong("vBrandId"));
				}
				// Timestamps of 0 or less mean no date and leave the current value in place. The
				// production date below is the exception, because it is converted even when it is
				// 0.
				long license_plate_date = cliente.getLong("license_plate_date");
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

				checkOCWVisibility();
			}

		}
		else if (requestCode == 25) { // Regresamos de firmar
			// Without a connection, nothing from the signature result is applied, and only the
			// button state is reset.
			if (Utils.checkInternetConnection(this) == false) {
				Utils.showMessage(getString(R.string.title_no_connection_data_check_connection), getString(R.string.title_ok), this);
				btnFirmaClick = false;
			} else if (data != null) {

				// Obligamos a enviar mail puesto que se ha generado la firma
				if(resultCode == RESULT_OK){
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
					// payment_method arrives as a double, and -1 means no method, which is stored
					// as null. Any other value is cut to an int, so 3.0 becomes 3. A missing key
					// reads as 0.0 and is stored as method 0, not null.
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
					// NOR is only overwritten when a DMS or an order generator is configured and
					// the returned value is not empty, so an empty NOR never clears the stored
					// one.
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
					// The connection is checked again before saving with mail. Without it, the
					// data stays in memory and is only shown as not sent.
					if (Utils.checkInternetConnection(this) == false) {
						Utils.showMessage(getString(R.string.title_no_connection_data_check_connection), getString(R.string.title_ok), this);
					} else {
						saveRecepcion(true, getString(R.string.title_sending_email), fragment, false);
					}

					// The flag must be read before the next line clears the signature, because it
					// decides below whether the poll or the rent-a-car step follows. A non-empty
					// signature leads to checkPoll, and an empty or null one leads to
					// checkRentacar.
					boolean b = this.recepcion.getFirma() != null && !this.recepcion.getFirma().isEmpty();
					// The signature is dropped from the in-memory reception after the save call
					// has been made with it, so later saves made from this object carry an empty
					// signature.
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
					// Damage text is only replaced when it is not empty, and only then is the
					// damage data flagged for saving.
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
		else if (requestCode == 6) { // Regresamos de introducir matricula

			bRecepcionsShown = false;
			if (data != null) {
				Bundle extras = data.getExtras();

				String accion = extras.getString("accion");
				bAgendaReception = extras.getBoolean("agenda");

				// Recogemos la empresa
				String id = extras.getString("IDEMPRESA");
				// The company only changes when the id is not empty and not "0", and the action is
				// not "0".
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
						finish(); // Destruimos la actividad
					}
				} else if (accion != null && accion.compareTo("goToExScheduler") == 0) { // ir a Exscheduler
					Intent myIntent = new Intent(this, ExScheduler.class);
					Bundle bundle = new Bundle();
					bundle.putString("IDUSUARIO", Globals.getvUserID());
					bundle.putString("IDEMPRESA", String.valueOf(Globals.getvCompanyId()));
					// This needs at least one company in the global list, because get(0) throws on
					// an empty list.
					Empresa comp = Globals.getvCompanies().get(0);
					bundle.putString("NOMBREEMPRESA", comp.getNombre());
					bundle.putString("DIRECCIOEMPRESA", comp.getDireccion() + "\n" + comp.getCp() + " " + comp.getPoblacion() + "\n" + comp.getProvincia() + "\n" + comp.getTelefono() + "\n");
					bundle.putString("MAIL", "");
					myIntent.putExtra("empreses",Globals.getvCompanies());
					// user name
					bundle.putString("NOMBRE", Globals.getvUser());

					// The progress dialog is dismissed before finishing so that it is not left
					// attached to a closing window.
					if (Utils.checkActivityIsFinishing(this) == false && progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					startActivity(myIntent);
					finish();
				} else { // Nos estamos fijando en una matrícula
					Vehicle vehicle = null;
					if (extras.getParcelable("matricula") != null && accion != null && !accion.equalsIgnoreCase("0")) {

						vehicle = extras.getParcelable("matricula");
						// Only a vehicle with a positive id is taken as the current one, and its
						// previous mileage is kept for later checks.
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

					// vehicle is only non-null when accion was non-null at the check above, so
					// accion can be compared without a null test inside this block.
					if (vehicle != null && vehicle.getId() > 0) {

						// Eliminamos si existe información de los que se
						// nos indica
						ArrayList<String> eliminadas = extras.getStringArrayList("deleted");
						if (eliminadas != null) {
							for (int i = 0; i < eliminadas.size(); i++) {
								String idTemp = eliminadas.get(i);
								// The loop walks backwards so that removing index j does not shift
								// entries that have not been checked yet. Every reception whose id
								// matches, ignoring case, is removed, not just the first one.
								for (int j = mat_obj.getRecepciones().size() - 1; j >= 0; j--) {
									Recepcion recTemp = mat_obj.getRecepciones().get(j);
									if (recTemp.getId().equalsIgnoreCase(idTemp)) {
										mat_obj.getRecepciones().remove(j);
									}
								}
							}
						}

						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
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
						// "+" creates a new reception and reads its creation options from the
						// extras. Any other value is treated as the id of an existing reception.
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

					// This comparison runs whether or not a vehicle was loaded, so accion must be
					// present in every plate result that carries data.
					if (accion.compareTo("0") == 0) { // Se vuelve a
														// mostrar el lastview

						toggleViews(true);
					}

				}
				// Brand colours are reapplied after every plate result that carries data,
				// including logout and the scheduler jump.
				loadBrandColors();
				setBrandColor();
				btnFirmaClick = false;

			} else {
				btnFirmaClick = false;
			}

		}
		else if (requestCode == 3) { // Regresamos de seleccionar las ofertas
			bOfertasShown = false;
			if (data != null) {
				Bundle oferta = data.getExtras();
				if (oferta != null) {
					String seleccionar = oferta.getString("Ofertas");
					boolean fromAverias = oferta.getBoolean("fromAverias");

					// The header offers flag is only updated from the general offers menu, not
					// when the offers belong to an action.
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

						// A null list is treated as empty, so the loop below does nothing.
						int length = listOffers != null ? listOffers.size() : 0;


						// Con los datos obtenidos del formulario actualizamos los valores puestos por el usuario
						for (int i = length - 1; i >= 0; i--) {

							Oferta temp = listOffers.get(i);

							// Buscamos el Oferta seleccionado por el usuario en el listado general para poder saber el valor actual que tenemos
							Oferta originalOffer = null;
							int posOriginal = -1;
							// An offer matches only when both its id and its importer are equal.
							// The search is repeated for each returned offer, so earlier removals
							// do not leave a stale index.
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
									// An offer set to 0 units is removed from the action after its
									// units are written.
									recepcion.getAverias().get(pos).getOffers().remove(posOriginal);
								}

							} else if (temp.getUnidades() > 0) { // Si hemos añadido unidades
								// Es un Oferta nuevo, lo añadimos al listado

								if (isUnnamed(pos)) { // Si la avería de momento está vacia, aprovechamos para darle un nombre
									// The name is taken from the first returned offer, which is
									// not always the one being added.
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
						// The flag may already be true from earlier changes, so a save can happen
						// even when this result changed nothing.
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
		else if (requestCode == 29 || requestCode == 10) {
			bRecorridoShown = false;
			btnFirmaClick = false;
			bGaleriaShown = false;
			bAgendaReception = false;
		}
		else if (requestCode == 23) { // Regresamos de seleccionar los kits
			bKitsShown = false;
			if (resultCode == RESULT_OK && this.recepcion.isEditable()) {
				// With RESULT_OK, the result must carry extras, because they are read without a
				// null test.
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
		else if (requestCode == 66) { // Comentarios de la recepción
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
		else if (requestCode == 28) {
			openfirst = true;
			if (data != null) {
				BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (fragment != null && fragment.getTag().equals("fragment-main")) { // Estamos en la opción principal
					((MainFragment) fragment).openSpeakDialog(data);
				}
			}
		}
		else if (requestCode == 83) { // Regresamos de las observaciones de un desperfecto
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
		else if (requestCode == 27) { // Regresamos de seleccionar los kits de tipo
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
						// TIPO picks the header flag to update: 1 for general kits, 2 for damage
						// kits and 3 for tyre kits. Other values change nothing.
						case 1: // Nos encontramos en el formulario principal
							// Actualizamos la cabecera de la recepción
							if (seleccionar != null && seleccionar.equalsIgnoreCase("T")) {
								this.recepcion.setGeneralKitsSelected(1);
							} else {
								this.recepcion.setGeneralKitsSelected(0);
							}
							break;
						case 2: // Nos encontramos en el formulario de desperfectos
							// The damage kits flag is only updated when the screen asks for a
							// refresh.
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
											// The damage point whose id equals the action's ref_id
											// has its kits mark cleared, and only the first match
											// is changed.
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
										// This sets the kits mark on the damage point linked to
										// the action when a kit is added.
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
						
						// A kit selection tied to a damage (damage_id above 0) also forces the
						// actions to be saved.
						if (kits.containsKey("added_action") || Globals.getvMandatoryActions() == 1 || damage_id > 0) {
							bAveriasHasChanged = true;
							saveActionShowKits(-1);
						}
					}
					// When damage_id is positive, KITS must be present, because it is compared
					// without a null test. Here the damage kits flag can only be set to 1, never
					// cleared.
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
				// refresh stays false when the result has no extras.
				reloadIpvsKits(refresh);
			}
			
			btnFirmaClick = false;
		}
		else if (requestCode == 31) { // Regresamos de los niveles
			bNivelesShown = false;
			if (data != null) {
				Bundle niveles = data.getExtras();

				if (niveles != null) {

					// Each level follows the same rule: a negative value means not measured and is
					// stored as null, and any other value is kept as is. For example, -1 becomes
					// null and 0.5 stays 0.5. A missing key reads as 0.0 and is stored as 0.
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
					// Levels are only saved for a reception that already has an id and can be
					// edited. Otherwise they stay in memory only.
					if (recepcion != null && !recepcion.getId().equalsIgnoreCase("") && this.recepcion.isEditable()) {
						bDataHasChanged = true;
						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						saveRecepcion(fragment, false);
					}
				}
			}
		}
		else if (requestCode == 35) {
			// The steps after this screen run in a fixed order: mileage first, then running hours,
			// then negotiation, and otherwise the report.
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
		else if (requestCode == 40) { // Regresamos de la negociación
				// Only an OK result flags the negotiation report. The actions sync starts whatever
				// the result was.
				int result = RESULT_OK;
				if (resultCode == result){
					bShowNegociacionReport = true;
				}

				handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
				handlerUpdateAverias.setId_ra_recepcion(this.recepcion.getId());
				// The planning list is only passed to the sync when it has entries.
				if (this.recepcion.getPlanningList() != null && this.recepcion.getPlanningList().size() > 0)
					handlerUpdateAverias.setPlanningList(this.recepcion.getPlanningList());
				handlerUpdateAverias.start();
		}
		else if (requestCode == 39) { // Regresamos de seleccionar los kits manuales de una avería
			if (resultCode == RESULT_OK) {
				if(data != null){
					Bundle bundle = data.getExtras();
					if(bundle != null){
						int pos =  bundle.getInt("pos");
						ArrayList<KitManual> listManual = (ArrayList<KitManual>) bundle.getSerializable("kitsmanual");
						BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
						if (fragment != null && fragment.getTag().equals("fragment-main")) { // Estamos en la opción principal

							String accion = bundle.getString("accion");

							// With "CLEAR", the manual kits are removed before the fragment
							// update. accion must be present in the result.
							if (accion.contentEquals("CLEAR")) {
								recepcion.getAverias().get(pos).setKitsManual(null);
							}

							// Refrescamos la información de la avería con los nuevos kits manuales seleccionados
							((MainFragment) fragment).updateAveries(pos, listManual);
						}
						
						// An unnamed action needs at least one returned manual kit, because the
						// name is taken from the first one.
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
		else if (requestCode == 45) { // Seleccionar las ruedas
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
		else if (requestCode == 46) {
			bDeferredShown = false;
			userIsInteracting = false;
			if (data!=null){
				Bundle defer = data.getExtras();
				if (defer!=null){
					// Offers and tyres set their header flag from the counts. A kits count above 0
					// only triggers a reload and never clears anything.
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
		else if(requestCode == 56){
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

							// "CLEAR" removes both the estimate and the set from the action. The
							// action list is reloaded further down in that case.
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
							// An unnamed action needs the returned set, because its description
							// becomes the name.
							String avenom = wfgt.getDescription();
							setAveriaName(pos, avenom);
						}
					}
				}
				else{
					Bundle bundle = data.getExtras();
					if(bundle != null) {
						int pos = bundle.getInt("pos");
						// On cancel, an action with no name never got a set, so it is deleted.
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
		else if(requestCode == 96){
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
						// On cancel, an action with no name never got a set, so it is deleted.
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
		else if(requestCode == 65){
			checkRentacar();
		}
		
		else if(requestCode == 93){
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
		else if(requestCode == 98){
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
							// The first campaign names an unnamed action. campaigns must be
							// non-null here.
							if(isUnnamed(pos) && campaigns.size() > 0){
								setAveriaName(pos, campaigns.get(0).getCampana());
							}
							
							// An action that still has no name after the campaign step is deleted
							// and the list reloaded.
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
		else if(requestCode == 122){
			
			// A non-editable reception makes this return before the flag resets at the end of the
			// branch. In that case btnFirmaClick and bActionSectionTypeShown keep their current
			// values.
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
						// The position is checked against the list size before use, so a stale
						// position leaves the reception unchanged.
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
		else if(requestCode == 123){
			loadReceptions();
		}
		else if(requestCode == 130){

			// As with 122, a non-editable reception returns here and nothing from the result is
			// applied.
			if(!this.recepcion.isEditable()){
				return;
			}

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
	
		else if(requestCode == 102){
			// This branch reads the extras without a null test, so the screen must always return
			// data.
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
		else if(requestCode == 124){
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
		else if(requestCode == 54){ // Regresamos de los archivos multimedia de un kit o desperfecto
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
		else if(requestCode == 55){
			bMediaShown = false;

			// This branch reads the extras without a null test, so the screen must always return
			// data.
			Bundle extras = data.getExtras();
			int id = extras.getInt("media");
			int pos = extras.getInt("position");

					BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
					if (fragment != null && fragment.getTag().equals("fragment-main")) { // Estamos en la opción principal
						// A media count above 0 marks the action as having media, and 0 clears the
						// mark. A negative count or position leaves it unchanged.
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
}
