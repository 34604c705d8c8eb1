/*
 * Sends edited wheels back to the server. The caller fills the wheels list, and fillRequestParams
 * turns each wheel into one object of a "wheels" array, sent as an EDIT operation under the
 * "WFWheel" method. processJSON accepts any response.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.WFWheel;

import java.util.ArrayList;

public class SyncHandlerWFWheelUpdate extends SyncHandler {

    /**
     * Each element becomes one entry of the "wheels" array, and an empty list sends an empty
     * array.
     */
    private ArrayList<WFWheel> wheels = new ArrayList<>();

    public SyncHandlerWFWheelUpdate(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode json_params) {
        super.fillRequestParams(mapper, json_params);

        json_params.put("operation", "EDIT");

        ArrayNode jWheels = mapper.createArrayNode();

        for (WFWheel item : wheels) {
            ObjectNode jWheel = mapper.createObjectNode();

            // Only these fields are sent, so position, side and type, which the list handler
            // reads, are not included in an edit.
            jWheel.put("id", item.getId());
            jWheel.put("slot", item.getSlot());
            jWheel.put("status", item.getStatus());
            jWheel.put("depth", item.getDepth());
            jWheel.put("pads", item.getPads());
            jWheel.put("axel", item.getAxel());
            jWheel.put("width", item.getWidth());
            jWheel.put("aspect_ratio", item.getAspectRatio());
            jWheel.put("diameter", item.getDiameter());
            jWheel.put("load_index", item.getLoadIndex());
            jWheel.put("speed_rating", item.getSpeedRating());
            jWheel.put("brand", item.getBrand());

            jWheels.add(jWheel);
        }

        json_params.put("wheels", jWheels);
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        json.get("result");

        // Returns true whatever the response contains.
        return true;
    }

    @Override
    protected String getMethod() {
        return "WFWheel";
    }

    public ArrayList<WFWheel> getWheels() {
        return wheels;
    }

    public void setWheels(ArrayList<WFWheel> wheels) {
        this.wheels = wheels;
    }
}
