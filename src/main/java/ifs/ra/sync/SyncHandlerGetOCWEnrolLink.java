/*
 * Asks the server, with operation GENERATE_LINK_OCW, for a link tied to one vehicle's id, VIN,
 * brand, branch and mail, and stores the returned "deep_link_url" in enrolLink.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerGetOCWEnrolLink extends SyncHandler
{
    /**
     * The id fields are boxed Longs; Jackson's put(String, Long) writes a JSON null for any of
     * them set to null.
     */
    public Long vehicle_id;
    public String vin;
    public String brand;
    public Long brand_id;
    public Long branch_id;
    public String mail;

    public String enrolLink;

    public SyncHandlerGetOCWEnrolLink(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);

        vehicle_id = 0L;
        vin = "";
        brand = "";
        brand_id = 0L;
        branch_id = 0L;
        mail = "";

        enrolLink = "";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode n) {
        super.fillRequestParams(mapper, n);
        n.put("operation", "GENERATE_LINK_OCW");

        n.put("vehicle_id", vehicle_id);
        n.put("vin", vin);
        n.put("brand", brand);
        n.put("brand_id", brand_id);
        n.put("branch_id", branch_id);
        n.put("mail", mail);
    }

    @Override
    protected boolean processJSON(JsonNode r) {

        JsonNode result = r.get("result");

        // enrolLink changes only when the key is present; otherwise it keeps its previous value,
        // which is "" on a fresh handler.
        if (result.has("deep_link_url"))
            enrolLink = stringFromJSON("deep_link_url", result);

        return true;
    }

    @Override
    protected String getMethod() {
        return "volkswagen";
    }
}
