/*
 * Asks the "User" method to change a user's password, sending account, username and new_password
 * with operation "update_password". processJSON reads nothing from the reply and always returns
 * true.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdatePassword extends SyncHandler {
    public String account="";
    public String user_name="";
    public String old_password="";
    public String new_password="";

    public SyncHandlerUpdatePassword(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper,
                                     ObjectNode node) {
        super.fillRequestParams(objectMapper, node);

        node.put("operation", "update_password");

        node.put("account",account);
        node.put("username",user_name);
        // old_password is sent only when it is non-empty, so leaving it at its default value sends
        // the request without that key.
        if(!old_password.isEmpty())
            node.put("old_password",old_password);
        node.put("new_password",new_password);
    }

    @Override
    protected boolean processJSON(JsonNode node) {
        node.get("result");

        return true;
    }

    @Override
    protected String getMethod() {
        return "User";
    }
}
