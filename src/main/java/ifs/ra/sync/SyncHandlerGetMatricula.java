/*
 * Fetches one vehicle or a list of vehicles from the server and turns the JSON reply into app
 * objects. fillRequestParams builds a GET request. The request is keyed by the id of the vehicle
 * held in mat, or by the plate string when that id is not positive, and it also carries the
 * branch, finished-work and plate-only values. processJSON then takes one of two paths: a result
 * holding a "plates" array becomes a list of summary Vehicle objects in matricules, and any other
 * result becomes one detailed Vehicle that replaces mat, with its nested records. Callers must set
 * mat before the request is built, then read getMatricules or getMat according to which reply
 * shape came back.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.ActionElementInfo;
import ifs.ra.obj.ActionInfo;
import ifs.ra.obj.Autoreception;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.Client;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleKit;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.obj.Quotation;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Rentacar;
import ifs.ra.obj.Vehicle;
import ifs.ra.views.WeekViewEvent;

import java.util.ArrayList;

/**
 * Sync handler that puts the request parameters in the outgoing JSON and maps the "result" node of
 * the reply into Vehicle objects; it holds both the query inputs and the parsed outputs as
 * instance state.
 */
public class SyncHandlerGetMatricula extends SyncHandler {
	// Parametros
	private String matricula = "";
	/**
	 * Sent as "branch_id" in every request, as the string given by the caller.
	 */
	private String id_empresa = "";
	/**
	 * Sent unchanged as the "finalizadas" int in every request.
	 */
	private int finalizadas = 0;
	/**
	 * Sent unchanged as the "only_plate" int in every request.
	 */
	private int only_plate = 0;

	private boolean nova = false;

	/**
	 * Output of the list path: emptied and refilled each time a reply with a "plates" array is
	 * processed, and left untouched by the single-vehicle path.
	 */
	private ArrayList<Vehicle> matricules = new ArrayList<Vehicle>();
	private WeekViewEvent schedule = null;

	/**
	 * Serves as both input and output: its id picks the request key in fillRequestParams, and the
	 * single-vehicle path of processJSON replaces it with a new Vehicle built from the reply.
	 */
	Vehicle mat = null;

	/**
	 * Hands the context and delegate to SyncHandler.
	 */
	public SyncHandlerGetMatricula(Context ctx, SyncHandlerDelegate del) {
		super(ctx, del);
	}



	/**
	 * Adds this handler's fields to the base request node after the base class has filled its own
	 * entries.
	 */
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode) {
		super.fillRequestParams(mapper, rootNode);
		rootNode.put("operation", "GET");
		// mat must already be set here, because its id decides the lookup key. Example: with id 42
		// the request carries "id": 42 and no "plate"; with id 0 or a negative id it carries
		// "plate" from matricula instead.
		if (mat.getId() > 0) {
			rootNode.put("id", this.getMat().getId());
		} else {
			rootNode.put("plate", this.getMatricula());
		}
		rootNode.put("branch_id", this.getId_empresa());
		rootNode.put("finalizadas", this.getFinalizadas());
		rootNode.put("only_plate", this.getOnlyPlate());
	}

	/**
	 * Reads the "result" node and picks a path by shape: a "plates" array fills matricules,
	 * anything else builds a single detailed vehicle into mat. Each branch reads only the keys
	 * listed for it, so a key added to one path must be added to the other too if both should
	 * carry it.
	 */
	@Override
	protected boolean processJSON(JsonNode rootNode) {
		JsonNode resultNode = rootNode.get("result");
		// Boxed Long so it can later hold the nullable values from longFromJSONNull; it also gives
		// the zero id and zero brand id passed to each new Vehicle.
		Long longNum = 0L;

		// Lista de vehiculos o un unico vehiculo con su detalle
		if (resultNode.has("plates")) {
			JsonNode platesNode = resultNode.get("plates");
			// Emptied before filling, so the list holds only the vehicles of this reply and never
			// mixes in those of an earlier call.
			matricules.clear();
			for (JsonNode plateNode: platesNode) {
				// Starts from zeros and empty strings; the setters below overwrite each field read
				// from the plate node.
				Vehicle vv = new Vehicle(longNum, "", "", "", "", longNum, "", "", false, "");

				vv.setId(longFromJSON("id", plateNode));
				vv.setTechicalModel(stringFromJSON("technical_model", plateNode));
				vv.setBrandId(longFromJSON("brand_id", plateNode));
				vv.setBrand(stringFromJSON("brand", plateNode));
				vv.setModel(stringFromJSON("model", plateNode));
				vv.setModelId(longFromJSON("model_id", plateNode));
				vv.setColor(stringFromJSON("color", plateNode));
				vv.setVin(stringFromJSON("vin", plateNode));
				vv.setLastname(stringFromJSON("lastname", plateNode));
				vv.setSecondlastname(stringFromJSON("secondlastname", plateNode));
				vv.setFirstname(stringFromJSON("firstname", plateNode));
				vv.setAddress(stringFromJSON("address", plateNode));
				vv.setAddress_extension(stringFromJSON("address_extension", plateNode));
				vv.setTelephone(stringFromJSON("telephone", plateNode));
				vv.setMail(stringFromJSON("mail", plateNode));
				vv.setClientId(longFromJSON("client_id", plateNode));
				vv.setCompany(stringFromJSON("company", plateNode));
				vv.setCity(stringFromJSON("city", plateNode));
				vv.setState(stringFromJSON("state", plateNode));
				vv.setPostalCode(stringFromJSON("postal_code", plateNode));
				vv.setMobile(stringFromJSON("mobile", plateNode));
				vv.setVatNumber(stringFromJSON("vat_number", plateNode));
				vv.setLogoMarca(stringFromJSON("logo_marca", plateNode));
				vv.setPlate(stringFromJSON("plate", plateNode));
				vv.setCodeMotorType(stringFromJSON("code_motor_type", plateNode));
				vv.setRead_only(intFromJSON("read_only", plateNode));
				vv.setDifferent_wheels((short) intFromJSON("different_wheels", plateNode));
				// The dates are read with the nullable variant and set only when non-null, so a
				// null date leaves the Vehicle's own value in place. The production date goes
				// through getStringDateFromTimestamp, while plate, ITV and tachograph dates use
				// the NoTimeZone variant.
				Long prodDate = longFromJSONNull("production_date", plateNode);
				if (prodDate != null) vv.setProduction_date(Utils.getStringDateFromTimestamp(prodDate));
				Long plateDate = longFromJSONNull("plate_date", plateNode);
				if (plateDate != null) vv.setPlateDate(Utils.getStringDateFromTimestampNoTimeZone(plateDate));
				vv.setMotorCode(stringFromJSON("motor_code", plateNode));
				vv.setUrlDesperfectos(stringFromJSON("url_imagen_desperfectos", plateNode));

				vv.setFleet(intFromJSON("fleet", plateNode));
				vv.setSpareTyre(intFromJSON("spare_tyre", plateNode));
				vv.setScheduleId(longFromJSON("schedule_id", plateNode));
				vv.setImporterId(longFromJSON("importer_id", plateNode));
				vv.setVehicleTypeId(intFromJSON("vehicle_type_id", plateNode));
				Long itvDate = longFromJSONNull("itv", plateNode);
				if (itvDate != null) vv.setItv(Utils.getStringDateFromTimestampNoTimeZone(itvDate));

				Long processDate = longFromJSONNull("tachograph_date", plateNode);
				if (processDate != null) vv.setTachograph_date(Utils.getStringDateFromTimestampNoTimeZone(processDate));

				// A missing key is stored as -1, which keeps "no status sent" apart from any
				// status the server does send; the single-vehicle path reads this key without the
				// check.
				if (plateNode.has("last_workfile_status")) {
					vv.last_workfile_status = (short) intFromJSON("last_workfile_status", plateNode);
				} else {
					vv.last_workfile_status = -1;
				}

				// Each of these four ids is assigned only when its key is present; otherwise the
				// field keeps the Vehicle's own value.
				if (plateNode.has("last_workfile_id")) vv.last_workfile_id = longFromJSON("last_workfile_id", plateNode);
				if (plateNode.has("last_workfile_date")) vv.last_workfile_date = longFromJSON("last_workfile_date", plateNode);
				if (plateNode.has("last_workfile_nor")) vv.last_workfile_nor = longFromJSON("last_workfile_nor", plateNode);
				if (plateNode.has("last_reparation_id")) vv.last_reparation_id = longFromJSON("last_reparation_id", plateNode);

				vv.last_geocar_status = (short) intFromJSON("last_geocar_status" ,plateNode);
				vv.last_geocar_id = longFromJSON("last_geocar_id", plateNode);

				// The start date is converted from its timestamp without a presence check, unlike
				// the optional fields that follow.
				vv.setStartDate(Utils.getDateFromTimestamp(longFromJSON("start_date", plateNode)));

				// The brand colour comes from the plate node, while brand_text_color and
				// secondary_brand_color are read from the outer result node, so every vehicle in
				// this reply receives the same two values.
				if (plateNode.has("brand_color")) vv.setBrandColor(stringFromJSON("brand_color", plateNode));
				if (resultNode.has("brand_text_color")) vv.brand_text_color = stringFromJSON("brand_text_color", resultNode);
				if (resultNode.has("secondary_brand_color")) vv.secondary_brand_color = stringFromJSON("secondary_brand_color", resultNode);
				// Only the value 1 counts as true; for example 0 or 2 both give false. The deleted
				// flag below follows the same rule.
				if (plateNode.has("black_list")) vv.setBlackList(intFromJSON("black_list", plateNode) == 1);
				if (plateNode.has("model_year")) vv.setModelYear(intFromJSON("model_year", plateNode));
				if (plateNode.has("lang")) vv.lang = stringFromJSON("lang", plateNode);
				if (plateNode.has("client_type")) vv.client_type = (short) intFromJSON("client_type", plateNode);
				if (plateNode.has("deleted")) vv.setDeleted(intFromJSON("deleted", plateNode) == 1);
				if (plateNode.has("country_id")) vv.country_id = longFromJSON("country_id", plateNode);

				if (plateNode.has("previous_mileage")) vv.previous_mileage = longFromJSON("previous_mileage", plateNode);
				// kms is set only when the key exists and its value is non-null, which keeps a
				// JSON null from replacing the stored mileage.
				if (plateNode.has("kms") && longFromJSONNull("kms", plateNode) != null) vv.kms = longFromJSONNull("kms", plateNode);



				// Vehicles are appended in the order of the "plates" array.
				matricules.add(vv);
			}
		} else {
			// Single-vehicle path: a fresh Vehicle replaces whatever mat held, so the object
			// passed to setMat before the request is not updated in place.
			mat = new Vehicle(longNum, "", "", "", "", longNum, "", "", false, "");

			mat.setId(longFromJSON("id", resultNode));
			mat.setTechicalModel(stringFromJSON("technical_model", resultNode));
			mat.setBrandId(longFromJSON("brand_id", resultNode));
			mat.setBrand(stringFromJSON("brand", resultNode));
			mat.setModel(stringFromJSON("model", resultNode));
			mat.setModelId(longFromJSON("model_id", resultNode));
			mat.setColor(stringFromJSON("color", resultNode));
			mat.setVin(stringFromJSON("vin", resultNode));
			mat.setLastname(stringFromJSON("lastname", resultNode));
			mat.setSecondlastname(stringFromJSON("secondlastname", resultNode));
			mat.setFirstname(stringFromJSON("firstname", resultNode));
			mat.setAddress(stringFromJSON("address", resultNode));
			mat.setAddress_extension(stringFromJSON("address_extension", resultNode));
			mat.setTelephone(stringFromJSON("telephone", resultNode));
			mat.setMail(stringFromJSON("mail", resultNode));
			mat.setClientId(longFromJSON("client_id", resultNode));
			mat.setCompany(stringFromJSON("company", resultNode));
			mat.setCity(stringFromJSON("city", resultNode));
			mat.setState(stringFromJSON("state", resultNode));
			mat.setCountry(stringFromJSON("country", resultNode));
			mat.setPostalCode(stringFromJSON("postal_code", resultNode));
			mat.setMobile(stringFromJSON("mobile", resultNode));
			mat.setVatNumber(stringFromJSON("vat_number", resultNode));
			mat.setLogoMarca(stringFromJSON("logo_marca", resultNode));
			mat.setPlate(stringFromJSON("plate", resultNode));

			mat.setDifferent_wheels((short) intFromJSON("different_wheels" ,resultNode));
			mat.setRead_only(intFromJSON("read_only", resultNode));

			// The birth date and, below, the warranty dates are stored as raw longs, unlike the
			// other dates, which are converted to strings or dates through Utils.
			mat.setBirth_date(longFromJSON("birthdate", resultNode));

			// Both a presence check and a null check guard these dates, so a missing key and a
			// JSON null both leave the field unset.
			if(resultNode.has("plate_date")){
				longNum = longFromJSONNull("plate_date", resultNode);
				if(longNum != null) mat.setPlateDate( Utils.getStringDateFromTimestampNoTimeZone(longNum));
			}
			if(resultNode.has("production_date")){
				longNum = longFromJSONNull("production_date", resultNode);
				if (longNum != null) mat.setProduction_date(Utils.getStringDateFromTimestamp(longNum));
			}
			mat.setMotorCode(stringFromJSON("motor_code", resultNode));
			mat.setUrlDesperfectos(stringFromJSON("url_imagen_desperfectos", resultNode));

			mat.setFleet(intFromJSON("fleet", resultNode));
			mat.setSpareTyre(intFromJSON("spare_tyre", resultNode));
			mat.setScheduleId(longFromJSON("schedule_id", resultNode));
			mat.setImporterId(longFromJSON("importer_id", resultNode));
			mat.setVehicleTypeId(intFromJSON("vehicle_type_id", resultNode));
			mat.setWarrantyDate(longFromJSON("warranty_end_date", resultNode));
			mat.setWarrantyExtensionDate(longFromJSON("warranty_extension_date", resultNode));
			mat.setCodeMotorType(stringFromJSON("code_motor_type", resultNode));

			if(resultNode.has("itv")) {
				Long itvDate = longFromJSONNull("itv", resultNode);
				if (itvDate != null)
					mat.setItv(Utils.getStringDateFromTimestampNoTimeZone(itvDate));
			}

			if(resultNode.has("tachograph_date")) {
				Long tachographDate = longFromJSONNull("tachograph_date", resultNode);
				if (tachographDate != null)
					mat.setTachograph_date(Utils.getStringDateFromTimestampNoTimeZone(tachographDate));
			}

			// Here the workfile status is read unconditionally, while the list path falls back to
			// -1 when the key is absent.
			mat.last_workfile_status = (short) intFromJSON("last_workfile_status", resultNode);
			mat.last_workfile_id = longFromJSON("last_workfile_id", resultNode);

			mat.last_geocar_status = (short) intFromJSON("last_geocar_status" ,resultNode);
			mat.last_geocar_id = longFromJSON("last_geocar_id", resultNode);

			// longNum is reused here as a scratch variable; its earlier date values are no longer
			// needed at this point.
			longNum = longFromJSON("start_date", resultNode);
			mat.setStartDate(Utils.getDateFromTimestamp(longNum));

			if (resultNode.has("brand_color")) mat.setBrandColor(stringFromJSON("brand_color", resultNode));

			if (resultNode.has("brand_text_color")) mat.brand_text_color = stringFromJSON("brand_text_color", resultNode);
			if (resultNode.has("secondary_brand_color")) mat.secondary_brand_color = stringFromJSON("secondary_brand_color", resultNode);
			if (resultNode.has("ws_campanas")) mat.setWsCampanas(booleanFromJSON("ws_campanas", resultNode));
			if (resultNode.has("oficial")) mat.setOficial(booleanFromJSON("oficial", resultNode));
			if (resultNode.has("black_list")) mat.setBlackList(intFromJSON("black_list", resultNode) == 1);
			if (resultNode.has("model_year")) mat.setModelYear(intFromJSON("model_year", resultNode));
			if (resultNode.has("lang")) mat.lang = stringFromJSON("lang", resultNode);
			if (resultNode.has("send_commercial")) mat.send_commercial = (short) intFromJSON("send_commercial", resultNode);
			if (resultNode.has("contact_method")) mat.contact_method = (short) intFromJSON("contact_method", resultNode);
			// The contact preferences come from a nested object and each is narrowed to a short;
			// none of the five is set unless "contact_method_config" exists.
			if (resultNode.has("contact_method_config")) {
				JsonNode contactConfig = resultNode.get("contact_method_config");
				mat.contact_method_mail = (short) intFromJSON("contact_mail", contactConfig);
				mat.contact_method_sms = (short) intFromJSON("sms", contactConfig);
				mat.contact_method_telephone = (short) intFromJSON("telephone", contactConfig);
				mat.contact_method_postal_mail = (short) intFromJSON("postal_mail", contactConfig);
				mat.contact_method_whatsapp = (short) intFromJSON("whatsapp", contactConfig);
			}




			if (resultNode.has("client_type")) mat.client_type = (short) intFromJSON("client_type", resultNode);
			if (resultNode.has("deleted")) mat.setDeleted(intFromJSON("deleted", resultNode) == 1);

			if (resultNode.has("client_comments")) mat.client_comments = stringFromJSON("client_comments", resultNode);
			if (resultNode.has("comments")) mat.vehicle_comments = stringFromJSON("comments", resultNode);

			if (resultNode.has("country_id")) mat.country_id = longFromJSON("country_id", resultNode);

			if (resultNode.has("previous_mileage")) mat.previous_mileage = longFromJSON("previous_mileage", resultNode);
			// The same two-step guard as in the list path: present and non-null before the value
			// is read into kms.
			if (resultNode.has("kms") && longFromJSONNull("kms", resultNode) != null) mat.kms = longFromJSON("kms", resultNode);
			if (resultNode.has("motor_type_id")) mat.setMotorTypeId(longFromJSON("motor_type_id", resultNode));

			// A quotation is built only when present; each of its actions holds up to five lists
			// of priced elements.
			if (resultNode.has("quotation")) {
				JsonNode quotationNode = resultNode.get("quotation");
				Quotation q = new Quotation();
				q.setId(longFromJSON("id", quotationNode));
				q.setCreated(stringFromJSON("created", quotationNode));
				q.setFinalAmount(doubleFromJSON("final_amount", quotationNode));
				q.setSubdivision_id(longFromJSON("subdivision_id", quotationNode));
				q.settax_value(doubleFromJSON("tax_value", quotationNode));
				if(quotationNode.has("vat")) q.vat = doubleFromJSON("vat", quotationNode);

				// Each action becomes an ActionInfo whose action is an Averia carrying the
				// description text, plus the action amount.
				if (quotationNode.has("actions")) {
					for (JsonNode actionNode: quotationNode.get("actions")) {
						ActionInfo ai = new ActionInfo();
						Averia averia = new Averia();
						averia.setAveria(stringFromJSON("description", actionNode));
						ai.action = averia;
						ai.amount = doubleFromJSON("amount", actionNode);

						// The kits, offers, manual kits, tyres and "gt" arrays are all parsed the
						// same way, reading code, description, amount, units, VAT type id and VAT
						// value, and each goes into its own list on the ActionInfo.
						if (actionNode.has("kits")) {
							for (JsonNode kitNode: actionNode.get("kits")) {
								ActionElementInfo aei = new ActionElementInfo();
								aei.code = stringFromJSON("code", kitNode);
								aei.description = stringFromJSON("description", kitNode);
								aei.amount = doubleFromJSON("amount", kitNode);
								aei.units = doubleFromJSON("units", kitNode);
								aei.vat_type_id = longFromJSON("vat_type_id", kitNode);
								aei.vat_value   = doubleFromJSON("vat_value", kitNode);
								ai.kits.add(aei);
							}
						}
						if (actionNode.has("offers")) {
							for (JsonNode kitNode: actionNode.get("offers")) {
								ActionElementInfo aei = new ActionElementInfo();
								aei.code = stringFromJSON("code", kitNode);
								aei.description = stringFromJSON("description", kitNode);
								aei.amount = doubleFromJSON("amount", kitNode);
								aei.units = doubleFromJSON("units", kitNode);
								aei.vat_type_id = longFromJSON("vat_type_id", kitNode);
								aei.vat_value   = doubleFromJSON("vat_value", kitNode);
								ai.offers.add(aei);
							}
						}
						if (actionNode.has("manual_kits")) {
							for (JsonNode kitNode: actionNode.get("manual_kits")) {
								ActionElementInfo aei = new ActionElementInfo();
								aei.code = stringFromJSON("code", kitNode);
								aei.description = stringFromJSON("description", kitNode);
								aei.amount = doubleFromJSON("amount", kitNode);
								aei.units = doubleFromJSON("units", kitNode);
								aei.vat_type_id = longFromJSON("vat_type_id", kitNode);
								aei.vat_value   = doubleFromJSON("vat_value", kitNode);
								ai.manual_kits.add(aei);
							}
						}
						if (actionNode.has("tyres")) {
							for (JsonNode kitNode: actionNode.get("tyres")) {
								ActionElementInfo aei = new ActionElementInfo();
								aei.code = stringFromJSON("code", kitNode);
								aei.description = stringFromJSON("description", kitNode);
								aei.amount = doubleFromJSON("amount", kitNode);
								aei.units = doubleFromJSON("units", kitNode);
								aei.vat_type_id = longFromJSON("vat_type_id", kitNode);
								aei.vat_value   = doubleFromJSON("vat_value", kitNode);
								ai.tyres.add(aei);
							}
						}
						// The JSON key is "gt" while the target list is gts.
						if (actionNode.has("gt")) {
							for (JsonNode kitNode: actionNode.get("gt")) {
								ActionElementInfo aei = new ActionElementInfo();
								aei.code = stringFromJSON("code", kitNode);
								aei.description = stringFromJSON("description", kitNode);
								aei.amount = doubleFromJSON("amount", kitNode);
								aei.units = doubleFromJSON("units", kitNode);
								aei.vat_type_id = longFromJSON("vat_type_id", kitNode);
								aei.vat_value   = doubleFromJSON("vat_value", kitNode);
								ai.gts.add(aei);
							}
						}
						// Actions keep their order from the reply.
						q.getActions().add(ai);
					}
				}
				mat.setQuotation(q);
			}

			// Delivery and autoreception are built only when their nodes exist, each with its
			// start and end timestamps converted through Utils.getDateFromTimestamp.
			if (resultNode.has("delivery")) {
				JsonNode deliveryNode = resultNode.get("delivery");
				Delivery delivery = new Delivery();
				delivery.setId(longFromJSON("id", deliveryNode));
				delivery.setWorkfileId(longFromJSON("workfile_id", deliveryNode));
				delivery.setStartDate(Utils.getDateFromTimestamp(longFromJSON("start_date", deliveryNode)));
				delivery.setEndDate(Utils.getDateFromTimestamp(longFromJSON("end_date", deliveryNode)));
				mat.setDelivery(delivery);
			}

			if (resultNode.has("autoreception")) {
				JsonNode autoreceptionNode = resultNode.get("autoreception");
				Autoreception autoreception = new Autoreception();
				autoreception.setId(longFromJSON("id", autoreceptionNode));
				autoreception.setWorkfileId(longFromJSON("workfile_id", autoreceptionNode));
				autoreception.setStartDate(Utils.getDateFromTimestamp(longFromJSON("start_date", autoreceptionNode)));
				autoreception.setEndDate(Utils.getDateFromTimestamp(longFromJSON("end_date", autoreceptionNode)));
				autoreception.setComments(stringFromJSON("comments", autoreceptionNode));
				mat.setAutoreception(autoreception);
			}

			// The work-order list is emptied first, so it holds only the items of this reply.
			mat.getRecepciones().clear();
			if (resultNode.has("items")) {
				for (JsonNode recNode: resultNode.get("items")) {

					// The nine values passed to the Recepcion constructor are read first;
					// id_receptor is also applied again through setIdReceptor below.
					String id = stringFromJSON("id", recNode);
					String idMat = stringFromJSON("id_matricula", recNode);
					String numero = stringFromJSON("numero", recNode);
					String fecha = stringFromJSON("fecha", recNode);
					String fechaEntrega = stringFromJSON("fechaentrega", recNode);
					String tipoHoja = stringFromJSON("tipohoja", recNode);
					Long id_re = longFromJSON("id_receptor", recNode);
					String nombre = stringFromJSON("nombre", recNode);
					String kms = stringFromJSON("kms", recNode);
					Long section_id = longFromJSON("section_id", recNode);
					Recepcion re = new Recepcion(id, idMat, numero, fecha, fechaEntrega, tipoHoja, nombre,  kms, section_id);

					re.setCombustible(stringFromJSON("combustible", recNode));
					re.setFinalizada(intFromJSON("finalizada", recNode));
					re.setRueda1(stringFromJSON("rueda1", recNode));
					re.setRueda2(stringFromJSON("rueda2", recNode));
					re.setRueda3(stringFromJSON("rueda3", recNode));
					re.setRueda4(stringFromJSON("rueda4", recNode));
					re.setIdCliente(longFromJSON("id_cliente",recNode));
					re.setIdEmpresa(longFromJSON("branch_id", recNode));
					re.setSincronizado(stringFromJSON("sincronizado", recNode));
					re.setIdReceptor(id_re);
					re.setNor(stringFromJSON("nor", recNode));
					re.setWorkfile_type((short) intFromJSON("workfile_type", recNode));
					re.setDesperfectos(stringFromJSON("desperfectos", recNode));
					re.setNor(stringFromJSON("nor", recNode));
					re.setGuid(stringFromJSON("guid", recNode));
					re.setWorkfileId(longFromJSON("workfile_id", recNode));
					re.setWorkfileStatus(intFromJSON("workfile_status", recNode));
					re.setReparationId(longFromJSON("reparation_id", recNode));
					re.code = stringFromJSON("code", recNode);
					// Campaign acceptance arrives as a string and is turned into a boolean by
					// Utils.parseJsonBoolean.
					re.getCampanas().clear();
					if (recNode.has("campanas")) {
						for (JsonNode camNode: recNode.get("campanas")) {
							Campana c = new Campana();

							c.setId(longFromJSON("id", camNode));
							c.setCampana(stringFromJSON("campana", camNode));
							c.setAceptada(Utils.parseJsonBoolean(stringFromJSON("aceptada", camNode)));
							re.getCampanas().add(c);
						}
					}

					// Inspections nest four levels below each item, inspection then maestro then
					// detalle then kits and videos, and each level's list is cleared before it is
					// filled.
					re.getIpvs().clear();
					if (recNode.has("inspecciones")) {
						JsonNode ipvsNode = recNode.get("inspecciones");
						for (JsonNode ipvNode: ipvsNode) {
							Ipv ipv = new Ipv();

							ipv.setId(longFromJSON("id", ipvNode));
							ipv.setTitulo(stringFromJSON("titulo", ipvNode));
							ipv.setMarca(stringFromJSON("brand", ipvNode));
							ipv.setPorDefecto(Utils.parseJsonBoolean(stringFromJSON("por_defecto", ipvNode)));
							ipv.getMaestros().clear();
							if (ipvNode.has("maestros")) {
								for (JsonNode maeNode: ipvNode.get("maestros")) {
									IpvMaestro mae = new IpvMaestro();

									mae.setId(longFromJSON("id", maeNode));
									mae.setMarca(stringFromJSON("brand", maeNode));
									mae.setTitulo(stringFromJSON("titulo", maeNode));
									mae.setFecultimaactu(stringFromJSON("fecultimaactu", maeNode));
									mae.getDetalles().clear();
									if (maeNode.has("detalles")) {
										for (JsonNode detNode: maeNode.get("detalles")) {
											IpvMaestroDetalle det = new IpvMaestroDetalle();

											det.setID(longFromJSON("id", detNode));
											det.setDescripcion(stringFromJSON("descripcion", detNode));
											det.setStatus((short)intFromJSON("status", detNode));
											det.setFecultimaactu(stringFromJSON("fecultimaactu", detNode));
											det.setObservaciones(stringFromJSON("obervaciones", detNode));
											det.getKits().clear();
											if (detNode.has("kits")) {
												for (JsonNode kitNode: detNode.get("kits")) {
													IpvMaestroDetalleKit dk = new IpvMaestroDetalleKit();

													dk.setId(longFromJSON("id", kitNode));
													dk.setCodigo(stringFromJSON("codigo", kitNode));
													dk.setDesCorta(stringFromJSON("des_corta", kitNode));
													dk.setDesLarga(stringFromJSON("des_larga", kitNode));
													dk.setMarca(stringFromJSON("brand", kitNode));
													dk.setModelo(stringFromJSON("model", kitNode));
													// Prices are read as strings and converted with
													// Utils.parseDouble, not read as JSON numbers.
													dk.setPvp(Utils.parseDouble(stringFromJSON("pvp", kitNode)));
													dk.setPvpOferta(Utils.parseDouble(stringFromJSON("pvp_oferta", kitNode)));
													det.getKits().add(dk);
												}
											}

											// Video ids are read as ints, unlike the long ids used
											// elsewhere in this tree.
											det.getVideos().clear();
											if(detNode.has("videos")){
												for (JsonNode videoNode: detNode.get("videos")){
													IpvMaestroDetalleVideo v = new IpvMaestroDetalleVideo();

													v.setId(intFromJSON("id", videoNode));
													v.setUrl(stringFromJSON("url", videoNode));
													det.getVideos().add(v);
												}
											}
											mae.getDetalles().add(det);
										}
									}
									ipv.getMaestros().add(mae);
								}
							}
							re.getIpvs().add(ipv);
						}
					}
					mat.getRecepciones().add(re);
				}
			}

			// The clients list is rebuilt from the reply; "type" fills vehicle_client_type and
			// "client_type" fills type.
			mat.clients.clear();
			if (resultNode.has("clients")) {
				JsonNode clientsNode = resultNode.get("clients");
				for (JsonNode clientNode: clientsNode) {
					Client c = new Client();
					c.setId(longFromJSON("id", clientNode));
					c.setNombre(stringFromJSON("firstname", clientNode));
					c.setLastname(stringFromJSON("lastname", clientNode));
					c.setSecondlastname(stringFromJSON("secondlastname", clientNode));
					c.setMail(stringFromJSON("mail", clientNode));
					c.setVat_number(stringFromJSON("vat_number", clientNode));
					c.vehicle_client_type = (short) intFromJSON("type", clientNode);
					c.type = (short) intFromJSON("client_type", clientNode);
					mat.clients.add(c);
				}
			}

			if (resultNode.has("dms_id")) mat.dms_id = stringFromJSON("dms_id", resultNode);
			if (resultNode.has("client_dms_id")) mat.client_dms_id = stringFromJSON("client_dms_id", resultNode);
			// A rental car is attached only when "current_rentacar" exists; the branch id falls
			// back to 0 when absent, while the workfile and employee ids are set only when
			// present.
			if (resultNode.has("current_rentacar")) {
				JsonNode rentacarNode = resultNode.get("current_rentacar");
				Rentacar rentacar = new Rentacar();
				rentacar.setId(longFromJSON("id", rentacarNode));
				rentacar.setStatus(intFromJSON("status", rentacarNode));
				rentacar.setStartDate(Utils.getDateFromTimestamp(longFromJSON("start_date", rentacarNode)));
				rentacar.setEndDate(Utils.getDateFromTimestamp(longFromJSON("end_date", rentacarNode)));
				if(rentacarNode.has("branch_id")){
					rentacar.setBranch_id(longFromJSON("branch_id", rentacarNode));
				}else rentacar.setBranch_id(0L);
				if (rentacarNode.has("rentacar_workfile_id")){
					rentacar.setRentacar_workfile_id(longFromJSON("rentacar_workfile_id", rentacarNode));
				}
				if (rentacarNode.has("rentacar_employee_id")){
					rentacar.setEmployee_id(longFromJSON("rentacar_employee_id", rentacarNode));
				}
				mat.setRentacar(rentacar);
			}

			// Set only when the key exists, so a reply without it leaves the Vehicle's own flag.
			if (resultNode.has("from_vin_decoder")) mat.setFrom_vin_decoder(booleanFromJSON("from_vin_decoder", resultNode));
		}

		// The shown code returns true on both paths and never reports failure here.
		return true;
	}

	/**
	 * Used as the lookup key only when mat has no positive id.
	 */
	public String getMatricula() {
		return matricula;
	}
	public void setMatricula(String mat) {
		this.matricula = mat;
	}

	public boolean isNova() {
		return nova;
	}

	public void setNova(boolean nova) {
		this.nova = nova;
	}

	/**
	 * Returns the live list that processJSON fills, not a copy.
	 */
	public ArrayList<Vehicle> getMatricules() {
		return matricules;
	}

	/**
	 * Replaces the list object; the next list reply clears and fills this same object.
	 */
	public void setMatricules(ArrayList<Vehicle> matricules) {
		this.matricules = matricules;
	}

	/**
	 * After a single-vehicle reply this holds the newly parsed Vehicle, not the one given to
	 * setMat.
	 */
	public Vehicle getMat() {
		return mat;
	}

	/**
	 * Must be called before the request is built, because fillRequestParams reads this vehicle's
	 * id.
	 */
	public void setMat(Vehicle mat) {
		this.mat = mat;
	}

	public WeekViewEvent getSchedule() {
		return schedule;
	}

	public void setSchedule(WeekViewEvent schedule) {
		this.schedule = schedule;
	}

	public int getFinalizadas() {
		return finalizadas;
	}

	public void setFinalizadas(int finalizadas) {
		this.finalizadas = finalizadas;
	}

	/**
	 * Returns the fixed method name "Vehicle" to the base class for this handler.
	 */
	@Override
	protected String getMethod() {
		return "Vehicle";
	}



	/**
	 * Returned as a string and put in the request as "branch_id".
	 */
	public String getId_empresa() {
		return id_empresa;
	}

	public void setId_empresa(String id_empresa) {
		this.id_empresa = id_empresa;
	}

	/**
	 * Sent as "only_plate" in the request.
	 */
	public int getOnlyPlate() {
		return only_plate;
	}

	public void setOnlyPlate(int only_plate) {
		this.only_plate = only_plate;
	}

}
