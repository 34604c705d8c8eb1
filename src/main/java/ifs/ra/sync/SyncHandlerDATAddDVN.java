/*
 * Adds a DVN to a DAT record through the "DATIberica" method with operation "ADD_DVN", sending the
 * record id, vehicle, action, DVN code and action code. The response then refreshes wfdat's id,
 * prices and both part lists, but not its description. Unlike the plain add handler, wfdat starts
 * as a new WFDATIberica, so the null check in fillRequestParams only matters if a caller assigns
 * null.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.WFDATIberica;

public class SyncHandlerDATAddDVN extends SyncHandler {
    public long vehicle_id = 0;
    public long action_id = 0;

    /**
     * The DVN code and action code are sent unchanged; both default to an empty string, not null.
     */
    public String code = "";
    public String action = "";

    public WFDATIberica wfdat = new WFDATIberica();

    public SyncHandlerDATAddDVN(Context context, SyncHandlerDelegate delegate ){
        super(context, delegate );

    }

    @Override
    protected boolean processJSON(JsonNode root) {

        JsonNode jsonResult = root.get("result");

        if( this.wfdat != null ){
            this.wfdat.setId( longFromJSON("id", jsonResult ) );
            // The description is not read back here, so a local description survives the call
            // unchanged.
            this.wfdat.setSparepartsPrice( Utils.getTaxPrice( doubleFromJSON("spareparts_price", jsonResult) ) );
            this.wfdat.setLaboursPrice( Utils.getTaxPrice( doubleFromJSON("labours_price", jsonResult) ) );

            // Clearing before parsing makes the list mirror the response exactly; if a list getter
            // returns null, the parsed entries are discarded.
            if( this.wfdat.getSpareparts() != null ) this.wfdat.getSpareparts().clear();

            if( jsonResult.has("spareparts") ) {
                JsonNode nodes = jsonResult.get("spareparts");
                for (JsonNode jsonOrder : nodes) {

                    PartBase p = new PartBase();

                    // Same typing as the add handler: 3 for spare parts, 2 for labours.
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

        params.put("operation", "ADD_DVN" );
        // Without a record the "id" key is left out of the request entirely instead of being sent
        // as zero.
        if( this.wfdat != null ) {
            params.put("id", this.wfdat.getId());
        }
        params.put("vehicle_id", vehicle_id );
        params.put("action_id", action_id);
        params.put("code", code);
        params.put("action", action);
    }

    @Override
    protected String getMethod( ){
        return "DATIberica";
    }
}
