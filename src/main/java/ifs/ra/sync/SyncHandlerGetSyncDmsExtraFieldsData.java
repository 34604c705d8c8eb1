/*
 * Fills in the selectable values of extra DMS fields that the caller has already defined. The
 * caller hands over its FieldDefinition list through setFields before the request is made.
 * fillRequestParams sends each definition's name, table, props and link under "fields".
 * processJSON then writes the returned value lists back into those same objects, so getFields
 * returns the caller's own definitions, now updated, rather than new ones.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.FieldValue;

import java.util.ArrayList;

/*
 * Respuesta Json Campos Extra:
 * {"fields":[
 * 				{"name":"NAME","values":[{"value":"Value1"}]},
 * 				{"name":"FIELD_X","values":[{"value":"Value1"},{"value":"Value2"},{"value":"Value3"}]}
 * 			]
 * 	}
 */
public class SyncHandlerGetSyncDmsExtraFieldsData extends SyncHandler
{
	/**
	 * Request building and response handling both walk this list, so it must be set before the
	 * request; after setFields it is the caller's list, not a copy.
	 */
	private ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>();
	
	public SyncHandlerGetSyncDmsExtraFieldsData(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode requestParams)
	{
		super.fillRequestParams(objectMapper, requestParams);
		
		requestParams.put("operation", "GET_EXTRA_FIELDS_DATA");
		
		ArrayNode array = objectMapper.createArrayNode();
		
		for(FieldDefinition fieldDefinition : this.fields) {
			ObjectNode field = objectMapper.createObjectNode();
			field.put("name", fieldDefinition.getName());
			field.put("table", fieldDefinition.getTable());
			field.put("props", fieldDefinition.getProps());
			field.put("link", fieldDefinition.getLink());
			array.add(field);
		}
		
		requestParams.put("fields", array);	
	}
	
	@Override
	protected boolean processJSON(JsonNode result)
	{
		result = result.get("result");
		
		if(result.has("fields")) {
			
			// A field with no "values" key still yields an empty list, and that empty list
			// replaces any earlier values of the matching definitions.
			for(JsonNode field : result.get("fields")) {
				String name = this.stringFromJSON("name", field);				
				ArrayList<FieldValue> values = new ArrayList<FieldValue>();
				
				if(field.has("values")) {
					for(JsonNode data : field.get("values")) {
						FieldValue value = new FieldValue();
						value.setValue(this.stringFromJSON("value", data));
						values.add(value);
					}
				}
				
				// Names match without regard to case, so "field_x" in the response updates a
				// definition named "FIELD_X". Every matching definition receives the same list
				// instance, and response fields that match no definition are dropped.
				for(FieldDefinition fieldDefinition : this.fields) {
					if(fieldDefinition.getName().equalsIgnoreCase(name))
						fieldDefinition.setValues(values);
				}
			}	
		}
		return true;
	}
	
	@Override
	protected String getMethod()
	{
		return "SyncDms";
	}
	
	public ArrayList<FieldDefinition> getFields()
	{
		return fields;
	}
	
	public void setFields(ArrayList<FieldDefinition> fields)
	{
		this.fields = fields;
	}
}
