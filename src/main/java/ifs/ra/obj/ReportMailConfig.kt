/*
 * Carries three integer settings (client, advisor and warehouse) as a Parcelable. writeToParcel
 * and the parcel constructor handle the three ints in the same order, and CREATOR rebuilds an
 * instance through that constructor.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class ReportMailConfig() : Parcelable {
    var client: Int = 0
    var advisor: Int = 0
    var warehouse: Int = 0

    private constructor(parcel: Parcel) : this() {
        // Reads must mirror the write order exactly. All three fields are ints, so swapping two on
        // one side only would silently exchange their values.
        client = parcel.readInt()
        advisor = parcel.readInt()
        warehouse = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(client)
            writeInt(advisor)
            writeInt(warehouse)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportMailConfig> = object : Parcelable.Creator<ReportMailConfig> {
            override fun createFromParcel(`in`: Parcel): ReportMailConfig {
                return ReportMailConfig(`in`)
            }

            override fun newArray(size: Int): Array<ReportMailConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
