/*
 * Sends the schedule update call "updateScheduleBranch" with two numbers: the schedule id and the
 * branch id set through setIdCompany. processJSON does not read the reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.views.WeekViewEvent;

public class SyncHandlerUpdateScheduleCompany extends SyncHandler {

    public SyncHandlerUpdateScheduleCompany(Context ctx, SyncHandlerDelegate del) {
        super(ctx, del);
    }

    @Override
    protected String getMethod() {
        return "updateScheduleBranch";
    }

    private WeekViewEvent event;
    /**
     * Both ids are primitive longs, so an id that is never set is sent as 0, never as null.
     */
    private long id = 0;
    private long id_company = 0;

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);
        params.put("id", this.getId());
        // The company id field is sent under the key branch_id.
        params.put("branch_id", this.getIdCompany());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdCompany() {
        return id_company;
    }

    public void setIdCompany(long id_company) {
        this.id_company = id_company;
    }

    public WeekViewEvent getEvent() {
        return event;
    }

    public void setEvent(WeekViewEvent event) {
        this.event = event;
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        return true;
    }
}
