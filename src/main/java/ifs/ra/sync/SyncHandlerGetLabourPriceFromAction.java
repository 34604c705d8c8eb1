/*
 * Gets the labour price of one action. fillRequestParams sends operation GET_PRICE_FROM_ACTION
 * with action_id, and processJSON stores labour_price from the reply's result in the public field,
 * which holds 0.0 until a reply is processed.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerGetLabourPriceFromAction extends  SyncHandler{

    public long action_id;
    public Double labour_price;

    public SyncHandlerGetLabourPriceFromAction(Context context, SyncHandlerDelegate delegate){

        super(context, delegate);
        action_id = 0;
        labour_price = 0.0;
    }

    @Override
    protected String getMethod() {
        return "LabourPrice";
    }

    protected void fillRequestParams(ObjectMapper mapper, ObjectNode paramsNode){

        super.fillRequestParams(mapper, paramsNode);
        paramsNode.put("operation", "GET_PRICE_FROM_ACTION");
        // action_id has to be assigned before the request is built; the constructor leaves it at
        // 0.
        paramsNode.put("action_id", action_id);
    }

    @Override
    protected boolean processJSON(JsonNode response){

        JsonNode result = response.get("result");
        labour_price = doubleFromJSON("labour_price", result);

        return true;
    }
}
