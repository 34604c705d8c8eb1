/*
 * Asks the server for the status of one workfile by id and keeps the reply's status and related
 * ids in private fields. The caller sets the id with `setId` before the request is built.
 * `fillRequestParams` sends it with `GET_STATUS`, and `processJSON` copies `status`, `id_ra`,
 * `plate_id` and `reparation_id` into the fields read by the getters.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerStatusWorkfile extends SyncHandler  {
	
	private long id;
	private long plate_id;
	private long id_ra;
	private long id_reparation;
	private int status;
	
	/**
	 * All five values start at zero, so the getters return 0 until a reply has been processed.
	 */
	public SyncHandlerStatusWorkfile(Context context, SyncHandlerDelegate delegate) {
		super(context, delegate);
		this.id = 0;
		this.plate_id = 0;
		this.id_ra = 0;
		this.id_reparation = 0;
		this.status = 0;
	}	
	
	/**
	 * Sends the `GET_STATUS` operation and the id set through `setId`.
	 */
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode) {		
		super.fillRequestParams(mapper, rootNode);	
		
		rootNode.put("operation", "GET_STATUS");		
		rootNode.put("id", this.getId());
	}
	
	/**
	 * The id fields are read with `intFromJSON` and widened to long by the setters. The method
	 * returns true for every reply that completes.
	 */
	@Override
	protected boolean processJSON(JsonNode rootNode) {
		JsonNode resultNode = rootNode.get("result");
		this.setStatus(intFromJSON("status", resultNode));
		this.setId_ra(intFromJSON("id_ra", resultNode));
		this.setPlate_id(intFromJSON("plate_id", resultNode));
		this.setId_reparation(intFromJSON("reparation_id", resultNode));
		
		return true;
	}
	
	@Override
	protected String getMethod() {
		return "workfiles";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPlate_id() {
		return plate_id;
	}

	public void setPlate_id(long plate_id) {
		this.plate_id = plate_id;
	}

	public long getId_ra() {
		return id_ra;
	}

	public void setId_ra(long id_ra) {
		this.id_ra = id_ra;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getId_reparation() {
		return id_reparation;
	}

	public void setId_reparation(long id_reparation) {
		this.id_reparation = id_reparation;
	}
	
	
}
