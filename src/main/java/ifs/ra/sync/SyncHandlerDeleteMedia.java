/*
 * Deletes a media item by its numeric id through "Media" with operation "DELETE", ignoring the
 * response body.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerDeleteMedia extends SyncHandler {

    public long id;

    public SyncHandlerDeleteMedia(Context context, SyncHandlerDelegate delegate) {
        super( context, delegate );
        // Explicitly starts at 0; a caller must assign id before the request is built, or 0 is
        // sent.
        id = 0;
    }

    @Override
    protected boolean processJSON(JsonNode root) {
        return true;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("operation", "DELETE");
        params.put("id", id);

    }

    @Override
    protected String getMethod() {
        return "Media";
    }

}
