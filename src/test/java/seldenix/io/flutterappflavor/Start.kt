package seldenix.io.flutterappflavor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start (see README): Robolectric, the Android host, creates MainApplication and launches the
 * launcher activity; the Dart side's calls come from the file named on the command line, and what
 * comes back is printed. It is no test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("start.calls", File(args[0]).absolutePath)
            val result = JUnitCore().run(Request.method(Start::class.java, "run"))
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val activities = mutableListOf<ActivityController<out Activity>>()

    @Test
    fun run() {
        // The folder the start runs from is the device's external storage, so files named in the
        // calls lie under the FileProvider's roots.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("").toAbsolutePath())
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val dart = (activities[0].get() as MainActivity).flutterEngine!!.dartExecutor

        File(System.getProperty("start.calls")).forEachLine { line ->
            val words = line.trim().split(Regex("\\s+"), 3)
            if (words.size < 2 || words[0].startsWith("#")) return@forEachLine
            println("> ${line.trim()}")
            val reply = when (words[0]) {
                "listen" -> dart.listen(words[1]).let { null }
                "cancel" -> dart.cancel(words[1]).let { null }
                else -> dart.call(words[0], words[1], words.getOrNull(2)?.let { value(JSONTokener(it).nextValue()) })
            }
            settle()
            reply?.let { println(it) }
            printReceived(dart)
        }
        while (activities.isNotEmpty()) close(activities.last())
        printReceived(dart)
    }

    /** Runs what is due on the main looper, then does what Android does with finished and started activities. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        activities.filter { it.get().isFinishing }.forEach { close(it) }
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { launch(it) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) {
        val activity = Class.forName(intent.component!!.className) as Class<out Activity>
        activities.lastOrNull()?.pause()
        activities += Robolectric.buildActivity(activity, intent).setup()
    }

    /** Only the top activity is resumed; the one below it resumes when it closes. */
    private fun close(controller: ActivityController<out Activity>) {
        val top = controller == activities.last()
        if (top) controller.pause()
        controller.stop().destroy()
        activities.remove(controller)
        if (top) activities.lastOrNull()?.resume()
    }

    private fun printReceived(dart: DartExecutor) {
        dart.received().forEach(::println)
        dart.received().clear()
    }

    /** JSON as Flutter's codec hands it to Android: objects as HashMap, whole numbers as Integer or Long. */
    private fun value(json: Any?): Any? = when (json) {
        is JSONObject -> HashMap<String, Any?>().apply { json.keys().forEach { put(it, value(json.get(it))) } }
        is JSONArray -> ArrayList((0 until json.length()).map { value(json.get(it)) })
        JSONObject.NULL -> null
        else -> json
    }
}
