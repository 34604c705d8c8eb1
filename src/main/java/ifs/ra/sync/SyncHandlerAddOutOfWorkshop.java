/*
 * Sends an ADD request to the OutOfWorkshop method carrying the workfile, client and type fields,
 * and stores the id returned in result as outOfWorkshopId. Callers set the three public params
 * before the request and read the id afterwards.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerAddOutOfWorkshop extends SyncHandler 
{
	// PARAMS
	public long workfileId = 0;
	public long client_id = 0;
	public int type = 0;

	// RESULT
	public long outOfWorkshopId = 0;
	
	public SyncHandlerAddOutOfWorkshop(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);		
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		
		// Put the params
		params.put("operation", "ADD");
		params.put("workfile_id", workfileId);
		params.put("client_id", client_id);
		params.put("type", type);		
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");
		// outOfWorkshopId keeps its default of 0 until a response has been processed.
		outOfWorkshopId = longFromJSON("id", subNode);
		return true;
	}

	@Override
	protected String getMethod() { return "OutOfWorkshop"; }
}
