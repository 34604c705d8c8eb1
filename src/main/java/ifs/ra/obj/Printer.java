/*
 * Carries a printer id and name across a Parcel in a fixed field order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A printer of the branch, offered in the print dialogs. Parcelled inside PrintConfig.
 */
public class Printer implements Parcelable {
	private long id = 0;
	private String name = "";

	public Printer() {
	}

	/**
	 * Fields are read in the same order writeToParcel writes them, id then name; changing one
	 * order without the other mixes up the values.
	 */
	private Printer(Parcel in) {
		id = in.readLong();
		name = in.readString();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Printer> CREATOR = new Parcelable.Creator<Printer>() {
		public Printer createFromParcel(Parcel in) {
			return new Printer(in);
		}

		public Printer[] newArray(int size) {
			return new Printer[size];
		}
	};
}
