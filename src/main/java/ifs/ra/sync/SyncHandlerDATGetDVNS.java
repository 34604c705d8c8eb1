/*
 * Fetches one page of DVNs for a vehicle through "DATIberica" with operation "GET_DVNS", narrowed
 * by filter and paged by limit and start. processJSON replaces dvns with the page's entries and
 * gives each one a default price and unit count, a fixed two-entry action list and any operation
 * the server reports. It also stores the server's total count.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.CupiAction;
import ifs.ra.obj.DATDVN;

import java.util.ArrayList;

public class SyncHandlerDATGetDVNS extends SyncHandler {
    public long vehicle_id = 0;
    public long id = 0;
    public String filter = "";
    /**
     * Page size defaults to the inherited SERVER_PAGE_LIMIT; together with start and total it lets
     * a caller request further pages.
     */
    public int limit = SERVER_PAGE_LIMIT;
    public int start = 0;
    /**
     * Overwritten only when the response has "total", so a response without it leaves the previous
     * value in place.
     */
    public int total = 0;

    public ArrayList<DATDVN> dvns = new ArrayList<DATDVN>();

    public SyncHandlerDATGetDVNS(Context context, SyncHandlerDelegate delegate ){
        super(context, delegate );

    }

    @Override
    protected boolean processJSON(JsonNode root) {

        JsonNode jsonResult = root.get("result");

        // dvns holds only the latest page, because earlier results are discarded on every parse.
        this.dvns.clear();

        if( jsonResult.has("dvns") ) {
            JsonNode nodes = jsonResult.get("dvns");
            for (JsonNode jsonOrder : nodes) {

                DATDVN p = new DATDVN();

                p.setId( intFromJSON("id", jsonOrder ) );
                p.setCode( stringFromJSON("code", jsonOrder) );
                p.setDescription( stringFromJSON("description", jsonOrder) );
                // The price arrives as a string and is parsed with Utils.parseDouble, and units
                // stays 1 unless the entry has "units".
                p.setPrice( 0.0 );
                p.setUnits( 1 );

                p.setPrice( Utils.parseDouble( stringFromJSON("price", jsonOrder) ) );

                if( jsonOrder.has("units") )
                    p.setUnits( intFromJSON("units", jsonOrder ) );

                p.getActions().clear();

                // Every DVN offers the same two choices: a blank action, and "E" described as
                // SUBSTITUIR.
                CupiAction act = new CupiAction();
                act.setCode("");
                act.setDescription("");
                p.getActions().add( act );

                act = new CupiAction();
                act.setCode("E");
                act.setDescription("SUBSTITUIR");
                p.getActions().add( act );

                if( jsonOrder.has("operation") ) {
                    p.setAction( stringFromJSON("operation", jsonOrder ) );
                }

                this.dvns.add(p);

            }
        }

        if( jsonResult.has("total") ){
            total = intFromJSON("total", jsonResult );
        }

        return true;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("operation", "GET_DVNS" );
        params.put("vehicle_id", vehicle_id );
        params.put("id", id);
        params.put("filter", filter);
        params.put("limit", limit);
        params.put("start", start);
    }

    @Override
    protected String getMethod( ){
        return "DATIberica";
    }
}
