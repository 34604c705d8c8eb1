/*
 * Retrieves the motor types for a brand and model via the motortype server method with operation
 * GET_MOTOR_TYPES. It turns result.motor_types into MotorType objects holding id, code and
 * description. The request carries brand_id, model_id and lang from the setters. processJSON
 * clears the motortype list before refilling it, so getMotorType() reflects only the latest reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.MotorType;

import java.util.ArrayList;

public class SyncHandlerGetMotorType extends SyncHandler
{
	private Long id = 0L;
	private Long brand_id = 0L;
	private Long model_id = 0L;
	private String code = "";
	private String lang = "";
	private String description = "";
	private ArrayList<MotorType> motortype = new ArrayList<MotorType>();

	public SyncHandlerGetMotorType (Context context,SyncHandlerDelegate delegate)
	{
		super(context,delegate);
	}

	@Override
	protected boolean processJSON (JsonNode jsonRoot)
	{
		boolean b = true;
		JsonNode jsonResult = jsonRoot.get("result");
		getMotorType().clear();
		// The reply's array key is motor_types, not items as in the other list handlers; without
		// it the list is left empty.
		if (jsonResult.has("motor_types"))
		{
			for (JsonNode jsonItem : jsonResult.get("motor_types"))
			{
				MotorType obj = new MotorType(longFromJSON("id",jsonItem),stringFromJSON("code",jsonItem),stringFromJSON("description",jsonItem));
				getMotorType().add(obj);
			}
		}
		return b;
	}

	@Override
	protected String getMethod ()
	{
		return "motortype";
	}

	@Override
	protected void fillRequestParams (ObjectMapper mapper, ObjectNode node)
	{
		super.fillRequestParams(mapper,node);
		node.put("operation","GET_MOTOR_TYPES");
		node.put("brand_id", getBrand_id());
		node.put("model_id", getModel_id());
		node.put("lang", getLang());
	}

	public void setId (Long id)
	{
		this.id = id;
	}

	public Long getId ()
	{
		return id;
	}

	public void setBrand_id (Long brand_id)
	{
		this.brand_id = brand_id;
	}

	public Long getBrand_id ()
	{
		return brand_id;
	}

	public void setModel_id (Long model_id)
	{
		this.model_id = model_id;
	}

	public Long getModel_id ()
	{
		return model_id;
	}

	public void setCode (String code)
	{
		this.code = code;
	}

	public String getCode ()
	{
		return code;
	}

	public void setLang (String lang)
	{
		this.lang = lang;
	}

	public String getLang ()
	{
		return lang;
	}

	public void setDescription (String description)
	{
		this.description = description;
	}

	public String getDescription ()
	{
		return description;
	}

	/**
	 * Swaps in another list instance; later replies clear and fill that instance, so a caller
	 * holding the old reference no longer sees updates.
	 */
	public void setMotorType (ArrayList<MotorType> motortype)
	{
		this.motortype = motortype;
	}

	public ArrayList<MotorType> getMotorType ()
	{
		return motortype;
	}

}
