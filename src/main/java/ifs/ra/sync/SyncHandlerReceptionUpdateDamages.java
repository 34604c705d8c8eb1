/*
 * Builds an UPDATE_DAMAGES request for the "Reception" method from a reception id and its damage
 * points, then replaces those points with the list the server returns. Callers set ref_id and
 * damages before the request is built. After processJSON the same damages list holds the server's
 * version, so any objects the caller put in it are gone.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.PuntosDesperfectos;

import java.util.ArrayList;

public class SyncHandlerReceptionUpdateDamages 
extends SyncHandler
{
	/**
	 * Sent under the request's "id" key, not "ref_id"; each point also carries its own ref_id.
	 */
	public long ref_id = 0;
	public ArrayList<PuntosDesperfectos> damages = new ArrayList<>();

    @Override
    protected void fillRequestParams(ObjectMapper gen, ObjectNode root)
    {
    	super.fillRequestParams(gen, root);

        root.put("id", ref_id);
        root.put("operation", "UPDATE_DAMAGES");

        ArrayNode damagesNode = gen.createArrayNode();
        for (PuntosDesperfectos pd : damages) {
	        ObjectNode c = gen.createObjectNode();

	        c.put("id", pd.getId());
		    c.put("ref_id", pd.getIdRecepcion());
		    c.put("date", Utils.getDateTimeFormat().format(pd.getFecha()));
		    c.put("type", pd.getTipo());
		    c.put("x", pd.getX());
		    c.put("y", pd.getY());
		    // The boolean travels as the integer 1 or 0; points read back from the reply always
		    // get deleted false.
		    c.put("deleted", pd.isDeleted() ? 1 : 0);
		    c.put("comments", pd.comments);

		    damagesNode.add(c);
        }
        root.put("damages", damagesNode);
    }

    protected boolean processJSON(JsonNode root)
	{
		JsonNode result = root.get("result");

		// Cleared before reading even when the response has no damages array, so a reply without
		// that key leaves the list empty.
		damages.clear();

		if (result.has("damages")) {
			// This local node shadows the damages field, which is why the add below goes through
			// this.damages.
			JsonNode damages = result.get("damages");
			for (JsonNode d : damages) {
				PuntosDesperfectos pd = new PuntosDesperfectos();

				pd.setID(longFromJSON("id", d));
				pd.setIdRecepcion(longFromJSON("ref_id", d));
				pd.setFecha(dateTimeFromJSON("date", d));
				pd.setTipo(intFromJSON("type", d));
				pd.setX(doubleFromJSON("x", d));
				pd.setY(doubleFromJSON("y", d));
				pd.setDeleted(false);
				pd.comments = stringFromJSON("comments", d);
				// These flags arrive as integers and only the value 1 counts as true, so 0 or 2
				// both give false.
				pd.hasMedia = intFromJSON("has_media", d) == 1;
				pd.hasKits = intFromJSON("has_kits", d) == 1;

				this.damages.add(pd);
			}
		}

		return true;
	}

    @Override
    protected String getMethod()
    {
        return "Reception";
    }

    public SyncHandlerReceptionUpdateDamages(Context c, SyncHandlerDelegate d)
    {
        super(c, d);
    }
}
