/*
 * Fetches the parts of one kit through the "DATIberica" method with operation GET_PARTS, sending
 * only the public id. The result splits into labours, each of which may carry nested materiales,
 * and spareparts, which are flat. Both public lists are cleared and rebuilt per response. Every
 * parsed item is stamped with the current id as its kit id, so changing id before the reply is
 * parsed would label the items with the new value.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.DespieceKit;
import ifs.ra.obj.DespieceKitMaterial;

import java.util.ArrayList;

public class SyncHandlerGetKitDatLabourSparepart extends SyncHandler
{

	public long id;

	public SyncHandlerGetKitDatLabourSparepart(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
		labours = new ArrayList<DespieceKit>();
		spareparts = new ArrayList<DespieceKit>();
	}

	@Override
	protected void fillRequestParams(ObjectMapper om, ObjectNode rootNode)
	{
		super.fillRequestParams(om, rootNode);
		rootNode.put("operation", "GET_PARTS");
		rootNode.put("id", id);
	}

	@Override
	protected boolean processJSON(JsonNode jsonNode)
	{
		jsonNode = jsonNode.get("result");

		// Both lists are cleared up front, so a key missing from the reply leaves that list empty.
		labours.clear();
		spareparts.clear();

		if (jsonNode.has("labours"))
		{
			for (JsonNode kitNode : jsonNode.get("labours"))
			{
				DespieceKit labour = new DespieceKit();
				labour.setId(longFromJSON("id", kitNode));
				labour.setIdKit(id);
				labour.setCodigo(stringFromJSON("codigo", kitNode));
				labour.setDescripcion(stringFromJSON("descripcion", kitNode));
				labour.setTipo(intFromJSON("tipo", kitNode));
				// Kit-level stock passes 0 as the default to doubleFromJSONNull, while material
				// stock below uses plain doubleFromJSON.
				labour.setStock(doubleFromJSONNull("stock", kitNode, 0));
				labour.units = doubleFromJSON("units", kitNode);
				// Top-level entries get parent 0; their materials get the kit id instead.
				labour.setIdParent(0);

				if (kitNode.has("materiales"))
				{
					for (JsonNode materialesNode : kitNode.get("materiales"))
					{
						DespieceKitMaterial material = new DespieceKitMaterial();
						material.setId(intFromJSON("id", materialesNode));
						material.setIdKit(id);
						material.setCodigo(stringFromJSON("codigo", materialesNode));
						material.setDescripcion(stringFromJSON("descripcion", materialesNode));
						material.setTipo(intFromJSON("tipo", materialesNode));
						// labour.getIdKit() was set to id a few lines above, so each material's
						// parent is the requested kit id.
						material.setIdParent(labour.getIdKit());
						material.units = doubleFromJSON("units", materialesNode);
						material.setStock(doubleFromJSON("stock", materialesNode));
						labour.getMateriales().add(material);
					}
				}

				labours.add(labour);
			}
		}

		if (jsonNode.has("spareparts"))
		{
			for (JsonNode kitNode : jsonNode.get("spareparts"))
			{
				DespieceKit despiece = new DespieceKit();
				despiece.setId(longFromJSON("id", kitNode));
				despiece.setIdKit(id);
				despiece.setCodigo(stringFromJSON("codigo", kitNode));
				despiece.setDescripcion(stringFromJSON("descripcion", kitNode));
				despiece.setTipo(intFromJSON("tipo", kitNode));
				despiece.setStock(doubleFromJSONNull("stock", kitNode, 0));
				despiece.units = doubleFromJSON("units", kitNode);
				despiece.setIdParent(0);
				spareparts.add(despiece);
			}
		}

		return true;
	}

	@Override
	protected String getMethod()
	{
		return "DATIberica";
	}

	public ArrayList<DespieceKit> labours;

	public ArrayList<DespieceKit> spareparts;
}
