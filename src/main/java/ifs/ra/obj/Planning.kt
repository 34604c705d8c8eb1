/*
 * Groups action_id and workshop_id with lists of users and planning columns, and sends them
 * between Android components through a Parcel, with CREATOR rebuilding the object.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class Planning() : Parcelable {

    var action_id : Long = 0L
    var workshop_id : Long = 0L
    var users = ArrayList<User>()
    var columns = ArrayList<PlanningColumn>()

    /**
     * Reads the two ids and then the two lists in the order writeToParcel writes them. Each list
     * is replaced by a new one before readTypedList fills it.
     */
    private constructor(parcel: Parcel) : this() {
        action_id = parcel.readLong()
        workshop_id = parcel.readLong()
        users = ArrayList()
        parcel.readTypedList(users, User.CREATOR)
        columns = ArrayList()
        parcel.readTypedList(columns, PlanningColumn.CREATOR)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Planning> = object : Parcelable.Creator<Planning> {
            override fun createFromParcel(source: Parcel): Planning {
                return Planning(source)
            }

            override fun newArray(size: Int): Array<Planning?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(action_id)
        dest.writeLong(workshop_id)
        dest.writeTypedList(users)
        dest.writeTypedList(columns)
    }


}
