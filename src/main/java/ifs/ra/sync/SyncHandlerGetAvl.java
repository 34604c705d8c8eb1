/*
 * Asks the server, under the method name Avl with operation GET, for one record chosen by id and
 * vehicle_id. It parses the reply into a VIN string, a kms string and a list of ECUs, each ECU
 * carrying its key/value errors. fillRequestParams builds the request from the values given to the
 * setters. processJSON stores the parsed data in this handler's fields, and callers read it back
 * through the getters.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.AvlEcu;
import ifs.ra.obj.AvlError;

import java.util.ArrayList;

public class SyncHandlerGetAvl extends SyncHandler {
	private Integer id;
	private String  vehicle_id   = "";
	private String  bastidor     = "";
	private String  kms          = "";

	private ArrayList<AvlEcu> ecus = new ArrayList<AvlEcu>();

	public SyncHandlerGetAvl(Context context, SyncHandlerDelegate callback) {
		super(context, callback);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		params.put("operation", "GET");
		params.put("id", getId());
		// A null id is written as JSON null through Jackson's put(String, Integer) overload.
		params.put("vehicle_id", getVehicleId());
	}

	@Override
	protected String getMethod() {
		return "Avl";
	}

	@Override
	protected boolean processJSON(JsonNode json) {
		// The reply must carry a result object, because has is called on it directly below.
		JsonNode result = json.get("result");
		bastidor	= stringFromJSON("vin",result);

		kms 		= stringFromJSON("kms",result);

		// The list is emptied in place rather than replaced. A reference taken from getEcus before
		// the call sees the new ECUs, and ECUs from an earlier reply never linger.
		getEcus().clear();
		if (result.has("ecus")) {
			for (JsonNode ecu : result.get("ecus")) {
				AvlEcu avlEcu = new AvlEcu();
				avlEcu.setId(stringFromJSON("id", ecu));
				avlEcu.setName(stringFromJSON("name", ecu));
				avlEcu.setStatusCode(stringFromJSON("status_code", ecu));
				// Emptied before filling so the errors list holds only the entries from this ECU
				// node.
				avlEcu.getErrors().clear();
				if (ecu.has("errors")) {
					for (JsonNode error : ecu.get("errors")) {
						AvlError avlError = new AvlError();
						avlError.setKey(stringFromJSON("key", error));
						avlError.setValue(stringFromJSON("value", error));
						avlEcu.getErrors().add(avlError);
					}
				}
				this.getEcus().add(avlEcu);
			}
		}

		return true;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getVehicleId() {
		return vehicle_id;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicle_id = vehicleId;
	}

	public String getBastidor() {
		return bastidor;
	}

	public void setBastidor(String bastidor) { this.bastidor = bastidor; }


	public ArrayList<AvlEcu> getEcus() {
		return ecus;
	}

	public void setEcus(ArrayList<AvlEcu> ecus) {
		this.ecus = ecus;
	}

	public String getKms() { return kms; }

	public void setKms(String kms) { this.kms = kms; }

}
