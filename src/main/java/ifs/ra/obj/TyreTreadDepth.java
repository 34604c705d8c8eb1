/*
 * Holds five nullable Double values keyed by units, type, a tag and a vehicle type id, and moves
 * them between Android components through a Parcel or through Java serialization.
 * getTyreTreadDepth picks one entry out of a list by units and type. The Parcel path is
 * positional: writeToParcel and the private Parcel constructor must visit the ten fields in the
 * same order, so a field that is added or moved has to change in both places.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TyreTreadDepth implements Parcelable, java.io.Serializable {

    private Long id;
    private int type;
    private int units;
    private String tag;
    /**
     * Boxed Doubles start as null. writeToParcel unboxes each of them, so an instance built with
     * the no-arg constructor needs all five set before it is parceled.
     */
    private Double orange_min, green_min, red_avg, orange_avg, green_avg;
    private long vehicle_type_id;

    public TyreTreadDepth() {}

    // Returns the first entry matching both units and type, or null
    public static TyreTreadDepth getTyreTreadDepth( ArrayList<TyreTreadDepth> arrTyreTreadDepth, int units, int type) {
        // A null list is treated like an empty one and yields null rather than throwing.
        if ( arrTyreTreadDepth!=null ) {
            TyreTreadDepth obj;
            // Scans in index order and returns on the first hit, so with duplicates the lowest
            // index wins: with matching entries at 0 and 3 (both units 1, type 2), index 0 is
            // returned. A null element would throw on getUnits.
            for( int i=0, size=arrTyreTreadDepth.size(); i < size; i++) {
                obj = arrTyreTreadDepth.get(i);
                if ( obj.getUnits()==units && obj.getType()==type ) return obj;
            }
        }
        return null;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances, and
     * createFromParcel delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<TyreTreadDepth> CREATOR = new Parcelable.Creator<TyreTreadDepth>() {
        @Override
        public TyreTreadDepth createFromParcel(Parcel source) {
            return new TyreTreadDepth(source);
        }

        @Override
        public TyreTreadDepth[] newArray(int size) {
            return new TyreTreadDepth[size];
        }
    };

    public static Parcelable.Creator<TyreTreadDepth> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The class fields are written into the Parcel using Parcel methods writeXXX().
     * @param dest parcel
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong and writeDouble take primitives, so id and each Double are auto-unboxed here
        // and a null one throws NullPointerException.
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.units);
        dest.writeString(this.tag);
        dest.writeDouble(this.orange_min);
        dest.writeDouble(this.green_min);
        dest.writeDouble(this.red_avg);
        dest.writeDouble(this.orange_avg);
        dest.writeDouble(this.green_avg);
        dest.writeLong(this.vehicle_type_id);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A mismatch would shift
     * every later value into the wrong field with no error raised. Every boxed field comes back
     * non-null.
     */
    private TyreTreadDepth(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.units = in.readInt();
        this.tag = in.readString();
        this.orange_min = in.readDouble();
        this.green_min = in.readDouble();
        this.red_avg = in.readDouble();
        this.orange_avg = in.readDouble();
        this.green_avg = in.readDouble();
        this.vehicle_type_id = in.readLong();
    }

    public Double getGreenAvg() {
        return green_avg;
    }

    public Double getGreenMin() {
        return green_min;
    }

    public Long getId() {
        return id;
    }

    public Double getOrangeAvg() {
        return orange_avg;
    }

    public Double getOrangeMin() {
        return orange_min;
    }

    public Double getRedAvg() {
        return red_avg;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public int getUnits() {
        return units;
    }

    public long getVehicleTypeId() {
        return vehicle_type_id;
    }

    public void setGreenAvg(Double green_avg) {
        this.green_avg = green_avg;
    }

    public void setGreenMin(Double green_min) {
        this.green_min = green_min;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrangeAvg(Double orange_avg) {
        this.orange_avg = orange_avg;
    }

    public void setOrangeMin(Double orange_min) {
        this.orange_min = orange_min;
    }

    public void setRedAvg(Double red_avg) {
        this.red_avg = red_avg;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public void setVehicleTypeId(long vehicle_type_id) {
        this.vehicle_type_id = vehicle_type_id;
    }
}
