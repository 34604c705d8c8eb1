/*
 * Creates or edits a warehouse request on the server under the "WarehouseRequest" method.
 * warehouseRequest must be set before fillRequestParams runs. That method chooses ADD or EDIT from
 * the request's id, copies the header fields and writes seven spare-part groups using two JSON
 * shapes. processJSON writes the id returned by the server into both the id field and
 * warehouseRequest, so sending the same object again becomes an EDIT.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.WarehouseRequest;
import ifs.ra.obj.WarehouseRequestSparePart;

import java.util.ArrayList;

public class SyncHandlerWarehouseRequest extends SyncHandler {

    /**
     * Holds the id read from the last response that contained one.
     */
    public long id = 0;

    public long workfile_id = 0;
    public long action_id = 0;
    public int position = 0;
    public String description="";
    public long sparepart_id = 0;
    public long importer_id=0;

    /**
     * Must be non-null before the request is built, and all seven of its spare-part lists must be
     * non-null because each one is iterated.
     */
    public WarehouseRequest warehouseRequest;

    public SyncHandlerWarehouseRequest(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode json_params) {
        super.fillRequestParams(mapper, json_params);



        // A null, zero or negative id gives ADD with no id key, while an id of 15, for example,
        // gives EDIT with "id": 15.
        if (warehouseRequest.getId()!=null && warehouseRequest.getId() > 0) {
            json_params.put("operation", "EDIT");
            json_params.put("id", warehouseRequest.getId());
        } else {
            json_params.put("operation", "ADD");
        }
        json_params.put("description",warehouseRequest.getDescription());
        json_params.put("workfile_id",warehouseRequest.getWorkfile_id());
        json_params.put("action_id",warehouseRequest.getAction_id());
        json_params.put("status", warehouseRequest.getStatus());

        // Kits, manual_kits, gt_estimate, dat_iberica and campaigns use the nested AddSpareParts
        // shape, while offers and tyres use the flat AddWarehouseStatus shape.
        json_params.put("kits",AddSpareParts(mapper,warehouseRequest.getKits_spareparts()));

        json_params.put("offers",AddWarehouseStatus(mapper,warehouseRequest.getOffers_spareparts()));

        json_params.put("tyres",AddWarehouseStatus(mapper,warehouseRequest.getTyres_spareparts()));

        json_params.put("manual_kits",AddSpareParts(mapper,warehouseRequest.getManualkits_spareparts()));

        json_params.put("gt_estimate",AddSpareParts(mapper,warehouseRequest.getGts_spareparts()));

        json_params.put("dat_iberica",AddSpareParts(mapper,warehouseRequest.getDats_spareparts()));

        json_params.put("campaigns",AddSpareParts(mapper,warehouseRequest.getCampaigns_spareparts()));

    }

    /**
     * Builds a one-element array that wraps an object holding every piece, in the form
     * [{"spareparts":[{id, sparepart_id, importer_id, units, warehouse_status}, ...]}]. An empty
     * list still yields [{"spareparts":[]}].
     */
    private ArrayNode AddSpareParts(ObjectMapper mapper, ArrayList<WarehouseRequestSparePart> warehouseRequestSpareParts) {
        ArrayNode spareparts_root = mapper.createArrayNode();
        ObjectNode spareparts_node = mapper.createObjectNode();
        ArrayNode pieces = mapper.createArrayNode();

        for(WarehouseRequestSparePart item : warehouseRequestSpareParts) {
            ObjectNode jpiece= mapper.createObjectNode();
            jpiece.put("id", item.getId());
            jpiece.put("sparepart_id",item.getSparepart_id());
            jpiece.put("importer_id",item.getImporter_id());
            jpiece.put("units", item.getUnits());
            jpiece.put("warehouse_status", item.getStatus());
            pieces.add(jpiece);
        }
        spareparts_node.put("spareparts", pieces);
        spareparts_root.add(spareparts_node);
        return spareparts_root;
    }

    /**
     * Builds a flat array with one {id, warehouse_status} object per item, and an empty list
     * yields [].
     */
    private ArrayNode AddWarehouseStatus(ObjectMapper mapper, ArrayList<WarehouseRequestSparePart> warehouseRequestSpareParts) {
        ArrayNode spareparts_root = mapper.createArrayNode();
         for(WarehouseRequestSparePart item : warehouseRequestSpareParts) {
            ObjectNode jpiece= mapper.createObjectNode();
            jpiece.put("id", item.getId());
            jpiece.put("warehouse_status", item.getStatus());
             spareparts_root.add(jpiece);
        }
            return spareparts_root;
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        JsonNode jResult = json.get("result");

        // The id is only updated when the result carries one, and otherwise both the id field and
        // warehouseRequest keep their values.
        if (jResult.has("id")) {
            id = longFromJSON("id", jResult);
           warehouseRequest.setId(id);
        }

        return true;
    }

    @Override
    protected String getMethod() {
        return "WarehouseRequest";
    }
}
