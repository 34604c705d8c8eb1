/*
 * Asks the "OutOfWorkshop" method for the last out-of-workshop record of one workfile. Callers set
 * workfileId before the request is built; after processJSON, the other three public fields hold
 * the record id, its type and the workfile status read from "result".
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerGetOutOfWorkshop extends SyncHandler {

    /**
     * Input value, sent as workfile_id; stays 0 if never set.
     */
    public long workfileId = 0;
    public long outOfWorkshopId = 0;
    public int outOfWorkshopType = 0;
    public int workfile_status = 0;

    public SyncHandlerGetOutOfWorkshop(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);
    }


    @Override
    protected void fillRequestParams(ObjectMapper om, ObjectNode params) {
        super.fillRequestParams(om, params);

        params.put("operation", "get_last_oow");
        params.put("workfile_id", workfileId);
    }

    @Override
    protected boolean processJSON(JsonNode dataNode) {

        // Each run overwrites all three output fields with the values from the single "result"
        // object.
        JsonNode receptionNode = dataNode.get("result");
        outOfWorkshopId = longFromJSON("out_of_workshop_id", receptionNode);
        outOfWorkshopType = intFromJSON("out_of_workshop", receptionNode);
        workfile_status = intFromJSON("workfile_status", receptionNode);
        return true;
    }

    @Override
    protected String getMethod() {
        return "OutOfWorkshop";
    }
}
