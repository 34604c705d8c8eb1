/*
 * Holds a Double value tied to a branch (its id and name), plus its own id and a modified Long,
 * and makes it Parcelable. writeToParcel and the private constructor must keep the same field
 * order, and CREATOR rebuilds instances through that constructor.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class UserIncentive() : Parcelable {
    var branchName: String = ""
    var id: Long = 0
    var branchId: Long = 0
    var value: Double = 0.0
    var modified: Long = 0

    private constructor(parcel: Parcel) : this() {
        // Three Longs are read here (id, branchId and later modified), so a misordered read would
        // still succeed but mix up these values.
        id = parcel.readLong()
        branchId = parcel.readLong()
        branchName = parcel.readString()!!
        // value keeps full double precision across the parcel, and modified is passed through as a
        // raw Long.
        value = parcel.readDouble()
        modified = parcel.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(id)
            writeLong(branchId)
            writeString(branchName)
            writeDouble(value)
            writeLong(modified)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserIncentive> = object : Parcelable.Creator<UserIncentive> {
            override fun createFromParcel(source: Parcel): UserIncentive {
                return UserIncentive(source)
            }

            override fun newArray(size: Int): Array<UserIncentive?> {
                return arrayOfNulls(size)
            }
        }
    }
}
