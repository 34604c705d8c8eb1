/*
 * Asks the PollMaster method, with operation check_poll, for a poll value for a workfile, source,
 * brand and branch, and stores it in poll_value. The public params are set before sending, and the
 * result is read after processJSON.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerCheckPoll extends SyncHandler 
{
	// PARAMS
	public long workfile_id = 0;
	public short source = 0;
	public long brand_id = 0;
	public long branch_id = 0;
	
	// RESULT
	public short poll_value = 0;
	
	
	public SyncHandlerCheckPoll(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);		
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		
		// Put the params
		params.put("operation", "check_poll");
		params.put("workfile_id", workfile_id);
		params.put("source", source);
		params.put("brand_id", brand_id);
		params.put("branch_id", branch_id);
		
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");
		
		// The int from intFromJSON is narrowed to short. Values outside -32768 to 32767 wrap, so
		// 32768 becomes -32768.
		poll_value = (short) intFromJSON("poll_value", subNode);
		
		return true;
	}

	@Override
	protected String getMethod() { return "PollMaster"; }
}
