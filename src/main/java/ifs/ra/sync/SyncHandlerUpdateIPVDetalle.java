/*
 * Updates an IPV detail entry under the method name "updateIPVdetalle". It sends the id, status,
 * observations and workfile id, and it ignores the reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateIPVDetalle extends SyncHandler {

    private String id = "";
    private String observaciones = "";
    /**
     * Public and not initialised, so 0 is sent unless the caller assigns a status.
     */
    public short status;
    private long workfile_id = 0L;

    public SyncHandlerUpdateIPVDetalle(Context _ctx, SyncHandlerDelegate _delegate) {
        super (_ctx, _delegate);
    }

    @Override
    protected String getMethod() {
        return "updateIPVdetalle";
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode objReq) {
        super.fillRequestParams (objectMapper, objReq);
        objReq.put ("id", getId());
        objReq.put ("status", status);
        objReq.put ("obervaciones", getObservaciones());
        objReq.put ("workfile_id", getWorkfile_id());
    }

    @Override
    protected boolean processJSON(JsonNode parent) {
        return true;
    }

    public String getId() {
        return id;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setId (String _id) {
        this.id = _id;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public long getWorkfile_id() {
        return workfile_id;
    }

    public void setWorkfile_id(long workfile_id) {
        this.workfile_id = workfile_id;
    }
}
