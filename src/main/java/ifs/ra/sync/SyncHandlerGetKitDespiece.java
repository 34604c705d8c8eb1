/*
 * Fetches the breakdown of a kit through the "Kit" method with operation GET_PARTS. The request
 * combines the kit id with the wf_kit_id, reception, checklist, importer, workfile and source
 * values held on the handler. All of these start at 0 (id, id_reception and importador by Java's
 * default for fields). Each item of the result becomes a DespieceKit with optional nested
 * materials. These are collected in a list that is cleared and rebuilt per response and exposed
 * through getDespieces.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.DespieceKit;
import ifs.ra.obj.DespieceKitMaterial;

import java.util.ArrayList;

public class SyncHandlerGetKitDespiece extends SyncHandler
{

	private long id, id_reception, importador;
	private int checklist;

	public SyncHandlerGetKitDespiece(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);

		checklist = 0;
		despiece = new ArrayList<DespieceKit>();
		workfile_id = 0;
		source = 0;
		wf_kit_id = 0;
	}

	@Override
	protected void fillRequestParams(ObjectMapper om, ObjectNode rootNode)
	{
		super.fillRequestParams(om, rootNode);
		rootNode.put("operation", "GET_PARTS");
		rootNode.put("id", getId());
		rootNode.put("wf_kit_id", wf_kit_id);
		// Several request keys differ from the field names: ref_id carries id_reception and
		// importer_id carries importador.
		rootNode.put("ref_id", getIdReception());
		rootNode.put("checklist", getChecklist());
		rootNode.put("importer_id", getImportador());
		rootNode.put("workfile_id", getWorkfileID());
		rootNode.put("source", source);
	}

	@Override
	protected boolean processJSON(JsonNode jsonNode)
	{
		jsonNode = jsonNode.get("result");

		// Cleared first, so a reply without items yields an empty list.
		getDespieces().clear();

		if (jsonNode.has("items"))
		{
			for (JsonNode kitNode : jsonNode.get("items"))
			{
				DespieceKit despiece = new DespieceKit();
				despiece.setId(longFromJSON("id", kitNode));
				// Items and their materials take the kit id from the id field as it stands at
				// parse time, not from the reply.
				despiece.setIdKit(id);
				despiece.setCodigo(stringFromJSON("codigo", kitNode));
				despiece.setDescripcion(stringFromJSON("descripcion", kitNode));
				despiece.setTipo(intFromJSON("tipo", kitNode));
				// Item stock passes 0 as the default to doubleFromJSONNull; material stock below
				// uses doubleFromJSON.
				despiece.setStock(doubleFromJSONNull("stock", kitNode, 0));
				despiece.units = doubleFromJSON("units", kitNode);
				despiece.setIdParent(0);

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
						// despiece.getIdKit() equals id from the line above, so every material's
						// parent is the requested kit id, while top-level items keep parent 0.
						material.setIdParent(despiece.getIdKit());
						material.units = doubleFromJSON("units", materialesNode);
						material.setStock(doubleFromJSON("stock", materialesNode));
						despiece.getMateriales().add(material);
					}
				}

				getDespieces().add(despiece);
			}
		}

		return true;
	}

	public int getChecklist()
	{
		return checklist;
	}

	private ArrayList<DespieceKit> despiece;

	public ArrayList<DespieceKit> getDespieces()
	{
		return despiece;
	}

	public long getId()
	{
		return id;
	}

	public long getIdReception()
	{
		return id_reception;
	}

	public long getImportador()
	{
		return importador;
	}

	@Override
	protected String getMethod()
	{
		return "Kit";
	}

	public long getWorkfileID()
	{
		return workfile_id;
	}

	public void setChecklist(int checklist)
	{
		this.checklist = checklist;
	}

	public void setDespieces(ArrayList<DespieceKit> despiece)
	{
		this.despiece = despiece;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setIdReception(long id_reception)
	{
		this.id_reception = id_reception;
	}

	public void setImportador(long importador)
	{
		this.importador = importador;
	}

	public void setWorkfileID(long workfile_id)
	{
		this.workfile_id = workfile_id;
	}

	private long workfile_id;
	public int source;
	public long wf_kit_id;
}
