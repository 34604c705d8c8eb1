/*
 * Looks up the document discount for one element and writes the reply's amount, percentage and id
 * into a WFDiscount supplied by the caller. The caller must assign workfileDiscount before the
 * request. fillRequestParams reads its element id and type, and processJSON updates that same
 * object rather than creating a new one.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.WFDiscount;

public class SyncHandlerGetWFDiscount extends SyncHandler
{
	public WFDiscount workfileDiscount;

    /**
     * workfileDiscount is not created here and stays null until the caller sets it.
     */
    public SyncHandlerGetWFDiscount(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);
    }
    
    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode)
    {
        super.fillRequestParams(mapper, rootNode);
        
        rootNode.put("operation", "GET_DOCUMENT_DISCOUNT_BY_ELEMENT");
        rootNode.put("element_id", workfileDiscount.getElement_id());
        rootNode.put("element_type", workfileDiscount.getElement_type());
	}

    @Override
    protected boolean processJSON(JsonNode rootNode)
    {
		JsonNode jn = rootNode.get("result");

		// Each entry overwrites the same object, so with several entries the last one's amount and
		// percentage win; with no entries, the object is left unchanged.
		if (jn.has("workfile_discount"))
			for (JsonNode jn2 : jn.get("workfile_discount")) {
				// The id is copied only when it is positive, so a reply id of 0 keeps the id the
				// object already had.
				if (longFromJSON("id", jn2) > 0)
					workfileDiscount.setId(longFromJSON("id", jn2));

				workfileDiscount.setAmount(doubleFromJSON("amount", jn2));
				workfileDiscount.setPercentage(doubleFromJSON("percentage", jn2));
			}

		return true;
    }
    
    @Override
    protected String getMethod()
    {
        return "WFDiscount";
    }
}
