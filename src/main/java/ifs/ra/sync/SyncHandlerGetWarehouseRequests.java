/*
 * Fetches one page of warehouse requests as summaries. Callers set the filter, paging and
 * workfile/action fields. fillRequestParams sends them with operation LIST to the
 * "WarehouseRequest" method. processJSON replaces warehouse_requests with the returned page and
 * updates the totals. Only summary fields are filled; messages, media counts and spare-part lists
 * are not read here.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.WarehouseRequest;

import java.util.ArrayList;

public class SyncHandlerGetWarehouseRequests extends SyncHandler {
    public String filter = "";
    public ArrayList<WarehouseRequest> warehouse_requests = new ArrayList<>();
    /**
     * Page size and offset are sent exactly as set; the defaults ask for eight entries starting at
     * 0.
     */
    public int limit = 8;
    public int start = 0;
    public int total = 0;
    public int total_selected = 0;
    public long workfile_id = 0;
    public long action_id = 0;

    public SyncHandlerGetWarehouseRequests(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode node) {
        super.fillRequestParams(mapper, node);
        node.put("operation", "LIST");
        node.put("filter", filter);
        node.put("limit", limit);
        node.put("start", start);
        node.put("workfile_id", workfile_id);
        node.put("action_id", action_id);
        // Closed requests are always asked for; no field lets the caller change this flag.
        node.put("show_closed", 1);
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        json = json.get("result");

        // Each total is updated only when its key is present, so a reply without it keeps the
        // value from the previous call.
        if (json.has("total")) {
            total = intFromJSON("total", json);
        }
        if (json.has("total_selected")) {
            total_selected = intFromJSON("total_selected", json);
        }

        // Each reply's page replaces the previous one rather than being appended, and a reply
        // without "warehouse_requests" leaves the list empty.
        warehouse_requests.clear();
        if (json.has("warehouse_requests")) {
            for (JsonNode item : json.get("warehouse_requests")) {
                WarehouseRequest obj = new WarehouseRequest();
                obj.setId(longFromJSON("id", item));
                obj.setCreated(longFromJSON("created", item));
                obj.setDescription(stringFromJSON("description", item));
                obj.setWorkfile_id(longFromJSON("workfile_id", item));
                obj.setAction_id(longFromJSON("action_id", item));
                // These per-item part and importer ids are read only by this list handler; the
                // single-request handler does not set them.
                obj.setSparepart_id(longFromJSON("sparepart_id", item));
                obj.setImporter_id(longFromJSON("importer_id", item));
                obj.setStatus((short) intFromJSON("status", item));

                warehouse_requests.add(obj);
            }
        }

        return true;
    }

    @Override
    protected String getMethod() {
        return "WarehouseRequest";
    }
}
