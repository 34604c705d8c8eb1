/*
 * Asks for the clients linked to one vehicle and rebuilds the clients list from the reply. Set
 * vehicle_id first; fillRequestParams sends it as id together with the GET_CLIENTS operation.
 * processJSON clears clients, then maps each entry of the reply's clients array onto a new Client,
 * including the optional per-channel contact settings.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Client;

import java.util.ArrayList;

public class SyncHandlerGetVehicleClients extends SyncHandler
{
	public long vehicle_id;
	public ArrayList<Client> clients;

    public SyncHandlerGetVehicleClients(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);

		vehicle_id = 0;
		clients = new ArrayList<>();
    }
    
    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode)
    {
        super.fillRequestParams(mapper, rootNode);
        
        rootNode.put("operation", "GET_CLIENTS");
        rootNode.put("id", vehicle_id);
	}

    @Override
    protected boolean processJSON(JsonNode rootNode)
    {
		JsonNode jn = rootNode.get("result");

		// The list is cleared before refilling, so a reply without a clients key leaves it empty.
		clients.clear();
		if (jn.has("clients"))
			for (JsonNode jn2 : jn.get("clients")) {
				Client e = new Client();
				e.setId(longFromJSON("id", jn2));
				e.setVat_number(stringFromJSON("vat_number", jn2));
				e.setNombre(stringFromJSON("firstname", jn2));
				e.setAddress(stringFromJSON("address", jn2));
				e.setAddress_extension(stringFromJSON("address_extension", jn2));
				e.setCp(stringFromJSON("postal_code", jn2));
				e.setTelephone(stringFromJSON("telephone", jn2));
				e.setMobile(stringFromJSON("mobile", jn2));
				e.setCity(stringFromJSON("city", jn2));
				e.setMail(stringFromJSON("mail", jn2));
				e.setObservaciones(stringFromJSON("obervaciones", jn2));
				e.setLastname(stringFromJSON("lastname", jn2));
				e.setSecondlastname(stringFromJSON("secondlastname", jn2));
				e.setCompany(stringFromJSON("company", jn2));
				e.setState(stringFromJSON("state", jn2));
				e.lang = stringFromJSON("lang", jn2);
				// These integer codes are narrowed to short, so a value outside the short range
				// would wrap.
				e.send_commercial = (short)intFromJSON("send_commercial", jn2);
				e.contact_method = (short)intFromJSON("contact_method", jn2);
				// The names are swapped here: the entry's type key fills vehicle_client_type,
				// while client_type fills the Client's type field.
				e.vehicle_client_type = (short)intFromJSON("type", jn2);
				e.type = (short)intFromJSON("client_type", jn2);
				e.setReadOnly(intFromJSON("read_only", jn2));
				e.country_id = longFromJSON("country_id", jn2);

				// The five contact-channel flags are read only when the nested
				// contact_method_config object is present; otherwise they keep the values a new
				// Client starts with.
				if (jn2.has("contact_method_config")) {
					JsonNode cmc = jn2.get("contact_method_config");
					e.contact_method_mail = (short)intFromJSON("contact_mail", cmc);
					e.contact_method_sms = (short)intFromJSON("sms", cmc);
					e.contact_method_telephone = (short)intFromJSON("telephone", cmc);
					e.contact_method_postal_mail = (short)intFromJSON("postal_mail", cmc);
					e.contact_method_whatsapp = (short)intFromJSON("whatsapp", cmc);
				}

				clients.add(e);
			}

		return true;
    }
    
    @Override
    protected String getMethod()
    {
        return "Vehicle";
    }
}
