/*
 * Searches reparation records through the Extension method by date range, text filter and optional
 * status, then rebuilds a list of Recepcion objects from the reply. Callers set the criteria
 * through the setters first, and fillRequestParams reads them back through the getters to build
 * the request. processJSON clears and refills the receptions list that getReceptions exposes. It
 * also attaches each item's users.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Recepcion;
import ifs.ra.obj.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SyncHandlerSearchForReparations extends SyncHandler {

    /**
     * Emptied and refilled in place by processJSON, so callers holding this list see each new
     * result. setReceptions replaces the instance.
     */
    private ArrayList<Recepcion> receptions = new ArrayList<>();
    private String filter = "";
    /**
     * Null until setStartDate is called. fillRequestParams formats both dates without a null
     * check, so setStartDate and setEndDate must both run before a request is built.
     */
    private Calendar start_date = null;
    private Calendar end_date = null;
    private String status = "";
    /**
     * Both flags are ints sent as-is, defaulting to 0.
     */
    private int show_all = 0;
    private int filterStartDateOnly = 0;

    public SyncHandlerSearchForReparations(Context activity, SyncHandlerDelegate delegate) {
        super(activity, delegate);
    }

    public Calendar getEndDate() {
        return end_date;
    }

    public String getFilter() {
        return filter;
    }

    public int getFilterStartDateOnly() {
        return filterStartDateOnly;
    }

    public ArrayList<Recepcion> getReceptions() {
        return receptions;
    }

    public int getShowAll() {
        return show_all;
    }

    public Calendar getStartDate() {
        return start_date;
    }

    @Override
    protected void fillRequestParams(ObjectMapper request_mapper, ObjectNode requestParams) {
        super.fillRequestParams(request_mapper, requestParams);

        Calendar start_calendar = getStartDate();
        Calendar end_calendar = getEndDate();

        // Only the day is sent, as yyyy-MM-dd in the default time zone. Any time of day in the
        // Calendars is dropped.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String startDate = formatter.format(start_calendar.getTime());
        String endDate = formatter.format(end_calendar.getTime());

        requestParams.put("operation", "SEARCH_FOR_REPARATIONS");
        requestParams.put("filter", getFilter());
        requestParams.put("start_date", startDate);
        requestParams.put("end_date", endDate);
        requestParams.put("show_all", getShowAll());
        requestParams.put("filter_start_date_only", getFilterStartDateOnly());

        // The default empty status leaves the "status" key out entirely instead of sending an
        // empty string.
        if(! getStatus().isEmpty()){
            requestParams.put("status", getStatus());
        }
    }

    @Override
    protected String getMethod() { return "Extension"; }

    public String getStatus() {
        return status;
    }

    @Override
    protected boolean processJSON(JsonNode jsonData) {

        JsonNode node = jsonData.get("result");
        //create reception list
        getReceptions().clear();
        if(node.has("items")){
            for(JsonNode recep_node : node.get("items")){
                String id = stringFromJSON("id", recep_node);
                String id_matricula = stringFromJSON("id_matricula", recep_node);
                String numero = stringFromJSON("numero", recep_node);
                String fecha = stringFromJSON("fecha", recep_node);
                String fechaentrega = stringFromJSON("fechaentrega", recep_node);
                String tipohoja = stringFromJSON("tipohoja", recep_node);
                // Read up front but not passed to the constructor; it is applied through
                // setIdReceptor below.
                Long id_receptor = longFromJSON("id_receptor", recep_node);
                String nombre = stringFromJSON("nombre", recep_node);
                String kms = stringFromJSON("kms", recep_node);
                Long section_id = longFromJSON("section_id", recep_node);

                Recepcion rec = new Recepcion(id, id_matricula, numero, fecha, fechaentrega, tipohoja, nombre, kms, section_id);
                rec.setCombustible(stringFromJSON("combustible", recep_node));
                rec.setFinalizada(intFromJSON("finalizada", recep_node));
                rec.setRueda1(stringFromJSON("rueda1", recep_node));
                rec.setRueda2(stringFromJSON("rueda2", recep_node));
                rec.setRueda3(stringFromJSON("rueda3", recep_node));
                rec.setRueda4(stringFromJSON("rueda4", recep_node));
                rec.setIdCliente(longFromJSON("id_cliente", recep_node));
                rec.setIdEmpresa(longFromJSON("branch_id", recep_node));
                rec.setSincronizado(stringFromJSON("sincronizado", recep_node));
                rec.setIdReceptor(id_receptor);
                rec.setMatricula(stringFromJSON("plate", recep_node));
                rec.setKeytag(stringFromJSON("keytag", recep_node));
                rec.setVin(stringFromJSON("vin", recep_node));
                rec.setBrand(stringFromJSON("brand", recep_node));
                rec.setModel(stringFromJSON("model", recep_node));
                rec.setDesperfectos(stringFromJSON("desperfectos", recep_node));
                rec.setNor(stringFromJSON("nor", recep_node));
                rec.setGuid(stringFromJSON("guid", recep_node));

                rec.setWorkfileId(longFromJSON("workfile_id", recep_node));
                rec.setWorkfileStatus(intFromJSON("workfile_status", recep_node));

                // Tracking times are assigned only when their key is present. Otherwise the fields
                // keep whatever value the new Recepcion already holds.
                if(recep_node.has("tracking_start_time")){
                    rec.tracking_start_time = doubleFromJSONNull("tracking_start_time", recep_node, 0);
                }

                if(recep_node.has("tracking_end_time")){
                    rec.tracking_end_time = doubleFromJSONNull("tracking_end_time", recep_node, 0);
                }

                rec.setReparationId(longFromJSON("reparation_id", recep_node));
                rec.delivery_id = longFromJSON("delivery_id", recep_node);
                rec.setClient(stringFromJSON("client_name", recep_node));

                // Each user entry keeps only its id and full_name, and the other two constructor
                // arguments are fixed to false and an empty string. Users are appended to
                // rec.users without clearing it first.
                if(recep_node.has("users")){
                    for( JsonNode userNode : recep_node.get("users") ) {

                        User user = new User(longFromJSON("id", userNode),
                                stringFromJSON("full_name", userNode),
                                false,
                                "");
                        rec.users.add(user);
                    }
                }

                getReceptions().add(rec);
            }

        }

        // Returns true whenever parsing completes, even when "items" is absent and the list stays
        // empty.
        return true;
    }

    public void setEndDate(Calendar end_date) {
        this.end_date = end_date;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setFilterStartDateOnly(int filterStartDateOnly) {
        this.filterStartDateOnly = filterStartDateOnly;
    }

    public void setReceptions(ArrayList<Recepcion> receptions) {
        this.receptions = receptions;
    }

    public void setShowAll(int show_all) {
        this.show_all = show_all;
    }

    public void setStartDate(Calendar startDate) {
        this.start_date = startDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
