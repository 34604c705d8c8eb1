/*
 * An id and description pair, parcelled as a long then a string. The private Parcel constructor
 * reads them back in that order for CREATOR, which getCreator also returns.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoriaKit implements Parcelable {
	private Long id;
	private String description;
	
	public CategoriaKit(){
		
	}
	
	public static Parcelable.Creator<CategoriaKit> getCreator() {
		return CREATOR;
		}
	
	public String getDescription() {
		return description;
	}
	public Long getId() {
		return id;
	}

	public void setDescription(String d) {
		this.description = d;	
	}

	public void setId(Long c) {
		this.id = c;	
	}
	
	public static final Parcelable.Creator<CategoriaKit> CREATOR = new Parcelable.Creator<CategoriaKit>()
	{
	public CategoriaKit createFromParcel(Parcel p)
	{
	return new CategoriaKit(p);
	}
	public CategoriaKit[] newArray(int size)
	{
	return(new CategoriaKit[size]);
	}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	    // writeLong unboxes id, so id must be set before parcelling.
	    dest.writeLong(id);
	    dest.writeString(description);
	}
	
	private CategoriaKit(Parcel in){
		id = in.readLong();
		description = in.readString();
	}
	
	@Override
	public int describeContents() {
	return(0);
	}
	
}
