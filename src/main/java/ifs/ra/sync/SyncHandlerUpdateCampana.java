/*
 * Sends an "updateCampana" request that adds a campaign id and an accepted flag to the base
 * parameters. The reply body is ignored, and processing always reports success.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateCampana extends SyncHandler {

    private Integer id = 0;
    private Boolean aceptada = false;

    public SyncHandlerUpdateCampana(Context context, SyncHandlerDelegate syncHandlerDelegate) {
        super(context, syncHandlerDelegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode root) {

        super.fillRequestParams(mapper, root);

        root.put("id", getId());
        // The Boolean is unboxed here, so a null passed to setAceptada would throw a
        // NullPointerException; true is sent as 1 and false as 0.
        root.put("aceptada", (getAceptada() ? 1 : 0));
    }

    @Override
    protected boolean processJSON(JsonNode root) {
        return true;
    }

    public Boolean getAceptada() {
        return aceptada;
    }

    public void setAceptada(Boolean aceptada) {
        this.aceptada = aceptada;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    protected String getMethod() {
        return "updateCampana";
    }
}
