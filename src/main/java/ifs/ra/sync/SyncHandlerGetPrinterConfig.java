/*
 * Fetches printing and report-mail settings through the "Printer" method with operation
 * GET_CONFIG_DATA, sending the configured id and branch. processJSON builds a fresh PrintConfig
 * from "result", holding the print flags, the default printer ids for client, advisor and
 * warehouse, and the list of available printers. It then builds a CarMailConfig whose three mail
 * flags default to 1. Both objects are replaced on every run, so references taken after an earlier
 * run keep the old values.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.Printer;

/**
 * Class to get printer config
 */
public class SyncHandlerGetPrinterConfig extends SyncHandler
{
   private long id = 0;
   private PrintConfig printConfig;
   public CarMailConfig carMailConfig;
   /**
    * Sent to the server as branch_id.
    */
   public long company_id = 0;

   public SyncHandlerGetPrinterConfig(Context context, SyncHandlerDelegate delegate)
   {
      super(context, delegate);
   }

   @Override
   protected void fillRequestParams(ObjectMapper om, ObjectNode params) {
      super.fillRequestParams(om, params);
      params.put("operation", "GET_CONFIG_DATA");
      params.put("id", this.getId());
      params.put("branch_id", company_id);
   }

   @Override
   protected boolean processJSON(JsonNode dataNode) {
      JsonNode nodeResult = dataNode.get("result");
      // A new PrintConfig is created on each run, so getPrinterConfig returns null until
      // processJSON has run once.
      this.printConfig = new PrintConfig();
      this.printConfig.setPrint(intFromJSON("print",nodeResult));
      this.printConfig.setPrint_client(intFromJSON("print_client",nodeResult));
      this.printConfig.setPrint_advisor(intFromJSON("print_advisor",nodeResult));
      this.printConfig.setPrint_warehouse(intFromJSON("print_warehouse",nodeResult));
      // The client printer id comes from default_client_printer_id, while the advisor and
      // warehouse ids use their plain key names.
      this.printConfig.setClient_printer_id(longFromJSON("default_client_printer_id",nodeResult));
      this.printConfig.setAdvisor_printer_id(longFromJSON("advisor_printer_id",nodeResult));
      this.printConfig.setWarehouse_printer_id(longFromJSON("warehouse_printer_id",nodeResult));
      // The new config's printer list is cleared before filling, so it contains exactly the
      // printers in this reply.
      this.printConfig.getPrinters().clear();
      if (nodeResult.has("printers"))
      {
         for (JsonNode printer : nodeResult.get("printers"))
         {
            Printer newPrinter = new Printer();
            newPrinter.setId(longFromJSON("id", printer));
            newPrinter.setName(stringFromJSON("name", printer));
            this.printConfig.getPrinters().add(newPrinter);
         }
      }

      // Config de envio de mails
      carMailConfig = new CarMailConfig();
      // Each mail flag starts at 1 and is overwritten only when its key is present; a reply that
      // holds only client_report_mail = 0 yields client 0, advisor 1, warehouse 1.
      carMailConfig.setClient(1);
      carMailConfig.setAdvisor(1);
      carMailConfig.setWarehouse(1);

      if (nodeResult.has("client_report_mail"))  {
         carMailConfig.setClient(intFromJSON("client_report_mail", nodeResult));
      }
      if (nodeResult.has("advisor_report_mail"))  {
         carMailConfig.setAdvisor(intFromJSON("advisor_report_mail", nodeResult));
      }
      if (nodeResult.has("warehouse_report_mail"))  {
         carMailConfig.setWarehouse(intFromJSON("warehouse_report_mail", nodeResult));
      }

      return true;
   }

   @Override
   protected String getMethod()
   {
      return "Printer";
   }

   public long getId()
   {
      return id;
   }

   public void setId(long id)
   {
      this.id = id;
   }

   public PrintConfig getPrinterConfig()
   {
      return printConfig;
   }

   public void setPrinterConfig(PrintConfig printConfig)
   {
      this.printConfig = printConfig;
   }
}
