/*
 * Deletes a warehouse request by its id through "WarehouseRequest" with operation "DELETE". It
 * then takes the id the server echoes back.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerDeleteWarehouseRequest extends SyncHandler {
    public long id = 0;

    public SyncHandlerDeleteWarehouseRequest(Context context, SyncHandlerDelegate delegate ){
        super(context, delegate );
    }

    @Override
    protected boolean processJSON(JsonNode root) {

        JsonNode jsonResult = root.get("result");

        // id is replaced only when the result carries "id"; otherwise the value that was sent
        // stays, and processJSON returns true either way.
        if( jsonResult.has("id") )
            id = longFromJSON("id", jsonResult );

        return true;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("operation", "DELETE" );
        params.put("id", id );

    }

    @Override
    protected String getMethod( ){
        return "WarehouseRequest";
    }
}
