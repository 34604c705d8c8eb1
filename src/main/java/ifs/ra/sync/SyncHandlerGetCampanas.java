/*
 * Fetches campaigns through the Campaign method with operation GET_CAMPAIGNS, filtered by the
 * public fields the caller sets before the request. processJSON rebuilds the campaigns list from
 * the reply's items. Each Campana gets its spare parts and labours as PartBase entries, which
 * differ only in their type code and in the array they came from.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Campana;
import ifs.ra.obj.PartBase;

import java.util.ArrayList;

public class SyncHandlerGetCampanas extends SyncHandler {
	public Long id;
	public Short source;
	public Long brand_id;
	public String vin = "";
	public String type = "";
	public ArrayList<Campana> campaigns = new ArrayList<Campana>();

	public SyncHandlerGetCampanas(Context context, SyncHandlerDelegate callback) {
		super(context, callback);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		params.put("operation", "GET_CAMPAIGNS");
		// A null id, source or brand_id is written as JSON null through Jackson's boxed put
		// overloads.
		params.put("id", id);
		params.put("source", source);
		params.put("brand_id", brand_id);
		params.put("vin", vin);
		params.put("type", type);
	}

	@Override
	protected String getMethod() {
		return "Campaign";
	}

	@Override
	protected boolean processJSON(JsonNode json) {
		JsonNode result = json.get("result");

		// Cleared in place so the list holds only campaigns from this reply and any reference to
		// it stays valid.
		this.campaigns.clear();
		if (result.has("items")) {
			for (JsonNode item : result.get("items")) {
				Campana c = new Campana();

				c.setId(longFromJSON("id", item));
				c.code = stringFromJSON("code", item);
				c.setCampana(stringFromJSON("campana", item));
				c.ref_id = longFromJSON("ref_id", item);
				c.source = (short) intFromJSON("source", item);
				c.setType(stringFromJSON("type", item));

				// Emptied before filling so each campaign's lists contain only the entries of its
				// own item.
				c.spareparts.clear();
				if (item.has("spareparts")) {
					for (JsonNode sparepart : item.get("spareparts")) {
						PartBase ref = new PartBase();

						// Type 1 marks a spare part, while the labour loop below uses type 0 for
						// otherwise identical entries.
						ref.setType((short) 1);
						ref.setId(intFromJSON("id", sparepart));
						ref.setCode(stringFromJSON("code", sparepart));
						ref.setDescription(stringFromJSON("description", sparepart));
						// The stored price is whatever Utils.getTaxPrice returns for the reply's
						// price, not the reply's value itself.
						ref.setPrice(Utils.getTaxPrice(doubleFromJSON("price", sparepart)));
						ref.setUnits(doubleFromJSON("units", sparepart));
						ref.setImporterId(intFromJSON("importer_id", sparepart));
						ref.setBrandId(intFromJSON("brand_id", sparepart));

						ref.setWfId(intFromJSON("wf_id", sparepart));
						ref.setMotorcode(stringFromJSON("motorcode", sparepart));
						ref.setModelcode(stringFromJSON("modelcode", sparepart));
						// The reply's branch_id is stored as the part's company id.
						ref.setCompanyId(intFromJSON("branch_id", sparepart));
						ref.setStock(doubleFromJSON("stock", sparepart));


						c.spareparts.add(ref);
					}
				}

				c.labours.clear();
				if (item.has("labours")) {
					for (JsonNode labour : item.get("labours")) {
						PartBase ref = new PartBase();

						ref.setType((short) 0);
						ref.setId(intFromJSON("id", labour));
						ref.setCode(stringFromJSON("code", labour));
						ref.setDescription(stringFromJSON("description", labour));
						// Labour prices go through the same Utils.getTaxPrice step as spare parts.
						ref.setPrice(Utils.getTaxPrice(doubleFromJSON("price", labour)));
						ref.setUnits(doubleFromJSON("units", labour));
						ref.setImporterId(intFromJSON("importer_id", labour));
						ref.setBrandId(intFromJSON("brand_id", labour));
						ref.setWfId(intFromJSON("wf_id", labour));

						ref.setMotorcode(stringFromJSON("motorcode", labour));
						ref.setModelcode(stringFromJSON("modelcode", labour));
						ref.setCompanyId(intFromJSON("branch_id", labour));
						ref.setStock(doubleFromJSON("stock", labour));

						c.labours.add(ref);
					}
				}

				this.campaigns.add(c);
			}
		}

		return true;
	}

}
