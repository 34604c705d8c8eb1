/*
 * Asks the getListaFotosRA server method for a list of media items and turns the reply into Foto
 * objects. fillRequestParams adds the id and source set through the setters to the base
 * parameters. processJSON then empties the fotos list and refills it from result.items, one Foto
 * per element. Callers set id and source before the request and read getFotos() afterwards. The
 * same list instance is reused across replies unless setFotos replaces it.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Foto;

import java.util.ArrayList;

public class SyncHandlerGetListaFotos extends SyncHandler
{
	private String id = "";
	private int source = 0;
	private ArrayList<Foto> fotos = new ArrayList<Foto>();

	public SyncHandlerGetListaFotos (Context context, SyncHandlerDelegate delegate)
	{
		super(context,delegate);
	}

	@Override
	protected boolean processJSON (JsonNode jsonRoot)
	{
		boolean b = true;
		JsonNode jsonResult = jsonRoot.get("result");
		getFotos().clear();
		if (jsonResult.has("items"))
		{
			for (JsonNode jsonItem : jsonResult.get("items"))
			{
				Foto obj = new Foto();
				obj.setId(longFromJSON("id",jsonItem));
				obj.setIdEnlace(obj.getId());
				obj.setTitulo(stringFromJSON("titulo",jsonItem));
				// is_video is a type code: 1 marks video, 2 audio and 3 document; any other value,
				// such as 0, leaves all three flags false.
				Integer is_video = intFromJSON("is_video",jsonItem);
				
				obj.setIsVideo(is_video.equals(1));
				obj.setIsAudio(is_video.equals(2));
				obj.setIsDocument(is_video.equals(3));
				
				obj.setKeyname(stringFromJSON("keyname", jsonItem));
				obj.setFilename(stringFromJSON("url", jsonItem));
				obj.setSource(intFromJSON("source", jsonItem));
				obj.setUrlVideo(stringFromJSON("url_video", jsonItem));
				obj.ref_id = longFromJSON("ref_id", jsonItem);
				// The int status is narrowed to short, so a value outside -32768..32767 wraps; for
				// example 70000 becomes 4464.
				obj.setStatus((short) intFromJSON("status", jsonItem));
				
				obj.setParent_id(longFromJSON("parent_id",jsonItem));
				
				obj.device_path = stringFromJSON("device_path",jsonItem);
				
				getFotos().add(obj);
			}
		}
		return b;
	}

	@Override
	protected String getMethod ()
	{
		return "getListaFotosRA";
	}

	@Override
	protected void fillRequestParams (ObjectMapper mapper, ObjectNode node)
	{
		super.fillRequestParams(mapper,node);
		
		node.put("id", getId());
		node.put("source", getSource());
	}

	public void setId (String id)
	{
		this.id = id;
	}

	public String getId ()
	{
		return id;
	}

	public void setSource (int source)
	{
		this.source = source;
	}

	public int getSource ()
	{
		return source;
	}

	public void setFotos (ArrayList<Foto> fotos)
	{
		this.fotos = fotos;
	}

	public ArrayList<Foto> getFotos ()
	{
		return fotos;
	}
}
