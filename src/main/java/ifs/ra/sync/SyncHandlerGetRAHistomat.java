/*
 * Requests the work history of one vehicle through the "Vehicle" method with operation
 * GET_VEHICLE_HISTORY, and turns each entry of "result.items" into a Histomat. The id is set as a
 * string before the request and defaults to empty. Each processJSON run clears the histomats list
 * first, so the list holds only the latest reply and is empty when that reply has no items.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Histomat;

import java.util.ArrayList;

public class SyncHandlerGetRAHistomat extends SyncHandler
{
    private ArrayList<Histomat> histomats = new ArrayList<Histomat>();
    private String id = "";

    public SyncHandlerGetRAHistomat(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper om, ObjectNode params) {
        super.fillRequestParams(om, params);
        params.put("id", this.getId());
        params.put("operation", "GET_VEHICLE_HISTORY");
    }

    @Override
    protected boolean processJSON(JsonNode dataNode)
    {
        JsonNode nodeResult = dataNode.get("result");

        // The same list object is reused, so callers holding it from getHistomats see it emptied
        // and refilled.
        getHistomats().clear();
        
        if (nodeResult.has("items")) {
            for (JsonNode histomat : nodeResult.get("items"))
            {
            	Histomat newHistomat = new Histomat();
                // The entry id is read as an int here, while the request id is a string.
                newHistomat.setId(intFromJSON("id", histomat));
                newHistomat.setFecha(stringFromJSON("date", histomat));
                newHistomat.setKm(stringFromJSON("km", histomat));
                newHistomat.setDescripcion(stringFromJSON("description", histomat));
                // Units are read as a JSON number, whereas price and final amount arrive as
                // strings and go through Utils.parseDouble; the discount is kept as the raw
                // string.
                newHistomat.setUnidades(doubleFromJSON("units", histomat));
                newHistomat.setPrecio(Utils.parseDouble(stringFromJSON("price", histomat)));
                newHistomat.setDescuento(stringFromJSON("discount", histomat));
                newHistomat.setImporte(Utils.parseDouble(stringFromJSON("final_amount", histomat)));
                getHistomats().add(newHistomat);
            }
        }
        return true;
    }

    @Override
    protected String getMethod()
    {
        return "Vehicle";
    }

    public ArrayList<Histomat> getHistomats() {
        return histomats;
    }

    public void setHistomats(ArrayList<Histomat> histomats) {
        this.histomats = histomats;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
