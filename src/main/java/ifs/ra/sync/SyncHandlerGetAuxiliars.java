/*
 * Requests auxiliary catalogue data for one record and branch, and keeps the parsed reply in this
 * handler for later reads. fillRequestParams adds the id and branch_id that callers set beforehand
 * through setId and setId_empresa. processJSON then walks the reply's result object: each scalar
 * setting is overwritten only when its key is present, while each list is cleared and rebuilt from
 * its array. Three blocks of mandatory-field definitions are unescaped, reparsed and passed to
 * their own types' getFromJSON. Callers read the outcome through the getters and public fields
 * after processJSON has run; a scalar from an earlier reply survives a later reply that omits its
 * key.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Country;
import ifs.ra.obj.DeliveryMandatoryFields;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.GDPRMandatoryFields;
import ifs.ra.obj.MandatoryFields;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Section;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.TyreTreadDepth;
import ifs.ra.obj.User;
import ifs.ra.obj.Workshop;

import java.util.ArrayList;

public class SyncHandlerGetAuxiliars extends SyncHandler {

    /**
     * Sent as the request's id; stays an empty string unless setId is called before the request
     * parameters are built.
     */
    private String id = "";
    /**
     * Sent under the request key branch_id rather than under its own name.
     */
    private String id_empresa = "";
    private Integer bastidorws = 0;
    private Integer dms = 0;
    private String currency = "";
    private Integer agenda = 0;
    /**
     * Public and without accessors, unlike most neighbouring settings; processJSON assigns these
     * directly when their keys are present.
     */
    public String amazon_id = "", amazon_secret = "";
    private String amazonbucket = "";
    private Integer stock = 0;
    private String textolegal = "";
    /**
     * Defaults to 1 rather than 0, so a reply without ver_ofertas leaves it at 1.
     */
    private Integer ver_ofertas = 1;
    private Double iva = 0.0;
    private Double labour_tax = 0.0;
    private Double labour_tax_limit = 0.0;
    private String locale = "";
    private Integer type = 0;
    private String country = "";
    private Integer fer = 0;
    private Integer print = 0;
    private Integer sec_fuel_tank = 0;
    private Integer tyres_winter = 0;
    private Integer tyres_sand = 0;
    private Integer tyres_mud = 0;
    private Integer required_id = 0;
    private Integer sec_spare_tyre = 0;
    private Integer units_system = 0;
    private Double labour_tax_min = 0.0;
    private Integer gtestimate = 0;
    private Integer mp = 0;
    private Integer editable_kit_price = 0;
    /**
     * Defaults to 1, like ver_ofertas; every other Integer flag here starts at 0.
     */
    private Integer mandatory_signature = 1;
    private Integer demo = 0;
    /**
     * These public settings get no getters or setters and are written only inside processJSON.
     */
    public int product = 0;
    public int sms = 0;
    public int mandatory_actions = 0;
    public int tracking = 0;
    /**
     * Stored as short; processJSON narrows the parsed int with a cast, so out-of-range values
     * wrap, e.g. 65537 becomes 1.
     */
    public short capital_letters = 0;
    public short action_base = 0;
    public short renreria_signature = 0;

    /**
     * Each list below is cleared at the start of its block in processJSON, so it reflects only the
     * latest reply and is left empty when that reply lacks the key.
     */
    private ArrayList<Section> tipos_hoja = new ArrayList<Section>();
    private ArrayList<Brand> brand = new ArrayList<Brand>();
    private ArrayList<Country> countries = new ArrayList<Country>();
    private ArrayList<User> provadores = new ArrayList<User>();
    private ArrayList<AveriaTipo> tiposAveria = new ArrayList<AveriaTipo>();
    private ArrayList<MotivoRechazo> motivosRechazo = new ArrayList<MotivoRechazo>();
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<TyreBrand>();
    private ArrayList<TyreTreadDepth> tyreTreadDepths = new ArrayList<TyreTreadDepth>();
    private ArrayList<Workshop> workShops = new ArrayList<>();

    /**
     * Public and without accessors; filled from the mechanics array in the same way provadores is
     * filled from drivers.
     */
    public ArrayList<User> mechanics = new ArrayList<User>();

    /**
     * Null until a reply carries a mandatory_fields block that parses; a parse failure leaves the
     * previous value in place.
     */
    public MandatoryFields reception_mandatory_fields;
    public MandatoryFields extension_mandatory_fields;

    /**
     * Stays null until a gdpr_mandatory_fields block parses without error.
     */
    public GDPRMandatoryFields gdpr_mandatory_fields;

    /**
     * Stays null until a delivery_mandatory_fields block parses without error.
     */
    public DeliveryMandatoryFields delivery_mandatory_fields;

    /**
     * Adds no setup of its own; id and id_empresa must still be set before the request is sent.
     */
    public SyncHandlerGetAuxiliars(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected String getMethod() {
        return "getAuxiliars";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode) {

        super.fillRequestParams(mapper, rootNode);

        // The values come from the fields at call time, so setId and setId_empresa must be called
        // before this runs.
        rootNode.put("id", getId());
        rootNode.put("branch_id", getId_empresa());
    }

    @Override
    protected boolean processJSON(JsonNode rootNode) {

        boolean retorno = true;
        JsonNode resultNode = rootNode.get("result");

        // Assigned even when the key is absent, with whatever stringFromJSON yields in that case;
        // when the key is present, the next block overwrites it with the node's asText value.
        setTextolegal(stringFromJSON("textolegal", resultNode));

        if (resultNode.has("textolegal")) {
            setTextolegal(resultNode.get("textolegal").asText());
        }

        if (resultNode.has("bastidorws")) {
            setBastidorws(intFromJSON("bastidorws", resultNode));
        }

        if (resultNode.has("amazon_id")) {
            amazon_id = stringFromJSON("amazon_id", resultNode);
        }

        if (resultNode.has("amazon_secret")) {
            amazon_secret = stringFromJSON("amazon_secret", resultNode);
        }

        if (resultNode.has("amazon_bucket")) {
            setAmazonbucket(stringFromJSON("amazon_bucket", resultNode));
        }

        if (resultNode.has("amazon_endpoint")) {
            Globals.setvAmazonEndpoint(ctx, stringFromJSON("amazon_endpoint", resultNode));
        }

        if (resultNode.has("dms")) {
            setDms(intFromJSON("dms", resultNode));
        }

        if (resultNode.has("currency")) {
            setCurrency(stringFromJSON("currency", resultNode));
        }

        // Always forced to 1, whatever the reply contains.
        setAgenda(1);

        if (resultNode.has("stock")) {
            setStock(intFromJSON("stock", resultNode));
        }

        if (resultNode.has("ver_ofertas")) {
            setVerOfertas(intFromJSON("ver_ofertas", resultNode));
        }

        if (resultNode.has("iva")) {
            setIva(doubleFromJSON("iva", resultNode));
        }

        if (resultNode.has("locale")) {
            setLocale(stringFromJSON("locale", resultNode));
        }

        if (resultNode.has("country")) {
            setCountry(stringFromJSON("country", resultNode));
        }

        if (resultNode.has("fer")) {
            setFer(intFromJSON("fer", resultNode));
        }

        if (resultNode.has("print")) {
            setPrint(intFromJSON("print", resultNode));
        }

        if (resultNode.has("labour_tax")) {
            setLabourTax(doubleFromJSON("labour_tax", resultNode));
        }

        if (resultNode.has("labour_tax_limit")) {
            setLabourTaxLimit(doubleFromJSON("labour_tax_limit", resultNode));
        }

        // The reply key is labour_tax_min_limit, but the value is stored as labour_tax_min.
        if (resultNode.has("labour_tax_min_limit")) {
            setLabourTaxMin(doubleFromJSON("labour_tax_min_limit", resultNode));
        }

        if (resultNode.has("type")) {
            setType(intFromJSON("type", resultNode));
        }

        if (resultNode.has("sec_fuel_tank")) {
            setSecFuelTank(intFromJSON("sec_fuel_tank", resultNode));
        }

        if (resultNode.has("tyres_winter")) {
            setTyresWinter(intFromJSON("tyres_winter", resultNode));
        }

        if (resultNode.has("tyres_sand")) {
            setTyresSand(intFromJSON("tyres_sand", resultNode));
        }

        if (resultNode.has("tyres_mud")) {
            setTyresMud(intFromJSON("tyres_mud", resultNode));
        }

        if (resultNode.has("required_id")) {
            setRequiredId(intFromJSON("required_id", resultNode));
        }

        if (resultNode.has("sec_spare_tyre")) {
            setSecSpareTyre(intFromJSON("sec_spare_tyre", resultNode));
        }

        if (resultNode.has("units_system")) {
            setUnitsSystem(intFromJSON("units_system", resultNode));
        }

        // The reply spells this key gt_estimate, with an underscore the setter name does not have.
        if (resultNode.has("gt_estimate")) {
            setGTEstimate(intFromJSON("gt_estimate", resultNode));
        }

        if (resultNode.has("mp")) {
            setMP(intFromJSON("mp", resultNode));
        }

        if (resultNode.has("editable_kit_price")) {
            setEditableKitPrice(intFromJSON("editable_kit_price", resultNode));
        }

        if (resultNode.has("mandatory_signature")) {
            setMandatorySignature(intFromJSON("mandatory_signature", resultNode));
        }

        if (resultNode.has("demo")) {
            setDemo(intFromJSON("demo", resultNode));
        }

        if (resultNode.has("product")) {
            product = intFromJSON("product", resultNode);
        }

        if (resultNode.has("sms")) {
            sms = intFromJSON("sms", resultNode);
        }

        if (resultNode.has("mandatory_actions")) {
            mandatory_actions = intFromJSON("mandatory_actions", resultNode);
        }

        if (resultNode.has("tracking")) {
            tracking = intFromJSON("tracking", resultNode);
        }

        if (resultNode.has("capital_letters")) {
            capital_letters = (short) intFromJSON("capital_letters", resultNode);
        }
        if (resultNode.has("action_base")) {
            action_base = (short) intFromJSON("action_base", resultNode);
        }
        if (resultNode.has("renreria_signature")) {
            renreria_signature = (short) intFromJSON("renreria_signature", resultNode);
        }

        // Sections are rebuilt by clearing the list reached through the getter, so a list
        // installed with setTipos_hoja is emptied and refilled here.
        getTipos_hoja().clear();
        if (resultNode.has("sections")) {
            JsonNode tipohojaJSONArrayNode = resultNode.get("sections");
            for (JsonNode tiposHojaNode : tipohojaJSONArrayNode) {

                Section aux = new Section();

                aux.setDescription(stringFromJSON("section", tiposHojaNode));
                aux.setBranch_id(intFromJSON("branch_id", tiposHojaNode));
                // The section's id comes from section_id, while branch_id and type use their own
                // names.
                aux.setId(longFromJSON("section_id", tiposHojaNode));
                aux.setType(intFromJSON("type", tiposHojaNode));
                getTipos_hoja().add(aux);
            }
        }

        provadores.clear();
        if (resultNode.has("drivers")) {
            JsonNode driversJSONArrayNode = resultNode.get("drivers");
            for (JsonNode driveNode : driversJSONArrayNode) {
                // This local id shadows the request id field only inside the loop; the field is
                // not changed.
                Long id = longFromJSON("id", driveNode);
                // Drivers read their name from the key name, whereas mechanics below read it from
                // nombre.
                String nombre = stringFromJSON("name", driveNode);
                // The deleted flag arrives as text and is converted by Utils.parseJsonBoolean.
                Boolean deleted = Utils.parseJsonBoolean(stringFromJSON("deleted", driveNode));
                String deleted_date = stringFromJSON("deleted_date", driveNode);
                User user = new User(id, nombre, deleted, deleted_date);
                // Emptied before filling, so the user's branch list holds only the branches listed
                // in this reply.
                user.branches.clear();

                if (driveNode.has("branches")) {
                    JsonNode branchesJSONArrayNode = driveNode.get("branches");
                    for (JsonNode branchesNode : branchesJSONArrayNode) {
                        Long idB = longFromJSON("id", branchesNode);
                        String nombreB = stringFromJSON("name", branchesNode);
                        // Only the branch id and name come from the reply; the other Empresa
                        // values are fixed as empty strings and null.
                        Empresa emp = new Empresa(idB, nombreB, "", "", "", "", "", "", null);
                        user.branches.add(emp);
                    }
                }
                provadores.add(user);
            }
        }

        mechanics.clear();
        if (resultNode.has("mechanics")) {
            JsonNode driversJSONArrayNode = resultNode.get("mechanics");
            // Same construction as for drivers, except that the name key here is nombre.
            for (JsonNode driveNode : driversJSONArrayNode) {
                Long id = longFromJSON("id", driveNode);
                String nombre = stringFromJSON("nombre", driveNode);
                Boolean deleted = Utils.parseJsonBoolean(stringFromJSON("deleted", driveNode));
                String deleted_date = stringFromJSON("deleted_date", driveNode);
                User user = new User(id, nombre, deleted, deleted_date);
                user.branches.clear();

                if (driveNode.has("branches")) {
                    JsonNode branchesJSONArrayNode = driveNode.get("branches");
                    for (JsonNode branchesNode : branchesJSONArrayNode) {
                        Long idB = longFromJSON("id", branchesNode);
                        String nombreB = stringFromJSON("name", branchesNode);
                        Empresa emp = new Empresa(idB, nombreB, "", "", "", "", "", "", null);
                        user.branches.add(emp);
                    }
                }
                mechanics.add(user);
            }
        }

        getBrand().clear();
        if (resultNode.has("brand")) {
            JsonNode tipohojaJSONArrayNode = resultNode.get("brand");
            for (JsonNode tiposHojaNode : tipohojaJSONArrayNode) {

                // Each brand takes brand_id, brand and vehicle_type_id from its array element.
                Brand aux = new Brand(longFromJSON("brand_id", tiposHojaNode), stringFromJSON("brand", tiposHojaNode), intFromJSON("vehicle_type_id", tiposHojaNode));
                getBrand().add(aux);
            }
        }

        getCountries().clear();
        if (resultNode.has("countries")) {
            JsonNode paisesJSONArrayNode = resultNode.get("countries");
            for (JsonNode paisesNode : paisesJSONArrayNode) {

                // Each country is built from id, iso, country_name and nicename.
                Country aux = new Country(longFromJSON("id", paisesNode), stringFromJSON("iso", paisesNode),
                        stringFromJSON("country_name", paisesNode), stringFromJSON("nicename", paisesNode));
                getCountries().add(aux);
            }
        }

        getTiposAveria().clear();
        if (resultNode.has("action_type")) {
            JsonNode tipoAveriaJSONArrayNode = resultNode.get("action_type");
            // A blank entry with id 0, no charge false and an empty description is inserted before
            // the server's types, but only when action_type is present. With three server types
            // the list holds four, and the blank one is at index 0.
            AveriaTipo aux = new AveriaTipo();
            aux.setId(0);
            aux.setSincargo(false);
            aux.setDescription("");
            getTiposAveria().add(aux);
            for (JsonNode tiposAveriaNode : tipoAveriaJSONArrayNode) {
                aux = new AveriaTipo();
                aux.setId(intFromJSON("id", tiposAveriaNode));
                aux.setAccountType(intFromJSON("accounting_type", tiposAveriaNode));
                // Only the value 1 marks a type as no-charge; 0, 2 or any other number gives
                // false.
                aux.setSincargo(intFromJSON("nocharge", tiposAveriaNode) == 1);
                aux.setDescription(stringFromJSON("description", tiposAveriaNode));
                getTiposAveria().add(aux);
            }
        }

        getMotivosRechazo().clear();
        if (resultNode.has("rejection_reason")) {
            JsonNode motivosRechazoJSONArrayNode = resultNode.get("rejection_reason");
            for (JsonNode motivoRechazo : motivosRechazoJSONArrayNode) {

                MotivoRechazo aux = new MotivoRechazo();
                aux.setId(intFromJSON("id", motivoRechazo));
                aux.setDescription(stringFromJSON("description", motivoRechazo));
                // The deleted value is kept as the raw int rather than converted to a boolean.
                aux.setDeleted(intFromJSON("deleted", motivoRechazo));
                getMotivosRechazo().add(aux);
            }
        }

        getTyreBrands().clear();
        if (resultNode.has("tyre_brands")) {
            JsonNode tyreBrandsJSONArrayNode = resultNode.get("tyre_brands");
            // As with fault types, an empty brand is placed first, so two brands in the reply give
            // a list of three.
            getTyreBrands().add(new TyreBrand(""));
            for (JsonNode tyreBrand : tyreBrandsJSONArrayNode) {
                getTyreBrands().add(new TyreBrand(stringFromJSON("brand", tyreBrand)));
            }
        }

        getTyreTreadDepths().clear();
        if (resultNode.has("tyre_tread_depth")) {
            JsonNode tyreTreadDepthJSONArrayNode = resultNode.get("tyre_tread_depth");
            // tyre_tread_depth is an object whose values array holds the entries; without values
            // the list stays empty even when the key is present.
            if (tyreTreadDepthJSONArrayNode.has("values")) {
                JsonNode values = tyreTreadDepthJSONArrayNode.get("values");
                for (JsonNode value : values) {
                    TyreTreadDepth treadDepth = new TyreTreadDepth();
                    treadDepth.setId(longFromJSON("id", value));
                    String tag = stringFromJSON("tag", value);
                    // Tag and units are read into locals first and then set on the object; the
                    // thresholds below follow the same per-field pattern.
                    int units = intFromJSON("units", value);
                    treadDepth.setTag(tag);
                    treadDepth.setUnits(units);
                    treadDepth.setType(intFromJSON("type", value));
                    treadDepth.setOrangeMin(doubleFromJSON("orange_min", value));
                    treadDepth.setGreenMin(doubleFromJSON("green_min", value));
                    treadDepth.setRedAvg(doubleFromJSON("red_avg", value));
                    treadDepth.setOrangeAvg(doubleFromJSON("orange_avg", value));
                    treadDepth.setGreenAvg(doubleFromJSON("green_avg", value));
                    treadDepth.setVehicleTypeId(longFromJSON("vehicle_type_id", value));
                    getTyreTreadDepths().add(treadDepth);
                }
            }
        }

        getWorkShops().clear();
        if (resultNode.has("workshops")) {
            JsonNode workshopsJSONArrayNode = resultNode.get("workshops");
            for (JsonNode workshopNode : workshopsJSONArrayNode) {
                Workshop workshop = new Workshop();
                // Each workshop takes id, code and name from its array element.
                workshop.setId(longFromJSON("id", workshopNode));
                workshop.setCode(stringFromJSON("code", workshopNode));
                workshop.setName(stringFromJSON("name", workshopNode));
                getWorkShops().add(workshop);
            }
        }

        // The mandatory field blocks may arrive as escaped JSON strings; unescape before parsing
        if (resultNode.has("mandatory_fields")) {
            JsonNode mandatoryFieldsJSONArrayNode = resultNode.get("mandatory_fields");
            try {
                ObjectMapper mapper = new ObjectMapper();
                // The node is turned back into text, the quote before each opening brace and every
                // backslash are removed, and the result is parsed again, so values sent as escaped
                // JSON strings can be read as objects.
                JsonNode mandatoryFieldsNode = mapper.readTree(mandatoryFieldsJSONArrayNode.toString().replace("\"{", "{").replace("\\", ""));
                if (mandatoryFieldsNode.has("reception_mandatory_fields")) {
                    String reception_mandatory_fieldsString = mandatoryFieldsNode.get("reception_mandatory_fields").toString();
                    // The inner node goes back to text because
                    // MandatoryFields.Companion.getFromJSON takes a string.
                    reception_mandatory_fields = MandatoryFields.Companion.getFromJSON(reception_mandatory_fieldsString);
                }
                if (mandatoryFieldsNode.has("extension_mandatory_fields")) {
                    String extension_mandatory_fieldsString = mandatoryFieldsNode.get("extension_mandatory_fields").toString();
                    extension_mandatory_fields = MandatoryFields.Companion.getFromJSON(extension_mandatory_fieldsString);
                }
            } catch (Exception e) {
                // Any exception is swallowed, so a block that fails to parse leaves both
                // mandatory-field references as they were.
                e.getMessage();
            }
        }

        if (resultNode.has("gdpr_mandatory_fields")) {
            JsonNode gdprMandatoryFieldsJSONArrayNode = resultNode.get("gdpr_mandatory_fields");
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Uses the same unescaping as the mandatory_fields block, and then expects a
                // nested key with the same name inside the reparsed node.
                JsonNode gdprMandatoryFieldsNode = mapper.readTree(gdprMandatoryFieldsJSONArrayNode.toString().replace("\"{", "{").replace("\\", ""));
                if (gdprMandatoryFieldsNode.has("gdpr_mandatory_fields")) {
                    String gdpr_mandatory_fieldsString = gdprMandatoryFieldsNode.get("gdpr_mandatory_fields").toString();
                    // On any exception gdpr_mandatory_fields keeps its previous value, or null on
                    // the first reply.
                    gdpr_mandatory_fields = GDPRMandatoryFields.Companion.getFromJSON(gdpr_mandatory_fieldsString);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        if (resultNode.has("delivery_mandatory_fields")) {
            JsonNode disDeliveryMandatoryFieldsJSONArrayNode = resultNode.get("delivery_mandatory_fields");
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Uses the same unescaping and nested-key lookup as the GDPR block.
                JsonNode disDeliveryMandatoryFieldsNode = mapper.readTree(disDeliveryMandatoryFieldsJSONArrayNode.toString().replace("\"{", "{").replace("\\", ""));
                if (disDeliveryMandatoryFieldsNode.has("delivery_mandatory_fields")) {
                    String delivery_mandatory_fieldsString = disDeliveryMandatoryFieldsNode.get("delivery_mandatory_fields").toString();
                    // An exception leaves delivery_mandatory_fields as it was, null if no earlier
                    // reply set it.
                    delivery_mandatory_fields = DeliveryMandatoryFields.Companion.getFromJSON(delivery_mandatory_fieldsString);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return retorno;
    }

    public Integer getAgenda() {
        return agenda;
    }

    public String getAmazonbucket() {
        return amazonbucket;
    }

    public Integer getBastidorws() {
        return bastidorws;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers are cleared by the next
     * processJSON.
     */
    public ArrayList<Brand> getBrand() {
        return brand;
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getDemo() {
        return demo;
    }

    public Integer getDms() {
        return dms;
    }

    public Integer getEditableKitPrice() {
        return editable_kit_price;
    }

    public Integer getFer() {
        return fer;
    }

    public Integer getGTEstimate() {
        return gtestimate;
    }

    public String getId() {
        return id;
    }

    public String getId_empresa() {
        return id_empresa;
    }

    public Double getIva() {
        return iva;
    }

    public Double getLabourTax() {
        return labour_tax;
    }

    public Double getLabourTaxLimit() {
        return labour_tax_limit;
    }

    public Double getLabourTaxMin() {
        return labour_tax_min;
    }

    public String getLocale() {
        return locale;
    }

    public Integer getMP() {
        return mp;
    }

    public Integer getMandatorySignature() {
        return mandatory_signature;
    }

    public ArrayList<MotivoRechazo> getMotivosRechazo() {
        return motivosRechazo;
    }

    public Integer getPrint() {
        return print;
    }

    /**
     * Holds the users parsed from the drivers array, each with its own branch list.
     */
    public ArrayList<User> getProvadores() {
        return provadores;
    }

    public Integer getRequiredId() {
        return required_id;
    }

    public Integer getSecFuelTank() {
        return sec_fuel_tank;
    }

    public Integer getSecSpareTyre() {
        return sec_spare_tyre;
    }

    public Integer getStock() {
        return stock;
    }

    public String getTextolegal() {
        return textolegal;
    }

    /**
     * When action_type was present, index 0 is the blank placeholder entry.
     */
    public ArrayList<AveriaTipo> getTiposAveria() {
        return tiposAveria;
    }

    public ArrayList<Section> getTipos_hoja() {
        return tipos_hoja;
    }

    public Integer getType() {
        return type;
    }

    /**
     * When tyre_brands was present, index 0 is the empty-brand placeholder.
     */
    public ArrayList<TyreBrand> getTyreBrands() {
        return tyreBrands;
    }

    public ArrayList<TyreTreadDepth> getTyreTreadDepths() {
        return tyreTreadDepths;
    }

    public Integer getTyresMud() {
        return tyres_mud;
    }

    public Integer getTyresSand() {
        return tyres_sand;
    }

    public Integer getTyresWinter() {
        return tyres_winter;
    }

    public Integer getUnitsSystem() {
        return units_system;
    }

    public Integer getVerOfertas() {
        return ver_ofertas;
    }

    public ArrayList<Workshop> getWorkShops() {
        return workShops;
    }

    public void setAgenda(Integer agenda) {
        this.agenda = agenda;
    }

    public void setAmazonbucket(String amazonbucket) {
        this.amazonbucket = amazonbucket;
    }

    public void setBastidorws(Integer bastidorws) {
        this.bastidorws = bastidorws;
    }

    /**
     * Replaces the list reference; processJSON later clears and refills whichever list is
     * installed here, so the caller's list is changed in place.
     */
    public void setBrand(ArrayList<Brand> brand) {
        this.brand = brand;
    }

    public void setCountries(ArrayList<Country> countries) {
        this.countries = countries;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDemo(Integer demo) {
        this.demo = demo;
    }

    public void setDms(Integer dms) {
        this.dms = dms;
    }

    public void setEditableKitPrice(Integer editable_kit_price) {
        this.editable_kit_price = editable_kit_price;
    }

    public void setFer(Integer fer) {
        this.fer = fer;
    }

    public void setGTEstimate(Integer gtestimate) {
        this.gtestimate = gtestimate;
    }

    /**
     * Must be called before the request is built, because fillRequestParams reads this field then.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Supplies the request's branch_id value and, like setId, must be called before sending.
     */
    public void setId_empresa(String id_empresa) {
        this.id_empresa = id_empresa;
    }

    public void setIva(Double iva) {
        this.iva = iva;
    }

    public void setLabourTax(Double labour_tax) {
        this.labour_tax = labour_tax;
    }

    public void setLabourTaxLimit(Double labour_tax_limit) {
        this.labour_tax_limit = labour_tax_limit;
    }

    public void setLabourTaxMin(Double labour_tax_min) {
        this.labour_tax_min = labour_tax_min;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMP(Integer mp) {
        this.mp = mp;
    }

    public void setMandatorySignature(Integer mandatory_signature) {
        this.mandatory_signature = mandatory_signature;
    }

    public void setMotivosRechazo(ArrayList<MotivoRechazo> motivosRechazo) {
        this.motivosRechazo = motivosRechazo;
    }

    public void setPrint(Integer print) {
        this.print = print;
    }

    /**
     * The list installed here is cleared and refilled from drivers by the next processJSON.
     */
    public void setProvadores(ArrayList<User> provadores) {
        this.provadores = provadores;
    }

    public void setRequiredId(Integer required_id) {
        this.required_id = required_id;
    }

    public void setSecFuelTank(Integer sec_fuel_tank) {
        this.sec_fuel_tank = sec_fuel_tank;
    }

    public void setSecSpareTyre(Integer sec_spare_tyre) {
        this.sec_spare_tyre = sec_spare_tyre;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public void setTextolegal(String textolegal) {
        this.textolegal = textolegal;
    }

    /**
     * The installed list is cleared by processJSON and gains the blank placeholder again when
     * action_type is present.
     */
    public void setTiposAveria(ArrayList<AveriaTipo> tiposAveria) {
        this.tiposAveria = tiposAveria;
    }

    public void setTipos_hoja(ArrayList<Section> tipos_hoja) {
        this.tipos_hoja = tipos_hoja;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setTyreBrands(ArrayList<TyreBrand> tyreBrands) {
        this.tyreBrands = tyreBrands;
    }

    /**
     * The installed list is cleared by processJSON even when the reply carries no values array.
     */
    public void setTyreTreadDepths(ArrayList<TyreTreadDepth> tyreTreadDepths) {
        this.tyreTreadDepths = tyreTreadDepths;
    }

    public void setTyresMud(Integer tyres_mud) {
        this.tyres_mud = tyres_mud;
    }

    public void setTyresSand(Integer tyres_sand) {
        this.tyres_sand = tyres_sand;
    }

    public void setTyresWinter(Integer tyres_winter) {
        this.tyres_winter = tyres_winter;
    }

    public void setUnitsSystem(Integer units_system) {
        this.units_system = units_system;
    }

    public void setVerOfertas(Integer ver_ofertas) {
        this.ver_ofertas = ver_ofertas;
    }

    /**
     * The list installed here is emptied at the start of the next processJSON and refilled only if
     * the reply has workshops.
     */
    public void setWorkShops(ArrayList<Workshop> workShops) {
        this.workShops = workShops;
    }
}
