/*
 * Sends a logout request carrying the notification token and accepts any response without reading
 * it.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerLogout extends SyncHandler
{

    private String notificationToken;

    public SyncHandlerLogout(Context ctxt, SyncHandlerDelegate delegate)
    {
        super(ctxt, delegate);

        this.notificationToken = "";
    }


    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params)
    {
        // Put before the base parameters, so if the base also writes notification_token, its value
        // replaces this one.
        params.put("notification_token", this.notificationToken);

        super.fillRequestParams(mapper, params);
    }


    @Override
    protected String getMethod()
    {
        return "logout";
    }


    @Override
    protected boolean processJSON(JsonNode json)
    {

        // The response is not parsed; any JSON reaching this method counts as success.
        return true;

    }
    
    public void setNotificationToken(String x)
    {
        notificationToken = x;
    }

}
