/*
 * Carries an id, the validationkey string and three Int values (fer, type,
 * rwil_brand_ocw_credentials) across a Parcel. writeToParcel and the private constructor must keep
 * matching order and types.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class Importer () : Parcelable {

    var id: Long = 0
    var validationkey: String = ""
    var fer: Int = 0
    var type: Int = 0
    var rwil_brand_ocw_credentials: Int = 0


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(validationkey)
        dest.writeInt(fer)
        dest.writeInt(type)
        dest.writeInt(rwil_brand_ocw_credentials)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads in writeToParcel order. validationkey is the only String, so its !! is the only read
     * here that can throw, and only when that slot holds null.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        validationkey = parcel.readString()!!
        fer = parcel.readInt()
        type = parcel.readInt()
        rwil_brand_ocw_credentials = parcel.readInt()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Importer> = object : Parcelable.Creator<Importer> {

            override fun createFromParcel(source: Parcel): Importer {
                return Importer(source)
            }

            override fun newArray(size: Int): Array<Importer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
