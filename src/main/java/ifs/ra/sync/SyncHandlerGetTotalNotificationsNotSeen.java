/*
 * Asks the "Notification" method, with operation "GET_TOTAL_NOTIFICATIONS_NOT_SEEN", for the
 * number of unseen notifications and a "mandatory" flag. The validation key set through
 * setValidationKey is sent with the request. After processJSON, both results can be read from the
 * public fields or their getters.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerGetTotalNotificationsNotSeen extends SyncHandler
{
	/**
	 * Empty by default and sent as it stands if setValidationKey is never called.
	 */
	private String validation_key = "";
  public int totalNotSeen = 0;
  public boolean mandatoryNotification = false;
	
	public SyncHandlerGetTotalNotificationsNotSeen(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode requestParams)
	{
		super.fillRequestParams(objectMapper, requestParams);
		
		requestParams.put("operation", "GET_TOTAL_NOTIFICATIONS_NOT_SEEN");
		requestParams.put("validation_key", this.getValidationKey());
  }

	@Override
	protected boolean processJSON(JsonNode response)
	{	
		JsonNode result = response.get("result");

		// Both values are overwritten on every response, read from the response's "result" object
		// without first checking that the keys exist.
		this.totalNotSeen = this.intFromJSON("total_not_seen", result);
    this.mandatoryNotification = booleanFromJSON("mandatory", result);

		return true;
	}
	
	@Override
	protected String getMethod()
	{
		return "Notification";
	}
	
	public boolean getIsMandatoryNotification()
	{
		return this.mandatoryNotification;
	}

	public int getTotalNotSeen()
	{
		return this.totalNotSeen;
	}
	
	public String getValidationKey()
	{
		return this.validation_key;
	}
	
	public void setValidationKey(String newValidationKey)
	{
		this.validation_key = newValidationKey;
	}

}
