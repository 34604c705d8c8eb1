/*
 * Looks up a vehicle and its owner by VIN or plate through the getBastidor method and builds one
 * Vehicle from the reply. The caller sets bastidor and/or matricula, and fillRequestParams sends
 * both as vin and plate. processJSON fills a fresh Vehicle, which getMat returns afterwards. Core
 * vehicle and owner fields are read unconditionally, while many others are copied only when the
 * reply carries their key; those keep the values the constructor gave them.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Vehicle;

public class SyncHandlerGetBastidor extends SyncHandler {

	private String bastidor = "";
	private String matricula = "";
	/**
	 * Null until a reply has been parsed or setMat is called; each processJSON call replaces it
	 * with a new object.
	 */
	Vehicle mat = null;

	public SyncHandlerGetBastidor(Context context, SyncHandlerDelegate callback) {
		super(context, callback);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);

		params.put("vin", getBastidor());
		params.put("plate", getMatricula());
	}

	@Override
	protected String getMethod() {
		return "getBastidor";
	}

	@Override
	protected boolean processJSON(JsonNode json) {
		// The reply must carry a result object, since every read below is made on it.
		JsonNode result = json.get("result");

		mat = new Vehicle(0L,"","","","",0L,"","",false,"");
		mat.setTechicalModel(stringFromJSON("technical_model",result));
		mat.setBrand(stringFromJSON("brand",result));
		mat.setBrandId(longFromJSON("brand_id",result));
		mat.setModel(stringFromJSON("model",result));
		mat.setModelId(longFromJSON("model_id",result));
		mat.setColor(stringFromJSON("color",result));
		// When a plate was sent, the VIN comes from the reply; with an empty plate the request was
		// by VIN, so the VIN the caller sent is kept. For example, matricula "1234ABC" takes
		// result.vin, while matricula "" keeps bastidor.
		if(matricula.compareTo("") != 0 ){
			mat.setVin(stringFromJSON("vin",result));
		} else{
			mat.setVin(bastidor);
		}
		mat.setLogoMarca(stringFromJSON("logo_marca",result));
		mat.setPlateDate(stringFromJSON("plate_date",result));
		mat.setMotorCode(stringFromJSON("motor_code",result));
		if(result.has("plate_date")) {
			mat.setPlateDate(stringFromJSON("plate_date", result));
		}

		if(result.has("plate")) {
			mat.setPlate(stringFromJSON("plate", result));
		}
		if(result.has("model_year")) {
			mat.setModelYear(intFromJSON("model_year", result));
		}
		if(result.has("plate_id")) {
			mat.setId(longFromJSON("plate_id", result));
		}
		if(result.has("dms_id")){
			mat.dms_id = stringFromJSON("dms_id", result);
		}
		if(result.has("ares_vehicle")){
			mat.ares_vehicle = intFromJSON("ares_vehicle", result);
		}

		mat.setLastname(stringFromJSON("lastname",result));
		mat.setSecondlastname(stringFromJSON("secondlastname",result));
		mat.setFirstname(stringFromJSON("firstname",result));
		mat.setAddress(stringFromJSON("address",result));
		mat.setAddress_extension(stringFromJSON("address_extension",result));
		mat.setTelephone(stringFromJSON("telephone",result));
		mat.setMail(stringFromJSON("mail",result));
		mat.setClientId(longFromJSON("client_id",result));
		mat.setCompany(stringFromJSON("company",result));
		mat.setCity(stringFromJSON("city",result));
		mat.setState(stringFromJSON("state",result));
		mat.setCountry(stringFromJSON("country",result));
		mat.setPostalCode(stringFromJSON("postal_code",result));
		mat.setMobile(stringFromJSON("mobile",result));
		mat.setVatNumber(stringFromJSON("vat_number",result));
		mat.setLogoMarca(stringFromJSON("logo_marca",result));
		if(result.has("lang")) {
			mat.lang = stringFromJSON("lang", result);
		}
		if(result.has("send_commercial")) {
			// The cast keeps only the low 16 bits of the int read from the reply; the same holds
			// for the other short fields below.
			mat.send_commercial = (short) intFromJSON("send_commercial", result);
		}
		if(result.has("contact_method")) {
			mat.contact_method = (short) intFromJSON("contact_method", result);
		}
		if(result.has("contact_method_config")) {
			// Each channel flag is read from this nested object, not from result itself.
			JsonNode contact_method_config = result.get("contact_method_config");
			mat.contact_method_mail = (short) intFromJSON("contact_mail", contact_method_config);
			mat.contact_method_sms = (short) intFromJSON("sms", contact_method_config);
			mat.contact_method_telephone = (short) intFromJSON("telephone", contact_method_config);
			mat.contact_method_postal_mail = (short) intFromJSON("postal_mail", contact_method_config);
			mat.contact_method_whatsapp = (short) intFromJSON("whatsapp", contact_method_config);
		}
		if(result.has("client_type")) {
			mat.client_type = (short) intFromJSON("client_type", result);
		}

		if(result.has("deleted")){
			// Only a value of exactly 1 marks the vehicle deleted; 0, 2 or any other number gives
			// false.
			mat.setDeleted(intFromJSON("deleted",result)== 1);
		}

		if(result.has("client_comments"))  {
			mat.client_comments = stringFromJSON("client_comments", result);
		}
		if(result.has("comments"))  {
			mat.vehicle_comments = stringFromJSON("comments", result);
		}
		if (result.has("country_id")){
			mat.country_id = longFromJSON("country_id", result);
		}
		if (result.has("previous_mileage")){
			mat.previous_mileage = longFromJSON("previous_mileage", result);
		}
		if (result.has("kms")){
			// A kms key holding JSON null is skipped by this null-aware read, so mat.kms keeps the
			// value it already had.
			if (longFromJSONNull("kms", result) != null)
				mat.kms = longFromJSON("kms", result);

		}
		if (result.has("client_dms_id")){
			mat.client_dms_id = stringFromJSON("client_dms_id", result);
		}
		if(result.has("from_vin_decoder")) mat.setFrom_vin_decoder(booleanFromJSON("from_vin_decoder", result));

		return true;
	}

	public String getBastidor() {
		return bastidor;
	}

	public void setBastidor(String bastidor) {
		this.bastidor = bastidor;
	}


	public Vehicle getMat() {
		return mat;
	}

	public void setMat(Vehicle mat) {
		this.mat = mat;
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}
}
