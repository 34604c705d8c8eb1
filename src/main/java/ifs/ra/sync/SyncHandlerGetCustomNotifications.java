package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.CustomNotification;

import java.util.ArrayList;

/**
 * Requests operation GET_CUSTOM_NOTIFICATIONS from server method "Vehicle" for one vin and id.
 * Each response fills the public notifications list.
 */
public class SyncHandlerGetCustomNotifications extends SyncHandler {
	public String 							vin = "";
	public Long								id;
	public ArrayList<CustomNotification>	notifications = new ArrayList<CustomNotification>();
	
	/**
	 * Constructor.
	 * @param context			El contexto.
	 * @param handlerDelegate	El delegado que se encargará de la respuesta
	 * 							del servidor.
	 */
	public SyncHandlerGetCustomNotifications(Context context, SyncHandlerDelegate handlerDelegate) {
		super(context, handlerDelegate);
	}

	/**
	 * Construye los parámetros de la conexión. Además de los de la clase base, se envían:
	 * 
	 * operation : "GET_CUSTOM_NOTIFICATIONS".
	 * id : Identificador.
	 * vin : VIN del vehículo para el que se solicitan notificaciones.
	 * 
	 * @param omapper	Objeto mapper de JSON.
	 * @param on		Nodo de objeto JSON que se puede modificar para incluir los parámetros necesarios.
	 */
	@Override
	protected void fillRequestParams(ObjectMapper omapper, ObjectNode on) {
		super.fillRequestParams(omapper, on);
		
		on.put("operation", "GET_CUSTOM_NOTIFICATIONS");
		
		on.put("id", id);
		on.put("vin", vin);
	}
	
	/**
	 * Procesa la respuesta del servidor.
	 * @param root	Nodo JSON con toda la respuesta del servidor.
	 * @return		true si se ha procesado correctamente.
	 */
	@Override
	protected boolean processJSON(JsonNode root) {
		JsonNode result = root.get("result");
		CustomNotification n;
		
		// Cleared on every response. If "items" is absent, the list stays empty.
		notifications.clear();
		
		if( result.has("items") ) {
			for( JsonNode item : result.get("items") ) {
				n = new CustomNotification();
				
				n.setId( longFromJSON("id", item) );
				n.setTitle( stringFromJSON("title", item) );
				n.setDescription( stringFromJSON("description", item) );
				// Start and end dates are kept as the strings received and are not parsed.
				n.setStartDate( stringFromJSON("start_date", item) );
				n.setEndDate( stringFromJSON("end_date", item) );
				
				notifications.add(n);
			}
		}
		
		return true;
	}

	/**
	 * Devuelve el método de llamada del servidor.
	 * 
	 * @return	El método.
	 */
	@Override
	protected String getMethod() {
		return "Vehicle";
	}
}
