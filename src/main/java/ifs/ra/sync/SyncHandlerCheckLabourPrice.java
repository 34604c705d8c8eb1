/*
 * Asks the Action method, with operation CHECK_LABOUR_PRICE, whether the labour price has changed
 * for an id and a workshop. The id and workshop are set through setters. processJSON stores the
 * returned labour_price_changed value, read through getLabour_price_changed.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerCheckLabourPrice extends SyncHandler 
{
	// PARAMS
	private long   id = 0;	
	private long   workshop_id = 0;
	/**
	 * A result field, not a request param: it is never sent and is only written from the response.
	 */
	private int    labour_price_changed = 0;
	
	public SyncHandlerCheckLabourPrice(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);
	}

	@Override	
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);

		// Put the params
		params.put("operation", "CHECK_LABOUR_PRICE");
		params.put("id", getId());
		params.put("workshop_id", getWorkshop_id());
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");
		// Updated only when the key is present. Otherwise the earlier value is kept, 0 for a new
		// handler, so a reused handler can carry an old answer forward.
		if(subNode.has("labour_price_changed"))
			setLabour_price_changed( intFromJSON("labour_price_changed", subNode));
		return true;
	}

	public long getId() {
		return id;
	}

	public int getLabour_price_changed() {
		return labour_price_changed;
	}

	@Override
	protected String getMethod() { return "Action"; }

	public long getWorkshop_id() {
		return workshop_id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLabour_price_changed(int labour_price_changed) {
		this.labour_price_changed = labour_price_changed;
	}

	public void setWorkshop_id(long workshop_id) {
		this.workshop_id = workshop_id;
	}
		
}
