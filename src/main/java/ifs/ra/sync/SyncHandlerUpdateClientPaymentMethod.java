/*
 * Sends the "UPDATE_PAYMENT_METHOD" operation of the "Client" method for one client id and treats
 * any response as success.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateClientPaymentMethod extends SyncHandler {

    public long id = 0;
    /**
     * Boxed and null by default; ObjectNode.put with a null Integer writes a JSON null for
     * payment_method.
     */
    public Integer payment_method = null;

    public SyncHandlerUpdateClientPaymentMethod(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {

        super.fillRequestParams(mapper, params);

        params.put("operation", "UPDATE_PAYMENT_METHOD");
        params.put("id", id);
        params.put("payment_method", payment_method);

    }

    @Override
    protected boolean processJSON(JsonNode node) {
        return true;
    }

    @Override
    protected String getMethod() {
        return "Client";
    }

}
