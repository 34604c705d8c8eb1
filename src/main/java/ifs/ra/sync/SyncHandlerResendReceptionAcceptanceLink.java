/*
 * Asks the "Reception" method to resend the acceptance link of a reception, with the same set of
 * keys as the delivery resend handler. The caller fills the public fields first, and processJSON
 * ignores the reply and returns true.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerResendReceptionAcceptanceLink extends SyncHandler
{
    public long id = 0;
	public int acceptance_contact_method = 0;
	public long vehicle_client_id = 0;
	public String signature_vat_number = "";
	public String signature_name = "";

	public String client_mail = "";
	public String client_mobile = "";

	/**
	 * A short, written into the request as a JSON number; it is 0 unless the caller sets it.
	 */
	public short save_client_data = 0;

    @Override
    protected void fillRequestParams(ObjectMapper gen, ObjectNode root)
    {
        super.fillRequestParams(gen, root);

        root.put("operation", "RESEND_ACCEPTANCE_LINK");
        root.put("id", id);

		root.put("acceptance_contact_method", this.acceptance_contact_method);
		root.put("vehicle_client_id", this.vehicle_client_id);
		root.put("signature_name", this.signature_name);
		root.put("signature_vat_number", this.signature_vat_number);

		root.put("client_mail", this.client_mail);
        // This is the only key that differs from the delivery handler: the mobile goes out as
        // sms_reception_mobile.
        root.put("sms_reception_mobile", this.client_mobile);

		root.put("save_client_data", this.save_client_data);

    }

    protected boolean processJSON(JsonNode root)
    {
       return true;
    }

    @Override
    protected String getMethod()
    {
        return "Reception";
    }

    public SyncHandlerResendReceptionAcceptanceLink(Context c, SyncHandlerDelegate d)
    {
        super(c, d);
    }
}
