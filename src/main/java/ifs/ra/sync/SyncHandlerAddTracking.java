/*
 * Adds a tracking record with operation ADD on the Tracking method, sending the reference,
 * workfile, tracking user and source set through the setters. The same request can also carry
 * close_tracking_id. The id returned in result is stored by processJSON and exposed by getId.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerAddTracking extends SyncHandler 
{
	// PARAMS
	private long ref_id = 0;
	private long workfile_id = 0;	
	private long tracking_user_id = 0;
	private int source = 0;
	/**
	 * Sent only when greater than 0, so leaving it at 0 or below produces a plain add with no
	 * close_tracking_id key.
	 */
	public long close_tracking_id = 0;

	// RESULT
	private long id = 0;
	
	public SyncHandlerAddTracking(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);		
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		
		// Put the params
		params.put("operation", "ADD");
		params.put("ref_id", getRefId());
		params.put("workfile_id", getWorkfileId());
		params.put("tracking_user_id", getTrackingUserId());
		// The reference, workfile, user and source are always sent, as 0 when their setters were
		// never called.
		params.put("source", getSource());
		if (close_tracking_id>0)
		    params.put("close_tracking_id", close_tracking_id);
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");
		// Stored through setId, so getId returns 0 until a response has been handled.
		setId(longFromJSON("id", subNode));
		return true;
	}

	public long getId() {
		return id;
	}

	@Override
	protected String getMethod() { return "Tracking"; }

	public long getRefId() {
		return ref_id;
	}

	public int getSource() {
		return source;
	}

	public long getTrackingUserId() {
		return tracking_user_id;
	}

	public long getWorkfileId() {
		return workfile_id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setRefId(long ref_id) {
		this.ref_id = ref_id;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setTrackingUserId(long tracking_user_id) {
		this.tracking_user_id = tracking_user_id;
	}

	public void setWorkfileId(long workfile_id) {
		this.workfile_id = workfile_id;
	}

	
}
