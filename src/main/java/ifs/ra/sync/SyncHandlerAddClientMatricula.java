/*
 * Builds a single request for the "addClienteMatricula" method that carries a client's personal
 * data and one vehicle's data together, then reads back the ids the server gives them. Callers
 * fill the private fields through setters and the public ones directly; fillRequestParams copies
 * them into a flat JSON body, plus one nested contact_method_config object and an extras array.
 * Several keys are sent only under a condition (positive dates, non-null kms, non-empty production
 * date), so for those a zero or null value leaves the key out rather than sending it. processJSON
 * writes the new vehicle id and the client id back into id_matricula and client_id, so the same
 * instance holds the result after the call.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.FieldDefinition;

import java.util.ArrayList;

public class SyncHandlerAddClientMatricula extends SyncHandler {
    private String matricula		= "";
    private String marca			= "";
    /**
     * Boxed Long, so the value can be null; Jackson's ObjectNode.put with a null Long writes a
     * JSON null under brand_id rather than failing.
     */
    private Long id_marca			= 0L;
    private Long id_modelo			= 0L;
    private String modelo			= "";
    private String modtaller		= "";
    private String bastidor	    	= "";
    private String color            = "";
    private String observaciones 	= "";

    private String vat_number = "";
    private String firstname = "";
    private String lastname = "";
    private String secondlastname = "";
    private String address = "";
    private String address_extension = "";
    private String telephone = "";
    private String city = "";
    private String state = "";
    private String country = "";
    private String mobile = "";
    private String mail = "";
    private String observacionesc = "";
    private String postal_code = "";
    /**
     * Sent as client_id in the request and then overwritten by processJSON with the server's
     * id_cliente, so after a response it holds the server's value.
     */
    private String client_id = "";
    private String company = "";
    private String codigo_motor = "";
    public String lang = "";
    public short send_commercial = 0;
    public short contact_method = 0;
    private long id_matricula = 0;
    private long id_schedule = 0;
    /**
     * Boxed like id_marca; a null fleet is written as a JSON null.
     */
    private Integer fleet = 0;
    private String model_year = "";
    private long warranty_date = 0;
    private long warranty_extension_date = 0;
    private long birth_date = 0;
    public String client_comments = "";
    public String vehicle_comments = "";
    /**
     * Each of the five contact_method_* flags is copied into the nested contact_method_config
     * object, not into the top level of the request.
     */
    public short contact_method_mail = 0;
    public short contact_method_sms = 0;
    public short contact_method_telephone = 0;
    public short contact_method_postal_mail = 0;
    public short contact_method_whatsapp = 0;
    public short client_type = 0;
    public String dms_client_id = "";
    public String dms_vehicle_id = "";
    public long license_plate_date = 0;
    public long license_production_date = 0;
    /**
     * Acts only as a switch: its text is not written to the request, but a non-empty value makes
     * fillRequestParams send license_production_date under the production_date key.
     */
    public String production_date = "";
    private long country_id = 0;
    private String country_iso = "";
    private Long motor_type_id = 0L;
    /**
     * Null by default so that an unknown reading leaves the kms key out of the request entirely;
     * any set value, including 0, is sent.
     */
    public Long kms = null;

    /**
     * Each entry becomes an object with name, table and value in the request's extras array; an
     * empty list sends an empty array.
     */
    private ArrayList<FieldDefinition> extras = new ArrayList<>();

    public SyncHandlerAddClientMatricula(Context aContext, SyncHandlerDelegate aDelegate) {
        super(aContext, aDelegate);
    }

    @Override
    protected String getMethod() {
        return "addClienteMatricula";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode root) {
        // Base keys first; later puts with the same name replace them in the ObjectNode.
        super.fillRequestParams(mapper, root);
        root.put("plate", getMatricula());
        root.put("brand", getMarca());
        root.put("brand_id", getId_marca());
        root.put("model", getModelo());
        root.put("model_id", getId_modelo());
        root.put("technical_model", getModtaller());
        root.put("vin", getBastidor());
        root.put("color", getColor());
        root.put("obervaciones", getObservaciones());
        root.put("brand", getMarca());

        root.put("vat_number", getVat_Number());
        root.put("firstname", getFirstname());
        root.put("lastname", getLastname());
        root.put("secondlastname", getSecondlastname());
        root.put("address", getAddress());
        root.put("address_extension", getAddress_extension());
        root.put("telephone", getTelephone());
        root.put("city", getCity());
        root.put("state", getState());
        root.put("country", getCountry());
        root.put("mobile", getMobile());
        root.put("mail", getMail());
        root.put("postal_code", getPostal_code());
        root.put("client_id", getClient_id());
        root.put("company", getCompany());
        // Example: license_plate_date 0 sends plate_date as "", while any positive value is sent
        // as a number, so the key is present either way.
        if (license_plate_date > 0)
        	root.put("plate_date", license_plate_date);
        else
        	root.put("plate_date", "");

        // compareTo returns 0 only for an equal string, so this is true for any non-empty
        // production_date; for "" the production_date key is left out. production_date must not be
        // null here or the call throws.
        if (production_date.compareTo("") != 0)
        	root.put("production_date", license_production_date);
        root.put("motor_code", getCodigo_motor());
        // id_plate and id_schedule default to 0, which is sent as a number rather than omitted.
        root.put("id_plate", getIdMatricula());
        root.put("id_schedule", getIdSchedule());
        root.put("fleet", getFleet());
        root.put("model_year", getModelYear());
        // From here on several public fields are read directly rather than through getters, so
        // assigning them on the instance is enough to include them.
        root.put("lang", lang);
        root.put("send_commercial", send_commercial);
        root.put("contact_method", contact_method);
        root.put("type", client_type);
        root.put("client_comments", client_comments);
        root.put("vehicle_comments", vehicle_comments);
        root.put("country_id", getCountryId());
        root.put("country_iso", getCountryIso());
        // kms is the only optional key gated on null; the three dates below are gated on > 0, so 0
        // and negatives count as unset there.
        if (kms != null)
            root.put("kms", kms);

        // The per-channel flags go into their own nested object, separate from the top-level
        // contact_method value; the mail flag is sent under contact_mail.
        ObjectNode contact_method_config = mapper.createObjectNode();
        contact_method_config.put("contact_mail", contact_method_mail);
        contact_method_config.put("telephone", contact_method_telephone);
        contact_method_config.put("sms", contact_method_sms);
        contact_method_config.put("postal_mail", contact_method_postal_mail);
        contact_method_config.put("whatsapp", contact_method_whatsapp);
        root.put("contact_method_config", contact_method_config);

        if (getWarrantyDate() > 0)
        	root.put("warranty_end_date", getWarrantyDate());

        if (getWarrantyExtensionDate() > 0)
            root.put("warranty_extension_date", getWarrantyExtensionDate());

        if (getBirth_date() > 0)
        	root.put("birthdate", getBirth_date());

        // A new array is built each time the request is filled, so repeated calls do not duplicate
        // entries.
        ArrayNode extras_array = mapper.createArrayNode();
        for (FieldDefinition fd : extras) {
            ObjectNode basic_fd = mapper.createObjectNode();
            basic_fd.put("name", fd.getName());
            basic_fd.put("table", fd.getTable());
            basic_fd.put("value", fd.getValue());
            extras_array.add(basic_fd);
        }
        root.put("extras", extras_array);
        root.put("dms_vehicle_id", dms_vehicle_id);
        root.put("dms_client_id", dms_client_id);
        // Sent last; a null motor_type_id becomes a JSON null.
        root.put("motor_type_id", getMotor_type_id());
    }

    @Override
    protected boolean processJSON(JsonNode root) {
        JsonNode result = root.get("result");

        // The id arrives through intFromJSON and is widened to long by setIdMatricula; the client
        // id is kept as text from the id_cliente key.
        setIdMatricula(intFromJSON("id", result));
        setClient_id(stringFromJSON("id_cliente", result));
        return true;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_extension() {
        return address_extension;
    }

    public String getBastidor() {
        return bastidor;
    }

    public long getBirth_date() {
        return birth_date;
    }

    public String getCity() {
        return city;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getCodigo_motor() {
        return codigo_motor;
    }

    public String getColor() {
        return color;
    }

    public String getCompany() {
        return company;
    }

    public String getCountry() {
        return country;
    }
    public String getCountryIso() {
        return country_iso;
    }

    public ArrayList<FieldDefinition> getExtras() {
        return extras;
    }

    public String getFirstname() {
        return firstname;
    }

    public Integer getFleet() {
        return fleet;
    }

    public long getIdMatricula() {
        return id_matricula;
    }

    public long getIdSchedule() {
        return id_schedule;
    }

    public Long getId_marca() {
        return id_marca;
    }

    public Long getId_modelo() {
        return id_modelo;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMail() {
        return mail;
    }

    public String getMarca() {
        return marca;
    }

    public String getMatricula() {
        return matricula;
    }

    public String getMobile() {
        return mobile;
    }

    public String getModelYear() {
        return model_year;
    }

    public String getModelo() {
        return modelo;
    }

    public String getModtaller() {
        return modtaller;
    }

    public String getObservaciones() {
        return observaciones;
    }
    public String getObservacionesc() {
        return observacionesc;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getSecondlastname() {
        return secondlastname;
    }

    public String getState() {
        return state;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getVat_Number() {
        return vat_number;
    }

    public long getWarrantyDate() {
        return warranty_date;
    }

    public long getWarrantyExtensionDate() {
        return warranty_extension_date;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_extension(String address_extension) {
        this.address_extension = address_extension;
    }

    public void setBastidor(String bastidor) {
        this.bastidor = bastidor;
    }

    public void setBirth_date(long birth_date) {
        this.birth_date = birth_date;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setCodigo_motor(String codigo_motor) {
        this.codigo_motor = codigo_motor;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCountry(String country) {
        this.country = country;
    }
    public void setCountryIso(String country_iso) {
        this.country_iso = country_iso;
    }

    public void setExtras(ArrayList<FieldDefinition> extras) {
        this.extras = extras;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setFleet(Integer fleet) {
        this.fleet = fleet;
    }

    public void setIdMatricula(long id_matricula) {
        this.id_matricula = id_matricula;
    }

    public void setIdSchedule(long id_schedule) {
        this.id_schedule = id_schedule;
    }

    public void setId_marca(Long id_marca) {
        this.id_marca = id_marca;
    }

    public void setId_modelo(Long id_modelo) {
        this.id_modelo = id_modelo;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setModelYear(String model_year) {
        this.model_year = model_year;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setModtaller(String modtaller) {
        this.modtaller = modtaller;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public void setObservacionesc(String obseracionesc) {
        this.observacionesc = obseracionesc;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setSecondlastname(String secondlastname) {
        this.secondlastname = secondlastname;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setVat_Number(String vat_number) {
        this.vat_number = vat_number;
    }

    public void setWarrantyDate(long warranty_date) {
        this.warranty_date = warranty_date;
    }

    public void setWarrantyExtensionDate(long warranty_extension_date) {
        this.warranty_extension_date = warranty_extension_date;
    }

    public Long getMotor_type_id() {
        return motor_type_id;
    }

    public void setMotor_type_id(Long motor_type_id) {
        this.motor_type_id = motor_type_id;
    }


    public Long getCountryId() {
        return country_id;
    }

    /**
     * Unboxes into the primitive country_id field, so passing null throws a NullPointerException.
     */
    public void setCountryId(Long country_id) {
        this.country_id = country_id;
    }
}
