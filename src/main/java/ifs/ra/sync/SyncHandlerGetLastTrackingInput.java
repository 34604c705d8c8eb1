/*
 * Requests the most recent tracking status for a source with operation GET_LAST_TRACKING_STATUS.
 * processJSON copies the reply's result fields into the public fields, covering the tracking
 * record, its workfile, vehicle, client and action. action_id and action_status are the only
 * fields that may hold null.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerGetLastTrackingInput extends SyncHandler {

    public int source;
    public long tracking_id;
    public Integer tracking_status;
    public long workfile_id;
    public String nor;
    public Integer workfile_status;
    /**
     * action_id and action_status start as null and are read with the null-aware readers, so
     * callers must handle null for both.
     */
    public Long action_id;
    public Integer action_status;
    public String plate;
    public String vin;
    public String delivery_date;
    public String client_firstname;
    public String client_lastname;
    public String action_description;

    public SyncHandlerGetLastTrackingInput(Context context, SyncHandlerDelegate delegate) {

        super(context, delegate);
        source = 0;
        tracking_id = 0;
        tracking_status = 0;
        workfile_id = 0;
        nor = "";
        workfile_status = 0;
        action_id = null;
        action_status = null;
        plate = "";
        vin = "";
        delivery_date = "";
        client_firstname = "";
        client_lastname = "";
        action_description = "";
    }

    @Override
    protected String getMethod() {
        return "Tracking";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode paramsNode) {

        super.fillRequestParams(mapper, paramsNode);
        paramsNode.put("operation", "GET_LAST_TRACKING_STATUS");
        paramsNode.put("source", source);
    }

    @Override
    protected boolean processJSON(JsonNode response) {

        JsonNode result = response.get("result");

        // tracking_id and workfile_id are read with intFromJSON and widened into the long fields.
        tracking_id = intFromJSON("id", result);
        tracking_status = intFromJSON("tracking_status", result);
        workfile_id = intFromJSON("workfile_id", result);
        plate = stringFromJSON("plate", result);
        vin = stringFromJSON("vin", result);
        nor = stringFromJSON("nor", result);
        workfile_status = intFromJSON("workfile_status", result);
        action_id = longFromJSONNull("action_id", result);
        action_status = intFromJSONNull("action_status", result);
        delivery_date = stringFromJSON("delivery_date", result);
        // The client names and the action text come from the firstname, lastname and description
        // keys.
        client_firstname = stringFromJSON("firstname", result);
        client_lastname = stringFromJSON("lastname", result);
        action_description = stringFromJSON("description", result);

        return true;
    }
}
