/*
 * Fetches one workfile from the server and turns the JSON reply into the app's model objects.
 * fillRequestParams asks for the "INFO" operation on the id given through setId. processJSON reads
 * the reply's "result" object into a new Recepcion, Reparation, Vehicle and Client, plus a family
 * of lists split into accepted, deferred and rejected entries. Those lists are fields reused
 * across calls: processJSON empties them in place and refills them from the reception object, the
 * last extension entry and each action, so a caller holding a list sees it change. Callers read
 * the outcome through the getters and public fields once processJSON returns true.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.Client;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Media;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.WFGT;

import java.util.ArrayList;

/**
 * Each instance serves one workfile id at a time. Every processJSON call overwrites the state
 * below, so a second reply parsed on the same instance replaces the first, except for the few
 * fields that are only written when their key is present.
 */
public class SyncHandlerGetWorkfileInfo extends SyncHandler {
	
	//private variables
	private Recepcion reception;
	/**
	 * A new Reparation is created on every processJSON call. It gets the top-level status and
	 * tachograph date and, when an extension entry exists, that entry's id, tyre type, kms and
	 * level readings.
	 */
	private Reparation reparation;
	/**
	 * Holds the vehicle data read from the top level of the reply: brand id and colour, model
	 * codes, VIN, fleet flags, dates and type id. The plate text and brand name go to the
	 * reception instead.
	 */
	private Vehicle matricula;
	/**
	 * Holds the client contact data read from the top level. The client id and display name are
	 * stored on the reception, not here.
	 */
	private Client cliente;
	/**
	 * This is the workfile id sent as "id" in the request. It must be set with setId before the
	 * request is built, otherwise the long default of 0 is sent.
	 */
	private long id;
	
	/**
	 * Accepted standard kits come from the reception's "kits" array and from each action's "kits".
	 * Like every list here, it is cleared in place rather than replaced, so the list object a
	 * caller got from getKits stays the one being filled.
	 */
	private ArrayList<KitTipo> kits = new ArrayList<KitTipo>();
	/**
	 * Deferred kits come from the reception, from each action and from the source object's own
	 * "kits_deferred". This list is not emptied when an extension entry takes over, so items from
	 * later passes are appended after the reception ones.
	 */
	private ArrayList<KitTipo> kits_deferred = new ArrayList<KitTipo>();
	private ArrayList<KitTipo> kits_rejected = new ArrayList<KitTipo>();
	/**
	 * Manual kits are filled only inside actions for the accepted list. The deferred and rejected
	 * lists also get entries listed directly on the source object. The early reception pass never
	 * reads manual kits.
	 */
	private ArrayList<KitManual> kitsmanuals = new ArrayList<KitManual>();
	private ArrayList<KitManual> kitsmanuals_deferred = new ArrayList<KitManual>();
	private ArrayList<KitManual> kitsmanuals_rejected = new ArrayList<KitManual>();
	/**
	 * The tyre lists mirror the kit lists: accepted, deferred and rejected. They are filled from
	 * the reception, from each action and, for the deferred and rejected lists, from the source
	 * object as well.
	 */
	private ArrayList<Tyre> tyres = new ArrayList<Tyre>();
	private ArrayList<Tyre> tyres_deferred = new ArrayList<Tyre>();
	private ArrayList<Tyre> tyres_rejected = new ArrayList<Tyre>();
	/**
	 * The offer lists follow the same three-way split and the same sources as the tyre lists.
	 */
	private ArrayList<Oferta> offers = new ArrayList<Oferta>();
	private ArrayList<Oferta> offers_deferred = new ArrayList<Oferta>();
	private ArrayList<Oferta> offers_rejected = new ArrayList<Oferta>();
	/**
	 * Holds one Averia per element of the source object's "actions". The Averia keeps only its id,
	 * type and description; the items nested in the action are spread into the shared lists above.
	 */
	private ArrayList<Averia> actions = new ArrayList<Averia>();
	/**
	 * Campaigns come from the source object's "campanas" array. The list is cleared only when a
	 * source object exists, so a call that returns false leaves the previous call's campaigns in
	 * place.
	 */
	private ArrayList<Campana> campanas = new ArrayList<Campana>();
	/**
	 * Media is gathered from the reception, the last extension entry and every action. It is the
	 * one accepted list kept when an extension entry is chosen as the source.
	 */
	private ArrayList<Media> medias = new ArrayList<Media>();
	/**
	 * Estimate rows come from each action's "gt_estimate" arrays. These three lists are public and
	 * are filled and cleared through the fields directly, with no getters or setters.
	 */
	public ArrayList<WFGT> wfgts = new ArrayList<WFGT>();
	public ArrayList<WFGT> wfgts_deferred = new ArrayList<WFGT>();
	public ArrayList<WFGT> wfgts_rejected = new ArrayList<WFGT>();
	
	/**
	 * Only stored by setPrinterConfig and returned by getPrinterConfig; processJSON never touches
	 * it, so it stays null until set.
	 */
	private PrintConfig printConfig;

	/**
	 * Set from the top-level "iva" only when that key is present and only on the path that returns
	 * true. Otherwise it keeps null or whatever an earlier call stored.
	 */
	public Double vat = null;
	/**
	 * Set from "branch_subdivision_id" under the same conditions as vat. Otherwise it keeps 0 or
	 * an earlier call's value.
	 */
	public long subdivision_id = 0;
	/**
	 * Read from "value" inside a "wf_tax" object, first on the reception object and then on the
	 * last extension entry, so the extension value wins when both exist. For example, reception
	 * 21.0 and extension 10.0 leave 10.0. It is never reset, so a reply with neither keeps the
	 * previous total.
	 */
	public Double totalTax = 0d;

	//constructors & initializers
	public SyncHandlerGetWorkfileInfo(Context context, SyncHandlerDelegate delegate) {
		// Passes context and delegate straight to the base handler. The workfile id still has to
		// be set with setId before the request goes out.
		super(context, delegate);
	}

	//overriden methods
    @Override
	protected void fillRequestParams(ObjectMapper om, ObjectNode operation_params) {
		// The base parameters go in first so the two puts below override any "operation" or "id"
		// the base wrote, since ObjectNode.put replaces an existing key.
		super.fillRequestParams(om, operation_params);
		operation_params.put("operation", "INFO");
		// Sends the value held by the id field, which is 0 when setId was never called.
		operation_params.put("id", this.getId());
	}

	/**
	 * Parses the reply in a fixed order. First come the header objects, then the lists from a
	 * nested reception object, then the last extension entry. Next come the checklists, actions
	 * and remaining lists from the source object chosen by the three cases below, and finally vat
	 * and subdivision. It returns false only when no source object is found, by which point the
	 * header objects have already been replaced and the lists cleared.
	 */
	@Override
	protected boolean processJSON(JsonNode json) {
		// The reply must carry a "result" member, because root is used below without a null check.
		JsonNode root = json.get("result");
		
		//Extract reception data
		JsonNode recepcion = null;
		//Json data is allocated
		reception = new Recepcion();
		// These are new objects on every call, so references a caller took after an earlier call
		// keep the old data while the getters return the new objects.
		reparation = new Reparation();
		matricula = new Vehicle();
		cliente = new Client();
		// When there is no nested "reception" object, the root is read in its place, so the
		// reception keys below work for either shape of reply.
		if (root.has("reception")) {
			recepcion = root.get("reception");
		}
		else
		{
			recepcion = root;
		}
		// The reception id is kept as a string, while the workfile id read from root is an int.
		reception.setId(this.stringFromJSON("id", recepcion));
		reception.setTipoHoja(this.stringFromJSON("tipohoja", recepcion));
		reception.setKeytag(this.stringFromJSON("keytag", recepcion));
		reception.setWorkshopId(this.intFromJSON("workshop_id", recepcion));
		// Workfile id, receptor user and status are read from root even when a nested reception
		// object exists. The status is stored on the reparation, not on the reception.
		reception.setWorkfileId(this.intFromJSON("workfile_id", root));
		reception.setIdReceptor(this.longFromJSON("user_id", root));
		reparation.setStatus(this.intFromJSON("status", root));
		reception.setNor(this.stringFromJSON("nor", recepcion));
		reception.setSubstitucion(this.intFromJSON("replacement_vehicle", recepcion));
		reception.setKms(this.stringFromJSON("kms", recepcion));
		reception.setCombustible(this.stringFromJSON("fuel", recepcion));
		reception.setSucio(this.intFromJSON("sucio", recepcion));
		this.stringFromJSON("fecha_inicio", recepcion);
		String fechafin = this.stringFromJSON("fechafin", recepcion);
		// The reception's date field is filled from "fechafin".
		reception.setFecha(fechafin);
		String delivery_date = this.stringFromJSON("delivery_date", recepcion);
		// This delivery date is provisional: the top-level "delivery_date" read below is set on
		// the same field and replaces it.
		reception.setFechaEntrega(delivery_date);
		reception.setInvierno(this.intFromJSON("invierno", recepcion));
		reception.setClientWaiting(this.intFromJSON("client_waiting", recepcion));
		reception.setAgreementNumber(this.stringFromJSON("agreement_number", recepcion));
		// Only the reception-level tax is read here; the last extension entry may replace it later
		// in the method.
		if (recepcion.has("wf_tax")) {
			totalTax = this.doubleFromJSON("value", recepcion.get("wf_tax"));
		}
		//Extract taller data
		reception.setIdEmpresa(this.longFromJSON("branch_id", root));
		reception.setNomEmp(this.stringFromJSON("branch_name", root));
		reception.setDireccioEmp(this.stringFromJSON("branch_address", root));
		reception.setPoblacioEmp(this.stringFromJSON("branch_city", root));
		reception.setCPEmp(this.stringFromJSON("branch_postalcode", root));
		reception.setProvinciaEmp(this.stringFromJSON("branch_state", root));
		reception.setTelefonEmp(this.stringFromJSON("branch_telephone", root));
		reception.setCifEmp(this.stringFromJSON("branch_idnumber", root));
		reception.setWebEmp(this.stringFromJSON("branch_web", root));
		reception.setCompanyTimetable(this.stringFromJSON("branch_timetable", root));
		//Extract dealer data
		reception.setRecepcionista(this.stringFromJSON("advisor", root));
		reception.user_mail = this.stringFromJSON("advisor_mail", root);
		String fechaentega = this.stringFromJSON("delivery_date", root);
		// This overwrites the delivery date set from the reception object above. When the root has
		// the key, the root value is the one kept.
		reception.setFechaEntrega(fechaentega);
		reception.setIdCliente(this.longFromJSON("client_id", root));
		reception.setClient(this.stringFromJSON("client", root));
		reception.setMatricula(this.stringFromJSON("plate", root));
		reception.setBrand(this.stringFromJSON("brand", root));
		// The brand id goes to the vehicle while the brand name went to the reception, so the two
		// brand values end up on different objects.
		matricula.setBrandId(this.longFromJSON("brand_id", root));
		// Brand colour is set only when the key is present, so a fresh Vehicle keeps its own
		// default otherwise.
		if (root.has("brand_color")) {
			matricula.setBrandColor(this.stringFromJSON("brand_color", root));
		}
		// The client's tax number comes from "client_id_number", which is separate from the
		// numeric "client_id" stored on the reception.
		cliente.setVat_number(this.stringFromJSON("client_id_number", root));
		cliente.setCity(this.stringFromJSON("city", root));
		cliente.setTelephone(this.stringFromJSON("telephone", root));
		cliente.setMobile(this.stringFromJSON("mobile", root));
		cliente.setAddress(this.stringFromJSON("address", root));
		cliente.setAddress_extension(this.stringFromJSON("address_extension", root));
		cliente.setCp(this.stringFromJSON("postal_code", root));
		cliente.setMail(this.stringFromJSON("mail", root));

		matricula.setTechicalModel(this.stringFromJSON("technical_model", root));
		matricula.setColor(this.stringFromJSON("color", root));
		matricula.setVin(this.stringFromJSON("vin", root));
		matricula.setMotorCode(this.stringFromJSON("motor_code", root));
        // year and jsonFleet are plain locals. jsonFleet is reused for three unrelated integers
        // (fleet, spare tyre and vehicle type id), and each one is passed on before the next read.
        int year = this.intFromJSON("model_year", root);
		matricula.setModelYear(year);
        int jsonFleet = this.intFromJSON("fleet", root);
        matricula.setFleet(jsonFleet);
        jsonFleet = this.intFromJSON("spare_tyre", root);
		matricula.setSpareTyre(jsonFleet);
		jsonFleet = this.intFromJSON("vehicle_type_id", root);
		matricula.setVehicleTypeId(jsonFleet);
		// oficial is the one field in the header read through booleanFromJSON.
		matricula.setOficial(this.booleanFromJSON("oficial", root));
		// The plate date arrives as a number and is stored as the string that
		// Utils.getStringDateFromTimestamp makes of it.
		long licenseplate = this.longFromJSON("license_plate_date", root);
		matricula.setPlateDate(Utils.getStringDateFromTimestamp(licenseplate));
		matricula.setItv(this.stringFromJSON("itv", root));
		matricula.setTachograph_date(this.stringFromJSON("tachograph_date", root));

		reception.setImporterId(this.intFromJSON("importer_id", root));

		// The same tachograph date string is stored on both the vehicle and the reparation.
		reparation.setTachograph_date(this.stringFromJSON("tachograph_date", root));

		reception.setModel(this.stringFromJSON("model", root));

		// Front and rear tyre sizes are read from root onto the reception. Width, aspect ratio and
		// diameter are ints; load index, speed rating and brand are strings.
		reception.setTyreWidth(this.intFromJSON("tyre_width", root));
		reception.setTyreAspectRatio(this.intFromJSON("tyre_aspect_ratio", root));
		reception.setTyreDiameter(this.intFromJSON("tyre_diameter", root));
		reception.setTyreLoadIndex(this.stringFromJSON("tyre_load_index", root));
		reception.setTyreSpeedRating(this.stringFromJSON("tyre_speed_rating", root));
		reception.setTyreBrand(this.stringFromJSON("tyre_brand", root));
		reception.setRearTyreWidth(this.intFromJSON("rear_tyre_width", root));
		reception.setRearTyreAspectRatio(this.intFromJSON("rear_tyre_aspect_ratio", root));
		reception.setRearTyreDiameter(this.intFromJSON("rear_tyre_diameter", root));
		reception.setRearTyreLoadIndex(this.stringFromJSON("rear_tyre_load_index", root));
		reception.setRearTyreSpeedRating(this.stringFromJSON("rear_tyre_speed_rating", root));
		reception.setRearTyreBrand(this.stringFromJSON("rear_tyre_brand", root));
		
		// Empties every accepted, deferred and rejected list in place before any is refilled, so a
		// second call does not append to the first call's items. Campaigns and checklists are not
		// cleared here; they are reset later, only on the path that finds a source object.
		clearAllElements();
		//Extract Kits
		JsonNode root_kits_albaran = null;

		// Only a nested "reception" object is scanned for item arrays here. A reply without one
		// skips this whole block, unlike the field reads above, which fall back to root.
		if (root.has("reception")) {
			root_kits_albaran = root.get("reception");
		}
		if (root_kits_albaran != null) {
			JsonNode jsontmp = null;
			if (root_kits_albaran.has("kits")) {
				
				// Jackson iterates the elements of an array node, so each element of "kits"
				// becomes one KitTipo appended in reply order.
				jsontmp = root_kits_albaran.get("kits");
				for (JsonNode check: jsontmp) {
					KitTipo kittipo = new KitTipo();
					kittipo.setId(this.longFromJSON("id", check));
					kittipo.setCodigo(this.stringFromJSON("code", check));
					kittipo.setDescorta(this.stringFromJSON("description", check));
					kittipo.setLargeDescription(this.stringFromJSON("large_description", check));
					// pvp, offer_price, op_price and ref_price are read as strings and converted
					// by Utils.parseDouble. The tyres and offers below read their prices through
					// doubleFromJSON instead.
					Double tmpValue = Utils.parseDouble(this.stringFromJSON("pvp", check));
					Double tmpOferta = Utils.parseDouble(this.stringFromJSON("offer_price", check));
					kittipo.setPvp(tmpValue);
					kittipo.setPvpOferta(tmpOferta);
					kittipo.setUnidades(this.intFromJSON("units", check));
					kittipo.setTipo(this.intFromJSON("type", check));
					kittipo.setEstado(this.intFromJSON("status", check));
					// Discount and final amount are doubles, and the sale date stays a string, as
					// it does for every item kind in this method.
					kittipo.setDescuento(this.doubleFromJSON("discount", check));
					kittipo.setImporteFinal(this.doubleFromJSON("final_amount", check));
					kittipo.setFechaVenta(this.stringFromJSON("sale_date", check));
					kittipo.setIdRechazo(this.intFromJSON("id_rejection", check));
					kittipo.setIdAveria(this.intFromJSON("id_averia", check));
					// The damage type falls back to the kit's own "type" when "tipo_averia" is
					// missing. So a kit with type 3 and no tipo_averia gets 3 in both fields,
					// while one with type 3 and tipo_averia 5 keeps 5.
					if (!check.has("tipo_averia")) {
						kittipo.setTipoAveria(this.intFromJSON("type", check));
					}else{
						kittipo.setTipoAveria(this.intFromJSON("tipo_averia", check));
					}
					// The importer id is read as a long for kits, but as an int for tyres.
					kittipo.setImportador(this.longFromJSON("importer_id", check));
					Double opPrice = Utils.parseDouble(this.stringFromJSON("op_price", check));
					Double refPrice = Utils.parseDouble(this.stringFromJSON("ref_price", check));
					kittipo.setOpPrice(opPrice);
					kittipo.setRefPrice(refPrice);
					// vat_id and vat_value are public fields on the kit, assigned directly rather
					// than through setters.
					kittipo.vat_id = this.longFromJSON("vat_type_id", check);
					kittipo.vat_value = this.doubleFromJSON("vat_value", check);

					// The kit is appended through the getter, so a list installed with setKits is
					// the one that receives it.
					getKits().add(kittipo);
				}
			}
			//Extraer Kits en Albaran
			if (root_kits_albaran.has("kits_deferred")) {
				jsontmp = root_kits_albaran.get("kits_deferred");
				for (JsonNode check: jsontmp) {
					KitTipo kittipo = new KitTipo();
					kittipo.setId(this.longFromJSON("id", check));
					kittipo.setCodigo(this.stringFromJSON("code", check));
					kittipo.setDescorta(this.stringFromJSON("description", check));
					kittipo.setLargeDescription(this.stringFromJSON("large_description", check));
					Double tmpValue = Utils.parseDouble(this.stringFromJSON("pvp", check));
					Double tmpOferta = Utils.parseDouble(this.stringFromJSON("offer_price", check));
					kittipo.setPvp(tmpValue);
					kittipo.setPvpOferta(tmpOferta);
					kittipo.setUnidades(this.intFromJSON("units", check));
					kittipo.setTipo(this.intFromJSON("type", check));
					kittipo.setEstado(this.intFromJSON("status", check));
					kittipo.setDescuento(this.doubleFromJSON("discount", check));
					kittipo.setImporteFinal(this.doubleFromJSON("final_amount", check));
					kittipo.setFechaVenta(this.stringFromJSON("sale_date", check));
					kittipo.setIdRechazo(this.intFromJSON("id_rejection", check));
					kittipo.setIdAveria(this.intFromJSON("id_averia", check));
					if (!check.has("tipo_averia")) {
						kittipo.setTipoAveria(this.intFromJSON("type", check));
					}else{
						kittipo.setTipoAveria(this.intFromJSON("tipo_averia", check));
					}
					kittipo.setImportador(this.longFromJSON("importer_id", check));
					Double opPrice = Utils.parseDouble(this.stringFromJSON("op_price", check));
					Double refPrice = Utils.parseDouble(this.stringFromJSON("ref_price", check));
					kittipo.setOpPrice(opPrice);
					kittipo.setRefPrice(refPrice);
					kittipo.vat_id = this.longFromJSON("vat_type_id", check);
					kittipo.vat_value = this.doubleFromJSON("vat_value", check);

					getKitsDeferred().add(kittipo);
				}
				
			}
			//Extraer Kits Rechazados
			if (root_kits_albaran.has("kits_rejected")) {
				jsontmp = root_kits_albaran.get("kits_rejected");
				for (JsonNode check: jsontmp) {
					KitTipo kittipo = new KitTipo();
					kittipo.setId(this.longFromJSON("id", check));
					kittipo.setCodigo(this.stringFromJSON("code", check));
					kittipo.setDescorta(this.stringFromJSON("description", check));
					kittipo.setLargeDescription(this.stringFromJSON("large_description", check));
					Double tmpValue = Utils.parseDouble(this.stringFromJSON("pvp", check));
					Double tmpOferta = Utils.parseDouble(this.stringFromJSON("offer_price", check));
					kittipo.setPvp(tmpValue);
					kittipo.setPvpOferta(tmpOferta);
					kittipo.setUnidades(this.intFromJSON("units", check));
					kittipo.setTipo(this.intFromJSON("type", check));
					kittipo.setEstado(this.intFromJSON("status", check));
					kittipo.setDescuento(this.doubleFromJSON("discount", check));
					kittipo.setImporteFinal(this.doubleFromJSON("final_amount", check));
					kittipo.setFechaVenta(this.stringFromJSON("sale_date", check));
					kittipo.setIdRechazo(this.intFromJSON("id_rejection", check));
					kittipo.setIdAveria(this.intFromJSON("id_averia", check));
					if (!check.has("tipo_averia")) {
						kittipo.setTipoAveria(this.intFromJSON("type", check));
					}else{
						kittipo.setTipoAveria(this.intFromJSON("tipo_averia", check));
					}
					kittipo.setImportador(this.longFromJSON("importer_id", check));
					Double opPrice = Utils.parseDouble(this.stringFromJSON("op_price", check));
					Double refPrice = Utils.parseDouble(this.stringFromJSON("ref_price", check));
					kittipo.setOpPrice(opPrice);
					kittipo.setRefPrice(refPrice);
					kittipo.vat_id = this.longFromJSON("vat_type_id", check);
					kittipo.vat_value = this.doubleFromJSON("vat_value", check);

					getKitsRejected().add(kittipo);
				}
			}
			
			//Extraer Neumaticos
			if (root_kits_albaran.has("tyres")) {
				jsontmp = root_kits_albaran.get("tyres");
				for (JsonNode check: jsontmp) {
					Tyre tyre = new Tyre();
					tyre.setId(this.longFromJSON("id", check));
					tyre.setReference(this.stringFromJSON("reference", check));
					tyre.setComercialName(this.stringFromJSON("comercial_name", check));
					tyre.setPrice(this.doubleFromJSON("price", check));
					tyre.setOfferPrice(this.doubleFromJSON("offer_price", check));
					tyre.setUnits(this.intFromJSON("units", check));
					tyre.setStatus(this.intFromJSON("status", check));
					tyre.setDiscount(this.doubleFromJSON("discount", check));
					tyre.setFinalAmount(this.doubleFromJSON("final_amount", check));
					tyre.setSaleDate(this.stringFromJSON("sale_date", check));
					tyre.setIdRejection(this.intFromJSON("id_rejection", check));
					tyre.setImporterId(this.intFromJSON("importer_id", check));
					tyre.vat_id = this.longFromJSON("vat_type_id", check);
					tyre.vat_value = this.doubleFromJSON("vat_value", check);

					getTyres().add(tyre);
				}
			}
			//Extraer Neumaticos en Albaran
			if (root_kits_albaran.has("tyres_deferred")) {
				jsontmp = root_kits_albaran.get("tyres_deferred");
				for (JsonNode check: jsontmp) {
					Tyre tyre = new Tyre();
					tyre.setId(this.longFromJSON("id", check));
					tyre.setReference(this.stringFromJSON("reference", check));
					tyre.setComercialName(this.stringFromJSON("comercial_name", check));
					tyre.setPrice(this.doubleFromJSON("price", check));
					tyre.setOfferPrice(this.doubleFromJSON("offer_price", check));
					tyre.setUnits(this.intFromJSON("units", check));
					tyre.setStatus(this.intFromJSON("status", check));
					tyre.setDiscount(this.doubleFromJSON("discount", check));
					tyre.setFinalAmount(this.doubleFromJSON("final_amount", check));
					tyre.setSaleDate(this.stringFromJSON("sale_date", check));
					tyre.setIdRejection(this.intFromJSON("id_rejection", check));
					tyre.setImporterId(this.intFromJSON("importer_id", check));
					tyre.vat_id = this.longFromJSON("vat_type_id", check);
					tyre.vat_value = this.doubleFromJSON("vat_value", check);

					getTyresDeferred().add(tyre);
				}
			}
			//Extraer Neumaticos Rechazados
			if (root_kits_albaran.has("tyres_rejected")) {
				jsontmp = root_kits_albaran.get("tyres_rejected");
				for (JsonNode check: jsontmp) {
					Tyre tyre = new Tyre();
					tyre.setId(this.longFromJSON("id", check));
					tyre.setReference(this.stringFromJSON("reference", check));
					tyre.setComercialName(this.stringFromJSON("comercial_name", check));
					tyre.setPrice(this.doubleFromJSON("price", check));
					tyre.setOfferPrice(this.doubleFromJSON("offer_price", check));
					tyre.setUnits(this.intFromJSON("units", check));
					tyre.setStatus(this.intFromJSON("status", check));
					tyre.setDiscount(this.doubleFromJSON("discount", check));
					tyre.setFinalAmount(this.doubleFromJSON("final_amount", check));
					tyre.setSaleDate(this.stringFromJSON("sale_date", check));
					tyre.setIdRejection(this.intFromJSON("id_rejection", check));
					tyre.setImporterId(this.intFromJSON("importer_id", check));
					tyre.vat_id = this.longFromJSON("vat_type_id", check);
					tyre.vat_value = this.doubleFromJSON("vat_value", check);

					getTyresRejected().add(tyre);
				}
			}
			
			//Extraer Ofertas aceptadas
			if (root_kits_albaran.has("offers")) {
				jsontmp = root_kits_albaran.get("offers");
				for (JsonNode check: jsontmp) {
					Oferta oferta = new Oferta();
					oferta.setId(this.longFromJSON("id", check));
					oferta.setCodigo(this.stringFromJSON("code", check));
					oferta.setDescripcionC(this.stringFromJSON("description", check));
					oferta.setPvp(this.doubleFromJSON("price", check));
					oferta.setPvpOferta(this.doubleFromJSON("offer_price", check));
					oferta.setIdOferta(this.intFromJSON("offer_id", check));
					oferta.setUnidades(this.intFromJSON("units", check));
					oferta.setImportador(this.longFromJSON("importer_id", check));
					oferta.setEstado(this.intFromJSON("status", check));
					oferta.setDescuento(this.doubleFromJSON("discount", check));
					oferta.setImporteFinal(this.doubleFromJSON("final_amount", check));
					oferta.setFechaVenta(this.stringFromJSON("sale_date", check));
					oferta.setIdRechazo(this.intFromJSON("id_rejection", check));
					oferta.vat_id = this.longFromJSON("vat_type_id", check);
					oferta.vat_value = this.doubleFromJSON("vat_value", check);

					getOffers().add(oferta);
				}
			}
			//Extraer Ofertas en Albaran
			if (root_kits_albaran.has("offers_deferred")) {
				jsontmp = root_kits_albaran.get("offers_deferred");
				for (JsonNode check: jsontmp) {
					Oferta oferta = new Oferta();
					oferta.setId(this.longFromJSON("id", check));
					oferta.setCodigo(this.stringFromJSON("code", check));
					oferta.setDescripcionC(this.stringFromJSON("description", check));
					oferta.setPvp(this.doubleFromJSON("price", check));
					oferta.setPvpOferta(this.doubleFromJSON("offer_price", check));
					oferta.setIdOferta(this.intFromJSON("offer_id", check));
					oferta.setUnidades(this.intFromJSON("units", check));
					oferta.setImportador(this.longFromJSON("importer_id", check));
					oferta.setEstado(this.intFromJSON("status", check));
					oferta.setDescuento(this.doubleFromJSON("discount", check));
					oferta.setImporteFinal(this.doubleFromJSON("final_amount", check));
					oferta.setFechaVenta(this.stringFromJSON("sale_date", check));
					oferta.setIdRechazo(this.intFromJSON("id_rejection", check));
					oferta.vat_id = this.longFromJSON("vat_type_id", check);
					oferta.vat_value = this.doubleFromJSON("vat_value", check);

					getOffersDeferred().add(oferta);
				}
			}
			
			//Extraer Ofertas Rechazadas
			if (root_kits_albaran.has("offers_rejected")) {
				jsontmp = root_kits_albaran.get("offers_rejected");
				for (JsonNode check: jsontmp) {
					Oferta oferta = new Oferta();
					oferta.setId(this.longFromJSON("id", check));
					oferta.setCodigo(this.stringFromJSON("code", check));
					oferta.setDescripcionC(this.stringFromJSON("description", check));
					oferta.setPvp(this.doubleFromJSON("price", check));
					oferta.setPvpOferta(this.doubleFromJSON("offer_price", check));
					oferta.setIdOferta(this.intFromJSON("offer_id", check));
					oferta.setUnidades(this.intFromJSON("units", check));
					oferta.setImportador(this.longFromJSON("importer_id", check));
					oferta.setEstado(this.intFromJSON("status", check));
					oferta.setDescuento(this.doubleFromJSON("discount", check));
					oferta.setImporteFinal(this.doubleFromJSON("final_amount", check));
					oferta.setFechaVenta(this.stringFromJSON("sale_date", check));
					oferta.setIdRechazo(this.intFromJSON("id_rejection", check));
					oferta.vat_id = this.longFromJSON("vat_type_id", check);
					oferta.vat_value = this.doubleFromJSON("vat_value", check);

					getOffersRejected().add(oferta);
				}
			}

			// Each element of "media" is a group that may hold "images", "videos" and "audios"
			// arrays. Every entry becomes one Media whose type is set to 0, 1 or 2 by kind.
			if (root_kits_albaran.has("media")) {
				JsonNode item = null;
				for (JsonNode node: root_kits_albaran.get("media")){
					item = node;

					if (item.has("images")){
						for (JsonNode img_node : item.get("images")){
							// Images use "url" both for the constructor argument and for the url
							// field.
							Media new_img = new Media(this.stringFromJSON("url", img_node));
							new_img.id = this.intFromJSON("id", img_node);
							new_img.url = this.stringFromJSON("url", img_node);
							new_img.type = 0;
							// source is narrowed to short by the cast, so only the low 16 bits of
							// the int read are kept.
							new_img.source = (short)this.intFromJSON("source", img_node);
							medias.add(new_img);
						}
					}

					if (item.has("videos")){
						for (JsonNode video_node : item.get("videos")){
							// Videos are built from "url", but the url field is then set from
							// "url_video". For example, a node with url A and url_video B ends
							// with url B.
							Media new_video = new Media(this.stringFromJSON("url", video_node));
							new_video.id = this.intFromJSON("id", video_node);
							new_video.url = this.stringFromJSON("url_video", video_node);
							new_video.type = 1;
							new_video.source = (short)this.intFromJSON("source", video_node);
							medias.add(new_video);
						}
					}

					if (item.has("audios")){
						for (JsonNode audio_node : item.get("audios")){
							// Audios follow the video pattern, including reading the "url_video"
							// key for the url field, and are given type 2.
							Media new_audio = new Media(this.stringFromJSON("url", audio_node));
							new_audio.id = this.intFromJSON("id", audio_node);
							new_audio.url = this.stringFromJSON("url_video", audio_node);
							new_audio.type = 2;
							new_audio.source = (short)this.intFromJSON("source", audio_node);
							medias.add(new_audio);
						}
					}
				}
			}
		}

		//Use the last extension entry, if any
		boolean expiradas = false;
		// Stays null unless one of the three cases below assigns a source object. A null here
		// leads to the false return.
		JsonNode campanas_obj = null;
		JsonNode root_campanas = null;
		if (root.has("extensions")) {
			// Each pass overwrites root_campanas, so after the loop it holds the last element, and
			// expiradas records that at least one element existed. An empty "extensions" array
			// leaves both unset, exactly as if the key were missing.
			for (JsonNode extensions : root.get("extensions")) {
				root_campanas = extensions;
				expiradas = true;
			}
		}
		if (root_campanas != null) {
			// Every extension key is optional and read with Jackson's asText, asInt, asLong or
			// asDouble rather than the base helpers. A missing key leaves the new reparation's or
			// reception's default.
			if (root_campanas.has("fechaaviso")) {
				reception.setFechaAviso(root_campanas.get("fechaaviso").asText());
			}

			if (root_campanas.has("tyre_type")) {
				reparation.setTyreType(root_campanas.get("tyre_type").asInt());
			}

			if (root_campanas.has("id")) {
				// The reparation id comes only from the extension entry. With no extension, the
				// reparation keeps whatever a new Reparation starts with.
				reparation.setId(root_campanas.get("id").asLong());
			}

			if (root_campanas.has("fuel")) {
				// Fuel and the fluid, battery, AdBlue, secondary fuel and steering wheel readings
				// are doubles, while kms is read as an int.
				reparation.setFuel(root_campanas.get("fuel").asDouble());
			}

			if (root_campanas.has("kms")) {
				reparation.setKm(root_campanas.get("kms").asInt());
			}

			if (root_campanas.has("oil")) {
				reparation.setOil(root_campanas.get("oil").asDouble());
			}

			if (root_campanas.has("coolant")) {
				reparation.setCoolant(root_campanas.get("coolant").asDouble());
			}

			if (root_campanas.has("windscreen_washer")) {
				reparation.setWindscreen_washer(root_campanas.get("windscreen_washer").asDouble());
			}

			if (root_campanas.has("battery")) {
				reparation.setBattery(root_campanas.get("battery").asDouble());
			}

			if (root_campanas.has("brake_fluid")) {
				reparation.setBrakeFluid(root_campanas.get("brake_fluid").asDouble());
			}

			if (root_campanas.has("adblue")) {
				reparation.setAdblue(root_campanas.get("adblue").asDouble());
			}

			if (root_campanas.has("sec_fuel")) {
				reparation.setSecFuel(root_campanas.get("sec_fuel").asDouble());
			}

			if (root_campanas.has("steering_wheel")) {
				reparation.setSteeringWheel(root_campanas.get("steering_wheel").asDouble());
			}

			// Extension media is appended after the reception's media, with the same three kinds
			// and the same url keys.
			if (root_campanas.has("media")) {
				JsonNode item = null;
				for (JsonNode node: root_campanas.get("media")){
					item = node;

					if (item.has("images")){
						for (JsonNode img_node : item.get("images")){
							Media new_img = new Media(this.stringFromJSON("url", img_node));
							new_img.id = this.intFromJSON("id", img_node);
							new_img.url = this.stringFromJSON("url", img_node);
							new_img.type = 0;
							new_img.source = (short)this.intFromJSON("source", img_node);
							medias.add(new_img);
						}
					}

					if (item.has("videos")){
						for (JsonNode video_node : item.get("videos")){
							Media new_video = new Media(this.stringFromJSON("url", video_node));
							new_video.id = this.intFromJSON("id", video_node);
							new_video.url = this.stringFromJSON("url_video", video_node);
							new_video.type = 1;
							new_video.source = (short)this.intFromJSON("source", video_node);
							medias.add(new_video);
						}
					}

					if (item.has("audios")){
						for (JsonNode audio_node : item.get("audios")){
							Media new_audio = new Media(this.stringFromJSON("url", audio_node));
							new_audio.id = this.intFromJSON("id", audio_node);
							new_audio.url = this.stringFromJSON("url_video", audio_node);
							new_audio.type = 2;
							new_audio.source = (short)this.intFromJSON("source", audio_node);
							medias.add(new_audio);
						}
					}
				}
			}

			// Replaces the reception-level tax read earlier, but only when this entry has its own
			// wf_tax.
			if (root_campanas.has("wf_tax")) {
				totalTax = this.doubleFromJSON("value", root_campanas.get("wf_tax"));
			}
		}
		// Three cases decide where checklists, actions, campaigns and the second set of deferred
		// and rejected lists come from. With at least one extension entry, the last entry is the
		// source and the accepted lists except media are emptied first. With no extension but a
		// "reception" object, that object is the source and the accepted lists keep what was gathered
		// above.
		// With neither, the accepted lists are emptied, campanas_obj stays null and the method
		// returns false.
		if (!expiradas) {
			if (root.has("reception")) {
				campanas_obj = root.get("reception");
			}else{
				// This branch means neither a reception object nor an extension was found. The
				// lists were already emptied above, and campanas_obj stays null, which leads to
				// the false return.
				clearAcceptedElements();
			}
		}else{
			campanas_obj = root_campanas;
			// Media is copied aside before the accepted lists are emptied and added back
			// afterwards. Reception and extension media survive, while reception kits, tyres and
			// offers give way to what the extension's actions supply.
			ArrayList<Media> keptMedias = new ArrayList<Media>(getMedias());
			clearAcceptedElements();
			getMedias().addAll(keptMedias);
		}
		
		if (campanas_obj != null) {
			// The checklist list on the reception is emptied before filling; checklists are only
			// filled on this path.
			this.reception.getIpvs().clear();
			if (campanas_obj.has("checklists")) {
				JsonNode tmp_ipv = campanas_obj.get("checklists");
				for (JsonNode ipv: tmp_ipv) {
					// Checklists nest three levels deep: checklist, masters, details. Each level
					// is built fully and then added to its parent, so a checklist with two masters
					// of three details each yields six detail objects.
					Ipv tmp = new Ipv();
					tmp.setId(this.longFromJSON("id", ipv));
					tmp.setTitulo(this.stringFromJSON("title", ipv));
					tmp.getMaestros().clear();
					if (ipv.has("masters")) {
						JsonNode tmp_masters = ipv.get("masters");
						for (JsonNode master: tmp_masters) {
							IpvMaestro master_tmp = new IpvMaestro();
							master_tmp.setId(this.longFromJSON("id", master));
							master_tmp.setTitulo(this.stringFromJSON("title", master));
							master_tmp.getDetalles().clear();
							if (master.has("details")) {
								JsonNode tmp_details = master.get("details");
								for (JsonNode detail: tmp_details) {
									IpvMaestroDetalle detail_tmp = new IpvMaestroDetalle();
									detail_tmp.setID(this.longFromJSON("id", detail));
									detail_tmp.setDescripcion(this.stringFromJSON("description", detail));
									// check_status falls back to 0 through the three-argument
									// intFromJSON, the only read in this method that names its own
									// default. The value is then narrowed to short.
									detail_tmp.setStatus((short)this.intFromJSON("check_status", detail, 0));
									detail_tmp.setObservaciones(this.stringFromJSON("comments", detail));
									detail_tmp.setType(this.intFromJSON("type", detail));
									master_tmp.getDetalles().add(detail_tmp);
								}
							}
							tmp.getMaestros().add(master_tmp);
						}
					}
					reception.getIpvs().add(tmp);
				}
			}

			// Each action's nested arrays feed the shared lists rather than the Averia. After
			// parsing, an item can only be tied back to its action through its own id_averia
			// value.
			if (campanas_obj.has("actions")) {
				JsonNode root_actions = campanas_obj.get("actions");
				for (JsonNode action: root_actions) {
					Averia nuevaaveria = new Averia();
					nuevaaveria.setId(this.longFromJSON("id", action));
					nuevaaveria.setTipo(this.intFromJSON("type", action));
					nuevaaveria.setAveria(this.stringFromJSON("description", action));
					// Kits inside an action use the same mapping as the reception kits, including
					// the fallback to the kit's own "type".
					if (action.has("kits")) {
						for (JsonNode check: action.get("kits")) {
							KitTipo kittipo = new KitTipo();
							kittipo.setId(this.longFromJSON("id", check));
							kittipo.setCodigo(this.stringFromJSON("code", check));
							kittipo.setDescorta(this.stringFromJSON("description", check));
							kittipo.setLargeDescription(this.stringFromJSON("large_description", check));
							Double tmpValue = Utils.parseDouble(this.stringFromJSON("pvp", check));
							Double tmpOferta = Utils.parseDouble(this.stringFromJSON("offer_price", check));
							kittipo.setPvp(tmpValue);
							kittipo.setPvpOferta(tmpOferta);
							kittipo.setUnidades(this.intFromJSON("units", check));
							kittipo.setTipo(this.intFromJSON("type", check));
							kittipo.setEstado(this.intFromJSON("status", check));
							kittipo.setDescuento(this.doubleFromJSON("discount", check));
							kittipo.setImporteFinal(this.doubleFromJSON("final_amount", check));
							kittipo.setFechaVenta(this.stringFromJSON("sale_date", check));
							kittipo.setIdRechazo(this.intFromJSON("id_rejection", check));
							kittipo.setIdAveria(this.intFromJSON("id_averia", check));
							if (!check.has("tipo_averia")) {
								kittipo.setTipoAveria(this.intFromJSON("type", check));
							}else{
								kittipo.setTipoAveria(this.intFromJSON("tipo_averia", check));
							}
							kittipo.setImportador(this.longFromJSON("importer_id", check));
							Double opPrice = Utils.parseDouble(this.stringFromJSON("op_price", check));
							Double refPrice = Utils.parseDouble(this.stringFromJSON("ref_price", check));
							kittipo.setOpPrice(opPrice);
							kittipo.setRefPrice(refPrice);

							kittipo.vat_id = this.longFromJSON("vat_type_id", check);
							kittipo.vat_value = this.doubleFromJSON("vat_value", check);

							getKits().add(kittipo);
						}
					}
					
					// Deferred kits inside an action are appended to kits_deferred, after any from
					// the reception.
					if (action.has("kits_deferred")) {
						for (JsonNode check: action.get("kits_deferred")) {
							KitTipo kittipo = new KitTipo();
							kittipo.setId(this.longFromJSON("id", check));
							kittipo.setCodigo(this.stringFromJSON("code", check));
							kittipo.setDescorta(this.stringFromJSON("description", check));
							kittipo.setLargeDescription(this.stringFromJSON("large_description", check));
							Double tmpValue = Utils.parseDouble(this.stringFromJSON("pvp", check));
							Double tmpOferta = Utils.parseDouble(this.stringFromJSON("offer_price", check));
							kittipo.setPvp(tmpValue);
							kittipo.setPvpOferta(tmpOferta);
							kittipo.setUnidades(this.intFromJSON("units", check));
							kittipo.setTipo(this.intFromJSON("type", check));
							kittipo.setEstado(this.intFromJSON("status", check));
							kittipo.setDescuento(this.doubleFromJSON("discount", check));
							kittipo.setImporteFinal(this.doubleFromJSON("final_amount", check));
							kittipo.setFechaVenta(this.stringFromJSON("sale_date", check));
							kittipo.setIdRechazo(this.intFromJSON("id_rejection", check));
							kittipo.setIdAveria(this.intFromJSON("id_averia", check));
							if (!check.has("tipo_averia")) {
								kittipo.setTipoAveria(this.intFromJSON("type", check));
							}else{
								kittipo.setTipoAveria(this.intFromJSON("tipo_averia", check));
							}
							kittipo.setImportador(this.longFromJSON("importer_id", check));
							Double opPrice = Utils.parseDouble(this.stringFromJSON("op_price", check));
							Double refPrice = Utils.parseDouble(this.stringFromJSON("ref_price", check));
							kittipo.setOpPrice(opPrice);
							kittipo.setRefPrice(refPrice);
							kittipo.vat_id = this.longFromJSON("vat_type_id", check);
							kittipo.vat_value = this.doubleFromJSON("vat_value", check);
							getKitsDeferred().add(kittipo);
						}
					}
					//Extraer Kits Rechazados
					if (action.has("kits_rejected")) {
						for (JsonNode check: action.get("kits_rejected")) {
							KitTipo kittipo = new KitTipo();
							kittipo.setId(this.longFromJSON("id", check));
							kittipo.setCodigo(this.stringFromJSON("code", check));
							kittipo.setDescorta(this.stringFromJSON("description", check));
							kittipo.setLargeDescription(this.stringFromJSON("large_description", check));
							Double tmpValue = Utils.parseDouble(this.stringFromJSON("pvp", check));
							Double tmpOferta = Utils.parseDouble(this.stringFromJSON("offer_price", check));
							kittipo.setPvp(tmpValue);
							kittipo.setPvpOferta(tmpOferta);
							kittipo.setUnidades(this.intFromJSON("units", check));
							kittipo.setTipo(this.intFromJSON("type", check));
							kittipo.setEstado(this.intFromJSON("status", check));
							kittipo.setDescuento(this.doubleFromJSON("discount", check));
							kittipo.setImporteFinal(this.doubleFromJSON("final_amount", check));
							kittipo.setFechaVenta(this.stringFromJSON("sale_date", check));
							kittipo.setIdRechazo(this.intFromJSON("id_rejection", check));
							kittipo.setIdAveria(this.intFromJSON("id_averia", check));
							if (!check.has("tipo_averia")) {
								kittipo.setTipoAveria(this.intFromJSON("type", check));
							}else{
								kittipo.setTipoAveria(this.intFromJSON("tipo_averia", check));
							}
							kittipo.setImportador(this.longFromJSON("importer_id", check));
							Double opPrice = Utils.parseDouble(this.stringFromJSON("op_price", check));
							Double refPrice = Utils.parseDouble(this.stringFromJSON("ref_price", check));
							kittipo.setOpPrice(opPrice);
							kittipo.setRefPrice(refPrice);
							kittipo.vat_id = this.longFromJSON("vat_type_id", check);
							kittipo.vat_value = this.doubleFromJSON("vat_value", check);

							getKitsRejected().add(kittipo);
						}
					}

					// Manual kits read their two prices as doubles, with op_price going to
					// setPvpMat and ref_price to setPvpRef. They hold their own spare parts and
					// labours.
					if (action.has("manual_kits")) {
						for (JsonNode kit_m : action.get("manual_kits")) {
							KitManual kitm = new KitManual();
							kitm.setId(this.longFromJSON("id", kit_m));
							kitm.setDescripcion(this.stringFromJSON("description", kit_m));
							Double op_price = this.doubleFromJSON("op_price", kit_m);
							Double ref_price = this.doubleFromJSON("ref_price", kit_m);
							kitm.setPvpMat(op_price);
							kitm.setPvpRef(ref_price);
							kitm.setEstado(this.intFromJSON("status", kit_m));
							kitm.setDescuento(this.doubleFromJSON("discount", kit_m));
							kitm.setImporteFinal(this.doubleFromJSON("final_amount", kit_m));
							kitm.setFechaVenta(this.stringFromJSON("sale_date", kit_m));
							kitm.setIdRechazo(this.intFromJSON("id_rejection", kit_m));
							kitm.setIdAveria(this.longFromJSON("id_averia", kit_m));
							// Unlike the standard kits, the fallback here is the enclosing
							// action's "type". So a manual kit without tipo_averia inside an
							// action of type 2 gets 2, whatever its own "type" says.
							if (!kit_m.has("tipo_averia")) {
								kitm.setTipoAveria(this.intFromJSON("type", action));
							}else{
								kitm.setTipoAveria(this.intFromJSON("tipo_averia", kit_m));
							}
							kitm.vat_id = this.longFromJSON("vat_type_id", kit_m);
							kitm.vat_value = this.doubleFromJSON("vat_value", kit_m);

							//Extract labours and spareparts

							kitm.getSpareparts().clear();
							if (kit_m.has("spareparts")) {
								for (JsonNode part: kit_m.get("spareparts")) {
									PartBase sparepart = new PartBase();
									sparepart.setType((short) 1);
									sparepart.setId(this.intFromJSON("id", part));
									sparepart.setCode(this.stringFromJSON("code", part));
									sparepart.setDescription(this.stringFromJSON("description", part));
									// The stored price is Utils.getTaxPrice applied to the raw
									// "price"; the raw value itself is not kept anywhere.
									sparepart.setPrice(Utils.getTaxPrice(this.doubleFromJSON("price", part)));
									// Units are read as a double, unlike the int units of kits,
									// tyres and offers.
									sparepart.setUnits(this.doubleFromJSON("units", part));
									sparepart.setImporterId(this.intFromJSON("importer_id", part));
									sparepart.setBrandId(this.intFromJSON("brand_id", part));
									sparepart.setWfId(this.intFromJSON("wf_id", part));
									sparepart.setMotorcode(this.stringFromJSON("motorcode", part));
									sparepart.setModelcode(this.stringFromJSON("modelcode", part));
									sparepart.setCompanyId(this.intFromJSON("branch_id", part));
									sparepart.setStock(this.doubleFromJSON("stock", part));

									kitm.getSpareparts().add(sparepart);
								}
							}
							// Labours are filled right after spare parts, with the same fields and
							// price conversion, and are given type 0.
							kitm.getLabours().clear();
							if (kit_m.has("labours")) {
								for (JsonNode part: kit_m.get("labours")) {
									PartBase labour = new PartBase();
									labour.setType((short) 0);
									labour.setId(this.intFromJSON("id", part));
									labour.setCode(this.stringFromJSON("code", part));
									labour.setDescription(this.stringFromJSON("description", part));
									labour.setPrice(Utils.getTaxPrice(this.doubleFromJSON("price", part)));
									labour.setUnits(this.doubleFromJSON("units", part));
									labour.setImporterId(this.intFromJSON("importer_id", part));
									labour.setBrandId(this.intFromJSON("brand_id", part));
									labour.setWfId(this.intFromJSON("wf_id", part));
									labour.setMotorcode(this.stringFromJSON("motorcode", part));
									labour.setModelcode(this.stringFromJSON("modelcode", part));
									labour.setCompanyId(this.intFromJSON("branch_id", part));
									labour.setStock(this.doubleFromJSON("stock", part));
									kitm.getLabours().add(labour);
								}
							}
							this.getKitsManuals().add(kitm);
						}
					}

					// Deferred manual kits inside an action use the accepted mapping, including
					// parts, labours and the action-type fallback, and go to kitsmanuals_deferred.
					if (action.has("manual_kits_deferred")) {
						for (JsonNode kit_m : action.get("manual_kits_deferred")) {
							KitManual kitm = new KitManual();
							kitm.setId(this.longFromJSON("id", kit_m));
							kitm.setDescripcion(this.stringFromJSON("description", kit_m));
							Double op_price = this.doubleFromJSON("op_price", kit_m);
							Double ref_price = this.doubleFromJSON("ref_price", kit_m);
							kitm.setPvpMat(op_price);
							kitm.setPvpRef(ref_price);
							kitm.setEstado(this.intFromJSON("status", kit_m));
							kitm.setDescuento(this.doubleFromJSON("discount", kit_m));
							kitm.setImporteFinal(this.doubleFromJSON("final_amount", kit_m));
							kitm.setFechaVenta(this.stringFromJSON("sale_date", kit_m));
							kitm.setIdRechazo(this.intFromJSON("id_rejection", kit_m));
							kitm.setIdAveria(this.longFromJSON("id_averia", kit_m));
							if (!kit_m.has("tipo_averia")) {
								kitm.setTipoAveria(this.intFromJSON("type", action));
							}else{
								kitm.setTipoAveria(this.intFromJSON("tipo_averia", kit_m));
							}
							kitm.vat_id = this.longFromJSON("vat_type_id", kit_m);
							kitm.vat_value = this.doubleFromJSON("vat_value", kit_m);


							//Extract labours and spareparts

							kitm.getSpareparts().clear();
							if (kit_m.has("spareparts")) {
								for (JsonNode part: kit_m.get("spareparts")) {
									PartBase sparepart = new PartBase();
									sparepart.setType((short) 1);
									sparepart.setId(this.intFromJSON("id", part));
									sparepart.setCode(this.stringFromJSON("code", part));
									sparepart.setDescription(this.stringFromJSON("description", part));
									sparepart.setPrice(Utils.getTaxPrice(this.doubleFromJSON("price", part)));
									sparepart.setUnits(this.doubleFromJSON("units", part));
									sparepart.setImporterId(this.intFromJSON("importer_id", part));
									sparepart.setBrandId(this.intFromJSON("brand_id", part));
									sparepart.setWfId(this.intFromJSON("wf_id", part));
									sparepart.setMotorcode(this.stringFromJSON("motorcode", part));
									sparepart.setModelcode(this.stringFromJSON("modelcode", part));
									sparepart.setCompanyId(this.intFromJSON("branch_id", part));
									sparepart.setStock(this.doubleFromJSON("stock", part));
									kitm.getSpareparts().add(sparepart);
								}
							}
							kitm.getLabours().clear();
							if (kit_m.has("labours")) {
								for (JsonNode part: kit_m.get("labours")) {
									PartBase labour = new PartBase();
									labour.setType((short) 0);
									labour.setId(this.intFromJSON("id", part));
									labour.setCode(this.stringFromJSON("code", part));
									labour.setDescription(this.stringFromJSON("description", part));
									labour.setPrice(Utils.getTaxPrice(this.doubleFromJSON("price", part)));
									labour.setUnits(this.doubleFromJSON("units", part));
									labour.setImporterId(this.intFromJSON("importer_id", part));
									labour.setBrandId(this.intFromJSON("brand_id", part));
									labour.setWfId(this.intFromJSON("wf_id", part));
									labour.setMotorcode(this.stringFromJSON("motorcode", part));
									labour.setModelcode(this.stringFromJSON("modelcode", part));
									labour.setCompanyId(this.intFromJSON("branch_id", part));
									labour.setStock(this.doubleFromJSON("stock", part));
									kitm.getLabours().add(labour);
								}
							}
							this.getKitsManualsDeferred().add(kitm);
						}
					}

					// Rejected manual kits inside an action use the same mapping and go to
					// kitsmanuals_rejected.
					if (action.has("manual_kits_rejected")) {
						for (JsonNode kit_m : action.get("manual_kits_rejected")) {
							KitManual kitm = new KitManual();
							kitm.setId(this.longFromJSON("id", kit_m));
							kitm.setDescripcion(this.stringFromJSON("description", kit_m));
							Double op_price = this.doubleFromJSON("op_price", kit_m);
							Double ref_price = this.doubleFromJSON("ref_price", kit_m);
							kitm.setPvpMat(op_price);
							kitm.setPvpRef(ref_price);
							kitm.setEstado(this.intFromJSON("status", kit_m));
							kitm.setDescuento(this.doubleFromJSON("discount", kit_m));
							kitm.setImporteFinal(this.doubleFromJSON("final_amount", kit_m));
							kitm.setFechaVenta(this.stringFromJSON("sale_date", kit_m));
							kitm.setIdRechazo(this.intFromJSON("id_rejection", kit_m));
							kitm.setIdAveria(this.longFromJSON("id_averia", kit_m));
							if (!kit_m.has("tipo_averia")) {
								kitm.setTipoAveria(this.intFromJSON("type", action));
							}else{
								kitm.setTipoAveria(this.intFromJSON("tipo_averia", kit_m));
							}
							kitm.vat_id = this.longFromJSON("vat_type_id", kit_m);
							kitm.vat_value = this.doubleFromJSON("vat_value", kit_m);


							//Extract labours and spareparts

							kitm.getSpareparts().clear();
							if (kit_m.has("spareparts")) {
								for (JsonNode part: kit_m.get("spareparts")) {
									PartBase sparepart = new PartBase();
									sparepart.setType((short) 1);
									sparepart.setId(this.intFromJSON("id", part));
									sparepart.setCode(this.stringFromJSON("code", part));
									sparepart.setDescription(this.stringFromJSON("description", part));
									sparepart.setPrice(Utils.getTaxPrice(this.doubleFromJSON("price", part)));
									sparepart.setUnits(this.doubleFromJSON("units", part));
									sparepart.setImporterId(this.intFromJSON("importer_id", part));
									sparepart.setBrandId(this.intFromJSON("brand_id", part));
									sparepart.setWfId(this.intFromJSON("wf_id", part));
									sparepart.setMotorcode(this.stringFromJSON("motorcode", part));
									sparepart.setModelcode(this.stringFromJSON("modelcode", part));
									sparepart.setCompanyId(this.intFromJSON("branch_id", part));
									sparepart.setStock(this.doubleFromJSON("stock", part));
									kitm.getSpareparts().add(sparepart);
								}
							}
							kitm.getLabours().clear();
							if (kit_m.has("labours")) {
								for (JsonNode part: kit_m.get("labours")) {
									PartBase labour = new PartBase();
									labour.setType((short) 0);
									labour.setId(this.intFromJSON("id", part));
									labour.setCode(this.stringFromJSON("code", part));
									labour.setDescription(this.stringFromJSON("description", part));
									labour.setPrice(Utils.getTaxPrice(this.doubleFromJSON("price", part)));
									labour.setUnits(this.doubleFromJSON("units", part));
									labour.setImporterId(this.intFromJSON("importer_id", part));
									labour.setBrandId(this.intFromJSON("brand_id", part));
									labour.setWfId(this.intFromJSON("wf_id", part));
									labour.setMotorcode(this.stringFromJSON("motorcode", part));
									labour.setModelcode(this.stringFromJSON("modelcode", part));
									labour.setCompanyId(this.intFromJSON("branch_id", part));
									labour.setStock(this.doubleFromJSON("stock", part));
									kitm.getLabours().add(labour);
								}
							}
							this.getKitsManualsRejected().add(kitm);
						}
					}

					// Tyres inside an action use the same mapping as reception tyres, including
					// vat_id and vat_value.
					if (action.has("tyres")) {
						for (JsonNode item : action.get("tyres")) {
							Tyre tyre = new Tyre();
							tyre.setId(this.longFromJSON("id", item));
							tyre.setReference(this.stringFromJSON("reference", item));
							tyre.setComercialName(this.stringFromJSON("comercial_name", item));
							tyre.setPrice(this.doubleFromJSON("price", item));
							tyre.setOfferPrice(this.doubleFromJSON("offer_price", item));
							tyre.setUnits(this.intFromJSON("units", item));
							tyre.setStatus(this.intFromJSON("status", item));
							tyre.setDiscount(this.doubleFromJSON("discount", item));
							tyre.setFinalAmount(this.doubleFromJSON("final_amount", item));
							tyre.setSaleDate(this.stringFromJSON("sale_date", item));
							tyre.setIdRejection(this.intFromJSON("id_rejection", item));
							tyre.setImporterId(this.intFromJSON("importer_id", item));
							tyre.vat_id = this.longFromJSON("vat_type_id", item);
							tyre.vat_value = this.doubleFromJSON("vat_value", item);

							getTyres().add(tyre);
						}
					}

					// Deferred tyres inside an action are appended to tyres_deferred.
					if (action.has("tyres_deferred")) {
						for (JsonNode item : action.get("tyres_deferred")) {
							Tyre tyre = new Tyre();
							tyre.setId(this.longFromJSON("id", item));
							tyre.setReference(this.stringFromJSON("reference", item));
							tyre.setComercialName(this.stringFromJSON("comercial_name", item));
							tyre.setPrice(this.doubleFromJSON("price", item));
							tyre.setOfferPrice(this.doubleFromJSON("offer_price", item));
							tyre.setUnits(this.intFromJSON("units", item));
							tyre.setStatus(this.intFromJSON("status", item));
							tyre.setDiscount(this.doubleFromJSON("discount", item));
							tyre.setFinalAmount(this.doubleFromJSON("final_amount", item));
							tyre.setSaleDate(this.stringFromJSON("sale_date", item));
							tyre.setIdRejection(this.intFromJSON("id_rejection", item));
							tyre.setImporterId(this.intFromJSON("importer_id", item));
							tyre.vat_id = this.longFromJSON("vat_type_id", item);
							tyre.vat_value = this.doubleFromJSON("vat_value", item);

							getTyresDeferred().add(tyre);
						}
					}

					// Rejected tyres inside an action are appended to tyres_rejected.
					if (action.has("tyres_rejected")) {
						for (JsonNode item : action.get("tyres_rejected")) {
							Tyre tyre = new Tyre();
							tyre.setId(this.longFromJSON("id", item));
							tyre.setReference(this.stringFromJSON("reference", item));
							tyre.setComercialName(this.stringFromJSON("comercial_name", item));
							tyre.setPrice(this.doubleFromJSON("price", item));
							tyre.setOfferPrice(this.doubleFromJSON("offer_price", item));
							tyre.setUnits(this.intFromJSON("units", item));
							tyre.setStatus(this.intFromJSON("status", item));
							tyre.setDiscount(this.doubleFromJSON("discount", item));
							tyre.setFinalAmount(this.doubleFromJSON("final_amount", item));
							tyre.setSaleDate(this.stringFromJSON("sale_date", item));
							tyre.setIdRejection(this.intFromJSON("id_rejection", item));
							tyre.setImporterId(this.intFromJSON("importer_id", item));
							tyre.vat_id = this.longFromJSON("vat_type_id", item);
							tyre.vat_value = this.doubleFromJSON("vat_value", item);

							getTyresRejected().add(tyre);
						}
					}

					// Offers inside an action use the reception-offer mapping and are appended to
					// the accepted offers.
					if (action.has("offers")) {
						for (JsonNode item : action.get("offers")) {
							Oferta oferta = new Oferta();
							oferta.setId(this.longFromJSON("id", item));
							oferta.setCodigo(this.stringFromJSON("code", item));
							oferta.setDescripcionC(this.stringFromJSON("description", item));
							oferta.setPvp(this.doubleFromJSON("price", item));
							oferta.setPvpOferta(this.doubleFromJSON("offer_price", item));
							oferta.setIdOferta(this.intFromJSON("offer_id", item));
							oferta.setUnidades(this.intFromJSON("units", item));
							oferta.setImportador(this.longFromJSON("importer_id", item));
							oferta.setEstado(this.intFromJSON("status", item));
							oferta.setDescuento(this.doubleFromJSON("discount", item));
							oferta.setImporteFinal(this.doubleFromJSON("final_amount", item));
							oferta.setFechaVenta(this.stringFromJSON("sale_date", item));
							oferta.setIdRechazo(this.intFromJSON("id_rejection", item));
							oferta.vat_id = this.longFromJSON("vat_type_id", item);
							oferta.vat_value = this.doubleFromJSON("vat_value", item);

							getOffers().add(oferta);
						}
					}

					// Deferred offers inside an action go to offers_deferred. The id passes
					// through a local before being set, with the same result as reading it inline.
					if (action.has("offers_deferred")) {
						for (JsonNode item : action.get("offers_deferred")) {
							Oferta oferta = new Oferta();
							long kits_id = this.longFromJSON("id", item);
							oferta.setId(kits_id);
							oferta.setCodigo(this.stringFromJSON("code", item));
							oferta.setDescripcionC(this.stringFromJSON("description", item));
							oferta.setPvp(this.doubleFromJSON("price", item));
							oferta.setPvpOferta(this.doubleFromJSON("offer_price", item));
							oferta.setIdOferta(this.intFromJSON("offer_id", item));
							oferta.setUnidades(this.intFromJSON("units", item));
							oferta.setImportador(this.longFromJSON("importer_id", item));
							oferta.setEstado(this.intFromJSON("status", item));
							oferta.setDescuento(this.doubleFromJSON("discount", item));
							oferta.setImporteFinal(this.doubleFromJSON("final_amount", item));
							oferta.setFechaVenta(this.stringFromJSON("sale_date", item));
							oferta.setIdRechazo(this.intFromJSON("id_rejection", item));
							oferta.vat_id = this.longFromJSON("vat_type_id", item);
							oferta.vat_value = this.doubleFromJSON("vat_value", item);

							getOffersDeferred().add(oferta);
						}
					}

					// Rejected offers inside an action are appended to offers_rejected.
					if (action.has("offers_rejected")) {
						for (JsonNode item : action.get("offers_rejected")) {
							Oferta oferta = new Oferta();
							oferta.setId(this.longFromJSON("id", item));
							oferta.setCodigo(this.stringFromJSON("code", item));
							oferta.setDescripcionC(this.stringFromJSON("description", item));
							oferta.setPvp(this.doubleFromJSON("price", item));
							oferta.setPvpOferta(this.doubleFromJSON("offer_price", item));
							oferta.setIdOferta(this.intFromJSON("offer_id", item));
							oferta.setUnidades(this.intFromJSON("units", item));
							oferta.setImportador(this.longFromJSON("importer_id", item));
							oferta.setEstado(this.intFromJSON("status", item));
							oferta.setDescuento(this.doubleFromJSON("discount", item));
							oferta.setImporteFinal(this.doubleFromJSON("final_amount", item));
							oferta.setFechaVenta(this.stringFromJSON("sale_date", item));
							oferta.setIdRechazo(this.intFromJSON("id_rejection", item));
							oferta.vat_id = this.longFromJSON("vat_type_id", item);
							oferta.vat_value = this.doubleFromJSON("vat_value", item);

							getOffersRejected().add(oferta);
						}
					}

					// gt_estimate entries become WFGT rows with separate labours, spare parts and
					// paint prices. Like the manual kits, their action type falls back to the
					// enclosing action's "type".
					if (action.has("gt_estimate")){
						for (JsonNode item : action.get("gt_estimate")) {
							WFGT wf_gt_tmp = new WFGT();
							wf_gt_tmp.setId(this.longFromJSON("id", item));
							wf_gt_tmp.setDescription(this.stringFromJSON("description", item));
							wf_gt_tmp.setLaboursPrice(this.doubleFromJSON("labours_price", item));
							wf_gt_tmp.setSparepartsPrice(this.doubleFromJSON("spareparts_price", item));
							wf_gt_tmp.setPaintPrice(this.doubleFromJSON("paint_price", item));
							wf_gt_tmp.setStatus(this.intFromJSON("status", item));
							wf_gt_tmp.setDiscount(this.doubleFromJSON("discount", item));
							wf_gt_tmp.setFinalAmount(this.doubleFromJSON("final_amount", item));
							wf_gt_tmp.setSaleDate(this.stringFromJSON("sale_date", item));
							wf_gt_tmp.setIdRejection(this.intFromJSON("id_rejection", item));
							// id_averia is read as an int and stored as the row's action id.
							wf_gt_tmp.setActionId(this.intFromJSON("id_averia", item));
							if (!item.has("tipo_averia")) {
								wf_gt_tmp.setActionType(this.intFromJSON("type", action));
							}else{
								wf_gt_tmp.setActionType(this.intFromJSON("tipo_averia", item));
							}
							wf_gt_tmp.vat_id = this.longFromJSON("vat_type_id", item);
							wf_gt_tmp.vat_value = this.doubleFromJSON("vat_value", item);
							wfgts.add(wf_gt_tmp);
						}
					}

					// Deferred estimates use the same mapping and go to the public wfgts_deferred
					// list.
					if (action.has("gt_estimate_deferred")){
						for (JsonNode item : action.get("gt_estimate_deferred")) {
							WFGT wf_gt_tmp = new WFGT();
							wf_gt_tmp.setId(this.longFromJSON("id", item));
							wf_gt_tmp.setDescription(this.stringFromJSON("description", item));
							wf_gt_tmp.setLaboursPrice(this.doubleFromJSON("labours_price", item));
							wf_gt_tmp.setSparepartsPrice(this.doubleFromJSON("spareparts_price", item));
							wf_gt_tmp.setPaintPrice(this.doubleFromJSON("paint_price", item));
							wf_gt_tmp.setStatus(this.intFromJSON("status", item));
							wf_gt_tmp.setDiscount(this.doubleFromJSON("discount", item));
							wf_gt_tmp.setFinalAmount(this.doubleFromJSON("final_amount", item));
							wf_gt_tmp.setSaleDate(this.stringFromJSON("sale_date", item));
							wf_gt_tmp.setIdRejection(this.intFromJSON("id_rejection", item));
							wf_gt_tmp.setActionId(this.intFromJSON("id_averia", item));
							if (!item.has("tipo_averia")) {
								wf_gt_tmp.setActionType(this.intFromJSON("type", action));
							}else{
								wf_gt_tmp.setActionType(this.intFromJSON("tipo_averia", item));
							}
							wf_gt_tmp.vat_id = this.longFromJSON("vat_type_id", item);
							wf_gt_tmp.vat_value = this.doubleFromJSON("vat_value", item);

							wfgts_deferred.add(wf_gt_tmp);
						}
					}

					// Rejected estimates use the same mapping and go to the public wfgts_rejected
					// list.
					if (action.has("gt_estimate_rejected")){
						for (JsonNode item : action.get("gt_estimate_rejected")) {
							WFGT wf_gt_tmp = new WFGT();
							wf_gt_tmp.setId(this.longFromJSON("id", item));
							wf_gt_tmp.setDescription(this.stringFromJSON("description", item));
							wf_gt_tmp.setLaboursPrice(this.doubleFromJSON("labours_price", item));
							wf_gt_tmp.setSparepartsPrice(this.doubleFromJSON("spareparts_price", item));
							wf_gt_tmp.setPaintPrice(this.doubleFromJSON("paint_price", item));
							wf_gt_tmp.setStatus(this.intFromJSON("status", item));
							wf_gt_tmp.setDiscount(this.doubleFromJSON("discount", item));
							wf_gt_tmp.setFinalAmount(this.doubleFromJSON("final_amount", item));
							wf_gt_tmp.setSaleDate(this.stringFromJSON("sale_date", item));
							wf_gt_tmp.setIdRejection(this.intFromJSON("id_rejection", item));
							wf_gt_tmp.setActionId(this.intFromJSON("id_averia", item));
							if (!item.has("tipo_averia")) {
								wf_gt_tmp.setActionType(this.intFromJSON("type", action));
							}else{
								wf_gt_tmp.setActionType(this.intFromJSON("tipo_averia", item));
							}
							wf_gt_tmp.vat_id = this.longFromJSON("vat_type_id", item);
							wf_gt_tmp.vat_value = this.doubleFromJSON("vat_value", item);

							wfgts_rejected.add(wf_gt_tmp);
						}
					}

					// Action media joins the same shared media list, after the reception and
					// extension media, in action order.
					if (action.has("media")){
						JsonNode item = null;
						for (JsonNode node: action.get("media")){
							item = node;

							if (item.has("images")){
								for (JsonNode img_node : item.get("images")){
									Media new_img = new Media(this.stringFromJSON("url", img_node));
									new_img.id = this.intFromJSON("id", img_node);
									new_img.url = this.stringFromJSON("url", img_node);
									new_img.type = 0;
									new_img.source = (short)this.intFromJSON("source", img_node);
									medias.add(new_img);
								}
							}

							if (item.has("videos")){
								for (JsonNode video_node : item.get("videos")){
									Media new_video = new Media(this.stringFromJSON("url", video_node));
									new_video.id = this.intFromJSON("id", video_node);
									new_video.url = this.stringFromJSON("url_video", video_node);
									new_video.type = 1;
									new_video.source = (short)this.intFromJSON("source", video_node);
									medias.add(new_video);
								}
							}

							if (item.has("audios")){
								for (JsonNode audio_node : item.get("audios")){
									Media new_audio = new Media(this.stringFromJSON("url", audio_node));
									new_audio.id = this.intFromJSON("id", audio_node);
									new_audio.url = this.stringFromJSON("url_video", audio_node);
									new_audio.type = 2;
									new_audio.source = (short)this.intFromJSON("source", audio_node);
									medias.add(new_audio);
								}
							}
						}
					}

					// The action is added only after all its nested arrays are read, so the
					// actions list keeps the reply's order.
					getActions().add(nuevaaveria);
				}
			}

			// Deferred and rejected items listed directly on the source object, outside any
			// action, are appended after the action ones. This pass and the ones below for manual
			// kits, tyres and offers set no vat_id or vat_value, so those keep each new object's
			// starting values.
			if (campanas_obj.has("kits_deferred")) {
				JsonNode tmp_deferred_kits = campanas_obj.get("kits_deferred");
				for (JsonNode kit: tmp_deferred_kits) {
					KitTipo tmp = new KitTipo();
					tmp.setId(this.longFromJSON("id", kit));
					tmp.setCodigo(this.stringFromJSON("code", kit));
					tmp.setDescorta(this.stringFromJSON("description", kit));
					tmp.setLargeDescription(this.stringFromJSON("large_description", kit));
					Double tmpValue = Utils.parseDouble(this.stringFromJSON("pvp", kit));
					Double tmpOferta = Utils.parseDouble(this.stringFromJSON("offer_price", kit));
					tmp.setPvp(tmpValue);
					tmp.setPvpOferta(tmpOferta);
					tmp.setUnidades(this.intFromJSON("units", kit));
					tmp.setTipo(this.intFromJSON("type", kit));
					tmp.setEstado(this.intFromJSON("status", kit));
					tmp.setDescuento(this.doubleFromJSON("discount", kit));
					tmp.setImporteFinal(this.doubleFromJSON("final_amount", kit));
					tmp.setFechaVenta(this.stringFromJSON("sale_date", kit));
					tmp.setIdRechazo(this.intFromJSON("id_rejection", kit));
					tmp.setIdAveria(this.intFromJSON("id_averia", kit));
					// Standard kits here fall back to their own "type", as in the other
					// standard-kit passes.
					if (!kit.has("tipo_averia")) {
						tmp.setTipoAveria(this.intFromJSON("type", kit));
					}else{
						tmp.setTipoAveria(this.intFromJSON("tipo_averia", kit));
					}
					tmp.setImportador(this.longFromJSON("importer_id", kit));
					Double opPrice = Utils.parseDouble(this.stringFromJSON("op_price", kit));
					Double refPrice = Utils.parseDouble(this.stringFromJSON("ref_price", kit));
					tmp.setOpPrice(opPrice);
					tmp.setRefPrice(refPrice);
					getKitsDeferred().add(tmp);
				}
			}

			// Rejected standard kits at this level go to kits_rejected, with the same mapping as
			// the deferred pass above.
			if (campanas_obj.has("kits_rejected")) {
				JsonNode tmp_rejected_kits = campanas_obj.get("kits_rejected");
				for (JsonNode kit: tmp_rejected_kits) {
					KitTipo tmp = new KitTipo();
					tmp.setId(this.longFromJSON("id", kit));
					tmp.setCodigo(this.stringFromJSON("code", kit));
					tmp.setDescorta(this.stringFromJSON("description", kit));
					tmp.setLargeDescription(this.stringFromJSON("large_description", kit));
					Double tmpValue = Utils.parseDouble(this.stringFromJSON("pvp", kit));
					Double tmpOferta = Utils.parseDouble(this.stringFromJSON("offer_price", kit));
					tmp.setPvp(tmpValue);
					tmp.setPvpOferta(tmpOferta);
					tmp.setUnidades(this.intFromJSON("units", kit));
					tmp.setTipo(this.intFromJSON("type", kit));
					tmp.setEstado(this.intFromJSON("status", kit));
					tmp.setDescuento(this.doubleFromJSON("discount", kit));
					tmp.setImporteFinal(this.doubleFromJSON("final_amount", kit));
					tmp.setFechaVenta(this.stringFromJSON("sale_date", kit));
					tmp.setIdRechazo(this.intFromJSON("id_rejection", kit));
					tmp.setIdAveria(this.intFromJSON("id_averia", kit));
					if (!kit.has("tipo_averia")) {
						tmp.setTipoAveria(this.intFromJSON("type", kit));
					}else{
						tmp.setTipoAveria(this.intFromJSON("tipo_averia", kit));
					}
					tmp.setImportador(this.longFromJSON("importer_id", kit));
					Double opPrice = Utils.parseDouble(this.stringFromJSON("op_price", kit));
					Double refPrice = Utils.parseDouble(this.stringFromJSON("ref_price", kit));
					tmp.setOpPrice(opPrice);
					tmp.setRefPrice(refPrice);
					getKitsRejected().add(tmp);
				}
			}
			
			// Manual kits at this level carry no spare parts or labours. They fall back to their
			// own "type", since there is no enclosing action.
			if (campanas_obj.has("manual_kits_deferred")) {
				for (JsonNode kit_m : campanas_obj.get("manual_kits_deferred")) {
					KitManual kitm = new KitManual();
					kitm.setId(this.longFromJSON("id", kit_m));
					kitm.setDescripcion(this.stringFromJSON("description", kit_m));
					Double op_price = this.doubleFromJSON("op_price", kit_m);
					Double ref_price = this.doubleFromJSON("ref_price", kit_m);
					kitm.setPvpMat(op_price);
					kitm.setPvpRef(ref_price);
					kitm.setEstado(this.intFromJSON("status", kit_m));
					kitm.setDescuento(this.doubleFromJSON("discount", kit_m));
					kitm.setImporteFinal(this.doubleFromJSON("final_amount", kit_m));
					kitm.setFechaVenta(this.stringFromJSON("sale_date", kit_m));
					kitm.setIdRechazo(this.intFromJSON("id_rejection", kit_m));
					kitm.setIdAveria(this.longFromJSON("id_averia", kit_m));
					if (!kit_m.has("tipo_averia")) {
						kitm.setTipoAveria(this.intFromJSON("type", kit_m));
					}else{
						kitm.setTipoAveria(this.intFromJSON("tipo_averia", kit_m));
					}

					getKitsManualsDeferred().add(kitm);
				}
			}

			// Rejected manual kits at this level follow the deferred mapping above and go to
			// kitsmanuals_rejected.
			if (campanas_obj.has("manual_kits_rejected")) {
				for (JsonNode kit_m : campanas_obj.get("manual_kits_rejected")) {
					KitManual kitm = new KitManual();
					kitm.setId(this.longFromJSON("id", kit_m));
					kitm.setDescripcion(this.stringFromJSON("description", kit_m));
					Double op_price = this.doubleFromJSON("op_price", kit_m);
					Double ref_price = this.doubleFromJSON("ref_price", kit_m);
					kitm.setPvpMat(op_price);
					kitm.setPvpRef(ref_price);
					kitm.setEstado(this.intFromJSON("status", kit_m));
					kitm.setDescuento(this.doubleFromJSON("discount", kit_m));
					kitm.setImporteFinal(this.doubleFromJSON("final_amount", kit_m));
					kitm.setFechaVenta(this.stringFromJSON("sale_date", kit_m));
					kitm.setIdRechazo(this.intFromJSON("id_rejection", kit_m));
					kitm.setIdAveria(this.longFromJSON("id_averia", kit_m));
					if (!kit_m.has("tipo_averia")) {
						kitm.setTipoAveria(this.intFromJSON("type", kit_m));
					}else{
						kitm.setTipoAveria(this.intFromJSON("tipo_averia", kit_m));
					}

					getKitsManualsRejected().add(kitm);
				}
			}
			
			// Tyres at this level are mapped like the reception tyres, minus the VAT fields, and
			// go to tyres_deferred.
			if (campanas_obj.has("tyres_deferred")) {
				for (JsonNode item : campanas_obj.get("tyres_deferred")) {
					Tyre tyre = new Tyre();
					long kits_id = this.longFromJSON("id", item);
					tyre.setId(kits_id);
					tyre.setReference(this.stringFromJSON("reference", item));
					tyre.setComercialName(this.stringFromJSON("comercial_name", item));
					tyre.setPrice(this.doubleFromJSON("price", item));
					tyre.setOfferPrice(this.doubleFromJSON("offer_price", item));
					tyre.setUnits(this.intFromJSON("units", item));
					tyre.setStatus(this.intFromJSON("status", item));
					tyre.setDiscount(this.doubleFromJSON("discount", item));
					tyre.setFinalAmount(this.doubleFromJSON("final_amount", item));
					tyre.setSaleDate(this.stringFromJSON("sale_date", item));
					tyre.setIdRejection(this.intFromJSON("id_rejection", item));
					tyre.setImporterId(this.intFromJSON("importer_id", item));

					getTyresDeferred().add(tyre);
				}
			}

			// Rejected tyres at this level use the same reduced mapping and go to tyres_rejected.
			if (campanas_obj.has("tyres_rejected")) {
				for (JsonNode item : campanas_obj.get("tyres_rejected")) {
					Tyre tyre = new Tyre();
					long kits_id = this.longFromJSON("id", item);
					tyre.setId(kits_id);
					tyre.setReference(this.stringFromJSON("reference", item));
					tyre.setComercialName(this.stringFromJSON("comercial_name", item));
					tyre.setPrice(this.doubleFromJSON("price", item));
					tyre.setOfferPrice(this.doubleFromJSON("offer_price", item));
					tyre.setUnits(this.intFromJSON("units", item));
					tyre.setStatus(this.intFromJSON("status", item));
					tyre.setDiscount(this.doubleFromJSON("discount", item));
					tyre.setFinalAmount(this.doubleFromJSON("final_amount", item));
					tyre.setSaleDate(this.stringFromJSON("sale_date", item));
					tyre.setIdRejection(this.intFromJSON("id_rejection", item));
					tyre.setImporterId(this.intFromJSON("importer_id", item));

					getTyresRejected().add(tyre);
				}
			}

			// Offers at this level are mapped like the reception offers, minus the VAT fields, and
			// go to offers_deferred.
			if (campanas_obj.has("offers_deferred")) {
				for (JsonNode item : campanas_obj.get("offers_deferred")) {
					Oferta oferta = new Oferta();
					long kits_id = this.longFromJSON("id", item);
					oferta.setId(kits_id);
					oferta.setCodigo(this.stringFromJSON("code", item));
					oferta.setDescripcionC(this.stringFromJSON("description", item));
					oferta.setPvp(this.doubleFromJSON("price", item));
					oferta.setPvpOferta(this.doubleFromJSON("offer_price", item));
					oferta.setIdOferta(this.intFromJSON("offer_id", item));
					oferta.setUnidades(this.intFromJSON("units", item));
					oferta.setImportador(this.longFromJSON("importer_id", item));
					oferta.setEstado(this.intFromJSON("status", item));
					oferta.setDescuento(this.doubleFromJSON("discount", item));
					oferta.setImporteFinal(this.doubleFromJSON("final_amount", item));
					oferta.setFechaVenta(this.stringFromJSON("sale_date", item));
					oferta.setIdRechazo(this.intFromJSON("id_rejection", item));

					getOffersDeferred().add(oferta);
				}
			}

			// Rejected offers at this level use the same reduced mapping and go to
			// offers_rejected.
			if (campanas_obj.has("offers_rejected")) {
				for (JsonNode item : campanas_obj.get("offers_rejected")) {
					Oferta oferta = new Oferta();
					long kits_id = this.longFromJSON("id", item);
					oferta.setId(kits_id);
					oferta.setCodigo(this.stringFromJSON("code", item));
					oferta.setDescripcionC(this.stringFromJSON("description", item));
					oferta.setPvp(this.doubleFromJSON("price", item));
					oferta.setPvpOferta(this.doubleFromJSON("offer_price", item));
					oferta.setIdOferta(this.intFromJSON("offer_id", item));
					oferta.setUnidades(this.intFromJSON("units", item));
					oferta.setImportador(this.longFromJSON("importer_id", item));
					oferta.setEstado(this.intFromJSON("status", item));
					oferta.setDescuento(this.doubleFromJSON("discount", item));
					oferta.setImporteFinal(this.doubleFromJSON("final_amount", item));
					oferta.setFechaVenta(this.stringFromJSON("sale_date", item));
					oferta.setIdRechazo(this.intFromJSON("id_rejection", item));

					getOffersRejected().add(oferta);
				}
			}

			// Campaigns are cleared only here, so this list is reset just when a source object
			// exists.
			getCampanas().clear();
			if (campanas_obj.has("campanas")) {
				// campanas_obj is reused to hold the array; nothing after this loop reads the
				// source object again.
				campanas_obj = campanas_obj.get("campanas");
				for (JsonNode campana: campanas_obj) {
					Campana tmp = new Campana();
					tmp.setId(this.longFromJSON("id", campana));
					// The campaign text comes from "description" and goes to setCampana. Status,
					// discount, final amount, sale date and rejection id follow the same keys as
					// the item kinds.
					tmp.setCampana(this.stringFromJSON("description", campana));
					tmp.setEstado(this.intFromJSON("status", campana));
					tmp.setDescuento(this.doubleFromJSON("discount", campana));
					tmp.setImporteFinal(this.doubleFromJSON("final_amount", campana));
					tmp.setFechaVenta(this.stringFromJSON("sale_date", campana));
					tmp.setIdRechazo(this.intFromJSON("id_rejection", campana));
					
					getCampanas().add(tmp);
				}
			}
		} else {
			// False tells the caller that no source object was found. By then the header objects
			// are new, the item lists are empty, and totalTax may have been changed from a
			// root-level wf_tax, while vat, subdivision_id and campaigns stay as they were.
			return false;
		}
		if (root.has("iva")) {
			// Read only on the success path, after all lists are filled.
			vat = this.doubleFromJSON("iva", root);
		}

		if (root.has("branch_subdivision_id")) {
			subdivision_id = this.longFromJSON("branch_subdivision_id", root);
		}

		// True means a source object was found and every list holds this reply's data.
		return true;
	}
	
	//private methods
	private void clearAllElements() {
		// Clears the accepted lists first, then the rest. The two groups share no list, so the
		// order does not change the result.
		clearAcceptedElements();
		clearNotAcceptedElements();
	}

	/**
	 * Empties in place the lists for accepted items, together with media and actions. Campaigns,
	 * checklists and the deferred and rejected lists are left untouched.
	 */
	private void clearAcceptedElements() {
		getMedias().clear();
		getActions().clear();
		getKits().clear();
		getKitsManuals().clear();
		getTyres().clear();
		getOffers().clear();
		wfgts.clear();
		
	}
	
	/**
	 * Empties in place the deferred and rejected lists for every item kind, including the public
	 * estimate lists.
	 */
	private void clearNotAcceptedElements() {
		getKitsDeferred().clear();
		getKitsRejected().clear();
		getKitsManualsDeferred().clear();
		getKitsManualsRejected().clear();
		getTyresDeferred().clear();
		getTyresRejected().clear();
		getOffersDeferred().clear();
		getOffersRejected().clear();	
		wfgts_deferred.clear();
		wfgts_rejected.clear();
	}

	//getters & setters

	public ArrayList<Averia> getActions() {
		// The getters hand out the live lists, not copies. Changes a caller makes show up in later
		// reads, and the next processJSON clears the same list objects.
		return actions;
	}

	public ArrayList<Campana> getCampanas() {
		return campanas;
	}

	public Client getCliente() {
		// Returns the Client built by the last processJSON call, or null before the first call
		// unless setCliente was used.
		return cliente;
	}

	public long getId() {
		// Returns the id that fillRequestParams sends.
		return id;
	}

	public ArrayList<KitTipo> getKits() {
		return kits;
	}

	public ArrayList<KitTipo> getKitsDeferred() {
		return kits_deferred;
	}

	public ArrayList<KitManual> getKitsManuals() {
		return kitsmanuals;
	}

	public ArrayList<KitManual> getKitsManualsDeferred() {
		return kitsmanuals_deferred;
	}

	public ArrayList<KitManual> getKitsManualsRejected() {
		return kitsmanuals_rejected;
	}

	public ArrayList<KitTipo> getKitsRejected() {
		return kits_rejected;
	}

	public Vehicle getMatricula() {
		// Returns the Vehicle built by the last processJSON call.
		return matricula;
	}

	public ArrayList<Media> getMedias() {
		return medias;
	}

	@Override
	protected String getMethod() {
		// Returns the fixed method name this handler gives the base class.
		return "Workfiles";
	}

	public ArrayList<Oferta> getOffers() {
		return offers;
	}

	public ArrayList<Oferta> getOffersDeferred() {
		return offers_deferred;
	}

	public ArrayList<Oferta> getOffersRejected() {
		return offers_rejected;
	}
	
	public PrintConfig getPrinterConfig() {
		// Returns null until setPrinterConfig is called, since parsing never assigns it.
		return printConfig;
	}
	
	public Recepcion getReception() {
		// Returns the Recepcion built by the last parse; its checklist list is filled only when a
		// source object was found.
		return reception;
	}
	
	public Reparation getReparation() {
		return reparation;
	}

	public ArrayList<Tyre> getTyres() {
		return tyres;
	}
	
	public ArrayList<Tyre> getTyresDeferred() {
		return tyres_deferred;
	}

	public ArrayList<Tyre> getTyresRejected() {
		return tyres_rejected;
	}

	public void setActions(ArrayList<Averia> actions) {
		// The list setters swap the list object. processJSON fills through the getters, so on the
		// next call the list passed here is cleared and refilled.
		this.actions = actions;
	}

	public void setCampanas(ArrayList<Campana> campanas) {
		this.campanas = campanas;
	}

	public void setCliente(Client cliente) {
		// processJSON creates a new Client on every call, so a client set here lasts only until
		// the next parse. The same holds for setMatricula, setReception and setReparation.
		this.cliente = cliente;
	}

	public void setId(long id) {
		// Must be called before the request is built, because fillRequestParams reads this value.
		this.id = id;
	}

	public void setKits(ArrayList<KitTipo> kits) {
		this.kits = kits;
	}

	public void setKitsDeferred(ArrayList<KitTipo> kits_deferred) {
		this.kits_deferred = kits_deferred;
	}

	public void setKitsManuals(ArrayList<KitManual> kitsmanuals) {
		this.kitsmanuals = kitsmanuals;
	}

	public void setKitsManualsDeferred(ArrayList<KitManual> kitsmanuals_deferred) {
		this.kitsmanuals_deferred = kitsmanuals_deferred;
	}

	public void setKitsManualsRejected(ArrayList<KitManual> kitsmanuals_rejected) {
		this.kitsmanuals_rejected = kitsmanuals_rejected;
	}

	public void setKitsRejected(ArrayList<KitTipo> kits_rejected) {
		this.kits_rejected = kits_rejected;
	}

	public void setMatricula(Vehicle matricula) {
		this.matricula = matricula;
	}

	public void setMedias(ArrayList<Media> medias) {
		this.medias = medias;
	}

	public void setOffers(ArrayList<Oferta> offers) {
		this.offers = offers;
	}

	public void setOffersDeferred(ArrayList<Oferta> offers_deferred) {
		this.offers_deferred = offers_deferred;
	}

	public void setOffersRejected(ArrayList<Oferta> offers_rejected) {
		this.offers_rejected = offers_rejected;
	}

	public void setPrinterConfig(PrintConfig printConfig) {
		// Stores the print settings for later reads; nothing in this class uses them.
		this.printConfig = printConfig;
	}
	
	public void setReception(Recepcion reception) {
		this.reception = reception;
	}
	
	public void setReparation(Reparation reparation) {
		this.reparation = reparation;
	}
	
	public void setTyres(ArrayList<Tyre> tyres) {
		this.tyres = tyres;
	}
	
	public void setTyresDeferred(ArrayList<Tyre> tyres_deferred) {
		this.tyres_deferred = tyres_deferred;
	}
	
	public void setTyresRejected(ArrayList<Tyre> tyres_rejected) {
		this.tyres_rejected = tyres_rejected;
	}
}
