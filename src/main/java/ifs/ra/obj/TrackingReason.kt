/*
 * Models a tracking reason with a description, an id, company and importer ids and an int type,
 * and makes it Parcelable. writeToParcel emits id, description, company_id, importer_id and type
 * in that order. The private constructor reads them back in the same order, and CREATOR calls it.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class TrackingReason() : Parcelable {
    var description: String = ""
    var id: Long = 0
    var company_id: Long = 0
    var importer_id: Long = 0
    var type: Int = 0

    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        description = parcel.readString()!!
        // company_id and importer_id are adjacent Longs. Reordering them on one side only would
        // exchange their values without any error.
        company_id = parcel.readLong()
        importer_id = parcel.readLong()
        type = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(id)
            writeString(description)
            writeLong(company_id)
            writeLong(importer_id)
            writeInt(type)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrackingReason> = object : Parcelable.Creator<TrackingReason> {
            override fun createFromParcel(source: Parcel): TrackingReason {
                return TrackingReason(source)
            }

            override fun newArray(size: Int): Array<TrackingReason?> {
                return arrayOfNulls(size)
            }
        }
    }
}
