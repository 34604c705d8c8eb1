/*
 * Holds an id, a name and a selected flag, and carries them through an Android Parcel using a
 * fixed long, string, int order. getContactMethods builds the fixed set of choices. Four of the
 * names come from string resources through the given Context, so they follow the app's current
 * locale, and the fifth is a literal. The selected flag stays 0 on every entry the list builds.
 */
package ifs.ra.obj

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ifs.ra.R

class ContactMethod() : Parcelable {
    var id: Long = 0
    var name: String = ""
    var selected: Int = 0

    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        name = parcel.readString()!!
        selected = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeInt(selected)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactMethod> = object : Parcelable.Creator<ContactMethod> {
            override fun createFromParcel(source: Parcel): ContactMethod {
                return ContactMethod(source)
            }

            override fun newArray(size: Int): Array<ContactMethod?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds a new list of five entries on each call, with ids 1 to 5 in that order, so
         * callers may change it without affecting later calls.
         */
        fun getContactMethods(ctx : Context): ArrayList<ContactMethod>{
            val contactMethodList : ArrayList<ContactMethod> = ArrayList<ContactMethod>()
            // A new ContactMethod is made before each add; reusing one object would put the same
            // instance in the list five times, every one holding the last id and name.
            var contactMethod = ContactMethod()

            contactMethod.id = 1
            contactMethod.name = ctx.getString(R.string.title_contact_method_mail)
            contactMethodList.add(contactMethod)
            contactMethod = ContactMethod()
            contactMethod.id = 2
            contactMethod.name = ctx.getString(R.string.title_contact_method_telephone)
            contactMethodList.add(contactMethod)
            contactMethod = ContactMethod()
            contactMethod.id = 3
            contactMethod.name = ctx.getString(R.string.title_contact_method_sms)
            contactMethodList.add(contactMethod)
            contactMethod = ContactMethod()
            contactMethod.id = 4
            contactMethod.name = ctx.getString(R.string.title_contact_method_postal)
            contactMethodList.add(contactMethod)
            contactMethod = ContactMethod()
            contactMethod.id = 5
            // This entry's name is a fixed literal, so it does not change with the locale.
            contactMethod.name = "WhatsApp"
            contactMethodList.add(contactMethod)

            return contactMethodList

        }

    }

}
