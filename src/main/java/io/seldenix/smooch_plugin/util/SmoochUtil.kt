/*
 * Initializes the Smooch SDK, logs a user in, attaches user metadata and delegates, and keeps auth
 * data in shared preferences. login always runs init first, and calls Smooch.login only once init
 * has reported success. init starts Smooch.init and also starts a delayed check through
 * forceInitCallbackSmooch. That check reports a successful init whose callback has not yet fired,
 * or schedules itself again while init has not succeeded. The two paths share the smoochCallback
 * flag. setAuth writes the keys that getAuth and getUserProp read back.
 */
package io.seldenix.smooch_plugin.util

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.util.Log
import io.flutter.plugin.common.MethodChannel
import io.seldenix.smooch_plugin.data.SmoochAuth
import io.seldenix.smooch_plugin.delegate.SeldenixConversationDelegate
import io.seldenix.smooch_plugin.delegate.SeldenixMessageModifierDelegate
import io.smooch.core.InitializationStatus
import io.smooch.core.LoginResult
import io.smooch.core.Settings
import io.smooch.core.Smooch
import io.smooch.core.User
import java.lang.ref.WeakReference

object SmoochUtil {
  private const val tag = "SmoochUtil"
  /**
   * By default this runs checkSmoochInit 3000 ms later on the application's main looper. Setting
   * it to null turns off both the first check in init and the repeats from checkSmoochInit.
   */
  var forceInitCallbackSmooch: ((Application, ((Boolean) -> Unit)?) -> Unit)? =
    { application: Application, onFinish: ((Boolean) -> Unit)? ->
      val handler = Handler(application.mainLooper)

      handler.postDelayed({
        checkSmoochInit(onFinish, application)
      }, 3000)
    }
  /**
   * Set to false before each Smooch.init and to true inside its callback, so checkSmoochInit can
   * tell whether the SDK has already reported.
   */
  var smoochCallback: Boolean = false
  /**
   * Held weakly so this object does not keep the channel alive. addDelegates installs the
   * conversation delegate only while the referent still exists.
   */
  var methodChannelRef: WeakReference<MethodChannel>? = null

  // Reports a finished init that never called back, or retries while init has not succeeded.
  private fun checkSmoochInit(onFinish: ((Boolean) -> Unit)? = null, application: Application) {
    val smoochInit = Smooch.getInitializationStatus() == InitializationStatus.SUCCESS

    // Example: status is SUCCESS, the init callback has not run and no login has been attempted.
    // In that case onFinish(true) is reported from here.
    if (!smoochCallback && smoochInit && Smooch.getLastLoginResult() == null) {
      onFinish?.invoke(smoochInit)
    } else if (!smoochInit && Smooch.getLastLoginResult() == null) {
      forceInitCallbackSmooch?.invoke(application, onFinish)
    }
  }

  private fun init(
    app: Application,
    integrationId: String,
    onFinish: ((Boolean) -> Unit)? = null,
  ) {
    Log.d(tag, "Smooch init integration ID: $integrationId")

    val status = Smooch.getInitializationStatus()
    // Null settings make this false, which forces a fresh init.
    val integrationIdMatch = Smooch.getSettings()?.integrationId == integrationId

    // already initialized.
    if (status == InitializationStatus.SUCCESS && integrationIdMatch) {
      Log.d(tag, "Smooch already initialized.")
      onFinish?.invoke(true)
      return
    }

    // is not initialized or integrationId does not match.
    smoochCallback = false
    Smooch.init(app, Settings(integrationId)) { initResponse ->
      smoochCallback = true
      // Only status 200 counts as success.
      val success = initResponse.status == 200
      Log.d(tag, "Smooch init status: ${initResponse.status}")
      onFinish?.invoke(success)
    }

    // Starts the delayed check alongside the pending init callback.
    forceInitCallbackSmooch?.invoke(app, onFinish)
  }

  fun login(app: Application, smoochAuth: SmoochAuth, onFinish: ((Boolean) -> Unit)? = null) {
    init(app, smoochAuth.integrationId) { initResult ->
      if (!initResult) {
        Log.d(tag, "Failed to initialize smooch. Login can not proceed.")
        onFinish?.invoke(false)
        return@init
      }

      // initialized.
      if (Smooch.getLastLoginResult() != LoginResult.SUCCESS) {
        Smooch.login(smoochAuth.userId, smoochAuth.token) { loginRes ->
          val success = loginRes.status == 200 || loginRes.status == 204
          Log.d(
            tag,
            "Smooch login status: ${loginRes.status} for ${smoochAuth.userId}"
          )
          onFinish?.invoke(success)
        }
      } else {
        Log.d(tag, "User already logged in.")
        onFinish?.invoke(true)
      }
    }
  }

  /**
   * Rebuilds the metadata map from the values setAuth stored. Returns null when none of the keys
   * is present.
   */
  private fun getUserProp(context: Context): HashMap<String, Any>? {
    val prefs = context.getSharedPreferences(SMOOCH_PREFS, Context.MODE_PRIVATE) ?: return null

    val props = hashMapOf<String, Any>()

    // The token is stored under both skrTk and seldenixToken.
    prefs.getString(AUTH_TOKEN, null)
      ?.let {
        props["skrTk"] = it
        props["seldenixToken"] = it
      }
    prefs.getString(AUTH_EMAIL, null)
      ?.let {
        props["userEmail"] = it
      }
    prefs.getString(AUTH_USER_NAME, null)
      ?.let {
        props["userName"] = it
      }

    // contains is checked first because getInt needs a default. Without it, a missing id would
    // show up as 0.
    if (prefs.contains(AUTH_USER_ID))
      props["userId"] = prefs.getInt(AUTH_USER_ID, 0)

    if (prefs.contains(AUTH_COMPANY_ID))
      props["companyId"] = prefs.getInt(AUTH_COMPANY_ID, 0)


    prefs.getString(AUTH_REFRESH_TOKEN, null)
      ?.let {
        props["refreshToken"] = it
      }

    if (prefs.contains(AUTH_TOKEN_EXPIRATION_DATE))
      props["tokenExpirationDate"] = prefs.getLong(AUTH_TOKEN_EXPIRATION_DATE, 0)

    return if (props.isEmpty()) {
      null
    } else {
      props

    }
  }

  fun addDelegates(context: Context, userProp: Map<String, Any?>? = null) {
    // Nothing is set until a conversation exists.
    if (Smooch.getConversation() == null) {
      return
    }

    // Set user properties.
    val props = userProp ?: getUserProp(context)
    if (props != null) {
      User.getCurrentUser().addMetadata(props)
    } else {
      Log.e(tag, "Missing user properties.")
    }

    // Set native method channel delegate.
    methodChannelRef?.get()?.let {
      val delegate = SeldenixConversationDelegate(it)
      Smooch.setConversationDelegate(delegate)
    } ?: run {
      Log.e(tag, "Method channel is not available.")
    }

    // Update outgoing message.
    val modifierDelegate = SeldenixMessageModifierDelegate()
    // The modifier delegate is installed even when the method channel is gone.
    Smooch.setMessageModifierDelegate(modifierDelegate)
  }

  // Auth
  private const val SMOOCH_PREFS = "SmoochPluginPreferences"
  private const val AUTH_SMOOCH_APP_ID = "AUTH_SMOOCH_APP_ID"
  private const val AUTH_SMOOCH_USER_ID = "AUTH_SMOOCH_USER_ID"
  private const val AUTH_SMOOCH_TOKEN = "AUTH_SMOOCH_TOKEN"
  private const val AUTH_TOKEN = "AUTH_TOKEN"
  private const val AUTH_EMAIL = "AUTH_EMAIL"
  private const val AUTH_USER_NAME = "AUTH_USER_NAME"
  private const val AUTH_USER_ID = "AUTH_USER_ID"
  private const val AUTH_COMPANY_ID = "AUTH_COMPANY_ID"
  private const val AUTH_REFRESH_TOKEN = "AUTH_REFRESH_TOKEN"
  private const val AUTH_TOKEN_EXPIRATION_DATE = "AUTH_TOKEN_EXPIRATION_DATE"
  private const val AUTH_SMOOCH_INTEGRATION_ID = "AUTH_SMOOCH_INTEGRATION_ID"

  /**
   * A null auth or a missing entry writes null, which SharedPreferences treats as removing the
   * key. The casts throw if a value has another type, for example a userId given as a Long.
   */
  fun setAuth(context: Context, smoochAuth: SmoochAuth?) {
    val prefs: SharedPreferences = context.getSharedPreferences(SMOOCH_PREFS, Context.MODE_PRIVATE) ?: return

    val editor = prefs.edit() ?: return
    editor.putString(AUTH_SMOOCH_APP_ID, smoochAuth?.appId)
    editor.putString(AUTH_SMOOCH_USER_ID, smoochAuth?.userId)
    editor.putString(AUTH_SMOOCH_TOKEN, smoochAuth?.token)
    editor.putString(AUTH_SMOOCH_INTEGRATION_ID, smoochAuth?.integrationId)

    val userProp = smoochAuth?.userProp
    editor.putString(AUTH_TOKEN, userProp?.get("skrTk") as String?)
    editor.putString(AUTH_EMAIL, userProp?.get("userEmail") as String?)
    editor.putString(AUTH_USER_NAME, userProp?.get("userName") as String?)
    editor.putString(AUTH_REFRESH_TOKEN, userProp?.get("refreshToken") as String?)

    (userProp?.get("userId") as Int?).let { userId ->
      if (userId == null) {
        editor.remove(AUTH_USER_ID)
      } else {
        editor.putInt(AUTH_USER_ID, userId)
      }
    }
    (userProp?.get("companyId") as Int?).let { companyId ->
      if (companyId == null) {
        editor.remove(AUTH_COMPANY_ID)
      } else {
        editor.putInt(AUTH_COMPANY_ID, companyId)
      }
    }
    (userProp?.get("tokenExpirationDate") as Long?).let { expirationDate ->
      if (expirationDate == null) {
        editor.remove(AUTH_TOKEN_EXPIRATION_DATE)
      } else {
        editor.putLong(AUTH_TOKEN_EXPIRATION_DATE, expirationDate)
      }
    }

    // apply writes to disk in the background, so the call returns before the write finishes.
    editor.apply()
  }

  /**
   * Returns an auth only when all four Smooch fields are non-blank. The stored user properties are
   * not passed to it.
   */
  fun getAuth(context: Context): SmoochAuth? {
    val prefs: SharedPreferences = context.getSharedPreferences(SMOOCH_PREFS, Context.MODE_PRIVATE) ?: return null

    val smoochAppId = prefs.getString(AUTH_SMOOCH_APP_ID, null)
    val smoochUserId = prefs.getString(AUTH_SMOOCH_USER_ID, null)
    val smoochToken = prefs.getString(AUTH_SMOOCH_TOKEN, null)
    val smoochIntegrationId = prefs.getString(AUTH_SMOOCH_INTEGRATION_ID, null)

    return if (!smoochAppId.isNullOrBlank() && !smoochUserId.isNullOrBlank() && !smoochToken.isNullOrBlank() && !smoochIntegrationId.isNullOrBlank()) {
      SmoochAuth(smoochAppId, smoochUserId, smoochToken, smoochIntegrationId)
    } else {
      null
    }
  }
}
