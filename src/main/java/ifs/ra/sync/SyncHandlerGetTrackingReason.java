/*
 * Fetches tracking reasons from the "trackingreason" method with operation
 * "LIST_DEALER_AND_IMPORTER". Each entry of "items" in the response's "result" object becomes a
 * TrackingReason with its id, description, company id, importer id and type. The list is emptied
 * before parsing, so getTrackingReasons returns only the latest set.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.TrackingReason;

import java.util.ArrayList;

public class SyncHandlerGetTrackingReason extends SyncHandler
{
	private ArrayList<TrackingReason> tracking_reasons = new ArrayList<TrackingReason>();
	
	public SyncHandlerGetTrackingReason(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode requestParams)
	{
		super.fillRequestParams(objectMapper, requestParams);
		
		requestParams.put("operation", "LIST_DEALER_AND_IMPORTER");
	}
	
	@Override
	protected boolean processJSON(JsonNode response)
	{
		JsonNode result = response.get("result");

		this.getTrackingReasons().clear();		
		
		if (result.has("items"))
		{
			for(JsonNode tracking_reason : result.get("items")) {
				TrackingReason trackingReason = new TrackingReason();
				
				trackingReason.setId(this.longFromJSON("id", tracking_reason));
				trackingReason.setDescription(this.stringFromJSON("description", tracking_reason));
				// The server's "branch_id" is stored as the reason's company id.
				trackingReason.setCompany_id(this.longFromJSON("branch_id", tracking_reason));
				trackingReason.setImporter_id(this.longFromJSON("importer_id", tracking_reason));
				trackingReason.setType(this.intFromJSON("type", tracking_reason));
				
				this.getTrackingReasons().add(trackingReason);
			}		
		}
		return true;
	}
	
	@Override
	protected String getMethod()
	{
		return "trackingreason";
	}
	
	/**
	 * Returns the live list. setTrackingReasons swaps it for the caller's list, which the next
	 * response then clears and refills.
	 */
	public ArrayList<TrackingReason> getTrackingReasons()
	{
		return this.tracking_reasons;
	}
	
	public void setTrackingReasons(ArrayList<TrackingReason> trackingReasons)
	{
		this.tracking_reasons = trackingReasons;
	}

}
