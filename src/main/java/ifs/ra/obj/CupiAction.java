/*
 * Pairs a code with a description and passes them through Parcel. Cupi writes its actions list of
 * these with writeTypedList and rebuilds it through CREATOR.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class CupiAction implements Parcelable {
    private String code;
    private String description;
    public static final Parcelable.Creator<CupiAction> CREATOR
            = new Parcelable.Creator<CupiAction>() {
        public CupiAction createFromParcel(Parcel in) {
            return new CupiAction(in);
        }

        public CupiAction[] newArray(int size) {
            return new CupiAction[size];
        }
    };

    public CupiAction() {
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
     * Reads code and then description, the order writeToParcel writes them. Either may be null,
     * since writeString and readString carry null.
     */
    private CupiAction(Parcel in) {
        super();
        this.code = in.readString();
        this.description = in.readString();
    }

	/**
	 * Returns the same CREATOR instance held in the static field.
	 */
	public static Creator<CupiAction> getCreator() {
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
