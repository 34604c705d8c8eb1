/*
 * Sends the "getNor" request for a reception identified by id_ra, together with a date and time
 * string (fechaentrega, horaentrega), vehicle-client and mechanic ids, a list of extra field
 * values and a list of action types, and keeps the "nor" string the server returns.
 * fillRequestParams reads the setters' values and the public lists and ids at the moment the
 * request is built, so they must be set before sending. After processJSON runs, getNor returns the
 * received value.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.FieldDefinition;

import java.util.ArrayList;

public class SyncHandlerGetNor extends SyncHandler
{
    private String id_ra;
    private String fechaentrega;
    private String horaentrega  ;

    /**
     * Each entry becomes one object in the "extras" array, but only when its save flag is set.
     */
    public ArrayList<FieldDefinition> extras;
    public ArrayList<AveriaTipo> action_types;

    public long vehicle_client_id;
    public long mechanic_id;

    private String nor;

    public SyncHandlerGetNor(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);
        id_ra = "";
        fechaentrega = "";
        horaentrega = "";

        extras = new ArrayList<>();
        action_types = new ArrayList<>();

        vehicle_client_id = 0;
        mechanic_id = 0;

        nor = "";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode n) {
        super.fillRequestParams(mapper, n);

        n.put("id_ra", getId_ra());
        n.put("fechaentrega", getFechaentrega());
        n.put("horaentrega", getHoraentrega());

        n.put("vehicle_client_id", vehicle_client_id);
        n.put("mechanic_id", mechanic_id);

        ArrayNode _extras = mapper.createArrayNode();
        for (FieldDefinition fd : extras)
        {
            ObjectNode extra = mapper.createObjectNode();

            extra.put("name", fd.getName());
            extra.put("table", fd.getTable());
            extra.put("value", fd.getValue());

            extra.put("action_type", fd.action_type);
            extra.put("destiny_type", fd.destiny_type);
            // action_id is attached only for destiny_type 1 with a positive id, so an entry with
            // destiny_type 2, or with action_id 0, is sent without that key.
            if (fd.destiny_type == 1)
                if (fd.action_id > 0L)
                    extra.put("action_id", fd.action_id);

            // The object is built for every entry but added only when save is true; an extras list
            // with no saved entries yields an empty array.
            if (fd.save)
                _extras.add(extra);
        }
        n.put("extras", _extras);

        ArrayNode _actions = mapper.createArrayNode();
        // Each action type is sent in list order as id, section and its client_type under the key
        // "dms_client_type".
        for (AveriaTipo at : action_types)
        {
            ObjectNode action_type = mapper.createObjectNode();

            action_type.put("id", at.getId());
            action_type.put("section", at.section);
            action_type.put("dms_client_type", at.client_type);

            _actions.add(action_type);
        }
        n.put("action_types", _actions);
    }

    @Override
    protected boolean processJSON(JsonNode r) {
        JsonNode jo = r.get("result");
        nor = stringFromJSON("nor", jo);
        return true;
    }

    //////////// GETTERS AND SETTERS
    public String getFechaentrega() {
        return fechaentrega;
    }

    public String getHoraentrega() {
        return horaentrega;
    }

    public String getId_ra() {
        return id_ra;
    }

    @Override
    protected String getMethod() {
        return "getNor";
    }

    public String getNor() { return nor; }

    public void setFechaentrega(String fechaentrega) {
        this.fechaentrega = fechaentrega;
    }

    public void setHoraentrega(String horaentrega) {
        this.horaentrega = horaentrega;
    }

    public void setId_ra(String id_ra) {
        this.id_ra = id_ra;
    }

    public void setNor(String nor) { this.nor = nor; }
}
