/*
 * Loads the labour and sparepart lines of a manual kit from the ManualKit server method with
 * operation GET_PARTS. fillRequestParams sends the public fields id, reception_id (as ref_id),
 * workfile_id and source. processJSON clears labours and spareparts and refills them from the
 * reply. Every parsed line is tagged with the kit id taken from the id field at parse time, so id
 * must still hold the requested kit when the reply is processed.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.DespieceKit;
import ifs.ra.obj.DespieceKitMaterial;

import java.util.ArrayList;

public class SyncHandlerGetManualKitLabourSparepart extends SyncHandler
{
	public long id;
	public long reception_id;
	public long workfile_id = 0;
	public int source = 0;
	public ArrayList<DespieceKit> labours = new ArrayList<DespieceKit>();
	public ArrayList<DespieceKit> spareparts = new ArrayList<DespieceKit>();

	public SyncHandlerGetManualKitLabourSparepart (Context context, SyncHandlerDelegate delegate)
	{
		super(context,delegate);
	}

	@Override
	protected boolean processJSON (JsonNode jsonRoot)
	{
		boolean b = true;
		JsonNode jsonResult = jsonRoot.get("result");
		labours.clear();
		spareparts.clear();
		// Labour lines may carry nested materiales; sparepart lines below are read the same way
		// but without nested materials.
		if (jsonResult.has("labours"))
		{
			for (JsonNode jsonItem : jsonResult.get("labours"))
			{
				DespieceKit item = new DespieceKit();
				item.setId(longFromJSON("id", jsonItem));
				item.setIdKit(id);
				item.setCodigo(stringFromJSON("codigo", jsonItem));
				item.setDescripcion(stringFromJSON("descripcion", jsonItem));
				item.setTipo(intFromJSON("tipo", jsonItem));
				// Stock on top-level lines goes through doubleFromJSONNull with fallback 0,
				// whereas nested materials read stock with doubleFromJSON.
				item.setStock(doubleFromJSONNull("stock", jsonItem, 0));
				item.units = doubleFromJSON("units", jsonItem);
				item.setIdParent(0L);
				
				if (jsonItem.has("materiales"))
				{
					for (JsonNode subJsonItem : jsonItem.get("materiales"))
					{
						DespieceKitMaterial subItem =  new DespieceKitMaterial();
						// Material ids are read as int, while line ids use longFromJSON.
						subItem.setId(intFromJSON("id", subJsonItem));
						subItem.setIdKit(id); 
						subItem.setCodigo(stringFromJSON("codigo", subJsonItem));
						subItem.setDescripcion(stringFromJSON("descripcion", subJsonItem));
						subItem.setTipo(intFromJSON("tipo", subJsonItem));
						// The material's parent is the kit id copied from the field id, not the
						// labour line's own id.
						subItem.setIdParent(item.getIdKit());
						subItem.units = doubleFromJSON("units", subJsonItem);
						subItem.setStock(doubleFromJSON("stock", subJsonItem));
						item.getMateriales().add(subItem);
					}
				}
				
				labours.add(item);
			}
		}
		
		if (jsonResult.has("spareparts"))
		{
			for (JsonNode jsonItem : jsonResult.get("spareparts"))
			{
				DespieceKit item = new DespieceKit();
				item.setId(longFromJSON("id", jsonItem));
				item.setIdKit(id);
				item.setCodigo(stringFromJSON("codigo", jsonItem));
				item.setDescripcion(stringFromJSON("descripcion", jsonItem));
				item.setTipo(intFromJSON("tipo", jsonItem));
				item.setStock(doubleFromJSONNull("stock", jsonItem, 0));
				item.units = doubleFromJSON("units", jsonItem);
				item.setIdParent(0L); 
				
				spareparts.add(item);
			}
		}
		return b;
	}

	@Override
	protected String getMethod ()
	{
		return "ManualKit";
	}

	@Override
	protected void fillRequestParams (ObjectMapper mapper, ObjectNode node)
	{
		super.fillRequestParams(mapper,node);
		node.put("operation","GET_PARTS");
		node.put("id", id);
		node.put("ref_id", reception_id);
		node.put("workfile_id", workfile_id);
		node.put("source", source);
	}

}
