/*
 * An id, brand name and vehicle type id that can travel as a Parcelable and also through Java
 * serialization. In a parcel they are written as long, string and int, in that order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Brand implements Parcelable, java.io.Serializable {
	private Long id;
	private String brand;
	public Integer vehicle_type_id;
	
	public Brand(Long id, String brand, Integer type_id){
		this.id = id;
		this.brand = brand;
		this.vehicle_type_id = type_id;
	}

	public String getBrand() {
		return brand;
	}
	public Long getId() {
		return id;
	}
	
	
	public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>()
	{
	public Brand createFromParcel(Parcel p)
	{
	return new Brand(p);
	}
	public Brand[] newArray(int size)
	{
	return(new Brand[size]);
	}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	    // writeLong and writeInt unbox id and vehicle_type_id, so neither may be null when
	    // parcelling.
	    dest.writeLong(id);
	    dest.writeString(brand);
	    dest.writeInt(vehicle_type_id);

	
	}
	
	private Brand(Parcel in){
		id = in.readLong();
		brand = in.readString();
		vehicle_type_id = in.readInt();
	}
	
	@Override
	public int describeContents() {
	return(0);
	}
	
}
