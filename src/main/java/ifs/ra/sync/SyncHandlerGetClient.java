/*
 * Searches clients through the getClienteRA method, either one client by id or a list by free-text
 * filter, optionally tied to a vehicle. fillRequestParams chooses the query mode from id and
 * vehicle_id, and processJSON rebuilds the clientes list from the reply's items. vehicle_id also
 * decides how each client's vehicle_client_type is filled. It must therefore be set before the
 * request and left unchanged until the reply is parsed.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Client;

import java.util.ArrayList;

public class SyncHandlerGetClient extends SyncHandler {

	public 	Integer id = 0;
	public long vehicle_id = 0;
	private String filtro = "";

	private ArrayList<Client> clientes = new ArrayList<Client>();

	public SyncHandlerGetClient(Context context, SyncHandlerDelegate callback) {
		super(context, callback);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		// A positive id wins and the filter is not sent; an id of 0 or below searches by filtro
		// instead. For example, id 42 sends only id, while id 0 with filtro "ABC" sends filter
		// "ABC".
		if(this.id >0) {
			params.put("id", this.id);
		}else{
			params.put("filter", getFiltro());
		}
		// The vehicle link is optional and is sent only for a positive vehicle_id.
		if(vehicle_id > 0){
			params.put("vehicle_id", vehicle_id);
		}
	}

	@Override
	protected String getMethod() {
		return "getClienteRA";
	}

	@Override
	protected boolean processJSON(JsonNode json) {
		JsonNode result = json.get("result");

		// Emptied in place so only this reply's clients remain, and references obtained from
		// getClientes stay valid.
		getClientes().clear();
		if (result.has("items")) {
			for (JsonNode item : result.get("items")) {
				Client cli = new Client();
				cli.setId(Long.valueOf(longFromJSON("id",item)));
				cli.setVat_number(stringFromJSON("vat_number",item));
				cli.setNombre(stringFromJSON("firstname",item));
				cli.setAddress(stringFromJSON("address",item));
				cli.setAddress_extension(stringFromJSON("address_extension",item));
				cli.setCp(stringFromJSON("postal_code",item));
				cli.setTelephone(stringFromJSON("telephone",item));
				cli.setMobile(stringFromJSON("mobile",item));
				cli.setCity(stringFromJSON("city",item));
				cli.setMail(stringFromJSON("mail",item));
				cli.setObservaciones(stringFromJSON("obervaciones",item));
				cli.setLastname(stringFromJSON("lastname",item));
				cli.setSecondlastname(stringFromJSON("secondlastname",item));
				cli.setCompany(stringFromJSON("company",item));
				cli.setState(stringFromJSON("state",item));
				cli.setCountry(stringFromJSON("country",item));
				cli.lang = stringFromJSON("lang", item);
				cli.send_commercial = (short) intFromJSON("send_commercial", item);
				cli.contact_method = (short) intFromJSON("contact_method", item);
				cli.type = (short) intFromJSON("type", item);
				cli.comments = stringFromJSON("comments", item);
				cli.country_id = longFromJSON("country_id", item);
				cli.setReadOnly(intFromJSON("read_only",item));
				cli.setBirthDate(longFromJSON("birthdate",item));

				// The client's relation to the vehicle is read only when a vehicle was sent.
				// Otherwise each client gets -1; for example, vehicle_id 0 gives -1 for every
				// item.
				if(vehicle_id > 0) {
					cli.vehicle_client_type = (short) intFromJSON("vehicle_client_type", item);
				}else{
					cli.vehicle_client_type = -1;
				}
				// The per-channel contact flags come from a nested object and are set only when
				// that object is present.
				if(item.has("contact_method_config")) {
					JsonNode contact_method_config = item.get("contact_method_config");
					cli.contact_method_mail = (short) intFromJSON("contact_mail", contact_method_config);
					cli.contact_method_sms = (short) intFromJSON("sms", contact_method_config);
					cli.contact_method_telephone = (short) intFromJSON("telephone", contact_method_config);
					cli.contact_method_postal_mail = (short) intFromJSON("postal_mail", contact_method_config);
					cli.contact_method_whatsapp = (short) intFromJSON("whatsapp", contact_method_config);
				}
				cli.dms_id = stringFromJSON("dms_id", item);
				getClientes().add(cli);
			}
		}

		return true;
	}

	public ArrayList<Client> getClientes() {
		return clientes;
	}

	public void setClientes(ArrayList<Client> clientes) {
		this.clientes = clientes;
	}

	public String getFiltro() {
		return filtro;
	}

	public void setFiltro(String filtro) {
		this.filtro = filtro;
	}
}
