/*
 * Groups one date string with its list of HourOutOfWorkshop entries so the pair can pass through
 * an Android Parcel. The date is written first and the list second, and the private constructor
 * reads them back in that order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DaysHourOutOfWorkshop implements Parcelable{
    private String                      date = "";
    /**
     * Created up front so readTypedList in the Parcel constructor has a list to fill.
     * getArray_hours hands out this same instance.
     */
    private ArrayList<HourOutOfWorkshop> Array_hours = new ArrayList<>();

    public DaysHourOutOfWorkshop(){
    }

    private DaysHourOutOfWorkshop(Parcel p){
        date = p.readString();
        p.readTypedList(Array_hours, HourOutOfWorkshop.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(date);
        dest.writeTypedList(Array_hours);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DaysHourOutOfWorkshop> CREATOR = new Creator<DaysHourOutOfWorkshop>() {
        @Override
        public DaysHourOutOfWorkshop createFromParcel(Parcel in) {
            return new DaysHourOutOfWorkshop(in);
        }

        @Override
        public DaysHourOutOfWorkshop[] newArray(int size) {
            return new DaysHourOutOfWorkshop[size];
        }
    };

    public ArrayList<HourOutOfWorkshop> getArray_hours() {
        return Array_hours;
    }

    public String getDate() {
        return date;
    }

    public void setArray_hours(ArrayList<HourOutOfWorkshop> array_hours) {
        Array_hours = array_hours;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
