/*
 * Requests one workshop reparation with a GET operation and rebuilds it from the JSON reply,
 * together with its reception, actions, inspection items, vehicle, wheels and branch workshops.
 * The caller sets the id first. fillRequestParams then adds the id and the operation name to the
 * request body. processJSON later turns the reply's "result" object into new model objects. Parsed
 * inspection items go into the handler's ipvs list, and the assembled Reparation is stored through
 * setReparation only after every section has been read. A VAT figure is kept in the public vat
 * field when the reply carries one.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleKit;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.WFGT;
import ifs.ra.obj.WFWheel;
import ifs.ra.obj.WarehouseRequest;
import ifs.ra.obj.Workshop;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps both the request input (id) and the parsed output (reparation, ipvs, vat) as mutable
 * fields, so the same instance builds the request and later holds what its reply produced; a
 * second processJSON call replaces the reparation and clears and refills the ipvs list.
 */
public class SyncHandlerGetReparation extends SyncHandler {

	/**
	 * Sent as "id" in the request body; a long field starts at 0, so without a prior setId the
	 * request asks for id 0.
	 */
	private long id;
	/**
	 * Null until processJSON reaches its end; each later successful parse replaces it with a fresh
	 * object.
	 */
	private Reparation reparation;
	/**
	 * processJSON clears this list in place and refills it, so whatever list is held here,
	 * including one passed to setIpvs, is itself emptied and reused.
	 */
	private ArrayList<Ipv> ipvs = new ArrayList<Ipv>();
	public int workfile_status = 0;
	/**
	 * Stays null until a reply contains "vat", and is not reset when a later reply lacks the key,
	 * so an earlier value then remains.
	 */
	public Double vat = null;

	/**
	 * Gives the remote method name for this handler; the operation inside that method is chosen
	 * separately in fillRequestParams.
	 */
	@Override
	protected String getMethod() {
		return "Extension";
	}

	/**
	 * Only forwards context and delegate to SyncHandler; no request state is set here, so setId
	 * must be called before the request is built.
	 */
	public SyncHandlerGetReparation(Context context,
			SyncHandlerDelegate delegate) {
		super(context, delegate);
	}

	public long getId() {
		return id;
	}

	/**
	 * Returns the field itself, not a copy, so the caller's reference is the same list that
	 * processJSON clears and refills.
	 */
	public ArrayList<Ipv> getIpvs() {
		return ipvs;
	}

	public Reparation getReparation() {
		return reparation;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Replaces the list reference; a later processJSON works on this exact list and empties it
	 * before adding parsed items.
	 */
	public void setIpvs(ArrayList<Ipv> ipvs) {
		this.ipvs = ipvs;
	}

	public void setReparation(Reparation reparation) {
		this.reparation = reparation;
	}

	/**
	 * The superclass fills its common parameters first, then "operation" and "id" are added to the
	 * same node; the id is whatever setId stored, 0 if nothing was set.
	 */
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode data) {
		super.fillRequestParams(mapper, data);
		data.put("operation", "GET");
		data.put("id", getId());
	}
	
	/**
	 * Reads every value from the reply's "result" object, in this order: reparation and reception
	 * scalars, reception actions, inspection items, reparation actions with their offers, kits,
	 * tyres, estimates and warehouse requests, damage points, vehicle, wheels and workshops. Each
	 * path shown returns true; because the reparation is stored only at the end, an exception
	 * midway leaves the previously stored one in place.
	 */
	protected boolean processJSON(JsonNode data) {
		JsonNode result = data.get("result");

		// Reparation
		Reparation newReparation = new Reparation();
		newReparation.setId(longFromJSON("id",result));
		newReparation.setCreated(dateTimeFromJSON("created", result));
		newReparation.setModified(dateTimeFromJSON("modified", result));
		newReparation.setStartDate(dateTimeFromJSON("start_date", result));
		newReparation.setEndDate(dateTimeFromJSON("end_date", result));		
		newReparation.setWorkfileId(longFromJSON("workfile_id",result));		
		newReparation.setUserId(longFromJSON("user_id",result));
		newReparation.setUsername(stringFromJSON("username",result));
		newReparation.setImporterId(longFromJSON("importer_id",result));
		newReparation.setStatus(intFromJSON("status", result));
		// The tracking fields are written directly to public fields; the end time uses the
		// null-tolerant reader with 0 as its fallback.
		newReparation.reparation_last_tracking_id = longFromJSON("last_tracking_id",result);
		newReparation.reparation_tracking_end_time = doubleFromJSONNull("tracking_end_time",result, 0);
		// Read only when the key exists, so an absent key leaves the value a new Reparation starts
		// with.
		if(result.has("total_tracking_time"))
			newReparation.total_tracking_time = doubleFromJSON("total_tracking_time",result);

		newReparation.delivery_date = stringFromJSON("delivery_date", result);
		newReparation.branch_id = longFromJSON("branch_id",result);
		newReparation.setPreviousMileage(longFromJSON("previous_mileage",result));
		newReparation.setDirty(intFromJSON("dirty", result));
		newReparation.setRunningHours(doubleFromJSON("running_hours",result));
		newReparation.setVehicleRunningHours(doubleFromJSON("vehicle_running_hours",result));
		// Narrowed to short; a value outside the short range wraps, e.g. 70000 becomes 4464.
		newReparation.setWorkfileType((short)intFromJSON("workfile_type",result));
		
		// Recepcion
		Recepcion newRecepcion = new Recepcion();
		// Both the reception id and its number come from the same "numero" key, so the two match
		// after parsing.
		newRecepcion.setId(stringFromJSON("numero",result));
		newRecepcion.setNumero(stringFromJSON("numero",result));
		newRecepcion.setKms(stringFromJSON("kms", result));
		newRecepcion.setNor(stringFromJSON("nor", result));
		newRecepcion.setCombustible(stringFromJSON("combustible", result));
		newRecepcion.setKeytag(stringFromJSON("keytag", result));
		newRecepcion.setSubstitucion(intFromJSON("replacement_vehicle",result));
		newRecepcion.setTipoHoja(stringFromJSON("tipohoja",result));
		newRecepcion.setGeneralKitsSelected(intFromJSON("general_kits_selected", result));
		newRecepcion.setGeneralKitsAvailable(intFromJSON("general_kits_available", result));
		newRecepcion.setOfertasSelected(intFromJSON("ofertas_selected", result));
		newRecepcion.setOfertasAvailable(intFromJSON("ofertas_available", result));
		newRecepcion.setTyresSelected(intFromJSON("tyres_selected", result));
		newRecepcion.setTyresAvailable(intFromJSON("tyres_available", result));
		newRecepcion.setRecepcionista(stringFromJSON("nombre", result));
		newRecepcion.setHoraEntrega(stringFromJSON("horaentrega", result));
		newRecepcion.setFinalizada(intFromJSON("finalizada", result));
		newRecepcion.setRueda1(stringFromJSON("rueda1", result));
		newRecepcion.setRueda2(stringFromJSON("rueda2", result));
		newRecepcion.setRueda3(stringFromJSON("rueda3", result));
		newRecepcion.setRueda4(stringFromJSON("rueda4", result));
		newRecepcion.setIdCliente(longFromJSON("id_cliente",result));
		// branch_id feeds both the reparation's branch_id above and the reception's company id
		// here; the branch_* keys that follow fill the reception's company name, address and
		// contact fields.
		newRecepcion.setIdEmpresa(longFromJSON("branch_id", result));
		newRecepcion.setNomEmp(stringFromJSON("branch_name", result));
		newRecepcion.setDireccioEmp(stringFromJSON("branch_address", result));
		newRecepcion.setProvinciaEmp(stringFromJSON("branch_state", result));
		newRecepcion.setPoblacioEmp(stringFromJSON("branch_city", result));		
		newRecepcion.setCPEmp(stringFromJSON("branch_postalcode", result));
		newRecepcion.setTelefonEmp(stringFromJSON("branch_telephone", result));
		newRecepcion.setCifEmp(stringFromJSON("branch_idnumber", result));
		newRecepcion.setWebEmp(stringFromJSON("branch_web", result));
		newRecepcion.setCompanyTimetable(stringFromJSON("timetable", result));
		newRecepcion.subdivision_id = longFromJSON("subdivision_id", result);
		
		newRecepcion.setSincronizado(stringFromJSON("sincronizado", result));
		newRecepcion.setFechaCaducidad(stringFromJSON("fechacaducidad", result));
		newRecepcion.setFechaAviso(stringFromJSON("fechaaviso", result));
		newRecepcion.setSucio(intFromJSON("sucio", result));
		newRecepcion.user_mail = stringFromJSON("user_mail", result);
		newRecepcion.setDniFirma(stringFromJSON("dnifirma", result));
		newRecepcion.setNomFirma(stringFromJSON("nomfirma", result));
		newRecepcion.setRueda1_mm(stringFromJSON("rueda1_mm", result));
		newRecepcion.setRueda2_mm(stringFromJSON("rueda2_mm", result));
		newRecepcion.setRueda3_mm(stringFromJSON("rueda3_mm", result));
		newRecepcion.setRueda4_mm(stringFromJSON("rueda4_mm", result));
		newRecepcion.setRuedaRec_mm(stringFromJSON("ruedarec_mm", result));
		newRecepcion.setSecSpareTyre(stringFromJSON("sec_spare_tyre", result));		
		newRecepcion.setInvierno(intFromJSON("invierno", result));
		newRecepcion.setUrlDesperfectos(stringFromJSON("url_imagen_desperfectos", result));
		newRecepcion.setNor(stringFromJSON("nor", result));
		newRecepcion.setScheduleNor(intFromJSON("schedule_nor", result));
		// The reception stores out_of_workshop narrowed to short, while the reparation reads the
		// same key through setOut_of_workshop as an int further down.
		newRecepcion.out_of_workshop = (short)intFromJSON("out_of_workshop", result);
		newRecepcion.out_of_workshop_id = longFromJSON("out_of_workshop_id", result);
		
		newRecepcion.setFechaEntrega(stringFromJSON("fechaentrega", result));
		newRecepcion.setFecha(stringFromJSON("fecha", result));

		// Each fluid level is set only when its key is present; when present, doubleFromJSONNull
		// receives 0 as its fallback. Absent keys leave the setter uncalled.
		if (result.has("aceite")) newRecepcion.setAceite(doubleFromJSONNull("aceite", result, 0));
		if (result.has("refrigerante")) newRecepcion.setRefrigerante(doubleFromJSONNull("refrigerante", result, 0));
		if (result.has("limpias")) newRecepcion.setLimpias(doubleFromJSONNull("limpias", result, 0));
		if (result.has("bateria")) newRecepcion.setBateria(doubleFromJSONNull("bateria", result, 0));
		if (result.has("brake_fluid")) newRecepcion.setBrakeFluid(doubleFromJSONNull("brake_fluid", result, 0));
		if (result.has("adblue")) newRecepcion.setAdblue(doubleFromJSONNull("adblue", result, 0));
		if (result.has("sec_fuel")) newRecepcion.setSecFuel(doubleFromJSONNull("sec_fuel", result, 0));
		if (result.has("steering_wheel")) newRecepcion.setSteeringWheel(doubleFromJSONNull("steering_wheel", result, 0));
		
		// The same front and rear tyre keys are read into the reception here and into the
		// reparation below, so both objects carry identical sizes after parsing.
		newRecepcion.setTyreWidth(intFromJSON("tyre_width",result));
		newRecepcion.setTyreAspectRatio(intFromJSON("tyre_aspect_ratio",result));
		newRecepcion.setTyreDiameter(intFromJSON("tyre_diameter",result));
		newRecepcion.setTyreLoadIndex(stringFromJSON("tyre_load_index", result));
		newRecepcion.setTyreSpeedRating(stringFromJSON("tyre_speed_rating", result));
		newRecepcion.front_tyres_dimensions = stringFromJSON("front_tyres_dimensions",result);
		newRecepcion.rear_tyres_dimensions = stringFromJSON("rear_tyres_dimensions",result);		
		newRecepcion.payment_method = intFromJSONNull("payment_method",result);

		newRecepcion.setRearTyreWidth(intFromJSON("rear_tyre_width",result));
		newRecepcion.setRearTyreAspectRatio(intFromJSON("rear_tyre_aspect_ratio",result));
		newRecepcion.setRearTyreDiameter(intFromJSON("rear_tyre_diameter",result));
		newRecepcion.setRearTyreLoadIndex(stringFromJSON("rear_tyre_load_index", result));
		newRecepcion.setRearTyreSpeedRating(stringFromJSON("rear_tyre_speed_rating", result));
		
		// Tyre type, warning date and the tyre brands are stored only on the reparation; the
		// reception reads no brand keys.
		newReparation.setTyreType(intFromJSON("tyre_type",result));	
		
		newReparation.setWarningDate(stringFromJSON("tyres_warning_date", result));			
		
		newReparation.setTyreWidth(intFromJSON("tyre_width",result));
		newReparation.setTyreAspectRatio(intFromJSON("tyre_aspect_ratio",result));
		newReparation.setTyreDiameter(intFromJSON("tyre_diameter",result));
		newReparation.setTyreLoadIndex(stringFromJSON("tyre_load_index", result));
		newReparation.setTyreSpeedRating(stringFromJSON("tyre_speed_rating", result));
		newReparation.setTyreBrand(stringFromJSON("tyre_brand", result));

		newReparation.setRearTyreWidth(intFromJSON("rear_tyre_width",result));
		newReparation.setRearTyreAspectRatio(intFromJSON("rear_tyre_aspect_ratio",result));
		newReparation.setRearTyreDiameter(intFromJSON("rear_tyre_diameter",result));
		newReparation.setRearTyreLoadIndex(stringFromJSON("rear_tyre_load_index", result));
		newReparation.setRearTyreSpeedRating(stringFromJSON("rear_tyre_speed_rating", result));
		newReparation.setRearTyreBrand(stringFromJSON("rear_tyre_brand", result));
		
		// The reparation's tachograph date comes from "tachograph_date_reparation", while the
		// vehicle's comes from "tachograph_date" further down, so the two can differ.
		newReparation.setTachograph_date(stringFromJSON("tachograph_date_reparation", result));
		newReparation.setItv_date(stringFromJSON("itv_date", result));
		newReparation.setKm(intFromJSON("km",result));

		// The reparation uses English keys ("oil", "coolant", "battery") where the reception used
		// "aceite", "refrigerante" and "bateria". The keys brake_fluid, adblue, sec_fuel and
		// steering_wheel are shared, so those four end up equal on both objects when present.
		if (result.has("oil")) newReparation.setOil(doubleFromJSONNull("oil", result, 0));
		if (result.has("coolant")) newReparation.setCoolant(doubleFromJSONNull("coolant", result, 0));
		if (result.has("windscreen_washer")) newReparation.setWindscreen_washer(doubleFromJSONNull("windscreen_washer", result, 0));
		if (result.has("battery")) newReparation.setBattery(doubleFromJSONNull("battery", result, 0));
		if (result.has("brake_fluid")) newReparation.setBrakeFluid(doubleFromJSONNull("brake_fluid", result, 0));
		if (result.has("adblue")) newReparation.setAdblue(doubleFromJSONNull("adblue", result, 0));
		if (result.has("sec_fuel")) newReparation.setSecFuel(doubleFromJSONNull("sec_fuel", result, 0));
		if (result.has("fuel")) newReparation.setFuel(doubleFromJSONNull("fuel", result, 0));
		if (result.has("steering_wheel")) newReparation.setSteeringWheel(doubleFromJSONNull("steering_wheel", result, 0));
		newReparation.setCode_motor_type(stringFromJSON("code_motor_type",result));
		newReparation.setOut_of_workshop(intFromJSON("out_of_workshop",result));
		newReparation.menu_pricing = (short)intFromJSON("menu_pricing",result);
		// Damage image and damage kit counts are set only when their keys exist, leaving the
		// Reparation defaults otherwise.
		if(result.has("url_imagen_desperfectos"))
			newReparation.setDamageImageURL(stringFromJSON("url_imagen_desperfectos",result));
		if(result.has("desperfectos_kits_available"))
			newReparation.setDamageKitsAvailable(intFromJSON("desperfectos_kits_available",result));
		if(result.has("desperfectos_kits_selected"))
			newReparation.setDamageKitsSelected(intFromJSON("desperfectos_kits_selected",result));
		
		// Averias
		newRecepcion.getAverias().clear();
		// Reception actions become Averia objects in the reception's own list, separate from the
		// reparation actions parsed from "averias" below. Their kit and manual kit lists are
		// emptied and stay empty, and no offers or tyres are attached to them.
		if (result.has("reception_actions")) { 

			JsonNode action = null;
			for (Iterator<JsonNode> i = result.get("reception_actions").iterator() ; i.hasNext() ; ) {

				action = i.next();

				Averia averia = new Averia();		
				averia.setId(longFromJSON("id",action));		
				averia.setAveria(stringFromJSON("descripcion", action));
				averia.setTipo(intFromJSON("tipo", action));			
				averia.status = intFromJSON("status", action);
				// has_comment is optional here, while the actions parsed from "averias" read
				// has_media instead.
				if(action.has("has_comment")) averia.setHasComment(booleanFromJSON("has_comment",action));
				averia.action_base_id = longFromJSON("action_base_id", action);
				averia.importer_id = longFromJSON("importer_id", action);
				averia.section_id = longFromJSON("section_id", action);
				averia.getKits().clear();
				averia.getKitsManual().clear();
				
				newRecepcion.getAverias().add(averia);
			}
		}

		// The ipvs list is emptied even when the reply has no "items", so items from an earlier
		// parse never remain.
		getIpvs().clear();
		if (result.has("items")) {
			JsonNode ipv = null;
			for (Iterator<JsonNode> i = result.get("items").iterator() ; i.hasNext() ; ) {

				ipv = i.next();
				Ipv newIpv = new Ipv();
				newIpv.setId(longFromJSON("id",ipv));
				newIpv.setTitulo(stringFromJSON("titulo", ipv));				
				newIpv.setMarca(stringFromJSON("brand", ipv));
				newIpv.setImportador(longFromJSON("importador", ipv));
				// por_defecto is read as a string and turned into a boolean by
				// Utils.parseJsonBoolean rather than by booleanFromJSON.
				newIpv.setPorDefecto(Utils.parseJsonBoolean(stringFromJSON("por_defecto", ipv)));
				newIpv.setSource(intFromJSON("source", ipv));
				newIpv.setType(intFromJSON("type", ipv));
				newIpv.setReport(intFromJSON("report",ipv));
				newIpv.setObligatoria(intFromJSON("mandatory", ipv));	

				// Items nest as item, then maestros, then detalles, then kits and videos; each
				// level's list is cleared before its loop, and children are appended in reply
				// order.
				newIpv.getMaestros().clear();
				if (ipv.has("maestros")) {
					for (JsonNode m : ipv.get("maestros")) {
						IpvMaestro ipvMaestro = new IpvMaestro();
						ipvMaestro.setId(longFromJSON("id", m));
						ipvMaestro.setMarca(stringFromJSON("brand", m));
						ipvMaestro.setTitulo(stringFromJSON("titulo", m));
						ipvMaestro.setFecultimaactu(stringFromJSON("fecultimaactu", m));
						ipvMaestro.getDetalles().clear();
						
						// detalles
						if (m.has("detalles")) {
							for (JsonNode d : m.get("detalles")) {

								IpvMaestroDetalle ipvMaestroDetalle = new IpvMaestroDetalle();
								ipvMaestroDetalle.setID(longFromJSON("id", d));
								ipvMaestroDetalle.setDescripcion(stringFromJSON("descripcion",	d));
								// "estado" is read with an explicit default of 0 and narrowed to
								// short.
								ipvMaestroDetalle.setStatus((short) intFromJSON("estado", d, 0));
								ipvMaestroDetalle.setFecultimaactu(stringFromJSON("fecultimaactu", d));
								ipvMaestroDetalle.setObservaciones(stringFromJSON("obervaciones", d));

								ipvMaestroDetalle.getKits().clear();
								
								// kits
								if (d.has("kits")) {
									for (JsonNode k : d.get("kits")) {

										IpvMaestroDetalleKit ipvMaestroDetalleKit = new IpvMaestroDetalleKit();
										ipvMaestroDetalleKit.setId(longFromJSON("id", k));
										ipvMaestroDetalleKit.setCodigo(stringFromJSON("codigo", k));
										ipvMaestroDetalleKit.setDesCorta(stringFromJSON("des_corta", k));
										ipvMaestroDetalleKit.setDesLarga(stringFromJSON("des_larga", k));
										ipvMaestroDetalleKit.setMarca(stringFromJSON("brand", k));
										ipvMaestroDetalleKit.setModelo(stringFromJSON("model", k));
										// Kit prices arrive as strings and go through
										// Utils.parseDouble only; unlike offers, tyres and manual
										// kits below, no Utils.getTaxPrice call is applied here.
										ipvMaestroDetalleKit.setPvp(Utils.parseDouble(stringFromJSON("pvp",	k)));
										ipvMaestroDetalleKit.setPvpOferta(Utils.parseDouble(stringFromJSON("pvp_oferta", k)));

										ipvMaestroDetalle.getKits().add(ipvMaestroDetalleKit);
									}
								}
								
								ipvMaestroDetalle.getVideos().clear();
								if (d.has("videos")) {
									for (JsonNode vd : d.get("videos")) {
										IpvMaestroDetalleVideo ipvVideo = new IpvMaestroDetalleVideo();
										// Video ids are read as int, while the other ids in this
										// tree are read as long.
										ipvVideo.setId(intFromJSON("id", vd));
										ipvVideo.setUrl(stringFromJSON("url", vd));
										ipvMaestroDetalle.getVideos().add(ipvVideo);
									}
								}
								
								ipvMaestro.getDetalles().add(ipvMaestroDetalle);

							}
						}
						newIpv.getMaestros().add(ipvMaestro);
					}
				}

				getIpvs().add(newIpv);
			}
		}
		
		// Reparation actions come from "averias". Each action gets its offers, kits, manual kits,
		// tyres, optional estimate and warehouse requests attached before it is appended to the
		// reparation's action list.
		newReparation.getActions().clear();
		if (result.has("averias")) {
			JsonNode averiaRaw = null;
			for (Iterator<JsonNode> i = result.get("averias").iterator() ; i.hasNext() ; ) {

				averiaRaw = i.next();
				Averia averia = new Averia();
				
				averia.setId(longFromJSON("id",averiaRaw));
				averia.setAveria(stringFromJSON("descripcion", averiaRaw));
				averia.setTipo(intFromJSON("tipo", averiaRaw));
				averia.setHasMedia(booleanFromJSON("has_media", averiaRaw));
				averia.status = intFromJSON("status", averiaRaw);
				averia.action_base_id = longFromJSON("action_base_id", averiaRaw);
				averia.importer_id = longFromJSON("importer_id", averiaRaw);
				averia.section_id = longFromJSON("section_id", averiaRaw);

				averia.from_id = longFromJSON("from_id", averiaRaw);
				
				// ref_id is taken from "recepcion" only when from_id is 0. For example, from_id 0
				// with recepcion 812 gives ref_id 812, while from_id 5 leaves ref_id at its
				// default.
				if(averia.from_id == 0)
					averia.ref_id = intFromJSON("recepcion",averiaRaw);
				
				averia.getOffers().clear();
				if (averiaRaw.has("offers")) {
					
					for (JsonNode o : averiaRaw.get("offers")) {
						// Price and offer price arrive as strings, are parsed with
						// Utils.parseDouble and are passed through Utils.getTaxPrice. The boolean
						// and text constructor arguments are fixed to false and an empty string
						// for every parsed offer.
						Oferta oferta = new Oferta(longFromJSON("id", o),
							stringFromJSON("code", o), stringFromJSON("description", o),
							stringFromJSON("des_larga", o), Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("price", o))),
							false, "", stringFromJSON("date", o),intFromJSON("offer_id",o));
							oferta.setPvpOferta(Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("offer_price", o))));
							oferta.setUnidades(intFromJSON("units", o));
							oferta.setImportador(longFromJSON("importer_id", o));	
							oferta.setEstado(intFromJSON("status", o));
							// Discount is stored as read, while the prices and the final amount go
							// through Utils.getTaxPrice.
							oferta.setDescuento(doubleFromJSON("discount", o));
							oferta.setImporteFinal(Utils.getTaxPrice(doubleFromJSON("final_amount", o)));
							oferta.setFechaVenta(stringFromJSON("sale_date", o));
							oferta.setIdRechazo(intFromJSON("id_rejection", o));
							oferta.setIdAveria(intFromJSON("action_id", o));
							oferta.setTipoAveria(intFromJSON("action_type", o));
							averia.getOffers().add(oferta);	
					}
				}

				averia.getKits().clear();
				if (averiaRaw.has("kits")) {
					for (JsonNode kr : averiaRaw.get("kits")) {
						KitTipo kit = new KitTipo();
						kit.setId(longFromJSON("id", kr));
						// Units are fixed at 1 for every kit whatever the reply holds; only id and
						// from_file come from JSON.
						kit.setUnidades(1);
						kit.from_file = intFromJSON("from_file", kr);
						averia.getKits().add(kit);
					}
				}

				averia.getKitsManual().clear();
				if (averiaRaw.has("kits_manual")) {
					for (JsonNode kmr : averiaRaw.get("kits_manual")) {
						KitManual kitm = new KitManual();
						kitm.setId(longFromJSON("id", kmr));
						kitm.setDescripcion(stringFromJSON("descripcion", kmr));
						// Each manual kit keeps two versions of both prices: the values passed
						// through Utils.getTaxPrice, and the raw values from the same keys stored
						// in the NoTax fields.
						kitm.setPvpMat(Utils.getTaxPrice(doubleFromJSON("pvp_mat", kmr)));
						kitm.setPvpRef(Utils.getTaxPrice(doubleFromJSON("pvp_ref", kmr)));
						kitm.setPvpMatNoTax(doubleFromJSON("pvp_mat", kmr));
						kitm.setPvpRefNoTax(doubleFromJSON("pvp_ref", kmr));
						averia.getKitsManual().add(kitm);
					}
				}
				
				averia.getTyres().clear();
				if (averiaRaw.has("tyres")) {
					
					for (JsonNode t : averiaRaw.get("tyres")) {
						
						Tyre tyre = new Tyre();
						tyre.setId(longFromJSON("id", t));
						tyre.setReference(stringFromJSON("reference", t));
						tyre.setComercialName(stringFromJSON("comercial_name", t));
						tyre.setUnits(intFromJSON("units", t));
						// Tyres follow the offer pattern: price, offer price and final amount go
						// through Utils.getTaxPrice, while discount and units are stored as read.
						tyre.setPrice(Utils.getTaxPrice(doubleFromJSON("price", t)));
						tyre.setOfferPrice(Utils.getTaxPrice(doubleFromJSON("offer_price", t)));
						tyre.setStatus(intFromJSON("status", t));
						tyre.setDiscount(doubleFromJSON("discount", t));
						tyre.setFinalAmount(Utils.getTaxPrice(doubleFromJSON("final_amount", t)));
						tyre.setSaleDate(stringFromJSON("sale_date", t));
						tyre.setIdRejection(intFromJSON("id_rejection", t));
						tyre.setActionId(intFromJSON("action_id", t));
						tyre.setActionType(intFromJSON("action_type", t));						
						averia.getTyres().add(tyre);
					}
				}

				// An action holds a single estimate, and each array entry is set on it in turn, so
				// with several entries only the last one remains. This slot is not cleared first,
				// so without the key the action keeps what a new Averia starts with.
				if (averiaRaw.has("gt_estimate")) {
					
					for (JsonNode g : averiaRaw.get("gt_estimate")) {
						
						WFGT wfGt = new WFGT();
						
						wfGt.setId(longFromJSON("id", g));
						wfGt.setDescription(stringFromJSON("description", g));
						wfGt.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", g)));
						wfGt.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", g)));
						wfGt.setPaintPrice(Utils.getTaxPrice(doubleFromJSON("paint_price", g)));
						wfGt.setStatus(intFromJSON("status", g));
						wfGt.setDiscount(doubleFromJSON("discount", g));
						wfGt.setFinalAmount(Utils.getTaxPrice(doubleFromJSON("final_amount", g)));
						wfGt.setSaleDate(stringFromJSON("sale_date", g));
						wfGt.setIdRejection(intFromJSON("id_rejection", g));
						wfGt.setActionId(intFromJSON("action_id", g));
						wfGt.setActionType(intFromJSON("action_type", g));						
						averia.setWFGT(wfGt);
					}					
				}
				
				// warehouse requests
				averia.warehouse_requests.clear();
				// Warehouse requests are emptied before filling, so an action without the key ends
				// with none; "created" is read as a long, not through the date reader.
				if (averiaRaw.has("warehouse_requests")) {
					for (JsonNode wr : averiaRaw.get("warehouse_requests")) {
						
						WarehouseRequest wrReq = new WarehouseRequest();
						wrReq.setId(longFromJSON("id", wr));
						wrReq.setCreated(longFromJSON("created", wr));
						wrReq.setDescription(stringFromJSON("description", wr));
						
						wrReq.setWorkfile_id(longFromJSON("workfile_id", wr));
						wrReq.setAction_id(longFromJSON("action_id", wr));
						wrReq.setSparepart_id(longFromJSON("sparepart_id", wr));
						wrReq.setImporter_id(longFromJSON("importer_id", wr));
						// Status is narrowed to short, so out-of-range values wrap as with the
						// other short casts.
						wrReq.setStatus((short)intFromJSON("status", wr));
						
						averia.warehouse_requests.add(wrReq);	
					}
					
				}
				// The action is appended only after all of its child lists are filled, so each
				// action in the list is complete.
				newReparation.getActions().add(averia);
			}
		}

		// Desperfectos
		if(result.has("puntos_desperfectos")) {
			
			// Damage points are appended to the reparation's damage list. Each point is marked not
			// deleted, and its reception link comes from "ref_id".
			JsonNode damages = result.get("puntos_desperfectos");
			PuntosDesperfectos desperfectos;
			for (JsonNode df : damages) {
				desperfectos = new PuntosDesperfectos();
				desperfectos.setID(longFromJSON("id",df));
				desperfectos.setIdRecepcion(longFromJSON("ref_id",df));
				desperfectos.setTipo(intFromJSON("type",df));
				desperfectos.setX(doubleFromJSON("x",df));
				desperfectos.setY(doubleFromJSON("y",df));
				desperfectos.setDeleted(false);
				desperfectos.comments = stringFromJSON("comments",df);
				// Only the exact value 1 counts as true: has_media 1 gives true, while 0 or 2 give
				// false; has_kits follows the same rule.
				desperfectos.hasMedia = intFromJSON("has_media",df)==1;
				desperfectos.hasKits = intFromJSON("has_kits",df)==1;
				desperfectos.setFromId(longFromJSON("from_id",df));
				newReparation.getDamages().add(desperfectos);
			}
		}

		// Attached after the reception's actions are filled, so the reparation receives a complete
		// reception.
		newReparation.setRecepcion(newRecepcion);

		// Vehicle
		Vehicle newVehicle = new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", false, "");

		// The vehicle is built with zero ids, empty strings and false, then filled by setters from
		// the same result object; its id comes from "id_matricula", not from "id".
		newVehicle.setId(longFromJSON("id_matricula",result));

		newVehicle.setTechicalModel(stringFromJSON("technical_model", result));
		
		newVehicle.setBrandId(longFromJSON("brand_id",result));
		newVehicle.setBrand(stringFromJSON("brand", result));
		newVehicle.setModel(stringFromJSON("model", result));
			
		newVehicle.setColor(stringFromJSON("color", result));
		newVehicle.setVin(stringFromJSON("vin", result));
		// Client and owner details are stored on the Vehicle object and read from top-level keys
		// of the same result.
		newVehicle.setLastname(stringFromJSON("lastname", result));
		newVehicle.setSecondlastname(stringFromJSON("secondlastname", result));
		newVehicle.setFirstname(stringFromJSON("firstname", result));
		newVehicle.setAddress(stringFromJSON("address", result));
		newVehicle.setAddress_extension(stringFromJSON("address_extension", result));
		newVehicle.setClientType((short)intFromJSON("client_type",result));

		newVehicle.setTelephone(stringFromJSON("telephone", result));
		newVehicle.setMail(stringFromJSON("mail", result));
		newVehicle.setClientId(longFromJSON("client_id",result));
		newVehicle.setCompany(stringFromJSON("company", result));
		newVehicle.setCity(stringFromJSON("city", result));
		newVehicle.setState(stringFromJSON("state", result));
		newVehicle.setCountry(stringFromJSON("country", result));
		newVehicle.setPostalCode(stringFromJSON("postal_code", result));
		newVehicle.setMobile(stringFromJSON("mobile", result));
		newVehicle.setVatNumber(stringFromJSON("vat_number", result));
		
		newVehicle.setLogoMarca(stringFromJSON("logo_marca", result));
		newVehicle.setPlate(stringFromJSON("plate", result));
		newVehicle.setPlateDate(stringFromJSON("plate_date", result));
		newVehicle.setMotorCode(stringFromJSON("motor_code", result));
		newVehicle.setUrlDesperfectos(stringFromJSON("url_imagen_desperfectos", result));
		newVehicle.setFleet(intFromJSON("fleet",result));
		newVehicle.setSpareTyre(intFromJSON("spare_tyre",result));
		newVehicle.setVehicleTypeId(intFromJSON("vehicle_type_id",result));
		newVehicle.setItv(stringFromJSON("itv",result));
		newVehicle.setTachograph_date(stringFromJSON("tachograph_date", result));
		newVehicle.setCodeMotorType(stringFromJSON("code_motor_type", result));
		// different_wheels, client_type, contact_method and send_commercial are all narrowed to
		// short.
		newVehicle.setDifferent_wheels((short)intFromJSON("different_wheels",result));
		newVehicle.lang = stringFromJSON("lang",result);
		newVehicle.contact_method = (short)intFromJSON("contact_method",result);
		newVehicle.setModelYear(intFromJSON("model_year",result));
		// Warranty dates are read as longs, while the other vehicle dates are read as strings.
		newVehicle.setWarrantyDate(longFromJSON("warranty_end_date", result));
		newVehicle.setWarrantyExtensionDate(longFromJSON("warranty_extension_date", result));
		newVehicle.send_commercial = (short)intFromJSON("send_commercial", result);
		newVehicle.setRead_only(intFromJSON("read_only", result));
		
		// Keys guarded by has() are set only when present, so the Vehicle keeps its constructed
		// values otherwise.
		if(result.has("production_date")) {
			newVehicle.setProduction_date(stringFromJSON("production_date",result));
		}

		if(result.has("contact_method_config")) {
			// Contact channels come from a nested object, and each is narrowed to short; when the
			// object is absent, all five channel fields stay unset.
			JsonNode contact_config = result.get("contact_method_config");
			newVehicle.contact_method_mail = (short)intFromJSON("contact_mail",contact_config);
			newVehicle.contact_method_sms = (short)intFromJSON("sms",contact_config);
			newVehicle.contact_method_telephone = (short)intFromJSON("telephone",contact_config);
			newVehicle.contact_method_postal_mail = (short)intFromJSON("postal_mail",contact_config);
			newVehicle.contact_method_whatsapp = (short)intFromJSON("whatsapp",contact_config);
		}
		
		if(result.has("brand_color"))
			newVehicle.setBrandColor(stringFromJSON("brand_color", result));
		
		if(result.has("secondary_brand_color"))
			newVehicle.secondary_brand_color = stringFromJSON("secondary_brand_color", result);
		
		if(result.has("brand_text_color"))
			newVehicle.brand_text_color = stringFromJSON("brand_text_color", result);
		
		if(result.has("ws_campanas"))
			newVehicle.setWsCampanas(booleanFromJSON("ws_campanas", result));
		
		if(result.has("oficial"))
			newVehicle.setOficial(booleanFromJSON("oficial", result));

		if(result.has("client_comments"))
			newVehicle.client_comments = stringFromJSON("client_comments",result);
		
		if(result.has("vehicle_comments"))
			newVehicle.vehicle_comments = stringFromJSON("vehicle_comments",result);

		newVehicle.setModelId(longFromJSON("model_id",result));
		newVehicle.setMotorTypeId(longFromJSON("motor_type_id",result));
		
		// Attached only after every vehicle field, including the optional ones, has been read.
		newReparation.setMatricula(newVehicle);

		// The wheel list is emptied first, so a reply without "wheels" leaves the reparation with
		// none.
		newReparation.getWheels().clear();
		if(result.has("wheels")) {
			WFWheel wheel;
			for(JsonNode w : result.get("wheels")) {
				wheel = new WFWheel();
				wheel.setId(longFromJSON("id",w));
				wheel.setAxel((short)intFromJSON("axel", w));
			    wheel.setPosition((short)intFromJSON("position", w));
				wheel.setSide((short)intFromJSON("side", w));
				wheel.setType((short)intFromJSON("type", w));
				wheel.setSlot((short)intFromJSON("slot", w));
				wheel.setStatus((short)intFromJSON("status", w));
				wheel.setDepth(doubleFromJSON("depth", w));
				wheel.setPads(doubleFromJSON("pads", w));
				wheel.setWidth(doubleFromJSON("width", w));
				wheel.setAspectRatio(doubleFromJSON("aspect_ratio", w));
				wheel.setDiameter(doubleFromJSON("diameter", w));
				wheel.setLoadIndex(stringFromJSON("load_index", w));
				wheel.setSpeedRating(stringFromJSON("speed_rating", w));
				wheel.setBrand(stringFromJSON("brand", w));
				newReparation.getWheels().add(wheel);
			}
		}

		// Runs only after the wheel list is rebuilt and the reception is filled, so it works from
		// this reply's wheels and reception.
		newReparation.convertFromWheels(newRecepcion);
		
		if(result.has("extension_from_scratch"))
			newReparation.setExtensionFromScratch(booleanFromJSON("extension_from_scratch",result));
		
		// Branch workshops
		newReparation.setDefault_workshop_id(longFromJSON("default_workshop_id",result));
		// The default workshop id is read even when no list is sent. The list is emptied first
		// and, when "branch_workshops" exists, replaced by a new list of id, code and name
		// entries; if the key is absent, the list stays empty.
		newReparation.getBranchWorkshops().clear();
		if(result.has("branch_workshops")) {
			JsonNode workshops_json = result.get("branch_workshops");
			ArrayList<Workshop> workshops_obj = new ArrayList<>();
			for(JsonNode obj : workshops_json) {
				Workshop w = new Workshop();
				w.setId(longFromJSON("id",obj));
				w.setCode(stringFromJSON("code",obj));
				w.setName(stringFromJSON("name",obj));
				workshops_obj.add(w);
			}
			newReparation.setBranchWorkshops(workshops_obj);
		}
		// Stored only after every section is parsed, so getReparation never exposes a half-built
		// object from this call.
		setReparation(newReparation);
		
		// Read only when present; otherwise the value from any earlier reply stays in vat.
		if(result.has("vat"))
			vat = doubleFromJSON("vat", result);
		
		// Returned on every path that reaches here; a failure in parsing surfaces as an exception,
		// not as false.
		return true;
	}

}
