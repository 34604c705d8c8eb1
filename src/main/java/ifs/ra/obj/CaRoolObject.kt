/*
 * Carries a car's registration, registration country, maker, model, year and external id between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor share one
 * field order. CREATOR rebuilds objects through that constructor.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

/**
 * Objeto que representa un coche
 */
class CaRoolObject : Parcelable {
    var license: String = ""    //  Licencia del coche (Matricula)
    var licenseCountry: String = "" // Código de país (ISO)
    var maker: String = ""
    var model: String = ""
    var year: Short? = null
    var externalId: String = ""

    constructor()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(license)
        dest.writeString(licenseCountry)
        dest.writeString(maker)
        dest.writeString(model)
        // year is the only nullable field, so it goes through writeValue and reads back as null
        // when it was never set.
        dest.writeValue(year)
        dest.writeString(externalId)
    }

    override fun describeContents(): Int {
        return 0
    }

    //  Parcelable
    private constructor(`in`: Parcel) {
        // Reads mirror the write order. The !! on each readString depends on writeToParcel having
        // written non-null Strings, which the non-null properties ensure.
        license = `in`.readString()!!
        licenseCountry = `in`.readString()!!
        maker = `in`.readString()!!
        model = `in`.readString()!!
        year = `in`.readValue(Short::class.java.classLoader) as Short?
        externalId = `in`.readString()!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CaRoolObject> = object : Parcelable.Creator<CaRoolObject> {
            override fun createFromParcel(`in`: Parcel): CaRoolObject {
                return CaRoolObject(`in`)
            }

            override fun newArray(size: Int): Array<CaRoolObject?> {
                return arrayOfNulls(size)
            }
        }
    }
}
