/*
 * Holds one spare-part line of a warehouse request as a Parcelable. Values are read back by
 * position, so writeToParcel and the private Parcel constructor must keep the same field order.
 * CREATOR is the entry point Android uses to rebuild instances. The companion also builds an
 * instance from a PartBase and supplies a fixed list of five status entries, each with a label and
 * a color, for the values 0 through 4.
 */
package ifs.ra.obj

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ifs.ra.R

class WarehouseRequestSparePart() : Parcelable {

    /**
     * Stays null for an instance built by getFromPartBase; writeValue and readValue carry the null
     * across a Parcel.
     */
    var id: Long? = null
    var code: String = ""
    var description: String = ""
    var sparepart_id: Long = 0
    var importer_id: Long? = 0
    var status: Short = 0
    var units: Double? = 0.0
    var created: Long = 0
    var element_id: Long? = null
    var element_code: String = ""
    var element_description: String = ""

    /**
     * Reads fields in exactly the order writeToParcel numbers them, #1 to #11; reading one out of
     * order would give a value to the wrong property or fail on the cast. The !! on readString
     * holds because the written strings come from non-null properties.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as Long?
        sparepart_id = parcel.readValue(Long::class.java.classLoader) as Long
        importer_id = parcel.readValue(Long::class.java.classLoader) as Long?
        status = parcel.readValue(Short::class.java.classLoader) as Short
        units = parcel.readValue(Short::class.java.classLoader) as Double?
        code = parcel.readString()!!
        description = parcel.readString()!!
        created = parcel.readValue(Long::class.java.classLoader) as Long
        element_id = parcel.readValue(Long::class.java.classLoader) as Long?
        element_code = parcel.readString()!!
        element_description = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)                 // #1
        parcel.writeValue(sparepart_id)       // #2
        parcel.writeValue(importer_id)        // #3
        parcel.writeValue(status)             // #4
        parcel.writeValue(units)              // #5
        parcel.writeString(code)              // #6
        parcel.writeString(description)       // #7
        parcel.writeValue(created)            // #8
        parcel.writeValue(element_id)         // #9
        parcel.writeString(element_code)      // #10
        parcel.writeString(element_description) // #11
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WarehouseRequestSparePart> = object : Parcelable.Creator<WarehouseRequestSparePart> {
            override fun createFromParcel(parcel: Parcel): WarehouseRequestSparePart {
                return WarehouseRequestSparePart(parcel)
            }

            override fun newArray(size: Int): Array<WarehouseRequestSparePart?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Copies code, description, importer id and units from the part and stores the part's id
         * as sparepart_id. The remaining fields keep their defaults: id and element_id stay null,
         * status and created stay 0, and the element strings stay empty.
         */
        fun getFromPartBase(basePart: PartBase): WarehouseRequestSparePart {

            val warehouse = WarehouseRequestSparePart()
            warehouse.code= basePart.code
            warehouse.description= basePart.description
            warehouse.sparepart_id= basePart.id
            warehouse.importer_id= basePart.importerId
            warehouse.units= basePart.units

            return warehouse
        }

        /**
         * Returns five entries in ascending value order, so each entry's list index equals its
         * value. Labels come from the given Context's string resources, so they follow that
         * Context's locale.
         */
        fun getStatus(ctx: Context): ArrayList<ColorStatus> {

            val out = arrayListOf<ColorStatus>()

            var stat = ColorStatus()

            stat.value = 0
            stat.description = ctx.getString(R.string.title_warehouse_request_sparepart_status_review_pending)
            stat.color = "#FF928B"

            out.add(stat)

            // A fresh ColorStatus is created before each entry; reusing one object would add the
            // same instance five times, leaving every entry with the last value, label and color.
            stat = ColorStatus()
            stat.value = 1
            stat.description = ctx.getString(R.string.title_warehouse_request_sparepart_status_requested_another_warehouse)
            stat.color = "#FFD8BE"

            out.add(stat)

            stat = ColorStatus()
            stat.value = 2
            stat.description = ctx.getString(R.string.title_warehouse_request_sparepart_status_prepared)
            stat.color = "#FCF6BD"

            out.add(stat)

            stat = ColorStatus()
            stat.value = 3
            stat.description = ctx.getString(R.string.title_warehouse_request_sparepart_status_served)
            stat.color = "#E2FDFF"

            out.add(stat)

            stat = ColorStatus()
            stat.value = 4
            stat.description =
                ctx.getString(R.string.title_warehouse_request_sparepart_status_applied_to_vehicle)
            stat.color = "#CDEAC0"

            out.add(stat)

            return out
        }
    }
}
