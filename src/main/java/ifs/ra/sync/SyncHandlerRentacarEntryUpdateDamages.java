/*
 * Sends the damage points of a rental-car entry to the "RentacarEntry" method as an UPDATE_DAMAGES
 * operation, then replaces damagePoints with the list the server sends back. It mirrors the
 * reception damage handler, except that points carry no date in either direction and has_kits is
 * not read. State lives in private fields set through setters before the request is built.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.PuntosDesperfectos;

import java.util.ArrayList;

public class SyncHandlerRentacarEntryUpdateDamages
extends SyncHandler
{
    private Long id = 0L;
    private String damages = "";
    private ArrayList<PuntosDesperfectos> damagePoints = new ArrayList<>();

    @Override
    protected void fillRequestParams(ObjectMapper gen, ObjectNode root)
    {
        super.fillRequestParams(gen, root);

        root.put("operation", "UPDATE_DAMAGES");

        // The id is a boxed Long, so setId(null) makes this key a JSON null rather than 0.
        root.put("id", getId());

        ArrayNode damagesNode = gen.createArrayNode();
        for (PuntosDesperfectos pd : damagePoints) {
            ObjectNode c = gen.createObjectNode();

	        c.put("id", pd.getId());
		    c.put("ref_id", pd.getIdRecepcion());
		    c.put("type", pd.getTipo());
		    c.put("x", pd.getX());
		    c.put("y", pd.getY());
		    // The flag goes out as 1 or 0, while processJSON always sets it to false on the points
		    // that come back.
		    c.put("deleted", pd.isDeleted() ? 1 : 0);
		    c.put("comments", pd.comments);

		    damagesNode.add(c);
        }
        root.put("damages", damagesNode);
    }

    protected boolean processJSON(JsonNode root)
    {
        JsonNode result = root.get("result");

        // Clearing goes through the getter, so if setDamagePoints handed in a caller's list, that
        // caller's list is emptied and refilled in place.
        getDamagePoints().clear();

        if (result.has("damages")) {
            JsonNode damages = result.get("damages");
            for (JsonNode d : damages) {
                PuntosDesperfectos pd = new PuntosDesperfectos();

                pd.setID(longFromJSON("id", d));
                pd.setIdRecepcion(longFromJSON("ref_id", d));
                pd.setTipo(intFromJSON("type", d));
                pd.setX(doubleFromJSON("x", d));
                pd.setY(doubleFromJSON("y", d));
                pd.setDeleted(false);
                pd.comments = stringFromJSON("comments", d);
                pd.hasMedia = intFromJSON("has_media", d) == 1;

                getDamagePoints().add(pd);
            }
        }

        return true;
    }

    @Override
    protected String getMethod()
    {
        return "RentacarEntry";
    }

    public SyncHandlerRentacarEntryUpdateDamages(Context c, SyncHandlerDelegate d)
    {
        super(c, d);
    }

    public ArrayList<PuntosDesperfectos> getDamagePoints() {
        return damagePoints;
    }

    public String getDamages() {
        return damages;
    }

    public Long getId() {
        return id;
    }

    /**
     * Replaces the list object itself, so both request building and response parsing then work on
     * the caller's list.
     */
    public void setDamagePoints(ArrayList<PuntosDesperfectos> damagePoints) {
        this.damagePoints = damagePoints;
    }

    public void setDamages(String damages) {
        this.damages = damages;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
