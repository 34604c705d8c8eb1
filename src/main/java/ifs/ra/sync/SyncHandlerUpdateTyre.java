/*
 * Updates a tyre line of a work file through the "Tyre" method with operation UPDATE_WF.
 * fillRequestParams sends the ids, units, importer, source, work file, tyre line and VAT data.
 * processJSON then copies any wf_tyre_id returned in the result object back into the handler, so a
 * later request built by the same instance carries that id.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateTyre extends SyncHandler {

    public SyncHandlerUpdateTyre(Context ctx, SyncHandlerDelegate del) {
        super(ctx, del);
    }

    @Override
    protected String getMethod() {
        return "Tyre";
    }

    private String id = "";
    private String id_ra = "";
    private int unidades = 0;
    private long importer_id = 0;
    public int source = 0;
    public long workfile_id = 0;
    /**
     * A boxed Integer that starts at 0 and is overwritten from the server reply.
     */
    public Integer wf_tyre_id = 0;
    public int position = 0;
    public long vat_id = 0;
    public double vat_value = 0d;

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);
        params.put("operation", "UPDATE_WF");
        params.put("id", this.getId());
        params.put("id_ra", getIdRa());
        params.put("unidades", getUnidades());
        params.put("importer_id", getImporterId());
        params.put("source", source);
        params.put("workfile_id", workfile_id);
        params.put("wf_tyre_id", wf_tyre_id);

        // vat_type_id is sent only for a positive id, so the default 0 leaves the key out.
        // vat_value is always sent, as 0.0 when it is unset.
        if (vat_id > 0) {
            params.put("vat_type_id", vat_id);
        }

        params.put("vat_value", vat_value);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdRa() {
        return id_ra;
    }

    public void setIdRa(String id_ra) {
        this.id_ra = id_ra;
    }

    public int getUnidades() {
        return unidades;
    }

    public void setUnidades(int unidades) {
        this.unidades = unidades;
    }

    public long getImporterId() {
        return importer_id;
    }

    public void setImporterId(long importer_id) {
        this.importer_id = importer_id;
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        JsonNode result = json.get("result");

        // Overwrites the id only when the key is present; otherwise the previous value stays.
        if (result.has("wf_tyre_id")) {
            wf_tyre_id = intFromJSON("wf_tyre_id", result);
        }

        return true;
    }
}
