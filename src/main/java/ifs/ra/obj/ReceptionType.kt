/*
 * Holds a reception type's description and company id and makes it Parcelable. writeToParcel and
 * the private parcel constructor must handle the two fields in the same order.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class ReceptionType() : Parcelable {
    var description: String = ""
    var company_id: Int = 0

    private constructor(parcel: Parcel) : this() {
        // Throws if a null string is read here; writeToParcel writes the non-null description, so
        // parcels from this class always satisfy it.
        description = parcel.readString()!!
        company_id = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(description)
            writeInt(company_id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceptionType> = object : Parcelable.Creator<ReceptionType> {
            override fun createFromParcel(source: Parcel): ReceptionType {
                return ReceptionType(source)
            }

            override fun newArray(size: Int): Array<ReceptionType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
