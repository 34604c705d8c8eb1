/*
 * Holds fifteen Int settings, one for each vehicle data item such as kilometres, dates, fluids,
 * tyres and running hours. An instance is built either from JSON through getFromJSON or from a
 * Parcel through CREATOR. It can be written back with writeToParcel, which must list the fields in
 * the same order as the Parcel constructor. The class only stores the values and does not act on
 * them.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * Gson fills instances through the field names, so renaming a property changes which JSON key it
 * reads.
 */
class MandatoryFields() : Parcelable {
    var mandatory_kms: Int = 0
    var mandatory_inspection_date: Int = 0
    var mandatory_tachograph_date: Int = 0
    var mandatory_delivery_date: Int = 0
    var mandatory_tyres: Int = 0
    var mandatory_oil: Int = 0
    var mandatory_coolant: Int = 0
    var mandatory_windscreen_washer: Int = 0
    var mandatory_battery: Int = 0
    var mandatory_brakes_liquid: Int = 0
    var mandatory_steering_wheel: Int = 0
    var mandatory_fuel: Int = 0
    var mandatory_adblue: Int = 0
    var mandatory_running_hours: Int = 0
    var mandatory_entity_driver: Int = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<MandatoryFields> {
            override fun createFromParcel(source: Parcel): MandatoryFields {
                return MandatoryFields(source)
            }

            override fun newArray(size: Int): Array<MandatoryFields?> {
                return arrayOfNulls(size)
            }

        }
        /**
         * Gson matches JSON keys to these snake_case property names. Gson uses the no-argument
         * constructor when one exists, so a key missing from the JSON leaves its field at 0.
         * Malformed JSON makes Gson throw instead of returning an instance.
         */
        fun getFromJSON(json: String): MandatoryFields {
            return Gson().fromJson(json, MandatoryFields::class.java)
        }
    }

    /**
     * Reads fifteen Ints in declaration order. Adding a field means adding it at the same position
     * here and in writeToParcel, or every later value shifts.
     */
    private constructor(Parcel: Parcel) : this() {
        mandatory_kms = Parcel.readInt()
        mandatory_inspection_date = Parcel.readInt()
        mandatory_tachograph_date = Parcel.readInt()
        mandatory_delivery_date = Parcel.readInt()
        mandatory_tyres = Parcel.readInt()
        mandatory_oil = Parcel.readInt()
        mandatory_coolant = Parcel.readInt()
        mandatory_windscreen_washer = Parcel.readInt()
        mandatory_battery = Parcel.readInt()
        mandatory_brakes_liquid = Parcel.readInt()
        mandatory_steering_wheel= Parcel.readInt()
        mandatory_fuel = Parcel.readInt()
        mandatory_adblue = Parcel.readInt()
        mandatory_running_hours= Parcel.readInt()
        mandatory_entity_driver = Parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fifteen Ints in the order the Parcel constructor reads them back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            dest.writeInt(mandatory_kms)
            dest.writeInt(mandatory_inspection_date)
            dest.writeInt(mandatory_tachograph_date)
            dest.writeInt(mandatory_delivery_date)
            dest.writeInt(mandatory_tyres)
            dest.writeInt(mandatory_oil)
            dest.writeInt(mandatory_coolant)
            dest.writeInt(mandatory_windscreen_washer)
            dest.writeInt(mandatory_battery)
            dest.writeInt(mandatory_brakes_liquid)
            dest.writeInt(mandatory_steering_wheel)
            dest.writeInt(mandatory_fuel)
            dest.writeInt(mandatory_adblue)
            dest.writeInt(mandatory_running_hours)
            dest.writeInt(mandatory_entity_driver)

        }
    }
}
