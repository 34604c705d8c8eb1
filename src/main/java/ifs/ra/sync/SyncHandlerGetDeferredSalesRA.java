/*
 * Sends an id to the getDeferredSalesRA server method and splits the JSON reply into four lists:
 * deferred sales, operations, deferred notifications and commercial notifications. processJSON
 * empties each list and then refills it from its own array under result. A missing key therefore
 * leaves that list empty instead of keeping older data. Callers set the id before the request is
 * built and read the lists after the reply has been processed.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.CommercialNotification;
import ifs.ra.obj.DeferredNotification;
import ifs.ra.obj.DeferredSale;
import ifs.ra.obj.Operation;

import java.util.ArrayList;

public class SyncHandlerGetDeferredSalesRA extends SyncHandler {
	/**
	 * The id is a Long, so an id that was never set is sent as JSON null through
	 * ObjectNode.put(String, Long).
	 */
	private Long								id;

	private ArrayList<DeferredSale>				deferred_sales = new ArrayList<DeferredSale>();
	private ArrayList<Operation>				operations = new ArrayList<Operation>();
	private ArrayList<DeferredNotification>		deferredNotifications = new ArrayList<DeferredNotification>();
	private ArrayList<CommercialNotification>	commercialNotifications = new ArrayList<CommercialNotification>();
	
	/**
	 * Constructor.
	 * @param context			El contexto.
	 * @param handlerDelegate	El delegado que se encargará de la respuesta
	 * 							del servidor.
	 */
	public SyncHandlerGetDeferredSalesRA(Context context, SyncHandlerDelegate handlerDelegate) {
		super(context, handlerDelegate);
	}
	
	/**
	 * Construye los parámetros de la conexión. Además de los de la clase base, se envía:
	 * 
	 * id : Identificador.
	 * 
	 * @param omapper	Objeto mapper de JSON.
	 * @param on		Nodo de objeto JSON que se puede modificar para incluir los parámetros necesarios.
	 */
	@Override
	protected void fillRequestParams(ObjectMapper omapper, ObjectNode on) {
		super.fillRequestParams(omapper, on);
		
		on.put("id", getId());
	}
	
	/**
	 * Procesa la respuesta del servidor.
	 * @param root	Nodo JSON con toda la respuesta del servidor.
	 * @return		true si se ha procesado correctamente.
	 */
	@Override
	protected boolean processJSON(JsonNode root) {
		// The reply must contain a result node; all four arrays are read from it.
		JsonNode result = root.get("result");

		DeferredSale	d;
		Operation		o;
		
		// Each of the four lists is cleared and then refilled in place, so any earlier reference
		// to a list sees the newest response.
		getDeferredSales().clear();
		if( result.has("deferred") ) {
			for( JsonNode jd : result.get("deferred") ) {
				d = new DeferredSale();
				
				d.setId( longFromJSON("id", jd) );
				d.setRefId( intFromJSON("ref_id", jd) );
				d.setDeferredId( intFromJSON("deferred_id", jd) );
				d.setType( intFromJSON("type", jd) );
				d.setSource( intFromJSON("source", jd) );
				d.setDescription( stringFromJSON("description", jd) );
				d.setDeferredSaleDate( stringFromJSON("deferred_sale_date", jd) );
				d.setSaleDate( stringFromJSON("sale_date", jd) );
				d.setIdRejection( intFromJSON("id_rejection", jd) );
				// Only this status read passes -1 to the three-argument intFromJSON; the operation
				// status below uses the two-argument form.
				d.setStatus( intFromJSON("status", jd, -1) );
				d.setCreated( stringFromJSON("created", jd) );
				
				getDeferredSales().add(d);
			}
		}
		
		// Each operation keeps one description per language key, plus its dates, the link to its
		// deferred item, its status and its importer id.
		getOperations().clear();
		if( result.has("operations") ) {
			for( JsonNode jo : result.get("operations") ) {
				o = new Operation();
				
				o.setId( longFromJSON("id", jo) );
				o.setDescriptionUs( stringFromJSON("description_us", jo) );
				o.setDescriptionFr( stringFromJSON("description_fr", jo) );
				o.setDescriptionEs( stringFromJSON("description_es", jo) );
				o.setDescriptionDe( stringFromJSON("description_de", jo) );
				o.setDescriptionCa( stringFromJSON("description_ca", jo) );
				o.setDescriptionMx( stringFromJSON("description_mx", jo) );
				o.setSaleDate( stringFromJSON("sale_date", jo) );
				o.setDeferredSaleDate( stringFromJSON("deferred_sale_date", jo) );
				o.setIdRejection( intFromJSON("id_rejection", jo) );
				o.setDeferredId( intFromJSON("deferred_id", jo) );
				o.setStatus( intFromJSON("status", jo) );
				o.setImporterId( intFromJSON("importer_id", jo) );

				getOperations().add(o);
			}
		}

		// A deferred notification keeps only its subtype and message.
		getDeferredNotifications().clear();
		if( result.has("deferred_notifications") ) {
			DeferredNotification	dn;
			
			for( JsonNode jdn : result.get("deferred_notifications") ) {
				dn = new DeferredNotification();
				
				dn.setSubtype( intFromJSON("subtype", jdn) );
				dn.setMessage( stringFromJSON("message", jdn) );
				
				getDeferredNotifications().add(dn);
			}
		}
		
		// A commercial notification reads its id as an int, whereas deferred sales and operations
		// read theirs as longs.
		getCommercialNotifications().clear();
		if( result.has("commercial_notifications") ) {
			CommercialNotification	cn;
			
			for( JsonNode cdn : result.get("commercial_notifications") ) {
				cn = new CommercialNotification();
				
				cn.setId( intFromJSON("id", cdn) );
				cn.setNotification( stringFromJSON("notification", cdn) );
				cn.setStatus( intFromJSON("status", cdn) );
				cn.setDeference( intFromJSON("deference", cdn) );
				
				getCommercialNotifications().add(cn);
			}
		}
		
		// Returns true whenever parsing finishes, even if all four lists end up empty.
		return true;
	}

	public ArrayList<CommercialNotification> getCommercialNotifications() {
		return commercialNotifications;
	}

	public ArrayList<DeferredNotification> getDeferredNotifications() {
		return deferredNotifications;
	}
	
	/**
	 * Returns the live list that processJSON fills, not a copy of it.
	 */
	public ArrayList<DeferredSale> getDeferredSales() {
		return deferred_sales;
	}
	
	public Long getId() {
		return id;
	}
	
	/**
	 * Devuelve el método de llamada del servidor.
	 * 
	 * @return	El método.
	 */
	@Override
	protected String getMethod() {
		// The server method alone picks this call, because no operation field is added to the
		// request.
		return "getDeferredSalesRA";
	}

	public ArrayList<Operation> getOperations() {
		return operations;
	}
	
	public void setCommercialNotifications(ArrayList<CommercialNotification> commercialNotifications) {
		this.commercialNotifications = commercialNotifications;
	}

	public void setDeferredNotifications(ArrayList<DeferredNotification> deferredNotifications) {
		this.deferredNotifications = deferredNotifications;
	}

	/**
	 * A list handed in through any of these setters is the one the next processJSON clears and
	 * fills.
	 */
	public void setDeferredSales(ArrayList<DeferredSale> deferred_sales) {
		this.deferred_sales = deferred_sales;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public void setOperations(ArrayList<Operation> operations) {
		this.operations = operations;
	}
}
