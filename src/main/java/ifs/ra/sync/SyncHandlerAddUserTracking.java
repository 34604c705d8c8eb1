/*
 * Records a user tracking entry with operation ADD_USER_TRACKING on the Tracking method and reads
 * back whether a matching tracking was found. Parameters are set through setters before the
 * request. fillRequestParams sends the end date, the tracking to close, the reason, the importer
 * and the comment. processJSON then fills ok, tracking_end_time and opentrack for the getters to
 * return afterwards.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerAddUserTracking extends SyncHandler {

	// PARAMS
	private long start_date = 0;
	private long end_date = 0;
	private long tracking_reason_id = 0;
	private long importer_id = 0;
	/**
	 * Defaults to an empty string, so the comments key is always present even when no comment was
	 * set.
	 */
	private String comment= "";
	/**
	 * A result field, boxed so it can hold null; it stays null until a response is processed.
	 */
	private Double tracking_end_time = null;
	private boolean ok = false;
	private long opentrack = 0;	
	private long close_tracking_id = 0;

	public SyncHandlerAddUserTracking(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);		
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);

		// Put the params
		params.put("operation", "ADD_USER_TRACKING");		
		params.put("end_date", getEndDate());
		params.put("close_tracking_id", getClose_tracking_id());
		params.put("tracking_reason_id", getTrackingReasonId());
		params.put("importer_id", getImporterId());
		// The value from getComment goes out under the plural key comments.
		params.put("comments", getComment());
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");
		// ok is true only when stringFromJSON yields exactly the text true; any other text, TRUE
		// included, gives false.
		ok = "true".equals(stringFromJSON("found", subNode)); 
		// Read with 0 as the last argument to doubleFromJSONNull, and stored as whatever that
		// helper returns.
		tracking_end_time = doubleFromJSONNull("tracking_end_time", subNode, 0);
		// opentrack is replaced on every response, so its value reflects the latest call only.
		opentrack = longFromJSON("opentrack", subNode);
		return true;
	}

	public long getClose_tracking_id() {
		return close_tracking_id;
	}

	public String getComment() {
		return comment;
	}

	public long getEndDate() {
		return end_date;
	}

	public long getImporterId() {
		return importer_id;
	}

	@Override
	protected String getMethod() { return "Tracking"; }

	public boolean getOk() {
		return ok;
	}

	public long getOpentrack() {
		return opentrack;
	}

	public long getStartDate() {
		return start_date;
	}

	public Double getTrackingEndTime() {
		return tracking_end_time;
	}

	public long getTrackingReasonId() {
		return tracking_reason_id;
	}

	public void setClose_tracking_id(long close_tracking_id) {
		this.close_tracking_id = close_tracking_id;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setEndDate(long end_date) {
		this.end_date = end_date;
	}

	public void setImporterId(long importer_id) {
		this.importer_id = importer_id;
	}

	public void setStartDate(long start_date) {
		this.start_date = start_date;
	}

	public void setTrackingReasonId(long tracking_reason_id) {
		this.tracking_reason_id = tracking_reason_id;
	}

	
}
