/*
 * Fetches the new actions for an id through the Extension server method with operation
 * GET_NEW_ACTIONS and rebuilds the actions list from result.actions. Each action becomes an Averia
 * whose sub-collections are filled from optional arrays in the same element: offers, kits, manual
 * kits, tyres, a single GT estimate and warehouse requests. All of these except warehouse requests
 * share the same sale fields (status, discount, final amount, sale date, rejection id, action id
 * and type), read from identically named keys. Callers set the id before the request and read the
 * public actions list afterwards; the list is cleared at the start of every parse.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFGT;
import ifs.ra.obj.WarehouseRequest;

import java.util.ArrayList;

public class SyncHandlerGetNewActions extends SyncHandler {
	private long id;
	private int fleet;
	/**
	 * Public result list whose contents are replaced by each processJSON call; this class never
	 * reassigns the field.
	 */
	public ArrayList<Averia> actions = new ArrayList<Averia>();

	public SyncHandlerGetNewActions(Context context, SyncHandlerDelegate delegate) {
		super(context,delegate);
	}

	@Override
	protected boolean processJSON (JsonNode jsonRoot)
	{
		boolean b = true;
		JsonNode jsonResult = jsonRoot.get("result");
		actions.clear();
		if (jsonResult.has("actions"))
		{
			for (JsonNode jsonItem : jsonResult.get("actions"))
			{
				Averia obj = new Averia();
				obj.setId(longFromJSON("id",jsonItem));
				obj.setAveria(stringFromJSON("description", jsonItem));
				obj.setTipo(intFromJSON("type", jsonItem));
				obj.status = intFromJSON("status", jsonItem);
				
				
				// Only the value 1 sets has-media; 0, 2 or any other number leaves it false.
				obj.setHasMedia(intFromJSON("has_media", jsonItem) == 1);
				
				// media_elements is assigned only when the key is present; otherwise the Averia
				// keeps its own default.
				if (jsonItem.has("media_elements"))
					obj.media_elements = intFromJSON("media_elements", jsonItem);
				
				// Each sub-collection is emptied before filling, so the Averia holds exactly the
				// entries of this element and stays empty when the key is missing.
				obj.getOffers().clear();
				if (jsonItem.has("offers"))
				{
					for (JsonNode subJsonItem : jsonItem.get("offers"))
					{
						Long id = longFromJSON("id", subJsonItem);
						String code = stringFromJSON("code", subJsonItem);
						String des_code = stringFromJSON("description", subJsonItem);
						String des_larga = stringFromJSON("des_larga", subJsonItem);
						// Prices are read as strings and converted with Utils.parseDouble, unlike
						// discount and final_amount below, which are read directly as doubles.
						Double pvp = Utils.parseDouble(stringFromJSON("price", subJsonItem));
						Double pvp_offer = Utils.parseDouble(stringFromJSON("offer_price", subJsonItem));
						
						String fecha_caducidad = stringFromJSON("date", subJsonItem);
						Integer id_oferta = intFromJSON("offer_id", subJsonItem);
						Integer unidades = intFromJSON("units", subJsonItem);
						Long id_importador =  longFromJSON("importer_id", subJsonItem);
						// Offers from the server are always built with otherGarage false.
						Boolean otherGarage = false;
						
						// The constructor receives the catalogue data (id, code, both
						// descriptions, price, expiry date, offer id); offer price, units and
						// importer are applied after construction.
						Oferta oOferta = new Oferta(id, code, des_code,des_larga, pvp, otherGarage, "", fecha_caducidad, id_oferta);
						
						oOferta.setPvpOferta(pvp_offer);
						oOferta.setUnidades(unidades);
						oOferta.setImportador(id_importador);
						
						oOferta.setEstado(intFromJSON("status", subJsonItem));
						oOferta.setDescuento(doubleFromJSON("discount", subJsonItem));
						oOferta.setImporteFinal(doubleFromJSON("final_amount", subJsonItem));
						oOferta.setFechaVenta(stringFromJSON("sale_date", subJsonItem));
						oOferta.setIdRechazo(intFromJSON("id_rejection", subJsonItem));
						oOferta.setIdAveria(intFromJSON("action_id", subJsonItem));
						oOferta.setTipoAveria(intFromJSON("action_type", subJsonItem));
						
						obj.getOffers().add(oOferta);
					}
				}
				
				obj.getKits().clear();
				if (jsonItem.has("kits"))
				{
					for (JsonNode subJsonItem : jsonItem.get("kits"))
					{
						KitTipo oKit = new KitTipo();
						// Kits read their id from the kit_id key rather than id, and their units
						// are always set to 1 whatever the reply holds.
						oKit.setId(longFromJSON("kit_id", subJsonItem));
						oKit.setImportador(intFromJSON("importer_id", subJsonItem));
						oKit.from_file = intFromJSON("from_file", subJsonItem);
						oKit.setCodigo(stringFromJSON("code",  subJsonItem));
						oKit.setDescorta(stringFromJSON("description", subJsonItem));
						Double pvp = Utils.parseDouble(stringFromJSON("price", subJsonItem));
						Double pvp_offer = Utils.parseDouble(stringFromJSON("offer_price", subJsonItem));
						oKit.setPvp(pvp);
						oKit.setPvpOferta(pvp_offer);
						oKit.setUnidades(1);
						
						oKit.setTipo(intFromJSON("type", subJsonItem));
						oKit.setEstado(intFromJSON("status", subJsonItem));
						oKit.setDescuento(doubleFromJSON("discount", subJsonItem));
						oKit.setImporteFinal(doubleFromJSON("final_amount", subJsonItem));
						oKit.setFechaVenta(stringFromJSON("sale_date", subJsonItem));
						oKit.setIdRechazo(intFromJSON("id_rejection", subJsonItem));
						oKit.setIdAveria(intFromJSON("action_id", subJsonItem));
						oKit.setTipoAveria(intFromJSON("action_type", subJsonItem));
						
						oKit.setEditablePrice(intFromJSON("editable_price", subJsonItem));
						
						obj.getKits().add(oKit);
					}
				}
				
				obj.getKitsManual().clear();
				if (jsonItem.has("kits_manual"))
				{
					for (JsonNode subJsonItem : jsonItem.get("kits_manual"))
					{
						KitManual oKitManual = new KitManual();
						
						oKitManual.setId(longFromJSON("id", subJsonItem));
						oKitManual.setDescripcion(stringFromJSON("description", subJsonItem));
						// The manual kit's labour total goes into setPvpMat and its sparepart
						// total into setPvpRef; action_id is read as a long here, while the other
						// kinds read it as an int.
						oKitManual.setPvpMat(doubleFromJSON("labours_price", subJsonItem));
						oKitManual.setPvpRef(doubleFromJSON("spareparts_price", subJsonItem));
						
						oKitManual.setEstado(intFromJSON("status", subJsonItem));
						oKitManual.setDescuento(doubleFromJSON("discount", subJsonItem));
						oKitManual.setImporteFinal(doubleFromJSON("final_amount", subJsonItem));
						oKitManual.setFechaVenta(stringFromJSON("sale_date", subJsonItem));
						oKitManual.setIdRechazo(intFromJSON("id_rejection", subJsonItem));
						oKitManual.setIdAveria(longFromJSON("action_id", subJsonItem));
						oKitManual.setTipoAveria(intFromJSON("action_type", subJsonItem));
						
						obj.getKitsManual().add(oKitManual);
					}
				}
				
				obj.getTyres().clear();
				if (jsonItem.has("tyres"))
				{
					for (JsonNode subJsonItem : jsonItem.get("tyres"))
					{
						Tyre oTyre = new Tyre();
						
						oTyre.setId(longFromJSON("id", subJsonItem));
						oTyre.setReference(stringFromJSON("reference",  subJsonItem));
						oTyre.setComercialName(stringFromJSON("comercial_name", subJsonItem));
						// Tyre units come from the reply, unlike kits, whose units are always 1;
						// tyre prices are read directly as doubles rather than parsed from
						// strings.
						oTyre.setUnits(intFromJSON("units", subJsonItem));
						
						oTyre.setPrice(doubleFromJSON("price", subJsonItem));
						oTyre.setOfferPrice(doubleFromJSON("offer_price",  subJsonItem));
						
						oTyre.setStatus(intFromJSON("status", subJsonItem));
						oTyre.setDiscount(doubleFromJSON("discount", subJsonItem));
						oTyre.setFinalAmount(doubleFromJSON("final_amount", subJsonItem));
						
						oTyre.setSaleDate(stringFromJSON("sale_date", subJsonItem));
						oTyre.setIdRejection(intFromJSON("id_rejection", subJsonItem));
						oTyre.setActionId(intFromJSON("action_id", subJsonItem));
						oTyre.setActionType(intFromJSON("action_type", subJsonItem));
						
						obj.getTyres().add(oTyre);
					}
				}
				
				
				// An action holds one GT estimate: setWFGT runs for every array element, so with
				// several elements the last one remains, and when gt_estimate is absent the
				// estimate is not touched.
				if (jsonItem.has("gt_estimate"))
				{
					for (JsonNode subJsonItem : jsonItem.get("gt_estimate"))
					{
						WFGT oWFGT = new WFGT();
						

						oWFGT.setId(longFromJSON("id", subJsonItem));
						oWFGT.setDescription(stringFromJSON("description",  subJsonItem));
						
						// The estimate splits its amount into labour, sparepart and paint prices.
						oWFGT.setLaboursPrice(doubleFromJSON("labours_price", subJsonItem));
						oWFGT.setSparepartsPrice(doubleFromJSON("spareparts_price",  subJsonItem));
						oWFGT.setPaintPrice(doubleFromJSON("paint_price",  subJsonItem));
						
						oWFGT.setStatus(intFromJSON("status", subJsonItem));
						oWFGT.setDiscount(doubleFromJSON("discount", subJsonItem));
						oWFGT.setFinalAmount(doubleFromJSON("final_amount", subJsonItem));
						
						oWFGT.setSaleDate(stringFromJSON("sale_date", subJsonItem));
						oWFGT.setIdRejection(intFromJSON("id_rejection", subJsonItem));
						oWFGT.setActionId(intFromJSON("action_id", subJsonItem));
						oWFGT.setActionType(intFromJSON("action_type", subJsonItem));
						
						obj.setWFGT(oWFGT);
					}
				}
				
				// Warehouse requests sit in a public list on Averia and carry no sale fields, only
				// identifiers, creation time, description and status.
				obj.warehouse_requests.clear();
				if (jsonItem.has("warehouse_requests"))
				{
					for (JsonNode subJsonItem : jsonItem.get("warehouse_requests"))
					{
						WarehouseRequest oWarehouseRequest = new WarehouseRequest();
						
						oWarehouseRequest.setId(longFromJSON("id", subJsonItem));
						oWarehouseRequest.setCreated(longFromJSON("created", subJsonItem));
						oWarehouseRequest.setDescription(stringFromJSON("description", subJsonItem));
						oWarehouseRequest.setWorkfile_id(longFromJSON("workfile_id", subJsonItem));
						oWarehouseRequest.setAction_id(longFromJSON("action_id", subJsonItem));
						oWarehouseRequest.setSparepart_id(longFromJSON("sparepart_id", subJsonItem));
						oWarehouseRequest.setImporter_id(longFromJSON("importer_id", subJsonItem));
						// Status is narrowed to short, so values outside -32768..32767 wrap; for
						// example 70000 is stored as 4464.
						oWarehouseRequest.setStatus((short) intFromJSON("status", subJsonItem));
						
						obj.warehouse_requests.add(oWarehouseRequest);
					}
				}
				// The action is added only after all its sub-collections are filled.
				actions.add(obj);
			}
		}
		return b;
	}

	@Override
	protected String getMethod ()
	{
		return "Extension";
	}

	@Override
	protected void fillRequestParams (ObjectMapper mapper, ObjectNode node)
	{
		super.fillRequestParams(mapper,node);
		node.put("operation","GET_NEW_ACTIONS");
		// Only the id goes into the request besides the base parameters.
		node.put("id",getId());
	}

	public void setId (long id)
	{
		this.id = id;
	}
	
	public long getId ()
	{
		return id;
	}
}
