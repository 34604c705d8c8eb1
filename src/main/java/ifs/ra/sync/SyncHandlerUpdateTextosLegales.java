/*
 * Sends the state of a reception's legal texts to "updateTextosLegalesRA". Callers set the
 * reception id, the final price and the list of TextoLegal items, and fillRequestParams turns them
 * into a nested JSON body. Each text carries its selected flag, its values and an array of its
 * options, and each option has the same three keys. processJSON does not read the reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.OpcionTextoLegal;
import ifs.ra.obj.TextoLegal;

import java.util.ArrayList;

public class SyncHandlerUpdateTextosLegales extends SyncHandler {

    public SyncHandlerUpdateTextosLegales(Context ctx, SyncHandlerDelegate del) {
        super(ctx, del);
    }

    @Override
    protected String getMethod() {
        return "updateTextosLegalesRA";
    }

    private Long id_ra_recepcion = 0L;
    private String final_price = "";
    /**
     * Starts as an empty list, so a handler whose list is never set sends an empty textoslegales
     * array.
     */
    private ArrayList<TextoLegal> textoslegales = new ArrayList<TextoLegal>();

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("id_ra_recepcion", getIdRecepcion());
        params.put("final_price", getFinalPrice());

        // Builds two levels. For two texts with three options and zero options, the array holds
        // two objects whose opciones arrays have three entries and zero entries.
        ArrayNode tLegales = mapper.createArrayNode();
        for (TextoLegal t : this.textoslegales) {
            ObjectNode txLegNode = mapper.createObjectNode();
            txLegNode.put("id", t.getId());
            txLegNode.put("seleccionado", t.getSeleccionado());
            // The text's getValores result goes out under the English key values, the same key
            // used for options.
            txLegNode.put("values", t.getValores());

            ArrayNode opciones = mapper.createArrayNode();
            for (OpcionTextoLegal o : t.getOpciones()) {
                ObjectNode opcionNode = mapper.createObjectNode();
                opcionNode.put("id", o.getId());
                opcionNode.put("seleccionado", o.getSeleccionado());
                opcionNode.put("values", o.getValues());
                opciones.add(opcionNode);
            }

            txLegNode.put("opciones", opciones);
            tLegales.add(txLegNode);
        }

        params.put("textoslegales", tLegales);
    }

    public Long getIdRecepcion() {
        return id_ra_recepcion;
    }

    public void setIdRecepcion(Long id_ra_recepcion) {
        this.id_ra_recepcion = id_ra_recepcion;
    }

    public String getFinalPrice() {
        return final_price;
    }

    public void setFinalPrice(String final_price) {
        this.final_price = final_price;
    }

    public ArrayList<TextoLegal> getTextosLegales() {
        return textoslegales;
    }

    public void setTextosLegales(ArrayList<TextoLegal> textoslegales) {
        this.textoslegales = textoslegales;
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        return true;
    }
}
