package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Asks server method "getKitDespieceStock" for the stock of kit codigo within a workfile and
 * importer. The stock comes back as a string.
 */
public class SyncHandlerGetDespieceKitStock extends SyncHandler {
	private int			id;
	private String		codigo = "";
	private long		workfile_id = 0;
	
	public long			importer_id = 0;
	
	private String		stock = "";
	
	/**
	 * Constructor.
	 * @param context			El contexto.
	 * @param handlerDelegate	El delegado que se encargará de la respuesta
	 * 							del servidor.
	 */
	public SyncHandlerGetDespieceKitStock(Context context, SyncHandlerDelegate handlerDelegate) {
		super(context,handlerDelegate);
	}
	
	/**
	 * Construye los parámetros de la conexión. Además de los de la clase base, se envían:
	 * 
	 * id : Identificador (entero).
	 * codigo : Código del kit.
	 * workfile_id : ID del expediente.
	 * importer_id : ID del importador.
	 * 
	 * @param omapper	Objeto mapper de JSON.
	 * @param on		Nodo de objeto JSON que se puede modificar para incluir los parámetros necesarios.
	 */
	@Override
	protected void fillRequestParams(ObjectMapper omapper, ObjectNode on) {
		super.fillRequestParams(omapper, on);
		
		// All numeric parameters are sent as 0 when not set. importer_id is a public field and has
		// no setter.
		on.put("id", getId());
		on.put("codigo", getCodigo());
		on.put("workfile_id", getWorkfileID());
		on.put("importer_id", importer_id);
	}
	
	/**
	 * Procesa la respuesta del servidor.
	 * @param root	Nodo JSON con toda la respuesta del servidor.
	 * @return		true si se ha procesado correctamente.
	 */
	@Override
	protected boolean processJSON(JsonNode root) {
		JsonNode result = root.get("result");
		
		// "result" must be present. stock is replaced on every response.
		setStock( stringFromJSON("stock", result) );
		
		return true;
	}
		
	public String getCodigo() {
		return codigo;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Devuelve el método de llamada del servidor.
	 * 
	 * @return	El método.
	 */
	@Override
	protected String getMethod() {
		return "getKitDespieceStock";
	}

	public String getStock() {
		return stock;
	}
	
	public long getWorkfileID() {
		return workfile_id;
	}
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
		
	public void setId(int id) {
		this.id = id;
	}
	
	public void setStock(String stock) {
		this.stock = stock;
	}
	
	public void setWorkfileID(long workfile_id) {
		this.workfile_id = workfile_id;
	}
}
