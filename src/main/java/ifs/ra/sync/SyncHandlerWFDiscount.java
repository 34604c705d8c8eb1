/*
 * Sends one discount on a work file to the server as an ADD, EDIT or DELETE operation chosen from
 * the discount's id and disabled state, then copies the id the server returns back onto that same
 * discount object.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.WFDiscount;

public class SyncHandlerWFDiscount extends SyncHandler {

    /**
     * Must be assigned before the request is built, because fillRequestParams reads it without a
     * null check.
     */
    public WFDiscount workfileDiscount;

    public SyncHandlerWFDiscount(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mm, ObjectNode params) {

        super.fillRequestParams(mm, params);

        // A null or non-positive id means a new discount, so no id is sent. For example, id 0
        // gives ADD, while id 15 gives EDIT, or DELETE if the discount is disabled.
        if ((this.workfileDiscount.getId() == null) || (this.workfileDiscount.getId() <= 0)) {
            params.put("operation", "ADD");
        } else {
            params.put("id", this.workfileDiscount.getId());
            if (this.workfileDiscount.getDisabled()) {
                params.put("operation", "DELETE");
            } else {
                params.put("operation", "EDIT");
            }
        }

        params.put("element_id", this.workfileDiscount.getElement_id());
        params.put("element_type", this.workfileDiscount.getElement_type());
        params.put("amount", this.workfileDiscount.getAmount());
        params.put("percentage", this.workfileDiscount.getPercentage());
    }

    @Override
    protected boolean processJSON(JsonNode root) {

        JsonNode result = root.get("result");

        if (result.has("id")) {
            // Writing the returned id back means a later request made with the same object is sent
            // as EDIT or DELETE instead of ADD.
            this.workfileDiscount.setId(this.longFromJSON("id", result));
        }

        return true;

    }

    @Override
    protected String getMethod() {
        return "WFDiscount";
    }
}
