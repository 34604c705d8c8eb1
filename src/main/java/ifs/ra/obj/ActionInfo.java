/*
 * A parcelable bundle that ties one Averia to a Double amount and five lists of ActionElementInfo:
 * kits, manual kits, offers, tyres and gts. The Parcel constructor rebuilds each list in the exact
 * order writeToParcel emits them, and uses ActionElementInfo.CREATOR for every element.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ActionInfo implements Parcelable {
	
	public Averia action;
	public Double amount = 0d;
	public ArrayList<ActionElementInfo> kits = new ArrayList<>();
	public ArrayList<ActionElementInfo> manual_kits = new ArrayList<>();
	public ArrayList<ActionElementInfo> offers = new ArrayList<>();
	public ArrayList<ActionElementInfo> tyres = new ArrayList<>();
	public ArrayList<ActionElementInfo> gts = new ArrayList<>();
	
	public ActionInfo() {
	}

	protected ActionInfo(Parcel in) {
		action = in.readParcelable(Averia.class.getClassLoader());
		// amount is written with writeDouble, so it must be non-null before parceling; it starts
		// at 0.
		amount = in.readDouble();
		// Each list gets a fresh ArrayList before readTypedList fills it, which replaces the list
		// made by the field initializer.
		kits = new ArrayList<>();
		in.readTypedList(kits, ActionElementInfo.CREATOR);
		manual_kits = new ArrayList<>();
		in.readTypedList(manual_kits, ActionElementInfo.CREATOR);
		offers = new ArrayList<>();
		in.readTypedList(offers, ActionElementInfo.CREATOR);
		tyres= new ArrayList<>();
		in.readTypedList(tyres, ActionElementInfo.CREATOR);
		gts = new ArrayList<>();
		in.readTypedList(gts, ActionElementInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(action, flags);
		dest.writeDouble(amount);
		dest.writeTypedList(kits);
		dest.writeTypedList(manual_kits);
		dest.writeTypedList(offers);
		dest.writeTypedList(tyres);
		dest.writeTypedList(gts);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ActionInfo> CREATOR = new Creator<ActionInfo>() {
        @Override
        public ActionInfo createFromParcel(Parcel in) {
            return new ActionInfo(in);
        }

        @Override
        public ActionInfo[] newArray(int size) {
            return new ActionInfo[size];
        }
    };
	
}
