/*
 * Sends the units and importer of several tyres in one request tied to a workfile and an id_ra
 * value. fillRequestParams writes operation UPDATE_WF_MULTIPLE, id_ra and source, then one object
 * per tyre, then workfile_id. processJSON reads nothing from the reply and reports success.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Tyre;

import java.util.ArrayList;

public class SyncHandlerUpdateMultipleTyres extends SyncHandler {

	/**
	 * All fields default to empty or zero and are sent that way when no setter runs.
	 */
	private String id_ra = "";
	private ArrayList<Tyre> tyres = new ArrayList<Tyre>();
	private long workfile_id = 0;
	private int source = 0;
	
	public SyncHandlerUpdateMultipleTyres(Context context, SyncHandlerDelegate d) {
		super(context, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper m, ObjectNode n) {
		super.fillRequestParams(m, n);
		
		n.put("operation", "UPDATE_WF_MULTIPLE");	
		n.put("id_ra", getIdRa());
		n.put("source", getSource());
		ArrayNode atyres = m.createArrayNode();
		for(Tyre t : tyres) {
			ObjectNode o = m.createObjectNode();
			o.put("id", t.getId());
			// Tyre counts go out under the key unidades.
			o.put("unidades", t.getUnits());
			o.put("importer_id", t.getImporterId());
			atyres.add(o);
		}		
		n.put("tyres", atyres);
		n.put("workfile_id", getWorkfileID());		
	}

	@Override
	protected boolean processJSON(JsonNode n) {
		return true;
	}
	
	public String getIdRa() {
		return id_ra;
	}
	
	@Override
	protected String getMethod() {
		return "Tyre";
	}
	
	public int getSource() {
		return source;
	}
	
	/**
	 * Returns the live list, so tyres a caller adds to it are included when the request is built.
	 */
	public ArrayList<Tyre> getTyres() {
		return tyres;
	}
	
	public long getWorkfileID() {
		return workfile_id;
	}

	public void setIdRa(String id_ra) {
		this.id_ra = id_ra;
	}
	
	public void setSource(int source) {
		this.source = source;
	}
	
	public void setTyres(ArrayList<Tyre> tyres) {
		this.tyres = tyres;
	}

	public void setWorkfileID(long workfile_id) {
		this.workfile_id = workfile_id;
	}
}
