/*
 * Holds an id, name, status code and a list of AvlError entries, and parcels them in that order.
 * The list is written as a typed list and read back through AvlError.CREATOR.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AvlEcu implements Parcelable {
	private String id;
	private String name;
    private String status_code;
    private ArrayList<AvlError> errors;
    
	public AvlEcu(){
		super();
		// The list starts empty, so getErrors returns a list, not null, until setErrors passes
		// something else.
		errors = new ArrayList<>();
	}
	
	public ArrayList<AvlError> getErrors() {
		return errors;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getStatusCode() {
		return status_code;
	}
	public void setErrors(ArrayList<AvlError> errors) {
		this.errors = errors;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStatusCode(String status_code) {
		this.status_code = status_code;
	}
	public static final Parcelable.Creator<AvlEcu> CREATOR = new Parcelable.Creator<AvlEcu>()
	{
	public AvlEcu createFromParcel(Parcel p)
	{
	return new AvlEcu(p);
	}
	public AvlEcu[] newArray(int size)
	{
	return(new AvlEcu[size]);
	}
	};
	private AvlEcu(Parcel in){
		id = in.readString();
	    name = in.readString();
	    status_code = in.readString();
	    // readTypedList fills an existing list, so the list is created first and then filled in
	    // the order it was written.
	    errors  = new ArrayList<>();
	    in.readTypedList(errors, AvlError.CREATOR);
	}
	
	@Override
	public int describeContents() {
	return(0);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	    dest.writeString(id);
	    dest.writeString(name);
	    dest.writeString(status_code);
	    dest.writeTypedList(errors);
	}
	
	
}
