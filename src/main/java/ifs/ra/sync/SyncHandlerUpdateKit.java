/*
 * Updates a kit's unit count under the method name "updateKit", together with its importer and
 * workfile, and it ignores the reply. The four fields are set through setters before the request
 * is built.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateKit extends SyncHandler {

    private String id = "";
    /**
     * Unit count, sent as "unidades". It defaults to 0.
     */
    private int unidades = 0;
    /**
     * Kept as a long but sent as text.
     */
    private long importador = 0;
    private long workfile_id = 0L;

    public SyncHandlerUpdateKit(Context _ctx, SyncHandlerDelegate _delegate) {
        super (_ctx, _delegate);
    }

    @Override
    protected String getMethod() {
        return "updateKit";
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode objReq) {
        super.fillRequestParams (objectMapper, objReq);
        objReq.put ("id", getId());
        objReq.put ("unidades", getUnidades());
        objReq.put ("importador", String.valueOf(getImportador()));
        objReq.put ("workfile_id", getWorkfileID());
    }

    @Override
    protected boolean processJSON(JsonNode parent) {
        return true;
    }

    public String getId() {
        return id;
    }

    public int getUnidades() {
        return unidades;
    }

    public long getImportador() {
        return importador;
    }

    public long getWorkfileID() {
        return workfile_id;
    }


    public void setId (String _id) {
        this.id = _id;
    }

    public void setUnidades (int _unidades) {
        this.unidades = _unidades;
    }

    public void setImportador (long importador) {
        this.importador = importador;
    }

    public void setWorkfileID (long _workfile_id) {
        this.workfile_id = _workfile_id;
    }
}
