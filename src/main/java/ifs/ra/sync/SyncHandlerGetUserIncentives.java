/*
 * Fetches one page of a user's incentive log entries along with the overall totals. The caller
 * assigns user_id, limit and offset directly, since the fields are public. fillRequestParams sends
 * them, and processJSON rebuilds userIncentives from the reply's items and updates totalValue and
 * total. userIncentives is cleared and refilled in place on every reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.UserIncentive;

import java.util.ArrayList;

public class SyncHandlerGetUserIncentives extends SyncHandler
{
	public Long user_id;
	public Long branch_id;
	public int limit;
	public Long offset;
	public Double totalValue;
	public Long total;
	public ArrayList<UserIncentive> userIncentives;

    public SyncHandlerGetUserIncentives(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);

		user_id = 0l;
		branch_id = 0l;
		limit = 0;
		offset = 0l;
		totalValue = 0d;
		total = 0l;
		userIncentives = new ArrayList<>();
    }
    
    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode)
    {
        super.fillRequestParams(mapper, rootNode);
        
        rootNode.put("operation", "LOG_LIST");
        rootNode.put("user_id", user_id);
        rootNode.put("branch_id", "");
        rootNode.put("limit", limit);
        // The page offset is sent under the key start.
        rootNode.put("start", offset);
	}

    @Override
    protected boolean processJSON(JsonNode rootNode)
    {
		JsonNode jn = rootNode.get("result");

		// The list is cleared first, so a reply without an items key leaves it empty rather than
		// holding the previous page.
		userIncentives.clear();
		if (jn.has("items"))
			for (JsonNode jn2 : jn.get("items")) {
				UserIncentive e = new UserIncentive();
				e.setId(longFromJSON("id", jn2));
				e.setBranchId(longFromJSON("branch_id", jn2));
				e.setBranchName(stringFromJSON("branch_name", jn2));
				e.setValue(doubleFromJSON("value", jn2));
				e.setModified(longFromJSON("modified", jn2));
				userIncentives.add(e);
			}

		// Both totals change only when their keys are present; otherwise they keep the values from
		// the previous reply or the constructor's zeros.
		if (jn.has("total_value"))
			totalValue = doubleFromJSON("total_value", jn);

		if (jn.has("total"))
			total = longFromJSON("total", jn);

		return true;
    }
    
    @Override
    protected String getMethod()
    {
        return "UserIncentive";
    }
}
