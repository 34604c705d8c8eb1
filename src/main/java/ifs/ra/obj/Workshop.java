package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A workshop of the branch. Parcelled inside receptions and workfiles, and Serializable because
 * Globals keeps the list in preferences through ObjectSerializer.
 */
public class Workshop implements Parcelable, Serializable {
	private Long id = 0L;
	private String code = "";
	private String name = "";

	public Workshop() {
	}

	private Workshop(Parcel in) {
		id = in.readLong();
		code = in.readString();
		name = in.readString();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(code);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Workshop> CREATOR = new Parcelable.Creator<Workshop>() {
		public Workshop createFromParcel(Parcel in) {
			return new Workshop(in);
		}

		public Workshop[] newArray(int size) {
			return new Workshop[size];
		}
	};
}
