/*
 * Describes one form field and moves it between Android components as a Parcelable. A field has a
 * name, a length, a required flag, a source table, a list of allowed values and action settings.
 * writeToParcel and the private Parcel constructor handle the same seventeen fields in the same
 * order, with booleans as single bytes and the value list as a typed list of FieldValue. The
 * static getFieldsByType picks fields out of a list by table name, into a client group or a
 * vehicle group.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FieldDefinition implements Parcelable, java.io.Serializable {

    private String name;
    private int length;
    private boolean required = false;
    private String props;
    private String link;

    public String getTable() {
        return table;
    }

    public String getValue() {
        return value;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private boolean extra = false;
    /**
     * Starts as an empty list, so getValues and readTypedList see a list unless setValues passes
     * null.
     */
    private ArrayList<FieldValue> values = new ArrayList<FieldValue>();
    private String table;
    private String value;
    private String label;
    public String type;
    public int action_type;
    public String action_type_name;
    public boolean save = false;
    public int destiny_type;
    public Long action_id;
    public String default_value = "";

    /**
     * Boxes the int on the way out; setLength unboxes its argument, so passing null to it throws
     * NullPointerException.
     */
    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.length);
        // Booleans go out as one byte, 1 or 0, and on reading any nonzero byte means true.
        dest.writeByte(this.required ? (byte) 1 : (byte) 0);
        dest.writeString(this.props);
        dest.writeString(this.link);
        dest.writeByte(this.extra ? (byte) 1 : (byte) 0);
        // Each FieldValue is written through its own writeToParcel, and the reader must pass
        // FieldValue.CREATOR to rebuild them.
        dest.writeTypedList(values);
        dest.writeString(this.table);
        dest.writeString(this.value);
        dest.writeString(this.label);
        dest.writeString(this.type);
        dest.writeInt(this.action_type);
        dest.writeString(this.action_type_name);
        dest.writeByte(this.save ? (byte) 1 : (byte) 0);
        dest.writeInt(this.destiny_type);
        // writeValue stores a type tag with the value, so a null action_id survives the round
        // trip, unlike the primitive fields.
        dest.writeValue(this.action_id);
        dest.writeString(this.default_value);
    }

    /**
     * The reads below overwrite all the defaults set first; what matters is that the order of the
     * reads matches writeToParcel.
     */
    private FieldDefinition(Parcel in) {
        this.values = new ArrayList<FieldValue>();
        this.required = false;
        this.extra = false;
        this.save = false;
        this.default_value = "";
        this.name = in.readString();
        this.length = in.readInt();
        this.required = in.readByte() != 0;
        this.props = in.readString();
        this.link = in.readString();
        this.extra = in.readByte() != 0;
        in.readTypedList(values, FieldValue.CREATOR);
        this.table = in.readString();
        this.value = in.readString();
        this.label = in.readString();
        this.type = in.readString();
        this.action_type = in.readInt();
        this.action_type_name = in.readString();
        this.save = in.readByte() != 0;
        this.destiny_type = in.readInt();
        // readValue returns the object that writeValue wrote, either a Long or null, so the cast
        // matches what writeToParcel stored.
        this.action_id = (Long) in.readValue(null);
        this.default_value = in.readString();
    }

    public FieldDefinition() {
        this.values = new ArrayList<FieldValue>();
        this.required = false;
        this.extra = false;
        this.save = false;
        this.default_value = "";
    }

    /**
     * Makes a shallow copy. values receives the original's list object, so both instances share
     * one list, and adding or removing entries in either one shows in the other.
     */
    public FieldDefinition(FieldDefinition origFieldDefinition) {
        this.values = new ArrayList<FieldValue>();
        this.required = false;
        this.extra = false;
        this.save = false;
        this.default_value = "";
        this.name = origFieldDefinition.name;
        this.length = origFieldDefinition.length;
        this.required = origFieldDefinition.required;
        this.props = origFieldDefinition.props;
        this.link = origFieldDefinition.link;
        this.extra = origFieldDefinition.extra;
        this.values = origFieldDefinition.values;
        this.table = origFieldDefinition.table;
        this.value = origFieldDefinition.value;
        this.label = origFieldDefinition.label;
        this.type = origFieldDefinition.type;
        this.action_type = origFieldDefinition.action_type;
        this.action_type_name = origFieldDefinition.action_type_name;
        this.save = origFieldDefinition.save;
        this.destiny_type = origFieldDefinition.destiny_type;
        this.action_id = origFieldDefinition.action_id;
        this.default_value = origFieldDefinition.default_value;
    }

    public static final short CLIENT = 0;
    public static final short VEHICLE = 1;

    /**
     * Builds a new list of the same FieldDefinition objects whose table matches the chosen group,
     * ignoring case, and leaves the input list unchanged. For example, a field with table
     * "clientes" is kept for CLIENT, and one with "VEHICLE" is kept only for VEHICLE. Any type
     * other than 0 or 1 yields an empty list.
     */
    public static ArrayList<FieldDefinition> getFieldsByType(ArrayList<FieldDefinition> array, short type) {
        ArrayList<FieldDefinition> filtered = new ArrayList<FieldDefinition>();

        for (int i = 0; i < array.size(); i++) {
            FieldDefinition field = array.get(i);

            // Null entries and fields without a table are skipped, not matched.
            if (field != null && field.table != null) {
                if (type == CLIENT && (field.table.equalsIgnoreCase("CLIENTES") || field.table.equalsIgnoreCase("CLIENT"))) {
                    filtered.add(field);
                } else if (type == VEHICLE && (field.table.equalsIgnoreCase("MATRICUL") || field.table.equalsIgnoreCase("VEHICLE"))) {
                    filtered.add(field);
                }
            }
        }

        return filtered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean getExtra() {
        return this.extra;
    }

    public String getLabel() {
        return this.label;
    }

    public String getLink() {
        return this.link;
    }

    public String getName() {
        return this.name;
    }

    public String getProps() {
        return this.props;
    }

    public boolean getRequired() {
        return this.required;
    }

    /**
     * Returns the live list, so callers that add to it change this definition and any copy that
     * shares the list.
     */
    public ArrayList<FieldValue> getValues() {
        return this.values;
    }

    public void setExtra(boolean extra) {
        this.extra = extra;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProps(String props) {
        this.props = props;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setValues(ArrayList<FieldValue> values) {
        this.values = values;
    }

    public static final Parcelable.Creator<FieldDefinition> CREATOR = new Parcelable.Creator<FieldDefinition>() {
        @Override
        public FieldDefinition createFromParcel(Parcel source) {
            return new FieldDefinition(source);
        }

        @Override
        public FieldDefinition[] newArray(int size) {
            return new FieldDefinition[size];
        }
    };
}
