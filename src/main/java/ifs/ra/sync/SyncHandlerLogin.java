/*
 * Performs the login exchange on top of SyncHandler: callers set credentials and device values
 * through the setters, fillRequestParams copies them into the request parameters, and processJSON
 * reads the response's result object back into dozens of fields, lists and several Globals values.
 * Flags read without a has() check are overwritten on every response, while those guarded by has()
 * keep their constructor default, or the value from an earlier parse, when the key is missing.
 * Branches, field definitions, DMS sections, client types and webhook syncs live in lists that are
 * cleared and rebuilt on each parse, and the getters hand out those same list objects.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Globals;
import ifs.ra.obj.DmsClientType;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.Section;
import ifs.ra.obj.WebhookSync;

import java.util.ArrayList;

/**
 * Subclass of SyncHandler that supplies the request parameters, the response parsing and the
 * method name for login; the flag fields mirror response keys and are either public or reached
 * through getters and setters.
 */
public class SyncHandlerLogin extends SyncHandler
{

    /**
     * Public lists that processJSON clears and refills in place, so a reference taken before a
     * parse sees the new contents after it.
     */
    public ArrayList<DmsClientType> dms_client_types;
    public ArrayList<WebhookSync> webhook_syncs;
    private String username;
    private String password;
    private String account;
    private String device_token;
    private String message_code;
    private String nombre;
    private String mail;
    private String language;
    private String nfc;
    /**
     * Public and sent unchanged as fingerprint_message; there is no getter or setter, so callers
     * assign it directly before the request is built.
     */
    public String fingerprint_message;
    private String device_data;
    private String host;
    private String id;
    private String validationKey;
    /**
     * The boxed role fields start at 0 in the constructor and are replaced by whatever intFromJSON
     * returns for role, secondary_role and auto_reception.
     */
    private Integer role;
    private Integer secondary_role;
    private Integer auto_recepcion;

    private ArrayList<Empresa> empreses;

    /**
     * Three lists built the same way from the client_definitions, plate_definitions and
     * or_definitions arrays, one FieldDefinition per array entry.
     */
    private ArrayList<FieldDefinition> client_definitions;
    private ArrayList<FieldDefinition> plate_definitions;
    private ArrayList<FieldDefinition> or_definitions;

    private ArrayList<Section> dms_sections;

    private Integer polls;

    private int commercial_notifications;

    private int lot_2;

    private int show_all_receptions;

    private int discount;

    private int max_discount;

    /**
     * Filled from the sections key without a has() check, while section_type reads the same key
     * only when it is present, so with the key missing sections takes whatever intFromJSON yields
     * and section_type keeps its previous value.
     */
    public int sections;

    public int tracking;

    public int vehicle_clients;

    public int dat;

    public int gdpr;

    public String user_color;

    public String user_logo;

    public String user_text_color;

    public String user_secondary_color;

    public int mechanic_kit_privilege;

    public String color;

    public String secondary_color;

    public int test_driver;

    public int pps;

    public String slot_duration;

    /**
     * Null until a response carrying start_time is parsed; start_time and end_time are read
     * through intFromJSONNull rather than intFromJSON.
     */
    public Integer start_time;

    public Integer end_time;

    public Integer planning;

    public int type;

    public int dms;

    /**
     * The short fields are read as int and narrowed with a cast, so a value outside -32768..32767
     * wraps: 40000 becomes 40000 - 65536 = -25536.
     */
    public short warehouse_requests;

    public int gdpr_api_type;

    public int branch_logo;

    public int section_type;

    public int rentacar;

    public short validate_action;

    public String dms_type;
    public short block_workfile_done;

    public String user_dms_id;

    public short extension_from_scratch;

    public short discounts;

    public short user_incentive;

    public short payment_provider;

    public short replacement_vehicle;

    public short showAllReparationsVisibility;

    public short orGenerator;

    public short capital_letters_code;

    public short ocw_active;

    public short vehicle_mandatory_vin;

    public short carool;

    public short wyz;

    /**
     * Set by the constructor and passed to the Globals setters for nfc and ilexius_active during
     * parsing.
     */
    private Context context;

    /**
     * Written only by setNotificationToken and sent as notification_token; there is no getter.
     */
    private String notificationToken;

    /**
     * Sets every field to a default before any response exists: most strings to empty, most flags
     * to 0, lists to new empty lists, start_time and end_time to null. A default of 1 survives a
     * parse only for keys read under has(), such as replacement_vehicle and show_all_visibility;
     * show_all, discount and mechanic_kit_privilege are overwritten on every parse.
     */
    public SyncHandlerLogin(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);


        this.username = "";
        this.password = "";
        this.account = "";
        this.device_token = "";
        this.message_code = "";
        this.nombre = "";
        this.mail = "";
        this.role = 0;
        this.secondary_role = 0;
        this.auto_recepcion = 0;
        this.language = "";
        this.nfc = "";
        this.fingerprint_message = "";
        this.device_data = "";
        this.host = "";
        this.id = "";
        this.validationKey = "";
        this.client_definitions = new ArrayList<>();
        this.plate_definitions = new ArrayList<>();
        this.or_definitions = new ArrayList<>();
        this.dms_sections = new ArrayList<>();
        this.dms_client_types = new ArrayList<>();
        this.webhook_syncs = new ArrayList<>();
        this.context = null;
        this.polls = 0;
        this.commercial_notifications = 0;
        this.lot_2 = 0;
        this.show_all_receptions = 1;
        this.discount = 1;
        this.max_discount = 0;
        this.sections = 0;
        this.tracking = 0;
        this.vehicle_clients = 0;
        this.dat = 0;
        this.gdpr = 0;
        this.user_color = "";
        this.user_logo = "";
        this.user_text_color = "";
        this.user_secondary_color = "";
        this.mechanic_kit_privilege = 1;
        this.color = "";
        this.secondary_color = "";
        this.test_driver = 0;
        this.pps = 0;
        this.slot_duration = "";
        this.start_time = null;
        this.end_time = null;
        this.planning = 0;
        this.type = 0;
        this.dms = 0;
        this.warehouse_requests = 0;
        this.gdpr_api_type = 0;
        this.branch_logo = 0;
        this.section_type = 0;
        this.rentacar = 0;
        this.validate_action = 0;
        this.dms_type = "";
        this.block_workfile_done = 0;
        this.user_dms_id = "";
        this.extension_from_scratch = 0;
        this.discounts = 0;
        this.user_incentive = 0;
        this.payment_provider = 0;
        this.replacement_vehicle = 1;
        this.showAllReparationsVisibility = 1;
        this.orGenerator = 0;
        this.capital_letters_code = 0;
        this.ocw_active = 0;
        this.vehicle_mandatory_vin = 0;
        this.carool = 0;
        this.wyz = 0;
        this.notificationToken = "";

        // The stored context is the one processJSON hands to the Globals setters.
        this.context = context;

        empreses = new ArrayList<>();

        // Set once here; nothing in this class changes it afterwards.
        setReplaceAddSymbols(false);

    }


    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params)
    {
        // The base parameters are written first, so any key below that the base also writes is
        // replaced, because ObjectNode.put overwrites an existing field.
        super.fillRequestParams(mapper, params);



        // Credentials and device values come from the setters and default to empty strings, so an
        // unset value is sent as "" rather than left out.
        params.put("nfc", getNfc());
        params.put("user", getUsername());
        params.put("password", getPassword());
        params.put("account", getAccount());
        params.put("device_token", getDevice_token());
        params.put("fingerprint_message", fingerprint_message);
        params.put("device_data", getDevice_data());
        params.put("notification_token", notificationToken);
    }


    @Override
    protected boolean processJSON(JsonNode json)
    {

        // Every value below is read from the result object of the response; the top-level json is
        // consulted for nothing else.
        JsonNode result = json.get("result");

        // Tests the nfc value already stored in Globals before the next line replaces it, so the
        // username is taken from the response only when a non-empty value was stored; otherwise
        // the username set by the caller is kept.
        if (Globals.getvtoken_Nfc().compareTo("") != 0)
            setUsername(stringFromJSON("user", result));

        // Overwrites the stored nfc with the response value on every parse; swapping this with the
        // check above would make the check test the new value.
        Globals.setvtoken_Nfc(context, stringFromJSON("nfc", result));

        // From here through country each key is read without a has() check, so each parse
        // overwrites the previous value with whatever the helper returns, even when the key is
        // absent.
        setHost(stringFromJSON("host", result));

        setId(stringFromJSON("id", result));

        // The same id is copied to Globals.id_receptor_final, so both hold the value from the
        // latest response.
        Globals.id_receptor_final = stringFromJSON("id", result);

        // Persisted through Globals with the context; this handler has no field for it.
        Globals.setIlexius_active(context, intFromJSON("ilexius_active", result));

        setMessage_code(stringFromJSON("message", result));

        setValidationKey(stringFromJSON("validation_key", result));

        setNombre(stringFromJSON("nombre", result));

        setMail(stringFromJSON("mail", result));

        setRole(intFromJSON("role", result));

        setSecondaryRole(intFromJSON("secondary_role", result));

        // Read a second time into Globals.secondary_role, so the handler field and the global
        // agree after each parse.
        Globals.secondary_role = intFromJSON("secondary_role", result);

        setAutoRecepcion(intFromJSON("auto_reception", result));

        setLanguage(stringFromJSON("language", result));

        setPolls(intFromJSON("polls", result));

        setCommercialNotifications(intFromJSON("commercial_notifications", result));

        // The show_all key fills show_all_receptions, which the getter and setter expose under the
        // name ShowAllSchedules.
        setShowAllSchedules(intFromJSON("show_all", result));

        setDiscount(intFromJSON("discount", result));

        setMaxDiscount(intFromJSON("max_discount", result));

        sections = intFromJSON("sections", result);

        tracking = intFromJSON("tracking", result);

        mechanic_kit_privilege = intFromJSON("mechanic_kit_privilege", result);

        color = stringFromJSON("color", result);

        secondary_color = stringFromJSON("secondary_color", result);

        test_driver = intFromJSON("test_driver", result);

        pps = intFromJSON("pps", result);

        validate_action = (short) intFromJSON("validate_action", result);

        // Country goes straight to Globals and has no field on this handler.
        Globals.country = stringFromJSON("country", result);

        // From here on each key is read only when present; a missing key leaves the field at its
        // constructor default or at the value from an earlier parse by this same handler.
        if(result.has("vehicle_clients"))
            vehicle_clients = intFromJSON("vehicle_clients", result);

        if(result.has("dat"))
            dat = intFromJSON("dat", result);

        if(result.has("gdpr"))
            gdpr = intFromJSON("gdpr", result);

        if(result.has("user_color"))
            user_color = stringFromJSON("user_color", result);

        if(result.has("user_logo"))
            user_logo = stringFromJSON("user_logo", result);

        if(result.has("user_text_color"))
            user_text_color = stringFromJSON("user_text_color", result);

        if(result.has("user_secondary_color"))
            user_secondary_color = stringFromJSON("user_secondary_color", result);

        if(result.has("slot_duration"))
            slot_duration = stringFromJSON("slot_duration", result);

        if(result.has("start_time"))
            start_time = intFromJSONNull("start_time", result);

        if(result.has("end_time"))
            end_time = intFromJSONNull("end_time", result);

        if(result.has("planning"))
            planning = intFromJSON("planning", result);

        if(result.has("type"))
            type = intFromJSON("type", result);

        if(result.has("dms"))
            dms = intFromJSON("dms", result);

        if(result.has("warehouse_requests"))
            warehouse_requests = (short) intFromJSON("warehouse_requests", result);

        if(result.has("gdpr_api_type"))
            gdpr_api_type = intFromJSON("gdpr_api_type", result);

        if(result.has("branch_logo"))
            branch_logo = intFromJSON("branch_logo", result);

        if(result.has("sections"))
            section_type = intFromJSON("sections", result);

        if(result.has("rentacar"))
            rentacar = intFromJSON("rentacar", result);

        if(result.has("dms_type"))
            dms_type = stringFromJSON("dms_type", result);

        if(result.has("block_workfile_done"))
            block_workfile_done = (short) intFromJSON("block_workfile_done", result);

        if(result.has("extension_from_scratch"))
            extension_from_scratch = (short) intFromJSON("extension_from_scratch", result);

        if(result.has("discounts"))
            discounts = (short) intFromJSON("discounts", result);

        if (result.has("user_incentive"))
            user_incentive = (short) intFromJSON("user_incentive", result);

        if (result.has("user_dms_id"))
            user_dms_id = stringFromJSON("user_dms_id", result);

        // The response key payment fills payment_provider.
        if (result.has("payment"))
            payment_provider = (short) intFromJSON("payment", result);

        if (result.has("replacement_vehicle"))
            replacement_vehicle = (short) intFromJSON("replacement_vehicle", result);

        // show_all_visibility fills showAllReparationsVisibility and or_generator fills
        // orGenerator; the default of 1 for the former stands when its key is missing.
        if (result.has("show_all_visibility"))
            showAllReparationsVisibility = (short) intFromJSON("show_all_visibility", result);

        if (result.has("or_generator"))
            orGenerator = (short) intFromJSON("or_generator", result);

        if (result.has("capital_letters_code"))
            capital_letters_code = (short) intFromJSON("capital_letters_code", result);

        if (result.has("vehicle_mandatory_vin"))
            vehicle_mandatory_vin = (short) intFromJSON("vehicle_mandatory_vin", result);

        if(result.has("carool"))
        	carool = (short) intFromJSON("carool", result);

        if (result.has("ocw_active"))
            ocw_active = (short) intFromJSON("ocw_active", result);

        if(result.has("wyz"))
            wyz = (short) intFromJSON("wyz", result);

        // The branch list is emptied before checking for items, so a response without items leaves
        // it empty rather than holding the previous branches; every list below follows the same
        // clear-then-fill pattern.
        empreses.clear();

        if (result.has("items"))
        {
            for (JsonNode i : result.get("items"))
            {
                Long stiren = longFromJSON("branch_id", i);
                String nomemp = stringFromJSON("nomemp", i);
                String poblaemp = stringFromJSON("poblaemp", i);
                String cpemp = stringFromJSON("cpemp", i);
                String telemp = stringFromJSON("telemp", i);
                String proemp = stringFromJSON("proemp", i);
                String codineemp = stringFromJSON("codineemp", i);
                String direemp = stringFromJSON("direemp", i);

                // Each item becomes one Empresa built from branch_id and the seven string fields
                // nomemp through direemp, with null for the last constructor argument.
                Empresa empresa = new Empresa(stiren, nomemp, poblaemp, cpemp, telemp, proemp, codineemp, direemp, null);

                // The remaining branch values are set after construction; default_workshop_id is
                // read without a check, while brand_id, workfile_types and official_brands are
                // applied only when present.
                empresa.setCifemp(stringFromJSON("cif_empresa", i));

                empresa.setWebEmp(stringFromJSON("web_empresa", i));

                empresa.setTimetable(stringFromJSON("timetable", i));

                empresa.setBranchLogo(stringFromJSON("branch_logo", i));

                empresa.setDmsId(stringFromJSON("dms_id", i));

                empresa.setDefault_workshop_id(intFromJSON("default_workshop_id", i));

                if (i.has("brand_id"))
                    empresa.setBrandId(intFromJSON("brand_id", i));

                if (i.has("workfile_types")) {

                    // The array is fetched once to size the int array and again to iterate it,
                    // giving exactly one slot per element.
                    int[] workfile_types = new int[arrayFromJSON("workfile_types", i).size()];

                    int j2 = 0;

                    for (JsonNode i2 : arrayFromJSON("workfile_types", i)) {

                        // Jackson's asInt(default) returns the element's own value when it is a
                        // number or numeric string and the default for objects, so both shapes are
                        // accepted: [3, {"type": 5}] gives {3, 5}; the default is computed for
                        // every element, numeric ones included.
                        workfile_types[j2] = i2.asInt(intFromJSON("type", i2));

                        j2++;

                    }

                    empresa.setWorkfileTypes(workfile_types);

                }

                if (i.has("official_brands")) {

                    int[] official_brands = new int[arrayFromJSON("official_brands", i).size()];

                    int j2 = 0;

                    for (JsonNode i2 : arrayFromJSON("official_brands", i)) {

                        // Same scheme as workfile_types with brand_id as the fallback key: [7,
                        // {"brand_id": 9}] yields {7, 9}.
                        official_brands[j2] = i2.asInt(intFromJSON("brand_id", i2));

                        j2++;

                    }

                    empresa.setOfficialBrands(official_brands);

                }

                // Added through getEmpreses(), so the branch goes into whatever list is current,
                // including one installed by setEmpreses.
                getEmpreses().add(empresa);
            }

        }

        client_definitions.clear();
        if (result.has("client_definitions"))
        {
            for (JsonNode i : result.get("client_definitions"))
            {
                // The three definition loops differ only in source key and target list, so the
                // three definition kinds share one field mapping.
                FieldDefinition de = new FieldDefinition();

                de.setName(stringFromJSON("name", i));
                de.setLength(intFromJSON("length", i));
                // req and extra become booleans by equality with 1, so only 1 sets them; 0, 2 or
                // any other number gives false.
                de.setRequired(intFromJSON("req", i) == 1);
                de.setExtra(intFromJSON("extra", i) == 1);
                de.setLink(stringFromJSON("link", i));
                de.setProps(stringFromJSON("props", i));
                de.setTable(stringFromJSON("table", i));
                de.setLabel(stringFromJSON("label", i));
                // type is assigned to the field directly; no setter is used for it.
                de.type = stringFromJSON("type", i);

                client_definitions.add(de);
            }
        }

        plate_definitions.clear();
        if (result.has("plate_definitions"))
        {
            for (JsonNode i : result.get("plate_definitions"))
            {
                FieldDefinition de = new FieldDefinition();

                de.setName(stringFromJSON("name", i));
                de.setLength(intFromJSON("length", i));
                de.setRequired(intFromJSON("req", i) == 1);
                de.setExtra(intFromJSON("extra", i) == 1);
                de.setLink(stringFromJSON("link", i));
                de.setProps(stringFromJSON("props", i));
                de.setTable(stringFromJSON("table", i));
                de.setLabel(stringFromJSON("label", i));
                de.type = stringFromJSON("type", i);

                plate_definitions.add(de);
            }
        }

        or_definitions.clear();
        if (result.has("or_definitions"))
        {
            for (JsonNode i : result.get("or_definitions"))
            {
                FieldDefinition de = new FieldDefinition();

                de.setName(stringFromJSON("name", i));
                de.setLength(intFromJSON("length", i));
                de.setRequired(intFromJSON("req", i) == 1);
                de.setExtra(intFromJSON("extra", i) == 1);
                de.setLink(stringFromJSON("link", i));
                de.setProps(stringFromJSON("props", i));
                de.setTable(stringFromJSON("table", i));
                de.setLabel(stringFromJSON("label", i));
                de.type = stringFromJSON("type", i);

                or_definitions.add(de);
            }
        }

        dms_sections.clear();
        if (result.has("dms_sections"))
        {
            for (JsonNode i : result.get("dms_sections"))
            {
                Section se = new Section();

                // A DMS section takes its name from the description key and its link from link.
                se.setName(stringFromJSON("description", i));
                se.setLink(stringFromJSON("link", i));

                dms_sections.add(se);
            }
        }

        dms_client_types.clear();
        if (result.has("dms_client_types"))
        {
            for (JsonNode i : result.get("dms_client_types"))
            {
                DmsClientType ct = new DmsClientType();

                // Client types carry only a name, taken from description.
                ct.setName(stringFromJSON("description", i));

                dms_client_types.add(ct);
            }
        }

        webhook_syncs.clear();
        // The response key is webhooks_sync while the list is webhook_syncs; each entry keeps
        // controller, operation and value as strings.
        if (result.has("webhooks_sync"))
        {
            for (JsonNode i : result.get("webhooks_sync"))
            {
                WebhookSync s = new WebhookSync();

                s.setController(stringFromJSON("controller", i));
                s.setOperation(stringFromJSON("operation", i));
                s.setValue(stringFromJSON("value", i));

                webhook_syncs.add(s);
            }
        }

        // Applied only when present, and persisted with ctx.getApplicationContext() rather than
        // the context field used above.
        if (result.has("rwil_brand_ocw_credentials"))
        {
            int value = intFromJSON("rwil_brand_ocw_credentials", result);
            Globals.setvRwilBrandOCWCredentials(ctx.getApplicationContext(), value);
        }

        // Returns true whenever parsing reaches the end; no value such as message is checked
        // before returning.
        return true;
    }


    @Override
    protected String getMethod()
    {
        // Names this handler's request for the base class; the logout and media handlers return
        // logout and Media.
        return "login";
    }


    public String getAccount()
    {
        return account;
    }

    public Integer getAutoRecepcion()
    {
        return auto_recepcion;
    }

    /**
     * List getters return the live objects that processJSON clears and refills, not copies; a
     * reference kept across another parse sees its contents replaced.
     */
    public ArrayList<FieldDefinition> getClientDefinitions()
    {
        return client_definitions;
    }

    public int getCommercialNotifications()
    {
        return commercial_notifications;
    }

    public String getDevice_data()
    {
        return device_data;
    }

    public String getDevice_token()
    {
        return device_token;
    }

    public int getDiscount()
    {
        return discount;
    }

    public ArrayList<Section> getDmsSections()
    {
        return dms_sections;
    }

    public ArrayList<Empresa> getEmpreses()
    {
        return empreses;
    }

    public String getHost()
    {
        return host;
    }

    public String getId()
    {
        return id;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getMail()
    {
        return mail;
    }

    public int getMaxDiscount()
    {
        return max_discount;
    }

    public String getMessage_code()
    {
        return message_code;
    }

    public String getNfc()
    {
        return nfc;
    }

    public String getNombre()
    {
        return nombre;
    }

    public ArrayList<FieldDefinition> getOrDefinitions()
    {
        return or_definitions;
    }

    public String getPassword()
    {
        return password;
    }

    public ArrayList<FieldDefinition> getPlateDefinitions()
    {
        return plate_definitions;
    }

    public Integer getPolls()
    {
        return polls;
    }

    public int getRentacar()
    {
        return rentacar;
    }

    public Integer getRole() {
        return role;
    }

    public Integer getSecondaryRole()
    {
        return secondary_role;
    }

    /**
     * Returns show_all_receptions, filled from the show_all key; its default of 1 holds only until
     * the first parse.
     */
    public int getShowAllSchedules()
    {
        return show_all_receptions;
    }

    public String getUsername()
    {

        return username;
    }

    public String getValidationKey()
    {
        return validationKey;
    }

    public void setAccount(String x)
    {
        account = x;
    }

    public void setAutoRecepcion(Integer x)
    {
        auto_recepcion = x;
    }

    public void setCommercialNotifications(int x)
    {
        commercial_notifications = x;
    }

    public void setDevice_data(String x)
    {
        device_data = x;
    }

    public void setDevice_token(String x)
    {
        device_token = x;
    }

    public void setDiscount(int x)
    {
        discount = x;
    }

    /**
     * Replaces the list object; later parses clear and fill the new list, and the old one is left
     * as it was.
     */
    public void setEmpreses(ArrayList<Empresa> x)
    {
        empreses = x;
    }

    public void setHost(String x)
    {
        host = x;
    }

    public void setId(String x)
    {
        id = x;
    }

    public void setLanguage(String x)
    {
        language = x;
    }

    public void setMail(String x)
    {
        mail = x;
    }

    public void setMaxDiscount(int x)
    {
        max_discount = x;
    }

    public void setMessage_code(String x)
    {
        message_code = x;
    }

    public void setNfc(String x)
    {
        nfc = x;
    }

    public void setNombre(String x)
    {
        nombre = x;
    }

    /**
     * The only way to set notificationToken; it must be called before the request parameters are
     * built for the token to be sent.
     */
    public void setNotificationToken(String x)
    {
        notificationToken = x;
    }

    public void setPassword(String x)
    {
        password = x;
    }

    public void setPolls(Integer x)
    {
        polls = x;
    }

    public void setRentacar(int x)
    {
        rentacar = x;
    }

    public void setRole(Integer x)
    {
        role = x;
    }

    public void setSecondaryRole(Integer x)
    {
        secondary_role = x;
    }

    public void setShowAllSchedules(int x)
    {
        show_all_receptions = x;
    }

    /**
     * processJSON may overwrite this with the response user when a non-empty nfc value is stored
     * in Globals.
     */
    public void setUsername(String x)
    {
        username = x;
    }

    public void setValidationKey(String x)
    {
        validationKey = x;
    }


}
