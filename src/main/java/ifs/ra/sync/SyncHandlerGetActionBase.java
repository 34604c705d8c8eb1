/*
 * Queries the ActionBase service with operation GET_DEALER_IMPORTER for the action bases that
 * match the id, filter, position, source, workfile, ref_id and language set beforehand. The action
 * list is then replaced with the returned items. Each item keeps its id, description and importer
 * id, and gets an active workshop typology and a workshop only when the reply includes those keys.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.ActionBase;
import ifs.ra.obj.Workshop;

import java.util.ArrayList;

/**
 * Handler de consulta de las acciones base
 */

public class SyncHandlerGetActionBase extends SyncHandler {
	private Integer id = 0;
	/**
	 * Sent under the key filter, just as language is sent under lang.
	 */
	private String filtro = "";
	/**
	 * Filled by processJSON; setActions can swap in another list, which processJSON then clears
	 * and refills.
	 */
	private ArrayList<ActionBase> action = new ArrayList<>();
	private Integer position = 0;
	private long workfile_id = 0;
	private long ref_id = 0;
	private Integer source = 0;
	private String language = "";

	public SyncHandlerGetActionBase(Context ctx, SyncHandlerDelegate d) {
		super(ctx, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode request) {
		super.fillRequestParams(mapper, request);
		request.put("operation", "GET_DEALER_IMPORTER");
		request.put("id", getId());
		request.put("filter", getFiltro());
		request.put("position", getPosition());
		request.put("source", getSource());
		request.put("workfile_id", getWorkfileId());
		request.put("ref_id", getRefId());
		request.put("lang", getLanguage());
	}

	@Override
	protected boolean processJSON(JsonNode response) {
		JsonNode result = response.get("result");
		// The list is emptied before parsing, so a reply without items leaves it empty.
		getAction().clear();
		if (result.has("items")) {
			// array de action base
			for (final JsonNode n : result.get("items")) {
				ActionBase item = new ActionBase();
				item.id = longFromJSON("id", n);
				item.description = stringFromJSON("description", n);
				item.importer_id = longFromJSON("importer_id", n);
				// This key is upper-case in the reply, unlike the others; when it is absent the
				// ActionBase default stays.
				if (n.has("ACTIVE_WORKSHOP_TYPOLOGY")) {
					item.active_workshop_typology = longFromJSON("ACTIVE_WORKSHOP_TYPOLOGY", n);
				}
				// A workshop is attached only when workshop_id is present, and its name is read
				// from workshop_name in the same item.
				if (n.has("workshop_id")) {
					Workshop workshop = new Workshop();
					workshop.setId(longFromJSON("workshop_id", n));
					workshop.setName(stringFromJSON("workshop_name", n));
					item.action_base_workshop = workshop;
				}
				getAction().add(item);
			}
		}
		return true;
	}

	public ArrayList<ActionBase> getAction() {
		return this.action;
	}

	public String getFiltro() {
		return filtro;
	}

	public Integer getId() {
		return id;
	}

	public String getLanguage() {
		return this.language;
	}

	@Override
	protected String getMethod(){
		return "ActionBase";
	}
	
	public Integer getPosition() {
		return this.position;
	}

	public long getRefId() {
		return ref_id;
	}

	public Integer getSource() {
		return source;
	}

	public long getWorkfileId() {
		return workfile_id;
	}

	public void setActions(ArrayList<ActionBase> actions) {
		this.action = actions;
	}

	public void setFiltro(String filtro) {
		this.filtro = filtro;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLanguage(String lang) {
		this.language = lang;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public void setRefId(long ref_id) {
		this.ref_id = ref_id;
	}

	public void setSource(Integer source) {
		this.source = source;
	}
	
	public void setWorkfileId(long workfile_id) {
		this.workfile_id = workfile_id;
	}

}
