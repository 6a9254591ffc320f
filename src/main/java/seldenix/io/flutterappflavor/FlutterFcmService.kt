package seldenix.io.flutterappflavor

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingService
import io.smooch.core.FcmService

import java.lang.reflect.Field

/**
 * Fans each FCM callback out to both wrapped services, in list order, so Smooch and the Flutter
 * plugin each see every token and message.
 */
class FlutterFcmService : FirebaseMessagingService() {

    private val tag: String = "FlutterFcmService"
    private val fcmServiceList = mutableListOf(
        FcmService(),
        FlutterFirebaseMessagingService()
    )

    /**
     * Runs at construction, before any callback, so each wrapped service already has a base
     * context when a callback is forwarded; their context calls resolve through this service.
     */
    init {
        fcmServiceList.forEach {
            injectContext(it)
        }
    }

    // This method is called whenever the device token
    // is updated or refreshed; it is passed on to every service.
    override fun onNewToken(token: String) {
        Log.d(tag, "onNewToken")
        fcmServiceList.forEach { it.onNewToken(token) }
    }

    // Logs the received message and passes it on to every service
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val msgType = remoteMessage.messageType ?: "unknown"
        Log.d(tag, "Firebase received msg($msgType) from: ${remoteMessage.from ?: "unknown"}")

        remoteMessage.data.forEach { (key, value) ->
            Log.d(tag, "$key: $value")
        }

        fcmServiceList.forEach { it.onMessageReceived(remoteMessage) }
    }

    // The wrapped services are never attached by the system,
    // so this service is set as their base context
    private fun injectContext(service: FirebaseMessagingService) {
        setField(service, "mBase", this)
    }

    private fun setField(targetObject: Any, fieldName: String, fieldValue: Any?): Boolean {
        var field: Field?
        try {
            field = targetObject.javaClass.getDeclaredField(fieldName)
        } catch (e: NoSuchFieldException) {
            field = null
        }

        // mBase is declared on ContextWrapper, a superclass of the service class, so a lookup on
        // the runtime class alone fails and the chain has to be walked.
        var superClass: Class<*>? = targetObject.javaClass.superclass
        while (field == null && superClass != null) {
            try {
                field = superClass.getDeclaredField(fieldName)
            } catch (e: NoSuchFieldException) {
                superClass = superClass.superclass
            }
        }

        if (field == null) {
            return false
        }
        // Needed because the field is private to its declaring class.
        field.isAccessible = true
        try {
            field.set(targetObject, fieldValue)
            return true
        } catch (e: IllegalAccessException) {
            return false
        }
    }
}
