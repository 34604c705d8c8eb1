/*
 * Fetches the list of discounts attached to one element, choosing the kind of element through a
 * numeric type code that maps to an operation name. fillRequestParams sends that operation and
 * element_id. processJSON reads the reported total and rebuilds the public discounts list from the
 * reply's items, including who created each discount when a user object is present.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.WFDiscount;

import java.util.ArrayList;

public class SyncHandlerWFDiscountGetDiscounts extends SyncHandler {


    /**
     * Sent as the "element_id" parameter; it identifies the element whose discounts are listed.
     */
    public long element_id = 0;
    public ArrayList<WFDiscount> discounts = new ArrayList<>();

    public int limit = 8;
    public int start = 0;
    public int total = 0;
    public int total_selected = 0;

    /**
     * Selects the operation: 1 kits, 2 tyres, 3 manual kits, 4 estimates; any other value is
     * treated like 1.
     */
    public short type = 0;

    public SyncHandlerWFDiscountGetDiscounts(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mm, ObjectNode params) {

        super.fillRequestParams(mm, params);

        // Any code outside 1 to 4, including the default 0, falls through to GET_KIT_DISCOUNTS.
        switch (this.type) {

            case 1:
                params.put("operation", "GET_KIT_DISCOUNTS");
                break;

            case 2:
                params.put("operation", "GET_TYRE_DISCOUNTS");
                break;

            case 3:
                params.put("operation", "GET_MANUAL_KIT_DISCOUNTS");
                break;

            case 4:
                params.put("operation", "GET_GT_ESTIMATE_DISCOUNTS");
                break;

            default:
                params.put("operation", "GET_KIT_DISCOUNTS");
                break;

        }

        params.put("element_id", this.element_id);


    }

    @Override
    protected boolean processJSON(JsonNode root) {

        JsonNode result = root.get("result");

        // total is updated only when the reply includes it; otherwise it keeps its previous value.
        if (result.has("total")) {
            this.total = (this.intFromJSON("total", result));
        }

        // The list is cleared even when items is absent, so the handler never keeps discounts from
        // an earlier reply.
        this.discounts.clear();
        if (result.has("items")) {
            for (JsonNode node_item : result.get("items")) {
                WFDiscount i = new WFDiscount();
                i.setId((this.longFromJSON("id", node_item)));
                i.setDiscount_id((this.longFromJSON("discount_id", node_item)));
                i.setDescription((this.stringFromJSON("description", node_item)));
                // Percentages and amounts are read as text and converted with Utils.parseDouble
                // rather than read as numbers.
                i.setPercentage(Utils.parseDouble(this.stringFromJSON("percentage", node_item)));
                i.setAmount(Utils.parseDouble(this.stringFromJSON("amount", node_item)));
                i.setApplied_percentage(Utils.parseDouble(this.stringFromJSON("applied_percentage", node_item)));
                i.setApplied_amount(Utils.parseDouble(this.stringFromJSON("applied_amount", node_item)));
                // Only the value 1 counts as disabled; 0, 2 or any other integer leaves the
                // discount enabled.
                i.setDisabled(this.intFromJSON("disabled", node_item) == 1);

                // user is an object nested inside the item, and only its username is kept; items
                // without it leave user unset.
                if (node_item.has("user")) {
                    JsonNode user = node_item.get("user");
                    i.setUser(this.stringFromJSON("username", user));
                }

                this.discounts.add(i);
            }
        }


        return true;

    }


    @Override
    protected String getMethod() {
        return "WFDiscount";
    }
}
