/*
 * Fetches three lists with operation "GET_NOR_FIELDS_DATA" on "SyncDms", and the request carries
 * only the base parameters and that operation. From the response's "result" object it reads field
 * definitions from "or_definitions", sections from "dms_sections" and client types from
 * "dms_client_types". processJSON empties each list before refilling it, so every response
 * replaces what the previous one left. The first two lists are read through getters, while
 * dms_client_types is a public field.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.DmsClientType;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.FieldValue;
import ifs.ra.obj.Section;

import java.util.ArrayList;

public class SyncHandlerGetSyncDmsNORFieldsData extends SyncHandler
{
  private ArrayList<FieldDefinition> or_definitions = new ArrayList<FieldDefinition>();
  private ArrayList<Section> dms_sections = new ArrayList<Section>();
  /**
   * Has no getter, so callers read it directly; it is refilled in place on each response.
   */
  public ArrayList<DmsClientType> dms_client_types = new ArrayList<DmsClientType>();

  public SyncHandlerGetSyncDmsNORFieldsData(Context context,
      SyncHandlerDelegate delegate)
  {
    super(context, delegate);
  }

  @Override
  protected void fillRequestParams(ObjectMapper objectMapper,
      ObjectNode requestParams)
  {
    super.fillRequestParams(objectMapper, requestParams);

    requestParams.put("operation", "GET_NOR_FIELDS_DATA");
  }

  @Override
  protected boolean processJSON(JsonNode response)
  {
    JsonNode result = response.get("result");

    this.or_definitions.clear();

    if (result.has("or_definitions"))
    {
      for (JsonNode or_field : result.get("or_definitions"))
      {
        FieldDefinition field = new FieldDefinition();

        field.setName(this.stringFromJSON("name", or_field));
        field.setLength(this.intFromJSON("length", or_field));
        field.setRequired(this.intFromJSON("req", or_field) == 1);
        
        // A non-empty default becomes the field's current value, while an empty one is kept only
        // in default_value.
        if (or_field.has("default_value"))
        {
          field.default_value = this.stringFromJSON("default_value", or_field);
          if (!field.default_value.isEmpty())
            field.setValue(field.default_value);
        }
        
        field.setExtra(this.intFromJSON("extra", or_field) == 1);
        field.setLink(this.stringFromJSON("link", or_field));
        field.setProps(this.stringFromJSON("props", or_field));
        field.setTable(this.stringFromJSON("table", or_field));
        field.setLabel(this.stringFromJSON("label", or_field));
        field.type = this.stringFromJSON("type", or_field);
        // Of the definitions parsed in these handlers, only these read destiny_type, as an
        // integer.
        field.destiny_type = this.intFromJSON("destiny_type", or_field);
        
        ArrayList<FieldValue> value_list = new ArrayList<FieldValue>();

        if (or_field.has("values"))
        {
          for (JsonNode value : or_field.get("values"))
          {
            FieldValue field_value = new FieldValue();

            field_value.setValue(this.stringFromJSON("value", value));
            field_value.name = this.stringFromJSON("label", value);

            value_list.add(field_value);
          }

          // An empty "values" array does not replace the definition's existing values with an
          // empty list.
          if (value_list.size() > 0)
            field.setValues(value_list);
        }

        this.or_definitions.add(field);
      }
    }

    this.dms_sections.clear();

    if (result.has("dms_sections"))
    {
      for (JsonNode dms_section : result.get("dms_sections"))
      {
        Section section = new Section();

        // Sections and client types take their name from the "description" key, not from "name".
        section.setName(this.stringFromJSON("description", dms_section));
        section.setLink(this.stringFromJSON("link", dms_section));

        this.dms_sections.add(section);
      }
    }

    // Emptied on every response, so a response without "dms_client_types" leaves no client types
    // behind.
    this.dms_client_types.clear();

    if (result.has("dms_client_types"))
    {
      for (JsonNode dms_client_type : result.get("dms_client_types"))
      {
        DmsClientType type = new DmsClientType();

        type.setName(this.stringFromJSON("description", dms_client_type));

        this.dms_client_types.add(type);
      }
    }

    return true;
  }

  @Override
  protected String getMethod()
  {
    return "SyncDms";
  }

  public ArrayList<FieldDefinition> getOrDefinitions()
  {
    return this.or_definitions;
  }

  public ArrayList<Section> getDmsSections()
  {
    return this.dms_sections;
  }

}
