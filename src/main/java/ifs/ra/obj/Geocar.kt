/*
 * Holds one flat record of ids, a date value, type and status codes, a coordinate pair, client,
 * vehicle and company text and a kms count, and passes it between Android components as a Parcel.
 * writeToParcel and the private Parcel constructor must list the same fields in the same order
 * with the same types, because a Parcel stores values by position and not by name. CREATOR is what
 * rebuilds a Geocar from that stream.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class Geocar() : Parcelable {

    var id: Long = 0
    var user_id: Long = 0
    var client_id: Long = 0
    var vehicle_id: Long = 0
    var branch_id: Long = 0
    var geocar_date: Double = 0.0
    var type: Int = 0
    var status: Int = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var address: String = ""
    var client_name: String = ""
    var client_telephone: String = ""
    var license_plate: String = ""
    var vin: String = ""
    var brand: String = ""
    var model: String = ""
    var kms: Long = 0
    var comments: String = ""
    var company_address: String = ""
    var company_city: String = ""

    /**
     * Each write is positional, and this sequence is the format the private constructor reads
     * back, so adding, moving or retyping one line shifts every value after it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(user_id)
        dest.writeLong(client_id)
        dest.writeLong(vehicle_id)
        dest.writeLong(branch_id)
        dest.writeDouble(geocar_date)
        dest.writeInt(type)
        dest.writeInt(status)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(address)
        dest.writeString(client_name)
        dest.writeString(client_telephone)
        dest.writeString(license_plate)
        dest.writeString(vin)
        dest.writeString(brand)
        dest.writeString(model)
        dest.writeLong(kms)
        dest.writeString(comments)
        dest.writeString(company_address)
        dest.writeString(company_city)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads in exactly the writeToParcel order; for example, kms is read as a Long between model
     * and comments because it was written there. The !! reads hold for parcels from writeToParcel,
     * since every String property is non-null, but a null in one of those slots throws
     * NullPointerException.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        user_id = parcel.readLong()
        client_id = parcel.readLong()
        vehicle_id = parcel.readLong()
        branch_id = parcel.readLong()
        geocar_date = parcel.readDouble()
        type = parcel.readInt()
        status = parcel.readInt()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        address = parcel.readString()!!
        client_name = parcel.readString()!!
        client_telephone = parcel.readString()!!
        license_plate = parcel.readString()!!
        vin = parcel.readString()!!
        brand = parcel.readString()!!
        model = parcel.readString()!!
        kms = parcel.readLong()
        comments = parcel.readString()!!
        company_address = parcel.readString()!!
        company_city = parcel.readString()!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Geocar> = object : Parcelable.Creator<Geocar> {
            override fun createFromParcel(source: Parcel): Geocar {
                return Geocar(source)
            }

            override fun newArray(size: Int): Array<Geocar?> {
                return arrayOfNulls(size)
            }
        }
    }
}
