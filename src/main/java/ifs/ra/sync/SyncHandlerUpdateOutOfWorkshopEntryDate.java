/*
 * Sends the out_of_workshop flag and entry date for the record with the given id, as operation
 * "UPDATE_OUT_OF_WORKSHOP" under method "Workfiles". The caller sets the three public fields
 * before the request is built, and processJSON accepts any reply without reading it.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateOutOfWorkshopEntryDate extends SyncHandler {
    public Long id=0l;
    public int out_of_workshop=0;
    public String out_of_workshop_entry_date ="";


    public SyncHandlerUpdateOutOfWorkshopEntryDate(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper,
                                     ObjectNode node) {
        super.fillRequestParams(objectMapper,node);

        node.put("operation", "UPDATE_OUT_OF_WORKSHOP");

        node.put("id",id);
        node.put("out_of_workshop",out_of_workshop);
        // The date string is sent as given, with no formatting or check, and is empty by default.
        node.put("out_of_workshop_entry_date",out_of_workshop_entry_date );

    }

    @Override
    protected boolean processJSON(JsonNode node) {
        return true;
    }

    @Override
    protected String getMethod() {
        return "Workfiles";
    }
}
