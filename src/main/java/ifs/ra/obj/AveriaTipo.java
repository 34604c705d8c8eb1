/*
 * Holds one type record with an id, description, account type, a no-charge flag and section data,
 * and passes it between Android components as a Parcelable. CREATOR rebuilds instances through the
 * private Parcel constructor, which reads fields in the same order writeToParcel writes them. A
 * static helper picks a default action type from the list Globals returns for a context.
 */
package ifs.ra.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ifs.ra.Globals;

import java.util.ArrayList;

public class AveriaTipo implements Parcelable {
	private Integer id;
	private String description;
	/**
	 * Starts at 0 and is not written to the parcel, so a rebuilt instance always has 0 here.
	 */
	private Integer accountType = 0;
	private boolean sincargo;
	public ArrayList<SectionElement> elements;
	public String section;
	public String client_type;
	
	public AveriaTipo(){
		sincargo = false;
		elements = new ArrayList<>();
	}
	
	public Integer getAccountType() {
		return accountType;
	}
	public String getDescription() {
		return description;
	}
	public Integer getId() {
		return id;
	}
	public boolean getSincargo() {
		return sincargo;
	}

	public void setAccountType(Integer i) {
		this.accountType = i;	
	}
	public void setDescription(String d) {
		this.description = d;	
	}

	public void setId(Integer c) {
		this.id = c;	
	}
	public void setSincargo(boolean d) {
		this.sincargo = d;	
	}
	
	public static Parcelable.Creator<AveriaTipo> getCreator() {
		return CREATOR;
		}
	
	public static final Parcelable.Creator<AveriaTipo> CREATOR = new Parcelable.Creator<AveriaTipo>()
	{
	public AveriaTipo createFromParcel(Parcel p)
	{
	return new AveriaTipo(p);
	}
	public AveriaTipo[] newArray(int size)
	{
	return(new AveriaTipo[size]);
	}
	};
	
	private AveriaTipo(Parcel in){
		id = in.readInt();
		description = in.readString();
		// The flag travels as one byte, and any nonzero byte reads back as true.
		sincargo = in.readByte() != 0;
		section = in.readString();
		client_type=in.readString();
		// elements is not parcelled, so a rebuilt instance starts with an empty list rather than
		// null.
		elements = new ArrayList<>();
	}
	
	@Override
	public int describeContents() {
	return(0);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	    // writeInt unboxes id, so id must be set before parcelling.
	    dest.writeInt(id);
	    dest.writeString(description);
	    dest.writeByte((byte) (sincargo ? 1 : 0));
	    dest.writeString(section);
	    dest.writeString(client_type);
	}
	
    // First action type with a positive id; otherwise the second one, if present
    public static int getDefaultActionType(Context context){
    	// Example: ids [3, 7] give 3, ids [0, 7] give 7, ids [0, -2] give -2, and [0], an empty
    	// list or a null list give 0.
    	if (( Globals.getvActionTypes(context) != null) && (Globals.getvActionTypes(context).size() > 0)) {
    		if (Globals.getvActionTypes(context).get(0).id > 0) {
				return Globals.getvActionTypes(context).get(0).id;
    		}
    		else
    		{
    			if (Globals.getvActionTypes(context).size() > 1) {
    				return Globals.getvActionTypes(context).get(1).id;
    			}
    		}
    	}
    	return 0;
    }
}
