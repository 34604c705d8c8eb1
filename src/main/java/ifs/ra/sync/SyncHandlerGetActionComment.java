/*
 * Loads the comments of one action from the actioncomment service with operation get_by_action.
 * They are kept in the public comments list, which each reply clears and refills from
 * result.workfile_comments.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Comment;

import java.util.ArrayList;

/**
 * Handler de consulta de los comentarios de una accion
 */

public class SyncHandlerGetActionComment extends SyncHandler {
	/**
	 * Starts as null, so callers set the action id before the request is built.
	 */
	public Long action_id = null;
	public ArrayList<Comment> comments = new ArrayList<Comment>();

	public SyncHandlerGetActionComment(Context ctx, SyncHandlerDelegate d) {
		super(ctx, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode request) {
		super.fillRequestParams(mapper, request);
		request.put("operation", "get_by_action");
		request.put("action_id", action_id);
	}

	@Override
	protected boolean processJSON(JsonNode response) {
		JsonNode result = response.get("result");
		comments.clear();
		if (result.has("workfile_comments")) {
			// array de comentarios
			for (final JsonNode n : result.get("workfile_comments")) {
				Comment item = new Comment();
				item.setId(longFromJSON("id", n));
				// The reply's action_id becomes the comment's ref_id.
				item.setRef_id(longFromJSON("action_id", n));
				item.setComment(stringFromJSON("comment", n));
				// type and source arrive as ints and are narrowed to short.
				item.setType((short) intFromJSON("type", n));
				item.setUser_id(longFromJSON("user_id", n));
				item.setFull_name(stringFromJSON("full_name", n));
				item.setSource((short) intFromJSON("source", n));
				// created and modified are read as longs, the same way as the ids.
				item.setCreated(longFromJSON("created", n));
				item.setModified(longFromJSON("modified", n));
				comments.add(item);
			}
		}
		return true;
	}

	@Override
	protected String getMethod(){
		return "actioncomment";
	}

}
