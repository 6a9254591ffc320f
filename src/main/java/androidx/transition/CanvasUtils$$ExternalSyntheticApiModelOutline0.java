/*
 * Static helpers that each build one Android platform object (an ad-services web trigger
 * registration builder, a topics request builder, a WebView tracing config builder, or a
 * WebMessage), plus two methods that do nothing.
 */
package androidx.transition;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.net.Uri;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import java.util.List;

public final /* synthetic */ class CanvasUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * The list and URI go unchanged into the builder constructor, so this method itself checks
     * nothing.
     */
    public static WebTriggerRegistrationRequest.Builder newWebTriggerRegistrationRequestBuilder(List list, Uri uri) {
        return new WebTriggerRegistrationRequest.Builder(list, uri);
    }

    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    public static TracingConfig.Builder newTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    public static WebMessage newWebMessage(String data, WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }

    /**
     * Returns at once with no effect, as does doNothing below.
     */
    public static void noOp() {
    }

    public static void doNothing() {
    }
}
