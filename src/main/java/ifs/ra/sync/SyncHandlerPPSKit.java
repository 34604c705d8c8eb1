/*
 * Sends one PPS request that adds, updates or deletes a single kit, picking the operation from the
 * kit's wf_kit_id and units. Pricing options and, optionally, the units of some parts travel with
 * the request. The kit field has to be set before the request is built, and processJSON later
 * stores the server's wf_kit_id and price into that same object. A kit added once can then be
 * updated or deleted by a later call with the same kit.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.PPSKit;
import ifs.ra.obj.PPSKitPart;

public class SyncHandlerPPSKit extends SyncHandler
{
    public long id = 0;
    public long ref_id = 0;
    public int fleet = 0;
    public int source = 0;
    public long workfile_id = 0;
    public long action_id = 0;
    /**
     * This is read to build the request and then modified in place from the response, so the
     * caller's reference reflects the server's values.
     */
    public PPSKit kit;
    public int position = 0;
    public long detail_id = 0;


    public SyncHandlerPPSKit(Context mContext, SyncHandlerDelegate delegate)
    {
        super(mContext, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode node)
    {
        super.fillRequestParams(mapper, node);

        // A kit that already has a wf_kit_id is updated by that id, or deleted when its units are
        // zero. Otherwise it is added, with this.id sent as kit_id.
        if (this.kit.getWf_kit_id() > 0 && this.kit.getUnits() != 0)
        {
            node.put("operation", "UPDATE_KIT");
            node.put("id", this.kit.getWf_kit_id());
        }
        else
        {
            // When there is no wf_kit_id the request is ADD_KIT whatever the units are, so
            // wf_kit_id 0 with units 0 still adds a kit with units 0.
            if  (this.kit.getWf_kit_id() > 0 && this.kit.getUnits() == 0)
            {
                node.put("operation", "DELETE_KIT");
                node.put("id", this.kit.getWf_kit_id());
            }
            else
            {
                node.put("operation", "ADD_KIT");
                node.put("kit_id", this.id);
            }
        }

        node.put("detail_id", this.detail_id);
        node.put("ref_id", this.ref_id);
        node.put("workfile_id", this.workfile_id);
        node.put("units", this.kit.getUnits());
        node.put("importer_id", this.kit.getImporter_id());

        node.put("fleet", this.fleet);
        node.put("source", this.source);
        // wf_kit_id goes out for every operation, including ADD_KIT, where it holds the value that
        // was 0 or below.
        node.put("wf_kit_id", this.kit.getWf_kit_id());

        // Because the key is written only for a true flag, it always carries 1, and a false flag
        // sends no use_offer_price at all.
        if (kit.getUse_offer_price())
            node.put("use_offer_price", (kit.getUse_offer_price() ? 1 : 0));
        // An edit price of 0 or below sends no price key.
        if (kit.getEdit_price() > 0)
            node.put("price", kit.getEdit_price());

        // Parts whose type is not 3 are skipped, and the remaining ones are sent as id and units
        // pairs; with no match the array goes out empty.
        if (kit.getZero_lenght_labours())
        {
            ArrayNode jLabours = mapper.createArrayNode();
            for (PPSKitPart part: kit.getParts())
            {
                if (part.getType() != 3)
                    continue;

                ObjectNode jLabour = mapper.createObjectNode();
                jLabour.put("id", part.getId());
                jLabour.put("units", part.getUnits());
                jLabours.add(jLabour);
            }
            node.put("labours", jLabours);
        }
    }

    @Override
    protected String getMethod()
    {
        return "PPS";
    }

    @Override
    protected boolean processJSON(final JsonNode jResponse)
    {
        boolean bOk = true;
        JsonNode jResult = jResponse.get("result");

        // The stored wf_kit_id is what later turns the next request for this kit into UPDATE_KIT
        // or DELETE_KIT.
        if (jResult.has("wf_kit_id")) kit.setWf_kit_id(longFromJSON("wf_kit_id", jResult));
        if (jResult.has("price")) kit.setPrice(doubleFromJSON("price", jResult));

        return bOk;
    }
}
