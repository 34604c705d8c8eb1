/*
 * Pairs a value string with a name string and carries them through a Parcel; FieldDefinition uses
 * it as the element type of its value list.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldValue implements Parcelable, java.io.Serializable {
    private String value;
    public String name;

	public FieldValue ()
	{}
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.value);
        dest.writeString(this.name);
	}
	
	/**
	 * Reads value before name, the same order writeToParcel uses; swapping either side would swap
	 * the two strings.
	 */
	private FieldValue(Parcel in){
		this.value = in.readString();
		this.name = in.readString();
	}
	
	public static final Parcelable.Creator<FieldValue> CREATOR
		  = new Parcelable.Creator<FieldValue>() {
				public FieldValue createFromParcel(Parcel in) {
					return new FieldValue(in);
				}

		public FieldValue[] newArray(int size) {
		        return new FieldValue[size];
		    }
	};
}
