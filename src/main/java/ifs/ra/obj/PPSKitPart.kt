/*
 * Describes one part of a kit and sends it between Android components through a Parcel, with
 * CREATOR rebuilding it. PPSKit carries these objects in its parts list, and hasZeroLengthLabours
 * reads their type and units.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class PPSKitPart() : Parcelable {
    var id : Long? = null
    var code: String = ""
    var description: String = ""
    var wf_kit_id : Long? = 0
    var price: Double? = null
    var units: Double? = 0.0
    var econ = 0
    var stock : Double? = 0.0 // Available stock of the part
    /**
     * PPSKit.hasZeroLengthLabours looks for type 3 and then dereferences units with !!.
     */
    var type = 0

    /**
     * Reads in the same order writeToParcel writes. Nullable numbers use readValue so a null
     * survives the trip, and econ and type use readInt.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as Long?
        code = parcel.readString()!!
        description = parcel.readString()!!
        wf_kit_id = parcel.readValue(Long::class.java.classLoader) as Long?
        price = parcel.readValue(Double::class.java.classLoader) as Double?
        units = parcel.readValue(Double::class.java.classLoader) as Double?
        econ = parcel.readInt()
        stock = parcel.readValue(Double::class.java.classLoader) as Double?
        type = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(code)
        dest.writeString(description)
        dest.writeValue(wf_kit_id)
        dest.writeValue(price)
        dest.writeValue(units)
        dest.writeInt(econ)
        dest.writeValue(stock)
        dest.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PPSKitPart> = object : Parcelable.Creator<PPSKitPart> {
            override fun createFromParcel(`in`: Parcel): PPSKitPart {
                return PPSKitPart(`in`)
            }

            override fun newArray(size: Int): Array<PPSKitPart?> {
                return arrayOfNulls(size)
            }
        }
    }
}
