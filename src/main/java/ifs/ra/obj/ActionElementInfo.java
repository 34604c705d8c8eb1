/*
 * A parcelable line of an action element: code, description, amount, units, VAT type id and VAT
 * value, all defaulting to empty strings or zero. The numeric fields are boxed but are written
 * with the primitive writeDouble and writeLong, so each must be non-null when writeToParcel runs.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionElementInfo implements Parcelable {
	
	public String code;
	public String description;
	
	public Double amount;
	public Double units;
	public Long vat_type_id;
	public Double vat_value;
	
	public ActionElementInfo() {
		code = "";
		description = "";
		
		amount = 0d;
		units = 0d;
		vat_type_id = 0l;
		vat_value = 0d;
	}
	
	/**
	 * The reads below replace the defaults set first, and they follow writeToParcel's order
	 * exactly.
	 */
	protected ActionElementInfo(Parcel in) {
		code = "";
		description = "";
		
		amount = 0d;
		units = 0d;
		vat_type_id = 0l;
		vat_value = 0d;
	     code = in.readString();
	     description = in.readString();
	     amount = in.readDouble();
	     units = in.readDouble();
	     vat_type_id = in.readLong();
	     vat_value = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	     dest.writeString(code);
	     dest.writeString(description);
	     dest.writeDouble(amount);
	     dest.writeDouble(units);
	     dest.writeLong(vat_type_id);
	     dest.writeDouble(vat_value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ActionElementInfo> CREATOR = new Creator<ActionElementInfo>() {
        @Override
        public ActionElementInfo createFromParcel(Parcel in) {
            return new ActionElementInfo(in);
        }

        @Override
        public ActionElementInfo[] newArray(int size) {
            return new ActionElementInfo[size];
        }
    };
	
}
