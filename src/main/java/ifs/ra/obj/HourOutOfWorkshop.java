/*
 * Describes one hour slot on a date, with integer occupied and selected markers, and carries it
 * between Android components as a Parcelable.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class HourOutOfWorkshop implements Parcelable {
    private String date = "";
    private String hour = "";
    /**
     * These starting values mean the no-arg constructor produces no nulls, but the four-argument
     * constructor can still store null.
     */
    private Integer occupied = 0;
    private Integer selected = 0;

    public HourOutOfWorkshop(String date, String hour, Integer occupied, Integer selected) {
        super();
        this.date = date;
        this.hour = hour;
        this.occupied = occupied;
        this.selected = selected;
    }

    public HourOutOfWorkshop() {
        super();
    }

    public String getDate() {
        return date;
    }

    public String getHour() {
        return hour;
    }

    public Integer getOccupied() {
        return this.occupied;
    }

    public Integer getSelected() {
        return this.selected;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setOccupied(Integer occupied) {
        this.occupied = occupied;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(hour);
        // writeInt unboxes these Integers, so occupied and selected must be non-null when
        // parcelling, or this throws NullPointerException.
        dest.writeInt(occupied);
        dest.writeInt(selected);
    }

    /**
     * Reads the four values in the order writeToParcel writes them; the ints come back boxed and
     * non-null.
     */
    private HourOutOfWorkshop (Parcel in){
        date = in.readString();
        hour = in.readString();
        occupied = in.readInt();
        selected = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<HourOutOfWorkshop> CREATOR
            = new Parcelable.Creator<HourOutOfWorkshop>() {
        public HourOutOfWorkshop createFromParcel(Parcel in) {
            return new HourOutOfWorkshop(in);
        }

        public HourOutOfWorkshop[] newArray(int size) {
            return new HourOutOfWorkshop[size];
        }
    };
}
