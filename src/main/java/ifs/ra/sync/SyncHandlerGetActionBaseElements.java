/*
 * Fetches the suggested elements for one action base from the Action service (operation
 * GET_SUGGESTED_ELEMENTS) and stores them in actionBaseElementList. Callers set the public id
 * fields directly before the request is built, and each reply clears the list and refills it from
 * result.elements.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.ActionBaseElement;

import java.util.ArrayList;

/**
 * Handler de consulta de los elementos sugeridos de una accion base
 */

public class SyncHandlerGetActionBaseElements extends SyncHandler {
	
	/**
	 * All ids are boxed Longs; importer_id and workshop_id are compared numerically when the
	 * request is built, so those two must not be null.
	 */
	public Long action_base_id = 0L;
	public Long user_id = 0L;
	public Long importer_id = 0L;
	public Long workfile_id = 0L;
	public Long branch_id = 0L;
	public Long vehicle_id = 0L;
	public Long brand_id = 0L;
	public Long workshop_id = 0L;

	public ArrayList<ActionBaseElement> actionBaseElementList = new ArrayList<ActionBaseElement>();

	public SyncHandlerGetActionBaseElements(Context ctx, SyncHandlerDelegate d) {
		super(ctx, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode request) {
		super.fillRequestParams(mapper, request);
		request.put("operation", "GET_SUGGESTED_ELEMENTS");
		request.put("action_base_id", action_base_id);
		request.put("user_id", user_id);
		// importer_id is sent only when positive: 0 leaves it out, 5 sends it.
		if (importer_id > 0) { request.put("importer_id", importer_id); }
		request.put("workfile_id", workfile_id);
		request.put("branch_id", branch_id);
		request.put("vehicle_id", vehicle_id);
		request.put("brand_id", brand_id);
		// workshop_id uses >= 0, so 0 is sent and only a negative value such as -1 leaves the key
		// out.
		if (workshop_id >= 0) { request.put("workshop_id", workshop_id); }
	}

	@Override
	protected boolean processJSON(JsonNode response) {
		JsonNode result = response.get("result");
		actionBaseElementList.clear();
		if (result.has("elements")) {
			// array de elementos de tarificación
			for (final JsonNode n : result.get("elements")) {
				ActionBaseElement item = new ActionBaseElement();
				item.setId(longFromJSON("id", n));
				item.setCode(stringFromJSON("code", n));
				// The element's description comes from the name key of the reply.
				item.setDescription(stringFromJSON("name", n));
				item.setPrice(doubleFromJSON("price", n));
				item.setPriceTax(doubleFromJSON("price_tax", n));
				item.setImporter_id(longFromJSON("importer_id", n));
				item.setType(longFromJSON("type", n));
				item.setSelected(intFromJSON("selected", n));
				actionBaseElementList.add(item);
			}
		}
		return true;
	}

	@Override
	protected String getMethod(){
		return "Action";
	}
}
