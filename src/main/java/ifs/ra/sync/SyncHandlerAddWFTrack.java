/*
 * Adds a workfile track with operation ADD on the WFTrack method. The request carries the start
 * and finish kilometres, the start and finish dates, the tracking user, comments and source.
 * Values are set through setters, and the dates are put into the request's date format by
 * Utils.parseJSONSendDate. processJSON stores the returned id and keyname as strings, which getId
 * and getKeyName expose afterwards.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;

import java.util.Date;

public class SyncHandlerAddWFTrack extends SyncHandler 
{
	//PARAMS	
	private String id_ra = "";    
	private double start_km = 0;
	private double finish_km = 0;
	/**
	 * Both dates start as null and are handed to Utils.parseJSONSendDate unchanged. Whatever that
	 * helper makes of null is what gets sent for a date left unset.
	 */
	private Date start_date = null;
	private Date finish_date = null;
	private long user_id = 0;
	private String comments = "";	
	private int source = 0;	
	
	//RESULT	
	public String id = "";
	private String keyName = "";
	
	public SyncHandlerAddWFTrack(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);		
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		
		// Put the params
		params.put("operation", "ADD");
		params.put("id_ra", id_ra);
		params.put("start_km", start_km);
		params.put("finish_km", finish_km);
		params.put("start_date", Utils.parseJSONSendDate(start_date));
		params.put("finish_date", Utils.parseJSONSendDate(finish_date));
		// The user id goes out under the key track_user_id, not user_id.
		params.put("track_user_id", user_id);
		params.put("comments", comments);
		params.put("source", source);
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");
		
		// Both result fields are replaced on every processed response.
		setId(stringFromJSON("id", subNode));
		setKeyName(stringFromJSON("keyname", subNode));
		
		return true;
	}

	public String getComments() {
		return comments;
	}

	public Date getFinishDate() {
		return finish_date;
	}

	public double getFinishKm() {
		return finish_km;
	}

	public String getId() {
		return id;
	}

	public String getId_ra() {
		return id_ra;
	}

	public String getKeyName() {
		return keyName;
	}

	@Override
	protected String getMethod() { return "WFTrack"; }

	public int getSource() {
		return source;
	}

	public Date getStartDate() {
		return start_date;
	}

	public double getStartKm() {
		return start_km;
	}

	public long getUserId() {
		return user_id;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setFinishDate(Date finish_date) {
		this.finish_date = finish_date;
	}

	public void setFinishKm(double finish_km) {
		this.finish_km = finish_km;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setId_ra(String id_ra) {
		this.id_ra = id_ra;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setStartDate(Date start_date) {
		this.start_date = start_date;
	}

	public void setStartKm(double start_km) {
		this.start_km = start_km;
	}

	public void setUserId(long user_id) {
		this.user_id = user_id;
	}

}
