/*
 * Builds a paged, filtered tyre-list request and turns the reply into two lists of Tyre objects.
 * The caller sets the filter, paging and context fields through the setters. fillRequestParams
 * writes those fields into the request body, and getMethod names the target. processJSON then
 * refills tyres with full item records and tyreTypes with entries that carry only a gamma, and it
 * updates the counters and the suggested-elements flag when the reply includes them. Both lists
 * are cleared and refilled in place, so a list reference taken earlier from a getter sees the new
 * contents.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Tyre;

import java.util.ArrayList;

public class SyncHandlerGetTyres extends SyncHandler
{
	/**
	 * The filter values are kept as strings and start empty, so each is sent as an empty string
	 * until it is set.
	 */
	private String id;
	private String width;
	private String aspect_ratio;
	private String diameter;
	private String load_index;
	private String speed_rating;
	private String brand;

	/**
	 * Sent as the gamma filter unless it equals 5; see fillRequestParams.
	 */
	private int gamma;
	private ArrayList<Tyre> tyres;
	private ArrayList<Tyre> tyreTypes;
	
	/**
	 * This is the paging window: limit is the page size and start is the offset, so the defaults
	 * ask for the first 8 items.
	 */
	private int limit;
	private int start;
	/**
	 * total and total_selected come from the reply, not the request, and they keep their earlier
	 * value when a reply leaves them out.
	 */
	private int total;
	private int total_selected;

	private long workfile_id;
	private Integer eprel;
	private int source;
	private long action_id;

	/**
	 * This field is public and written straight into the request without a setter; the short goes
	 * out as a JSON number.
	 */
	public short no_filter_brand;

	/**
	 * showSuggested is sent as suggest_elements, while hasSuggestedElements is filled from the
	 * reply's suggested_elements.
	 */
	private int showSuggested;
	private int hasSuggestedElements;


    public SyncHandlerGetTyres(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);

		id = "";
		width = "";
		aspect_ratio = "";
		diameter = "";
		load_index = "";
		speed_rating = "";
		brand = "";

		gamma = 0;
		tyres = new ArrayList<>();
		tyreTypes = new ArrayList<>();

		limit = 8;
		start = 0;
		total = 0;
		total_selected = 0;

		workfile_id = 0;
		eprel = 0;
		source = 0;
		action_id = 0;

		no_filter_brand = 0;
		showSuggested = 0;
		hasSuggestedElements = 0;
    }
    
    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode)
    {
        super.fillRequestParams(mapper, rootNode);
        
        rootNode.put("operation", "LIST_WF");

        rootNode.put("id", getId());
        rootNode.put("width", getWidth());
        rootNode.put("aspect_ratio", getAspectRatio());
        rootNode.put("diameter", getDiameter());
        rootNode.put("load_index", getLoadIndex());
		rootNode.put("speed_rating", getSpeedRating());
		rootNode.put("brand", getBrand());
		// Every gamma except 5 is sent, including 0; with gamma 5 the key is left out of the body
		// altogether.
		if (getGamma() != 5)
			rootNode.put("gamma", getGamma());
		rootNode.put("limit", getLimit());
		rootNode.put("start", getStart());
		rootNode.put("workfile_id", getWorkfileID());
		rootNode.put("source", getSource());
		rootNode.put("action_id", getActionId());
		rootNode.put("no_filter_brand", no_filter_brand);
		rootNode.put("eprel", getEprel());
		rootNode.put("suggest_elements", showSuggested);
	}
    
    @Override
    protected boolean processJSON(JsonNode rootNode)
    {
		JsonNode jn = rootNode.get("result");

        // Each counter is updated only when its key is present, so a reply without total leaves
        // the value from the previous call in place.
        if (jn.has("total"))
			setTotal(intFromJSON("total", jn));
		if (jn.has("total_selected"))
			setTotalSelected(intFromJSON("total_selected", jn));
		if (jn.has("suggested_elements"))
			setHasSuggestedElements(intFromJSON("suggested_elements", jn));

		// The list is cleared before filling so one call's items never mix with the previous page;
		// if the items key is absent, the list stays empty.
		getTyres().clear();
		if (jn.has("items"))
			for (JsonNode jn2 : jn.get("items")) {
				Tyre t = new Tyre();
				t.setId(longFromJSON("id", jn2));
				t.setReference(stringFromJSON("reference", jn2));
				t.setBrand(stringFromJSON("brand", jn2));
				t.setWidth(intFromJSON("width", jn2));
				t.setAspectRatio(intFromJSON("aspect_ratio", jn2));
				t.setDiameter(intFromJSON("diameter", jn2));
				t.setLoadIndex(intFromJSON("load_index", jn2));
				t.setSpeedRating(stringFromJSON("speed_rating", jn2));
				t.setComercialName(stringFromJSON("comercial_name", jn2));
				t.setPrice(doubleFromJSON("price", jn2));
				t.setOfferPrice(doubleFromJSON("offer_price", jn2));
				t.setUnits(intFromJSON("units", jn2));
				// Unlike the other numeric fields, stock is read through the null-aware helper, so
				// a null stock becomes 0.
				t.setStock(doubleFromJSONNull("stock", jn2, 0));
				t.setImporterId(longFromJSON("importer_id", jn2));
				t.setGamma(intFromJSON("gamma", jn2));
				t.wf_tyre_id = intFromJSON("wf_tyre_id", jn2);
				t.setEprel(intFromJSON("eprel", jn2));
				t.setAction_base_element(intFromJSON("action_base_element", jn2));
				t.vat_id = longFromJSON("vat_type_id", jn2);
				// vat_value is read as a string and converted with Utils.parseDouble rather than
				// read as a number.
				t.vat_value = Utils.parseDouble(stringFromJSON("vat_value", jn2));
				// stock_wyz is assigned only when the key exists; otherwise the field keeps
				// whatever value a new Tyre starts with.
				if (jn2.has("stock_wyz"))
					t.stock_wyz	= intFromJSON("stock_wyz", jn2);
				getTyres().add(t);
			}

		// Tyre types reuse the Tyre class with only the gamma set, taken from each entry's type
		// key.
		getTyreTypes().clear();
		if (jn.has("tyre_types"))
			for (JsonNode jn2 : jn.get("tyre_types")) {
				Tyre t = new Tyre();
				t.setGamma(intFromJSON("type", jn2));
				getTyreTypes().add(t);
			}

		// Returns true for any reply that gets this far; nothing here reports a parse problem
		// through the return value.
		return true;
    }
    
    @Override
    protected String getMethod()
    {
        return "Tyre";
    }

	public String getId() { return id; }
	public void setId(String new_value) { id = new_value; }

	public String getWidth() { return width; }
	public void setWidth(String new_value) { width = new_value; }

	public String getAspectRatio() { return aspect_ratio; }
	public void setAspectRatio(String new_value) { aspect_ratio = new_value; }

	public String getDiameter() { return diameter; }
	public void setDiameter(String new_value) { diameter = new_value; }

	public String getLoadIndex() { return load_index; }
	public void setLoadIndex(String new_value) { load_index = new_value; }

	public String getSpeedRating() { return speed_rating; }
	public void setSpeedRating(String new_value) { speed_rating = new_value; }

	public String getBrand() { return brand; }
	public void setBrand(String new_value) { brand = new_value; }

	public int getGamma() { return gamma; }
	public void setGamma(int new_value) { gamma = new_value; }

	public ArrayList<Tyre> getTyres() { return tyres; }
	public void setTyres(ArrayList<Tyre> new_value) { tyres = new_value; }

	public ArrayList<Tyre> getTyreTypes() { return tyreTypes; }
	public void setTyreTypes(ArrayList<Tyre> new_value) { tyreTypes = new_value; }

	public int getLimit() { return limit; }
	public void setLimit(int new_value) { limit = new_value; }

	public int getStart() { return start; }
	public void setStart(int new_value) { start = new_value; }

	public int getTotal() { return total; }
	public void setTotal(int new_value) { total = new_value; }

	public int getTotalSelected() { return total_selected; }
	public void setTotalSelected(int new_value) { total_selected = new_value; }

	public long getWorkfileID() { return workfile_id; }
	public void setWorkfileID(long new_value) { workfile_id = new_value; }

	public Integer getEprel() { return eprel; }
	public void setEprel(Integer new_value) { eprel = new_value; }

	public int getSource() { return source; }
	public void setSource(int new_value) { source = new_value; }

	public long getActionId() { return action_id; }
	public void setActionId(long new_value) { action_id = new_value; }

	public int getShowSuggested() { return showSuggested; }
	public void setShowSuggested(int new_value) { showSuggested = new_value; }

	public int getHasSuggestedElements() { return hasSuggestedElements; }
	public void setHasSuggestedElements(int new_value) { hasSuggestedElements = new_value; }
}
