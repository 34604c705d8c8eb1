/*
 * Deletes a manual kit by its string id through the "Action" method with operation
 * "DELETE_MANUAL_KIT". It counts the deletion as confirmed only when the response echoes the same
 * id.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerDeleteManualKit extends SyncHandler {
    private String id = "";

    public SyncHandlerDeleteManualKit( Context context, SyncHandlerDelegate delegate ){
        super(context, delegate );

    }

    @Override
    protected boolean processJSON(JsonNode root) {
        boolean result = false;

        JsonNode jsonResult = root.get("result");

        // Success needs both keys and a matching id. With id "42", a result carrying "found" and
        // "id":"42" gives true, "id":"43" gives false, and a result lacking either key gives
        // false.
        if( jsonResult.has("found") && jsonResult.has("id") )
            result = getId().equals( stringFromJSON( "id", jsonResult ) );

        return result;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("operation", "DELETE_MANUAL_KIT");
        params.put("id", getId());
    }

    public String getId() {
        return id;
    }

    @Override
    protected String getMethod() {
        return "Action";
    }

    public void setId(String id) {
        this.id = id;
    }
}
