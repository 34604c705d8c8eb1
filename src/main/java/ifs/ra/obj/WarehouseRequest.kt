/*
 * Models a warehouse request tied to a workfile and a user, carrying a message thread and seven
 * separate spare-part lists, and moves it between Android components as a Parcelable. The parcel
 * constructor mirrors writeToParcel field by field: first the scalars and the message list, then
 * the spare-part code and description, then the seven lists in a fixed order, and total_medias
 * last. The companion supplies the CREATOR and getStatus, which maps status codes 0 to 2 to
 * localized labels and colors.
 */
package ifs.ra.obj

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ifs.ra.R

class WarehouseRequest() : Parcelable {
    var description: String
    var workfile_id: Long = 0
    var user_id: Long = 0
    /**
     * These three ids default to 0 rather than null, although their type allows null and a
     * parcelled null is kept.
     */
    var action_id: Long? = 0
    var sparepart_id: Long? = 0
    var importer_id: Long? = 0
    var status: Short = 0
    var messages = ArrayList<WarehouseRequestMessage>()
    var id: Long? = null
    var created: Long = 0
    var sparepart_code: String
    var sparepart_description: String
    var total_medias: Int? = 0
    var kits_spareparts: ArrayList<WarehouseRequestSparePart>
    var offers_spareparts: ArrayList<WarehouseRequestSparePart>
    var tyres_spareparts: ArrayList<WarehouseRequestSparePart>
    var manualkits_spareparts: ArrayList<WarehouseRequestSparePart>
    var gts_spareparts: ArrayList<WarehouseRequestSparePart>
    var dats_spareparts: ArrayList<WarehouseRequestSparePart>
    var campaigns_spareparts: ArrayList<WarehouseRequestSparePart>

    /**
     * Each readValue cast to a non-null type relies on writeToParcel having written that slot from
     * a non-nullable property. If the order or type differs, this throws here.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as Long?
        description = parcel.readString()!!
        workfile_id = parcel.readValue(Long::class.java.classLoader) as Long
        user_id = parcel.readValue(Long::class.java.classLoader) as Long
        action_id = parcel.readValue(Long::class.java.classLoader) as Long?
        sparepart_id = parcel.readValue(Long::class.java.classLoader) as Long?
        importer_id = parcel.readValue(Long::class.java.classLoader) as Long?
        status = parcel.readValue(Short::class.java.classLoader) as Short
        // readTypedList fills the given list from entries written by writeTypedList, building each
        // one with the element CREATOR.
        messages = ArrayList()
        parcel.readTypedList(messages, WarehouseRequestMessage.CREATOR)
        created = parcel.readValue(Long::class.java.classLoader) as Long
        sparepart_code = parcel.readString()!!
        sparepart_description = parcel.readString()!!
        // The seven lists are read in the same order they are written, kits first and campaigns
        // last. All of them share one element type, so swapping two would put parts into the wrong
        // category without any error.
        kits_spareparts = ArrayList()
        parcel.readTypedList(kits_spareparts, WarehouseRequestSparePart.CREATOR)
        offers_spareparts = ArrayList()
        parcel.readTypedList(offers_spareparts, WarehouseRequestSparePart.CREATOR)
        tyres_spareparts = ArrayList()
        parcel.readTypedList(tyres_spareparts, WarehouseRequestSparePart.CREATOR)
        manualkits_spareparts = ArrayList()
        parcel.readTypedList(manualkits_spareparts, WarehouseRequestSparePart.CREATOR)
        gts_spareparts = ArrayList()
        parcel.readTypedList(gts_spareparts, WarehouseRequestSparePart.CREATOR)
        dats_spareparts = ArrayList()
        parcel.readTypedList(dats_spareparts, WarehouseRequestSparePart.CREATOR)
        campaigns_spareparts = ArrayList()
        parcel.readTypedList(campaigns_spareparts, WarehouseRequestSparePart.CREATOR)
        total_medias = parcel.readValue(Short::class.java.classLoader) as Int?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(description)
        dest.writeValue(workfile_id)
        dest.writeValue(user_id)
        dest.writeValue(action_id)
        dest.writeValue(sparepart_id)
        dest.writeValue(importer_id)
        dest.writeValue(status)
        dest.writeTypedList(messages)
        dest.writeValue(created)
        dest.writeString(sparepart_code)
        dest.writeString(sparepart_description)
        dest.writeTypedList(kits_spareparts)
        dest.writeTypedList(offers_spareparts)
        dest.writeTypedList(tyres_spareparts)
        dest.writeTypedList(manualkits_spareparts)
        dest.writeTypedList(gts_spareparts)
        dest.writeTypedList(dats_spareparts)
        dest.writeTypedList(campaigns_spareparts)
        dest.writeValue(total_medias)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each constant carries a code from 0 to 6 that equals its declaration position; the code is
     * held in a property named status.
     */
    enum class ElementType(val status: Int) {
        KIT(0),
        MANUAL_KIT(1),
        OFFER(2),
        TYRE(3),
        GT(4),
        DAT(5),
        CAMPAIGN(6)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WarehouseRequest?> = object : Parcelable.Creator<WarehouseRequest?> {
            override fun createFromParcel(parcel: Parcel): WarehouseRequest? {
                return WarehouseRequest(parcel)
            }

            override fun newArray(size: Int): Array<WarehouseRequest?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds a new list on every call with three entries in value order 0, 1, 2. Each entry
         * pairs a string resource read through ctx with a #RRGGBB color. A fresh ColorStatus is
         * created for each entry, so the list holds three distinct objects rather than one reused
         * instance.
         */
        fun getStatus(ctx: Context): ArrayList<ColorStatus> {
            val l = ArrayList<ColorStatus>()
            var s: ColorStatus
            s = ColorStatus()
            s.value = 0
            s.description = ctx.getString(R.string.title_warehouse_request_status_review_pending)
            s.color = "#FF928B"
            l.add(s)
            s = ColorStatus()
            s.value = 1
            s.description = ctx.getString(R.string.title_warehouse_request_status_in_process)
            s.color = "#FCF6BD"
            l.add(s)
            s = ColorStatus()
            s.value = 2
            s.description = ctx.getString(R.string.title_warehouse_request_status_closed)
            s.color = "#CDEAC0"
            l.add(s)
            return l
        }
    }

    /**
     * Runs as part of the empty primary constructor, before the parcel constructor body, which
     * then replaces these lists with ones filled from the parcel.
     */
    init {
        description = ""
        sparepart_code = ""
        sparepart_description = ""
        kits_spareparts = ArrayList<WarehouseRequestSparePart>()
        offers_spareparts = ArrayList<WarehouseRequestSparePart>()
        tyres_spareparts = ArrayList<WarehouseRequestSparePart>()
        manualkits_spareparts = ArrayList<WarehouseRequestSparePart>()
        gts_spareparts = ArrayList<WarehouseRequestSparePart>()
        dats_spareparts = ArrayList<WarehouseRequestSparePart>()
        campaigns_spareparts = ArrayList<WarehouseRequestSparePart>()
    }
}
