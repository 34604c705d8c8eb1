/*
 * Sends to "updateDeferredSalesRA" the state of one reception's deferred sales, their operations
 * and its commercial notifications, together with a vehicle id. Three arrays are built in turn:
 * deferred sales, operations, and one combined array holding both notification lists. The response
 * is not read and processJSON always returns true.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.CommercialNotification;
import ifs.ra.obj.DeferredSale;
import ifs.ra.obj.Operation;

import java.util.ArrayList;

public class SyncHandlerUpdateDeferredSalesRA extends SyncHandler {

	//Args
	private Long reception_id;
	/**
	 * Primitive, so it is sent as 0 when never assigned, while the boxed reception_id is sent as
	 * null.
	 */
	public long vehicle_id;
	private ArrayList<DeferredSale> deferred_sales = new ArrayList<DeferredSale>();
	private ArrayList<Operation> operations = new ArrayList<Operation>();
	private ArrayList<CommercialNotification> commercialNotifications = new ArrayList<CommercialNotification>();
	private ArrayList<CommercialNotification> deferences = new ArrayList<CommercialNotification>();

	public SyncHandlerUpdateDeferredSalesRA(Context context, SyncHandlerDelegate delegate) {
		super(context, delegate);
	}
	
	@Override
	protected String getMethod() {

		return "updateDeferredSalesRA";
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);

		params.put("reception_id",this.getReceptionId());
		params.put("vehicle_id",this.vehicle_id);

		// This one variable is reassigned to a fresh array after each put, so every key gets its
		// own array; adding to the old array instead would change one already placed in the
		// params.
		ArrayNode nodes = mapper.createArrayNode();

		for (DeferredSale deferred : deferred_sales ) {
			ObjectNode defNode = mapper.createObjectNode();
			defNode.put("id", deferred.getId());
			defNode.put("status", deferred.getStatus());
			defNode.put("deferred_sale_date",deferred.getDeferredSaleDate() );
			// id_rejection is sent for every item whatever its status; no check is made here.
			defNode.put("id_rejection", deferred.getIdRejection());
			defNode.put("type", deferred.getType());
			nodes.add(defNode);
		}
		params.put("deferred", nodes);

		// Operaciones
		nodes = mapper.createArrayNode();
		for (Operation operation : operations ) {
			ObjectNode operationNode = mapper.createObjectNode();
			operationNode.put("id", operation.getId());
			// deferred_id is what ties an operation to a deferred sale from the array above.
			operationNode.put("deferred_id", operation.getDeferredId());
			operationNode.put("description", operation.getDescription());
			operationNode.put("status", operation.getStatus());
			operationNode.put("sale_date",operation.getSaleDate());
			operationNode.put("id_rejection", operation.getIdRejection());
			operationNode.put("importer_id", operation.getImporterId());
			nodes.add(operationNode);
		}
		params.put("operations", nodes);

		//Notificaciones comerciales
		nodes = mapper.createArrayNode();
		for (CommercialNotification notification : commercialNotifications) {
			ObjectNode notif = mapper.createObjectNode();
			notif.put("id", notification.getId());
			notif.put("status", notification.getStatus());
			nodes.add(notif);
		}
		//Desviaciones
		for (CommercialNotification def : deferences) {
			ObjectNode notif = mapper.createObjectNode();
			notif.put("id", def.getId());
			notif.put("status", def.getStatus());
			nodes.add(notif);
		}
		params.put("commercial_notifications", nodes);
	}

	/**
	 * Success does not depend on the response body.
	 */
	@Override
	protected boolean processJSON(JsonNode node) {

		return true;
	}

	public ArrayList<CommercialNotification> getCommercialNotifications() {
		return commercialNotifications;
	}

	public ArrayList<CommercialNotification> getDeferences() {
		return deferences;
	}

	public ArrayList<DeferredSale> getDeferredSales() {
		return deferred_sales;
	}

	public ArrayList<Operation> getOperations() {
		return operations;
	}

	public Long getReceptionId() {
		return reception_id;
	}


	/**
	 * The list reference is stored as given, so later changes to it are included in the next
	 * request built.
	 */
	public void setCommercialNotifications(
			ArrayList<CommercialNotification> commercialNotifications) {
		this.commercialNotifications = commercialNotifications;
	}

	public void setDeferences(ArrayList<CommercialNotification> deferences) {
		this.deferences = deferences;
	}

	public void setDeferredSales(ArrayList<DeferredSale> deferredSales) {
		this.deferred_sales = deferredSales;
	}

	public void setOperations(ArrayList<Operation> operations) {
		this.operations = operations;
	}

	public void setReceptionId(Long reception_id) {
		this.reception_id = reception_id;
	}

}
