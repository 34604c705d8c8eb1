/*
 * Stores one maintenance program's code, description, warranty type, date window and mileage
 * window, along with an applicability status. checkStatus recomputes that status from the current
 * date and a vehicle's mileage. The class is a Parcelable: writeToParcel and the private Parcel
 * constructor must handle the ten fields in the same order, and CREATOR calls that constructor.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable
import ifs.ra.Utils

class MaintenanceProgram() : Parcelable {
    var id: Long = 0
    var status = Status.UNKNOWN.ordinal
    var code: String = ""
    var description: String = ""
    var warranty_type: String = ""
    var date_from: Long = 0
    var date_until: Long = 0
    var mileage_from: Long = 0
    var mileage_until: Long = 0
    var data: String = ""


    /**
     * The status field stores the enum's ordinal, not the status property. The two match here only
     * because the constructor values are 0, 1 and 2 in declaration order.
     */
    enum class Status (val status:Int)  {
        APLICABLE(0),
        NOT_APLICABLE(1),
        UNKNOWN(2)
    }

    private constructor(Parcel: Parcel) : this() {
        id = Parcel.readLong()
        status = Parcel.readInt()
        code = Parcel.readString()!!
        description = Parcel.readString()!!
        warranty_type = Parcel.readString()!!
        date_from = Parcel.readLong()
        date_until = Parcel.readLong()
        mileage_from = Parcel.readLong()
        mileage_until = Parcel.readLong()
        data = Parcel.readString()!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            dest.writeLong(id)
            dest.writeInt(status)
            dest.writeString(code)
            dest.writeString(description)
            dest.writeString(warranty_type)
            dest.writeLong(date_from)
            dest.writeLong(date_until)
            dest.writeLong(mileage_from)
            dest.writeLong(mileage_until)
            dest.writeString(data)
        }
    }

    /**
     * Each check that fails sets NOT_APLICABLE and returns at once, so the date window is checked
     * first. A null mileage makes any positive mileage_from fail. A mileage_until of zero means
     * there is no upper bound. For example, with from 10000 and until 30000, 35000 km fails. With
     * from 10000 and until 0, 8000 km fails and 12000 km is APLICABLE.
     */
    fun checkStatus(vehicleKms: Long?) {
        //date is out of bounds
        if (!Utils.todayIsInRange(date_from, date_until)) {
            status = Status.NOT_APLICABLE.ordinal
            return
        }

        if (vehicleKms == null) {
            if (mileage_from > 0) status = Status.NOT_APLICABLE.ordinal else status = Status.APLICABLE.ordinal
            return
        }

        // mileage has limit
        if (mileage_until.toInt() != 0) {
            if ((vehicleKms > mileage_until) || (vehicleKms < mileage_from)){
                status = Status.NOT_APLICABLE.ordinal
                return
            }
        }
        else if(mileage_until.toInt() == 0 && vehicleKms < mileage_from){
            status = Status.NOT_APLICABLE.ordinal
            return
        }

        status = Status.APLICABLE.ordinal
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<MaintenanceProgram> {
            override fun createFromParcel(source: Parcel): MaintenanceProgram {
                return MaintenanceProgram(source)
            }

            override fun newArray(size: Int): Array<MaintenanceProgram?> {
                return arrayOfNulls(size)
            }
        }
    }
}
