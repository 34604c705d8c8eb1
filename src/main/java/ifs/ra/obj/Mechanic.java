/*
 * Holds a mechanic's id, full name and position, and can be sent through an Android Parcel.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Mechanic implements Parcelable {
	private long id;
		public long getId() { return this.id; }
		public void setId(long value) { this.id = value; }
	private String full_name = "";
		public String getFull_name() { return this.full_name; }
		public void setFull_name(String value) { this.full_name = value; }
	/**
	 * position is not parceled, so a copy rebuilt from a Parcel has position 0.
	 */
	private int position = 0;
		public int getPosition() { return this.position; }
		public void setPosition(int value) { this.position = value; }

	public static final Parcelable.Creator<Mechanic> CREATOR
            = new Parcelable.Creator<Mechanic>() {

        @Override
        public Mechanic createFromParcel(Parcel source) {
            return new Mechanic(source);
        }

        @Override
        public Mechanic[] newArray(int size) {
            return new Mechanic[size];
        }
    };
	
	/**
	 * Writes id and then full_name; the Parcel constructor reads them back in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.full_name);
	}
	
	public Mechanic() {
		
	}
	
	private Mechanic(Parcel in) {
		this.id = in.readLong();
		this.full_name = in.readString();
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
