/*
 * Sends an EDIT request for a rental-car entry to the "RentacarEntry" method, carrying status,
 * mileage, fuel, vehicle, signer details, print and mail settings and the signatures of accepted
 * legal texts. The caller fills the public fields first, and fillRequestParams copies them into
 * the JSON root after the base class has added its own parameters. The reply is not read:
 * processJSON returns true without parsing anything.
 */
package ifs.ra.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.ReportMailConfig;
import ifs.ra.obj.TextoLegal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SyncHandlerRentacarEntryUpdate extends SyncHandler
{
	public long id = 0;
	public int status;
	public int type;
	public String comments;
	public long mileage;
	public Double fuel = 0.0;
	public int dirty;
	public long vehicle_id;
	public String signature = "";

    public PrintConfig printConfig;
	/**
	 * Used only when printConfig is null, and then it is the sole print key sent.
	 */
	public int print = 0;

	public ReportMailConfig report_mail_config;

	public long client_id;
	public String agreement_number = "";
	public String dnifirma = "";
	public String nomfirma = "";
	public int save_client_data = 0;
	public String mail = "";
	public String certification = "";
	public short acceptance_contact_method = 0;
	public String client_signature_mobile = "";

	public int saveClientData;

	public long branch_id;

	public ArrayList<TextoLegal> legalTexts = new ArrayList<>();

	public ArrayList<PuntosDesperfectos> damages = new ArrayList<PuntosDesperfectos>();

    @Override
    protected void fillRequestParams(ObjectMapper gen, ObjectNode root)
    {
        super.fillRequestParams(gen, root);

        root.put("operation", "EDIT");
        root.put("id", id);
	    root.put("status", status);
	    root.put("type", type);
		root.put("comments", comments);
		root.put("mileage", mileage);
	    root.put("fuel", fuel);
        root.put("dirty", dirty);
        root.put("vehicle_id", vehicle_id);
	    root.put("signature", signature);

	    // A PrintConfig takes over every print key, so the plain print field is ignored whenever
	    // one is set.
	    if (printConfig != null) {
		    root.put("print", printConfig.getPrint());
		    root.put("print_client", printConfig.getPrint_client());
		    root.put("print_advisor", printConfig.getPrint_advisor());
		    root.put("print_warehouse", printConfig.getPrint_warehouse());
		    root.put("client_printer_id", printConfig.getClient_printer_id());
		    root.put("advisor_printer_id", printConfig.getAdvisor_printer_id());
		    root.put("warehouse_printer_id", printConfig.getWarehouse_printer_id());
	    } else {
		    root.put("print", print);
	    }

	    // Without a mail config the three report-mail keys are left out of the request entirely
	    // rather than sent empty.
	    if (report_mail_config != null) {
    		root.put("client_report_mail", report_mail_config.getClient());
    		root.put("advisor_report_mail", report_mail_config.getAdvisor());
    		root.put("warehouse_report_mail", report_mail_config.getWarehouse());
	    }

        ArrayNode legaltexts = gen.createArrayNode();
        for (TextoLegal tl : this.legalTexts) {
            ObjectNode c = gen.createObjectNode();

	        c.put("id", tl.getId());
	        c.put("type", tl.getTipo());

	        // This local shadows the entry-level signature field and holds the text's image as
	        // Base64, or an empty string when the text has no signature bytes.
	        String signature = "";
	        if (tl.signature != null && tl.signature.length > 0) {
	        	// The stored bytes are decoded and re-encoded as PNG, so the server receives PNG
	        	// whatever format BitmapFactory read them from.
	        	Bitmap bmp = BitmapFactory.decodeByteArray(tl.signature, 0, tl.signature.length);
	        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        	bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
	        	byte[] byteArray = baos.toByteArray();
	        	// Base64.DEFAULT inserts line breaks into long output, so the encoded signature of
	        	// any real image is a multi-line string.
	        	signature = Base64.encodeToString(byteArray, Base64.DEFAULT);
	        }
	        c.put("signature", signature);
	        legaltexts.add(c);
        }
        root.put("legaltexts", legaltexts);

        root.put("save_client_data", this.save_client_data);
        root.put("agreement_number", this.agreement_number);
        // The fields dnifirma and nomfirma go out under the keys signature_id_number and
        // signature_name.
        root.put("signature_id_number", this.dnifirma);
        root.put("signature_name", this.nomfirma);
        root.put("mail", this.mail);

        root.put("client_id", this.client_id);
        root.put("certification", this.certification);

        root.put("acceptance_contact_method", this.acceptance_contact_method);
        // client_signature_mobile is sent under sms_delivery_mobile, the same key the delivery
        // resend handler uses.
        root.put("sms_delivery_mobile", this.client_signature_mobile);

        root.put("save_client_data", this.saveClientData);
    }

    @Override
    protected String getMethod()
    {
        return "RentacarEntry";
    }

    public SyncHandlerRentacarEntryUpdate(Context c, SyncHandlerDelegate d)
    {
        super(c, d);
    }

    @Override
    protected boolean processJSON(JsonNode root)
    {
        return true;
    }
}
