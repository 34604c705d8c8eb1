/*
 * Builds a GET_VEHICLE_KITS request for the MenuPricing method from the public paging, filter and
 * workfile fields. It then turns the response's result object back into public fields that the
 * caller reads after the call. Each response fills the kits list, with every kit's spare parts and
 * labours merged into one parts list. It also fills the category list and the system message list,
 * and reads the counters and the suggested-elements flag. All three lists are cleared before each
 * parse, but the scalar results change only when their keys are present.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.CategoriaKit;
import ifs.ra.obj.MenuPricingKit;
import ifs.ra.obj.MenuPricingKitPart;

import java.util.ArrayList;

public class SyncHandlerMenuPricingGetVehicleKits extends SyncHandler
{
    /**
     * A ref_id of 0 or less leaves the ref_id key out of the request altogether, not sent as 0.
     */
    public long ref_id = 0;
    public String filter = "";
    public ArrayList<MenuPricingKit> kits = new ArrayList<>();
    public ArrayList<CategoriaKit> kit_categories = new ArrayList<>();
    public ArrayList<String> messages = new ArrayList<>();
    /**
     * The limit and start fields are copied unchanged into the request keys of the same names, so
     * a fresh handler asks for up to 8 kits from position 0.
     */
    public int limit = 8;
    public int start = 0;
    /**
     * The total, total_selected and detail_category_id fields are overwritten only when the
     * response carries them, so a response without them leaves the values from the previous call.
     */
    public int total = 0;
    public int total_selected = 0;
    public int categories = 0;
    /**
     * This is a String here, while the PPS handler sends a numeric category_id.
     */
    public String category_id = "";
    public int fleet;
    public int closed;
    public int source;
    public long workfile_id;
    public long detail_id;
    public long vehicle_id;
    public long action_id;
    /**
     * showSuggested is only sent, as suggest_elements, and hasSuggestedElements is only read, from
     * suggested_elements, so setting one never changes the other.
     */
    public int showSuggested = 0;
    public int hasSuggestedElements = 0;
    public long detail_category_id = 0;

    public SyncHandlerMenuPricingGetVehicleKits(Context mContext, SyncHandlerDelegate delegate)
    {
        super(mContext, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode node)
    {
        super.fillRequestParams(mapper, node);

        node.put("operation", "GET_VEHICLE_KITS");

        if (this.ref_id > 0)
        {
            node.put("ref_id", this.ref_id);
        }

        node.put("filter", this.filter);
        node.put("limit", this.limit);
        node.put("start", this.start);
        node.put("categories", this.categories);
        node.put("category_id", this.category_id);
        node.put("fleet", this.fleet);
        node.put("closed", this.closed);
        node.put("source", this.source);
        node.put("workfile_id", this.workfile_id);
        node.put("detail_id", this.detail_id);
        node.put("action_id", this.action_id);
        node.put("vehicle_id", this.vehicle_id);
        node.put("suggest_elements", this.showSuggested);
    }

    @Override
    protected String getMethod()
    {
        return "MenuPricing";
    }

    @Override
    protected boolean processJSON(final JsonNode jResponse)
    {
        boolean bOk = true;

        JsonNode jResult = jResponse.get("result");

        if (jResult.has("total")) this.total = intFromJSON("total", jResult);
        if (jResult.has("total_selected")) this.total_selected = intFromJSON("total_selected", jResult);
        // The value passes through intFromJSON and is widened into this long field.
        if (jResult.has("detail_category_id")) this.detail_category_id = intFromJSON("detail_category_id", jResult);

        // Clearing first makes each call replace the list instead of appending to it; a response
        // with no items key leaves it empty.
        this.kits.clear();
        if (jResult.has("items"))
        {
            for (JsonNode jItem: jResult.get("items"))
            {
                MenuPricingKit kit = new MenuPricingKit();
                kit.setWf_kit_id(longFromJSON("wf_kit_id", jItem));
                kit.setId(longFromJSON("id", jItem));
                kit.setCode(stringFromJSON("code", jItem));
                kit.setDescription(stringFromJSON("description", jItem));

                // Kit prices arrive as strings and go through Utils.parseDouble, whereas part
                // prices further down use doubleFromJSON.
                Double dPrice = Utils.parseDouble(stringFromJSON("price", jItem));
                Double dOfferPrice = Utils.parseDouble(stringFromJSON("offer_price", jItem));

                kit.setPrice(dPrice);
                kit.setOffer_price(dOfferPrice);
                kit.setUnits(intFromJSON("units", jItem));
                kit.setImporter_id(longFromJSON("importer_id", jItem));
                kit.setId_wf_kit_checklist_detail(longFromJSON("id_ra_ipv_detalle", jItem));

                // data is assigned only when the key exists, so otherwise the kit keeps whatever
                // its constructor set.
                if (jItem.has("data")) kit.setData(stringFromJSON("data", jItem));

                kit.setEcon(intFromJSON("econ", jItem));
                kit.setHas_stock(intFromJSON("has_stock", jItem));
                kit.setAvailable(intFromJSON("available", jItem));
                kit.setDiscount(Utils.parseDouble(stringFromJSON("discount", jItem)));
                kit.setFinal_amount(Utils.parseDouble(stringFromJSON("final_amount", jItem)));

                // Spare parts and labours are appended to the same list, spare parts first, and
                // only each entry's own type value tells them apart later; two spareparts and one
                // labour give three parts, with the labour at index 2.
                kit.getParts().clear();
                if (jItem.has("spareparts"))
                {
                    for (JsonNode jSubItem: jItem.get("spareparts"))
                    {
                        MenuPricingKitPart part = new MenuPricingKitPart();

                        part.setId(longFromJSON("id", jSubItem));
                        part.setCode(stringFromJSON("code", jSubItem));
                        part.setDescription(stringFromJSON("description", jSubItem));
                        part.setStock(doubleFromJSON("stock", jSubItem));
                        part.setUnits(doubleFromJSON("units", jSubItem));
                        part.setPrice(doubleFromJSON("price", jSubItem));
                        part.setEcon(intFromJSON("econ", jSubItem));
                        part.setType(intFromJSON("type", jSubItem));

                        kit.getParts().add(part);
                    }
                }

                if (jItem.has("labours"))
                {
                    for (JsonNode jSubItem: jItem.get("labours"))
                    {
                        MenuPricingKitPart part = new MenuPricingKitPart();

                        part.setId(longFromJSON("id", jSubItem));
                        part.setCode(stringFromJSON("code", jSubItem));
                        part.setDescription(stringFromJSON("description", jSubItem));
                        part.setStock(doubleFromJSON("stock", jSubItem));
                        part.setUnits(doubleFromJSON("units", jSubItem));
                        part.setPrice(doubleFromJSON("price", jSubItem));
                        part.setEcon(intFromJSON("econ", jSubItem));
                        part.setType(intFromJSON("type", jSubItem));

                        kit.getParts().add(part);
                    }
                }

                // Like data, action_base_element is left at the kit's default when the key is
                // absent.
                if (jItem.has("action_base_element")) kit.setAction_base_element(intFromJSON("action_base_element", jItem));

                this.kits.add(kit);
            }
        }

        // Categories are rebuilt the same way as kits, emptied even when the response has none.
        this.kit_categories.clear();
        if (jResult.has("categories"))
        {
            for (JsonNode jItem: jResult.get("categories"))
            {
                CategoriaKit category = new CategoriaKit();
                category.setId(longFromJSON("id", jItem));
                category.setDescription(stringFromJSON("description", jItem));
                this.kit_categories.add(category);
            }
        }

        if (jResult.has("suggested_elements"))
        {
            // This flag is overwritten only when present, so it can survive from an earlier
            // response.
            this.hasSuggestedElements = intFromJSON("suggested_elements", jResult);
        }

        // Only the description of each system_messages entry is kept, in response order.
        this.messages.clear();
        if (jResult.has("system_messages"))
        {
            for (JsonNode jItem: jResult.get("system_messages"))
            {
                messages.add(stringFromJSON("description", jItem));
            }
        }

        // Nothing assigns bOk after its declaration, so the method returns true whenever parsing
        // completes.
        return bOk;
    }
}
