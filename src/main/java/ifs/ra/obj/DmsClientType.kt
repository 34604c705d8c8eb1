/*
 * Wraps a single name string so it can travel between Android components as a Parcelable or
 * through Java serialization; the companion named CREATOR supplies the static factory Android
 * looks up.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class DmsClientType() : Parcelable, java.io.Serializable {
    var name = ""

    private constructor(parcel: Parcel) : this() {
        name = parcel.readString()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DmsClientType> {
        override fun createFromParcel(parcel: Parcel): DmsClientType = DmsClientType(parcel)

        override fun newArray(size: Int): Array<DmsClientType?> = arrayOfNulls(size)
    }
}
