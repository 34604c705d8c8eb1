/*
 * Retrieves track drivers from the "WFTrack" method using operation "get_track_drivers". It builds
 * one User for each entry in "drivers", with its id, name, deleted flag, deleted date and
 * branches. Each branch becomes an Empresa that carries only an id and a name. The driver list is
 * emptied before every response is parsed.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.User;

import java.util.ArrayList;

public class SyncHandlerGetTrackDrivers extends SyncHandler
{
	private ArrayList<User> trackDrivers = new ArrayList<User>();
	
	public SyncHandlerGetTrackDrivers(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode requestParams)
	{
		super.fillRequestParams(objectMapper, requestParams);
		
		requestParams.put("operation", "get_track_drivers");
	}
	
	@Override
	protected boolean processJSON(JsonNode response)
	{
		JsonNode result = response.get("result");

		this.getTrackDrivers().clear();
		
		if(result.has("drivers")) {
			
			for(JsonNode driver : result.get("drivers")) {
				Long id = this.longFromJSON("id", driver);
				String name = this.stringFromJSON("name", driver);
				// The deleted flag arrives as a string and is turned into a Boolean by
				// Utils.parseJsonBoolean.
				Boolean deleted = Utils.parseJsonBoolean(this.stringFromJSON("deleted", driver));
				String deletedDate = this.stringFromJSON("deleted_date", driver);
				
				User user = new User(id, name, deleted, deletedDate);
				
				// Emptied so a user's branches come only from this driver's "branches" array; a
				// driver without that key ends up with no branches.
				user.branches.clear();
				
				if(driver.has("branches")) {
					
					for(JsonNode branch : driver.get("branches")) {
						Long branchId = this.longFromJSON("id", branch);
						String branchName = this.stringFromJSON("name", branch);
						
						// The response gives only id and name, so the remaining branch fields are
						// filled with empty strings and a null.
						Empresa empresa = new Empresa(branchId, branchName, "", "", "", "", "", "", null);
						
						user.branches.add(empresa);
					}
				}
				
				this.getTrackDrivers().add(user);
			}
		}
		return true;
	}
	
	@Override
	protected String getMethod()
	{
		return "WFTrack";
	}
	
	public ArrayList<User> getTrackDrivers()
	{
		return this.trackDrivers;
	}
	
	public void setTrackDrivers(ArrayList<User> trackDrivers)
	{
		this.trackDrivers = trackDrivers;
	}

}
