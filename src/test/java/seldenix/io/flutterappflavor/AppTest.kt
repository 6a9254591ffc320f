/*
 * Runs the app's MainApplication and MainActivity under Robolectric and checks Smooch start-up
 * from stored auth, clearing notifications on resume, the app_state method and event channels that
 * report a launch's intent action, the download channel that copies a file into MediaStore
 * downloads through a test provider, and the push service that passes tokens and messages to both
 * Smooch and Flutter.
 */
package seldenix.io.flutterappflavor

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.MediaStore
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.RemoteMessage
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingService
import io.seldenix.smooch_plugin.data.SmoochAuth
import io.seldenix.smooch_plugin.util.SmoochUtil
import io.smooch.core.InitializationStatus
import io.smooch.core.Smooch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val notificationManager get() = app.getSystemService(NotificationManager::class.java)!!
    private val notifications get() = shadowOf(notificationManager)
    /**
     * The launch intent plus the notification trigger extra named in the app's resources; the app
     * reports such a launch as START_SMOOCH.
     */
    private val triggered
        get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra(app.getString(R.string.Smooch_settings_notificationTriggerKey), app.getString(R.string.Smooch_settings_notificationTrigger))

    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun ActivityController<MainActivity>.dart(): DartExecutor = get().flutterEngine!!.dartExecutor

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun appStartInitializesSmoochWithStoredAuthOnly() {
        // Idles first so anything the app's own start posted has run, with no auth stored yet.
        idle()
        assertNotEquals(InitializationStatus.SUCCESS, Smooch.getInitializationStatus())

        SmoochUtil.setAuth(app, SmoochAuth("app", "user", "jwt", "integration"))
        // onCreate is called again by hand, now with auth stored, and this time initializes Smooch
        // with the stored integration id.
        app.onCreate()
        idle()

        assertEquals(InitializationStatus.SUCCESS, Smooch.getInitializationStatus())
        assertEquals("integration", Smooch.getSettings().integrationId)
    }

    @Test
    fun resumingAnActivityClearsTheNotifications() {
        notificationManager.notify(1, NotificationCompat.Builder(app, "chat").setSmallIcon(R.drawable.ic_comment_dots).build())

        // Launching runs through resume, which clears every posted notification.
        launch()

        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun getIntentActionMatchesTheTriggerOnceThenAnswersUnknown() {
        val dart = launch(triggered).dart()

        // The trigger is consumed: the first query gives START_SMOOCH, the next "unknown".
        assertEquals("success android.intent.action.START_SMOOCH", dart.call("app_state_method_channel", "getIntentAction", null).toString())
        assertEquals("success unknown", dart.call("app_state_method_channel", "getIntentAction", null).toString())
        assertEquals("not implemented", dart.call("app_state_method_channel", "getIntent", null).toString())
    }

    @Test
    fun newIntentsReachTheListenerUntilTheActivityEnds() {
        val activity = launch()
        val dart = activity.dart()
        dart.listen("app_state_event_channel")

        activity.newIntent(triggered)
        // An intent without the trigger extra is reported as "unknown"; destroying the activity
        // ends the stream.
        activity.newIntent(Intent(Intent.ACTION_VIEW))
        activity.pause().stop().destroy()

        assertEquals(listOf(
            "event app_state_event_channel android.intent.action.START_SMOOCH",
            "event app_state_event_channel unknown",
            "end of stream app_state_event_channel"), dart.received())
    }

    @Test
    fun nothingReachesACancelledListener() {
        val activity = launch()
        val dart = activity.dart()
        dart.listen("app_state_event_channel")
        // After cancel, neither events nor the end of stream reach Dart.
        dart.cancel("app_state_event_channel")

        activity.newIntent(triggered)
        activity.pause().stop().destroy()

        assertEquals(emptyList<String>(), dart.received())
    }

    @Test
    fun saveFileToDownloadsCopiesTheFileIntoMediaStoreDownloads() {
        // The test provider answers for the "media" authority, which the MediaStore URIs use.
        val media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val file = File(app.filesDir, "report.pdf").apply { writeText("%PDF-1.4 report") }

        assertEquals("success 0", launch().dart().call("app_download_method_channel", "saveFileToDownloads", file.path).toString())

        val row = media.rows.single()
        assertEquals("report.pdf", row.getAsString(MediaStore.MediaColumns.TITLE))
        assertEquals("report.pdf", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("application/pdf", row.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // 15 is the byte count of "%PDF-1.4 report": eight characters, a space and six more.
        assertEquals(15L, row.getAsLong(MediaStore.MediaColumns.SIZE))
        // The provider numbers rows from 1 and keeps each row's bytes in its own file, so row 1
        // holds the copied content.
        assertEquals("%PDF-1.4 report", media.file(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1)).readText())
    }

    @Test
    fun saveFileToDownloadsSavesNothingForANullFileAndKnowsNoOtherMethod() {
        val media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val dart = launch().dart()

        // A null path still answers success 0 but inserts no row.
        assertEquals("success 0", dart.call("app_download_method_channel", "saveFileToDownloads", null).toString())
        assertEquals("not implemented", dart.call("app_download_method_channel", "saveFile", null).toString())
        assertTrue(media.rows.isEmpty())
    }

    @Test
    fun pushTokensAndMessagesReachSmoochAndFlutter() {
        val flutter = mutableListOf<Intent>()
        // Records the token and remote-message broadcasts in the order they arrive.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                flutter += intent
            }
        }, IntentFilter(FlutterFirebaseMessagingService.ACTION_TOKEN).apply { addAction(FlutterFirebaseMessagingService.ACTION_REMOTE_MESSAGE) })
        val service = Robolectric.setupService(FlutterFcmService::class.java)

        service.onNewToken("token-1")
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", "hello").build())
        // Idling lets broadcasts queued on the main looper reach the receiver.
        idle()

        assertEquals("token-1", flutter[0].getStringExtra(FlutterFirebaseMessagingService.EXTRA_TOKEN))
        assertEquals("hello", flutter[1].getParcelableExtra<RemoteMessage>(FlutterFirebaseMessagingService.EXTRA_REMOTE_MESSAGE)!!.data["message"])
        assertEquals("token-1", app.getSharedPreferences("SmoochFcm", Context.MODE_PRIVATE).getString("token", null))
        val tap = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        // The posted notification's tap intent carries the same extra keys as a triggered launch,
        // so a tap is recognised like that launch.
        assertEquals(triggered.extras!!.keySet(), tap.extras!!.keySet())
    }
}
