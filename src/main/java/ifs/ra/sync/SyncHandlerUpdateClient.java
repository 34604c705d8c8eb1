/*
 * Builds the "EDIT" request of the "Client" method, which carries a client's personal and contact
 * data together with one vehicle's data. Callers fill the fields through the setters or the public
 * fields, and fillRequestParams then copies them into the request. Most values are always sent.
 * Dates are sent only when positive, model_id only for two DMS types, and production_date only
 * under a two-part check. processJSON reads back only an optional damages-image URL into
 * url_damages.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Globals;

public class SyncHandlerUpdateClient extends SyncHandler {

	/**
	 * String fields start as empty strings and numeric ones as zero, so an edit that never sets a
	 * field sends "" or 0 for it rather than leaving the key out, except for the date fields,
	 * which are skipped at zero.
	 */
	private String id = "";
	private String vat_number = "";
	private String firstname = "";
	private String company = "";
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
	/**
	 * Sent under the "obervaciones" key; the free-text "comments" key takes client_comments
	 * instead.
	 */
	private String observacionesc = "";
	private String postal_code = "";
	public String lang = "";
	/**
	 * send_commercial and contact_method go into the top level of the request, while the five
	 * contact_method_* flags below go into a nested contact_method_config object.
	 */
	public short send_commercial = 0;
	public short contact_method = 0;
	public short contact_method_mail = 0;
	public short contact_method_sms = 0;
	public short contact_method_telephone = 0;
	public short contact_method_postal_mail = 0;
	public short contact_method_whatsapp = 0;
	public String client_comments = "";

	/**
	 * Kept as a string and sent unchanged as number_family_members.
	 */
	private String numberFamilyMembers = "";
	private String id_matricula = "";
	private String matricula = "";
	private String marca = "";
	private String modelo = "";
	private String modtaller = "";
	private String bastidor = "";
	private String color = "";
	private String motor_code = "";
	private int fleet = 0;
	/**
	 * The long dates below use zero to mean "not set": fillRequestParams adds each one only when
	 * it is greater than zero.
	 */
	private long license_plate_date = 0;
	/**
	 * Sent as production_date, but only when it is positive and either license_plate_date is
	 * nonzero or the production_date string is non-empty.
	 */
	private long license_production_date = 0;
	/**
	 * This string is never put into the request itself; it only takes part in the check that
	 * decides whether license_production_date is sent.
	 */
	private String production_date = "";
	private long warranty_date = 0;
	private long warranty_extension_date = 0;
	private long birth_date = 0;
	private long reception_id = 0;
	private long brand_id = 0;
	/**
	 * Goes out under the key "branch_id", not "company_id".
	 */
	private long company_id = 0;
	private String language = "";
	public short type = 0;
	public String vehicle_comments = "";
	/**
	 * Only sent when the DMS type is one of the two names checked in fillRequestParams.
	 */
	private long model_id = 0;
	/**
	 * Output of the call, set from the response's url_imagen_desperfectos when present.
	 */
	public String url_damages = "";
	private long country_id = 0;
	private int model_year = 0;
	private long motor_type_id = 0;
	
	public SyncHandlerUpdateClient(Context context, SyncHandlerDelegate delegate) {
		super(context, delegate);
	}
	
	/**
	 * The payment-method handler uses the same "Client" method; the "operation" value is what
	 * tells the two requests apart.
	 */
	@Override
	protected String getMethod() {
		
		return "Client";
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		
		// The base parameters go in first, so any key this method puts with the same name replaces
		// the base value.
		super.fillRequestParams(mapper, params);
		
		params.put("operation", "EDIT");
		params.put("id", getId());
		params.put("obervaciones", getObservacionesc());
		params.put("vat_number", getVat_number());
		params.put("firstname", getFirstname());
		params.put("lastname", getLastname());
		params.put("secondlastname", getSecondlastname());
		params.put("address", getAddress());
		params.put("address_extension", getAddress_extension());
		params.put("telephone", getTelephone());
		params.put("city", getCity());
        params.put("mobile", getMobile());
        params.put("mail", getMail());
        params.put("postal_code", getPostal_code());  
        params.put("state", getState());
        params.put("country", getCountry());
        params.put("company", getCompany());
        params.put("lang", lang);
        params.put("number_family_members", numberFamilyMembers);
        params.put("send_commercial", send_commercial);
        params.put("contact_method", contact_method);

        // Vehicle block: the fields are sent under English keys, for example matricula as "plate"
        // and bastidor as "vin".
        params.put("id_matricula", getId_matricula());
        params.put("plate", getMatricula());
        params.put("brand", getMarca());
        params.put("model", getModelo());
        params.put("technical_model", getModtaller());
        params.put("vin", getBastidor());
        params.put("color", getColor());
		params.put("fleet", getFleet());
        params.put("motor_code", getMotorCode());
        params.put("reception_id",getReceptionId());
        params.put("brand_id",getBrandId());
        params.put("branch_id", getCompanyId());
        params.put("type", type);
        // client_comments is sent as "comments"; vehicle_comments is added separately further
        // down.
        params.put("comments", client_comments);
        params.put("country_id", country_id);
        params.put("model_year", model_year);
        params.put("motor_type_id", motor_type_id);

        // The match ignores case; for any other DMS type the model_id key is absent from the
        // request rather than sent as zero.
        if (Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) {
            params.put("model_id", getModelId());
        }

        // For example, warranty_date 0 or any negative value leaves out warranty_end_date, and a
        // positive value is sent as is.
        if (getWarrantyDate() > 0) {
	    	params.put("warranty_end_date", getWarrantyDate());
        }
        
        if (getWarrantyExtensionDate() > 0) {
	    	params.put("warranty_extension_date", getWarrantyExtensionDate());
        }

	    if (getLicensePlateDate() > 0) {
	        params.put("license_plate_date", getLicensePlateDate());
        }

            if (getBirth_date() > 0) {
				params.put("birthdate", getBirth_date());
			}

			// compareTo("") is nonzero for any non-empty string. With plate date 0 and
			// production_date "" nothing is sent even if license_production_date is 5. With plate
			// date 0, production_date "x" and license_production_date 5, production_date 5 is
			// sent.
			if ((getLicensePlateDate() != 0 || production_date.compareTo("") != 0)) {
				if (license_production_date > 0) {
					params.put("production_date", getLicense_production_date());
				}
			}

        params.put("vehicle_comments", vehicle_comments);
		
		// The nested keys differ from the field names: contact_method_mail becomes "contact_mail",
		// and the others drop their contact_method_ prefix.
		ObjectNode contactMethodConfigObject = mapper.createObjectNode();

        contactMethodConfigObject.put("contact_mail", contact_method_mail);
        contactMethodConfigObject.put("telephone", contact_method_telephone);
        contactMethodConfigObject.put("sms", contact_method_sms);
        contactMethodConfigObject.put("postal_mail", contact_method_postal_mail);
        contactMethodConfigObject.put("whatsapp", contact_method_whatsapp);
		
		params.put("contact_method_config", contactMethodConfigObject);
	}

    /**
     * Only url_damages is updated, and only when the "result" object has url_imagen_desperfectos;
     * otherwise it keeps its previous value. The method returns true whatever the response holds.
     */
    @Override
    protected boolean processJSON(JsonNode node) {

        JsonNode result = node.get("result");

        if (result.has("url_imagen_desperfectos")) {
            url_damages = stringFromJSON("url_imagen_desperfectos", result);
        }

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

	public long getBrandId() {
		return brand_id;
	}

	public String getCity() {
		return city;
	}

	public String getColor() {
		return color;
	}

	public String getCompany() {
		return company;
	}

	public long getCompanyId() {
		return company_id;
	}

	public String getCountry() {
		return country;
	}

	public long getCountryId() {
		return country_id;
	}

	public String getFirstname() {
		return firstname;
	}

	public int getFleet() {
		return fleet;
	}

	public String getId() {
		return id;
	}

	public String getId_matricula() {
		return id_matricula;
	}

	public String getLanguage() {
		return language;
	}

	public String getLastname() {
		return lastname;
	}

	public long getLicensePlateDate() {
		return license_plate_date;
	}

	public long getLicense_production_date() {
		return license_production_date;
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

	public long getModelId() {
		return model_id;
	}

	public int getModel_year() {
		return model_year;
	}

	public String getModelo() {
		return modelo;
	}

	public String getModtaller() {
		return modtaller;
	}

	public String getMotorCode() {
		return motor_code;
	}

	public long getMotorTypeId() {
		return motor_type_id;
	}

	public String getNumberFamilyMembers() {
		return numberFamilyMembers;
	}

	public String getObservacionesc() {
		return observacionesc;
	}

	public String getPostal_code() {
		return postal_code;
	}

	public String getProduction_date() {
		return production_date;
	}

	public long getReceptionId() {
		return reception_id;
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

	public String getVat_number() {
		return vat_number;
	}

	/**
	 * Zero here means the warranty_end_date key is omitted from the request.
	 */
	public long getWarrantyDate() {
		return warranty_date;
	}

	public long getWarrantyExtensionDate() {
		return warranty_extension_date;
	}

	/**
	 * Setters store values as given, with no checks; a null string passed in reaches the request
	 * as a JSON null.
	 */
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

	public void setBrandId(long brand_id) {
		this.brand_id = brand_id;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompanyId(long company_id) {
		this.company_id = company_id;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryId(long country_id) {
		this.country_id = country_id;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setFleet(int fleet) {
		this.fleet = fleet;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setId_matricula(String id_matricula) {
		this.id_matricula = id_matricula;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	/**
	 * Besides its own key, this value also decides whether production_date can be sent.
	 */
	public void setLicensePlateDate(long license_plate_date) {
		this.license_plate_date = license_plate_date;
	}

	public void setLicense_production_date(long license_production_date) {
		this.license_production_date = license_production_date;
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

	public void setModelId(long model_id) {
		this.model_id = model_id;
	}

	public void setModel_year(int model_year) {
		this.model_year = model_year;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public void setModtaller(String modtaller) {
		this.modtaller = modtaller;
	}

	public void setMotorCode(String motor_code) {
		this.motor_code = motor_code;
	}

	public void setMotorTypeId(long motor_type_id) {
		this.motor_type_id = motor_type_id;
	}

	public void setNumberFamilyMembers(String numberFamilyMembers) {
		this.numberFamilyMembers = numberFamilyMembers;
	}

	public void setObservacionesc(String observacionesc) {
		this.observacionesc = observacionesc;
	}

	public void setPostal_code(String postal_code) {
		this.postal_code = postal_code;
	}

	/**
	 * Changing this only affects whether license_production_date is sent as production_date; its
	 * text is never sent.
	 */
	public void setProduction_date(String production_date) {
		this.production_date = production_date;
	}

	public void setReceptionId(long reception_id) {
		this.reception_id = reception_id;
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

	public void setVat_number(String vat_number) {
		this.vat_number = vat_number;
	}

	public void setWarrantyDate(long warranty_date) {
		this.warranty_date = warranty_date;
	}

	public void setWarrantyExtensionDate(long warranty_extension_date) {
		this.warranty_extension_date = warranty_extension_date;
	}

}
