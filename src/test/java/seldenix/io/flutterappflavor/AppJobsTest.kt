package seldenix.io.flutterappflavor

import android.os.Looper
import io.seldenix.smooch_plugin.data.SmoochAuth
import io.seldenix.smooch_plugin.util.SmoochUtil
import io.smooch.core.InitializationStatus
import io.smooch.core.Smooch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {

    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun appStartInitializesSmoochWithStoredAuthOnly() {
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals(InitializationStatus.SUCCESS, Smooch.getInitializationStatus())

        SmoochUtil.setAuth(app, SmoochAuth("app", "user", "jwt", "integration"))
        app.onCreate()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(InitializationStatus.SUCCESS, Smooch.getInitializationStatus())
        assertEquals("integration", Smooch.getSettings().integrationId)
    }
}
