/*
 * Lists Geocar records through the "Geocar" method with operation LIST, filtered by the public
 * start_date, end_date, branch_id and user fields a caller sets before the call. Each entry in the
 * result's items array becomes a Geocar copied field by field. The public geocars list is cleared
 * and refilled on each response.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Geocar;

import java.util.ArrayList;

public class SyncHandlerGetGeocars extends SyncHandler
{

	public Boolean allusers;
	public String geocar_user_id;
	public Long end_date, start_date, branch_id;

	public SyncHandlerGetGeocars(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);

		// Only allusers and geocar_user_id get defaults here; the three Long filters stay null
		// until a caller assigns them.
		allusers = false;
		geocar_user_id = "";
		geocars = new ArrayList<Geocar>();
	}

	@Override
	protected void fillRequestParams(ObjectMapper om, ObjectNode rootNode)
	{
		super.fillRequestParams(om, rootNode);

		rootNode.put("operation", "LIST");
		rootNode.put("start_date", start_date);
		rootNode.put("end_date", end_date);
		rootNode.put("branch_id", branch_id);
		rootNode.put("geocar_ALLUSERS", allusers);
		// With allusers true, the user id is sent as the number 0 in place of geocar_user_id;
		// otherwise the string field is sent as it is.
		if (allusers)
		{
			rootNode.put("geocar_user_id", 0);
		} else
		{
			rootNode.put("geocar_user_id", geocar_user_id);
		}
	}

	@Override
	protected boolean processJSON(JsonNode jsonNode)
	{
		jsonNode = jsonNode.get("result");

		geocars.clear();

		if (jsonNode.has("items"))
		{
			for (JsonNode geocarNode : jsonNode.get("items"))
			{
				Geocar geocar = new Geocar();
				geocar.setId(longFromJSON("id", geocarNode));
				geocar.setUser_id(longFromJSON("user_id", geocarNode));
				geocar.setClient_id(longFromJSON("client_id", geocarNode));
				geocar.setVehicle_id(longFromJSON("vehicle_id", geocarNode));
				geocar.setBranch_id(longFromJSON("branch_id", geocarNode));
				geocar.setType(intFromJSON("type", geocarNode));
				geocar.setStatus(intFromJSON("status", geocarNode));
				// Several JSON keys differ from the setter names: km feeds kms, plate feeds the
				// license plate, and branch_address and branch_city feed the company address and
				// city.
				geocar.setKms(intFromJSON("km", geocarNode));
				geocar.setComments(stringFromJSON("comments", geocarNode));
				// geocar_date is read as a double, not as a long like the ids.
				geocar.setGeocar_date(doubleFromJSON("geocar_date", geocarNode));
				geocar.setAddress(stringFromJSON("address", geocarNode));
				geocar.setLongitude(doubleFromJSON("longitude", geocarNode));
				geocar.setLatitude(doubleFromJSON("latitude", geocarNode));
				geocar.setClient_name(stringFromJSON("client_name", geocarNode));
				geocar.setClient_telephone(stringFromJSON("client_telephone", geocarNode));
				geocar.setLicense_plate(stringFromJSON("plate", geocarNode));
				geocar.setVin(stringFromJSON("vin", geocarNode));
				geocar.setBrand(stringFromJSON("brand", geocarNode));
				geocar.setModel(stringFromJSON("model", geocarNode));
				geocar.setCompany_address(stringFromJSON("branch_address", geocarNode));
				geocar.setCompany_city(stringFromJSON("branch_city", geocarNode));
				geocars.add(geocar);
			}
		}
		return true;
	}

	@Override
	protected String getMethod()
	{
		return "Geocar";
	}

	public ArrayList<Geocar> geocars;

}
