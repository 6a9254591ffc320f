/*
 * Receives Firebase push messages, logs them, and turns a "message" JSON payload into a local
 * notification. The payload needs a name, text and avatarUrl. Nothing is shown while ChatActivity
 * reports the chat as resumed. The avatar download and the posting of the notification are handed
 * to NotificationTask.
 */
package io.seldenix.smooch_plugin.notification

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.seldenix.smooch_plugin.view.ChatActivity
import org.json.JSONObject

class FirebaseMessaging: FirebaseMessagingService() {

    private val tag = "FirebaseMessaging"

    /**
     * The new token is not logged; handling is left to the base service.
     */
    override fun onNewToken(newToken: String) {
        Log.d(tag, "onNewToken")
        super.onNewToken(newToken)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(tag, "Firebase received msg(${remoteMessage.messageType ?: "unknown"}) from: ${remoteMessage.from ?: "unknown"}")
        for ((k, v) in remoteMessage.data) {
            Log.d(tag, "$k: $v")
        }

        // A missing "message" key gives null and nothing further happens.
        val messageData = remoteMessage.data["message"]?.let { JSONObject(it) }
        messageData?.let {
            // optString returns an empty string for absent keys, so the blank checks below also
            // catch missing fields.
            val avatarUrl = it.optString("avatarUrl")
            val name = it.optString("name")
            val text = it.optString("text")

            if (name.isNullOrBlank() || text.isNullOrBlank() || avatarUrl.isNullOrBlank()) {
                Log.e(tag, "Missing notification parameters.");
                return
            }        
            // This check comes after validation, so a malformed payload is still logged as an
            // error even while the chat is open.
            if (ChatActivity.isChatbotResumed) {
                Log.d(tag, "Chatbot is resumed, skipping notification...");
                return;
            }

            // The avatar URL is the task's only parameter; the download runs off the receiving
            // thread.
            NotificationTask(applicationContext, name, text).execute(avatarUrl)
        }
    }
}
