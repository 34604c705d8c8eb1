/*
 * Asks the server for the wheel list of one reference and keeps the parsed wheels. The caller sets
 * ref_id, source and optionally position, and must do so before fillRequestParams turns them into
 * a LIST operation under the "WFWheel" method. processJSON then rebuilds the wheels list from the
 * "result" object, so getWheels reflects the last processed response.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.WFWheel;

import java.util.ArrayList;

public class SyncHandlerWFWheelList extends SyncHandler {

    private long ref_id = 0;

    private short source = 0;

    private short axel = 0;

    /**
     * The value -1 means "position" is left out of the request, while any value from 0 upward is
     * sent.
     */
    private short position = -1;

    /**
     * The handler owns this list: processJSON clears and refills this same instance, so a
     * reference taken earlier through getWheels, or a list passed to setWheels, sees the new
     * contents.
     */
    private ArrayList<WFWheel> wheels = new ArrayList<>();

    public SyncHandlerWFWheelList(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode json_params) {
        // The base parameters go in first and the LIST fields are added on top, so a key set here
        // overrides a base key with the same name.
        super.fillRequestParams(mapper, json_params);

        json_params.put("operation", "LIST");
        json_params.put("ref_id", getRefId());
        json_params.put("source", getSource());
        // For example, a position of 0 is sent as "position": 0, while the default -1 sends no
        // position key at all.
        if (getPosition() >= 0)
            json_params.put("position", getPosition());
    }

    @Override
    protected boolean processJSON(JsonNode json) {

        JsonNode jResult = json.get("result");

        // The list is cleared before parsing so that a result without "wheels" leaves it empty
        // instead of keeping the wheels from an earlier response.
        getWheels().clear();

        if (jResult.has("wheels")) {
            for (JsonNode jWheel : jResult.get("wheels")) {
                WFWheel oWF = new WFWheel();

                oWF.setId(longFromJSON("id", jWheel));
                // The short casts keep only the low 16 bits, so a value of 70000 would become
                // 4464.
                oWF.setAxel((short) intFromJSON("axel", jWheel));
                oWF.setPosition((short) intFromJSON("position", jWheel));
                oWF.setSide((short) intFromJSON("side", jWheel));
                oWF.setType((short) intFromJSON("type", jWheel));
                oWF.setSlot((short) intFromJSON("slot", jWheel));
                oWF.setStatus((short) intFromJSON("status", jWheel));
                oWF.setDepth(doubleFromJSON("depth", jWheel));
                oWF.setPads(doubleFromJSON("pads", jWheel));
                oWF.setWidth(doubleFromJSON("width", jWheel));
                oWF.setAspectRatio(doubleFromJSON("aspect_ratio", jWheel));
                oWF.setDiameter(doubleFromJSON("diameter", jWheel));
                oWF.setLoadIndex(stringFromJSON("load_index", jWheel));
                oWF.setSpeedRating(stringFromJSON("speed_rating", jWheel));
                oWF.setBrand(stringFromJSON("brand", jWheel));

                // Wheels are added in the order of the JSON array.
                getWheels().add(oWF);
            }
        }
        return true;
    }

    public short getAxel() {
        return axel;
    }

    @Override
    protected String getMethod() {
        return "WFWheel";
    }

    public short getPosition() {
        return position;
    }

    public long getRefId() {
        return ref_id;
    }

    public short getSource() {
        return source;
    }

    public ArrayList<WFWheel> getWheels() {
        return wheels;
    }

    public void setAxel(short axel) {
        this.axel = axel;
    }

    public void setPosition(short position) {
        this.position = position;
    }

    public void setRefId(long ref_id) {
        this.ref_id = ref_id;
    }

    public void setSource(short source) {
        this.source = source;
    }

    public void setWheels(ArrayList<WFWheel> wheels) {
        this.wheels = wheels;
    }
}
