/*
 * Requests from the "Extension" method, with operation "GET_TOTAL_TIME", the total time of the
 * action whose id is sent. processJSON stores the "total" value from the response's "result"
 * object in the public total field.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Retrieves the total time of a given action
 * 
 */
public class SyncHandlerGetTotalTime extends SyncHandler
{
	/**
	 * Defaults to 0 and is sent as it stands if setActionId is never called.
	 */
	private Long action_id = (long)0;
	public double total = 0;

	public SyncHandlerGetTotalTime(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
	}
	

	@Override
	protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode requestParams)
	{
		super.fillRequestParams(objectMapper, requestParams);
		
		requestParams.put("operation", "GET_TOTAL_TIME");
		requestParams.put("action_id", this.getActionId());
		
	}
	
	@Override
	protected boolean processJSON(JsonNode response)
	{
		JsonNode result = response.get("result");

		// Changed only when the key is present, so a response without "total" keeps the previous
		// value, which is 0 on a fresh handler.
		if (result.has("total"))
		{
			this.total = this.doubleFromJSON("total", result);
		}
		return true;
		
	}
	
	@Override
	protected String getMethod()
	{
		return "Extension";
	}

	public Long getActionId()		  { return this.action_id; 	 }
	public void setActionId(Long actionId)    { action_id = actionId;   }

}
