/*
 * Sends an edit of one out-of-workshop record through the SyncHandler base under the method
 * "OutOfWorkshop". The caller sets the public fields, and fillRequestParams copies them into the
 * request node with operation "EDIT". processJSON accepts any reply without reading it, so no
 * field changes after the call.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.ReportMailConfig;

public class SyncHandlerUpdateOutOfWorkshop extends SyncHandler {

    public Long outOfWorkshopId=0l;
    public String signature="";
    public PrintConfig printConfig;
    public ReportMailConfig report_mail_config;
    public int print=0;
    public String agreement_number="";
    public String dnifirma="";
    public String nomfirma="";
    public String mail="";
    public String certification="";
    public short acceptance_contact_method=0;
    public String client_signature_mobile="";

    public SyncHandlerUpdateOutOfWorkshop(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper,
                                     ObjectNode node) {
        // The base entries go in first, and the keys below are then put on the same node.
        // ObjectNode.put replaces any key that the base already set.
        super.fillRequestParams(objectMapper, node);

        node.put("operation", "EDIT");

        node.put("id", this.outOfWorkshopId);
        node.put("signature", this.signature);
        // With a PrintConfig, its per-recipient print flags and printer ids are sent and the plain
        // print field is ignored. Without one, only print is sent, which defaults to 0.
        if(printConfig!=null){
            node.put("print", this.printConfig.getPrint());
            node.put("print_client", this.printConfig.getPrint_client());
            node.put("print_advisor", this.printConfig.getPrint_advisor());
            node.put("print_warehouse", this.printConfig.getPrint_warehouse());
            node.put("client_printer_id", this.printConfig.getClient_printer_id());
            node.put("advisor_printer_id", this.printConfig.getAdvisor_printer_id());
            node.put("warehouse_printer_id", this.printConfig.getWarehouse_printer_id());
        }else{
            node.put("print", this.print);
        }
        // The three mail keys are left out of the request entirely when report_mail_config is
        // null, rather than sent empty.
        if(report_mail_config!=null){
            node.put("client_report_mail",this.report_mail_config.getClient());
            node.put("advisor_report_mail",this.report_mail_config.getAdvisor());
            node.put("warehouse_report_mail",this.report_mail_config.getWarehouse());
        }
        node.put("agreement_number", this.agreement_number);
        // dnifirma and nomfirma are sent under the keys signature_id_number and signature_name.
        node.put("signature_id_number", this.dnifirma);
        node.put("signature_name", this.nomfirma);
        node.put("mail", this.mail);
        node.put("certification", this.certification);
        node.put("acceptance_contact_method", this.acceptance_contact_method);

    }

    @Override
    protected boolean processJSON(JsonNode node) {
        return true;
    }

    @Override
    protected String getMethod() {
        return "OutOfWorkshop";
    }
}
