/*
 * Creates or updates a client through the Client method. It sends the Client object's fields, its
 * contact method settings, its extra field values and the vehicle link. The operation depends on
 * the client's id. processJSON writes the id returned in result back into the same Client, so
 * after a successful add a second request for that object is sent as an edit.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Client;
import ifs.ra.obj.FieldDefinition;

import java.util.ArrayList;

public class SyncHandlerClient extends SyncHandler 
{
	// PARAMS
	public Client client;
	public long vehicle_id = 0;
	public short contact_method_mail = 0;
	public short contact_method_sms = 0;
	public short contact_method_telephone = 0;
	public short contact_method_postal_mail = 0;
	public ArrayList<FieldDefinition> extras = new ArrayList<FieldDefinition>(); 
	
	public SyncHandlerClient(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);
	}

	@Override	
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		// After the base params, the operation is chosen from the client id: above 0 gives EDIT,
		// and 0 or less gives ADD, so a new client with id 0 is added.
		super.fillRequestParams(mapper, params);

		// Put the params
		if (client.getId()>0)
		    params.put("operation", "EDIT");
		else
			params.put("operation", "ADD");
		
		params.put("id", client.getId());
		params.put("vat_number", client.getVat_number());
		params.put("firstname", client.getFirstname());
		params.put("lastname", client.getLastname());
		params.put("secondlastname", client.getSecondlastname());
		params.put("address", client.getdireccion());
		params.put("address_extension", client.getaddress_extension());
		params.put("telephone", client.getTelephone());
		params.put("city", client.getCity());
		params.put("state",client.getState());
		params.put("country", client.getCountry());
		params.put("mobile",client.getMobile());
		params.put("mail",client.getMail());
		params.put("postal_code", client.getCodigoPostal());
		params.put("company", client.getCompany());
		params.put("lang", client.lang);
		params.put("comments", client.comments);
		params.put("send_commercial", client.send_commercial);
		params.put("contact_method", client.contact_method);
		params.put("country_id", client.country_id);
		
		// Contact preferences are nested in one contact_method_config object. Each flag, whatsapp
		// included, is read from the Client's own contact_method_* fields.
		ObjectNode contactMethodConfig = mapper.createObjectNode();
		contactMethodConfig.put("contact_mail", client.contact_method_mail);
		contactMethodConfig.put("telephone", client.contact_method_telephone);
		contactMethodConfig.put("sms", client.contact_method_sms);
		contactMethodConfig.put("postal_mail", client.contact_method_postal_mail);
		contactMethodConfig.put("whatsapp", client.contact_method_whatsapp);
		params.put("contact_method_config", contactMethodConfig);
		
		ArrayNode extrasArray = mapper.createArrayNode();
		// Each extra becomes an object with name, table and value. An empty list still sends an
		// empty extras array.
		for(FieldDefinition fd:extras) {
			ObjectNode objectNode = mapper.createObjectNode();			
			objectNode.put("name", fd.getName());
			objectNode.put("table", fd.getTable());
			objectNode.put("value", fd.getValue());
			extrasArray.add(objectNode);
		}
		params.put("extras", extrasArray);
		
		// vehicle_id comes from the handler itself and is sent alongside the client's type and
		// vehicle client type.
		params.put("vehicle_id", vehicle_id);
		params.put("type", client.type);
		params.put("vehicle_client_type", client.vehicle_client_type);
		
		params.put("dms_id", client.dms_id);
		
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");
		// Writing the id back makes a repeat of this handler with the same client choose EDIT.
		client.setId( longFromJSON("id", subNode));
		return true;
	}

	@Override
	protected String getMethod() { return "Client"; }
}
