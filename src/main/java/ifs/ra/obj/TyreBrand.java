/*
 * Wraps a single brand name string as a Parcelable so it can be passed between Android components.
 * The brand is the only field written to and read from the Parcel, and it may be null because
 * writeString and readString carry null through.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class TyreBrand implements Parcelable {

    public TyreBrand(String brand) {
        this.brand = brand;
    }

    private String brand;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.brand);
    }

    public static final Creator<TyreBrand> CREATOR = new Creator<TyreBrand>() {
        @Override
        public TyreBrand createFromParcel(Parcel parcel) {
            return new TyreBrand(parcel);
        }

        @Override
        public TyreBrand[] newArray(int i) {
            return new TyreBrand[i];
        }
    };

    private TyreBrand(Parcel source) {
        this.brand = source.readString();
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

}
