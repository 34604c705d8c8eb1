/*
 * Holds one text entry with mostly nullable metadata and carries it through an Android Parcel.
 * Every nullable field goes through writeValue and readValue, which record a type tag with each
 * value, so a null survives the round trip. Only the non-null comment text uses writeString and
 * readString. The write order in writeToParcel and the read order in the private constructor must
 * stay identical, field for field.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class Comment : Parcelable {
    var id: Long? = null
    var ref_id : Long? = null
    var comment: String = ""
    var type : Short? = null
    var user_id: Long? = null
    var full_name: String? = null
    var source: Short? = null
    var created: Long? = null
    var modified: Long? = null
    /**
     * Starts as false, but it is nullable, and a null set here is kept through parceling.
     */
    var last: Boolean? = false

    /**
     * The no-argument constructor leaves every field at its default: nulls, an empty comment and
     * last = false.
     */
    constructor()

    private constructor(`in`: Parcel) {
        // Each loader passed here comes from a primitive class such as long, and Java reports a
        // null class loader for primitive classes.
        id = `in`.readValue(java.lang.Long::class.javaPrimitiveType!!.classLoader) as Long?
        ref_id = `in`.readValue(java.lang.Long::class.javaPrimitiveType!!.classLoader) as Long?
        comment = `in`.readString()!!
        type = `in`.readValue(java.lang.Short::class.javaPrimitiveType!!.classLoader) as Short?
        user_id = `in`.readValue(java.lang.Long::class.javaPrimitiveType!!.classLoader) as Long?
        full_name = `in`.readValue(String::class.java.classLoader) as String?
        source = `in`.readValue(java.lang.Short::class.javaPrimitiveType!!.classLoader) as Short?
        created = `in`.readValue(java.lang.Long::class.javaPrimitiveType!!.classLoader) as Long?
        modified = `in`.readValue(java.lang.Long::class.javaPrimitiveType!!.classLoader) as Long?
        last = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
    }

    /**
     * The ten values go out in the same order the constructor reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeValue(ref_id)
        dest.writeString(comment)
        dest.writeValue(type)
        dest.writeValue(user_id)
        dest.writeValue(full_name)
        dest.writeValue(source)
        dest.writeValue(created)
        dest.writeValue(modified)
        dest.writeValue(last)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Comment> = object : Parcelable.Creator<Comment> {
            override fun createFromParcel(`in`: Parcel): Comment {
                return Comment(`in`)
            }

            override fun newArray(size: Int): Array<Comment?> {
                return arrayOfNulls(size)
            }
        }
    }
}
