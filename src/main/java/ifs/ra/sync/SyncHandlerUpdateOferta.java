package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Sends an UPDATE_WF operation to the Offer method. wf_offer_id goes out with the request and may
 * be replaced by the id the server returns.
 */
public class SyncHandlerUpdateOferta extends SyncHandler {

	private String id="";
	private int unidades=0;
	private String id_ra="";
	private long importador=0;
	private int source=0;
	public Integer wf_offer_id=0;
	public int position=0;
	public long vat_id = 0;
	public double vat_value = 0;

	public SyncHandlerUpdateOferta(Context context, SyncHandlerDelegate delegate) {
		super(context, delegate);
	}

	@Override
	protected void fillRequestParams(ObjectMapper objectMapper,
			ObjectNode node) {
		super.fillRequestParams(objectMapper, node);

		node.put("operation", "UPDATE_WF");

		node.put("id", this.getId());
		node.put("unidades", this.getUnidades());
		node.put("id_ra", this.getIdRA());
		node.put("importador", this.getImportador());
		node.put("source", this.getSource());
		
		node.put("wf_offer_id",this.wf_offer_id);
		// vat_type_id is left out of the request when vat_id is zero or negative. vat_value is
		// always sent, even when it is zero.
		if(vat_id>0)node.put("vat_type_id", this.vat_id);
		node.put("vat_value", this.vat_value);
	}

	@Override
	protected boolean processJSON(JsonNode node) {
		JsonNode resultNode = node.get("result");

		// If the result has no wf_offer_id, the value that was sent is kept.
		if(resultNode.has("wf_offer_id"))
		{
			this.wf_offer_id = intFromJSON("wf_offer_id", resultNode);
		}
		
		return true;
	}

	@Override
	protected String getMethod() {	
		return "Offer";
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the unidades
	 */
	public int getUnidades() {
		return unidades;
	}

	/**
	 * @return the id_ra
	 */
	public String getIdRA() {
		return id_ra;
	}

	/**
	 * @return the importador
	 */
	public long getImportador() {
		return importador;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param unidades the unidades to set
	 */
	public void setUnidades(int unidades) {
		this.unidades = unidades;
	}

	/**
	 * @param id_ra the id_ra to set
	 */
	public void setIdRA(String id_ra) {
		this.id_ra = id_ra;
	}

	/**
	 * @param importador the importador to set
	 */
	public void setImportador(long importador) {
		this.importador = importador;
	}

	/**
	 * @return the source
	 */
	public int getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(int source) {
		this.source = source;
	}

}
