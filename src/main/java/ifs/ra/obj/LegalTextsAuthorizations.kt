/*
 * Holds an integer authorization value and a brand string, and lets Android pass them between
 * components as a Parcelable. writeToParcel writes both fields in a fixed order, and CREATOR
 * rebuilds an instance through the private Parcel constructor.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class LegalTextsAuthorizations() : Parcelable {
    var authorizationTransfer: Int = 0
    var authorizationBrand: String = ""

    /**
     * Reads the fields back in the same order writeToParcel writes them, an Int and then a String.
     * Reordering either side would read the wrong type.
     */
    private constructor(Parcel: Parcel) : this() {
        authorizationTransfer = Parcel.readInt()
        authorizationBrand = Parcel.readString()!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            dest.writeInt(authorizationTransfer)
            dest.writeString(authorizationBrand)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LegalTextsAuthorizations> {
            override fun createFromParcel(source: Parcel): LegalTextsAuthorizations {
                return LegalTextsAuthorizations(source)
            }

            override fun newArray(size: Int): Array<LegalTextsAuthorizations?> {
                return arrayOfNulls(size)
            }
        }
    }
}
