/*
 * Loads, through the "planning" method, the mechanics and planning columns available in a branch,
 * optionally limited to one workshop or widened to the whole branch with list_all_branch. The
 * branch and workshop are set through setters and list_all_branch directly, all before the
 * request. processJSON appends one Mechanic per entry of "result.mechanics" and one PlanningColumn
 * per entry of "result.columns"; neither list is cleared first, so a handler run twice adds to
 * what it already holds.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Mechanic;
import ifs.ra.obj.PlanningColumn;

import java.util.ArrayList;

public class SyncHandlerGetPlanningListAvailableUsersColumns extends SyncHandler
{
	private long branch_id = 0;
	private long workshop_id = 0;
	/**
	 * Sent as an integer flag: true becomes 1 and false becomes 0.
	 */
	public boolean list_all_branch = false;
	public ArrayList<PlanningColumn> planningColumns = new ArrayList<PlanningColumn>();
	public ArrayList<Mechanic> mechanics = new ArrayList<Mechanic>();

	public SyncHandlerGetPlanningListAvailableUsersColumns(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
	}

	@Override
	protected void fillRequestParams(ObjectMapper om, ObjectNode params) {

		super.fillRequestParams(om, params);

		params.put("operation", "LIST_AVAILABLE_USERS_COLUMNS");
		params.put("list_all_branch", (list_all_branch ? 1 : 0));
		params.put("branch_id", branch_id);

		// workshop filter is only sent when set
		if (workshop_id > 0) {
			// With the default 0, or any negative id, the workshop_id key is left out of the
			// request entirely.
			params.put("workshop_id", workshop_id);
		}
	}


	@Override
	protected boolean processJSON(JsonNode dataNode)
	{
		JsonNode nodeResult = dataNode.get("result");
		
		// The node is fetched before the has check, but the loop only runs when the key exists, so
		// a missing "mechanics" entry adds nothing.
		JsonNode mechanicNodes = nodeResult.get("mechanics");
		if(nodeResult.has("mechanics")){
			for (JsonNode mechanicNode : mechanicNodes) {
				Mechanic mechanic = new Mechanic();
				mechanic.setId(longFromJSON("id", mechanicNode));
				mechanic.setFull_name(stringFromJSON("full_name", mechanicNode));
				this.getMechanics().add(mechanic);
			}	
		}
		
		JsonNode columnNodes = nodeResult.get("columns");
		if(nodeResult.has("columns")){
			for (JsonNode columnNode : columnNodes) {
				PlanningColumn planningColumn = new PlanningColumn();
				planningColumn.setId(longFromJSON("id", columnNode));
				planningColumn.setTitle(stringFromJSON("title", columnNode));
				this.getPlanningColumns().add(planningColumn);
			}
		}
		// A missing "mechanics" or "columns" section leaves that list unchanged; the method
		// returns true either way.
		return true;
	}

	@Override
	protected String getMethod()
	{
		return "planning";
	}

	public ArrayList<PlanningColumn> getPlanningColumns() {
		return planningColumns;
	}

	public void setPlanningColumns(ArrayList<PlanningColumn> planningColumns) {
		this.planningColumns = planningColumns;
	}
	
	public ArrayList<Mechanic> getMechanics()
	{
		return mechanics;
	}

	public void setMechanics(ArrayList<Mechanic> mechanics)
	{
		this.mechanics = mechanics;
	}
	
	public long getBranch_id()
	{
		return branch_id;
	}

	public void setBranch_id(long branch_id)
	{
		this.branch_id = branch_id;
	}

	public void setWorkshop_id(long workshopId){
		this.workshop_id = workshopId;
	}

	public long getWorkshop_id() {
		return workshop_id;
	}
}
