/*
 * Parcelable value holding a type, title, description, destiny, order, start and end date strings,
 * plate, vin, nor, a status and a numeric notification date. All fields start at zero or empty
 * strings, so a fresh object parcels without nulls. CREATOR rebuilds it through the private Parcel
 * constructor.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Notification implements Parcelable {
    private Long id = 0L;
    private int type = 0;
    private String title = "";
    private String description = "";
    private long destiny = 0;
    private int order = 0;
    private String start_date = "";
    private String end_date = "";
    private String plate = "";
    private String vin = "";
    private String nor = "";
    /**
     * The only public field, so it is changed without a setter; it is parceled as an int.
     */
    public short status = 0;
    private long notification_date = 0;

    public Notification() {
    }

    /**
     * Reads the thirteen fields in exactly the order writeToParcel writes them, so a change to one
     * side must be made to the other.
     */
    private  Notification(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.destiny = in.readLong();
        this.order = in.readInt();
        this.start_date = in.readString();
        this.end_date = in.readString();
        this.plate = in.readString();
        this.vin = in.readString();
        this.nor = in.readString();
        // status travels as an int and is narrowed back to short.
        this.status = (short)in.readInt();
        this.notification_date = in.readLong();
    }

    public void setId(long id){
        this.id = id;
    }

    /**
     * This setter and setOrder and setNotificationDate unbox their Integer or Long argument, so a
     * null throws NullPointerException.
     */
    public void setType(Integer type){
        this.type = type;
    }

    public void setOrder(Integer order){
        this.order = order;
    }

    public void setNotificationDate(Long notificationDate){
        this.notification_date = notificationDate;
    }

    public Long getNotificationDate(){
        return this.notification_date;
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public long getDestiny() {
        return destiny;
    }

    public String getEndDate() {
        return end_date;
    }

    public Long getId() {
        return id;
    }

    public String getNor() {
        return nor;
    }

    /**
     * Returns the int order widened to long.
     */
    public long getOrder() {
        return order;
    }

    public String getPlate() {
        return plate;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getVin() {
        return vin;
    }



    /**
     * writeLong unboxes id, which starts at 0L and is only set through setId's primitive long, so
     * it cannot be null here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeLong(this.destiny);
        dest.writeInt(this.order);
        dest.writeString(this.start_date);
        dest.writeString(this.end_date);
        dest.writeString(this.plate);
        dest.writeString(this.vin);
        dest.writeString(this.nor);
        // The short status is widened to int; the Parcel constructor narrows it back.
        dest.writeInt(status);
        dest.writeLong(this.notification_date);

    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setDestiny(long destiny) {
        this.destiny = destiny;
    }

    public void setEndDate(String end_date) {
        this.end_date = end_date;
    }

    public void setNor(String nor) {
        this.nor = nor;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setStartDate(String start_date) {
        this.start_date = start_date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }


}
