/*
 * Builds the "updateAverias" sync request and reads its reply. fillRequestParams sends the
 * reception id, the source code and every Averia in averias as a compact list of ids. Each Averia
 * carries the ids of its kits, manual kits, GT estimate, DAT, offers and tyres. It also sends the
 * planning entries of planningList, one per non-zero action_id. processJSON then rebuilds fully
 * populated Averia objects into averiasUpdated and refills planningList with the server's
 * planning. Callers set averias, source, id_ra_recepcion and planningList before the request, and
 * read averiasUpdated and getPlanningList after it, because the reply overwrites both lists.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PPSKit;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Planning;
import ifs.ra.obj.PlanningColumn;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.User;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.obj.WarehouseRequest;

import java.util.ArrayList;

public class SyncHandlerUpdateAverias extends SyncHandler {
	/**
	 * Sent as a string under "id_ra_recepcion"; it stays empty unless setId_ra_recepcion is called
	 * first.
	 */
	private String id_ra_recepcion = "";
	private ArrayList<Averia> averias = new ArrayList<Averia>();
	/**
	 * Cleared at the start of every processJSON, so it only holds the averias of the latest reply.
	 */
	private ArrayList<Averia> averiasUpdated = new ArrayList<Averia>(); // Las averias que se reciben del server
	/**
	 * Sent unchanged under "source"; it defaults to 0.
	 */
	private int source = 0; // De donde vienen las averias
	/**
	 * Read by fillRequestParams to build the outgoing "planning" array, then cleared and refilled
	 * by processJSON with the planning the server returns.
	 */
	private ArrayList<Planning> planningList = new ArrayList<Planning>();

	// ***********************************************************************************
	public SyncHandlerUpdateAverias(Context context, SyncHandlerDelegate delegate) {
		super(context, delegate);
	}

	// ***********************************************************************************
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode root) {

		// The base parameters go in first, and the keys below are added to the same root object.
		super.fillRequestParams(mapper, root);

		root.put("id_ra_recepcion", getId_ra_recepcion());
		root.put("source", getSource());

		ArrayNode nodeAverias = mapper.createArrayNode();
		ArrayNode cNode = mapper.createArrayNode();
		for (Averia a : averias) {

			ObjectNode aNode = mapper.createObjectNode();

			aNode.put("id", a.getId());
			aNode.put("descripcion", a.getAveria());
			aNode.put("tipo", a.getTipo());
			// The flag travels as the integer 1 or 0, not as a JSON boolean.
			aNode.put("deleted", a.getDeleted() ? 1 : 0);
			aNode.put("action_base_id", a.action_base_id);
			aNode.put("importer_id", a.importer_id);
			aNode.put("section_id", a.section_id);

			// The key is left out entirely when the id is 0 or negative, so only a real workshop
			// is sent.
			if (a.getWorkshop_id() > 0) aNode.put("workshop_id", a.getWorkshop_id());

			// Kits
			ArrayNode kits = mapper.createArrayNode();
			// Only identifying fields and units are sent for each kit; prices and VAT come back
			// from the server in processJSON.
			for (KitTipo k : a.getKits()) {
				ObjectNode kNode = mapper.createObjectNode();

				kNode.put("id", k.getId());
				kNode.put("wf_kit_id", k.wf_kit_id);
				kNode.put("unidades", k.getUnidades());
				kNode.put("importer_id", k.getImportador());

				kits.add(kNode);
			}
			aNode.put("kits", kits);

			// Kits manuales
			ArrayNode kitsManual = mapper.createArrayNode();
			for (KitManual k : a.getKitsManual()) {
				ObjectNode kNode = mapper.createObjectNode();

				kNode.put("id", k.getId());

				kitsManual.add(kNode);
			}
			aNode.put("manual_kits", kitsManual);

			// Estimacion GT
			ArrayNode estimations = mapper.createArrayNode();
			// The Averia holds at most one WFGT, so this array has zero or one element. The key is
			// still sent as an empty array when there is no estimate.
			if (a.getWFGT() != null) {
				ObjectNode estimation = mapper.createObjectNode();
				estimation.put("id", a.getWFGT().getId());
				estimations.add(estimation);
			}
			aNode.put("gt_estimate", estimations);

			// DAT
			ArrayNode datsIberia = mapper.createArrayNode();
			// The DAT follows the same pattern as the estimate: an array of at most one id,
			// present even when empty.
			if (a.wfdat != null) {
				ObjectNode datIberia = mapper.createObjectNode();
				datIberia.put("id", a.wfdat.getId());
				datsIberia.add(datIberia);
			}
			aNode.put("dat_iberica", datsIberia);

			// Ofertas
			ArrayNode offers = mapper.createArrayNode();
			for (Oferta o : a.getOffers()) {
				ObjectNode oNode = mapper.createObjectNode();

				oNode.put("id", o.getId());
				oNode.put("wf_offer_id", o.wf_offer_id);
				oNode.put("units", o.getUnidades());
				oNode.put("importer_id", o.getImportador());

				offers.add(oNode);
			}
			aNode.put("offers", offers);

			// Neumaticos
			ArrayNode tyres = mapper.createArrayNode();
			for (Tyre t : a.getTyres()) {
				ObjectNode tNode = mapper.createObjectNode();

				tNode.put("id", t.getId());
				tNode.put("wf_tyre_id", t.wf_tyre_id);
				tNode.put("units", t.getUnits());
				tNode.put("importer_id", t.getImporterId());

				tyres.add(tNode);
			}
			aNode.put("tyres", tyres);

			nodeAverias.add(aNode);
		}
		// The "averias" key is always present, as an empty array when the list is empty.
		root.put("averias", nodeAverias);

		// Los que tengan el mismo action_id solo los pasamos una vez
		ArrayNode plannings = mapper.createArrayNode();
		boolean ya = false;
		ArrayList<Planning> addedPlanning = new ArrayList<Planning>();
		for (Planning planning : getPlanningList()) {

			// The node is built before the duplicate check, so it is simply discarded when its
			// action_id was already sent or is 0.
			ObjectNode pNode = mapper.createObjectNode();

			pNode.put("action_id", planning.getAction_id());
			pNode.put("workshop_id", planning.getWorkshop_id());

			// Users
			ArrayNode users = mapper.createArrayNode();
			// "users" is added only for a non-null, non-empty list; otherwise the key is absent
			// from this planning entry.
			if (planning.getUsers() != null && planning.getUsers().size() > 0) {
				for (User u : planning.getUsers()) {
					ObjectNode uNode = mapper.createObjectNode();

					uNode.put("id", u.getId());

					users.add(uNode);
				}
				pNode.put("users", users);
			}

			// Columns
			ArrayNode columns = mapper.createArrayNode();
			// The same rule as users: "columns" is omitted when the list is null or empty.
			if (planning.getColumns() != null && planning.getColumns().size() > 0) {
				for (PlanningColumn c : planning.getColumns()) {
					ObjectNode cNode2 = mapper.createObjectNode();

					cNode2.put("id", c.getId());

					columns.add(cNode2);
				}
				pNode.put("columns", columns);
			}

			// The flag is reset for every planning entry. For action ids 5, 5, 0, 7, the first 5
			// and the 7 are sent, the second 5 is a duplicate, and the 0 never enters the check.
			ya = false;
			if (planning.getAction_id() != 0) {
				// A linear scan over the plannings already accepted; the first planning with a
				// given action_id wins, and its users and columns are the ones sent.
				for (int i = 0; i < addedPlanning.size(); i++) {
					if (addedPlanning.get(i).getAction_id() == planning.getAction_id()) {
						ya = true;
						break;
					}
				}
				if (!ya) {
					plannings.add(pNode);
					addedPlanning.add(planning);
				}
			}
		}
		// When no planning qualifies, the "planning" key is omitted rather than sent as an empty
		// array.
		if (plannings.size() > 0) root.put("planning", plannings);
	}

	// ***********************************************************************************
	@Override
	protected boolean processJSON(JsonNode root) {
		// The reply must contain a "result" object; every lookup below reads from it.
		JsonNode res = root.get("result");

		// This clears the list object itself, including one handed in through setAveriasUpdated.
		averiasUpdated.clear();
		// These locals are reused for each element; a fresh object is created before filling it,
		// so no data carries over between averias.
		Averia a = null;
		KitTipo k = null;
		KitManual m = null;
		WFGT g = null;

		if (res.has("averias")) {
			for (JsonNode element : res.get("averias")) {
				a = new Averia();

				a.setId(longFromJSON("id", element));
				a.setAveria(stringFromJSON("descripcion", element));
				a.setTipo(intFromJSON("tipo", element));
				// Only the value 1 maps to true; 0, a missing key or any other number gives false.
				a.setHasMedia((intFromJSON("has_media", element) == 1 ? true : false));
				a.setHasComment((intFromJSON("has_comment", element) == 1 ? true : false));
				a.ref_id = longFromJSON("ref_id", element);
				a.source = (short) intFromJSON("source", element);
				a.status = (short) intFromJSON("status", element);
				a.action_base_id = longFromJSON("action_base_id", element);
				a.importer_id = longFromJSON("importer_id", element);
				a.section_id = longFromJSON("section_id", element);

				// Descriptions starting with "Action:@" take the workshop from Globals' default
				// workshop, and the workshop_id the server sent is ignored. All others use the
				// server's workshop_id.
				if (a.getAveria().startsWith("Action:@")) {
					// Ponemos el workshop_id de vDefaultWorkshop
					a.setWorkshop_id(Globals.getvDefaultWorkshopId());
				} else {
					a.setWorkshop_id(longFromJSON("workshop_id", element));
				}

				// ***************************************************************************************
				// Cargar KITs disponibles para esta avería
				a.getKits().clear();
				// Units are always set to 1 here, whatever the server holds. Each kit keeps only
				// its id, importer, from_file flag and VAT data.
				if (element.has("kits")) {
					for (JsonNode kit : element.get("kits")) {
						k = new KitTipo();

						k.setId(longFromJSON("id", kit));
						// Unidades por defecto 1
						k.setUnidades(1);
						k.setImportador(intFromJSON("importer_id", kit));

						k.from_file = intFromJSON("from_file", kit);

						k.vat_id = longFromJSON("vat_type_id", kit);
						k.vat_value = doubleFromJSON("vat_value", kit);

						// Cargar este kit en la avería (solo tiene la info mínima)
						a.getKits().add(k);
					}
				}

				// ***************************************************************************************
				// Cargar KITs manuales
				a.getKitsManual().clear();
				if (element.has("kits_manual")) {
					for (JsonNode km : element.get("kits_manual")) {
						m = new KitManual();

						m.setId(longFromJSON("id", km));
						m.setDescripcion(stringFromJSON("descripcion", km));

						// The taxed prices are derived with Utils.getTaxPrice from the raw pvp
						// values. The raw values are stored again below as the no-tax prices, so
						// the server figures are treated as pre-tax.
						m.setPvpMat(Utils.getTaxPrice(doubleFromJSON("pvp_mat", km)));
						m.setPvpRef(Utils.getTaxPrice(doubleFromJSON("pvp_ref", km)));

						m.setPvpMatNoTax(doubleFromJSON("pvp_mat", km));
						m.setPvpRefNoTax(doubleFromJSON("pvp_ref", km));

						m.vat_id = longFromJSON("vat_type_id", km);
						m.vat_value = doubleFromJSON("vat_value", km);

						// Cargar repuestos
						m.getSpareparts().clear();
						if (km.has("spareparts")) {
							for (JsonNode rep : km.get("spareparts")) {
								PartBase r = new PartBase();

								// Manual-kit spare parts are typed 1 and their labours 0. The GT
								// and DAT sections below use 3 for spare parts and 2 for labours.
								r.setType((short) 1);
								r.setId(intFromJSON("id", rep));
								r.setCode(stringFromJSON("code", rep));
								r.setDescription(stringFromJSON("description", rep));
								r.setPrice(Utils.getTaxPrice(doubleFromJSON("price", rep)));
								r.setNoTaxPrice(doubleFromJSON("price", rep));
								r.setUnits(doubleFromJSON("units", rep));
								r.setImporterId(intFromJSON("importer_id", rep));
								r.setBrandId(intFromJSON("brand_id", rep));
								r.setWfId(intFromJSON("wf_id", rep));
								r.setMotorcode(stringFromJSON("motorcode", rep));
								r.setModelcode(stringFromJSON("modelcode", rep));
								r.setCompanyId(intFromJSON("branch_id", rep));
								r.setStock(doubleFromJSON("stock", rep));

								r.vat_id = longFromJSON("vat_type_id", rep);
								// Unlike the kit and offer VAT fields, this vat_value is read as a
								// string and converted with Utils.parseDouble.
								r.vat_value = Utils.parseDouble(stringFromJSON("vat_value", rep));

								// Vincular repuesto al kit de esta avería (solo tiene la info mínima)
								m.getSpareparts().add(r);
							}
						}

						// Cargar mano de obra
						m.getLabours().clear();
						if (km.has("labours")) {
							for (JsonNode mo : km.get("labours")) {
								PartBase p = new PartBase();

								p.setType((short) 0);
								p.setId(intFromJSON("id", mo));
								p.setCode(stringFromJSON("code", mo));
								p.setDescription(stringFromJSON("description", mo));
								p.setPrice(Utils.getTaxPrice(doubleFromJSON("price", mo)));
								p.setNoTaxPrice(doubleFromJSON("price", mo));
								p.setUnits(doubleFromJSON("units", mo));
								p.setImporterId(intFromJSON("importer_id", mo));
								p.setBrandId(intFromJSON("brand_id", mo));
								p.setWfId(intFromJSON("wf_id", mo));
								p.setMotorcode(stringFromJSON("motorcode", mo));
								p.setModelcode(stringFromJSON("modelcode", mo));
								p.setCompanyId(intFromJSON("branch_id", mo));
								p.setStock(doubleFromJSON("stock", mo));

								p.vat_id = longFromJSON("vat_type_id", mo);
								p.vat_value = Utils.parseDouble(stringFromJSON("vat_value", mo));

								// Vincular mano de obra al kit de esta avería (solo tiene la info mínima)
								m.getLabours().add(p);
							}
						}

						// Añadir el kit manual a la avería
						a.getKitsManual().add(m);
					}
				}

				// Each entry replaces the previous WFGT through setWFGT, so if several estimates
				// arrive, only the last one stays on the Averia.
				if (element.has("gt_estimate")) {
					for (JsonNode gt : element.get("gt_estimate")) {
						g = new WFGT();

						g.setId(longFromJSON("id", gt));
						// The estimate is tied to the id and tipo already parsed for this Averia,
						// so those fields must be set before this block.
						g.setActionId(a.getId());
						g.setActionType(a.getTipo());
						g.setDescription(stringFromJSON("description", gt));

						// The three totals are stored with tax applied via Utils.getTaxPrice. No
						// untaxed copy is kept for the estimate.
						g.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", gt)));
						g.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", gt)));
						g.setPaintPrice(Utils.getTaxPrice(doubleFromJSON("paint_price", gt)));

						g.vat_id = longFromJSON("vat_type_id", gt);
						g.vat_value = doubleFromJSON("vat_value", gt);

						// Repuestos
						g.getSpareparts().clear();
						if (gt.has("spareparts")) {
							for (JsonNode esp : gt.get("spareparts")) {
								PartBase espare = new PartBase();

								// Estimate spare parts set only the taxed price, with no
								// setNoTaxPrice, and they carry a paint flag that manual-kit parts
								// do not.
								espare.setType((short) 3);
								espare.setId(intFromJSON("id", esp));
								espare.setCode(stringFromJSON("code", esp));
								espare.setDescription(stringFromJSON("description", esp));
								espare.setPrice(Utils.getTaxPrice(doubleFromJSON("price", esp)));
								espare.setUnits(doubleFromJSON("units", esp));
								espare.setImporterId(intFromJSON("importer_id", esp));
								espare.setBrandId(intFromJSON("brand_id", esp));
								espare.setWfId(intFromJSON("wf_id", esp));
								espare.setMotorcode(stringFromJSON("motorcode", esp));
								espare.setModelcode(stringFromJSON("modelcode", esp));
								espare.setCompanyId(intFromJSON("branch_id", esp));
								espare.setStock(doubleFromJSON("stock", esp));
								espare.setPaint((short) intFromJSON("paint", esp));

								g.getSpareparts().add(espare);
							}
						}

						// Mano de obra
						g.getLabours().clear();
						if (gt.has("labours")) {
							for (JsonNode elb : gt.get("labours")) {
								PartBase elabour = new PartBase();

								// Estimate labours mirror the spare parts above, typed 2 instead
								// of 3, also taxed and with the paint flag.
								elabour.setType((short) 2);
								elabour.setId(intFromJSON("id", elb));
								elabour.setCode(stringFromJSON("code", elb));
								elabour.setDescription(stringFromJSON("description", elb));
								elabour.setPrice(Utils.getTaxPrice(doubleFromJSON("price", elb)));
								elabour.setUnits(doubleFromJSON("units", elb));
								elabour.setImporterId(intFromJSON("importer_id", elb));
								elabour.setBrandId(intFromJSON("brand_id", elb));
								elabour.setWfId(intFromJSON("wf_id", elb));
								elabour.setMotorcode(stringFromJSON("motorcode", elb));
								elabour.setModelcode(stringFromJSON("modelcode", elb));
								elabour.setCompanyId(intFromJSON("branch_id", elb));
								elabour.setStock(doubleFromJSON("stock", elb));
								elabour.setPaint((short) intFromJSON("paint", elb));

								g.getLabours().add(elabour);
							}
						}

						a.setWFGT(g);
					}
				}

				// DAT
				WFDATIberica dat;
				// The reply uses the key "dat", not the "dat_iberica" used in the request. As with
				// the estimate, the last array element is the one kept in a.wfdat.
				if (element.has("dat")) {
					for (JsonNode elaIberia : element.get("dat")) {
						dat = new WFDATIberica();

						dat.setId(longFromJSON("id", elaIberia));
						dat.setActionId(a.getId());
						dat.setActionType(a.getTipo());
						dat.setDescription(stringFromJSON("description", elaIberia));

						// A DAT has only labour and spare-part totals: no paint total, no VAT
						// fields, and its parts carry no paint flag or untaxed price.
						dat.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", elaIberia)));
						dat.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", elaIberia)));

						// Repuestos
						dat.getSpareparts().clear();
						if (elaIberia.has("spareparts")) {
							for (JsonNode esp : elaIberia.get("spareparts")) {
								PartBase espare = new PartBase();

								espare.setType((short) 3);
								espare.setId(intFromJSON("id", esp));
								espare.setCode(stringFromJSON("code", esp));
								espare.setDescription(stringFromJSON("description", esp));
								espare.setPrice(Utils.getTaxPrice(doubleFromJSON("price", esp)));
								espare.setUnits(doubleFromJSON("units", esp));
								espare.setImporterId(intFromJSON("importer_id", esp));
								espare.setBrandId(intFromJSON("brand_id", esp));
								espare.setWfId(intFromJSON("wf_id", esp));
								espare.setMotorcode(stringFromJSON("motorcode", esp));
								espare.setModelcode(stringFromJSON("modelcode", esp));
								espare.setCompanyId(intFromJSON("branch_id", esp));
								espare.setStock(doubleFromJSON("stock", esp));

								dat.getSpareparts().add(espare);
							}
						}

						// Mano de obra
						dat.getLabours().clear();
						if (elaIberia.has("labours")) {
							for (JsonNode elb : elaIberia.get("labours")) {
								PartBase elabour = new PartBase();

								elabour.setType((short) 2);
								elabour.setId(intFromJSON("id", elb));
								elabour.setCode(stringFromJSON("code", elb));
								elabour.setDescription(stringFromJSON("description", elb));
								elabour.setPrice(Utils.getTaxPrice(doubleFromJSON("price", elb)));
								elabour.setUnits(doubleFromJSON("units", elb));
								elabour.setImporterId(intFromJSON("importer_id", elb));
								elabour.setBrandId(intFromJSON("brand_id", elb));
								elabour.setWfId(intFromJSON("wf_id", elb));
								elabour.setMotorcode(stringFromJSON("motorcode", elb));
								elabour.setModelcode(stringFromJSON("modelcode", elb));
								elabour.setCompanyId(intFromJSON("branch_id", elb));
								elabour.setStock(doubleFromJSON("stock", elb));

								dat.getLabours().add(elabour);
							}
						}

						a.wfdat = dat;
					}
				}

				// OFERTAS para el trabajo principal (si las hay)
				a.getOffers().clear();
				// Offers are rebuilt with units fixed at 1, plus their importer and VAT data.
				if (element.has("offers")) {
					for (JsonNode offer : element.get("offers")) {
						Oferta o = new Oferta();

						o.setId(longFromJSON("id", offer));
						// Unidades por defecto 1
						o.setUnidades(1);
						o.setImportador(intFromJSON("importer_id", offer));

						o.vat_id = longFromJSON("vat_type_id", offer);
						o.vat_value = doubleFromJSON("vat_value", offer);

						// Cargar esta oferta en la avería (solo tiene la info mínima)
						a.getOffers().add(o);
					}
				}

				// NEUMATICOS
				a.getTyres().clear();
				if (element.has("tyres")) {
					for (JsonNode tyre : element.get("tyres")) {
						Tyre t = new Tyre();

						t.setId(longFromJSON("id", tyre));
						// Tyres also default to 1 unit, whatever the server holds.
						t.setUnits(1);
						t.setImporterId(intFromJSON("importer_id", tyre));

						t.vat_id = longFromJSON("vat_type_id", tyre);
						t.vat_value = doubleFromJSON("vat_value", tyre);

						a.getTyres().add(t);
					}
				}

				// Campañas
				a.campaigns.clear();
				// Each campaign keeps only its id and text.
				if (element.has("campaigns")) {
					for (JsonNode camp : element.get("campaigns")) {
						Campana c = new Campana();

						c.setId(longFromJSON("id", camp));
						c.setCampana(stringFromJSON("campana", camp));

						// Cargar esta campaña en la avería (solo tiene la info mínima)
						a.campaigns.add(c);
					}
				}

				// PPS kits
				PPSKit ppsk;
				// PPS kits default to 1 unit; the importer id is read as a long here, not as an
				// int like the other kits.
				a.pps_kits.clear();
				if (element.has("pps_kits")) {
					for (JsonNode kit : element.get("pps_kits")) {
						ppsk = new PPSKit();

						ppsk.setId(longFromJSON("id", kit));
						// Unidades por defecto 1
						ppsk.setUnits(1);
						ppsk.setImporter_id(longFromJSON("importer_id", kit));

						// Cargar este kit en la avería (solo tiene la info mínima)
						a.pps_kits.add(ppsk);
					}
				}

				// Warehouse requests
				WarehouseRequest wreq;
				// Warehouse requests are copied field by field, with created read as a long and
				// status narrowed to a short.
				a.warehouse_requests.clear();
				if (element.has("warehouse_requests")) {
					for (JsonNode war : element.get("warehouse_requests")) {
						wreq = new WarehouseRequest();

						wreq.setId(longFromJSON("id", war));
						wreq.setCreated(longFromJSON("created", war));
						wreq.setDescription(stringFromJSON("description", war));
						wreq.setWorkfile_id(longFromJSON("workfile_id", war));
						wreq.setAction_id(longFromJSON("action_id", war));
						wreq.setSparepart_id(longFromJSON("sparepart_id", war));
						wreq.setImporter_id(longFromJSON("importer_id", war));
						wreq.setStatus((short) intFromJSON("status", war));

						a.warehouse_requests.add(wreq);
					}
				}

				// Añadir la avería a la lista de actualizados
				averiasUpdated.add(a);
			} // for (JsonNode element : res.get("averias")) { // Cada jobcard
		} // if (res.has("averias")) { // Si hay averías


		// ***************************************************************************************
		// Cargar la planificación de las averias recibidas y ponerlas dentro de los objetos Planning
		ArrayList<Planning> addedPlanning = new ArrayList<Planning>();
		addedPlanning.clear();
		// The shared list is emptied even when the reply has no "planning" key. Any planning the
		// caller set for the request is gone after this call.
		getPlanningList().clear(); 
		if (res.has("planning")) {
			Planning p;
			boolean ya;

			for (JsonNode planning : res.get("planning")) {
				p = new Planning();
				p.setAction_id(longFromJSON("action_id", planning));
				p.setWorkshop_id(longFromJSON("workshop_id", planning));
				// Users
				p.getUsers().clear();
				JsonNode users = planning.get("users");
				// An array holding a single empty object, serialised as "[{}]", counts as no
				// users. Otherwise each element becomes a User with just its id.
				if (users != null && !users.toString().equals("[{}]")) {
					for (JsonNode user : users) {
						User u = new User();
						u.setId(longFromJSON("id", user));
						p.getUsers().add(u);
					}
				}
				// Columns
				p.getColumns().clear();
				JsonNode columns = planning.get("columns");
				// The same "[{}]" rule applies to columns.
				if (columns != null && !columns.toString().equals("[{}]")) {
					for (JsonNode column : columns) {
						PlanningColumn c = new PlanningColumn();
						c.setId(longFromJSON("id", column));
						p.getColumns().add(c);
					}
				}

				//Añadir Planning a planningList si no ha sido añadido antes
				ya = false;
				// The first planning for an action_id is kept and later ones are dropped. For
				// action ids 3, 0, 3, 8, planningList ends with the entries for 3 and 8.
				for (int i = 0; i < addedPlanning.size(); i++) {
					if (addedPlanning.get(i).getAction_id() == p.getAction_id()) {
						ya = true;
						break;
					}
				}
				// Solo si no estaba ya y tiene action_id
				if (!ya && p.getAction_id() != 0) {
					getPlanningList().add(p);
					addedPlanning.add(p);
				}
			} // for (JsonNode planning : res.get("planning")) {
		} // if (res.has("planning"))

		// The method always returns true; malformed input shows up only as an exception thrown
		// while parsing.
		return true;
	}

	// ***********************************************************************************
	// SETTERS y GETTERS
	// ***********************************************************************************
	public String getId_ra_recepcion() {
		return id_ra_recepcion;
	}

	// ***********************************************************************************
	public void setId_ra_recepcion(String id_ra_recepcion) {
		this.id_ra_recepcion = id_ra_recepcion;
	}

	// ***********************************************************************************
	public ArrayList<Averia> getAverias() {
		// Returns the list itself, so changes made by the caller are what fillRequestParams
		// serialises.
		return averias;
	}

	// ***********************************************************************************
	public void setAverias(ArrayList<Averia> averias) {
		// Stores the given list reference; the handler does not copy it.
		this.averias = averias;
	}

	// ***********************************************************************************
	public ArrayList<Averia> getAveriasUpdated() {
		// Returns the live list, whose contents are replaced by the next processJSON.
		return averiasUpdated;
	}

	// ***********************************************************************************
	public void setAveriasUpdated(ArrayList<Averia> averiasUpdated) {
		this.averiasUpdated = averiasUpdated;
	}

	// ***********************************************************************************
	public int getSource() {
		return source;
	}

	// ***********************************************************************************
	public void setSource(int source) {
		this.source = source;
	}

	// ***********************************************************************************
	public ArrayList<Planning> getPlanningList() {
		// The same list object feeds the outgoing "planning" array and is refilled from the reply.
		return planningList;
	}

	// ***********************************************************************************
	public void setPlanningList(ArrayList<Planning> planningList) {
		this.planningList = planningList;
	}

	// ***********************************************************************************
	@Override
	protected String getMethod() {
		// The operation name this handler reports to SyncHandler for the "updateAverias" call.
		return "updateAverias";
	}
}
