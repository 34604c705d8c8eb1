/*
 * Edits a work file tracking entry through the "WFTrack" method. fillRequestParams sends operation
 * EDIT with the entry id and its comments, and processJSON does not read the reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateWFTrack extends SyncHandler {

    public SyncHandlerUpdateWFTrack(Context ctx, SyncHandlerDelegate del) {
        super(ctx, del);
    }

    @Override
    protected String getMethod() {
        return "WFTrack";
    }

    /**
     * Defaults to 0 and an empty comment, so a handler used without its setters sends id 0 and "".
     */
    private Long id = 0L;
    private String comments = "";

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);
        params.put("operation", "EDIT");
        params.put("id", this.getId());
        params.put("comments", this.getComments());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        return true;
    }
}
