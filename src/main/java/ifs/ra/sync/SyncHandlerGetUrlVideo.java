/*
 * Requests a video link and title for an id and a reference id, and stores the two strings the
 * reply carries under result. Set the ids first and let fillRequestParams write them into the
 * body, then read getUrl_video and getVideoTitle after processJSON.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerGetUrlVideo extends SyncHandler
{
	private String id;
	private String url_video;
	private String video_title;

	/**
	 * Unlike the string fields, ref_id gets no default in the constructor and stays null until
	 * setRefId is called.
	 */
	private Integer ref_id;

    public SyncHandlerGetUrlVideo(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);

		id = "";
		url_video = "";
		video_title = "";
    }
    
    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode)
    {
        super.fillRequestParams(mapper, rootNode);
        
        rootNode.put("id", getId());
        rootNode.put("ref_id", getRefId());
	}

    @Override
    protected boolean processJSON(JsonNode rootNode)
    {
		JsonNode jn = rootNode.get("result");

		// Both values are read from the result object under the keys url and title, and the stored
		// strings are overwritten on every reply.
		setUrl_video(stringFromJSON("url", jn));
		setVideoTitle(stringFromJSON("title", jn));

		return true;
    }
    
    @Override
    protected String getMethod()
    {
        return "getUrlVideo";
    }

	public String getId() { return id; }
	public void setId(String new_value) { id = new_value; }

	public Integer getRefId() { return ref_id; }
	public void setRefId(Integer new_value) { ref_id = new_value; }

	public String getUrl_video() { return url_video; }
	public void setUrl_video(String new_value) { url_video = new_value; }

	public String getVideoTitle() { return video_title; }
	public void setVideoTitle(String new_value) { video_title = new_value; }
}
