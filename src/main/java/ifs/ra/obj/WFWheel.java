/*
 * Holds one wheel record with measured depth and pads, its place given as six short codes, size
 * values as nullable Doubles and three descriptive strings, and passes it between Android
 * components as a Parcelable. The two setters for the measured values turn null into 0.0. The
 * Parcel path keeps null for every Double and String, so depth and pads can still be null after a
 * round trip. writeToParcel and the Parcel constructor must walk the fifteen fields in the same
 * order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class WFWheel implements Parcelable {

    private Long    id;         // ID
    private Double  depth;      // Measured Depth
    private Double  pads;       // Measured Pads wear
    /**
     * The six shorts are widened to int for the Parcel and narrowed back on read. They only ever
     * hold short values, so the round trip is exact.
     */
    private short   axel,       // Axel
                    side,       // Side
                    position,   // Position
                    type,       // Type
                    slot,
                    status;     // Status

    /**
     * These Doubles and Strings may be null. writeValue and writeString both carry null through a
     * Parcel intact.
     */
    private Double  width;
    private Double  aspect_ratio;
    private Double  diameter;
    private String  load_index;
    private String  speed_rating;
    private String  brand;

    /**
     * Only the shorts are set here. id, depth, pads, the size Doubles and the strings stay null
     * until they are assigned.
     */
    public WFWheel() {
        this.axel = ((short) (0));
        this.side = ((short) (0));
        this.position = ((short) (0));
        this.type = ((short) (0));
        this.slot = (short)0;
        this.status = ((short) (0));
    }

    /**
     * Null becomes 0.0, so depth is never null after this setter. It can still be null from the
     * constructor or from a Parcel.
     */
    public void setDepth(Double depth) {
        if ( depth==null ) this.depth = 0.0;
        else this.depth = depth;
    }
    /**
     * Same rule as setDepth: a null argument is stored as 0.0.
     */
    public void setPads(Double pads) {
        if ( pads==null ) this.pads = 0.0;
        else this.pads = pads;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id goes through writeLong, so it is unboxed and must be non-null before writing. The
        // nullable Doubles use writeValue, which stores a type tag so null survives, unlike
        // writeDouble.
        dest.writeLong(this.id);
        dest.writeValue(this.depth);
        dest.writeValue(this.pads);
        dest.writeInt(this.axel);
        dest.writeInt(this.side);
        dest.writeInt(this.position);
        dest.writeInt(this.type);
        dest.writeInt(this.slot);
        dest.writeInt(this.status);
        dest.writeValue(this.width);
        dest.writeValue(this.aspect_ratio);
        dest.writeValue(this.diameter);
        dest.writeString(this.load_index);
        dest.writeString(this.speed_rating);
        dest.writeString(this.brand);
    }

    private WFWheel (Parcel in) {
        this.id = in.readLong();
        // readValue returns Object, so each Double is cast back. A null written by writeValue
        // reads back as null.
        this.depth = (Double) in.readValue(null);
        this.pads = (Double) in.readValue(null);
        // Each short was written as an int and is narrowed back in the same sequence: axel, side,
        // position, type, slot, status.
        this.axel = (short) in.readInt();
        this.side = (short) in.readInt();
        this.position = (short) in.readInt();
        this.type = (short) in.readInt();
        this.slot = (short) in.readInt();
        this.status = (short) in.readInt();
        this.width = (Double) in.readValue(null);
        this.aspect_ratio = (Double) in.readValue(null);
        this.diameter = (Double) in.readValue(null);
        // The three strings are read last, in the order load_index, speed_rating, brand, matching
        // writeToParcel.
        this.load_index = in.readString();
        this.speed_rating = in.readString();
        this.brand = in.readString();
    }

    /**
     * Android finds this CREATOR by name to rebuild a WFWheel through the private Parcel
     * constructor.
     */
    public static final Creator<WFWheel> CREATOR = new Creator<WFWheel>() {
        public WFWheel createFromParcel(Parcel source) {
            return new WFWheel(source);
        }
        public WFWheel[] newArray(int size) {
            return new WFWheel[size];
        }
    };

    public Double getAspectRatio() {
        return aspect_ratio;
    }

    public short getAxel() {
        return axel;
    }

    public String getBrand() {
        return brand;
    }

    public Double getDepth() {
        return depth;
    }

    public Double getDiameter() {
        return diameter;
    }

    public Long getId() {
        return id;
    }

    public String getLoadIndex() {
        return load_index;
    }

    public Double getPads() {
        return pads;
    }

    public short getPosition() {
        return position;
    }

    public short getSide() {
        return side;
    }

    public short getSlot() {
        return slot;
    }

    public String getSpeedRating() {
        return speed_rating;
    }

    public short getStatus() {
        return status;
    }

    public short getType() {
        return type;
    }

    public Double getWidth() {
        return width;
    }

    public void setAspectRatio(Double aspect_ratio) {
        this.aspect_ratio = aspect_ratio;
    }

    public void setAxel(short axel) {
        this.axel = axel;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDiameter(Double diameter) {
        this.diameter = diameter;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLoadIndex(String load_index) {
        this.load_index = load_index;
    }

    public void setPosition(short position) {
        this.position = position;
    }

    public void setSide(short side) {
        this.side = side;
    }

    public void setSlot(short slot) {
        this.slot = slot;
    }

    public void setSpeedRating(String speed_rating) {
        this.speed_rating = speed_rating;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setWidth(Double width) {
        this.width = width;
    }
}
