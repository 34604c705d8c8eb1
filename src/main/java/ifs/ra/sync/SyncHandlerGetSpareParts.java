/*
 * Lists spare parts a page at a time through the SparePart server method with operation LIST_WF,
 * narrowed by id, manual kit, filter text, a brand flag and an action type. fillRequestParams
 * sends every query field, and processJSON records the reported totals and replaces the spareParts
 * list with the returned page. Prices are tax-adjusted using the handler's vat field, so set vat
 * before the reply is parsed.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.PartBase;

import java.util.ArrayList;

public class SyncHandlerGetSpareParts extends SyncHandler {
    private long id = 0;
    private long manual_kit_id = 0;
    private ArrayList<PartBase> spareParts = new ArrayList<>();

    /**
     * The page size defaults to the inherited SERVER_PAGE_LIMIT; limit and start are both sent
     * unchanged with each request.
     */
    private int limit = SERVER_PAGE_LIMIT;
    private int start = 0;
    private int total = 0;
    private int source = 0;
    private int total_selected = 0;
    private String filter = "";
    /**
     * Public, so callers set it directly; it is sent as a numeric no_filter_brand parameter.
     */
    public short no_filter_brand = 0;
    /**
     * Rate passed to Utils.getTaxPrice for every item; it stays 0.0 unless set.
     */
    public double vat = 0.0;
    private long action_type = 0;

    public SyncHandlerGetSpareParts(Context context, SyncHandlerDelegate delegate) { super(context, delegate); }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("operation", "LIST_WF");
        params.put("id", getId());
        params.put("manual_kit_id", getManualKitId());
        params.put("limit", getLimit());
        params.put("start", getStart());
        params.put("source", getSource());
        params.put("filter", getFilter());
        params.put("no_filter_brand", no_filter_brand);
        params.put("action_type", action_type);
    }

    @Override
    protected String getMethod() {
        return "SparePart";
    }

    @Override
    protected boolean processJSON(JsonNode jnRoot) {
        JsonNode jnResult = jnRoot.get("result");

        // total and total_selected are updated only when present, so a reply without them keeps
        // earlier values: after a reply with total 120, a later reply lacking total still leaves
        // getTotal at 120.
        if (jnResult.has("total")) {
            setTotal(intFromJSON("total", jnResult));
        }

        if (jnResult.has("total_selected")) {
            setTotalSelected(intFromJSON("total_selected", jnResult));
        }

        // Only the current page is kept, because the list is cleared before items are added.
        this.getSpareParts().clear();
        if (jnResult.has("items")) {
            for (JsonNode jnItem : jnResult.get("items")) {
                PartBase part = new PartBase();
                part.setType((short) 1);
                // Ids here are read as longs, and the wf_sparepart key feeds the wf id.
                part.setId(longFromJSON("id", jnItem));
                part.setLabourId(longFromJSON("labour_id", jnItem));
                part.setCode(stringFromJSON("code", jnItem));
                part.setDescription(stringFromJSON("description", jnItem));
                // The tax-applied price uses this handler's vat, and the raw price is kept as the
                // no-tax price.
                part.setPrice(Utils.getTaxPrice(doubleFromJSON("price", jnItem), vat));
                part.setNoTaxPrice(doubleFromJSON("price", jnItem));
                part.setMotorcode(stringFromJSON("motorcode", jnItem));
                part.setModelcode(stringFromJSON("modelcode", jnItem));
                part.setCompanyId(longFromJSON("branch_id", jnItem));
                part.setBrandId(longFromJSON("brand_id", jnItem));
                part.setWfId(longFromJSON("wf_sparepart", jnItem));
                part.setUnits(doubleFromJSON("units", jnItem));
                part.setImporterId(longFromJSON("importer_id", jnItem));

                this.getSpareParts().add(part);
            }
        }

        return true;
    }

    public long getId() { return id; }
    public int getLimit() { return limit; }
    public int getStart() { return start; }
    public int getSource() { return source; }
    public int getTotal() { return total; }
    public int getTotalSelected() { return total_selected; }
    public String getFilter() { return filter; }
    public ArrayList<PartBase> getSpareParts() { return spareParts; }
    public long getManualKitId() { return manual_kit_id; }
    public long getAction_type() {
        return action_type;
    }

    public void setId(long id) { this.id = id; }
    public void setLimit(int limit) { this.limit = limit; }
    public void setStart(int start) { this.start = start; }
    public void setSource(int source) { this.source = source; }
    public void setTotal(int total) { this.total = total; }
    public void setTotalSelected(int total_selected) {
        this.total_selected = total_selected;
    }
    public void setFilter(String filter) { this.filter = filter; }
    public void setSpareParts(ArrayList<PartBase> spareParts) { this.spareParts = spareParts; }
    public void setManualKitId(long manual_kit_id) { this.manual_kit_id = manual_kit_id; }

    public void setAction_type(long action_type) {
        this.action_type = action_type;
    }
}
