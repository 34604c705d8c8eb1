/*
 * Saves edits to an existing GT budget through GTEstimate with operation EDIT and writes the id
 * returned by the server back into the same WFGT object. The three prices go through
 * Utils.getPriceDiscountTax and are rounded to two decimals before sending.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.WFGT;

/**
 * Handler de sincronizacion de un presupuesto GT.
 */

public class SyncHandlerGTUpdate extends SyncHandler{
    /**
     * Must be set with setWFGT before the request is built or the reply is read, since both
     * methods dereference it without a null check.
     */
    private WFGT wfgt;

    public SyncHandlerGTUpdate(final Context context, final SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, final ObjectNode request) {
        super.fillRequestParams(mapper, request);
        request.put("operation", "EDIT");
        request.put("id", this.wfgt.getId());
        request.put("description", this.wfgt.getDescription());
        request.put("labours_price", Utils.doubleRound(Utils.getPriceDiscountTax(this.wfgt.getLaboursPrice()), 2));
        request.put("spareparts_price",
                Utils.doubleRound(Utils.getPriceDiscountTax(this.wfgt.getSparepartsPrice()), 2));
        request.put("paint_price", Utils.doubleRound(Utils.getPriceDiscountTax(this.wfgt.getPaintPrice()), 2));
        request.put("vat_type_id", this.wfgt.vat_id);
        request.put("vat_value", this.wfgt.vat_value);
    }

    @Override
    protected boolean processJSON(final JsonNode response) {
        JsonNode result = response.get("result");
        /* presupuesto */
        this.wfgt.setId(longFromJSON("id", result));
        return true;
    }

    @Override
    protected String getMethod() {
        return "GTEstimate";
    }

    public WFGT getWFGT() {
        return this.wfgt;
    }

    public void setWFGT(WFGT value) { this.wfgt = value; }

}
