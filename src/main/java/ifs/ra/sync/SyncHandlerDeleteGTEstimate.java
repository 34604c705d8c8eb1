/*
 * Deletes a GT estimate by its string id through "GTEstimate" with operation "DELETE". It reports
 * success only when the response mentions "found".
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerDeleteGTEstimate extends SyncHandler {

    private String id = "";

    public SyncHandlerDeleteGTEstimate(Context context, SyncHandlerDelegate delegate ){
        super(context, delegate );

    }

    @Override
    protected boolean processJSON(JsonNode root) {
        boolean result = false;

        JsonNode jsonResult = root.get("result");

        // Only the presence of the key counts: {"result":{"found":false}} still yields true, while
        // a result without "found" yields false.
        if( jsonResult.has("found") )
            result = true;

        return result;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("operation", "DELETE");
        params.put("id", getId());
    }

    public String getId() {
        return id;
    }

    @Override
    protected String getMethod() {
        return "GTEstimate";
    }

    public void setId(String id) {
        this.id = id;
    }
}
