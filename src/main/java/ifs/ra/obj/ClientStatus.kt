/*
 * Holds an id, a client_id, an integer type and a description, and carries them through an Android
 * Parcel. writeToParcel writes the four fields in a fixed order. The private Parcel constructor,
 * reached only through CREATOR, reads them back in that same order.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class ClientStatus() : Parcelable {
    var id: Long = 0
    var client_id: Long = 0
    var type: Int = 0
    var description: String = ""

    /**
     * Reads must follow the write order long, long, int, string; client_id must come second, after
     * id.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        client_id = parcel.readLong()
        type = parcel.readInt()
        // The !! throws on a null string, but writeToParcel never writes one because description
        // is non-null.
        description = parcel.readString()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(client_id)
        dest.writeInt(type)
        dest.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClientStatus> = object : Parcelable.Creator<ClientStatus> {
            override fun createFromParcel(source: Parcel): ClientStatus {
                return ClientStatus(source)
            }

            override fun newArray(size: Int): Array<ClientStatus?> {
                return arrayOfNulls(size)
            }
        }
    }

}
