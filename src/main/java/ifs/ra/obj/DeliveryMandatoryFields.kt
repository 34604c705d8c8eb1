/*
 * Holds a single integer, next_visit, which can be filled from JSON by getFromJSON or carried
 * through an Android Parcel as one int.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class DeliveryMandatoryFields() : Parcelable {

    var next_visit: Int = 0

    private constructor(parcel: Parcel) : this() {
        next_visit = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(next_visit)
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeliveryMandatoryFields> = object : Parcelable.Creator<DeliveryMandatoryFields> {
            override fun createFromParcel(source: Parcel): DeliveryMandatoryFields {
                return DeliveryMandatoryFields(source)
            }

            override fun newArray(size: Int): Array<DeliveryMandatoryFields?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Gson matches the JSON key next_visit to the field by name. A missing key leaves the
         * default 0, and malformed JSON makes Gson throw rather than return.
         */
        fun getFromJSON(json: String): DeliveryMandatoryFields? {
            val gson = Gson()
            return gson.fromJson(json, DeliveryMandatoryFields::class.java)
        }
    }
}
