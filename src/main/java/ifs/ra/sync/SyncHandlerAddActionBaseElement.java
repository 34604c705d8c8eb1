/*
 * Builds an ADD request for the "Action" method that attaches a list of elements to an action
 * base, and reads back the id the server assigns. Callers set the reference, user, action base and
 * source values and fill the element list through the setters or the list getter;
 * fillRequestParams then copies them into the JSON body after the base class has added its own
 * keys. processJSON stores the returned result id in id, which stays 0 until a response is
 * processed.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.ActionBaseElement;

import java.util.ArrayList;

public class SyncHandlerAddActionBaseElement extends SyncHandler {
    private long ref_id             = 0;
    private long user_id            = 0;
    private long importer_id        = 0;
    private String description      = "";
    private long action_base_id		= 0;
    private int source 				= 0;
    /**
     * Shared by reference: the getter returns this same list and the setter replaces it without
     * copying, so whatever the caller has put in it when the request is built is what gets sent.
     */
    private ArrayList<ActionBaseElement> actionBaseElementList = new ArrayList<>();

    private long id = 0;

    public SyncHandlerAddActionBaseElement(Context aContext, SyncHandlerDelegate aDelegate) {
        super(aContext, aDelegate);
    }

    @Override
    protected String getMethod() {
        return "Action";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode root) {
        // The base keys go in first; since ObjectNode.put replaces an existing key, any name set
        // below wins over one the base class wrote.
        super.fillRequestParams(mapper, root);
        root.put("operation", "ADD");
        root.put("ref_id", getRefId());
        root.put("user_id", getUser_id());
        root.put("action_base_id", getAction_base_id());
        root.put("source", getSource());

        ArrayNode elements_array = mapper.createArrayNode();
        for (ActionBaseElement e : this.getActionBaseElementList()) {
            ObjectNode basic_elem = mapper.createObjectNode();
            basic_elem.put("id", e.getId());
            basic_elem.put("type", e.getType());
            basic_elem.put("units", e.getUnits());
            // importer_id is written only when positive, so an element with 0 or a negative value
            // goes out without that key rather than with a zero.
            if (e.getImporter_id() > 0)
                basic_elem.put("importer_id", e.getImporter_id());
            elements_array.add(basic_elem);
        }
        root.put("elements", elements_array);
    }

    @Override
    protected boolean processJSON(JsonNode root) {
        JsonNode result = root.get("result");
        // The new id is read from the nested result object, not from the top level of the
        // response.
        setId(longFromJSON("id", result));
        return true;
    }

    public ArrayList<ActionBaseElement> getActionBaseElementList() {
        return actionBaseElementList;
    }

    public long getAction_base_id() {
        return action_base_id;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public long getImporter_id() {
        return importer_id;
    }

    public long getRefId() {
        return ref_id;
    }

    public int getSource() {
        return source;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setActionBaseElementList(ArrayList<ActionBaseElement> actionBaseElementList) {
        this.actionBaseElementList = actionBaseElementList;
    }

    public void setAction_base_id(long action_base_id) {
        this.action_base_id = action_base_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImporter_id(long importer_id) {
        this.importer_id = importer_id;
    }

    public void setRefId(long ref_id) {
        this.ref_id = ref_id;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
