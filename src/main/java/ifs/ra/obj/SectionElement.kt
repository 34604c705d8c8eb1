/*
 * Represents an element shown in a section, identified by id, type, action type and section, with
 * code and description text, and makes it Parcelable. The two Short fields travel as ints and are
 * narrowed back on read. The nullable numeric fields must be non-null when written. The nested
 * Type enum names the integer type codes.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

/*
Hau da sekzioetan agertzen diren elementuen objektua
 */

class SectionElement() : Parcelable {
    var id: Long? = 0               //ID (produktu bada produktuaren ID-a)
    var type: Short? = 0            //Elementuaren mota (0: Kit bat/1: Eskaintza bat/2: Kit bat eskuz sortua/3: Gomatxo bat)
    var action_type: Int? = 0       //Ekintza mota
    var section: Short? = 0         //Zein sekziotakoa den
    var code: String? = null        //Erreferentzia
    var description: String? = null //Deskripzioa

    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        // Narrowing cannot lose data here because the int was widened from a Short in
        // writeToParcel.
        type = parcel.readInt().toShort()
        code = parcel.readString()
        description = parcel.readString()
        action_type = parcel.readInt()
        section = parcel.readInt().toShort()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // Each !! throws if id, type, action_type or section is null. All four start at 0, so
            // only an explicit null assignment breaks parcelling.
            writeLong(id!!)
            writeInt(type!!.toInt())
            writeString(code)
            writeString(description)
            writeInt(action_type!!)
            writeInt(section!!.toInt())
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SectionElement> = object : Parcelable.Creator<SectionElement> {
            override fun createFromParcel(`in`: Parcel): SectionElement {
                return SectionElement(`in`)
            }

            override fun newArray(size: Int): Array<SectionElement?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * The enum holds an Int while the type field is a Short, so matching them needs a conversion.
     * For example, type?.toInt() == Type.OFFER.type is true for code 1.
     */
    enum class Type(val type: Int) {
        KIT(0),
        OFFER(1),
        MANUAL_KIT(2),
        TYRE(3),
        GT(4),
        CAMPAIGN(5)
    }
}
