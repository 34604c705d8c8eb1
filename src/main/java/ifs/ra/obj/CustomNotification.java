/*
 * Holds a notification with an id, title, description, and start and end dates kept as plain
 * strings. It passes through Parcel in the order id, title, description, start_date, end_date.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomNotification implements Parcelable {
    /**
     * id is never null here: it starts at 0L, setId takes a primitive long and the Parcel
     * constructor reads a long. As a result, writeLong can always unbox it.
     */
    private Long id = 0L;
    /**
     * The strings start empty, but their setters accept null, which writeString and readString
     * carry through.
     */
    private String title = "";
    private String description = "";
    private String start_date = "";
    private String end_date = "";

    public static final Parcelable.Creator<CustomNotification> CREATOR
            = new Parcelable.Creator<CustomNotification>() {
        public CustomNotification createFromParcel(Parcel in) {
            return new CustomNotification(in);
        }

        public CustomNotification[] newArray(int size) {
            return new CustomNotification[size];
        }
    };

    @Override
    public int describeContents(){
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeLong(this.id);
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeString(this.start_date);
        out.writeString(this.end_date);
    }

    public CustomNotification(){ super(); }

    /**
     * Reads the fields in the order writeToParcel writes them; the dates are not parsed or
     * checked.
     */
    private CustomNotification(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.start_date = in.readString();
        this.end_date = in.readString();
    }

    public String getDescription() { return this.description; }
    public String getEndDate() { return this.end_date; }
    public Long getId() { return this.id; }
    public String getStartDate() { return this.start_date; }
    public String getTitle() { return this.title; }

    public void setDescription(String description) { this.description = description; }
    public void setEndDate(String end_date) { this.end_date = end_date; }
    public void setId(long id)  { this.id = id; }
    public void setStartDate(String start_date) { this.start_date = start_date; }
    public void setTitle(String title) { this.title = title; }
}
