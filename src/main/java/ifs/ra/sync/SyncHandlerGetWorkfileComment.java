/*
 * Loads all comments attached to one workfile. The caller sets workfile_id. fillRequestParams
 * sends it with operation get_by_workfile to the "workfilecomment" method. processJSON rebuilds
 * comments from the reply's "workfile_comments" array, replacing anything left from an earlier
 * call.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Comment;

import java.util.ArrayList;

public class SyncHandlerGetWorkfileComment extends SyncHandler {
    /**
     * Boxed so it can stay unset. Jackson's put(String, Long) writes a JSON null when given null,
     * so the request still carries the key.
     */
    public Long workfile_id = null;
    public ArrayList<Comment> comments = new ArrayList<>();

    public SyncHandlerGetWorkfileComment(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode node) {
        super.fillRequestParams(mapper, node);
        node.put("operation", "get_by_workfile");
        node.put("workfile_id", workfile_id);
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        json = json.get("result");

        // Cleared before the presence check, so a reply without "workfile_comments" leaves an
        // empty list.
        comments.clear();

        if (json.has("workfile_comments")) {
            for (JsonNode item : json.get("workfile_comments")) {
                Comment comment = new Comment();
                comment.setId(longFromJSON("id", item));
                // The comment's reference id is taken from its "workfile_id" field.
                comment.setRef_id(longFromJSON("workfile_id", item));
                comment.setComment(stringFromJSON("comment", item));
                comment.setType((short) intFromJSON("type", item));
                comment.setUser_id(longFromJSON("user_id", item));
                comment.setFull_name(stringFromJSON("full_name", item));
                comment.setSource((short) intFromJSON("source", item));
                comment.setCreated(longFromJSON("created", item));
                comment.setModified(longFromJSON("modified", item));
                // The flag is true only for exactly 1 after narrowing to short; 0, 2 or any other
                // value gives false.
                comment.setLast(((short) intFromJSON("last", item)) == 1);

                comments.add(comment);
            }
        }

        return true;
    }

    @Override
    protected String getMethod() {
        return "workfilecomment";
    }
}
