/*
 * Lists models for a brand through the Model server method with operation LIST, sending brand_id
 * and the text filter, and builds one Model per item in result.items. Each Model is created with
 * the handler's own brand_id rather than a value from the reply. brand_id must therefore not
 * change between sending the request and processing the answer.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Model;

import java.util.ArrayList;

public class SyncHandlerGetModelos extends SyncHandler
{
	private Long brand_id = 0L;
	private String filtro = "";
	private ArrayList<Model> model = new ArrayList<Model>();

	public SyncHandlerGetModelos (Context context, SyncHandlerDelegate delegate)
	{
		super(context,delegate);
	}

	@Override
	protected boolean processJSON (JsonNode jsonRoot)
	{
		boolean b = true;
		JsonNode jsonResult = jsonRoot.get("result");
		getModel().clear();
		if (jsonResult.has("items"))
		{
			for (JsonNode jsonItem : jsonResult.get("items"))
			{
				Model obj = new Model(longFromJSON("id",jsonItem),stringFromJSON("model",jsonItem), getBrand_id());
				getModel().add(obj);
			}
		}
		return b;
	}

	@Override
	protected String getMethod ()
	{
		return "Model";
	}

	@Override
	protected void fillRequestParams (ObjectMapper mapper, ObjectNode node)
	{
		super.fillRequestParams(mapper,node);
		node.put("operation", "LIST");
		
		node.put("brand_id", getBrand_id());
		node.put("filter", getFiltro());
	}

	public void setBrand_id (Long brand_id)
	{
		this.brand_id = brand_id;
	}

	public Long getBrand_id ()
	{
		return brand_id;
	}

	public void setFiltro (String filtro)
	{
		this.filtro = filtro;
	}

	public String getFiltro ()
	{
		return filtro;
	}

	/**
	 * Replaces the model list; processJSON clears and refills whichever list is set here.
	 */
	public void setOfertes (ArrayList<Model> ofertas)
	{
		this.model = ofertas;
	}

	public ArrayList<Model> getModel ()
	{
		return model;
	}
}
