package ifs.ra.activities;

import android.content.Intent;
import android.os.Bundle;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.CarFragment;
import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vat;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;

/**
 * Hosts one vehicle reception and opens its child screens (report, kits, comments, media, client
 * data) for a result. Each screen is tied to a fixed request code, and each open path checks a
 * flag to avoid a second launch.
 */
public class MainActivity extends BaseActivity implements SyncHandlerDelegate {

	private String sIdEmpresa;
	private String sIdReceptor;
	private String sMatricula;
	private String sNomUsuari;
	private String sTextLegal;
	private Vehicle mat_obj;
	public Recepcion recepcion;
	private Boolean bFirmaShown;
	private Boolean bKitsShown;
	private Boolean bClientDataShown;
	private ArrayList<Ipv> ipvs;
	private ArrayList<Ipv> ipvs_obligatorios;
	private ArrayList<Ipv> ipvs_photos;
	private ArrayList<Ipv> ipvs_description;
	private PrintConfig printConfig;
	private CarMailConfig carMailConfig;
	private boolean bShowDamageMedia;
	private boolean bShowDamageComments;
	boolean hasClientStatusDefaulter;
	boolean hasClientStatusDefaulterInsideRA;
	private ArrayList<Vat> branchVatTypes;

	private void showReport() {
		BaseFragment fragment = (BaseFragment) this.getFragmentManager().findFragmentById(R.id.container);

		// A repeat call does nothing while bFirmaShown is true, so a double tap opens only one
		// report. The flag is a boxed Boolean, so it must be assigned before this runs or unboxing
		// throws NullPointerException.
		if (!bFirmaShown) {
			bFirmaShown = true;

			// The reception is saved before the report reads from it, but only while it is still
			// editable.
			if (recepcion.isEditable())
				saveRecepcion(fragment, false);

			Intent firma = new Intent(MainActivity.this, Report.class);

			// Extras put straight on the intent and the entries in bFirma both reach Report.
			// bFirma is merged in at the end, so its keys win on a clash.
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
			// Sucio and Invierno are stored as ints; only 1 counts as true here. tyres_special
			// carries the raw Invierno value instead.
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
			// The tachograph date is shown only for trucks and buses.
			bFirma.putBoolean("visible_tachograph_date", mat_obj.getVehicleTypeId()==Globals.VEHICLE_TYPE_TRUCK || mat_obj.getVehicleTypeId()==Globals.VEHICLE_TYPE_BUS);
			bFirma.putLong("mechanic_id",recepcion.mechanic_id);
			bFirma.putLong("owner_id", mat_obj.getClientId());
			bFirma.putLong("workfile_id", recepcion.getWorkfileId());
			bFirma.putInt("read_only", mat_obj.getRead_only());

			// Bundle doubles cannot hold null, so a missing fluid or level reading is sent as -1.
			// Every block below uses the same sentinel, and Report must treat -1 as "not
			// recorded".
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

			// When the car fragment is on screen, damages come from its live state rather than the
			// stored reception, so unsaved edits reach the report. Otherwise an empty stored value
			// is passed on as an empty string.
			if(fragment != null && fragment.getTag().equals("fragment-car"))
				bFirma.putString("Desperfectos", ((CarFragment)fragment).getDesperfectosLow());
			else{if(recepcion.getDesperfectos().equalsIgnoreCase("")) bFirma.putString("Desperfectos",	"");else bFirma.putString("Desperfectos", recepcion.getDesperfectosLow());}
			
			// A null damage point list is reported as zero points.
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
			// Each flag is true only when the matching list of pending mandatory checklists is
			// empty. The three lists must be non-null here.
			bFirma.putBoolean("mandatory_checklists_answered", ipvs_obligatorios.size() == 0);
			bFirma.putBoolean("mandatory_checklists_photo_answered", ipvs_photos.size() == 0);
			bFirma.putBoolean("mandatory_checklists_description_answered", ipvs_description.size() == 0);
			bFirma.putBoolean("client_status_defaulter",hasClientStatusDefaulter);
			bFirma.putBoolean("client_status_defaulter_insideRA",hasClientStatusDefaulterInsideRA);

			// The payment method is cut to an int, then stored as a double, with -1 when absent.
			if(recepcion.payment_method==null)
			{
				bFirma.putDouble("payment_method", -1);
			}else{
				bFirma.putDouble("payment_method", recepcion.payment_method.intValue());
			}
			bFirma.putString("code", recepcion.code);
			bFirma.putInt("acceptance_contact_method", recepcion.acceptance_contact_method);

			firma.putExtra("subdivision_id", recepcion.subdivision_id);
			// Rental car data is attached only when it belongs to this reception's workfile, so
			// stale rental data from another workfile is not shown.
			if (mat_obj.getRentacar()!=null && mat_obj.getRentacar().getRentacar_workfile_id() == recepcion.getWorkfileId())
				bFirma.putParcelable("rentacar", mat_obj.getRentacar());
			bFirma.putShort("workfile_type", recepcion.workfile_type);
			bFirma.putBoolean("workfile_type_can_have_nor", recepcion.worfile_type_can_have_nor);
			bFirma.putLong("planning_column_id", recepcion.getPlanning_column_id());
			firma.putExtra("branchVatTypes", branchVatTypes);
			firma.putExtra("planningList", recepcion.getPlanningList());
			firma.putExtra("workshopList", recepcion.getBranchWorkshops());
			// Must stay after every bFirma put. Entries added to bFirma after this line would not
			// reach the intent.
			firma.putExtras(bFirma);
			// The result comes back to onActivityResult with request code 25.
			startActivityForResult(firma, 25);
		}
	}
	
	public void showkits(String ID_IPV_DETALLE){
		// As with the report, bKitsShown blocks a second launch until it is cleared. It is boxed
		// and must be non-null.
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
			// Kits gets the branch VAT list as reordered by Utils.setOrderVatForActionType for
			// action type 1.
			kits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, (long)1));
			startActivityForResult(kits, 23);
		}
	}

	public void showInfoDetalle(int pos, String s) {
		// Opens only while openfirst is true. It is a plain boolean that starts false, so it has
		// to be set before this can open anything.
		if (openfirst) {
			openfirst = false;
			Intent comen = new Intent(MainActivity.this, ifs.ra.activities.Informacion.class);
			comen.putExtra("COMEN", s);
			comen.putExtra("Position", pos);
			comen.putExtra("FINALIZADA", !recepcion.isEditable());

			startActivityForResult(comen, 8);
		}
	}
	private int damage_pos;
	private long damage_id;
	private String damage_obs;
	private boolean openfirst;
	/**
	 * The request is only stored and flagged here, then updateDamages runs. The screen itself
	 * opens in doShowInfoDamage, which clears the flag after launching.
	 */
	public void showInfoDamage(int pos, String s) {
		damage_pos = pos;
		damage_obs = s;
		bShowDamageComments = true;
		updateDamages(false);
	}
	/**
	 * Passes the position under "pos", not "Position" as showInfoDetalle does. Results return with
	 * code 83.
	 */
	public void doShowInfoDamage(int pos, String s) {
		Intent comen = new Intent(this, ifs.ra.activities.Informacion.class);
		comen.putExtra("COMEN", s);
		comen.putExtra("pos", pos);
		comen.putExtra("FINALIZADA", !recepcion.isEditable());

		startActivityForResult(comen, 83);
		bShowDamageComments = false;
	}

	public void showComments() {
		// Shares the openfirst guard with showInfoDetalle. While one of them has cleared it, the
		// other will not open either.
		if (openfirst) {
			openfirst = false;
			Intent comen = new Intent(MainActivity.this, CommentActivity.class);

			comen.putExtra("ref_id", recepcion.getWorkfileId());
			// Source 0 and the workfile id together tell CommentActivity which comments to load.
			comen.putExtra("source", (short) 0);
			comen.putExtra("branch_id", recepcion.getIdEmpresa());

			startActivityForResult(comen, 66);
		}
	}

	public void showInternalComments(String s) {
		Intent comen = new Intent(MainActivity.this, ifs.ra.activities.Informacion.class);
		comen.putExtra("COMEN", s);
		comen.putExtra("FINALIZADA", !recepcion.isEditable());
		comen.putExtra("title", getString(R.string.title_internal_comments));

		startActivityForResult(comen, 90);
	}

	/**
	 * Uses request code 54, the same code as the damage gallery. The result alone cannot tell the
	 * two sources apart, and the position extra has to do it.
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

		startActivityForResult(media, 54);
	}

	/**
	 * As with showInfoDamage, this only records the damage and the title and sets a flag before
	 * updateDamages. The gallery opens in doShowMediaDamage.
	 */
	public void showMediaDamage(int pos, Long id_damage, String damage_name) {
		damage_pos = pos;
		damage_id = id_damage;
		menu_title = damage_name;
		bShowDamageMedia = true;
		updateDamages(false);
	}
	private String menu_title;
	/**
	 * Clears bShowDamageMedia only after the launch call, so the flag stays set until the gallery
	 * has been requested.
	 */
	public void doShowMediaDamage(int pos, Long id_point, String damage_name) {
		Intent media = new Intent(this, MediaGallery.class);

		media.putExtra("infopicture", getinfopicture());
		media.putExtra("ref_id", id_point);
		media.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		media.putExtra("FINALIZADA", !recepcion.isEditable());
		media.putExtra("Position", pos);
		media.putExtra("title", damage_name);
		media.putExtra("source", Globals.MediaSource.Damages.Value);

		startActivityForResult(media, 54);
		bShowDamageMedia = false;
	}

	private void showClientData() {
		// Opens only for a plate that CheckValidData accepts and only once. With no vehicle loaded
		// nothing happens and bClientDataShown stays false, so a later call can still open it.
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
				// The vehicle id is sent as a string under this key.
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

				// A read-only vehicle locks both the client and the vehicle data, whatever the
				// reception state. Otherwise editing follows the reception, set through the bundle
				// that is merged in below.
				if (mat_obj.getRead_only() == 1) {
					infoclient.putExtra("readonly", true);
					infoclient.putExtra("readOnlyClient", true);
				} else
					bdatos.putBoolean("readonly", !recepcion.isEditable());

				infoclient.putExtra("marcas", Globals.getvBrands());
				// The bundle is merged last, so its "readonly" would replace one on the intent. In
				// the read-only branch it has none, so the intent flags stay in place.
				infoclient.putExtras(bdatos);

				startActivityForResult(infoclient, 21);
			}
		}
	}
}
