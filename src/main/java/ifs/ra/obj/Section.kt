/*
 * Describes a section with a name, type, link, id, description and branch id, and is both
 * Parcelable and Serializable so it can be passed either way. The private constructor reads fields
 * in exactly the order writeToParcel writes them, and CREATOR calls that constructor.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class Section() : Parcelable, java.io.Serializable {
    var name: String = ""                   //Nomi sekcioa
    var type: Int? = 0                      //Sekzio mota
    var link: String? = null                //Linka
    var id: Long = 0                        //ID-a
    var description: String? = null         //Deskribapena
    var branch_id: Int = 0                  //Enpresa sortu duena

    private constructor(parcel: Parcel) : this() {
        name = parcel.readString()!!
        // link and description may be null; Parcel string writes and reads carry a null through
        // unchanged.
        link = parcel.readString()
        id = parcel.readLong()
        description = parcel.readString()
        // The value read back here is never null, because writeToParcel requires type to be
        // non-null.
        type = parcel.readInt()
        branch_id = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(name)
            writeString(link)
            writeLong(id)
            writeString(description)
            // Throws NullPointerException when type is null, so callers must keep it set before
            // parcelling.
            writeInt(type!!)
            writeInt(branch_id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Spinners of sections show their names.
    override fun toString(): String = name

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Section> = object : Parcelable.Creator<Section> {
            override fun createFromParcel(source: Parcel): Section {
                return Section(source)
            }

            override fun newArray(size: Int): Array<Section?> {
                return arrayOfNulls(size)
            }
        }
    }
}
