/*
 * Holds an id and a description and carries them through an Android Parcel. writeToParcel writes
 * the long and then the string, and the private constructor, reached via CREATOR, reads them back
 * in that order.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class ClientType() : Parcelable {
    var id: Long = 0
    var description: String = ""

    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        // The !! throws if the parcel holds a null string at this spot, which writeToParcel never
        // writes.
        description = parcel.readString()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClientType> = object : Parcelable.Creator<ClientType> {
            override fun createFromParcel(source: Parcel): ClientType {
                return ClientType(source)
            }

            override fun newArray(size: Int): Array<ClientType?> {
                return arrayOfNulls(size)
            }
        }
    }

}
