/*
 * Lists labours page by page using the fixed operation LIST_WF. Callers set the id, manual kit id,
 * paging, source, filter and brand flag, and also vat, before the reply is processed. processJSON
 * turns each item of the result into a PartBase and stores it in the reused labours list. It
 * computes the taxed price with the current vat and also keeps the untaxed price. Totals are
 * updated only when the reply includes them.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.PartBase;

import java.util.ArrayList;

public class SyncHandlerGetLabours extends SyncHandler {

	private ArrayList<PartBase> labours;
	private int limit, start, total, total_selected, source;
	private String filter;
    private long id, manual_kit_id;
    public short no_filter_brand;
	/**
	 * vat is read inside processJSON to compute each taxed price, so it must be set before the
	 * reply is handled; changing it later does not update prices already built.
	 */
	public double vat;

	public SyncHandlerGetLabours(Context context, SyncHandlerDelegate delegate) {

		super(context, delegate);
		labours = new ArrayList<>();
		limit = SERVER_PAGE_LIMIT;
		start = 0;
		total = 0;
        id = 0;
		total_selected = 0;
		source = 0;
		filter = "";
        manual_kit_id = 0;
        no_filter_brand = 0;
		vat = 0;
	}

    public String getFilter() {
        return filter;
    }

    public long getId() {
        return id;
    }

	public ArrayList<PartBase> getLabours() {
		return labours;
	}

	public int getLimit() {
		return limit;
	}

    public long getManualKitId() {
        return manual_kit_id;
    }

	protected String getMethod() {
		return "Labour";
	}

	public int getSource() {
		return source;
	}

	public int getStart() {
		return start;
	}

	public int getTotal() {
		return total;
	}

	public int getTotalSelected() {
		return total_selected;
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode paramsNode) {

		super.fillRequestParams(mapper, paramsNode);
		paramsNode.put("operation", "LIST_WF");
        paramsNode.put("id", getId());
        paramsNode.put("manual_kit_id", getManualKitId());
		paramsNode.put("limit", getLimit());
		paramsNode.put("start", getStart());
		paramsNode.put("source", getSource());
		paramsNode.put("filter",  getFilter());
        // no_filter_brand is a public short sent as is; it has no setter.
        paramsNode.put("no_filter_brand", no_filter_brand);
	}

	@Override
	@SuppressWarnings({ "checked", "unchecked" })
	protected boolean processJSON(JsonNode response) {

		PartBase labour;

		JsonNode result = response.get("result");

		if (result.has("total")) setTotal(intFromJSON("total", result));
		if (result.has("total_selected")) setTotalSelected(intFromJSON("total_selected", result));

		// The list is cleared in place, so a list passed through setLabours is emptied and
		// refilled here.
		getLabours().clear();
		if (result.has("items")) {

            for (JsonNode node : result.get("items")) {

				labour = new PartBase();
				// Every item from this reply is marked with type 0.
				labour.setType((short) 0);
				labour.setId(longFromJSON("id",node));
				labour.setLabourId(longFromJSON("labour_id",node));
				labour.setCode(stringFromJSON("code",node));
				labour.setDescription(stringFromJSON("description", node));
				// The same price value is stored twice: once taxed through Utils.getTaxPrice with
				// the current vat, and once unchanged as the no-tax price.
				labour.setPrice(Utils.getTaxPrice(doubleFromJSON("price", node), vat));
				labour.setNoTaxPrice(doubleFromJSON("price", node));
				labour.setMotorcode(stringFromJSON("motorcode", node));
				labour.setModelcode(stringFromJSON("modelcode", node));
				labour.setCompanyId(longFromJSON("branch_id",node));
				labour.setBrandId(longFromJSON("brand_id",node));
				labour.setWfId(longFromJSON("wf_labour", node));
				// units uses doubleFromJSONNull with 1 as its extra argument, unlike the plain
				// readers used for the other fields.
				labour.setUnits(doubleFromJSONNull("units", node, 1));
                labour.setImporterId(longFromJSON("importer_id",node));

				getLabours().add(labour);
			}
		}

		return true;
	}

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setId(long id) {
        this.id = id;
    }

	public void setLabours(ArrayList<PartBase> labours) {
		this.labours = labours;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

    public void setManualKitId(long manual_kit_id) {
        this.manual_kit_id = manual_kit_id;
    }

	public void setSource(int source) {
		this.source = source;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setTotalSelected(int total_selected) {
		this.total_selected = total_selected;
	}
}
