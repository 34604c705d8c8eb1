/*
 * Describes a VAT rate with a description, a Double value, a default marker and the action type
 * ids it applies to, and makes it Parcelable. The companion also picks a Vat from a list.
 * getDefaultVatFromArray returns the first one whose byDefault is 1.
 * getDefaultVatFromArrayAndActionType first looks for a Vat listing a given positive action type,
 * then falls back to that default.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class Vat() : Parcelable {
    var description: String = ""
    var actionTypeList: ArrayList<Long> = arrayListOf()
    var  id: Long = 0
    var value: Double = 0.0
    var byDefault: Short = 0
    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        description = parcel.readString()!!
        value = parcel.readDouble()
        // writeValue tags the boxed Short with its type, so readValue returns a Short and the cast
        // holds.
        byDefault = parcel.readValue(Short::class.java.classLoader) as Short
        actionTypeList = arrayListOf()
        // readList appends into the given list, hence the fresh empty list just above. The Longs
        // come back through the per-item type tags that writeList writes.
        parcel.readList(actionTypeList, null)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(id)
            writeString(description)
            writeDouble(value)
            writeValue(byDefault)
            writeList(actionTypeList)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Vat> = object : Parcelable.Creator<Vat> {
            override fun createFromParcel(source: Parcel): Vat {
                return Vat(source)
            }

            override fun newArray(size: Int): Array<Vat?> {
                return arrayOfNulls(size)
            }
        }

        fun getDefaultVatFromArray(vats: ArrayList<Vat?>): Vat? {
            for(vat in vats) {
                // Any null element throws. An empty list, or one where no byDefault equals 1,
                // returns null.
                if(vat!!.byDefault.toInt() == 1) {
                    return vat
                }
            }
            return null
        }

        fun getDefaultVatFromArrayAndActionType(vats: ArrayList<Vat?>, actionType: Long): Vat? {
            if(actionType > 0) {
                for(vat in vats) {
                    vat!!.actionTypeList.forEach { action ->
                        if(action == actionType) {
                            // This return leaves the whole function, not just the lambda. Example:
                            // with A(byDefault 1, list []) and B(byDefault 0, list [7]),
                            // actionType 7 gives B, while 0 or 9 gives A.
                            return vat
                        }
                    }
                }
            }
            for(vat in vats) {
                if(vat!!.byDefault.toInt() == 1) {
                    return vat
                }
            }
            return null
        }
    }
}
