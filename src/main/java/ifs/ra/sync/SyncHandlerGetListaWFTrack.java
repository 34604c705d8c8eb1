/*
 * Fetches the track records for a reception through the WFTrack server method with operation LIST,
 * and builds one Recorrido per returned item. The reception id and source set through setIdRa and
 * setSource go into the request as id_reception and source, both as strings. processJSON clears
 * the recorridos list before refilling it from result.items, so after each reply the list holds
 * only that reply's records; getRecorridos() returns that list.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Recorrido;

import java.util.ArrayList;
import java.util.Date;

public class SyncHandlerGetListaWFTrack extends SyncHandler
{
	private String id_ra_recepcion = "";
	private String source = "";
	private ArrayList<Recorrido> recorridos = new ArrayList<Recorrido>();

	public SyncHandlerGetListaWFTrack (Context context, SyncHandlerDelegate delegate)
	{
		super(context,delegate);
	}

	@Override
	protected boolean processJSON (JsonNode jsonRoot)
	{
		boolean b = true;
		JsonNode jsonResult = jsonRoot.get("result");
		getRecorridos().clear();
		if (jsonResult.has("items"))
		{
			for (JsonNode jsonItem : jsonResult.get("items"))
			{
				
				// Each field is read into a local first because Recorrido takes everything through
				// its constructor, and the argument order there puts keyname before user_name,
				// unlike the read order.
				int id = intFromJSON("id",jsonItem);
				double start_km = doubleFromJSON("start_km",jsonItem);
				double finish_km = doubleFromJSON("finish_km",jsonItem);
				
				Date start_date = dateTimeSecondFromJSON("start_date", jsonItem);
				Date finish_date = dateTimeSecondFromJSON("finish_date", jsonItem);
				
				String user_id = stringFromJSON("user_id",jsonItem);
				int source = intFromJSON("source",jsonItem);
				String user_name = stringFromJSON("user_name",jsonItem);
				String keyname = stringFromJSON("keyname", jsonItem);
				String comments = stringFromJSON("comments", jsonItem);
				
				Recorrido item = new Recorrido(id,start_km,finish_km,start_date,finish_date,user_id,keyname,user_name,source,comments);
				
				getRecorridos().add(item);
			}
		}
		return b;
	}

	@Override
	protected String getMethod ()
	{
		return "WFTrack";
	}

	@Override
	protected void fillRequestParams (ObjectMapper mapper, ObjectNode node)
	{
		super.fillRequestParams(mapper,node);
		
		node.put("operation", "LIST");

		node.put("id_reception", getIdRa());
		node.put("source", getSource());
	}

	public void setIdRa (String id_ra_recepcion)
	{
		this.id_ra_recepcion = id_ra_recepcion;
	}

	public String getIdRa ()
	{
		return id_ra_recepcion;
	}

	public void setSource (String source)
	{
		this.source = source;
	}

	public String getSource ()
	{
		return source;
	}

	/**
	 * Replaces the whole recorridos list despite the method name; later replies clear and fill
	 * whichever list was passed here.
	 */
	public void setFotos (ArrayList<Recorrido> recorridos)
	{
		this.recorridos = recorridos;
	}

	public ArrayList<Recorrido> getRecorridos ()
	{
		return recorridos;
	}
}
