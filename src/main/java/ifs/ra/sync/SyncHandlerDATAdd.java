/*
 * Creates a DAT record for a vehicle and action through the "DATIberica" method with operation
 * "ADD", then writes the server's answer back into the caller's WFDATIberica. fillRequestParams
 * reads the description and both prices from wfdat, so wfdat, vehicle_id and action_id must be set
 * before the request is built. processJSON then replaces wfdat's id, description and prices and
 * rebuilds its spare part and labour lists from the "result" node.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.WFDATIberica;

public class SyncHandlerDATAdd extends SyncHandler {
    public long vehicle_id = 0;
    public long action_id = 0;
    /**
     * Shared with the caller: it is read when the request is built and updated in place from the
     * response. If it is left null, processJSON skips every update and still returns true.
     */
    public WFDATIberica wfdat;

    public SyncHandlerDATAdd( Context context, SyncHandlerDelegate delegate ){
        super(context, delegate );

    }

    @Override
    protected boolean processJSON(JsonNode root) {

        JsonNode jsonResult = root.get("result");

        if( this.wfdat != null ){
            this.wfdat.setId( longFromJSON("id", jsonResult ) );
            this.wfdat.setDescription( stringFromJSON("description", jsonResult) );
            // Prices coming back pass through Utils.getTaxPrice, while the prices sent in
            // fillRequestParams pass through Utils.getPriceDiscountTax, so the conversion applied
            // differs between request and response.
            this.wfdat.setSparepartsPrice( Utils.getTaxPrice( doubleFromJSON("spareparts_price", jsonResult) ) );
            this.wfdat.setLaboursPrice( Utils.getTaxPrice( doubleFromJSON("labours_price", jsonResult) ) );

            // The list is emptied first so the response replaces its contents instead of
            // appending. If a list getter returns null, the parts parsed below are built and then
            // dropped.
            if( this.wfdat.getSpareparts() != null ) this.wfdat.getSpareparts().clear();

            if( jsonResult.has("spareparts") ) {
                JsonNode nodes = jsonResult.get("spareparts");
                for (JsonNode jsonOrder : nodes) {

                    PartBase p = new PartBase();

                    // Type 3 marks spare parts and type 2 marks labours, so both kinds share the
                    // PartBase type and stay distinguishable.
                    p.setType( (short)3 );
                    p.setId( longFromJSON("id", jsonOrder) );
                    p.setCode( stringFromJSON("code", jsonOrder) );
                    p.setDescription( stringFromJSON("description", jsonOrder) );
                    p.setUnits( doubleFromJSON("units", jsonOrder) );
                    p.setPrice( Utils.getTaxPrice( doubleFromJSON("price", jsonOrder) ) );

                    if( this.wfdat.getSpareparts() != null ) this.wfdat.getSpareparts().add(p);
                }
            }

            if( this.wfdat.getLabours() != null ) this.wfdat.getLabours().clear();

            if( jsonResult.has("labours") ) {
                JsonNode nodes = jsonResult.get("labours");
                for (JsonNode jsonOrder : nodes) {

                    PartBase p = new PartBase();

                    p.setType( (short)2 );
                    p.setId( longFromJSON("id", jsonOrder) );
                    p.setCode( stringFromJSON("code", jsonOrder) );
                    p.setDescription( stringFromJSON("description", jsonOrder) );
                    p.setUnits( doubleFromJSON("units", jsonOrder) );
                    p.setPrice( Utils.getTaxPrice( doubleFromJSON("price", jsonOrder) ) );

                    if( this.wfdat.getLabours() != null ) this.wfdat.getLabours().add(p);
                }
            }

        }

        return true;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("operation", "ADD" );
        params.put("description", this.wfdat.getDescription());
        params.put("vehicle_id", vehicle_id );
        params.put("action_id", action_id);
        params.put("labours_price", Utils.getPriceDiscountTax( this.wfdat.getLaboursPrice() ) );
        params.put("spareparts_price", Utils.getPriceDiscountTax( this.wfdat.getSparepartsPrice() ) );

    }

    @Override
    protected String getMethod( ){
        return "DATIberica";
    }
}
