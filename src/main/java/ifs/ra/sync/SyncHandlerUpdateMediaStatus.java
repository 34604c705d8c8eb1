/*
 * Sends a status update for one media item and keeps the url returned for it. fillRequestParams
 * reads id, status, type and file name from the public media field and records that id;
 * processJSON keeps the result's url.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Media;

public class SyncHandlerUpdateMediaStatus extends ifs.ra.sync.SyncHandler {

	/**
	 * Must be assigned before the request is built, because fillRequestParams dereferences it and
	 * would throw on null.
	 */
	public Media media = null;
	private String url = "";
	private long id = 0;
	
	public SyncHandlerUpdateMediaStatus(Context context, ifs.ra.sync.SyncHandlerDelegate d) {
		super(context, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper m, ObjectNode n) {
		super.fillRequestParams(m, n);
		n.put("operation", "UPDATE_STATUS");
		n.put("id", this.media.id);
		n.put("status", this.media.status);
		n.put("type", this.media.type);
		n.put("filename", this.media.fileName);
		id = media.id;
	}

	@Override
	protected boolean processJSON(JsonNode n) {
		url = this.stringFromJSON("url", n.get("result"));
		return true;
	}
	
	@Override
	protected String getMethod() {
		return "Media";
	}

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
