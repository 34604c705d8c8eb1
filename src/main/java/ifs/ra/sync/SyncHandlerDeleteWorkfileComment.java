/*
 * Deletes a workfile comment by its numeric id through the "workfilecomment" method with operation
 * "DELETE". The response body is ignored.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerDeleteWorkfileComment extends SyncHandler {
    /**
     * Not explicitly initialised, so it holds 0 until a caller assigns it; the value is sent as a
     * long.
     */
    public long id;

    public SyncHandlerDeleteWorkfileComment(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected boolean processJSON(JsonNode root) {
        return true;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("operation", "DELETE");
        params.put("id", id );

    }

    @Override
    protected String getMethod() {
        return "workfilecomment";
    }
}
