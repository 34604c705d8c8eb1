/*
 * Holds the parsed reply of one server call: the success flag, a message and the "data" subtree,
 * all built from a response stream by parseFromStream.
 */
package ifs.polls.sync;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

public class ServerResponse {
	private boolean success;
	private String msg;
	private JsonNode data;
	
	public ServerResponse(boolean success, String msg, JsonNode data) {
		this.success = success;
		this.msg = msg;
		this.data = data;
	}
	
	/**
	 * Never throws: any read or parse failure yields success false, a null data node and the
	 * exception's message. Success is true only when the "success" field reads as the integer 1.
	 */
	public static ServerResponse parseFromStream(ObjectMapper mapper, InputStream inputStream) {
        boolean success = false;
        String msg = "";
        JsonNode data = null; 
		try {
	        JsonNode parsed = mapper.readTree(inputStream);
	        success = SyncHandler.booleanFromJSON(SyncDefinitions.JSON_SUCCESS, parsed);
	        msg = SyncHandler.stringFromJSON(SyncDefinitions.JSON_MSG, parsed);
            data = parsed.get(SyncDefinitions.JSON_DATA);
		} 
		catch (Exception e) {		    
		    msg = e.getMessage();
		    e.printStackTrace();
		} 
        return new ServerResponse(success, msg, data);
	}
	
	public JsonNode getData() {
		return data;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public boolean getSuccess() {
		return success;
	}
}
