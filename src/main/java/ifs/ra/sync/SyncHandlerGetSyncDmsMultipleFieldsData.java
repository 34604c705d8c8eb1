/*
 * Downloads client and plate field definitions for DMS forms, using operation
 * "GET_MULTIPLE_FIELDS_DATA" on the "SyncDms" method, with an optional brand filter. processJSON
 * rebuilds both lists from the "client_definitions" and "plate_definitions" arrays of the
 * response's "result" object. Each entry becomes a FieldDefinition with its length, flags, link,
 * props, table, label, type, default and choice values. Both arrays are parsed by identical steps,
 * field by field. The getters return the live lists, which are emptied and refilled on every
 * response.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.FieldValue;

import java.util.ArrayList;

public class SyncHandlerGetSyncDmsMultipleFieldsData extends SyncHandler
{
  private ArrayList<FieldDefinition> client_definitions =
      new ArrayList<FieldDefinition>();
  private ArrayList<FieldDefinition> plate_definitions =
      new ArrayList<FieldDefinition>();
  /**
   * Public and read only while the request is built. Zero or any negative value leaves "brand_id"
   * out of the request, so no brand is sent.
   */
  public long brand_id = 0;

  public SyncHandlerGetSyncDmsMultipleFieldsData(Context context,
      SyncHandlerDelegate delegate)
  {
    super(context, delegate);
  }

  @Override
  protected void fillRequestParams(ObjectMapper objectMapper,
      ObjectNode requestParams)
  {
    super.fillRequestParams(objectMapper, requestParams);

    requestParams.put("operation", "GET_MULTIPLE_FIELDS_DATA");

    if (this.brand_id > 0)
      requestParams.put("brand_id", this.brand_id);
  }

  @Override
  protected boolean processJSON(JsonNode response)
  {
    JsonNode result = response.get("result");

    // Emptied before parsing so a handler reused for several requests does not pile up
    // definitions. A response without "client_definitions" leaves the list empty.
    this.client_definitions.clear();

    if (result.has("client_definitions"))
    {
      for (JsonNode client_field : result.get("client_definitions"))
      {
        FieldDefinition field = new FieldDefinition();

        field.setName(this.stringFromJSON("name", client_field));
        field.setLength(this.intFromJSON("length", client_field));
        // Flags arrive as integers and only exactly 1 counts as true, so 0 or 2 both give false.
        field.setRequired(this.intFromJSON("req", client_field) == 1);
        field.setExtra(this.intFromJSON("extra", client_field) == 1);
        field.setLink(this.stringFromJSON("link", client_field));
        field.setProps(this.stringFromJSON("props", client_field));
        field.setTable(this.stringFromJSON("table", client_field));
        field.setLabel(this.stringFromJSON("label", client_field));
        field.type = this.stringFromJSON("type", client_field);
        
        // The default is stored in default_value even when it is empty, but only a non-empty
        // default becomes the field's current value. For example, "" leaves the value untouched,
        // while "ES" sets it to "ES".
        if (client_field.has("default_value"))
        {
          field.default_value = this.stringFromJSON("default_value", client_field);
        
          if (!field.default_value.isEmpty())
            field.setValue(field.default_value);
        }

        ArrayList<FieldValue> value_list = new ArrayList<FieldValue>();

        if (client_field.has("values"))
        {
          for (JsonNode value : client_field.get("values"))
          {
            FieldValue field_value = new FieldValue();

            field_value.setValue(this.stringFromJSON("value", value));
            // Each choice keeps the server's "value" as its value and the server's "label" as its
            // name.
            field_value.name = this.stringFromJSON("label", value);

            value_list.add(field_value);
          }

          // An empty "values" array does not replace the values the FieldDefinition already had
          // with an empty list.
          if (value_list.size() > 0)
            field.setValues(value_list);
        }

        this.client_definitions.add(field);
      }
    }

    // Emptied independently of the client list, so a response carrying only client definitions
    // still clears the plate definitions.
    this.plate_definitions.clear();

    if (result.has("plate_definitions"))
    {
      for (JsonNode plate_field : result.get("plate_definitions"))
      {
        FieldDefinition field = new FieldDefinition();

        field.setName(this.stringFromJSON("name", plate_field));
        field.setLength(this.intFromJSON("length", plate_field));
        field.setRequired(this.intFromJSON("req", plate_field) == 1);
        field.setExtra(this.intFromJSON("extra", plate_field) == 1);
        field.setLink(this.stringFromJSON("link", plate_field));
        field.setProps(this.stringFromJSON("props", plate_field));
        field.setTable(this.stringFromJSON("table", plate_field));
        field.setLabel(this.stringFromJSON("label", plate_field));
        field.type = this.stringFromJSON("type", plate_field);
        
        if (plate_field.has("default_value"))
        {
          field.default_value = this.stringFromJSON("default_value", plate_field);
          if (!field.default_value.isEmpty())
            field.setValue(field.default_value);
        }
                
        ArrayList<FieldValue> value_list = new ArrayList<FieldValue>();

        if (plate_field.has("values"))
        {
          for (JsonNode value : plate_field.get("values"))
          {
            FieldValue field_value = new FieldValue();

            field_value.setValue(this.stringFromJSON("value", value));
            field_value.name = this.stringFromJSON("label", value);

            value_list.add(field_value);
          }

          if (value_list.size() > 0)
            field.setValues(value_list);
        }

        this.plate_definitions.add(field);
      }
    }

    return true;
  }

  @Override
  protected String getMethod()
  {
    return "SyncDms";
  }

  public ArrayList<FieldDefinition> getClientDefinitions()
  {
    // Returns the handler's own list, so the next processed response clears and refills what the
    // caller holds.
    return this.client_definitions;
  }

  public ArrayList<FieldDefinition> getPlateDefinitions()
  {
    return this.plate_definitions;
  }

}
