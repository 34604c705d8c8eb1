/*
 * Requests an advisor's availability for one month and records one entry per returned item.
 * fillRequestParams sends branch, advisor, month and year to the "schedule" method with no_delay
 * fixed at 1. processJSON clears hours before walking result.items, so the list reflects only the
 * latest response.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;

public class SyncHandlerGetAdvisorMonthAvailability extends SyncHandler {
	
	private long branch_id = 0;
	private long advisor_id = 0;
	/**
	 * Year and month stay zero until setYear and setMonth are called and are sent unchanged, so
	 * the caller must supply them before the request.
	 */
	private int year = 0;
	private int month = 0;
	
	private ArrayList<String> hours = new ArrayList<String>();
	
	/**
	 * SyncHandler per la chiamata ai dati di un particolare Advisor nel mese!
	 * @param callingContext
	 * @param delegate
	 */
	public SyncHandlerGetAdvisorMonthAvailability(Context callingContext,SyncHandlerDelegate delegate) {
		super(callingContext, delegate);
	}
		
	public long getAdvisor_id() {
		return advisor_id;
	}
	
	public long getBranch_id() {
		return branch_id;
	}
	
	public ArrayList<String> getHours() {
		return hours;
	}
	

	/**
	 * L'ID dell'advisor
	 * @param advisor_id
	 */
	public void setAdvisor_id(long advisor_id) {
		this.advisor_id = advisor_id;
	}
	
	
	/**
	 * L'ID del dealer
	 * @param branch_id
	 */
	public void setBranch_id(long branch_id) {
		this.branch_id = branch_id;
	}
	
	public void setHours(ArrayList<String> hours) {
		this.hours = hours;
	}
	
	public int getMonth() {
		return month;
	}
	
	public void setMonth(int month) {
		this.month = month;
	}
	
	public int getYear() {
		return year;
	}
	
	public void setYear(int year) {
		this.year = year;
	}
	
	@Override
	protected String getMethod(){
		return "schedule";
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode) {
		super.fillRequestParams(mapper, rootNode);
		
		//viene settata tutte le parti che servono

		rootNode.put("branch_id", this.getBranch_id());
		rootNode.put("advisor_id", this.getAdvisor_id());
		rootNode.put("month", this.getMonth());
		rootNode.put("year", this.getYear());
		// Sent as 1 on every request, whatever the handler's state.
		rootNode.put("no_delay", 1);
	}
	
	@Override
	protected boolean processJSON(JsonNode rootNode) {
		JsonNode result = rootNode.get("result");
		
		// Clearing first keeps entries from an earlier response from mixing with this one.
		hours.clear();
		
		if(result.has("items")){
			JsonNode items = result.get("items");
			
			//estraggo gli items
			for(JsonNode item : items){
				String code = stringFromJSON("code", item);
				Integer offer_id = intFromJSON("offer_id", item);
				
				//estraggo gli schedules
				if(item.has("schedules")){
					JsonNode schedules = item.get("schedules");
					
					for(JsonNode schedule : schedules){
						
					}
				}
				
				// One empty string is appended per item whatever its schedules hold, so two items
				// give a list of two empty strings.
				hours.add("");
			}
		}
		
		// Returns true whether or not items was present; with no items the list stays empty.
		return true;
	}
	
}
