/*
 * Requests the user's last unproductive tracking with operation CHECK_LAST_UNPRODUCTIVE_TRACKING
 * on the Tracking method, sending only user_id. processJSON overwrites the start time, end time,
 * description and comments from result, and the getters return them afterwards.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerCheckLastUnproductiveTraking extends SyncHandler {

	// PARAMS
	private long user_id = 0L;
	/**
	 * Boxed so they can hold null; they stay null until the first processed response, then hold
	 * whatever doubleFromJSONNull returns with 0 as its last argument.
	 */
	private Double tracking_start_time = null;
	private Double tracking_end_time = null;
	private String description = "";
	private String comments = "";
	
	public SyncHandlerCheckLastUnproductiveTraking(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);
	}

	@Override	
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);

		// Put the params
		params.put("operation", "CHECK_LAST_UNPRODUCTIVE_TRACKING");
		params.put("user_id", getUserId());
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");

		// All four result fields are replaced on each response, so nothing from an earlier call
		// survives.
		tracking_start_time = doubleFromJSONNull("tracking_start_time", subNode, 0);
		tracking_end_time = doubleFromJSONNull("tracking_end_time", subNode, 0);
		description = stringFromJSON("description", subNode);
		comments = stringFromJSON("comments", subNode);

		return true;
	}

	public String getComments() {
		return comments;
	}

	public String getDescription() {
		return description;
	}

	@Override
	protected String getMethod() { return "Tracking"; }

	public Double getTrackingEndTime() {
		return tracking_end_time;
	}

	public Double getTrackingStartTime() {
		return tracking_start_time;
	}

	public long getUserId() {
		return user_id;
	}
	
	public void setUserId( long value ) {
		user_id = value;
	}

	
}
