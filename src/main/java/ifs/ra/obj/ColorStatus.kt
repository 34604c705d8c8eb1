/*
 * Holds a description, two integers (selected and value) and a color string, and carries them
 * through an Android Parcel. writeToParcel fixes the order string, int, int, string, and the
 * private constructor, reached through CREATOR, mirrors it.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class ColorStatus() : Parcelable {
    var description: String = ""
    var selected: Int = 0
    var value: Int = 0
    var color: String = ""

    private constructor(parcel: Parcel) : this() {
        description = parcel.readString()!!
        // selected and value are both ints, so swapping these two reads would not fail; it would
        // silently exchange their values.
        selected = parcel.readInt()
        value = parcel.readInt()
        color = parcel.readString()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(description)
        dest.writeInt(selected)
        dest.writeInt(value)
        dest.writeString(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorStatus> = object : Parcelable.Creator<ColorStatus> {
            override fun createFromParcel(source: Parcel): ColorStatus {
                return ColorStatus(source)
            }

            override fun newArray(size: Int): Array<ColorStatus?> {
                return arrayOfNulls(size)
            }
        }
    }
}
