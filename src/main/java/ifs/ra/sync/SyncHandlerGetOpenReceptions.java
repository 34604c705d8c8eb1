/*
 * Builds a request for the open receptions of one day, branch and advisor, and turns the reply
 * into Recepcion objects. Callers set the date, branch id and advisor id through the setters
 * before the request is built, because fillRequestParams reads them, and the date has no default
 * and is dereferenced there. processJSON then empties the receptions list and refills it from the
 * "items" array under "result", so after a run getReceptions holds only the latest reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Recepcion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SyncHandlerGetOpenReceptions extends SyncHandler {
    /**
     * Day to query; it starts null, so it must be set before the request parameters are filled.
     */
    private Calendar data = null;
    private String id_empresa = "";
    private String id_advisor = "";
    /**
     * Holds the parsed results; processJSON empties and refills this same list instead of
     * allocating a new one.
     */
    private ArrayList<Recepcion> receptions = new ArrayList<Recepcion>();

    public SyncHandlerGetOpenReceptions(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper om, ObjectNode params) {
        super.fillRequestParams(om, params);
        Calendar data = getData();
        // The same formatted day is sent as both start_date and end_date, so the query covers
        // exactly that one day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(data.getTime());

        params.put("start_date", strDate);
        params.put("end_date", strDate);
        // Branch and advisor are sent as plain strings and stay empty unless their setters were
        // called.
        params.put("branch_id", getId_empresa());
        params.put("id_advisor", getIdAdvisor());
    }

    @Override
    protected boolean processJSON(JsonNode dataNode)
    {
        JsonNode nodeResult = dataNode.get("result");

        // get json items
        JsonNode items;
        // Clearing first means a reply without "items" leaves an empty list rather than the
        // previous results.
        getReceptions().clear();
        if (nodeResult.has("items"))
        {
            items = nodeResult.get("items");
            for (JsonNode item : items)
            {
                String id = stringFromJSON("id", item);
                String mid = stringFromJSON("id_matricula", item);
                String numero = stringFromJSON("numero", item);
                String fecha = stringFromJSON("fecha", item);
                String fechaentrega = stringFromJSON("fechaentrega", item);
                String tipoHoja = stringFromJSON("tipohoja", item);
                // id_receptor is not a constructor argument, so it is read here and applied
                // through its setter below.
                Long idReceptor = longFromJSON("id_receptor", item);
                String advisor = stringFromJSON("advisor", item);
                String km = stringFromJSON("kms", item);
                Long sectionId = longFromJSON("section_id", item);

                Recepcion recepcion = new Recepcion(id, mid, numero, fecha,  fechaentrega, tipoHoja, advisor, km, sectionId);
                recepcion.setIdCliente(longFromJSON("id_cliente", item));
                recepcion.setIdEmpresa(longFromJSON("branch_id", item));
                recepcion.setIdReceptor(idReceptor);
                recepcion.setClient(stringFromJSON("client", item));
                recepcion.setBrand(stringFromJSON("brand", item));
                recepcion.setModel(stringFromJSON("model", item));
                recepcion.setModified(stringFromJSON("modified", item));
                recepcion.setMatricula(stringFromJSON("plate", item));
                recepcion.setNor(stringFromJSON("nor", item));
                recepcion.setVin(stringFromJSON("vin", item));
                recepcion.code = stringFromJSON("code", item);
                // The integer from the reply is narrowed to short to fit the workfile type field.
                recepcion.setWorkfile_type((short) intFromJSON("workfile_type", item));

                getReceptions().add(recepcion);
            }
        }
        // Returns true for every parsed reply; a reply without items simply yields an empty list.
        return true;
    }

    @Override
    protected String getMethod()
    {
        return "getOpenReceptions";
    }

    public Calendar getData() {
        return data;
    }

    public void setData(Calendar data) {
        this.data = data;
    }

    public String getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(String id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getIdAdvisor() {
        return id_advisor;
    }

    public void setIdAdvisor(String id_advisor) {
        this.id_advisor = id_advisor;
    }

    public ArrayList<Recepcion> getReceptions() {
        return receptions;
    }

    public void setReceptions(ArrayList<Recepcion> receptions) {
        this.receptions = receptions;
    }
}
