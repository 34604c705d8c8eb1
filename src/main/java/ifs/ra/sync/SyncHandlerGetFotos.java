/*
 * Exchanges photo data with the "getFotosRA" method. The request sends an id plus the ids of the
 * photos already in the list. The response's result items then replace that same list with newly
 * built Foto objects. Because one list serves as both input and output, setFotos before a call
 * decides what is sent, and after processJSON the list holds only what the server returned.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Foto;

import java.util.ArrayList;

public class SyncHandlerGetFotos extends SyncHandler
{

	private String id;

	public SyncHandlerGetFotos(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
		id = "";
		fotos = new ArrayList<Foto>();
	}

	@Override
	protected void fillRequestParams(ObjectMapper om, ObjectNode rootNode)
	{
		super.fillRequestParams(om, rootNode);
		rootNode.put("id", getId());
		ArrayNode fotosArrayNode = om.createArrayNode();
		for (Foto f : fotos)
		{
			fotosArrayNode.add(f.getId());
		}

		rootNode.put("fotos", fotosArrayNode);
	}

	@Override
	protected boolean processJSON(JsonNode jsonNode)
	{
		jsonNode = jsonNode.get("result");

		// Clears first, so a reply without items leaves an empty list rather than the photos that
		// were sent.
		getFotos().clear();

		if (jsonNode.has("items"))
		{
			for (JsonNode fotoNode : jsonNode.get("items"))
			{
				Foto foto = new Foto();
				foto.setId((long) intFromJSON("id", fotoNode));
				foto.setTitulo(stringFromJSON("titulo", fotoNode));
				foto.setContent(stringFromJSON("content", fotoNode));

				getFotos().add(foto);
			}
		}

		return true;
	}

	private ArrayList<Foto> fotos;

	public ArrayList<Foto> getFotos()
	{
		return fotos;
	}

	public String getId()
	{
		return id;
	}

	@Override
	protected String getMethod()
	{
		return "getFotosRA";
	}

	public void setFotos(ArrayList<Foto> fotos)
	{
		this.fotos = fotos;
	}

	public void setId(String id)
	{
		this.id = id;
	}
}
