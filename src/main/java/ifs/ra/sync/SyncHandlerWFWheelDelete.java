/*
 * Asks the server to delete wheels from one axle of a referenced item and replaces the local wheel
 * list with the wheels the server reports afterwards. The caller sets ref_id, source, axel and
 * optionally position; fillRequestParams sends them with the DELETE_AXEL_WHEELS operation, and
 * processJSON parses the reply in the same way as the add handler.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.WFWheel;

import java.util.ArrayList;

public class SyncHandlerWFWheelDelete extends SyncHandler {

    private long ref_id = 0;
    private short source = 0;
    private short axel = 0;
    /**
     * -1 means no position is chosen, and in that case the "position" parameter is left out of the
     * request.
     */
    private short position = -1;
    private ArrayList<WFWheel> wheels = new ArrayList<>();

    public SyncHandlerWFWheelDelete(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mm, ObjectNode params) {

        super.fillRequestParams(mm, params);

        // The operation name is what separates this request from the add request, since both call
        // the WFWheel method.
        params.put("operation", "DELETE_AXEL_WHEELS");
        params.put("ref_id", this.getRefId());
        params.put("source", this.getSource());
        params.put("axel", this.getAxel());

        // Only positions of 0 or more are sent; with the default -1, just the axle is identified.
        if (this.getPosition() >= 0) {
            params.put("position", this.getPosition());
        }

    }

    @Override
    protected boolean processJSON(JsonNode root) {

        JsonNode result = root.get("result");

        // Clearing first means that a reply with no wheels array leaves an empty list, not the
        // wheels from before the delete.
        this.getWheels().clear();
        if (result.has("wheels")) {
            for (JsonNode node_wheel : result.get("wheels")) {
                WFWheel w = new WFWheel();
                w.setId(this.longFromJSON("id", node_wheel));
                // Integer fields are cast to short, so out-of-range values wrap; for example,
                // 70000 is stored as 4464.
                w.setAxel((short) this.intFromJSON("axel", node_wheel));
                w.setPosition((short) this.intFromJSON("position", node_wheel));
                w.setSide((short) this.intFromJSON("side", node_wheel));
                w.setType((short) this.intFromJSON("type", node_wheel));
                w.setSlot((short) this.intFromJSON("slot", node_wheel));
                w.setStatus((short) this.intFromJSON("status", node_wheel));
                // Depth, pads, width, aspect ratio and diameter are read as doubles; load index,
                // speed rating and brand stay as strings.
                w.setDepth(this.doubleFromJSON("depth", node_wheel));
                w.setPads(this.doubleFromJSON("pads", node_wheel));
                w.setWidth(this.doubleFromJSON("width", node_wheel));
                w.setAspectRatio(this.doubleFromJSON("aspect_ratio", node_wheel));
                w.setDiameter(this.doubleFromJSON("diameter", node_wheel));
                w.setLoadIndex(this.stringFromJSON("load_index", node_wheel));
                w.setSpeedRating(this.stringFromJSON("speed_rating", node_wheel));
                w.setBrand(this.stringFromJSON("brand", node_wheel));

                this.getWheels().add(w);
            }
        }

        // Always returns true, so reading the reply never reports failure from here.
        return true;
    }

    public short getAxel() {
        return this.axel;
    }

    @Override
    protected String getMethod() {
        return "WFWheel";
    }

    public short getPosition() {
        return this.position;
    }

    public long getRefId() {
        return this.ref_id;
    }

    public short getSource() {
        return this.source;
    }

    /**
     * Returns the handler's own list, so a caller holding it sees it emptied and refilled by the
     * next reply.
     */
    public ArrayList<WFWheel> getWheels() {
        return this.wheels;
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

    /**
     * Replaces the list object; processJSON then clears and fills whichever list is set at that
     * moment.
     */
    public void setWheels(ArrayList<WFWheel> wheels) {
        this.wheels = wheels;
    }
}
