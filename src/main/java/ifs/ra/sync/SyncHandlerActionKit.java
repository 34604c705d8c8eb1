/*
 * Adds or updates a kit on an action through the "Action" method with the ADD_KIT or UPDATE_KIT
 * operation; on success the returned id is stored in id.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerActionKit extends SyncHandler {

	public long id = 0;
    public long kit_id = 0;
    public long importer_id = 0;
    public long ref_id = 0;
    public long action_id = 0;
    public int units = 0;

	public SyncHandlerActionKit(Context ctx, SyncHandlerDelegate delegate) {
		super(ctx, delegate);
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode request_node)
	{
		// SUPER
		super.fillRequestParams(mapper, request_node);
		
		// The lowercased operation ends the URL, as in ".../operation/action-add_kit". All ids are
		// sent as numbers, even when they are 0.
		if (this.id > 0) request_node.put("operation", "UPDATE_KIT");
        else request_node.put("operation", "ADD_KIT");
		request_node.put("id", id);
        request_node.put("kit_id", kit_id);
        request_node.put("importer_id", importer_id);
		request_node.put("ref_id", ref_id);
		request_node.put("action_id", action_id);
        request_node.put("units", units);
	}

	@Override
	protected boolean processJSON(JsonNode dataNode)
	{
		JsonNode result = dataNode.get("result");
		this.id = SyncHandler.longFromJSON("id", result);

		return true;
	}

    @Override
    protected String getMethod() {
        return "Action";
    }
}
