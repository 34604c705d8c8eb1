/*
 * Holds a status option with a description, a selected int and a value int, made Parcelable.
 * Writes and reads use the same order, and CREATOR rebuilds instances.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class Status() : Parcelable {
    var description: String = ""
    var selected: Int = 0
    var value: Int = 0

    private constructor(parcel: Parcel) : this() {
        // readString()!! throws on a null string. writeToParcel writes the non-null description
        // first, so a parcel written by this class always satisfies it.
        description = parcel.readString()!!
        selected = parcel.readInt()
        value = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(description)
            writeInt(selected)
            writeInt(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Status> = object : Parcelable.Creator<Status> {
            override fun createFromParcel(source: Parcel): Status {
                return Status(source)
            }

            override fun newArray(size: Int): Array<Status?> {
                return arrayOfNulls(size)
            }
        }
    }
}
