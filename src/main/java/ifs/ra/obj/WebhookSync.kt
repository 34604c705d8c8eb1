/*
 * Describes a webhook sync setting as controller, operation and value strings that can be both
 * parceled and serialized. Applies uses these settings to decide whether a controller and
 * operation pair is synced under the current DMS mode taken from Globals.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable
import ifs.ra.Globals

class WebhookSync() : Parcelable, java.io.Serializable {

    enum class Controller {
        CLIENT,
        VEHICLE,
        SCHEDULE,
        OR,
        TRACKING
    }

    enum class Operation {
        INSERT,
        UPDATE,
        DELETE,
        EXTRA_FIELDS,
        GET
    }

    var controller: String = ""
    var operation: String = ""
    var value: String = ""

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WebhookSync> = object : Parcelable.Creator<WebhookSync> {
            override fun createFromParcel(source: Parcel): WebhookSync {
                return WebhookSync(source)
            }

            override fun newArray(size: Int): Array<WebhookSync?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Mode 2 never syncs, and any mode other than 3 always does. In mode 3 the first list
         * entry matching both names exactly decides, and only a value of "1" counts. Example: with
         * (CLIENT, INSERT, "1") stored, Applies("CLIENT", "INSERT") is true; a value of "0", no
         * matching entry or a null list gives false.
         */
        fun Applies(controller: String, operation: String): Boolean {
            if (Globals.getvDMS() == 2)
                return false
            else if (Globals.getvDMS() != 3)
                return true
            else {
                // Only DMS 3 consults the configured webhook sync list
                val syncs = Globals.getvWebhookSyncs() ?: return false
                for (o in syncs) {
                    if (o.controller.compareTo(controller) == 0 && o.operation.compareTo(operation) == 0) {
                        return o.value.compareTo("1") == 0
                    }
                }

                return false
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the three strings in the same order the Parcel constructor reads them back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(controller)
        dest.writeString(operation)
        dest.writeString(value)
    }

    private constructor(parcel: Parcel) : this() {
        controller = parcel.readString()!!
        operation = parcel.readString()!!
        value = parcel.readString()!!
    }
}
