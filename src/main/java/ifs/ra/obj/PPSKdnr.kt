/*
 * Carries a code and description pair across Android components as a Parcel, writing and reading
 * the two strings in the same order.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class PPSKdnr() : Parcelable {
    var code: String = ""
    var description: String = ""
    private constructor(parcel: Parcel) : this() {
        code = parcel.readString()!!
        description = parcel.readString()!!
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion object CREATOR makes Kotlin expose it as the static CREATOR field that
     * the framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<PPSKdnr> {
        override fun createFromParcel(parcel: Parcel): PPSKdnr {
            return PPSKdnr(parcel)
        }

        override fun newArray(size: Int): Array<PPSKdnr?> {
            return arrayOfNulls(size)
        }
    }

}
