/*
 * Sends the "UPDATE_DEVICE_TOKEN" operation under the method name "User". The request carries the
 * user id and notification token that were set on this handler, and the reply is not parsed.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateDeviceToken extends SyncHandler {

    private String id = "";
    private String notification_token = "";

    public SyncHandlerUpdateDeviceToken(Context _ctx, SyncHandlerDelegate _delegate) {
        super (_ctx, _delegate);
    }

    @Override
    protected String getMethod() {
        return "User";
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode objReq) {
        super.fillRequestParams (objectMapper, objReq);
        objReq.put ("operation", "UPDATE_DEVICE_TOKEN");
        objReq.put ("id", getId());
        objReq.put ("notification_token", getNotificationToken());
    }

    @Override
    protected boolean processJSON(JsonNode parent) {
        return true;
    }

    public String getId() {
        return id;
    }

    public String getNotificationToken() {
        return notification_token;
    }


    public void setId (String _id) {
        this.id = _id;
    }

    public void setNotificationToken(String notification_token) {
        this.notification_token = notification_token;
    }
}
