/*
 * Fetches the VAT types configured for one branch with operation GET_BRANCH_VAT_TYPES_FROM_BRANCH
 * on the BranchVatType method. processJSON clears vats and rebuilds it from result.items. It makes
 * one Vat per item, holding its id, description, value, default flag and list of action type ids.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Vat;

import java.util.ArrayList;
import java.util.Iterator;

public class SyncHandlerBranchVatTypes extends SyncHandler 
{
	// PARAMS
	public Long branch_id = 0L;
	
	// RESULT
	public ArrayList<Vat> vats = new ArrayList<Vat>();
		
	public SyncHandlerBranchVatTypes(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);		
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		
		// Put the params
		params.put("operation", "GET_BRANCH_VAT_TYPES_FROM_BRANCH");
		params.put("branch_id", branch_id);
		
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");
		// Cleared first, so a response without items leaves an empty list rather than the previous
		// results.
		vats.clear();		
		if (subNode.has("items")) {
			for(JsonNode node:subNode.get("items")) {
				Vat vat = new Vat();
				vat.setId( longFromJSON("vat_type_id", node));
				vat.setDescription( stringFromJSON("description", node));
				vat.setValue( doubleFromJSON("value", node));
				// The by_default int is narrowed to short for the Vat.
				vat.setByDefault((short) intFromJSON("by_default", node));
				
				ArrayList<Long> vatList = new ArrayList<Long>();
				if(node.has("actionTypeList")) {
					JsonNode actionTypeList = node.get("actionTypeList");
					// A scalar value has size 0, so it is taken as a single id: 7 yields [7]. An
					// array of ids is copied element by element. An empty array also takes the
					// first branch and adds asLong's default of 0.
					if(actionTypeList.size() == 0) {
						vatList.add(actionTypeList.asLong());
					} else {
						Iterator<JsonNode> array = actionTypeList.iterator();
						while(array.hasNext()) {
							vatList.add(array.next().asLong());
						}
					}
				}
				// A Vat with no actionTypeList key still gets an empty list rather than none.
				vat.setActionTypeList(vatList);
				
				vats.add(vat);
			}
		}
		
		return true;
	}

	@Override
	protected String getMethod() { return "BranchVatType"; }
}
