/*
 * Sends the damage points of one record to the server under method Extension with operation
 * UPDATE_DAMAGES, then replaces the local point list with the points the server returns.
 * fillRequestParams writes each point of damagePoints into a damages array and tags every point
 * with this handler's id. processJSON clears that same list in place and refills it from
 * result.damages, so the caller's list object ends up holding the reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.PuntosDesperfectos;

import java.util.ArrayList;

/**
 * Handler de sincronizacion de los desperfectos de una extension
 */

public class SyncHandlerExtensionUpdateDamages extends SyncHandler {
	/**
	 * Parent record id, sent both as the request id and as ref_id of every damage point.
	 */
	private Long id = 0L;
	private String damages = "";
	/**
	 * Holds the outgoing points before the call and the reply's points after it.
	 */
	private ArrayList<PuntosDesperfectos> damagePoints = new ArrayList<PuntosDesperfectos>();

	public SyncHandlerExtensionUpdateDamages (Context ctx, SyncHandlerDelegate d) {
		super(ctx, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode request) {
		super.fillRequestParams(mapper, request);
		request.put("operation", "UPDATE_DAMAGES");
		request.put("id", getId());
		ArrayNode damages_array = mapper.createArrayNode();
		for (PuntosDesperfectos desperfecto : this.damagePoints) {
			ObjectNode damage = mapper.createObjectNode();
			damage.put("id", desperfecto.getId());
			damage.put("ref_id", getId());
			damage.put("type", desperfecto.getTipo());
			damage.put("x", desperfecto.getX());
			damage.put("y", desperfecto.getY());
			// The flag travels as an int, so a point with isDeleted true goes out as "deleted": 1.
			damage.put("deleted", (desperfecto.isDeleted()) ? 1 : 0);
			damage.put("comments", desperfecto.comments);
			damage.put("from_id", desperfecto.getFromId());
			damages_array.add(damage);
		}
		request.put("damages", damages_array);
	}

	@Override
	protected boolean processJSON(JsonNode response) {
		// Assumes the reply carries a result object; a reply without damages leaves the list
		// empty.
		JsonNode result = response.get("result");
		getDamagePoints().clear();
		if (result.has("damages")) {
			// array de desperfectos
			for (final JsonNode n : result.get("damages")) {
				PuntosDesperfectos damage = new PuntosDesperfectos();
				damage.setID(longFromJSON("id", n));
				damage.setIdRecepcion(longFromJSON("ref_id", n));
				damage.setTipo(intFromJSON("type", n));
				damage.setX(doubleFromJSON("x", n));
				damage.setY(doubleFromJSON("y", n));
				// Points read back are always marked not deleted, whatever the request sent.
				damage.setDeleted(false);
				damage.comments = stringFromJSON("comments", n);
				damage.hasMedia = (intFromJSON("has_media",n) == 1);
				damage.hasKits = (intFromJSON("has_kits",n) == 1);
				damage.setFromId(longFromJSON("from_id",n));
				getDamagePoints().add(damage);
			}
		}
		return true;
	}

	/* area: desperfectos */
	public ArrayList<PuntosDesperfectos> getDamagePoints() {
		return this.damagePoints;
	}

	public String getDamages() {
		return damages;
	}

	public Long getId() {
		return id;
	}

	@Override
	protected String getMethod(){
		return "Extension";
	}

	public void setDamagePoints(ArrayList<PuntosDesperfectos> value) {
		this.damagePoints = value;
	}

	public void setDamages(String damages) {
		this.damages = damages;
	}

	public void setId(Long id) {
		this.id = id;
	}




}
