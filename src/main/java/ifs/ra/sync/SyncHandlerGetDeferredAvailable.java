package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Asks server method "getDeferredAvailable" whether something exists for the given id. No
 * "operation" key is added.
 */
public class SyncHandlerGetDeferredAvailable extends SyncHandler {
	private long id;
	private boolean exists = false;
	
	/**
	 * Constructor.
	 * @param context			El contexto.
	 * @param handlerDelegate	El delegado que se encargará de la respuesta
	 * 							del servidor.
	 */
	public SyncHandlerGetDeferredAvailable(Context context, SyncHandlerDelegate handlerDelegate) {
		super(context, handlerDelegate);
	}
	
	/**
	 * Construye los parámetros de la conexión. Además de los de la clase base, se envía:
	 * 
	 * id : Identificador.
	 * 
	 * @param omapper	Objeto mapper de JSON.
	 * @param on		Nodo de objeto JSON que se puede modificar para incluir los parámetros necesarios.
	 */
	@Override
	protected void fillRequestParams(ObjectMapper omapper, ObjectNode on) {
		super.fillRequestParams(omapper, on);
		
		// id is a primitive long, so 0 is sent if it was never set.
		on.put("id", getId());
	}
	
	/**
	 * Procesa la respuesta del servidor.
	 * @param root	Nodo JSON con toda la respuesta del servidor.
	 * @return		true si se ha procesado correctamente.
	 */
	@Override
	protected boolean processJSON(JsonNode root) {
		JsonNode result = root.get("result");
		
		// "result" must be present. exists is overwritten on every response.
		setExists( booleanFromJSON("exists", result) );
		
		return true;
	}

	public boolean getExists() {
		return exists;
	}
	
	public long getId() {
		return id;
	}
	
	/**
	 * Devuelve el método de llamada del servidor.
	 * 
	 * @return	El método.
	 */
	@Override
	protected String getMethod() {
		return "getDeferredAvailable";
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}
	
	public void setId(long id) {
		this.id = id;
	}
}
