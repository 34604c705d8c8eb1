/*
 * Sends an "EDIT" of a delivery record under the method name "Delivery" and ignores the reply.
 * Callers set the fields through setters or public fields, and fillRequestParams then copies them
 * into the request object after the base class has added its own entries. Print and mail options
 * come from optional config objects. Each legal text's raw signature image is converted to a
 * Base64 PNG string before it is added.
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
import ifs.ra.obj.ReportMailConfig;
import ifs.ra.obj.TextoLegal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SyncHandlerUpdateDelivery extends SyncHandler {

    /**
     * Sent as "id". The next_visit, print and status fields stay at zero unless a setter changes
     * them.
     */
    private long id = 0L;
    private String signature = "";
    /**
     * Sent only when printConfig is null. When printConfig is set, the print flags come from that
     * object instead.
     */
    private int print = 0;
    private short status = 0;
    /**
     * A value of 0 or below means there is no next visit. In that case an empty string is sent
     * rather than a number.
     */
    private long next_visit = 0L;
    private String comments = "";
    private String agreement_number = "";
    /**
     * Sent as "signature_id_number". The nomfirma field beside it is sent as "signature_name".
     */
    private String dnifirma = "";
    private String nomfirma = "";
    private int save_client_data = 0;
    private String mail = "";
    private PrintConfig printConfig;
    /**
     * When null, the three send_mail_* keys are left out of the request altogether.
     */
    public ReportMailConfig report_mail_config;
    public String certification = "";
    public short acceptance_contact_method = 0;
    /**
     * Sent under the key "sms_delivery_mobile".
     */
    public String client_signature_mobile = "";
    /**
     * Each entry becomes one element of the "legaltexts" array. An empty list still sends an empty
     * array.
     */
    public ArrayList<TextoLegal> legalTexts = new ArrayList<TextoLegal>();
    public short do_payment = 0;
    /**
     * Not initialised, so it is sent as 0 unless the caller assigns a value.
     */
    public long vehicle_client_id;

    public SyncHandlerUpdateDelivery(Context _ctx, SyncHandlerDelegate _delegate) {
        super (_ctx, _delegate);
    }

    @Override
    protected String getMethod() {
        return "Delivery";
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode objReq) {
        super.fillRequestParams (objectMapper, objReq);
        objReq.put ("id", getId());
        objReq.put ("operation", "EDIT");
        objReq.put ("status", getStatus());
        objReq.put ("signature", getSignature());
        // The "next_visit" key is always present, but its JSON type varies. For example, 1500 is
        // sent as the number 1500, while 0 or -3 is sent as "".
        if (getNextVisit() > 0) {
            objReq.put ("next_visit", getNextVisit());
        } else {
            objReq.put ("next_visit", "");
        }
        objReq.put ("comments", getComments());
        // With a PrintConfig, seven keys are sent: three printer ids, plus "print" and three print
        // flags. Without one, only "print" from the plain field is sent.
        if (null != this.printConfig) {
            objReq.put ("print", printConfig.getPrint());
            objReq.put ("print_client", printConfig.getPrint_client());
            objReq.put ("print_advisor", printConfig.getPrint_advisor());
            objReq.put ("print_warehouse", printConfig.getPrint_warehouse());

            objReq.put ("client_printer_id", printConfig.getClient_printer_id());
            objReq.put ("advisor_printer_id", printConfig.getAdvisor_printer_id());
            objReq.put ("warehouse_printer_id", printConfig.getWarehouse_printer_id());
        } else {
            objReq.put ("print", getPrint());
        }
        if (null != this.report_mail_config) {
            objReq.put ("send_mail_client", report_mail_config.getClient());
            objReq.put ("send_mail_advisor", report_mail_config.getAdvisor());
            objReq.put ("send_mail_warehouse", report_mail_config.getWarehouse());
        }
        ArrayNode legaltexts = objectMapper.createArrayNode();
        for (TextoLegal t : legalTexts) {
            ObjectNode texto = objectMapper.createObjectNode();
            texto.put("id", t.getId());
            texto.put("type", t.getTipo());
            String firma = "";
            // A null or zero-length signature gives an empty string for "signature". The texto
            // entry is still added.
            if ((null != t.signature) && (0 < t.signature.length)) {
                // The stored bytes are decoded into a Bitmap and re-encoded as PNG, so whatever
                // image format was stored, the server receives PNG bytes.
                Bitmap image = BitmapFactory.decodeByteArray(t.signature, 0, t.signature.length);
                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
                byte[] byteArray = byteArrayBitmapStream.toByteArray();
                // Base64.DEFAULT inserts line breaks into longer output, so the string may contain
                // newlines.
                firma = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
            texto.put("signature", firma);
            legaltexts.add(texto);
        }
        objReq.put ("legaltexts", legaltexts);
        objReq.put ("save_client_data", getSaveClientData());
        objReq.put ("agreement_number", getAgreementNumber());
        objReq.put ("signature_id_number", getDniFirma());
        objReq.put ("signature_name", getNomFirma());
        objReq.put ("mail", getMail());
        objReq.put ("vehicle_client_id", vehicle_client_id);
        objReq.put ("certification", certification);
        objReq.put ("acceptance_contact_method", acceptance_contact_method);
        objReq.put ("sms_delivery_mobile", client_signature_mobile);
        objReq.put ("do_payment", do_payment);
    }

    @Override
    protected boolean processJSON(JsonNode parent) {
        return true;
    }

    public long getId() {
        return id;
    }

    public String getSignature() {
        return signature;
    }

    public short getStatus() {
        return status;
    }

    public long getNextVisit() {
        return next_visit;
    }

    public String getComments() {
        return comments;
    }

    public String getAgreementNumber() {
        return agreement_number;
    }

    public String getDniFirma() {
        return dnifirma;
    }

    public String getNomFirma() {
        return nomfirma;
    }

    public int getSaveClientData() {
        return save_client_data;
    }

    public String getMail() {
        return mail;
    }


    public void setId (long _id) {
        this.id = _id;
    }

    public void setSignature (String _signature) {
        this.signature = _signature;
    }

    public int getPrint() {
        return print;
    }

    public void setPrint(int print) {
        this.print = print;
    }

    public void setStatus (short _status) {
        this.status = _status;
    }

    public void setNextVisit (long _nextVisit) {
        this.next_visit = _nextVisit;
    }

    public void setComments (String _comments) {
        this.comments = _comments;
    }

    public void setAgreementNumber(String agreement_number) {
        this.agreement_number = agreement_number;
    }

    public void setDniFirma(String dni_firma) {
        dnifirma = dni_firma;
    }

    public void setNomFirma(String nom_firma) {
        nomfirma = nom_firma;
    }

    public void setSaveClientData(int save_client_data) {
        this.save_client_data = save_client_data;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPrintConfig (PrintConfig printConfig) {
        this.printConfig = printConfig;
    }

    public PrintConfig getPrintConfig() {
        return printConfig;
    }
}
