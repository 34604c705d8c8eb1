/*
 * Creates or updates a typed kit line under the method name "updateKitTipo". Many of the optional
 * ids are sent only when they are positive. Price is sent only when it is zero or above, and at
 * most one of the two damage ids is sent. After a reply, wf_kit_id is replaced when the result
 * carries one, so the same handler can send that value on its next call.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateKitTipo extends SyncHandler {

    private String id = "";
    private int unidades = 0;
    private long importador = 0;
    private long workfile_id = 0L;
    private String id_ra = "";
    private int id_detalle = 0;
    private long id_ipv_detalle = 0L;
    private long action_id = 0L;
    private int fleet = 0;
    private int source = 0;
    /**
     * -1 means no price, so the key is left out. A price of 0 is sent.
     */
    private double price = -1;

    public long damage_id = 0L;
    public long extension_id = 0L;
    public long extension_damage_id = 0L;
    public long vat_id = 0L;
    public double vat_value = 0;
    public String damage_action_name = "";
    /**
     * A boxed Long that is always sent, including its default of 0. processJSON overwrites it with
     * the server's value.
     */
    public Long wf_kit_id = 0L;
    public int position = 0;

    public SyncHandlerUpdateKitTipo(Context _ctx, SyncHandlerDelegate _delegate) {
        super (_ctx, _delegate);
    }

    @Override
    protected String getMethod() {
        return "updateKitTipo";
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode objReq) {
        super.fillRequestParams (objectMapper, objReq);
        objReq.put ("id", getId());
        objReq.put ("id_ra", getIdRa());
        objReq.put ("workfile_id", getWorkfileID());
        objReq.put ("unidades", getUnidades());
        objReq.put ("importador", String.valueOf(getImportador()));
        objReq.put ("fleet", getFleet());
        objReq.put ("source", getSource());
        objReq.put ("wf_kit_id", wf_kit_id);
        if (getPrice() >= 0) {
            objReq.put("price", getPrice());
        }
        if (getIDDetalle() > 0) {
            objReq.put ("id_detalle", getIDDetalle());
        }
        if (getIDIpvDetalle() > 0) {
            objReq.put ("id_ipv_detalle", getIDIpvDetalle());
        }
        if (getActionId() > 0) {
            objReq.put ("action_id", getActionId());
        }
        // damage_id takes priority over extension_damage_id. For example, damage_id 5 with
        // extension_damage_id 9 sends only damage_id 5. With damage_id 0 and extension_damage_id
        // 9, only extension_damage_id 9 is sent.
        if (damage_id > 0) {
            objReq.put("damage_id", damage_id);
        } else if (extension_damage_id > 0) {
            objReq.put("extension_damage_id", extension_damage_id);
        }
        // extension_id is checked on its own, so it can be sent alongside either damage key.
        if (extension_id > 0) {
            objReq.put("extension_id", extension_id);
        }
        // The field vat_id is sent under the key "vat_type_id". The vat_value and
        // damage_action_name entries below it are sent every time, even at their defaults of 0 and
        // "".
        if (vat_id > 0) {
            objReq.put("vat_type_id", vat_id);
        }
        objReq.put("vat_value", vat_value);
        objReq.put("damage_action_name", damage_action_name);
    }

    @Override
    protected boolean processJSON(JsonNode parent) {
        JsonNode jResult = parent.get("result");
        if (jResult.has("wf_kit_id")) {
            wf_kit_id = longFromJSON ("wf_kit_id", jResult);
        }
        return true;
    }

    public String getId() {
        return id;
    }

    public String getIdRa () { return id_ra; }

    public int getUnidades() {
        return unidades;
    }

    public long getImportador() {
        return importador;
    }

    public long getWorkfileID() {
        return workfile_id;
    }

    public int getIDDetalle() {
        return id_detalle;
    }

    public long getIDIpvDetalle() {
        return id_ipv_detalle;
    }

    public long getActionId() {
        return action_id;
    }

    public int getFleet() {
        return fleet;
    }

    public int getSource() {
        return source;
    }


    public void setId (String _id) {
        this.id = _id;
    }

    public void setIdRa (String _idRa) {
        this.id_ra = _idRa;
    }

    public void setUnidades (int _unidades) {
        this.unidades = _unidades;
    }

    public void setImportador (long importador) {
        this.importador = importador;
    }

    public void setWorkfileID (long _workfile_id) {
        this.workfile_id = _workfile_id;
    }

    public void setIDDetalle (int _iddetalle) {
        this.id_detalle = _iddetalle;
    }

    public void setIDIpvDetalle (long _idipv) {
        this.id_ipv_detalle = _idipv;
    }

    public void setActionId (long id) {
        this.action_id = id;
    }

    public void setFleet (int fleet) {
        this.fleet = fleet;
    }

    public void setSource (int source) {
        this.source = source;
    }

    /**
     * A negative price removes "price" from the next request. Any value of zero or above includes
     * it.
     */
    public void setPrice (double price) {this.price = price;}

    public double getPrice() { return price; }

    public void setExtension_id(long extension_id) {
        this.extension_id = extension_id;
    }

    public long getExtension_id() {
        return extension_id;
    }

    public void setExtension_damage_id(long extension_damage_id) {
        this.extension_damage_id = extension_damage_id;
    }

    public long getExtension_damage_id() {
        return extension_damage_id;
    }
}
