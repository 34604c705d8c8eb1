/*
 * Deletes a reception record through the "deleteRA" method, sending only id_ra_recepcion and no
 * "operation" key. processJSON accepts any response.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerDeleteRecepcion extends SyncHandler {

    /**
     * Empty by default, so a handler never given a value sends an empty id; set it with
     * setId_ra_recepcion before the request is built.
     */
    private String id_ra_recepcion = "";

    public SyncHandlerDeleteRecepcion(Context context, SyncHandlerDelegate delegate ){
        super(context, delegate );

    }

    @Override
    protected boolean processJSON(JsonNode root) {
        return true;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        params.put("id_ra_recepcion", getId_ra_recepcion() );
    }

    public String getId_ra_recepcion() {
        return id_ra_recepcion;
    }

    @Override
    protected String getMethod( ){
        return "deleteRA";
    }

    public void setId_ra_recepcion(String id_ra_recepcion) {
        this.id_ra_recepcion = id_ra_recepcion;
    }
}
