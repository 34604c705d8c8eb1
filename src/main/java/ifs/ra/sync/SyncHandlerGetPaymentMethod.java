/*
 * Fetches the payment method of one client in one branch through the "SyncDms" method with
 * operation GET_PAYMENT_METHODS. client_id and branch_id are public inputs set before the request;
 * the reply's payment_method string then replaces payment_method, which the constructor starts as
 * an empty string.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerGetPaymentMethod extends SyncHandler
{

    public String payment_method;

    public long client_id = 0;
    public long branch_id = 0;


    public SyncHandlerGetPaymentMethod(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);
        payment_method = "";
    }

    @Override
    protected void fillRequestParams(ObjectMapper om, ObjectNode params) {
        super.fillRequestParams(om, params);

        params.put("operation", "GET_PAYMENT_METHODS");
        // Both ids default to 0 and are sent even when the caller never set them.
        params.put("client_id", client_id);
        params.put("branch_id", branch_id);
    }

    @Override
    protected boolean processJSON(JsonNode dataNode) {

        JsonNode nodeResult = dataNode.get("result");
        payment_method = stringFromJSON("payment_method", nodeResult);

        return true;
    }

    @Override
    protected String getMethod() {
        return "SyncDms";
    }



}
