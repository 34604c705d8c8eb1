/*
 * Holds one priced kit with its labour, spare-part and part lists, and passes it between Android
 * components as a Parcel. A Parcel carries no field names, so the private Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, including the three typed lists. The
 * data string is parsed as JSON only on demand, by specialOfferPrice and parseSpecialOffer.
 * hasOptions combines parseSpecialOffer with the scan of parts done by hasZeroLengthLabours.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

class MenuPricingKit() : Parcelable {
    var id: Long? = null
    var code: String = ""
    var description: String = ""
    var wf_kit_id: Long? = 0L
    var price: Double? = null
    var offer_price:Double? = null
    var units:Int? = 0
    var category_id: Long? = 0L
    var importer_id: Long? = 0L
    var status: Int? = null
    var discount:Double? = null
    var final_amount: Double? = null
    var econ:Int = 0
    /**
     * Expected to hold a JSON object as text, and an empty string means no special offer. The
     * getters below read it with !!.
     */
    var data:String? = ""
    var has_stock:Int = 0
    var modified:Boolean = false
    var labours:ArrayList<DespieceKit> = arrayListOf()
    var spareparts:ArrayList<DespieceKit> = arrayListOf()
    var parts:ArrayList<MenuPricingKitPart> = arrayListOf()
    var use_offer_price:Boolean = false
    var zero_lenght_labours:Boolean = false
    var edit_price:Double? = -1.0
    var available:Int = 0
    var action_base_element:Int = 0
    var id_wf_kit_checklist_detail:Long? = 0L
    var vat_id: Long? = 0L
    var vat_value: Double?=0.0

    /**
     * Mirrors writeToParcel field for field. Nullable boxed fields go through readValue, so a
     * written null comes back as null, while econ, has_stock, available and the flags use plain
     * ints.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as Long?
        code = parcel.readString()!!
        description = parcel.readString()!!
        wf_kit_id = parcel.readValue(Long::class.java.classLoader) as Long?
        price = parcel.readValue(Double::class.java.classLoader) as Double?
        offer_price = parcel.readValue(Double::class.java.classLoader) as Double?
        units = parcel.readValue(Int::class.java.classLoader) as Int?
        category_id = parcel.readValue(Long::class.java.classLoader) as Long?
        importer_id = parcel.readValue(Long::class.java.classLoader) as Long?
        status = parcel.readValue(Int::class.java.classLoader) as Int?
        discount = parcel.readValue(Double::class.java.classLoader) as Double?
        final_amount = parcel.readValue(Double::class.java.classLoader) as Double?
        econ = parcel.readInt()
        data = parcel.readString()
        has_stock = parcel.readInt()
        // Booleans travel as ints: 1 means true and any other value means false.
        modified = parcel.readInt() == 1
        spareparts = arrayListOf()
        // spareparts is read before labours, as written. Swapping the order on either side would
        // fill each list with the other's items.
        parcel.readTypedList(spareparts,DespieceKit.CREATOR)
        labours = arrayListOf()
        parcel.readTypedList(labours,DespieceKit.CREATOR)
        parts = arrayListOf()
        parcel.readTypedList(parts,MenuPricingKitPart.CREATOR)
        use_offer_price = parcel.readInt() == 1
        zero_lenght_labours = parcel.readInt() == 1
        edit_price = parcel.readValue(Double::class.java.classLoader) as Double?
        available = parcel.readInt()
        action_base_element = parcel.readInt()
        id_wf_kit_checklist_detail = parcel.readValue(Long::class.java.classLoader) as Long?
        vat_id = parcel.readValue(Long::class.java.classLoader) as Long?
        vat_value = parcel.readValue(Double::class.java.classLoader) as Double?
    }

    /**
     * A new field must be added at the same position here and in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(code)
        dest.writeString(description)
        dest.writeValue(wf_kit_id)
        dest.writeValue(price)
        dest.writeValue(offer_price)
        dest.writeValue(units)
        dest.writeValue(category_id)
        dest.writeValue(importer_id)
        dest.writeValue(status)
        dest.writeValue(discount)
        dest.writeValue(final_amount)
        dest.writeInt(econ)
        dest.writeString(data)
        dest.writeInt(has_stock)
        dest.writeInt(if(modified) 1 else 0)
        dest.writeTypedList(spareparts)
        dest.writeTypedList(labours)
        dest.writeTypedList(parts)
        dest.writeInt(if(use_offer_price) 1 else 0)
        dest.writeInt(if(zero_lenght_labours) 1 else 0)
        dest.writeValue(edit_price)
        dest.writeInt(available)
        dest.writeInt(action_base_element)
        dest.writeValue(id_wf_kit_checklist_detail)
        dest.writeValue(vat_id)
        dest.writeValue(vat_value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MenuPricingKit> = object : Parcelable.Creator<MenuPricingKit> {
            override fun createFromParcel(`in`: Parcel): MenuPricingKit {
                return MenuPricingKit(`in`)
            }

            override fun newArray(size: Int): Array<MenuPricingKit?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns the price from data's specialOffer object with double quotes stripped, so
     * {"specialOffer":{"price":12.5}} gives 12.5. Empty data or a missing specialOffer key gives
     * an empty string. Malformed JSON or a missing price throws JSONException.
     */
    val specialOfferPrice: String get() {
        var json = ""
        if(this.data!!.isNotEmpty()) {
            var data_obj = JSONObject(this.data!!)
            if(data_obj.has("specialOffer")){
                var data_inside = data_obj.getJSONObject("specialOffer")
                if(data_inside != null) {
                    json = data_inside.get("price").toString()
                }
            }
            return json.replace("\"", "")
        }
        else return ""
    }

    /**
     * Builds "type : price currency" from data's specialOffer object, so specialOfferType
     * Discount, price 10 and currency EUR give Discount : 10 EUR. Returns an empty string when
     * data is empty or lacks specialOffer.
     */
    @Throws(JSONException::class)
    fun parseSpecialOffer():String{
        var json = ""
        if(this.data!!.isNotEmpty()) {
            var data_obj = JSONObject(this.data!!)
            if(data_obj.has("specialOffer")){
                var data_inside = data_obj.getJSONObject("specialOffer")
                if(data_inside != null) {
                    json = data_inside.get("specialOfferType").toString()+" : "+data_inside.get("price")+" "+data_inside.get("currency")
                }
            }
            return json.replace("\"", "")
        }
        else return ""
    }

    /**
     * True when a special offer text exists, and otherwise falls back to the part scan. It reads
     * parts, not the zero_lenght_labours field, and lets a JSONException from parseSpecialOffer
     * propagate.
     */
    @Throws(JSONException::class)
    fun hasOptions():Boolean{
        if(this.parseSpecialOffer().length>0)
            return true
        else
            return hasZeroLengthLabours()
    }

    /**
     * Returns true at the first part of type 3 whose units equal zero. Other types are ignored,
     * and an empty parts list gives false.
     */
    fun hasZeroLengthLabours():Boolean{
        for (i in 0 until this.parts.size) {
            val part = this.parts[i]
            if(part.type==3){
                // units is a Double compared numerically with 0, so 0.0 matches and 0.5 does not.
                // A null units throws here.
                if(part.units!!.compareTo(0) == 0)
                    return true
            }
        }
        return false
    }
}
