/*
 * Uploads a reception's damage points under the method name "updateDesperfectos". It then rebuilds
 * the same point list from the server's reply. fillRequestParams serialises lPuntosDesperfectos
 * into "puntos_desperfectos", and processJSON clears that list and refills it from the result. A
 * list handed in through setlPuntosDesperfectos is therefore changed in place by the reply.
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

public class SyncHandlerUpdateDesperfectos extends SyncHandler {

    private String id = "";
    private String desperfectos = "";
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos = new ArrayList<PuntosDesperfectos>();

    public SyncHandlerUpdateDesperfectos(Context _ctx, SyncHandlerDelegate _delegate) {
        super (_ctx, _delegate);
    }

    @Override
    protected String getMethod() {
        return "updateDesperfectos";
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode objReq) {
        super.fillRequestParams (objectMapper, objReq);
        objReq.put ("id", getId());
        objReq.put ("desperfectos", getDesperfectos());
        ArrayNode arrayNodePuntosDesperfectos = objectMapper.createArrayNode();
        // Every point is sent, including ones marked deleted. Deletion travels as the flag
        // "deleted" with value 1 or 0.
        for (PuntosDesperfectos punto : this.lPuntosDesperfectos) {
            ObjectNode objDeperfecto = objectMapper.createObjectNode();
            objDeperfecto.put("id", punto.getId());
            objDeperfecto.put("id_ra_recepcion", punto.getIdRecepcion());
            // Dates are formatted with Utils.getDateTimeFormat here. processJSON reads them back
            // with Utils.geDateFromString, so both sides rely on the same text format.
            objDeperfecto.put("fecha", Utils.getDateTimeFormat().format(punto.getFecha()));
            objDeperfecto.put("tipo", punto.getTipo());
            objDeperfecto.put("x", punto.getX());
            objDeperfecto.put("y", punto.getY());
            objDeperfecto.put("deleted",  (punto.isDeleted())? 1 : 0);
            objDeperfecto.put("comments",  punto.comments);
            arrayNodePuntosDesperfectos.add(objDeperfecto);
        }
        objReq.put("puntos_desperfectos", arrayNodePuntosDesperfectos);
    }

    @Override
    protected boolean processJSON(JsonNode parent) {
        JsonNode jResult = parent.get("result");
        // The list is cleared before the result is checked. If the reply has no
        // "puntos_desperfectos" key, the list ends up empty.
        getlPuntosDesperfectos().clear();
        if (jResult.has("puntos_desperfectos")) {
            PuntosDesperfectos punto;
            for (JsonNode pd : jResult.get("puntos_desperfectos")) {
                punto = new PuntosDesperfectos();
                punto.setID(longFromJSON ("id", pd));
                punto.setIdRecepcion(longFromJSON ("id_ra_recepcion", pd));
                punto.setFecha(Utils.geDateFromString(stringFromJSON ("fecha", pd)));
                punto.setTipo(intFromJSON ("tipo", pd));
                punto.setX(doubleFromJSON ("x", pd));
                punto.setY(doubleFromJSON ("y", pd));
                // Points returned by the server always start as not deleted, whatever was sent.
                punto.setDeleted(false);
                punto.comments = stringFromJSON ("comments", pd);
                // Only the value 1 counts as true for has_media and has_kits. Any other number,
                // for example 2, gives false.
                punto.hasMedia = (1 == intFromJSON("has_media", pd));
                punto.hasKits = (1 == intFromJSON("has_kits", pd));
                getlPuntosDesperfectos().add(punto);
            }
        }
        return true;
    }

    public void setId (String _id) {
        this.id = _id;
    }

    public String getId() {
        return id;
    }


    public void setDesperfectos (String desperfectos) {
        this.desperfectos = desperfectos;
    }

    public String getDesperfectos () {
        return desperfectos;
    }

    public void setlPuntosDesperfectos (ArrayList<PuntosDesperfectos> lPuntosDesperfectos) {
        this.lPuntosDesperfectos = lPuntosDesperfectos;
    }

    public ArrayList<PuntosDesperfectos> getlPuntosDesperfectos() {
        return lPuntosDesperfectos;
    }
}
