/*
 * Asks the WFMaintenanceProgram server method, with operation LIST, for the maintenance programs
 * matching a workfile and a mileage, and parses them into MaintenanceProgram objects. Callers set
 * the public workfileId and mileage fields before the request and read maintenancePrograms
 * afterwards.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.MaintenanceProgram;

import java.util.ArrayList;

public class SyncHandlerGetMaintenanceProgramsList extends SyncHandler {
	public Long workfileId = 0L;
	public Long mileage = 0L;
	public ArrayList<MaintenanceProgram> maintenancePrograms = new ArrayList<MaintenanceProgram>();

	public SyncHandlerGetMaintenanceProgramsList (Context context, SyncHandlerDelegate delegate)
	{
		super(context,delegate);
	}

	@Override
	protected boolean processJSON (JsonNode jsonRoot)
	{
		boolean b = true;
		JsonNode jsonResult = jsonRoot.get("result");
		// Cleared first so each reply replaces the previous programs; if result has no
		// maintenance_programs key, the list stays empty.
		maintenancePrograms.clear();
		if (jsonResult.has("maintenance_programs"))
		{
			for (JsonNode jsonItem : jsonResult.get("maintenance_programs"))
			{
				MaintenanceProgram item = new MaintenanceProgram();
				item.setId(longFromJSON("id",jsonItem));
				item.setCode(stringFromJSON("code",jsonItem));
				item.setDescription(stringFromJSON("description",jsonItem));
				// Date and mileage bounds are all read as longs, and each program's range comes
				// from these from/until pairs.
				item.setDate_from(longFromJSON("date_from",jsonItem));
				item.setDate_until(longFromJSON("date_until",jsonItem));
				item.setMileage_from(longFromJSON("mileage_from",jsonItem));
				item.setMileage_until(longFromJSON("mileage_until",jsonItem));
				item.setData(stringFromJSON("data",jsonItem));
				
				maintenancePrograms.add(item);
			}
		}
		return b;
	}

	@Override
	protected String getMethod ()
	{
		return "WFMaintenanceProgram";
	}

	@Override
	protected void fillRequestParams (ObjectMapper mapper, ObjectNode node)
	{
		super.fillRequestParams(mapper,node);
		
		node.put("operation", "LIST");
		node.put("workfile_id", workfileId);
		node.put("mileage", mileage);
	}

}
