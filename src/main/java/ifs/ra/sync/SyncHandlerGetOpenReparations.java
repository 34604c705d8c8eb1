/*
 * Requests the repair records of one day for a branch and a user through the "Extension" method
 * with operation LIST, and maps each returned item to a Reparation that carries a nested Client
 * and Vehicle. The date, company id and user id must be set before the request parameters are
 * built; the date starts null and is formatted there. Each processJSON call clears the shared
 * reparations list and then refills it, so getReparations reflects only the last reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Client;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Vehicle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SyncHandlerGetOpenReparations extends SyncHandler
{
    private Calendar date = null;
    /**
     * Sent to the server under the key branch_id; stays 0 unless setCompanyId is called.
     */
    private long company_id = 0;
    private long user_id = 0;
    private ArrayList<Reparation> reparations = new ArrayList<Reparation>();

    public SyncHandlerGetOpenReparations(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper om, ObjectNode params) {
        super.fillRequestParams(om, params);
        Calendar date = getDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // One formatted day is used for both start_date and end_date, so only that single day is
        // listed.
        String strDate = sdf.format(date.getTime());

        params.put("operation", "LIST");
        params.put("start_date", strDate);
        params.put("end_date", strDate);
        params.put("branch_id", getCompanyId());
        params.put("user_id", getUserId());
    }

    @Override
    protected boolean processJSON(JsonNode dataNode)
    {
        JsonNode nodeResult = dataNode.get("result");

        // get json items
        JsonNode items;
        // Cleared before parsing, so a reply lacking "items" leaves the list empty instead of
        // keeping older records.
        getReparations().clear();
        if (nodeResult.has("items"))
        {
            items = nodeResult.get("items");
            for (JsonNode item : items)
            {
                Reparation reparation = new Reparation();
                reparation.setId(longFromJSON("id", item));
                reparation.setCreated(dateTimeFromJSON("created", item));
                // Unlike created, start_date and end_date, the modified value arrives as a numeric
                // timestamp and is converted through Utils instead of being read as a date-time
                // field.
                reparation.setModified(Utils.getDateFromTimestamp(longFromJSON("modified", item)));
                reparation.setStartDate(dateTimeFromJSON("start_date", item));
                reparation.setEndDate(dateTimeFromJSON("end_date", item));
                reparation.setWorkfileId(longFromJSON("workfile_id", item));
                reparation.setUserId(longFromJSON("user_id", item));
                reparation.setUsername(stringFromJSON("username", item));
                reparation.setKeytag(stringFromJSON("keytag", item));
                reparation.setNor(stringFromJSON("nor", item));
                
                // Client and vehicle data arrive as flat fields of the same item (client_id,
                // plate_id, brand_id, model_id and so on) and are regrouped into separate objects
                // here.
                Client client = new Client();
                client.setId(longFromJSON("client_id", item));
                client.setNombre(stringFromJSON("client_name", item));
                
                Vehicle vehicle = new Vehicle();
                vehicle.setId(longFromJSON("plate_id", item));
                vehicle.setPlate(stringFromJSON("plate", item));
                vehicle.setBrandId(longFromJSON("brand_id", item));
                vehicle.setBrand(stringFromJSON("brand", item));
                vehicle.setModelId(longFromJSON("model_id", item));
                vehicle.setModel(stringFromJSON("model", item));
                vehicle.setVin(stringFromJSON("vin", item));

                reparation.setClient(client);
                // The vehicle is attached through setMatricula, the reparation's vehicle slot.
                reparation.setMatricula(vehicle);
                
                getReparations().add(reparation);
            }
        }
        return true;
    }

    @Override
    protected String getMethod()
    {
        return "Extension";
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public long getCompanyId() {
        return company_id;
    }

    public void setCompanyId(long company_id) {
        this.company_id = company_id;
    }

    public long getUserId() {
        return user_id;
    }

    public void setUserId(long user_id) {
        this.user_id = user_id;
    }

    public ArrayList<Reparation> getReparations() {
        return reparations;
    }

}
