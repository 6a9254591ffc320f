/*
 * Adds the smooch_plugin plug-in to the given engine's registry; an exception from constructing or
 * adding it is logged with its stack trace and swallowed, so the engine goes on without that
 * plug-in.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plug-ins, added to the engine that the Flutter activity creates.
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new io.seldenix.smooch_plugin.SmoochPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin smooch_plugin, io.seldenix.smooch_plugin.SmoochPlugin", e);
    }
  }
}
