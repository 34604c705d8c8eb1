/*
 * Pairs a code with a description and passes them through Parcel. It writes code and then
 * description, and reads them back in that order through CREATOR.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class CupiCategory implements Parcelable {
    private String code;
    private String description;
    public static final Parcelable.Creator<CupiCategory> CREATOR
            = new Parcelable.Creator<CupiCategory>() {
        public CupiCategory createFromParcel(Parcel in) {
            return new CupiCategory(in);
        }

        public CupiCategory[] newArray(int size) {
            return new CupiCategory[size];
        }
    };

    /**
     * Leaves both fields null until the setters are called.
     */
    public CupiCategory() {
        super();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.code);
        out.writeString(this.description);
	}

    /**
     * Must read in the order writeToParcel writes. Either string may be null, which writeString
     * and readString preserve.
     */
    private CupiCategory(Parcel in) {
        super();
        this.code = in.readString();
        this.description = in.readString();
    }

	/**
	 * Static accessor for the same CREATOR held in the field.
	 */
	public static Creator<CupiCategory> getCreator() {
		return CREATOR;
	}

    public String getCode() { return this.code; }
    public String getDescription() { return this.description; }

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
