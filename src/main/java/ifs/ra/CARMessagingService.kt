/*
 * Turns each incoming Firebase Cloud Messaging data payload into a system notification.
 * onMessageReceived hands every message to sendNotification, which reads string keys from the data
 * map, picks localized text by the "type" code, flattens its HTML through Html.fromHtml with
 * CustomHtmlTagHandler, and posts it on the "fcm_default_channel" channel. A per-instance counter
 * gives each posted notification its own id. Type "15" also gets a tap action that opens the
 * "message" value as a URI, plus expanded text; type "14" additionally broadcasts the final text
 * and "target_id". onNewToken logs the token and passes it on to sendRegistrationToServer.
 */
package ifs.ra

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ifs.ra.common.CustomHtmlTagHandler
import org.json.JSONObject

class CARMessagingService : FirebaseMessagingService() {
    private val TAG = "CARMsgService"
    /**
     * Id for the next notification; it lives on this service instance, so it starts again at 1
     * whenever a new instance is created.
     */
    private var NOTIFICATION_ID = 1

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        Log.d(TAG, "Message data payload: " + remoteMessage.data)
        // Runs before the notification-payload check, so if sendNotification throws on a missing
        // key, the log below is skipped.
        sendNotification(remoteMessage)

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    /**
     * Currently does nothing with the token.
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String?) {}

    /**
     * Builds and shows a notification from the data payload of the received FCM message.
     *
     * @param remoteMessage FCM message received.
     */
    private fun sendNotification(remoteMessage: RemoteMessage){
        val data = remoteMessage.data
        // Wrapping the data map lets has/getString be used; getString throws JSONException when a
        // key is absent, so id, type, value, from_user and message are required keys.
        val jData = JSONObject(data)

        // The id must be present, even though it is not used.
        jData.getString("id")
        val type = jData.getString("type")
        val value = jData.getString("value")
        val user = jData.getString("from_user")
        val message = jData.getString("message")
        // Optional key: when it is absent, the empty string means no extra line is appended below.
        var nor = if(jData.has("nor")) jData.getString("nor") else "" 

        var extensionWorkFileId = ""
        if(jData.has("target_id"))
            extensionWorkFileId = jData.getString("target_id")

        val notificationTitle = getString(R.string.notification)
        var text = ""
        // Codes without a branch (for example "8" or "16") leave text empty, so the notification
        // shows only the nor line, if any.
        when (type) {
            "0" -> {
                text = getString(R.string.not_quotation)
            }
            "1" -> {
                text = getString(R.string.not_schedule)
            }
            "2" -> {
                text = getString(R.string.not_reparation)
            }
            "3" -> {
                text = getString(R.string.not_extension)
            }
            "4" -> {
                text = getString(R.string.not_workfile_done)
            }
            "5" -> {
                text = getString(R.string.title_message_from) + ": " + user
            }
            "6" -> {
                text = getString(R.string.not_dms_request)
            }
            "7" -> {
                text = getString(R.string.not_action)
            }
            "9" -> {
                text = getString(R.string.not_reception_accepted)
            }
            "10" -> {
                text = getString(R.string.not_warehouse_request_changed)
            }
            "11" -> {
                text = getString(R.string.not_delivery_accepted)
            }
            "12" -> {
                text = getString(R.string.not_message_crm_task)
            }
            "13" -> {
                text = getString(R.string.not_message_client_defaulter)
            }
            "14" -> {
                text = getString(R.string.not_extension_done)
            }
            "15" -> {
                // Only this branch also requires a "title" key; the format fills title first and
                // then value.
                text = String.format(getString(R.string.not_videocall_created),jData.getString("title"),value)

                text += "<br/>" + getString(R.string.not_videocall_created_link)
            }
            "19" -> {
                text = getString(R.string.not_deleted_partner_appointment)
            }
            "20" -> {
                text = getString(R.string.not_warehouse_request_message_changed)
            }
        }

        // Add the reference to the entity (matricula, appointment, etc)
        text = text.replace("##MAT##", value)

        // Appended after the ##MAT## replacement, so a placeholder inside nor stays as is; nor
        // "A1" adds a break, the title_nor_abr label, a space and "A1".
        if (nor.length > 0)
            text += "<br/>" + getString(R.string.title_nor_abr) + " " + nor

        // Converts <br/> and other tags into plain text, since setContentText receives a String
        // here.
        text = Html.fromHtml(text , null
            , CustomHtmlTagHandler()
        ).toString()
        var video_link = ""
        // Rebuilds the type-15 text without the ##MAT## replacement or the nor line, for use only
        // as the expanded BigTextStyle body.
        if(type == "15"){
            video_link = String.format(getString(R.string.not_videocall_created),jData.getString("title"),value)

            video_link += "<br/>" + getString(R.string.not_videocall_created_link)

            video_link = Html.fromHtml(video_link , null
                , CustomHtmlTagHandler()
            ).toString()
        }

        val channelId = "fcm_default_channel"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon_app)
                .setContentTitle(notificationTitle)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setGroup(getString(R.string.notification))
                .setPriority(NotificationManager.IMPORTANCE_HIGH)


        if(type == "15"){
            // The "message" key is passed as the link to open, and video_link becomes the expanded
            // text.
            AddVideoCallLink(message, notificationBuilder, video_link)
        }


        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeating this on every message only re-registers the same channel id; Android does
            // not change an existing channel's importance this way.
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title", NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        // Wraps the counter back to 1 before it can approach Int overflow, so ids stay positive.
        if(NOTIFICATION_ID > 1073741824)
            NOTIFICATION_ID = 1
        // Post-increment posts with the current id and then advances it, so each message adds a
        // separate notification instead of replacing the last one.
        notificationManager.notify(NOTIFICATION_ID++, notificationBuilder.build())

        if (type == "14")
            // Sends the HTML-flattened text, and an empty workfile_id when target_id was absent.
            showExtensionEndedMessage(this, text, extensionWorkFileId)
    }

    private fun AddVideoCallLink(videoLink:String,notificationBuilder:NotificationCompat.Builder,video_link_message:String){

        // Uri.parse accepts any string, so whatever "message" holds becomes the ACTION_VIEW
        // target.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(videoLink))
        // Request code 0 is shared by every type-15 notification; FLAG_UPDATE_CURRENT refreshes an
        // existing matching PendingIntent with this intent.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, browserIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(video_link_message))
    }

    private fun showExtensionEndedMessage(context: Context, message: String, workfile_id: String) {
        // Implicit broadcast: only receivers registered for the action "unique_name" get the
        // "message" and "workfile_id" extras.
        val intent = Intent("unique_name")
        intent.putExtra("message", message)
        intent.putExtra("workfile_id", workfile_id)
        context.sendBroadcast(intent)
    }
}
