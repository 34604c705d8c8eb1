/*
 * Sends an EDIT request to the Campaign method for the campaign id with its ref_id and source,
 * then overwrites id with the id returned in result. The public fields are set before the request,
 * and id is read back after it.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerCampaign extends SyncHandler 
{
	// PARAMS
	public long id = 0;
	public long ref_id = 0;	
	public short source = 0;
	
	public SyncHandlerCampaign(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);		
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		
		// Put the params
		params.put("operation", "EDIT");
		params.put("id", id);
		params.put("ref_id", ref_id);
		params.put("source", source);
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");
		// Replaces the caller's id, so the field holds the server's value after each response.
		this.id = longFromJSON("id", subNode);
		return true;
	}

	@Override
	protected String getMethod() { return "Campaign"; }
	
}
