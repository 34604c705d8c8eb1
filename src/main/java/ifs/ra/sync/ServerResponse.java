/*
 * Turns a server reply of the form {"success", "msg": {"error", "field"}, "data"} into a holder
 * for the result flag, error text, error field and payload node. parseFromStream never throws. Any
 * read or parse failure yields success false, data null and the exception message as msg, so
 * callers only need to test getSuccess.
 */
package ifs.ra.sync;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

public class ServerResponse {
	
	private boolean success;
	private String msg;
	private JsonNode data;
	private String field;
	
	public ServerResponse(boolean success, String msg, JsonNode data, String field) {
		this.success = success;
		this.msg = msg;
		this.data = data;
		this.field = field;
	}
	
	public static ServerResponse parseFromStream(ObjectMapper mapper, InputStream stream) {
		boolean success = false;
		String msg = "";
		String field = "";
		JsonNode data = null;
		try {
			
			// Leer JSON
			JsonNode data_node = mapper.readTree(stream);
			
			// Obtener el resultado
			success = SyncHandler.booleanFromJSON("success", data_node);
			
			// Obtener el mensaje
			if (data_node.has("msg")) {
				JsonNode msg_node = data_node.get("msg");
				
				if (msg_node != null)
				{
					// The error text comes from msg.error, not from msg itself, and an absent key
					// becomes "" rather than null.
					msg = SyncHandler.stringFromJSON("error", msg_node);
					field = SyncHandler.stringFromJSON("field", msg_node);
				}
			}
			
			// Obtener la información
			data = data_node.get("data");
			
		} catch (Exception e) {
			
			// Error de parsing
			msg = e.getMessage();
			e.printStackTrace();
			success = false;
			
		}
		
		return new ServerResponse(success, msg, data, field);
	}

	public JsonNode getData() {
		return data;
	}

	public String getField() {
		return field;
	}

	public String getMsg() {
		return msg;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setField(String field) {
		this.field = field;
	}

}
