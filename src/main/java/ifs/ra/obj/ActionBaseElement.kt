/*
 * Holds one selectable, priced operation line (code, description, prices, units, type, importer
 * and workshop) and passes it between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the fields in exactly the same order. CREATOR is what
 * Android calls to rebuild an instance through that constructor, and newArray gives an array of
 * nulls of the requested size.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class ActionBaseElement : Parcelable {
    var id: Long? = null
    var code: String = ""
    var description: String = ""
    var price: Double? = null
    var priceTax: Double? = null
    var importer_id: Long? = 0    //  Id del Importador al que corresponde esta operación
    var type: Long? = 0            //  Tipo de la operación
    var units: Int? = 0            //  Número de unidades
    var modified: Boolean = false  //  Indica si se ha modificado el artículo
    var action_base_element: Int = 0
    //  Marca para saber cual es el elemento seleccionado.
    var selected: Int = 0
    var workshopId: Long? = -1    //  Id Centro de Servicio

    constructor()

    /** METODOS PARCELABLE  */
    // Constructor Parcelable
    private constructor(`in`: Parcel) {
        // Fields are read back in the same order that writeToParcel wrote them. Adding, removing
        // or reordering a field on only one side shifts every later read. Nullable fields go
        // through readValue, so a null written by writeValue comes back as null.
        id = `in`.readValue(Long::class.java.classLoader) as Long?
        code = `in`.readString()!!
        description = `in`.readString()!!
        price = `in`.readValue(Double::class.java.classLoader) as Double?
        priceTax = `in`.readValue(Double::class.java.classLoader) as Double?
        importer_id = `in`.readValue(Long::class.java.classLoader) as Long?
        type = `in`.readValue(Long::class.java.classLoader) as Long?
        units = `in`.readValue(Int::class.java.classLoader) as Int?
        modified = `in`.readInt() == 1
        action_base_element = `in`.readInt()
        selected = `in`.readInt()
        workshopId = `in`.readValue(Long::class.java.classLoader) as Long?
    }

    /**
     * Kotlin runs this block before either constructor body. In the Parcel constructor, the values
     * read there then replace these defaults of 0 units and workshop -1.
     */
    init {
        units = 0
        workshopId = (-1).toLong()
    }

    // Escribe el objeto ActionBaseElement en el Parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue is used for every nullable field, so null survives the round trip. Strings
        // and the three non-null flags use typed writers instead.
        dest.writeValue(id)
        dest.writeString(code)
        dest.writeString(description)
        dest.writeValue(price)
        dest.writeValue(priceTax)
        dest.writeValue(importer_id)
        dest.writeValue(type)
        dest.writeValue(units)
        dest.writeInt(if (modified) 1 else 0)
        dest.writeInt(action_base_element)
        dest.writeInt(selected)
        dest.writeValue(workshopId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionBaseElement> = object : Parcelable.Creator<ActionBaseElement> {
            override fun createFromParcel(`in`: Parcel): ActionBaseElement {
                return ActionBaseElement(`in`)
            }

            override fun newArray(size: Int): Array<ActionBaseElement?> {
                return arrayOfNulls(size)
            }
        }
    }
}
