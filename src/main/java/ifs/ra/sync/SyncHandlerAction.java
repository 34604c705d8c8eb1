/*
 * Creates or edits an action record through the "Action" method. Callers set the public fields and
 * call start; on success the id returned by the server is written back into id.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerAction extends SyncHandler {

	public long id = 0;
	public String description = "";
	public long  ref_id = 0;
	public int type = 0;
	public int source = 0;
    public long action_base_id = 0;
    public long importer_id = 0;
    public long section_id = 0;
    public long workshop_id = 0;
	
	public SyncHandlerAction(Context ctx, SyncHandlerDelegate delegate) {
		super(ctx, delegate);
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode request_node)
	{
		// SUPER
		super.fillRequestParams(mapper, request_node);
		
		// An id above 0 selects EDIT and any other selects ADD, which also picks the URL suffix
		// "action-edit" or "action-add".
		if (this.id > 0)
            	request_node.put("operation", "EDIT");
        	else request_node.put("operation", "ADD");
		request_node.put("id", id);
		request_node.put("description", description);
		request_node.put("type", type);
		request_node.put("ref_id", ref_id);
		request_node.put("source", source);
        // The four optional references are sent as an empty string, not as 0, when they are 0 or
        // negative.
        if (action_base_id > 0) {
            request_node.put("action_base_id", action_base_id);
        }
        else {
            request_node.put("action_base_id", "");
        }

		if (importer_id > 0) {
			request_node.put("importer_id", importer_id);
		}
		else {
			request_node.put("importer_id", "");
		}
		if (section_id > 0) {
			request_node.put("section_id", section_id);
		}
		else {
			request_node.put("section_id", "");
		}
        if (workshop_id > 0) {
            request_node.put("workshop_id", workshop_id);
        }
        else {
            request_node.put("workshop_id", "");
        }

	}

	@Override
	protected boolean processJSON(JsonNode dataNode)
	{
		JsonNode result = dataNode.get("result");
		// A reply without result.id sets id to 0, so the next send would be an ADD again.
		this.id = SyncHandler.longFromJSON("id", result);

		return true;
	}

    @Override
    protected String getMethod() {
        return "Action";
    }
}
