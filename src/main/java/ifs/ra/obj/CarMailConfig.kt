package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuración de Email de un Centro
 *
 *
 * Contiene la información del cliente, el asesor y el almacén relativos a un Centro
 */
class CarMailConfig : Parcelable {
    var client: Int = 0
    var advisor: Int = 0
    var warehouse: Int = 0

    constructor()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The three ints are written in this order and read back in the same order by the private
     * constructor; changing one side alone swaps the values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(client)
        dest.writeInt(advisor)
        dest.writeInt(warehouse)
    }

    //  Parcelable
    private constructor(`in`: Parcel) {
        client = `in`.readInt()
        advisor = `in`.readInt()
        warehouse = `in`.readInt()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarMailConfig> = object : Parcelable.Creator<CarMailConfig> {
            override fun createFromParcel(`in`: Parcel): CarMailConfig {
                return CarMailConfig(`in`)
            }

            override fun newArray(size: Int): Array<CarMailConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
