/*
 * Connects a Flutter method channel named "smooch_plugin" to the Smooch Android SDK and the chat
 * screen. Calls from Flutter arrive in onMethodCall, which checks the arguments and runs "init",
 * "show", "logout" or "minimize"; any other name is answered as not implemented. The channel
 * exists between engine attach and detach. The current Activity is tracked through the activity
 * lifecycle callbacks and cleared whenever the plugin is detached from it. Results come back as 0
 * for success and -1 for failure, or as an "ERROR" error when a required argument is missing or
 * blank.
 */
package io.seldenix.smooch_plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.seldenix.smooch_plugin.data.SmoochAccessory
import io.seldenix.smooch_plugin.data.SmoochAuth
import io.seldenix.smooch_plugin.util.LangPreference
import io.seldenix.smooch_plugin.util.SmoochUtil
import io.seldenix.smooch_plugin.view.ACTION_MINIMIZE_SMOOCH
import io.seldenix.smooch_plugin.view.CHAT_COLOR
import io.seldenix.smooch_plugin.view.ChatActivity
import io.seldenix.smooch_plugin.view.SHARED_PREFERENCES
import io.smooch.core.Smooch
import java.lang.ref.WeakReference

class SmoochPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    private val tag = "SmoochPlugin"

    companion object {
        /**
         * Plugin registration.
         */
        private var instance: SmoochPlugin? = null
        /**
         * Only the first call creates and attaches an instance. Later calls keep that instance and
         * ignore their own binding.
         */
        @JvmStatic
        fun registerWith(binding: FlutterPluginBinding) {
            Log.d("SmoochPlugin", "Creating method channel...")
            if (instance == null) {
                val plugin = SmoochPlugin()
                plugin.onAttachedToEngine(binding)
                instance = plugin
            }
        }
    }

    /**
     * Null until the plugin is attached to an engine and again after it is detached. init hands
     * the current value to SmoochUtil.
     */
    private var methodChannel: MethodChannel? = null

    /**
     * Set on attach and on reattach. Cleared on every detach, including config changes, so calls
     * that arrive between detach and reattach see null.
     */
    private var activity: Activity? = null
    fun onAttachedToEngine(binaryMessenger: BinaryMessenger) {
        // This guard stops a second channel and handler from being created when both registerWith
        // and the FlutterPlugin callback attach the plugin.
        if (methodChannel == null) {
            methodChannel = MethodChannel(binaryMessenger, "smooch_plugin").apply {
                setMethodCallHandler(this@SmoochPlugin)
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {

            "init" -> {

                // Retrieve arguments
                val appId = call.argument<String>("appId")
                // Optional; an empty or missing value makes the auth use appId instead.
                val integrationId = call.argument<String>("integrationId")
                val userId = call.argument<String>("userId")
                val smoochToken = call.argument<String>("smoochToken")
                // Optional map that is passed on as userProp to the delegates after a successful
                // login.
                val properties = call.argument<HashMap<String, Any>>("properties")
                // Optional; when present it is saved to shared preferences by init.
                val chatColor = call.argument<String>("chatColor")

                // Null safety
                if (appId.isNullOrBlank() || userId.isNullOrBlank() || smoochToken.isNullOrBlank()) {
                    result.error("ERROR", "Invalid arguments.", null)
                    return
                }

                // For example, with integrationId "" and appId "abc", the auth gets integrationId
                // "abc".
                val smoochAuth = SmoochAuth(
                    appId,
                    userId,
                    smoochToken,
                    if (!integrationId.isNullOrEmpty()) integrationId else appId,
                    properties
                )

                init(smoochAuth, chatColor, result)

            }

            "show" -> {

                val lang = call.argument<String>("lang")
                // A missing flag defaults to false, and so does uploadAllowed below.
                val sendStart = call.argument<Boolean>("sendStart") ?: false
                val uploadAllowed = call.argument<Boolean>("uploadAllowed") ?: false

                // Null safety
                if (lang.isNullOrBlank()) {
                    result.error("ERROR", "Invalid arguments.", null)
                    return
                }

                // Retrieve accessory data
                var accessory: SmoochAccessory? = null
                // Reads the keys "title", "icon" and "flow_name". Each value must be a String or
                // absent, and an absent key gives a null field.
                val accessoryHashMap = call.argument<HashMap<String, Any>>("accessory")
                if (accessoryHashMap != null) {
                    accessory = SmoochAccessory(
                        accessoryHashMap["title"] as String?,
                        accessoryHashMap["icon"] as String?,
                        accessoryHashMap["flow_name"] as String?
                    )
                }
                // With no attached activity, no language is stored and no chat is opened, yet the
                // call still answers 0.
                activity?.let { activity ->
                    LangPreference.setUserLang(activity, lang)
                    ChatActivity.start(activity, sendStart, accessory, uploadAllowed)
                }
                result.success(0)

            }

            "logout" -> {

                // Logout is asynchronous, so the reply is sent from the callback. Stored auth is
                // cleared whatever the status is, and only status 200 maps to 0.
                Smooch.logout { logoutResult ->
                    activity?.let { SmoochUtil.setAuth(it, null) }
                    Log.d(tag, "Smooch logout status: ${logoutResult.status} error: ${logoutResult.error}")
                    when (logoutResult.status) {
                        200 -> result.success(0)
                        else -> result.success(-1)
                    }
                }

            }

            "minimize" -> if (activity != null) {
                // sendBroadcast returns true only if at least one receiver is registered for
                // ACTION_MINIMIZE_SMOOCH, so -1 means no receiver took the broadcast.
                LocalBroadcastManager.getInstance(activity!!)
                    .sendBroadcast(Intent(ACTION_MINIMIZE_SMOOCH))
                    .let {
                        if (it) result.success(0)
                        else result.success(-1)
                    }
            } else {
                result.success(-1)
            }
            else -> result.notImplemented()

        }
    }

    /**
     * Delegates to the messenger overload so both entry points share its guard.
     */
    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        onAttachedToEngine(binding.binaryMessenger)
    }

    private fun init(smoochAuth: SmoochAuth, chatColor: String?, result: MethodChannel.Result) {
        // Without an attached activity there is no application to log in with, so the call fails.
        if (activity == null) {
            result.success(-1)
            return
        }
        activity?.let {
            // Login reports through a callback. On success it stores a weak channel reference,
            // saves the auth, adds the delegates with the user properties and answers 0. On
            // failure it answers -1.
            SmoochUtil.login(it.application, smoochAuth) { initOk ->
                try {
                    if (initOk) {

                        // Held weakly, so SmoochUtil does not keep the channel reachable after
                        // detach clears the field.
                        SmoochUtil.methodChannelRef = WeakReference(methodChannel)
                        SmoochUtil.setAuth(it, smoochAuth)
                        SmoochUtil.addDelegates(it, smoochAuth.userProp)
                        result.success(0)

                    } else {
                        result.success(-1)
                    }
                } catch (e: IllegalStateException) {
                    // A second reply on the same Result throws IllegalStateException. If the
                    // callback fires again, the extra reply is logged and dropped.
                    Log.d(tag, "Init result already sent, could be ignored this new result...")
                }
            }

            // CHAT COLOR
            chatColor?.let { chatColor ->
                it.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(CHAT_COLOR, chatColor)
                    .apply()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // The handler is removed before the reference is dropped, so no further calls reach this
        // instance.
        methodChannel?.setMethodCallHandler(null)
        methodChannel = null
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }
}
