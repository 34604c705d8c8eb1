/*
 * Holds one message in a warehouse request thread, with its author, type, creation time and linked
 * media id. The parcel constructor and writeToParcel pass it through a Parcel in the same fixed
 * field order.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class WarehouseRequestMessage() : Parcelable {
    var id: Long? = null
    var message: String
    var user_id: Long = 0
    var type: Short = 0
    var created: Long = 0
    var username: String
    var media_id: Long = 0

    /**
     * Only id may come back null; the other boxed values are cast to non-null types, matching the
     * non-nullable properties that writeToParcel writes.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as Long?
        message = parcel.readString()!!
        user_id = parcel.readValue(Long::class.java.classLoader) as Long
        type = parcel.readValue(Short::class.java.classLoader) as Short
        created = parcel.readValue(Long::class.java.classLoader) as Long
        username = parcel.readString()!!
        media_id = parcel.readValue(Long::class.java.classLoader) as Long
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(message)
        dest.writeValue(user_id)
        dest.writeValue(type)
        dest.writeValue(created)
        dest.writeString(username)
        dest.writeValue(media_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WarehouseRequestMessage> = object : Parcelable.Creator<WarehouseRequestMessage> {
            override fun createFromParcel(parcel: Parcel): WarehouseRequestMessage {
                return WarehouseRequestMessage(parcel)
            }

            override fun newArray(size: Int): Array<WarehouseRequestMessage?> {
                return arrayOfNulls(size)
            }
        }
    }

    init {
        message = ""
        username = ""
    }
}
