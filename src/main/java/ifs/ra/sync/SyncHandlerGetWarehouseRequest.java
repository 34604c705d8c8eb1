/*
 * Fetches one warehouse request by id and rebuilds the caller's WarehouseRequest object from the
 * reply. The caller sets warehouseRequest. fillRequestParams then sends a GET for its id to the
 * "WarehouseRequest" method. processJSON overwrites that same object's header fields, recounts its
 * media and refills its messages and seven spare-part lists in place. Each list is cleared before
 * it is filled, so the object reflects only the latest response. Because the object is shared by
 * reference, any code holding it sees the update once processJSON returns.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.WarehouseRequest;
import ifs.ra.obj.WarehouseRequestMessage;
import ifs.ra.obj.WarehouseRequestSparePart;

import java.util.Iterator;
import java.util.Map;

public class SyncHandlerGetWarehouseRequest extends SyncHandler {
    /**
     * Serves as both input and output: its id is read when the request is built, and its other
     * fields and lists are written when the reply is parsed. It must be set before processJSON
     * runs, because that method dereferences it without a null check.
     */
    public WarehouseRequest warehouseRequest;

    public SyncHandlerGetWarehouseRequest(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode node) {
        // The base parameters are added first, so "operation" and "id" written afterwards win over
        // any same-named key, since ObjectNode.put replaces an existing field.
        super.fillRequestParams(mapper, node);
        node.put("operation", "GET");

        // With no request set, the id key is left out entirely rather than sent as null, so the
        // GET carries only the base parameters and the operation.
        if (warehouseRequest != null)
            node.put("id", warehouseRequest.getId());
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        // All reply data sits under "result", and every read below is against that node. If the
        // reply has no "result", json becomes null and the first has() call throws.
        json = json.get("result");

        // Only the header fields are overwritten; the id stays as the caller set it, so the object
        // still identifies the request that was asked for.
        warehouseRequest.setCreated(longFromJSON("created", json));
        warehouseRequest.setDescription(stringFromJSON("description", json));
        warehouseRequest.setWorkfile_id(longFromJSON("workfile_id", json));
        warehouseRequest.setAction_id(longFromJSON("action_id", json));
        // The status is narrowed to short, so a value outside the short range would wrap rather
        // than be rejected.
        warehouseRequest.setStatus((short) intFromJSON("status", json));

        // Media are counted, not stored. "media" is an array of objects whose field values are
        // collections, and the total is the sum of their sizes: [{"a":[1,2],"b":[3]},{"c":[4]}]
        // gives 2 + 1 + 1 = 4. A scalar value adds 0, since JsonNode.size() is 0 for non-container
        // nodes. A missing "media" key leaves the total at 0.
        int total_medias = 0;
        if (json.has("media")) {
            for (JsonNode item2 : json.get("media")) {
                Iterator<Map.Entry<String, JsonNode>> it_files = item2.fields();
                while (it_files.hasNext()) {
                    total_medias += it_files.next().getValue().size();
                }
            }
        }
        warehouseRequest.setTotal_medias(total_medias);

        // Clearing before refilling keeps a repeated fetch from duplicating messages. If
        // "messages" is absent, the list ends up empty instead of keeping stale entries. Messages
        // keep the reply's order.
        warehouseRequest.getMessages().clear();
        if (json.has("messages")) {
            for (JsonNode item : json.get("messages")) {
                WarehouseRequestMessage message = new WarehouseRequestMessage();
                message.setId(longFromJSON("id", item));
                message.setMessage(stringFromJSON("message", item));
                message.setType((short) intFromJSON("type", item));
                message.setUser_id(longFromJSON("user_id", item));
                message.setCreated(longFromJSON("created", item));
                message.setUsername(stringFromJSON("username", item));
                message.setMedia_id(longFromJSON("media_id", item));
                warehouseRequest.getMessages().add(message);
            }
        }

        // Kits are nested: each entry of "kits" holds its own "spareparts" array, and all parts
        // are flattened into one list. The element fields come from the enclosing kit, so every
        // part of one kit shares its element id, code and description. A kit without "spareparts"
        // contributes nothing.
        warehouseRequest.getKits_spareparts().clear();
        if (json.has("kits")) {
            for (JsonNode kit : json.get("kits")) {
                if (kit.has("spareparts")) {
                    for (JsonNode item : kit.get("spareparts")) {
                        WarehouseRequestSparePart spare_part = new WarehouseRequestSparePart();
                        spare_part.setId(longFromJSON("id", item));
                        spare_part.setSparepart_id(longFromJSON("sparepart_id", item));
                        spare_part.setImporter_id(longFromJSON("importer_id", item));
                        spare_part.setCode(stringFromJSON("code", item));
                        spare_part.setDescription(stringFromJSON("description", item));
                        spare_part.setUnits(doubleFromJSON("units", item));
                        // The part status comes from "warehouse_status", not "status", and is
                        // narrowed to short like the request status.
                        spare_part.setStatus((short) intFromJSON("warehouse_status", item));
                        spare_part.setCreated(longFromJSON("created", item));

                        // This id is the kit's id, distinct from the part's own id set above from
                        // the same key name on the item.
                        spare_part.setElement_id(longFromJSON("id", kit));
                        spare_part.setElement_code(stringFromJSON("code", kit));
                        spare_part.setElement_description(stringFromJSON("description", kit));

                        warehouseRequest.getKits_spareparts().add(spare_part);
                    }
                }
            }
        }

        // Tyres are a flat array with no parent entry, so each tyre is its own element. Element id
        // equals the part id, and code and description are read from "reference" and
        // "comercial_name" instead of "code" and "description".
        warehouseRequest.getTyres_spareparts().clear();
        if (json.has("tyres")) {
            for (JsonNode item : json.get("tyres")) {
                WarehouseRequestSparePart spare_part = new WarehouseRequestSparePart();
                spare_part.setId(longFromJSON("id", item));
                spare_part.setSparepart_id(longFromJSON("sparepart_id", item));
                spare_part.setImporter_id(longFromJSON("importer_id", item));
                spare_part.setCode(stringFromJSON("reference", item));
                spare_part.setDescription(stringFromJSON("comercial_name", item));
                spare_part.setUnits(doubleFromJSON("units", item));
                spare_part.setStatus((short) intFromJSON("warehouse_status", item));
                spare_part.setCreated(longFromJSON("created", item));

                spare_part.setElement_id(longFromJSON("id", item));
                spare_part.setElement_code(stringFromJSON("reference", item));
                spare_part.setElement_description(stringFromJSON("comercial_name", item));

                warehouseRequest.getTyres_spareparts().add(spare_part);
            }
        }

        // Offers are flat like tyres, so the element fields repeat the offer's own id, code and
        // description.
        warehouseRequest.getOffers_spareparts().clear();
        if (json.has("offers")) {
            for (JsonNode item : json.get("offers")) {
                WarehouseRequestSparePart spare_part = new WarehouseRequestSparePart();
                spare_part.setId(longFromJSON("id", item));
                spare_part.setSparepart_id(longFromJSON("sparepart_id", item));
                spare_part.setImporter_id(longFromJSON("importer_id", item));
                spare_part.setCode(stringFromJSON("code", item));
                spare_part.setDescription(stringFromJSON("description", item));
                spare_part.setUnits(doubleFromJSON("units", item));
                spare_part.setStatus((short) intFromJSON("warehouse_status", item));
                spare_part.setCreated(longFromJSON("created", item));

                spare_part.setElement_id(longFromJSON("id", item));
                spare_part.setElement_code(stringFromJSON("code", item));
                spare_part.setElement_description(stringFromJSON("description", item));

                warehouseRequest.getOffers_spareparts().add(spare_part);
            }
        }

        // Manual kits use the same nested layout as kits, but the element code is always the empty
        // string; only the parent's id and description are copied onto each part.
        warehouseRequest.getManualkits_spareparts().clear();
        if (json.has("manual_kits")) {
            for (JsonNode kit : json.get("manual_kits")) {
                if (kit.has("spareparts")) {
                    for (JsonNode item : kit.get("spareparts")) {
                        WarehouseRequestSparePart spare_part = new WarehouseRequestSparePart();
                        spare_part.setId(longFromJSON("id", item));
                        spare_part.setSparepart_id(longFromJSON("sparepart_id", item));
                        spare_part.setImporter_id(longFromJSON("importer_id", item));
                        spare_part.setCode(stringFromJSON("code", item));
                        spare_part.setDescription(stringFromJSON("description", item));
                        spare_part.setUnits(doubleFromJSON("units", item));
                        spare_part.setStatus((short) intFromJSON("warehouse_status", item));
                        spare_part.setCreated(longFromJSON("created", item));

                        spare_part.setElement_id(longFromJSON("id", kit));
                        spare_part.setElement_code("");
                        spare_part.setElement_description(stringFromJSON("description", kit));

                        warehouseRequest.getManualkits_spareparts().add(spare_part);
                    }
                }
            }
        }

        // "gt_estimate" entries follow the manual-kit layout: parent id and description per part,
        // empty element code, collected into their own list.
        warehouseRequest.getGts_spareparts().clear();
        if (json.has("gt_estimate")) {
            for (JsonNode gt_est : json.get("gt_estimate")) {
                if (gt_est.has("spareparts")) {
                    for (JsonNode item : gt_est.get("spareparts")) {
                        WarehouseRequestSparePart spare_part = new WarehouseRequestSparePart();
                        spare_part.setId(longFromJSON("id", item));
                        spare_part.setSparepart_id(longFromJSON("sparepart_id", item));
                        spare_part.setImporter_id(longFromJSON("importer_id", item));
                        spare_part.setCode(stringFromJSON("code", item));
                        spare_part.setDescription(stringFromJSON("description", item));
                        spare_part.setUnits(doubleFromJSON("units", item));
                        spare_part.setStatus((short) intFromJSON("warehouse_status", item));
                        spare_part.setCreated(longFromJSON("created", item));

                        spare_part.setElement_id(longFromJSON("id", gt_est));
                        spare_part.setElement_code("");
                        spare_part.setElement_description(stringFromJSON("description", gt_est));

                        warehouseRequest.getGts_spareparts().add(spare_part);
                    }
                }
            }
        }

        // "dat_iberica" entries follow the same nested layout with an empty element code and fill
        // a separate list.
        warehouseRequest.getDats_spareparts().clear();
        if (json.has("dat_iberica")) {
            for (JsonNode dat_iberica : json.get("dat_iberica")) {
                if (dat_iberica.has("spareparts")) {
                    for (JsonNode item : dat_iberica.get("spareparts")) {
                        WarehouseRequestSparePart spare_part = new WarehouseRequestSparePart();
                        spare_part.setId(longFromJSON("id", item));
                        spare_part.setSparepart_id(longFromJSON("sparepart_id", item));
                        spare_part.setImporter_id(longFromJSON("importer_id", item));
                        spare_part.setCode(stringFromJSON("code", item));
                        spare_part.setDescription(stringFromJSON("description", item));
                        spare_part.setUnits(doubleFromJSON("units", item));
                        spare_part.setStatus((short) intFromJSON("warehouse_status", item));
                        spare_part.setCreated(longFromJSON("created", item));

                        spare_part.setElement_id(longFromJSON("id", dat_iberica));
                        spare_part.setElement_code("");
                        spare_part.setElement_description(stringFromJSON("description", dat_iberica));

                        warehouseRequest.getDats_spareparts().add(spare_part);
                    }
                }
            }
        }

        // Campaigns are nested like kits, and unlike the "manual_kits", "gt_estimate" and
        // "dat_iberica" groups they copy the parent's code onto each part as well.
        warehouseRequest.getCampaigns_spareparts().clear();
        if (json.has("campaigns")) {
            for (JsonNode camp : json.get("campaigns")) {
                if (camp.has("spareparts")) {
                    for (JsonNode item : camp.get("spareparts")) {
                        WarehouseRequestSparePart spare_part = new WarehouseRequestSparePart();
                        spare_part.setId(longFromJSON("id", item));
                        spare_part.setSparepart_id(longFromJSON("sparepart_id", item));
                        spare_part.setImporter_id(longFromJSON("importer_id", item));
                        spare_part.setCode(stringFromJSON("code", item));
                        spare_part.setDescription(stringFromJSON("description", item));
                        spare_part.setUnits(doubleFromJSON("units", item));
                        spare_part.setStatus((short) intFromJSON("warehouse_status", item));
                        spare_part.setCreated(longFromJSON("created", item));

                        spare_part.setElement_id(longFromJSON("id", camp));
                        spare_part.setElement_code(stringFromJSON("code", camp));
                        spare_part.setElement_description(stringFromJSON("description", camp));

                        warehouseRequest.getCampaigns_spareparts().add(spare_part);
                    }
                }
            }
        }

        // Returns true whenever parsing reaches this point; the contents of the fields and lists
        // are not checked.
        return true;
    }

    @Override
    protected String getMethod() {
        // The same method name is used by the list handler; the two requests differ only in their
        // parameters, chiefly "operation".
        return "WarehouseRequest";
    }
}
