/*
 * Holds one discount entry that Android components can pass to each other as a Parcelable. The
 * entry has an optional fixed amount or percentage, plus their applied counterparts. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must always
 * change together. CalculateWorkfileDiscountValue turns the entry into a money value for a given
 * total.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class WFDiscount() : Parcelable {
    var description: String
    var id: Long? = null
    var percentage: Double? = null
    var amount: Double? = null
    var applied_percentage: Double? = null
    var applied_amount: Double? = null
    var user: String
    var disabled = false
    var discount_id: Long? = null
    var element_type: Short? = null
    var element_id: Long? = null

    /**
     * Delegates to the empty constructor first, so the init block's empty strings are set before
     * these reads overwrite them. The !! calls rely on both strings having been written from
     * non-nullable properties.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as Long?
        description = parcel.readString()!!
        percentage = parcel.readValue(Double::class.java.classLoader) as Double?
        amount = parcel.readValue(Double::class.java.classLoader) as Double?
        applied_percentage = parcel.readValue(Double::class.java.classLoader) as Double?
        applied_amount = parcel.readValue(Double::class.java.classLoader) as Double?
        user = parcel.readString()!!
        disabled = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        discount_id = parcel.readValue(Long::class.java.classLoader) as Long?
        element_type = parcel.readValue(Long::class.java.classLoader) as Short?
        element_id = parcel.readValue(Long::class.java.classLoader) as Long?
    }

    /**
     * writeValue stores a type tag with each boxed value, so null ids and amounts come back as
     * null when read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(description)
        dest.writeValue(percentage)
        dest.writeValue(amount)
        dest.writeValue(applied_percentage)
        dest.writeValue(applied_amount)
        dest.writeString(user)
        dest.writeValue(disabled)
        dest.writeValue(discount_id)
        dest.writeValue(element_type)
        dest.writeValue(element_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val WORKFILE = 0
        const val KIT = 1
        const val TYRE = 2
        const val MANUAL_KIT = 3
        const val GT_ESTIMATE = 4
        const val SCHEDULE = 5
        const val RECEPTION = 6
        const val EXTENSION = 7
        const val QUOTATION = 8
        @JvmField
        val CREATOR: Parcelable.Creator<WFDiscount?> = object : Parcelable.Creator<WFDiscount?> {
            override fun createFromParcel(parcel: Parcel): WFDiscount? {
                return WFDiscount(parcel)
            }

            override fun newArray(size: Int): Array<WFDiscount?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun CalculateWorkfileDiscountValue(total: Double): Double {
        // A positive fixed amount wins over the percentage. For example, amount null, percentage
        // 10 and total 250 gives 250 / 100 * 10 = 25.0, while amount 5 gives 5.0 whatever the
        // percentage. Zero or negative values fall through to 0.0.
        if (disabled) return 0.0 else if (amount != null && amount!! > 0) return amount!! else if (percentage != null && percentage!! > 0) return total / 100 * percentage!!
        return 0.0
    }

    init {
        description = ""
        user = ""
    }
}
