/*
 * Sends a search by plate to the server and turns the JSON reply into vehicle and workfile objects
 * for the caller to read from public fields. The caller sets `filter` first, and
 * `fillRequestParams` then puts it in the request as `plate` with the operation name.
 * `processJSON` takes one of two shapes of `result`. If it has a `plates` array, several candidate
 * vehicles fill `vehicles`. Otherwise `result` is one vehicle, with its quotation, delivery,
 * autoreception, receptions, inspections and related clients, and it goes into `vehicle`. In both
 * cases a `workfiles` array, when present, replaces the contents of `workfiles`.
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
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.Workfile;

import java.util.ArrayList;
import java.util.Date;

public class SyncHandlerSearchVehiclesAndWorkfiles extends SyncHandler {

	/**
	 * Search text that `fillRequestParams` sends as the `plate` parameter. It must be assigned
	 * before the request is built, because it is read only there.
	 */
	public String filter = "";
	/**
	 * Candidate vehicles from a `plates` reply. The list is cleared at the start of that branch,
	 * so it never mixes results from two replies of that shape.
	 */
	public ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
	/**
	 * Workfiles of the latest reply that carried a `workfiles` key. A reply without that key
	 * leaves the previous contents in place.
	 */
	public ArrayList<Workfile> workfiles = new ArrayList<Workfile>();
	/**
	 * Fully detailed vehicle, built only by the single-vehicle branch of `processJSON`. A `plates`
	 * reply leaves it as it was.
	 */
	public Vehicle vehicle = null;

	public SyncHandlerSearchVehiclesAndWorkfiles(Context context, SyncHandlerDelegate delegate) {
		super(context, delegate);
	}
	
	/**
	 * Adds the search operation and the plate filter to the request fields set by the superclass
	 * call.
	 */
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode) {
		super.fillRequestParams(mapper, rootNode);
		
		rootNode.put("operation", "SEARCH_VEHICLE_AND_WORKFILES");
		rootNode.put("plate", this.filter);
	}
	
	/**
	 * Chooses the reply shape by whether `result` has a `plates` key. It fills the matching public
	 * fields and returns true on every path that completes.
	 */
	@Override
	protected boolean processJSON(JsonNode rootNode) {
		JsonNode resultNode = rootNode.get("result");
		
		// Example: `{"result":{"plates":[{...},{...}]}}` yields two entries in `vehicles`, while
		// `{"result":{"id":5,...}}` takes the else branch and sets `vehicle`.
		if(resultNode.has("plates")) { //list of plates
			JsonNode platesNode = resultNode.get("plates");
			this.vehicles.clear();
			
			for(JsonNode plateNode:platesNode) {
				// The constructor gets blank and zero arguments. Every field this list view needs
				// is then assigned through the setters below.
				Vehicle v = new Vehicle(0L, "", "", "", "", 0L, "", "", false, "");
				v.setId(longFromJSON("id", plateNode));
				v.setTechicalModel(stringFromJSON("technical_model", plateNode));
				v.setBrandId(longFromJSON("brand_id", plateNode));
				v.setBrand(stringFromJSON("brand", plateNode));
				v.setModel(stringFromJSON("model", plateNode));
				v.setColor(stringFromJSON("color", plateNode));
				v.setVin(stringFromJSON("vin", plateNode));
				v.setLastname(stringFromJSON("lastname", plateNode));
				v.setSecondlastname(stringFromJSON("secondlastname", plateNode));
				v.setFirstname(stringFromJSON("firstname", plateNode));
				v.setAddress(stringFromJSON("address", plateNode));
				v.setAddress_extension(stringFromJSON("address_extension", plateNode));
				v.setTelephone(stringFromJSON("telephone", plateNode));
				v.setMail(stringFromJSON("mail", plateNode));
				v.setClientId(longFromJSON("client_id", plateNode));
				v.setCompany(stringFromJSON("company", plateNode));
				v.setCity(stringFromJSON("city", plateNode));
				v.setState(stringFromJSON("state", plateNode));
				v.setPostalCode(stringFromJSON("postal_code", plateNode));
				v.setMobile(stringFromJSON("mobile", plateNode));
				v.setVatNumber(stringFromJSON("vat_number",plateNode));
				v.setLogoMarca(stringFromJSON("logo_marca",plateNode));
				v.setPlate(stringFromJSON("plate", plateNode));
				// Here the `plate_date`, `itv` and `tachograph_date` timestamps are converted with
				// the NoTimeZone helper and without a `has` check. The single-vehicle branch
				// guards them and uses the Before1970 helper for `plate_date`.
				v.setPlateDate(Utils.getStringDateFromTimestampNoTimeZone(longFromJSON("plate_date", plateNode)));
				v.setMotorCode(stringFromJSON("motor_code",plateNode));
				v.setUrlDesperfectos(stringFromJSON("url_imagen_desperfectos",plateNode));
				v.setFleet(intFromJSON("fleet", plateNode));
				v.setSpareTyre(intFromJSON("spare_tyre", plateNode));
				v.setScheduleId(longFromJSON("schedule_id",plateNode));
				v.setImporterId(longFromJSON("importer_id",plateNode));
				v.setVehicleTypeId(intFromJSON("vehicle_type_id",plateNode));
								
				v.setItv(Utils.getStringDateFromTimestampNoTimeZone(longFromJSON("itv",plateNode)));
				v.setTachograph_date(Utils.getStringDateFromTimestampNoTimeZone(longFromJSON("tachograph_date",plateNode)));
				
				// The status values are read as ints and narrowed to short to fit the public short
				// fields.
				v.last_workfile_status = (short)intFromJSON("last_workfile_status",plateNode);
				v.last_workfile_id = longFromJSON("last_workfile_id",plateNode);
				
				v.last_geocar_status = (short)intFromJSON("last_geocar_status",plateNode);
				v.last_geocar_id = longFromJSON("last_geocar_id",plateNode);
				
				Date startDate = Utils.getDateFromTimestamp(longFromJSON("start_date",plateNode));
				v.setStartDate(startDate);
				
				// Keys below are optional. When one is absent, the setter is not called and the
				// vehicle keeps its default for that field.
				if(plateNode.has("brand_color")) 
					v.setBrandColor(stringFromJSON("brand_color",plateNode));
				// Flag fields arrive as integers. Only 1 maps to true, so 0, 2 or -1 all give
				// false.
				if(plateNode.has("black_list")) 
					v.setBlackList(intFromJSON("black_list",plateNode) == 1);	
				if(plateNode.has("model_year")) 
					v.setModelYear(intFromJSON("model_year",plateNode));					
				if(plateNode.has("lang")) 
					v.lang = stringFromJSON("lang",plateNode);												
				if(plateNode.has("client_type")) 
					v.client_type = (short)intFromJSON("client_type",plateNode);
				if(plateNode.has("deleted")) 
					v.setDeleted(intFromJSON("deleted",plateNode) == 1);
				
				// Each plate node adds exactly one vehicle, in the order of the JSON array.
				this.vehicles.add(v);				
			}						
		}
		else {
			// vehiculo
			this.vehicle = new Vehicle(0L, "", "", "", "", 0L, "", "", false, "");
			// Single-vehicle reply: the same basic fields as the list branch, plus `country`,
			// warranty, contact settings and the nested collections below.
			this.vehicle.setId(longFromJSON("id", resultNode));							
			this.vehicle.setTechicalModel(stringFromJSON("technical_model", resultNode));
			this.vehicle.setBrandId(longFromJSON("brand_id", resultNode));
			this.vehicle.setBrand(stringFromJSON("brand", resultNode));
			this.vehicle.setModel(stringFromJSON("model", resultNode));
			this.vehicle.setColor(stringFromJSON("color", resultNode));
			this.vehicle.setVin(stringFromJSON("vin", resultNode));
			this.vehicle.setLastname(stringFromJSON("lastname", resultNode));
			this.vehicle.setSecondlastname(stringFromJSON("secondlastname", resultNode));
			this.vehicle.setFirstname(stringFromJSON("firstname", resultNode));
			this.vehicle.setAddress(stringFromJSON("address", resultNode));
			this.vehicle.setAddress_extension(stringFromJSON("address_extension", resultNode));
			this.vehicle.setTelephone(stringFromJSON("telephone", resultNode));
			this.vehicle.setMail(stringFromJSON("mail", resultNode));
			this.vehicle.setClientId(longFromJSON("client_id", resultNode));
			this.vehicle.setCompany(stringFromJSON("company", resultNode));
			this.vehicle.setCity(stringFromJSON("city", resultNode));
			this.vehicle.setState(stringFromJSON("state", resultNode));
			this.vehicle.setCountry(stringFromJSON("country", resultNode));
			this.vehicle.setPostalCode(stringFromJSON("postal_code", resultNode));
			this.vehicle.setMobile(stringFromJSON("mobile", resultNode));
			this.vehicle.setVatNumber(stringFromJSON("vat_number",resultNode));
			this.vehicle.setLogoMarca(stringFromJSON("logo_marca",resultNode));
			this.vehicle.setPlate(stringFromJSON("plate", resultNode));
			// `plate_date` is converted only when present, and here with the Before1970 helper.
			// When the key is missing, the plate date keeps its default.
			if(resultNode.has("plate_date")) {
				long plate_date = longFromJSON("plate_date", resultNode);
				this.vehicle.setPlateDate(Utils.getStringDateFromTimestampBefore1970(plate_date));
			}			
			this.vehicle.setMotorCode(stringFromJSON("motor_code",resultNode));
			this.vehicle.setUrlDesperfectos(stringFromJSON("url_imagen_desperfectos",resultNode));
			this.vehicle.setFleet(intFromJSON("fleet", resultNode));
			this.vehicle.setSpareTyre(intFromJSON("spare_tyre", resultNode));
			this.vehicle.setScheduleId(longFromJSON("schedule_id",resultNode));
			this.vehicle.setImporterId(longFromJSON("importer_id",resultNode));
			this.vehicle.setVehicleTypeId(intFromJSON("vehicle_type_id",resultNode));
			// The warranty end is passed on as the raw long timestamp, with no conversion to a
			// date string.
			this.vehicle.setWarrantyDate(longFromJSON("warranty_end_date",resultNode));
						
			// The ITV and tachograph dates are converted only when their keys exist, so an absent
			// key leaves the field unset rather than converting a missing value.
			if(resultNode.has("itv")) {
				long itv = longFromJSON("itv",resultNode);			
				this.vehicle.setItv(Utils.getStringDateFromTimestampNoTimeZone(itv));
			}
			
			if(resultNode.has("tachograph_date")) {
				long tacho_date = longFromJSON("tachograph_date",resultNode);
				this.vehicle.setTachograph_date(Utils.getStringDateFromTimestampNoTimeZone(tacho_date));
			}
			
			// Only the workfile status and id are read in this branch. The `geocar` fields set in
			// the list branch are not read here.
			this.vehicle.last_workfile_status = (short)intFromJSON("last_workfile_status",resultNode);
			this.vehicle.last_workfile_id = longFromJSON("last_workfile_id",resultNode);
			
			long start_date = longFromJSON("start_date",resultNode);
			Date startDate = Utils.getDateFromTimestamp(start_date);
			this.vehicle.setStartDate(startDate);
			
			if(resultNode.has("brand_color")) 
				this.vehicle.setBrandColor(stringFromJSON("brand_color",resultNode));
			if(resultNode.has("ws_campanas")) 
				this.vehicle.setWsCampanas(booleanFromJSON("ws_campanas",resultNode));
			if(resultNode.has("oficial")) 
				this.vehicle.setOficial(booleanFromJSON("oficial",resultNode));
			if(resultNode.has("black_list")) 
				this.vehicle.setBlackList(intFromJSON("black_list",resultNode) == 1);
			if(resultNode.has("model_year")) 
				this.vehicle.setModelYear(intFromJSON("model_year",resultNode));
			if(resultNode.has("lang")) 
				this.vehicle.lang = stringFromJSON("lang",resultNode);
			if(resultNode.has("send_commercial")) 
				this.vehicle.send_commercial = (short)intFromJSON("send_commercial",resultNode);
			if(resultNode.has("contact_method")) 
				this.vehicle.contact_method = (short)intFromJSON("contact_method",resultNode);
			// Per-channel contact settings come from a nested object. Its `contact_mail` key maps
			// to the mail channel, and each value is narrowed to short.
			if(resultNode.has("contact_method_config")) {
				JsonNode contactMethodConfig = resultNode.get("contact_method_config");				 
				this.vehicle.contact_method_mail = (short)intFromJSON("contact_mail",contactMethodConfig);
				this.vehicle.contact_method_sms = (short)intFromJSON("sms",contactMethodConfig);
				this.vehicle.contact_method_telephone = (short)intFromJSON("telephone",contactMethodConfig);
				this.vehicle.contact_method_postal_mail = (short)intFromJSON("postal_mail",contactMethodConfig);
				this.vehicle.contact_method_whatsapp = (short)intFromJSON("whatsapp",contactMethodConfig);
			}
			if(resultNode.has("client_type")) 
				this.vehicle.client_type = (short)intFromJSON("client_type",resultNode);	
			if(resultNode.has("deleted")) 
				this.vehicle.setDeleted(intFromJSON("deleted",resultNode) == 1);
			if(resultNode.has("client_comments")) 
				this.vehicle.client_comments = stringFromJSON("client_comments",resultNode);
			if(resultNode.has("comments")) 
				this.vehicle.vehicle_comments = stringFromJSON("comments",resultNode);
			
			// An optional quotation becomes a Quotation holding id, creation string and final
			// amount. It is attached to the vehicle only when the key exists.
			if(resultNode.has("quotation")) {
				JsonNode node = resultNode.get("quotation");
				Quotation q = new Quotation();
				q.setId(longFromJSON("id", node));
				q.setCreated(stringFromJSON("created", node));
				q.setFinalAmount(doubleFromJSON("final_amount",node));
				if(node.has("actions")) {
					JsonNode actionsNode = node.get("actions");
					// Each action becomes an ActionInfo. Its description is wrapped in an Averia
					// as `action`, together with the action amount.
					for(JsonNode actionNode : actionsNode) {
						ActionInfo actionInfo = new ActionInfo();
						Averia averia = new Averia();
						averia.setAveria(stringFromJSON("description", actionNode));
						actionInfo.action = averia;
						actionInfo.amount = doubleFromJSON("amount",actionNode);
						
						// The kits, offers, manual_kits, tyres and gt arrays have the same element
						// shape (code, description, amount, units). Each array fills its own list
						// on the ActionInfo, and an absent array leaves that list untouched.
						if(actionNode.has("kits")) {
							JsonNode kitsNode = actionNode.get("kits");
							for(JsonNode kitNode : kitsNode) {
								ActionElementInfo ei = new ActionElementInfo();
								ei.code = stringFromJSON("code", kitNode);
								ei.description = stringFromJSON("description", kitNode);
								ei.amount = doubleFromJSON("amount", kitNode);
								ei.units = doubleFromJSON("units", kitNode);
								actionInfo.kits.add(ei);
							}
						}
						
						if(actionNode.has("offers")) {
							JsonNode offersNode = actionNode.get("offers");
							for(JsonNode offerNode : offersNode) {
								ActionElementInfo ei = new ActionElementInfo();
								ei.code = stringFromJSON("code", offerNode);
								ei.description = stringFromJSON("description", offerNode);
								ei.amount = doubleFromJSON("amount", offerNode);
								ei.units = doubleFromJSON("units", offerNode);
								actionInfo.offers.add(ei);
							}
						}

						if(actionNode.has("manual_kits")) { //manual kits
							JsonNode manualKitsNode = actionNode.get("manual_kits");
							for(JsonNode manualKitNode : manualKitsNode) {
								ActionElementInfo ei = new ActionElementInfo();
								ei.code = stringFromJSON("code", manualKitNode);
								ei.description = stringFromJSON("description", manualKitNode);
								ei.amount = doubleFromJSON("amount", manualKitNode);
								ei.units = doubleFromJSON("units", manualKitNode);
								actionInfo.manual_kits.add(ei);
							}
						}
						
						if(actionNode.has("tyres")) {
							JsonNode tyresNode = actionNode.get("tyres");
							for(JsonNode tyreNode : tyresNode) {
								ActionElementInfo ei = new ActionElementInfo();
								ei.code = stringFromJSON("code", tyreNode);
								ei.description = stringFromJSON("description",tyreNode);
								ei.amount = doubleFromJSON("amount",tyreNode);
								ei.units = doubleFromJSON("units",tyreNode);
								actionInfo.tyres.add(ei);
							}
						}
						
						// The JSON key is `gt`, and its elements go into the `gts` list.
						if(actionNode.has("gt")) {
							JsonNode gtsNode = actionNode.get("gt");
							for(JsonNode gtNode : gtsNode) {
								ActionElementInfo ei = new ActionElementInfo();
								ei.code = stringFromJSON("code", gtNode);
								ei.description = stringFromJSON("description", gtNode);
								ei.amount = doubleFromJSON("amount", gtNode);
								ei.units = doubleFromJSON("units", gtNode);
								actionInfo.gts.add(ei);
							}
						}
						
						// The action is added after all its element lists are filled, keeping the
						// order of the JSON array.
						q.getActions().add(actionInfo);
					}
				}
				this.vehicle.setQuotation(q); //añadir a vehiculo
			}						
			
			// Optional delivery with workfile id and a start and end date converted from
			// timestamps.
			if(resultNode.has("delivery")) {
				JsonNode node = resultNode.get("delivery");
				Delivery d = new Delivery();
				d.setId(longFromJSON("id", node));								
				d.setWorkfileId(longFromJSON("workfile_id", node));
				d.setStartDate(Utils.getDateFromTimestamp(longFromJSON("start_date", node)));
				d.setEndDate(Utils.getDateFromTimestamp(longFromJSON("end_date", node)));
				this.vehicle.setDelivery(d);
			}
			
			// Optional autoreception with the same id, workfile and date fields as a delivery,
			// plus free-text comments.
			if(resultNode.has("autoreception")) { //autorrecogida			
				JsonNode node = resultNode.get("autoreception");
				Autoreception a = new Autoreception();
				a.setId(longFromJSON("id", node));
				a.setWorkfileId(longFromJSON("workfile_id", node));				
				a.setStartDate(Utils.getDateFromTimestamp(longFromJSON("start_date", node)));
				a.setEndDate(Utils.getDateFromTimestamp(longFromJSON("end_date", node)));
				a.setComments(stringFromJSON("comments",node));
				this.vehicle.setAutoreception(a);
			}
			
			// recepciones asociadas al vehiculo
			this.vehicle.getRecepciones().clear();					
			// The receptions list was cleared just above, so after this loop it holds only this
			// reply's `items`, or nothing when the key is absent.
			if(resultNode.has("items")) {				
				JsonNode itemsNode = resultNode.get("items");
				for(JsonNode nodo : itemsNode) {														
					// These values are read first because they are the Recepcion constructor
					// arguments. `id_receptor` is not one of them and is set with a setter further
					// down.
					String id = stringFromJSON("id", nodo);
					String id_matricula = stringFromJSON("id_matricula", nodo);
					String numero = stringFromJSON("numero", nodo);
					String fecha = stringFromJSON("fecha", nodo);
					String fechaentrega = stringFromJSON("fechaentrega", nodo);
					String tipohoja = stringFromJSON("tipohoja", nodo);
					Long id_receptor = longFromJSON("id_receptor", nodo);
					String nombre = stringFromJSON("nombre", nodo);
					String kms = stringFromJSON("kms", nodo);
					Long section_id = longFromJSON("section_id", nodo);
					
					// Constructor argument order: id, plate id, number, date, delivery date, sheet
					// type, name, kms, section id.
					Recepcion r = new Recepcion(id, id_matricula, numero, fecha, fechaentrega, tipohoja, nombre, kms, section_id);						
					r.setCombustible(stringFromJSON("combustible", nodo));
					r.setFinalizada(intFromJSON("finalizada", nodo));
					r.setRueda1(stringFromJSON("rueda1", nodo));
					r.setRueda2(stringFromJSON("rueda2", nodo));
					r.setRueda3(stringFromJSON("rueda3", nodo));
					r.setRueda4(stringFromJSON("rueda4", nodo));
					r.setIdCliente(longFromJSON("id_cliente", nodo));
					// The `branch_id` key is stored through `setIdEmpresa`.
					r.setIdEmpresa(longFromJSON("branch_id", nodo));
					r.setSincronizado(stringFromJSON("sincronizado", nodo));
					r.setIdReceptor(id_receptor);
					r.setNor(stringFromJSON("nor", nodo));
					r.setDesperfectos(stringFromJSON("desperfectos", nodo));
					r.setNor(stringFromJSON("nor", nodo));														
					r.setGuid(stringFromJSON("guid", nodo));
					r.setWorkfileId(longFromJSON("workfile_id", nodo));
					r.setWorkfileStatus(intFromJSON("workfile_status", nodo));
					r.setReparationId(longFromJSON("reparation_id", nodo));
					
					/// campañas
					r.getCampanas().clear();
					// Campaigns are cleared, then rebuilt from the optional `campanas` array.
					if(nodo.has("campanas")) {
						JsonNode campanasNode = nodo.get("campanas");
						for(JsonNode nodeCampana : campanasNode) {
							Campana  c = new Campana();
							c.setId(longFromJSON("id", nodeCampana));
							c.setCampana(stringFromJSON("campana", nodeCampana));				
							// `aceptada` is read as a string and turned into a boolean by
							// `Utils.parseJsonBoolean`.
							c.setAceptada(Utils.parseJsonBoolean(stringFromJSON("aceptada", nodeCampana)));
							r.getCampanas().add(c);
						}
					}
					
					/// ipvs
					r.getIpvs().clear();
					// Inspections nest four levels deep: `inspecciones` → `maestros` → `detalles`
					// → `kits` and `videos`. Each level clears its child list before filling it.
					if(nodo.has("inspecciones")) {
						JsonNode ipvNode = nodo.get("inspecciones");
						for(JsonNode nodeIpvI : ipvNode) {
							Ipv  i = new Ipv();
							i.setId(longFromJSON("id", nodeIpvI));
							i.setTitulo(stringFromJSON("titulo",nodeIpvI));
							i.setMarca(stringFromJSON("brand", nodeIpvI));
							i.setPorDefecto(Utils.parseJsonBoolean(stringFromJSON("por_defecto", nodeIpvI)));
							
							i.getMaestros().clear();
							// Masters of one inspection, each with brand, title and last-update
							// string.
							if(nodeIpvI.has("maestros")) {									
								JsonNode maestroNode = nodeIpvI.get("maestros");
								for(JsonNode nodeMaestro : maestroNode) {
									IpvMaestro  m = new IpvMaestro();										
									m.setId(longFromJSON("id", nodeMaestro));
									m.setMarca(stringFromJSON("brand", nodeMaestro));
									m.setTitulo(stringFromJSON("titulo", nodeMaestro));
									m.setFecultimaactu(stringFromJSON("fecultimaactu", nodeMaestro));
									
									/// detalles del maestro
									m.getDetalles().clear();
									// Detail rows of one master. The status is narrowed to short.
									if(nodeMaestro.has("detalles")) {
										JsonNode detallesNode = nodeMaestro.get("detalles");
										for(JsonNode nodeDetalle : detallesNode) {
											IpvMaestroDetalle  d = new IpvMaestroDetalle();										
											d.setID(longFromJSON("id", nodeDetalle));
											d.setDescripcion(stringFromJSON("descripcion", nodeDetalle));
											d.setStatus((short)intFromJSON("status", nodeDetalle));
											d.setFecultimaactu(stringFromJSON("fecultimaactu", nodeDetalle));
											d.setObservaciones(stringFromJSON("obervaciones", nodeDetalle));											
											
											/// maestro kits
											d.getKits().clear();
											// Kit prices come as strings and are converted with
											// `Utils.parseDouble`. The other kit fields are copied
											// as strings.
											if(nodeDetalle.has("kits")) {
												JsonNode kitsNode = nodeDetalle.get("kits");
												for(JsonNode nodeKit : kitsNode) {
													IpvMaestroDetalleKit  k = new IpvMaestroDetalleKit();
													k.setId(longFromJSON("id", nodeKit));
													k.setCodigo(stringFromJSON("codigo", nodeKit));
													k.setDesCorta(stringFromJSON("des_corta", nodeKit));
													k.setDesLarga(stringFromJSON("des_larga", nodeKit));
													k.setMarca(stringFromJSON("brand", nodeKit));
													k.setModelo(stringFromJSON("model", nodeKit));
													k.setPvp(Utils.parseDouble(stringFromJSON("pvp", nodeKit)));
													k.setPvpOferta(Utils.parseDouble(stringFromJSON("pvp_oferta", nodeKit)));
													d.getKits().add(k);
												}
											}
											
											/// videos
											d.getVideos().clear();
											// Videos hold only an int id and a URL.
											if(nodeDetalle.has("videos")) {
												JsonNode videosNode = nodeDetalle.get("videos");
												for(JsonNode nodeVideo : videosNode) {
													IpvMaestroDetalleVideo  v = new IpvMaestroDetalleVideo();
													v.setId(intFromJSON("id", nodeVideo));
													v.setUrl(stringFromJSON("url", nodeVideo));													
													d.getVideos().add(v);
												}
											}
											
											// Each level adds its object to the parent only after
											// its own children are complete.
											m.getDetalles().add(d);
										}
									}
									
									i.getMaestros().add(m);
								}
							}
							r.getIpvs().add(i);
						}
					}
										
					// The reception is added with all its campaigns and inspections already
					// attached.
					this.vehicle.getRecepciones().add(r);
				}										
			}
			
			// personas asociadas al vin
			this.vehicle.clients.clear();
			// People linked to the vehicle. The list was cleared above, so it reflects only this
			// reply.
			if(resultNode.has("clients")) {
				JsonNode clientsNode = resultNode.get("clients");
				for(JsonNode nodeClient : clientsNode) {
					Client  c = new Client();						
					c.setId(longFromJSON("id", nodeClient));
					// The `firstname` key maps to `setNombre`.
					c.setNombre(stringFromJSON("firstname", nodeClient));
					c.setLastname(stringFromJSON("lastname", nodeClient));
					c.setSecondlastname(stringFromJSON("secondlastname", nodeClient));
					c.setMail(stringFromJSON("mail", nodeClient));
					c.setVat_number(stringFromJSON("vat_number", nodeClient));
					// The client type arrives as an int and is narrowed to short.
					c.type = (short)intFromJSON("type", nodeClient);
					
					this.vehicle.clients.add(c);
				}				
			}
			
			// The DMS id is optional and kept as a string.
			if(resultNode.has("dms_id")) 
				this.vehicle.dms_id = stringFromJSON("dms_id",resultNode);
		}
		
		// Read for both reply shapes. The list is cleared only when the key exists, then refilled
		// in array order.
		if(resultNode.has("workfiles")) {
			// órdenes de trabajo en el vehículo
			JsonNode wfNode = resultNode.get("workfiles");
			this.workfiles.clear();
			
			for(JsonNode wf : wfNode) {
				Workfile item = new Workfile();				
				item.setId(longFromJSON("id", wf));
				item.setStatus(intFromJSON("status",wf));
				// The `modified` and `delivery_date` values are stored as raw long timestamps.
				item.setModified(longFromJSON("modified", wf));
				item.setDelivery_date(longFromJSON("delivery_date", wf));
				String nor = stringFromJSON("nor", wf);
				item.setNor(nor);
				item.setClient_name(stringFromJSON("client_name", wf));
				item.setPlate(stringFromJSON("plate", wf));
				item.setVin(stringFromJSON("vin", wf));
				this.workfiles.add(item);
			}
		}		
		
		// Returns true for every reply that reaches here. Parsing does not report any content as
		// invalid.
		return true;
	}

	/**
	 * Name passed to the superclass for this request, as opposed to `workfiles` in the status
	 * handler.
	 */
	@Override
	protected String getMethod() {		
		return "Vehicle";
	}			
}
