/*
 * Creates a SyncHandlerDBLog, fills it with the account from Globals, fixed account-type and
 * source values, and the caller's level, location and message, then starts it and returns it.
 * LogInfo is Log called with level "0".
 */
package ifs.ra.obj

import android.content.Context
import android.os.Parcel
import ifs.ra.Globals
import ifs.ra.sync.SyncHandlerDBLog
import ifs.ra.sync.SyncHandlerDelegate

class CarLog {
    constructor()

    //  Parcelable
    private constructor(`in`: Parcel?) {}

    companion object {
        fun LogInfo(message: String, location: String, ctx: Context, delegate: SyncHandlerDelegate?): SyncHandlerDBLog {
            return Log("0", message, location, ctx, delegate)
        }

        fun Log(level: String, message: String, location: String, ctx: Context, delegate: SyncHandlerDelegate?): SyncHandlerDBLog {
            val log = SyncHandlerDBLog(ctx, delegate)

            log.setAccount(Globals.getvAccount()) // Account
            log.setAccountType("1") // AccountType
            log.setLevel(level)
            log.setSource("7") // Source
            log.setLocation(location) // Location
            log.setMessage(message)
            // start() runs only after every setter, so all fields are in place before the request
            // begins. The caller gets the handler back already started.
            log.start()
            return (log)
        }
    }
}
