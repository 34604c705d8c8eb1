/*
 * Asks the "Delivery" method to resend the acceptance link of a delivery, carrying the contact
 * method, the vehicle's client and the signer's name, VAT number, mail and mobile. The caller sets
 * the fields, and they are copied into the request after the base parameters. The reply is not
 * parsed and always counts as success.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerResendDeliveryAcceptanceLink extends SyncHandler
{
	public long id = 0;

	public int acceptance_contact_method = 0;
	public long vehicle_client_id = 0;
	public String signature_vat_number = "";
	public String signature_name = "";
	public String client_mail = "";
	public String client_mobile = "";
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
		// client_mobile travels as sms_delivery_mobile, while the reception version uses
		// sms_reception_mobile.
		root.put("sms_delivery_mobile", this.client_mobile);

		root.put("save_client_data", this.save_client_data);

	}

	@Override
	protected boolean processJSON(JsonNode root)
	{
		return true;
	}

	@Override
	protected String getMethod()
	{
		return "Delivery";
	}

	public SyncHandlerResendDeliveryAcceptanceLink(Context c, SyncHandlerDelegate d)
	{
		super(c, d);
	}
}
