/*
 * Connects the Flutter side with Android for two jobs: reporting how the app was opened, and
 * saving a file into the device's Downloads. onCreate registers two method channels and one event
 * channel on the Flutter engine's messenger. The state method channel answers getIntentAction on
 * request, while the event channel pushes the same parsed action whenever a new intent arrives.
 * The sink captured when Flutter listens is the only state these paths share. Downloads go to the
 * MediaStore or to the DownloadManager depending on the OS level.
 */
package seldenix.io.flutterappflavor

import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.io.FileInputStream

class MainActivity: FlutterActivity() {

    private val tag = "MainActivity"
    private val stateMethodChannel = "app_state_method_channel"
    private val downloadMethodChannel = "app_download_method_channel"
    private val stateEventChannel = "app_state_event_channel"

    /**
     * Set only while the Flutter side listens on the event channel and null otherwise, so the
     * pushes in onNewIntent and onDestroy are skipped silently when nobody listens.
     */
    private var eventsSink: EventSink? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(tag, "onCreate")
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate because the channels read flutterEngine, which the base
        // activity sets up there; the method channel setup uses !! and would throw on a null
        // engine.
        setupMethodChannel()
        setupEventChannel()
    }

    override fun onNewIntent(intent: Intent) {
        Log.d(tag, "onNewIntent")
        super.onNewIntent(intent)
        eventsSink?.success(parseIntentAction(intent))
    }

    override fun onDestroy() {
        Log.d(tag, "onDestroy")
        super.onDestroy()
        eventsSink?.endOfStream()
    }

    /**
     * The first matching call rewrites the intent's action to ACTION_RUN, so a later call on the
     * same intent skips the extras check and yields "unknown". A null intent, missing extras or a
     * non-matching trigger value also give "unknown".
     */
    private fun parseIntentAction(intent: Intent?): String {
        val scheme: String = intent?.scheme ?: "unknown"
        val host: String = intent?.data?.host ?: "unknown"
        Log.d(tag, "parseIntentAction() => action: unknown scheme: $scheme host: $host")

        // Change the intent action to ACTION_RUN
        // and report START_SMOOCH so the Flutter side
        // can send us to the Smooch plugin
        if (intent?.action != "android.intent.action.ACTION_RUN") {
            intent?.extras?.run {
                val triggerKey = getString(R.string.Smooch_settings_notificationTriggerKey)
                val triggerValue = getString(R.string.Smooch_settings_notificationTrigger)

                // The untyped Bundle lookup is compared with the trigger value read from string
                // resources; a missing key gives null and never matches.
                if (get(triggerKey) == triggerValue) {
                    intent.action = "android.intent.action.ACTION_RUN"
                    return "android.intent.action.START_SMOOCH"
                }
            }
        }
        return "unknown"
    }

    private fun setupMethodChannel() {
        MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger!!, stateMethodChannel).setMethodCallHandler {
                call, result ->
            if (call.method == "getIntentAction") {
                result.success(parseIntentAction(intent))
            }
            else {
                result.notImplemented()
            }
        }

        MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger!!, downloadMethodChannel).setMethodCallHandler {
                call, result ->
            if (call.method == "saveFileToDownloads") {
                // A null path does nothing, and the reply is 0 whatever happens in the save.
                result.success(saveFileToDownloads(call.arguments as String?))
            }
            else {
                result.notImplemented()
            }
        }
    }

    private fun saveFileToDownloads(file: String?): Int {
        if (file != null) {
            val tempFile = File(file)

            // The type is first asked of the content resolver through this package's
            // flutter_downloader FileProvider authority; if that gives null, it falls back to the
            // file extension, so a path ending in ".pdf" yields application/pdf.
            val mimeType = contentResolver.getType(FileProvider.getUriForFile(this,
                "$packageName.flutter_downloader.provider", tempFile))
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file))

            val fileSize = tempFile.length()
            val fileName = tempFile.name
            val fileNamePath = tempFile.path

            // From Q on, the file is copied into the MediaStore Downloads
            // collection; below Q it is registered with the DownloadManager.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.TITLE, fileName)
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                values.put(MediaStore.MediaColumns.SIZE, fileSize)

                // If insert returns null, nothing is copied; the input and output streams are
                // closed only when copyTo completes without throwing.
                contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)?.apply {
                    contentResolver.openOutputStream(this)?.apply {
                        val outputStream = this
                        FileInputStream(tempFile).apply {
                            copyTo(outputStream)
                            close()
                        }
                        close()
                    }
                }
            }
            else {
                val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
                // Registers the already existing file at its current path rather than copying it;
                // the returned id is discarded.
                downloadManager?.addCompletedDownload(fileName, fileName, true, mimeType,
                    fileNamePath, fileSize, false)
            }
        }

        return 0
    }

    private fun setupEventChannel() {
        EventChannel(flutterEngine?.dartExecutor?.binaryMessenger, stateEventChannel)
            .setStreamHandler(object : StreamHandler {
                override fun onCancel(arguments: Any?) {
                    // Clearing the sink stops later intents from being pushed once Flutter cancels
                    // the stream.
                    eventsSink = null
                }

                override fun onListen(arguments: Any?, events: EventSink?) {
                    eventsSink = events
                }
            })
    }
}
