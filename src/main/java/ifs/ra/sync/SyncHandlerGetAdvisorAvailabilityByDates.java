/*
 * Requests an advisor's availability between two dates and turns the reply into per-day lists of
 * hour slots. The caller sets branch, advisor and date range first, because fillRequestParams
 * copies those fields into the "schedule" call with operation ADVISOR_AVAILABILITY_BY_DATES.
 * processJSON then rebuilds dayshours from the response's result.days.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.DaysHourOutOfWorkshop;
import ifs.ra.obj.HourOutOfWorkshop;

import java.util.ArrayList;

public class SyncHandlerGetAdvisorAvailabilityByDates extends SyncHandler {
	
	/**
	 * Stays zero until its setter is called, and whatever value is held is sent unchanged in the
	 * request.
	 */
	private long branch_id = 0;
	private long advisor_id =0;
	private long start_date =  0;
	private long end_date = 0;
	
	/**
	 * Rebuilt by each processJSON call, with one entry per element of result.days in response
	 * order.
	 */
	private ArrayList<DaysHourOutOfWorkshop> dayshours = new ArrayList<DaysHourOutOfWorkshop>();
	/**
	 * After processJSON this points at the slot list of the last day parsed, because each day
	 * replaces it with a fresh list. With no days it is the emptied previous list.
	 */
	private ArrayList<HourOutOfWorkshop> hours = new ArrayList<HourOutOfWorkshop>();
	
	/**
	 * SyncHandler per la chiamata ai dati di un particolare Advisor in una particolare data!
	 * @param callingContext
	 * @param delegate
	 */
	public SyncHandlerGetAdvisorAvailabilityByDates(Context callingContext,SyncHandlerDelegate delegate) {
		super(callingContext, delegate);
	}
		
	public long getAdvisor_id() {
		return advisor_id;
	}
	
	public long getBranch_id() {
		return branch_id;
	}
	
	public ArrayList<DaysHourOutOfWorkshop> getDayshours() {
		return dayshours;
	}
	
	public long getEndDate() {
		return end_date;
	}
	
	public ArrayList<HourOutOfWorkshop> getHours() {
		return hours;
	}
	
	
	public long getStartDate() {
		return start_date;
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
	
	public void setDayshours(ArrayList<DaysHourOutOfWorkshop> dayshours) {
		this.dayshours = dayshours;
	}
	
	public void setEndDate(long end_date) {
		this.end_date = end_date;
	}
	
	public void setHours(ArrayList<HourOutOfWorkshop> hours) {
		this.hours = hours;
	}
	
	public void setStartDate(long start_date) {
		this.start_date = start_date;
	}
	
	@Override
	protected String getMethod(){
		return "schedule";
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode) {
		// The parent's parameters go in first, and the keys below are added to the same node
		// afterwards.
		super.fillRequestParams(mapper, rootNode);
		
		//viene settata tutte le parti che servono
		rootNode.put("operation", "ADVISOR_AVAILABILITY_BY_DATES");
		rootNode.put("branch_id", this.getBranch_id());
		rootNode.put("advisor_id", this.getAdvisor_id());
		rootNode.put("start_date", this.getStartDate());
		rootNode.put("end_date", this.getEndDate());
	}
	
	@Override
	protected boolean processJSON(JsonNode rootNode) {
		// Expects the response to carry a result object, while its days array is optional.
		JsonNode result = rootNode.get("result");
		
		hours.clear();
		dayshours.clear();
		
		if(result.has("days")){
			JsonNode days = result.get("days");
			
			//estraggo i giorni
			for(JsonNode day : days){
				DaysHourOutOfWorkshop dayHour = new DaysHourOutOfWorkshop();
				
				dayHour.setDate(stringFromJSON("date", day));
				// A new list for each day keeps each day's slots separate; reusing one list would
				// leave every day sharing the same slots.
				hours = new ArrayList<>();
				if(day.has("slots")){
				
					//estraggo le ore
					for(JsonNode slot : day.get("slots")){
						HourOutOfWorkshop hour = new HourOutOfWorkshop();
						// Hour and date both come from the same slot "date" string, and the hour
						// is the time part taken out by Utils.getTimeFromDate.
						hour.setHour(Utils.getTimeFromDate(stringFromJSON("date", slot)));
						hour.setDate(stringFromJSON("date", slot));
						hour.setOccupied(intFromJSON("occupied", slot));
						// Every parsed slot starts out unselected.
						hour.setSelected(0);
						
						hours.add(hour);
					}
				}

				
				dayHour.setArray_hours(hours);
				
				dayshours.add(dayHour);
			}
		}
		
		// Reports success once parsing finishes, whether or not any days were present.
		return true;
	}
	
}
