/*
 * Fetches the labours and spare parts of one kit through the "GTEstimate" method, the same method
 * SyncHandlerGetGTCupies lists from, but with operation GET_PARTS and only the public id as input.
 * Labours may carry nested materiales, while spareparts are flat. Both public lists are cleared
 * and rebuilt per response. The parsing matches SyncHandlerGetKitDatLabourSparepart field for
 * field.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.DespieceKit;
import ifs.ra.obj.DespieceKitMaterial;

import java.util.ArrayList;

public class SyncHandlerGetKitGTLabourSparepart extends SyncHandler
{

	public long id;

	public SyncHandlerGetKitGTLabourSparepart(Context context, SyncHandlerDelegate delegate)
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
		// The id sent here is also stamped on every parsed item as its kit id, so changing it
		// before the reply is processed would label the items with the new value.
		rootNode.put("id", id);
	}

	@Override
	protected boolean processJSON(JsonNode jsonNode)
	{
		jsonNode = jsonNode.get("result");

		// Cleared before parsing, so a missing labours or spareparts key leaves that list empty
		// rather than holding the previous reply's entries.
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
				// Top-level stock passes 0 as the default to doubleFromJSONNull; material stock
				// below uses doubleFromJSON.
				labour.setStock(doubleFromJSONNull("stock", kitNode, 0));
				labour.units = doubleFromJSON("units", kitNode);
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
						// Equals id, which was set on the labour above, so materials point at the
						// kit rather than at the labour's own id.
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
		return "GTEstimate";
	}

	public ArrayList<DespieceKit> labours;

	public ArrayList<DespieceKit> spareparts;
}
