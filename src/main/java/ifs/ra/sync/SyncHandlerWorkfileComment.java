/*
 * Saves a workfile comment on the server under the "workfilecomment" method. It sends ADD or EDIT
 * depending on the comment's id, then replaces that id with the one in the server result, so
 * saving the same comment again sends EDIT.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Comment;

public class SyncHandlerWorkfileComment extends SyncHandler {

    public Comment comment;

    public SyncHandlerWorkfileComment(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode json_params) {
        super.fillRequestParams(mapper, json_params);

        // A null, zero or negative id means ADD, and any positive id means EDIT.
        if (comment.getId() != null && comment.getId() > 0) {
            json_params.put("operation", "EDIT");
        } else {
            json_params.put("operation", "ADD");
        }

        // The id is sent for ADD as well, carrying the null or non-positive value.
        json_params.put("id", comment.getId());
        // The comment's ref_id is sent under the "workfile_id" key.
        json_params.put("workfile_id", comment.getRef_id());
        json_params.put("comment", comment.getComment());
        json_params.put("type", comment.getType());
        json_params.put("source", comment.getSource());
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        JsonNode jResult = json.get("result");

        // ajusta id del comentario al obtenido del servidor
        comment.setId(longFromJSON("id", jResult));

        return true;
    }

    @Override
    protected String getMethod() {
        return "workfilecomment";
    }
}
