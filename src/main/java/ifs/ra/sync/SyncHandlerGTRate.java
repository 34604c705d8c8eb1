/*
 * Asks the GTEstimate service to rate a selection of cupies (operation RATECUPIS) and stores the
 * returned units, cupi prices and budget. fillRequestParams writes the scalar settings and the
 * cupies list, with their equipment, into the request. processJSON then clears that same cupies
 * list and rebuilds it from result.items, and refreshes the WFGT budget in place with its id,
 * tax-adjusted prices, spare parts and labours. A caller holding the budget through getWFGT sees
 * the new values; setting it to null drops both the request id and the whole budget update.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Cupi;
import ifs.ra.obj.CupiEquipment;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.WFGT;

import java.util.ArrayList;

/**
 * Recibe y procesa los datos de una tarificación para una seleccion de cupies.
 */

public class SyncHandlerGTRate extends SyncHandler{
    /**
     * Sent as ref_id; the budget's own id comes from wfgt instead.
     */
    private long ref_id = 0;
    private ArrayList<Cupi> cupies = new ArrayList<Cupi>();
    /**
     * Sent as id_detalle only when greater than zero, so the default 0 leaves the key out.
     */
    private int id_detalle = 0;
    private int source = 0;
    private long action_id = 0;
    /**
     * Sent as 1 or 0 under the rate key.
     */
    private boolean rate = false;
    private Double time = 0.0;
    private Double price = 0.0;
    private String umc = "";
    /**
     * Starts as an empty WFGT so the id and budget steps run unless a caller sets null.
     */
    private WFGT wfgt = new WFGT();

    public SyncHandlerGTRate(final Context context, final SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, final ObjectNode request) {
        super.fillRequestParams(mapper, request);
        request.put("operation", "RATECUPIS");
        // With no budget set, the request goes out without an id key.
        if (this.wfgt != null) { request.put("id", this.wfgt.getId()); }
        request.put("ref_id", getRefID());
        request.put("source", getSource());
        request.put("action_id", getActionId());
        request.put("rate", (getRate()) ? 1 : 0);
        request.put("umc", getUmc());
        request.put("price", getPrice());
        request.put("time", getTime());
        ArrayNode cupies_array = mapper.createArrayNode();
        for (final Cupi c : this.cupies) {
            ObjectNode cupi = mapper.createObjectNode();
            cupi.put("code", c.getCode());
            cupi.put("units", c.getUnits());
            cupi.put("action", c.getAction());
            /* equipos */
            if (c.getEquipment().size() > 0) {
                ArrayNode equipment_array = mapper.createArrayNode();
                for (final CupiEquipment e : c.getEquipment()) {
                    ObjectNode equipment = mapper.createObjectNode();
                    equipment.put("code", e.getCode());
                    equipment.put("description", e.getDescription());
                    equipment.put("group", e.getGroup());
                    equipment.put("group_description", e.getGroupDescription());
                    // Selection travels as an int: true becomes 1 and false 0, and processJSON
                    // reads it back as true only when it equals 1.
                    equipment.put("selected", (e.getSelected()) ? 1 : 0);
                    equipment_array.add(equipment);
                }
                cupi.put("gt_equipment", equipment_array);
            }
            cupies_array.add(cupi);
        }
        request.put("cupies", cupies_array);
        if (getIDDetalle() > 0) { request.put("id_detalle", getIDDetalle()); }
    }

    @Override
    protected boolean processJSON(final JsonNode response) {
        JsonNode result = response.get("result");
        /* unidad */
        setUmc(stringFromJSON("umc", result));
        /* cupies */
        this.getCupies().clear();
        if (result.has("items")) {
            for (final JsonNode n : result.get("items")) {
                // cupi
                Cupi cupi = new Cupi();
                cupi.setCode(stringFromJSON("code", n));
                // The price arrives as a string and is converted with Utils.parseDouble.
                cupi.setPrice(Utils.parseDouble(stringFromJSON("price", n)));
                // equipos
                if (n.has("gt_equipment")) {
                    for (final JsonNode i : n.get("gt_equipment")) {
                        CupiEquipment equipment = new CupiEquipment();
                        equipment.setCode(stringFromJSON("code", i));
                        equipment.setDescription(stringFromJSON("description", i));
                        equipment.setGroup(stringFromJSON("group", i));
                        equipment.setGroupDescription(stringFromJSON("group_description", i));
                        equipment.setSelected(intFromJSON("selected", i) == 1);
                        cupi.getEquipment().add(equipment);
                    }
                }
                this.getCupies().add(cupi);
            }
        }
        /* presupuesto */
        if (this.wfgt != null) {
            this.wfgt.setId(longFromJSON("id", result));
            // Each budget total passes through Utils.getTaxPrice before it is stored, as do the
            // part and labour prices below.
            this.wfgt.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", result)));
            this.wfgt.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", result)));
            this.wfgt.setPaintPrice(Utils.getTaxPrice(doubleFromJSON("paint_price", result)));
            // recambios
            if (this.wfgt.getSpareparts() != null) { this.wfgt.getSpareparts().clear(); }
            if (result.has("spareparts")) {
                // array de recambios
                for (final JsonNode n : result.get("spareparts")) {
                    PartBase part = new PartBase();
                    // Type 3 marks entries from spareparts and labours below use type 2, so both
                    // kinds share PartBase and can still be told apart.
                    part.setType((short) 3);
                    part.setId(longFromJSON("id", n));
                    part.setCode(stringFromJSON("code", n));
                    part.setDescription(stringFromJSON("description", n));
                    part.setUnits(doubleFromJSON("units", n));
                    part.setPrice(Utils.getTaxPrice(doubleFromJSON("price", n)));
                    // paint is read as an int and narrowed to short.
                    part.setPaint((short) intFromJSON("paint", n));
                    if (this.wfgt.getSpareparts()!= null) { this.wfgt.getSpareparts().add(part); }
                }
            }
            // manos de obra
            if (this.wfgt.getLabours() != null) { this.wfgt.getLabours().clear(); }
            if (result.has("labours")) {
                // array de manos de obra
                for (final JsonNode n : result.get("labours")) {
                    PartBase labour = new PartBase();
                    labour.setType((short) 2);
                    labour.setId(longFromJSON("id", n));
                    labour.setCode(stringFromJSON("code", n));
                    labour.setDescription(stringFromJSON("description", n));
                    labour.setUnits(doubleFromJSON("units", n));
                    labour.setPrice(Utils.getTaxPrice(doubleFromJSON("price", n)));
                    labour.setPaint((short) intFromJSON("paint", n));
                    if (this.wfgt.getLabours() != null) { this.wfgt.getLabours().add(labour); }
                }
            }
        }
        return true;
    }

    @Override
    protected String getMethod() {
        return "GTEstimate";
    }

    public long getActionId() {
        return action_id;
    }

    public ArrayList<Cupi> getCupies() { return cupies; }

    public int getIDDetalle() { return id_detalle; }

    public Double getPrice() { return this.price; }

    public boolean getRate() { return rate; }

    public long getRefID() { return ref_id; }

    public int getSource() { return source; }

    public Double getTime() { return this.time; }

    public String getUmc() { return umc; }

    public WFGT getWFGT() { return this.wfgt; }

    public void setActionId(long action_id) { this.action_id = action_id; }

    public void setCupies(final ArrayList<Cupi> cupies) { this.cupies = cupies; }

    public void setIDDetalle(int id_detalle) { this.id_detalle = id_detalle; }

    public void setPrice(Double value) { this.price = value; }

    public void setRate(boolean rate) { this.rate = rate; }

    public void setRefID(long ref_id) { this.ref_id = ref_id; }

    public void setSource(int source) { this.source = source; }

    public void setTime(Double value) { this.time = value; }

    public void setUmc(String umc) { this.umc = umc; }

    public void setWFGT(WFGT value) { this.wfgt = value; }

}
