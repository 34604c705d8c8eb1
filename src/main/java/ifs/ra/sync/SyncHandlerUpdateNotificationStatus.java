/*
 * Sends a status change for a notification identified by its validation key. fillRequestParams
 * adds operation UPDATE_STATUS with the key and the status to the base parameters; processJSON
 * ignores the reply and returns true.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateNotificationStatus extends SyncHandler {

	/**
	 * Both fields default to an empty string or 0, and those values are sent unchanged if the
	 * setters are not called first.
	 */
	private String validation_key = "";
	private short status = 0;
	
	public SyncHandlerUpdateNotificationStatus(Context context, SyncHandlerDelegate d) {
		super(context, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper m, ObjectNode n) {
		super.fillRequestParams(m, n);
		
		n.put("operation", "UPDATE_STATUS");	
		n.put("validation_key", getValidationKey());	
		n.put("status", getStatus());			
	}

	@Override
	protected boolean processJSON(JsonNode n) {
		return true;
	}
	
	@Override
	protected String getMethod() {
		return "Notification";
	}
	
	public short getStatus() {
		return status;
	}
	
	public String getValidationKey() {
		return validation_key;
	}
	
	public void setStatus(short status) {
		this.status = status;
	}
	
	public void setValidationKey(String validation_key) {
		this.validation_key = validation_key;
	}
}
