/*
 * Describes one equipment entry with id, code, description, group fields and a selection flag, and
 * passes it through Parcel. Cupi carries a list of these and rebuilds it through CREATOR.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class CupiEquipment implements Parcelable {
    /**
     * Boxed and parceled with writeValue, so a null id survives the round trip. The ids in Cupi
     * and CommercialNotification are unboxed by writeLong or writeInt instead.
     */
    private Integer id;
    private String code;
    private String description;
    private String group;
    private String group_description;
    /**
     * Starts false, and the getter and setter use the primitive type, so it is never null.
     */
    private boolean selected = false;
    public static final Parcelable.Creator<CupiEquipment> CREATOR
            = new Parcelable.Creator<CupiEquipment>() {
        public CupiEquipment createFromParcel(Parcel in) {
            return new CupiEquipment(in);
        }

        public CupiEquipment[] newArray(int size) {
            return new CupiEquipment[size];
        }
    };

    public CupiEquipment() {
        super();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.id);
        out.writeString(this.code);
        out.writeString(this.description);
        out.writeString(this.group);
        out.writeString(this.group_description);
        // The primitive is boxed for writeValue, read back as a Boolean and unboxed. A non-null
        // value is always written, so the unboxing cannot fail.
        out.writeValue(this.selected);
    }

    /**
     * Reads in the same order writeToParcel writes: id, code, description, group,
     * group_description, selected.
     */
    private CupiEquipment(Parcel in) {
        super();
        this.id = (Integer) in.readValue(null);
        this.code = in.readString();
        this.description = in.readString();
        this.group = in.readString();
        this.group_description = in.readString();
        this.selected = (Boolean) in.readValue(null);
    }

    public String getCode() { return this.code; }
    public String getDescription() { return this.description; }
    public String getGroup() { return this.group; }
    public String getGroupDescription() { return this.group_description; }
    public Integer getId() { return this.id; }
    public boolean getSelected() { return this.selected; }

    public void setCode(String code) {this.code = code; }
    public void setDescription(String description) {this.description = description; }
    public void setGroup(String group) {this.group = group; }
    public void setGroupDescription(String group_description) {this.group_description = group_description; }
    public void setId(Integer id) { this.id = id; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
