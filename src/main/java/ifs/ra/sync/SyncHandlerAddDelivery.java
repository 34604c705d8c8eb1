/*
 * Sends an ADD request for the "Delivery" method tied to one work file and keeps the id the server
 * returns in id, which stays 0 until processJSON runs.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerAddDelivery extends SyncHandler {
    public long workfile_id = 0;

    public long id = 0;


    public SyncHandlerAddDelivery(Context aContext, SyncHandlerDelegate aDelegate) {
        super(aContext, aDelegate);
    }

    @Override
    protected String getMethod() {
        return "Delivery";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode root) {
        super.fillRequestParams(mapper, root);
        root.put("operation", "ADD");
        // workfile_id is the only operation-specific parameter; if it is not set before the
        // request is built, 0 is sent.
        root.put("workfile_id", workfile_id);
    }

    @Override
    protected boolean processJSON(JsonNode root) {
        JsonNode result = root.get("result");
        this.id = longFromJSON("id", result);
        return true;
    }

}
