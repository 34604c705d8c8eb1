/*
 * Parcelable value with an id, a description and an int deleted field, written to and read from a
 * Parcel in that order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class MotivoRechazo implements Parcelable {

    private Integer id;
    private String description;
    private int deleted;

    public MotivoRechazo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes id, so it must be set before the object is parceled; once read back
        // from a Parcel it is always non-null.
        dest.writeInt(this.id);
        dest.writeString(this.description);
        dest.writeInt(this.deleted);
    }

    private MotivoRechazo(Parcel in) {
        // Must mirror the write order: id, description, then deleted.
        this.id = in.readInt();
        this.description = in.readString();
        this.deleted = in.readInt();
    }

    public static final Creator<MotivoRechazo> CREATOR = new Creator<MotivoRechazo>() {
        @Override
        public MotivoRechazo createFromParcel(Parcel source) {
            return new MotivoRechazo(source);
        }

        @Override
        public MotivoRechazo[] newArray(int size) {
            return new MotivoRechazo[size];
        }
    };

    public static Creator<MotivoRechazo> getCreator() {
        return CREATOR;
    }


    public int getDeleted() {
        return deleted;
    }

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
