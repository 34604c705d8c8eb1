/*
 * Closes a client GDPR record with operation CLOSE_CLIENT_GDPR on the gdpr method. The request
 * sends the record and client ids, the brand, signature, order code, type and certification, plus
 * the client's DMS identifiers and department. Nothing from the response is stored; processJSON
 * just reports success.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerCloseClientGDPR extends SyncHandler {

	// Params
	public int client_gdpr_id = 0;
	public int client_id = 0 ;
	public long brand_id = 0 ;
	/**
	 * The string params default to empty strings, so every key is present in the request even when
	 * unset.
	 */
	public String signature = "";
	public String order_code = "";
	public int type = 0;
	public String certification = "";
	public String dms_client_id = "";
	public String department = "";
	public String dms_client_type = "";
	
	
	public SyncHandlerCloseClientGDPR(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);		
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		
		// Put the params
		params.put("operation", "CLOSE_CLIENT_GDPR");
		params.put("client_gdpr_id", client_gdpr_id);
		params.put("client_id", client_id);
		params.put("brand_id", brand_id);
		params.put("signature", signature);
		// order_code is sent under the key code.
		params.put("code", order_code);
		params.put("type", type);
		params.put("certification", certification);	
		params.put("dms_client_id", dms_client_id);
		params.put("department", department);	
		params.put("dms_client_type", dms_client_type);			
	}
	
	@Override
	protected boolean processJSON(JsonNode resultNode) {
	    // Nothing to store from the result
		return true;
	}

	@Override
	protected String getMethod() { return "gdpr"; }
	
}
