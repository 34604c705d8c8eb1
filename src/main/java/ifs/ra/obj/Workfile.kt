/*
 * Carries one work file record as a Parcelable: its client, plate, VIN, status, advisor and dates.
 * writeToParcel and the private Parcel constructor share a fixed field order that differs from the
 * declaration order, so any new field must be added at the same position in both.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class Workfile() : Parcelable {

    var id: Long? = null
    var client_id: Long? = null
    var client_name: String = ""
    var plate_id: Long? = null
    var plate: String = ""
    var vin: String = ""
    /**
     * Nullable but starts at 0 rather than null; a null assigned later survives parceling through
     * writeValue.
     */
    var status: Int? = 0

    var modified : Long? = null

    var delivery_date: Long? = null
    var schedule_date: Long? = null
    var advisor: String = ""
    var nor: String = ""

    /**
     * Reads in writeToParcel's order: id, status, modified, delivery_date, advisor, nor,
     * schedule_date, client_id, client_name, plate_id, plate, vin. The nullable values pass
     * through writeValue and readValue, so a null written on one side comes back as null.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as Long?
        status = parcel.readValue(Int::class.java.classLoader) as Int?
        modified = parcel.readValue(Double::class.java.classLoader) as Long?
        delivery_date = parcel.readValue(Double::class.java.classLoader) as Long?
        advisor = parcel.readString()!!
        // The !! on each readString holds because writeToParcel only writes non-null String
        // properties.
        nor = parcel.readString()!!
        schedule_date = parcel.readValue(Double::class.java.classLoader) as Long?
        client_id = parcel.readValue(Long::class.java.classLoader) as Long?
        client_name = parcel.readString()!!
        plate_id = parcel.readValue(Long::class.java.classLoader) as Long?
        plate = parcel.readString()!!
        vin = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(status)
        parcel.writeValue(modified)
        parcel.writeValue(delivery_date)
        parcel.writeString(advisor)
        parcel.writeString(nor)
        parcel.writeValue(schedule_date)
        parcel.writeValue(client_id)
        parcel.writeString(client_name)
        parcel.writeValue(plate_id)
        parcel.writeString(plate)
        parcel.writeString(vin)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Workfile> = object : Parcelable.Creator<Workfile> {
            override fun createFromParcel(parcel: Parcel): Workfile {
                return Workfile(parcel)
            }

            override fun newArray(size: Int): Array<Workfile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
