/*
 * Holds one kit (prices, counts, flags and nested spare-part, labour and part lists) and sends it
 * between Android components through a Parcel, with CREATOR rebuilding it. The JSON text in data
 * is parsed on demand. parseRestrictions and parseRestriction turn its "restrictions" block into
 * translated lines, and specialOfferPrice and parseSpecialOffer read its "specialOffer" block.
 * hasOptions combines the special-offer text with a scan of parts. Nothing is cached, so every
 * call parses data again.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable
import ifs.ra.Utils
import ifs.ra.activities.BaseActivity
import org.json.JSONObject

class PPSKit() : Parcelable {
    var id : Long? = null
    var code: String = ""
    var description: String = ""
    var wf_kit_id : Long? = 0
    var price: Double? = null
    var offer_price: Double? = null
    var units: Int? = 0
    var category_id : Long? = 0
    var importer_id : Long? = 0
    var edit_price : Double? = -1.0
    var status : Int? = null
    var discount : Double? = null
    var final_amount : Double? = null
    /**
     * The parsing methods read this JSON text, and a null or empty value makes them return "".
     */
    var data : String? = ""
    var econ = 0
    var spareparts = ArrayList<DespieceKit>()
    var labours = ArrayList<DespieceKit>()
    var parts = ArrayList<PPSKitPart>()
    var has_stock = 0 //Define if the kit has stock
    var modified = false //Define if the kit has been modified
    var use_offer_price = false
    var zero_lenght_labours = false
    var available = 0 //If PPS Kit is available
    var action_base_element = 0 //Define if the kit has base action element
    var id_wf_kit_checklist_detail : Long? = 0 //Id wf kit checklist detail
    var vat_id: Long? = 0
    var vat_value: Double? = 0.0

    /**
     * Reads fields in exactly the order writeToParcel writes them. This is not declaration order:
     * edit_price comes after the two boolean flags. Adding or moving a field needs the same change
     * in both methods, or every later value is read from the wrong slot.
     */
    private constructor(parcel: Parcel) : this() {
        // readValue keeps a type tag, so a null number comes back as null; the plain Int fields
        // use readInt instead.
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
        // Booleans are sent as Int: 1 means true and any other value means false.
        modified = parcel.readInt() == 1

        spareparts = ArrayList()
        parcel.readTypedList(spareparts, DespieceKit.CREATOR)
        labours = ArrayList()
        parcel.readTypedList(labours, DespieceKit.CREATOR)
        parts = ArrayList()
        parcel.readTypedList(parts, PPSKitPart.CREATOR)
        
        use_offer_price = parcel.readInt() == 1
        zero_lenght_labours = parcel.readInt() == 1
        edit_price = parcel.readValue(Double::class.java.classLoader) as Double?
        available = parcel.readInt()
        action_base_element = parcel.readInt()
        id_wf_kit_checklist_detail = parcel.readValue(Long::class.java.classLoader) as Long?
        vat_id = parcel.readValue(Long::class.java.classLoader) as Long?
        vat_value = parcel.readValue(Double::class.java.classLoader) as Double?

    }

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
        dest.writeInt(if (modified) 1 else 0)
        dest.writeTypedList(spareparts)
        dest.writeTypedList(labours)
        dest.writeTypedList(parts)
        dest.writeInt(if (use_offer_price) 1 else 0)
        dest.writeInt(if (zero_lenght_labours) 1 else 0)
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

    /**
     * Builds readable multi-line text from the first element of restrictions.res only. Each key is
     * tried in a fixed order, and the text built so far is passed on so that only later lines get
     * a leading newline. Example: res[0] = {"desc":"A","km":1000} gives "<desc title> : A\n<km
     * title> : 1000". Malformed JSON, a restrictions value that is not an object, or a missing res
     * array throws JSONException. Returns "" when data is empty or no key matches.
     */
    fun parseRestrictions(activity: BaseActivity): String {
        var restrictions = ""

        if(data.isNullOrEmpty()) return restrictions

        val rootObj = JSONObject(data!!)
        if (rootObj.has("restrictions")) {
            val jsonObjRestrictions = rootObj.getJSONObject("restrictions")
            if (jsonObjRestrictions != null) {
                val jsonArrayRes = jsonObjRestrictions.getJSONArray("res")
                if (jsonArrayRes != null && jsonArrayRes.length() > 0) {
                    val jsonObjResitem = jsonArrayRes.getJSONObject(0)
                    if (jsonObjResitem != null) {
                        restrictions = ""
                        restrictions += parseRestriction(jsonObjResitem, "desc", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "gearboxCode", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "km", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "kmfrom", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "kmplusminus", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "kmto", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "modelCode", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "modelYearFrom", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "modelYearTo", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "motorCode", restrictions, activity)
                        //Parse Prn
                        val jsonArrayPrns = jsonObjResitem.optJSONArray("prn")
                        if (jsonArrayPrns != null) {
                            val prns = jsonArrayPrns.join(",")
                            if(!prns.isNullOrEmpty()){
                                if(!restrictions.isNullOrEmpty()){
                                    restrictions+="\n"
                                }
                                restrictions += "PRN :$prns"
                            }
                        }
                        restrictions += parseRestriction(jsonObjResitem, "prodDateFrom", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "prodDateTo", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "vin13", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "vin46", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "vin78", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "vin9From", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "vin10From", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "vin10To", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "vin11", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "vin1217From", restrictions, activity)
                        restrictions += parseRestriction(jsonObjResitem, "vin1217To", restrictions, activity)
                    }
                }
            }
        }
        // Removes every double quote, including quotes inside values.
        return restrictions.replace("\"", "")
    }

    /**
     * Returns "<translation> : <value>" for the key code, with a leading newline when restrictions
     * is non-empty. It returns "" when the key is missing (get throws and the exception is
     * caught), when the value text is empty, or when it reads "null" in any case, which covers
     * JSON null. Example: "vin1217From" looks up "title_pps_restriction_vin1217from". Exceptions
     * from getTranslation are swallowed too.
     */
    fun parseRestriction(json: JSONObject, code: String, restrictions: String, activity: BaseActivity): String {
        var result = ""
        //check if key exists
        try {
            if (json.get(code) != null && !json.get(code).toString().isNullOrEmpty() && json.get(code).toString().compareTo("null", true) != 0) {
                if(!restrictions.isNullOrEmpty()){
                    result+="\n"
                }
                result += Utils.getTranslation(activity, "title_pps_restriction_" + code.lowercase()) + " : " + json[code]
            }
        } catch (ignored: Exception) {
        }
        return result
    }

    /**
     * Parses data again on each read and returns specialOffer.price as text with quotes removed,
     * or "" if there is no data or no specialOffer. If specialOffer has no price, get throws
     * JSONException.
     */
    val specialOfferPrice: String get() {

        if(data.isNullOrEmpty()) return ""

        val rootObj = JSONObject(data!!)
        if (rootObj.has("specialOffer")) {
                val jsonObjSpecialOffer = rootObj.getJSONObject("specialOffer")
                if (jsonObjSpecialOffer != null) {
                    return jsonObjSpecialOffer["price"].toString().replace("\"", "")
                }
        }
        return ""
    }

    /**
     * Example: {"specialOfferType":"PROMO","price":10.5,"currency":"EUR"} gives "PROMO : 10.5
     * EUR". If any of the three keys is missing, JSONException is thrown.
     */
    fun parseSpecialOffer(): String {
        var specialoffer = ""

        if(data.isNullOrEmpty()) return ""

        val rootObj = JSONObject(data!!)
        if (rootObj.has("specialOffer")) {
            val jsonObjSpecialOffer = rootObj.getJSONObject("specialOffer")
            if (jsonObjSpecialOffer != null) {
                specialoffer += "${jsonObjSpecialOffer["specialOfferType"]} : ${jsonObjSpecialOffer["price"]} ${jsonObjSpecialOffer["currency"]}"
            }
        }

        return specialoffer.replace("\"", "")
    }

    /**
     * parseSpecialOffer always contains " : " once a specialOffer exists, so any special offer
     * makes this true. Otherwise the result comes from hasZeroLengthLabours.
     */
    fun hasOptions(): Boolean {
        if (parseSpecialOffer().length > 0) return true
        return hasZeroLengthLabours()
    }

    /**
     * Scans parts, not labours, and stops at the first part with type 3 and units equal to 0.0. A
     * type 3 part with null units throws NullPointerException at the !!. An empty list gives
     * false.
     */
    fun hasZeroLengthLabours() : Boolean{
        parts.forEach {
            if(it.type == 3 && it.units!!.compareTo(0.0) == 0){
                return true
            }
        }
        return false
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PPSKit> = object : Parcelable.Creator<PPSKit> {
            override fun createFromParcel(`in`: Parcel): PPSKit {
                return PPSKit(`in`)
            }

            override fun newArray(size: Int): Array<PPSKit?> {
                return arrayOfNulls(size)
            }
        }
    }
}
