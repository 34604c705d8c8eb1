/*
 * Edits an existing DAT record through "DATIberica" with operation "EDIT", sending wfdat's id,
 * description and prices. It then copies the id from the response back into wfdat.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.WFDATIberica;

public class SyncHandlerDATUpdate extends SyncHandler {
    /**
     * Must be set before the request is built, because fillRequestParams and processJSON both
     * dereference it directly.
     */
    public WFDATIberica wfdat;

    public SyncHandlerDATUpdate( Context context, SyncHandlerDelegate delegate ){
        super(context, delegate );
    }

    @Override
    protected boolean processJSON(JsonNode root) {

        JsonNode jsonResult = root.get("result");

        wfdat.setId( longFromJSON("id", jsonResult ) );

        return true;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("operation", "EDIT" );
        params.put("id", wfdat.getId() );
        params.put("description", wfdat.getDescription());
        // Outgoing prices go through Utils.getPriceDiscountTax, as they do in the add handler.
        params.put("labours_price", Utils.getPriceDiscountTax( wfdat.getLaboursPrice() ) );
        params.put("spareparts_price", Utils.getPriceDiscountTax( wfdat.getSparepartsPrice() ) );

    }

    @Override
    protected String getMethod( ){
        return "DATIberica";
    }
}
