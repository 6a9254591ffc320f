/*
 * Checks under Robolectric that the helpers behind the Builders alias give usable platform
 * objects: the web trigger request keeps its destination URI, the topics request and tracing
 * config build without throwing, and the web message keeps its text.
 */
package androidx.transition

import android.adservices.measurement.WebTriggerParams
import android.net.Uri
import androidx.transition.`CanvasUtils$$ExternalSyntheticApiModelOutline0` as Builders
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlatformBuildersTest {

    @Test
    fun theBuildersReturnTheirObjects() {
        val uri = Uri.parse("https://example.com/trigger")

        assertEquals(uri, Builders.newWebTriggerRegistrationRequestBuilder(listOf(WebTriggerParams.Builder(uri).build()), uri).build().destination)
        Builders.newGetTopicsRequestBuilder().build()
        Builders.newTracingConfigBuilder().build()
        assertEquals("hi", Builders.newWebMessage("hi", null).data)
    }
}
