/*
 * Sends one log entry to the server's "Dblog" method with operation "ADD". The account, account
 * type, source, message, location and level are set through the setters and copied into the
 * request. The response is not read, and processJSON returns true for any body.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerDBLog extends SyncHandler {

    /**
     * These package-private fields default to empty strings, so an unset value is sent as an empty
     * string; a null passed to a setter is sent as a JSON null instead.
     */
    String account = "";
    String account_type = "";
    String source = "";
    String message = "";
    String location = "";
    String level = "";

    public SyncHandlerDBLog(Context context, SyncHandlerDelegate delegate ){
        super(context, delegate );

    }

    @Override
    protected boolean processJSON(JsonNode root) {
        return true;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        // Values are read through the getters, so a subclass that overrides a getter changes what
        // gets logged.
        params.put("operation", "ADD" );

        params.put("account", getAccount() );
        params.put("account_type", getAccountType() );
        params.put("source", getSource() );
        params.put("message", getMessage() );
        params.put("location", getLocation() );
        params.put("level", getLevel() );
    }

    public String getAccount() {
        return account;
    }

    public String getAccountType() {
        return account_type;
    }

    public String getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    @Override
    protected String getMethod( ){
        return "Dblog";
    }

    public String getMessage() {
        return message;
    }

    public String getSource() {
        return source;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String account_type) {
        this.account_type = account_type;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
