/*
 * Holds fifteen integer flags that are filled from JSON through Gson and passed between Android
 * components as a Parcelable; the parcel constructor and writeToParcel exchange the flags
 * positionally, with no keys.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class GDPRMandatoryFields() : Parcelable {
    /**
     * Each flag defaults to 0; Gson builds the object through the no-argument constructor, so a
     * key absent from the JSON leaves its flag at 0.
     */
    var mandatory_name = 0
    var mandatory_lastname = 0
    var mandatory_secondlastname = 0
    var mandatory_vat_number = 0
    var mandatory_email = 0
    var mandatory_city = 0
    var mandatory_postal_code = 0
    var mandatory_address = 0
    var mandatory_telephone = 0
    var mandatory_mobile = 0
    var mandatory_state = 0
    var mandatory_country = 0
    var mandatory_language = 0
    var mandatory_birthdate = 0
    var mandatory_number_family_members = 0


    /**
     * Adding, removing or reordering a property needs the same change in writeToParcel; otherwise
     * every later flag lands on the wrong property.
     */
    private constructor(parcel: Parcel) : this() {
        mandatory_name = parcel.readInt()
        mandatory_lastname = parcel.readInt()
        mandatory_secondlastname = parcel.readInt()
        mandatory_vat_number = parcel.readInt()
        mandatory_email = parcel.readInt()
        mandatory_city = parcel.readInt()
        mandatory_postal_code = parcel.readInt()
        mandatory_address = parcel.readInt()
        mandatory_telephone = parcel.readInt()
        mandatory_mobile = parcel.readInt()
        mandatory_state = parcel.readInt()
        mandatory_country = parcel.readInt()
        mandatory_language = parcel.readInt()
        mandatory_birthdate = parcel.readInt()
        mandatory_number_family_members = parcel.readInt()
    }



    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mandatory_name)
        dest.writeInt(mandatory_lastname)
        dest.writeInt(mandatory_secondlastname)
        dest.writeInt(mandatory_vat_number)
        dest.writeInt(mandatory_email)
        dest.writeInt(mandatory_city)
        dest.writeInt(mandatory_postal_code)
        dest.writeInt(mandatory_address)
        dest.writeInt(mandatory_telephone)
        dest.writeInt(mandatory_mobile)
        dest.writeInt(mandatory_state)
        dest.writeInt(mandatory_country)
        dest.writeInt(mandatory_language)
        dest.writeInt(mandatory_birthdate)
        dest.writeInt(mandatory_number_family_members)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Property names serve as the JSON keys, so renaming one changes which key fills it; an
         * empty string yields null.
         */
        fun getFromJSON(json: String) = Gson().fromJson(json, GDPRMandatoryFields::class.java)

        @JvmField
        val CREATOR: Parcelable.Creator<GDPRMandatoryFields?> = object : Parcelable.Creator<GDPRMandatoryFields?> {
            override fun createFromParcel(source: Parcel): GDPRMandatoryFields {
                return GDPRMandatoryFields(source)
            }

            override fun newArray(size: Int): Array<GDPRMandatoryFields?> {
                return arrayOfNulls(size)
            }
        }
    }
}
