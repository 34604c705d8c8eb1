/*
 * Asks the Workfiles method to PRINT the record identified by id, ref_id and source. When a
 * PrintConfig is set, its per-recipient flags and printer ids are sent. Otherwise only the single
 * print field is sent. The response content is ignored.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.PrintConfig;

public class SyncHandlerPrint extends SyncHandler
{
    public long id = 0;
    public long ref_id = 0;
    public int source = 0;
    public PrintConfig printConfig;
    /**
     * This is sent only when printConfig is null; with a config, the config's own print value
     * takes its place.
     */
    public int print = 0;


    public SyncHandlerPrint(Context mContext, SyncHandlerDelegate delegate)
    {
        super(mContext, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode node)
    {
        super.fillRequestParams(mapper, node);

        node.put("operation", "PRINT");

        node.put("id", this.id);
        node.put("ref_id", this.ref_id);
        node.put("source", this.source);

        // With a config, the print flags for the client, advisor and warehouse are all sent,
        // together with a printer id for each of those three.
        if (this.printConfig != null) {
            node.put("print", this.printConfig.getPrint());
            node.put("print_client", this.printConfig.getPrint_client());
            node.put("print_advisor", this.printConfig.getPrint_advisor());
            node.put("print_warehouse", this.printConfig.getPrint_warehouse());

            node.put("client_printer_id", this.printConfig.getClient_printer_id());
            node.put("advisor_printer_id", this.printConfig.getAdvisor_printer_id());
            node.put("warehouse_printer_id", this.printConfig.getWarehouse_printer_id());
        }
        else {
            node.put("print", this.print);
        }

    }

    @Override
    protected String getMethod()
    {
        return "Workfiles";
    }

    @Override
    protected boolean processJSON(final JsonNode jResponse)
    {
        // No field of the response is read, and bOk stays true, so the call reports true whenever
        // this method is reached.
        boolean bOk = true;

        return bOk;
    }
}
