/*
 * Pairs a vehicle client type id with its description and makes it Parcelable. writeToParcel emits
 * the id and then the description, the private constructor reads them back in that order, and
 * CREATOR builds instances from a Parcel.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class VehicleClientType() : Parcelable {
    var description: String = ""
    var id: Long = 0

    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        // Throws if a null string is read here. The non-null description that writeToParcel writes
        // keeps parcels from this class valid.
        description = parcel.readString()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(id)
            writeString(description)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VehicleClientType> = object : Parcelable.Creator<VehicleClientType> {
            override fun createFromParcel(source: Parcel): VehicleClientType {
                return VehicleClientType(source)
            }

            override fun newArray(size: Int): Array<VehicleClientType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
