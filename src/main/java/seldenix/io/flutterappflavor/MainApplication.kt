/*
 * Sets up the app process: Firebase and Smooch are initialized once at startup, and the
 * application registers itself for the lifecycle callbacks of every activity. Smooch gets a
 * Settings with the stored integration id when SmoochUtil returns auth data, and the default init
 * otherwise. Whenever any activity resumes, the app's shown notifications are cleared.
 */
package seldenix.io.flutterappflavor

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import com.google.firebase.FirebaseApp

import io.flutter.app.FlutterApplication
import io.seldenix.smooch_plugin.util.SmoochUtil
import io.smooch.core.Settings
import io.smooch.core.Smooch

class MainApplication : FlutterApplication(), Application.ActivityLifecycleCallbacks {

    private val tag = "MainApplication"

    private var mCurrentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()

        Log.d(tag, "onCreate")

        // Get icon from manifest
        @Suppress("DEPRECATION")
        val appIcon = packageManager.getApplicationInfo(packageName,
            PackageManager.GET_META_DATA).icon

        // Catches events from any activity
        registerActivityLifecycleCallbacks(this)

        FirebaseApp.initializeApp(this)

        // When auth data is found, its integrationId goes into Settings and the init outcome is
        // only logged; a null from getAuth falls to the parameterless init below.
        SmoochUtil.getAuth(applicationContext)?.let {
            Smooch.init(
                this,
                Settings(it.integrationId)
            ) { response ->
                Log.d(tag, "Smooch init response status: ${response.status} error: ${response.error}")
            }
        } ?: run {
            Smooch.init(this)
        }


    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // cancelAll removes every notification this app has posted, so none remain once any of its
        // activities is back in front.
        Log.d(tag, "onActivityResumed(${activity::class.java.simpleName})")
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.let { manager ->
            manager.cancelAll()
        }
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d(tag, "onActivityCreated(${activity::class.java.simpleName ?: "unknown"})")
    }
}
