/*
 * A key and value string pair that Android can parcel. writeToParcel and the private Parcel
 * constructor both use key then value, and AvlEcu depends on that order when it reads its error
 * list.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class AvlError implements Parcelable{
	private String key;
	private String value;
	/**
	 * Both fields stay null until set.
	 */
	public AvlError(){
		
	}
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public static final Parcelable.Creator<AvlError> CREATOR = new Parcelable.Creator<AvlError>()
	{
	public AvlError createFromParcel(Parcel p)
	{
	return new AvlError(p);
	}
	public AvlError[] newArray(int size)
	{
	return(new AvlError[size]);
	}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	    dest.writeString(key);
	    dest.writeString(value);
	
	}
	
	private AvlError(Parcel in){
		key = in.readString();
		value = in.readString();
	}
	
	@Override
	public int describeContents() {
	return(0);
	}
	
}
