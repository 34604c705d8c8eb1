/*
 * Sends a batch status change for a list of actions and rebuilds the actions the server returns.
 * fillRequestParams writes ref_id, source and contact method once. It then writes one object per
 * action with its kits, offers and tyres, and every one of these objects carries the same status
 * field. processJSON empties updated_actions and fills it with a new Averia for every entry of
 * result.averias, copying kits, manual kits with their parts and labours, GT and DAT estimates,
 * offers, tyres, campaigns and PPS kits. The actions list is only read; callers get the reply from
 * updated_actions.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PPSKit;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;

import java.util.ArrayList;

public class SyncHandlerUpdateMultipleActionStatus extends SyncHandler {

	public long ref_id = 0;
	public short source = 0;
	/**
	 * One status serves the whole batch: with two actions and status 3, both action objects are
	 * sent with status 3.
	 */
	public short status = 0;
	public short acceptance_contact_method = 0;
	/**
	 * Actions to send; each must return non-null kit, offer and tyre lists, since
	 * fillRequestParams iterates them directly.
	 */
	public ArrayList<Averia> actions = new ArrayList<Averia>();
	
	/**
	 * Rebuilt on every processJSON call from the response; it holds new Averia objects, not the
	 * ones in actions.
	 */
	public ArrayList<Averia> updated_actions = new ArrayList<Averia>();
	
	public SyncHandlerUpdateMultipleActionStatus(Context context, SyncHandlerDelegate d) {
		super(context, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper m, ObjectNode n) {
		super.fillRequestParams(m, n);
		
		n.put("ref_id", ref_id);
		// source and acceptance_contact_method are shorts and go out as JSON numbers.
		n.put("source", source);
		n.put("acceptance_contact_method", acceptance_contact_method);
		
		n.put("operation", "UPDATE_MULTIPLE_STATUS");	
				
		// Built fresh on each call, so filling the request twice does not duplicate actions.
		ArrayNode aactions = m.createArrayNode();
		for(Averia averia : actions) {
			ObjectNode o = m.createObjectNode();
			o.put("id", averia.getId());
			o.put("status", status);
			o.put("descripcion", averia.getAveria());
			o.put("tipo", averia.getTipo());
			// The boolean is sent as a number: true becomes 1 and false becomes 0.
			o.put("deleted", averia.getDeleted() ? 1 : 0);
			
			ArrayNode akits = m.createArrayNode();
			for(KitTipo kt : averia.getKits()) {
				ObjectNode kto = m.createObjectNode();
				kto.put("id", kt.getId());
				// Kits use the key unidades for their count, while offers and tyres below use
				// units.
				kto.put("unidades", kt.getUnidades());
				kto.put("importer_id", kt.getImportador());
				akits.add(kto);
			}
			o.put("kits", akits);
			
			ArrayNode aoffers = m.createArrayNode();
			for(Oferta oferta : averia.getOffers()) {
				ObjectNode oo = m.createObjectNode();
				oo.put("id", oferta.getId());
				oo.put("units", oferta.getUnidades());
				oo.put("importer_id", oferta.getImportador());
				aoffers.add(oo);
			}
			o.put("offers", aoffers);
			
			ArrayNode atyres = m.createArrayNode();
			for(Tyre t : averia.getTyres()) {
				ObjectNode oo = m.createObjectNode();
				oo.put("id", t.getId());
				oo.put("units", t.getUnits());
				oo.put("importer_id", t.getImporterId());
				atyres.add(oo);
			}
			o.put("tyres", atyres);
			
			aactions.add(o);
		}		
		n.put("actions", aactions);
	}

	@Override
	protected boolean processJSON(JsonNode n) {
		JsonNode result = n.get("result");
		
		// Cleared first so entries from an earlier response on the same handler are not kept
		// alongside the new ones.
		updated_actions.clear();
		
		// Actions
		if (result.has("averias")) {
			// Each entry becomes one new Averia; when result has no averias array the loop is
			// skipped, updated_actions stays empty and the method still returns true.
			for(JsonNode jnode : result.get("averias")) {
				Averia averia = new Averia();
				averia.setId(longFromJSON("id", jnode));
				averia.setAveria(stringFromJSON("descripcion", jnode));
				averia.setTipo(intFromJSON("tipo", jnode));				
				// has_media becomes a boolean by comparison with 1, so any other number, including
				// 0, gives false.
				averia.setHasMedia(intFromJSON("has_media", jnode) == 1);
								
				// These three are copied into public fields of the rebuilt action rather than
				// through setters.
				averia.ref_id = longFromJSON("ref_id", jnode);
				// source and status arrive as ints and are narrowed to short by the cast.
				averia.source = (short)intFromJSON("source", jnode);
				averia.status = (short)intFromJSON("status", jnode);
				
				// Kits
				averia.getKits().clear();
				// Units are read from the response, 1 when missing; the same applies to offers,
				// tyres and PPS kits.
				if (jnode.has("kits")) {
					for (JsonNode json_kit : jnode.get("kits")) {
						KitTipo kit_tipo = new KitTipo();
						kit_tipo.setId(longFromJSON("id", json_kit));
						kit_tipo.setUnidades(intFromJSON("unidades", json_kit, 1));
						kit_tipo.setImportador(intFromJSON("importer_id", json_kit));
						// from_file is kept as the raw int from the response.
						kit_tipo.from_file = intFromJSON("from_file", json_kit);
						averia.getKits().add(kit_tipo);
					}
				}

				// Kits manuales
				averia.getKitsManual().clear();
				// Manual kits have no units; each one carries its own spare parts and labours
				// lists.
				if (jnode.has("kits_manual")) {
					for (JsonNode json_kitm : jnode.get("kits_manual")) {
						KitManual kit_manual = new KitManual();
						kit_manual.setId(longFromJSON("id", json_kitm));
						kit_manual.setDescripcion(stringFromJSON("descripcion", json_kitm));
						// Both prices pass through Utils.getTaxPrice before being stored, as does
						// every price read below.
						kit_manual.setPvpMat(Utils.getTaxPrice(doubleFromJSON("pvp_mat", json_kitm)));
						kit_manual.setPvpRef(Utils.getTaxPrice(doubleFromJSON("pvp_ref", json_kitm)));						
						
						// Spare parts
						kit_manual.getSpareparts().clear();
						if (json_kitm.has("spareparts")) {
							for (JsonNode json_part : json_kitm.get("spareparts")) {
								PartBase wfpart = new PartBase();
								// Parts from a manual kit's spareparts array get type 1 and those
								// from its labours array get type 0; the estimate lists below use
								// 3 and 2.
								wfpart.setType((short)1);
								// Part ids are read with intFromJSON, while actions, kits and
								// estimates use longFromJSON.
								wfpart.setId(intFromJSON("id", json_part));
								wfpart.setCode(stringFromJSON("code", json_part));
								wfpart.setDescription(stringFromJSON("description", json_part));
								wfpart.setPrice(Utils.getTaxPrice(doubleFromJSON("price", json_part)));
								wfpart.setUnits(doubleFromJSON("units", json_part));
								wfpart.setImporterId(intFromJSON("importer_id", json_part));
								wfpart.setBrandId(intFromJSON("brand_id", json_part));
								wfpart.setWfId(intFromJSON("wf_id", json_part));
								wfpart.setMotorcode(stringFromJSON("motorcode", json_part));
								wfpart.setModelcode(stringFromJSON("modelcode", json_part));
								// The response key branch_id is stored as the part's company id.
								wfpart.setCompanyId(intFromJSON("branch_id", json_part));
								wfpart.setStock(doubleFromJSON("stock", json_part));
								kit_manual.getSpareparts().add(wfpart);
							}
						}
						
						// Labours
						kit_manual.getLabours().clear();
						if (json_kitm.has("labours")) {
							for (JsonNode json_part : json_kitm.get("labours")) {
								PartBase wfpart = new PartBase();
								wfpart.setType((short)0);
								wfpart.setId(intFromJSON("id", json_part));
								wfpart.setCode(stringFromJSON("code", json_part));
								wfpart.setDescription(stringFromJSON("description", json_part));
								wfpart.setPrice(Utils.getTaxPrice(doubleFromJSON("price", json_part)));
								wfpart.setUnits(doubleFromJSON("units", json_part));
								wfpart.setImporterId(intFromJSON("importer_id", json_part));
								wfpart.setBrandId(intFromJSON("brand_id", json_part));
								wfpart.setWfId(intFromJSON("wf_id", json_part));
								wfpart.setMotorcode(stringFromJSON("motorcode", json_part));
								wfpart.setModelcode(stringFromJSON("modelcode", json_part));
								wfpart.setCompanyId(intFromJSON("branch_id", json_part));
								wfpart.setStock(doubleFromJSON("stock", json_part));
								kit_manual.getLabours().add(wfpart);
							}
						}
						
						// The manual kit is appended only after its parts and labours are filled.
						averia.getKitsManual().add(kit_manual);
					}
				}
				
				// WF GT
				if (jnode.has("gt_estimate")) {
					// Each element replaces the action's WFGT through setWFGT, so when gt_estimate
					// holds several estimates the action keeps the last one.
					for (JsonNode jwfn : jnode.get("gt_estimate")) {
						WFGT wf = new WFGT();
						wf.setId(longFromJSON("id", jwfn));
						// The estimate is linked to its action by copying the action's id and
						// type, which were set above.
						wf.setActionId(averia.getId());
						wf.setActionType(averia.getTipo());
						wf.setDescription(stringFromJSON("description", jwfn));
						wf.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", jwfn)));
						wf.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", jwfn)));
						// Only GT estimates carry a paint price, and only their parts read a paint
						// value.
						wf.setPaintPrice(Utils.getTaxPrice(doubleFromJSON("paint_price", jwfn)));
						
						// Spare parts
						wf.getSpareparts().clear();
						if (jwfn.has("spareparts")) {
							for (JsonNode json_part : jwfn.get("spareparts")) {
								PartBase wfpart = new PartBase();
								// Spare parts in both GT and DAT estimates get type 3, and labours
								// get type 2.
								wfpart.setType((short)3);
								wfpart.setId(intFromJSON("id", json_part));
								wfpart.setCode(stringFromJSON("code", json_part));
								wfpart.setDescription(stringFromJSON("description", json_part));
								wfpart.setPrice(Utils.getTaxPrice(doubleFromJSON("price", json_part)));
								wfpart.setUnits(doubleFromJSON("units", json_part));
								wfpart.setImporterId(intFromJSON("importer_id", json_part));
								wfpart.setBrandId(intFromJSON("brand_id", json_part));
								wfpart.setWfId(intFromJSON("wf_id", json_part));
								wfpart.setMotorcode(stringFromJSON("motorcode", json_part));
								wfpart.setModelcode(stringFromJSON("modelcode", json_part));
								wfpart.setCompanyId(intFromJSON("branch_id", json_part));
								wfpart.setStock(doubleFromJSON("stock", json_part));
								wfpart.setPaint((short)intFromJSON("paint", json_part));
								wf.getSpareparts().add(wfpart);
							}
						}
						
						// Labours
						wf.getLabours().clear();
						if (jwfn.has("labours")) {
							for (JsonNode json_part : jwfn.get("labours")) {
								PartBase wfpart = new PartBase();
								wfpart.setType((short)2);
								wfpart.setId(intFromJSON("id", json_part));
								wfpart.setCode(stringFromJSON("code", json_part));
								wfpart.setDescription(stringFromJSON("description", json_part));
								wfpart.setPrice(Utils.getTaxPrice(doubleFromJSON("price", json_part)));
								wfpart.setUnits(doubleFromJSON("units", json_part));
								wfpart.setImporterId(intFromJSON("importer_id", json_part));
								wfpart.setBrandId(intFromJSON("brand_id", json_part));
								wfpart.setWfId(intFromJSON("wf_id", json_part));
								wfpart.setMotorcode(stringFromJSON("motorcode", json_part));
								wfpart.setModelcode(stringFromJSON("modelcode", json_part));
								wfpart.setCompanyId(intFromJSON("branch_id", json_part));
								wfpart.setStock(doubleFromJSON("stock", json_part));
								wfpart.setPaint((short)intFromJSON("paint", json_part));								
								wf.getLabours().add(wfpart);
							}
						}
						averia.setWFGT(wf);
					}
				}
				
				// WF DAT Iberica
				if (jnode.has("dat")) {
					// As with gt_estimate, each element replaces averia.wfdat, so the last entry
					// wins.
					for (JsonNode jwfn : jnode.get("dat")) {
						WFDATIberica wf = new WFDATIberica();
						wf.setId(longFromJSON("id", jwfn));
						wf.setActionId(averia.getId());
						wf.setActionType(averia.getTipo());
						wf.setDescription(stringFromJSON("description", jwfn));
						wf.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", jwfn)));
						wf.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", jwfn)));
						
						// Spare parts
						wf.getSpareparts().clear();
						if (jwfn.has("spareparts")) {
							for (JsonNode json_part : jwfn.get("spareparts")) {
								PartBase wfpart = new PartBase();
								wfpart.setType((short)3);
								wfpart.setId(intFromJSON("id", json_part));
								wfpart.setCode(stringFromJSON("code", json_part));
								wfpart.setDescription(stringFromJSON("description", json_part));
								wfpart.setPrice(Utils.getTaxPrice(doubleFromJSON("price", json_part)));
								wfpart.setUnits(doubleFromJSON("units", json_part));
								wfpart.setImporterId(intFromJSON("importer_id", json_part));
								wfpart.setBrandId(intFromJSON("brand_id", json_part));
								wfpart.setWfId(intFromJSON("wf_id", json_part));
								wfpart.setMotorcode(stringFromJSON("motorcode", json_part));
								wfpart.setModelcode(stringFromJSON("modelcode", json_part));
								wfpart.setCompanyId(intFromJSON("branch_id", json_part));
								wfpart.setStock(doubleFromJSON("stock", json_part));						
								wf.getSpareparts().add(wfpart);
							}
						}
						
						// Labours
						wf.getLabours().clear();
						if (jwfn.has("labours")) {
							for (JsonNode json_part : jwfn.get("labours")) {
								PartBase wfpart = new PartBase();
								wfpart.setType((short)2);
								wfpart.setId(intFromJSON("id", json_part));
								wfpart.setCode(stringFromJSON("code", json_part));
								wfpart.setDescription(stringFromJSON("description", json_part));
								wfpart.setPrice(Utils.getTaxPrice(doubleFromJSON("price", json_part)));
								wfpart.setUnits(doubleFromJSON("units", json_part));
								wfpart.setImporterId(intFromJSON("importer_id", json_part));
								wfpart.setBrandId(intFromJSON("brand_id", json_part));
								wfpart.setWfId(intFromJSON("wf_id", json_part));
								wfpart.setMotorcode(stringFromJSON("motorcode", json_part));
								wfpart.setModelcode(stringFromJSON("modelcode", json_part));
								wfpart.setCompanyId(intFromJSON("branch_id", json_part));
								wfpart.setStock(doubleFromJSON("stock", json_part));														
								wf.getLabours().add(wfpart);
							}
						}
						// wfdat is a public field assigned directly, while the GT estimate goes
						// through setWFGT.
						averia.wfdat = wf;
					}
				}
				
				// Offers
				averia.getOffers().clear();
				if (jnode.has("offers")) {
					for (JsonNode joffer : jnode.get("offers")) {
						Oferta oferta = new Oferta();
						oferta.setId(longFromJSON("id", joffer));
						// Offer, tyre and PPS kit counts are read from units, while kits above use
						// unidades.
						oferta.setUnidades(intFromJSON("units", joffer, 1));
						oferta.setImportador(intFromJSON("importer_id", joffer));
						averia.getOffers().add(oferta);					
					}
				}
				
				// Tyres
				averia.getTyres().clear();
				if (jnode.has("tyres")) {
					for (JsonNode tyres_node : jnode.get("tyres")) {
						Tyre tyre = new Tyre();
						tyre.setId(longFromJSON("id",tyres_node));
						tyre.setUnits(intFromJSON("units", tyres_node, 1));
						tyre.setImporterId(intFromJSON("importer_id", tyres_node));
						averia.getTyres().add(tyre);
					}
				}
				
				// Campañas
				averia.campaigns.clear();
				if (jnode.has("campaigns")) {
					for (JsonNode campaignnode : jnode.get("campaigns")) {
						Campana campaign = new Campana();
						campaign.setId(longFromJSON("id", campaignnode));
						campaign.setCampana(stringFromJSON("campana", campaignnode));
						averia.campaigns.add(campaign);
					}
				}
				
				// Kits PPS
				averia.pps_kits.clear();
				if (jnode.has("pps_kits")) {
					for (JsonNode pps_kit_node : jnode.get("pps_kits")) {
						PPSKit pps_kit = new PPSKit();
						pps_kit.setId(longFromJSON("id", pps_kit_node));
						pps_kit.setUnits(intFromJSON("units", pps_kit_node, 1));
						// Unlike the other lists, the PPS kit importer id is read as a long.
						pps_kit.setImporter_id(longFromJSON("importer_id", pps_kit_node));
						averia.pps_kits.add(pps_kit);
					}
				}
				
				// The action is added only after all its lists are filled, so every entry in
				// updated_actions is complete.
				updated_actions.add(averia);
			}
		}	
		
		// Returns true once parsing finishes, whether or not any actions came back.
		return true;
	}
	
	@Override
	protected String getMethod() {
		// Returns Action, the value this handler gives the base class through this hook.
		return "Action";
	}

}
