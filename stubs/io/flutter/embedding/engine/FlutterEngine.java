// Stand-in for the Flutter engine's FlutterEngine (not served): it holds the Dart side's messenger and
// the plug-ins, and tells them of engine and activity attach and detach.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final Plugins registry = new Plugins();
    private Activity activity;

    public FlutterEngine(Context context) {
        binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return registry;
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        for (FlutterPlugin plugin : plugins) {
            attach(plugin);
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activity = null;
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }

    private void attach(FlutterPlugin plugin) {
        if (activity != null && plugin instanceof ActivityAware) {
            Activity attached = activity;
            ((ActivityAware) plugin).onAttachedToActivity(() -> attached);
        }
    }

    /** The engine's plug-ins, as GeneratedPluginRegistrant adds them. */
    public final class Plugins {
        public void add(FlutterPlugin plugin) {
            // A second plug-in of the same class is added and attached again here, while Flutter's
            // engine logs a warning and skips it.
            plugins.add(plugin);
            plugin.onAttachedToEngine(binding);
            attach(plugin);
        }
    }
}
