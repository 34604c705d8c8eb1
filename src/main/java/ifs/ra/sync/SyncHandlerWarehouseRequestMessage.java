/*
 * Adds a message to a warehouse request. The caller sets id, message and type, which are sent as
 * an ADD_MESSAGE operation under the "WarehouseRequest" method. processJSON stores the "keyname"
 * value from the result in keyName.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerWarehouseRequestMessage extends SyncHandler {

    public long id = 0;

    public String message = "";

    public short type = 0;

    public String keyName ="";

    public String fileName="";

    public SyncHandlerWarehouseRequestMessage(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode json_params) {
        super.fillRequestParams(mapper, json_params);

        json_params.put("operation", "ADD_MESSAGE");
        json_params.put("id",id);
        json_params.put("message",message);
        json_params.put("type",type);
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        JsonNode jResult=json.get("result");
        // keyName is overwritten on every processed response with whatever stringFromJSON returns
        // for "keyname".
        keyName=stringFromJSON("keyname",jResult);
        return true;
    }

    @Override
    protected String getMethod() {
        return "WarehouseRequest";
    }
}
