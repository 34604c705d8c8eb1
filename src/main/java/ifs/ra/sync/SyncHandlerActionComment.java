/*
 * Adds or edits a comment on an action through the "actioncomment" method. comment must be set
 * before start, and after success its id is replaced by the one the server returns.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Comment;

public class SyncHandlerActionComment extends SyncHandler {

	public Comment comment;
	
	public SyncHandlerActionComment(Context ctx, SyncHandlerDelegate delegate) {
		super(ctx, delegate);
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode request_node) {

		
		// SUPER
		super.fillRequestParams(mapper, request_node);
        	
		// The null check comes first because getId returns a boxed Long; a null or non-positive id
		// means ADD.
		if (this.comment.getId() != null && this.comment.getId() > 0)
			request_node.put("operation", "EDIT");
		else request_node.put("operation", "ADD");
		
		//ID
		request_node.put("id", this.comment.getId());
		
		
		// ACTION_ID
		request_node.put("action_id", this.comment.getRef_id());
		
		// COMMENT
		request_node.put("comment", this.comment.getComment());
		
		// TYPE
		request_node.put("type", this.comment.getType());
		
		// SOURCE
		request_node.put("source", this.comment.getSource());
		
	}
	
	@Override
	protected boolean processJSON(JsonNode dataNode) {
		
		JsonNode result = dataNode.get("result");
		// A missing result.id yields 0, which is then stored as the comment's id.
		Long id = SyncHandler.longFromJSON("id", result);
		this.comment.setId(id);

		return true;
	}

    @Override
    protected String getMethod() {
        return "actioncomment";
    }
}
