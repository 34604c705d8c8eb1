/*
 * Holds one line of a kit: code, description, price, units, stock and a numeric type. It is
 * written to and read from a Parcel in one fixed field order. MenuPricingKit keeps a list of these
 * in parts and parcels them with writeTypedList and readTypedList through this CREATOR. It treats
 * type 3 with zero units as a zero-length labour.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class MenuPricingKitPart() : Parcelable {
    var id: Long? = null
    var code: String = ""
    var description: String = ""
    var wf_kit_id: Long? = 0L
    var price: Double? = null
    var units:Double? = 0.0
    var econ:Int = 0
    var stock:Double? = 0.0
    var type:Int = 0

    /**
     * Reads fields in the order writeToParcel writes them. units and stock are nullable Doubles,
     * so readValue restores a written null.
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
        val CREATOR: Parcelable.Creator<MenuPricingKitPart> = object : Parcelable.Creator<MenuPricingKitPart> {
            override fun createFromParcel(`in`: Parcel): MenuPricingKitPart {
                return MenuPricingKitPart(`in`)
            }

            override fun newArray(size: Int): Array<MenuPricingKitPart?> {
                return arrayOfNulls(size)
            }
        }
    }
}
