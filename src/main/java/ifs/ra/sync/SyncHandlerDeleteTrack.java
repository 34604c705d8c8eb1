/*
 * Deletes a track entry through "WFTrack" with operation "DELETE", sending its string id and
 * accepting any response.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerDeleteTrack extends SyncHandler {

    /**
     * Held as a string and sent unconverted; until setId is called, an empty id goes out.
     */
    private String id = "";

    public SyncHandlerDeleteTrack(Context context, SyncHandlerDelegate delegate ){
        super(context, delegate );

    }

    @Override
    protected boolean processJSON(JsonNode root) {
        return true;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("operation", "DELETE");
        params.put("id", getId() );
    }

    public String getId() {
        return id;
    }

    @Override
    protected String getMethod() {
        return "WFTrack";
    }

    public void setId(String id) {
        this.id = id;
    }
}
