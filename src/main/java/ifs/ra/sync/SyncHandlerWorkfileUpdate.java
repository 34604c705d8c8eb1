/*
 * Changes the status of one workfile by sending id and status as an EDIT operation under the
 * "Workfiles" method. The response is not inspected, and processJSON returns true.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerWorkfileUpdate extends SyncHandler {

    /**
     * Both fields have no initializer, so they are sent as 0 unless the caller sets them.
     */
    public long id;
    public int status;

    public SyncHandlerWorkfileUpdate(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode json_params) {
        super.fillRequestParams(mapper, json_params);

        json_params.put("operation", "EDIT");
        json_params.put("id", id);
        json_params.put("status", status);
    }

    @Override
    protected String getMethod() {
        return "Workfiles";
    }

    @Override
    protected boolean processJSON(JsonNode json) {

        return true;
    }
}
