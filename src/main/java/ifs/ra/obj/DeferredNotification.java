/*
 * Carries a subtype number and a message text through an Android Parcel, writing and reading the
 * subtype first and the message second.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class DeferredNotification implements Parcelable {
    private Integer subtype;
    private String message;

    public DeferredNotification(){

    }

    public static final Creator<DeferredNotification> CREATOR = new Creator<DeferredNotification>() {
        @Override
        public DeferredNotification createFromParcel(Parcel in) {
            return new DeferredNotification(in);
        }

        @Override
        public DeferredNotification[] newArray(int size) {
            return new DeferredNotification[size];
        }
    };

    /**
     * writeInt unboxes subtype, so it must be set before parcelling; the no-argument constructor
     * leaves it null. A null message passes through writeString unchanged and reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.subtype);
        dest.writeString(this.message);
    }

    private DeferredNotification(Parcel p){
        this.subtype = p.readInt();
        this.message = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage(){
        return this.message;
    }

    public Integer getSubtype(){
        return this.subtype;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public void setSubtype(Integer subtype){
        this.subtype = subtype;
    }
}
