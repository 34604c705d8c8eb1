/*
 * Sends a GDPR "ADD_CLIENT_VEHICLE" request that registers a client, optionally a vehicle, and
 * consent choices, then reads back the new ids and the legal texts the server returns. All request
 * data sits in public fields set by the caller; fillRequestParams writes the client data in every
 * case, the vehicle data only when vehicle_data is positive, then extras and consent flags.
 * processJSON updates client_gdpr_id, client_id and company_name only for keys present in the
 * result, and rebuilds legal_texts, each with its options, from the items array.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.OpcionTextoLegal;
import ifs.ra.obj.TextoLegal;

import java.util.ArrayList;

public class SyncHandlerAddClientVehicleGDPR extends SyncHandler {
    public String nif = "";
    public String firstname = "";
    public String lastname = "";
    public String secondlastname = "";
    public String address = "";
    public String telephone = "";
    public String mobile = "";
    public String city = "";
    public String mail = "";
    public String postal_code = "";
    public String lang = "";
    public String state = "";
    public String country = "";
    public Long birthDate = 0L;
    public String numberFamilyMembers = "";

    public long country_id = 0;

    /**
     * Acts as the switch for the vehicle block: 0 or less leaves the vehicle keys out, but
     * vehicle_data itself is sent in both cases.
     */
    public int vehicle_data = 0;
    public String plate = "";
    public long brand_id = 0;
    public long model_id = 0;
    public String vin = "";
    public String color = "";
    public Long plate_date = 0L;
    public String motor_code = "";
    public Long warranty_end_date = 0L;

    public int type = 0;
    /**
     * No initializer, so it is 0 unless set; it is sent under branch_id.
     */
    public int company_id;
    /**
     * checkGroup, checkBrand and checkThirdParty are sent under the keys group, brand and
     * third_party.
     */
    public int checkGroup = 0;
    public int checkBrand = 0;
    public int checkThirdParty = 0;
    /**
     * Null unless set; Jackson writes a null String as a JSON null under department.
     */
    public String department;

    public int client_gdpr_id = 0;
    public int client_id = 0;
    private ArrayList<TextoLegal> legal_texts = new ArrayList<>();
    /**
     * Sent as an array of name, table and value objects; a new array is built per request so
     * entries are not duplicated.
     */
    public ArrayList<FieldDefinition> extras = new ArrayList<>();
    public String company_name = "";

    public SyncHandlerAddClientVehicleGDPR(Context aContext, SyncHandlerDelegate aDelegate) {
        super(aContext, aDelegate);
    }

    @Override
    protected String getMethod() {
        return "gdpr";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode root) {
        super.fillRequestParams(mapper, root);
        root.put("operation", "ADD_CLIENT_VEHICLE");
        root.put("vehicle_data", vehicle_data);
        root.put("nif", nif);
        root.put("firstname", firstname);
        root.put("lastname", lastname);
        root.put("secondlastname", secondlastname);
        root.put("address", address);
        root.put("telephone", telephone);
        root.put("mobile", mobile);
        root.put("city", city);
        root.put("mail", mail);
        root.put("postal_code", postal_code);
        root.put("lang", lang);
        root.put("state", state);
        root.put("country", country);
        root.put("birthdate", birthDate);
        root.put("number_family_members", numberFamilyMembers);
        root.put("country_id", country_id);

        if (this.vehicle_data > 0) {
            root.put("plate", plate);
            root.put("brand_id", brand_id);
            root.put("model_id", model_id);
            root.put("vin", vin);
            root.put("color", color);
            root.put("plate_date", plate_date);
            root.put("motor_code", motor_code);
            root.put("warranty_end_date", warranty_end_date);
        }

        ArrayNode extras_array = mapper.createArrayNode();
        for (FieldDefinition fd : this.extras) {
            ObjectNode basic_fd = mapper.createObjectNode();
            basic_fd.put("name", fd.getName());
            basic_fd.put("table", fd.getTable());
            basic_fd.put("value", fd.getValue());
            extras_array.add(basic_fd);
        }
        root.put("extras", extras_array);

        root.put("type", type);
        root.put("branch_id", company_id);
        root.put("department", department);
        root.put("group", checkGroup);
        root.put("brand", checkBrand);
        root.put("third_party", checkThirdParty);
    }

    @Override
    protected boolean processJSON(JsonNode root) {
        JsonNode result = root.get("result");

        // Each value is overwritten only if its key is present, so a missing key keeps the
        // previous value rather than resetting it.
        if (result.has("client_gdpr_id")) client_gdpr_id = intFromJSON("client_gdpr_id", result);
        if (result.has("client_id")) client_id = intFromJSON("client_id", result);
        if (result.has("branch_name")) company_name = stringFromJSON("branch_name", result);

        // Cleared before reading so a second response replaces the texts instead of appending;
        // with no items key the list ends empty.
        getLegalTexts().clear();
        if (result.has("items")) {
            for (JsonNode texto : result.get("items")) {
                TextoLegal txt = new TextoLegal();
                txt.setId(longFromJSON("id", texto));
                txt.setIdEmpresa(intFromJSON("branch_id", texto));
                txt.setTexto(stringFromJSON("text", texto));
                txt.setTipo(intFromJSON("type", texto));
                txt.setPosicion(intFromJSON("position", texto));
                txt.setOrden(intFromJSON("rank", texto));
                txt.setValores(stringFromJSON("values", texto));
                txt.setGdpr(intFromJSON("gdpr", texto));
                txt.setQuestion(stringFromJSON("question", texto));
                txt.setCheckAllOptions(intFromJSON("check_all_options", texto));
                txt.summary = stringFromJSON("summary", texto);
                // title is optional per text; when the key is absent setTitle is not called.
                if (texto.has("title"))
                    txt.setTitle(stringFromJSON("title", texto));
                // Options are cleared before filling, and a text without an options key ends with
                // none.
                txt.getOpciones().clear();
                if (texto.has("options")) {
                    for (JsonNode opcion : texto.get("options")) {
                        OpcionTextoLegal opt = new OpcionTextoLegal();
                        opt.setId(longFromJSON("id", opcion));
                        opt.setDescripcion(stringFromJSON("description", opcion));
                        txt.getOpciones().add(opt);
                    }
                }
                getLegalTexts().add(txt);
            }
        }

        return true;
    }

    public ArrayList<TextoLegal> getLegalTexts() {
        return legal_texts;
    }

    public void setLegalTexts(ArrayList<TextoLegal> legal_texts) {
        this.legal_texts = legal_texts;
    }
}
