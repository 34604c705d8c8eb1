/*
 * Carries a planning column's id and title between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor handle the two fields in the same order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanningColumn implements  Parcelable {
    private long id;
    /**
     * Starts as an empty string, but setTitle accepts null, and writeString and readString carry a
     * null through the Parcel unchanged.
     */
    private String title = "";

    public PlanningColumn() {

    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<PlanningColumn> CREATOR = new Parcelable.Creator<PlanningColumn>() {
        public PlanningColumn createFromParcel(Parcel source) {
            return new PlanningColumn(source);
        }

        public PlanningColumn[] newArray(int size) {
            return new PlanningColumn[size];
        }
    };

    /**
     * Must read id then title, matching writeToParcel, or the title would be read from the long
     * slot.
     */
    private PlanningColumn(Parcel in) {
        // Order is very important!
        this.id = in.readLong();
        this.title=in.readString();
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
