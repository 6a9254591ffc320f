/*
 * Wraps an existing Resources object so that a fixed set of color entry names resolve to one chat
 * color read from shared preferences. Every other color, and the listed ones when no chat color is
 * stored, comes from the wrapped resources.
 */
package io.seldenix.smooch_plugin.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import io.seldenix.smooch_plugin.view.CHAT_COLOR
import io.seldenix.smooch_plugin.view.SHARED_PREFERENCES

class Res(private val original: Resources, context: Context) :
  Resources(original.assets, original.displayMetrics, original.configuration) {

  private val sharedPreferences: SharedPreferences? =
    context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)

  /**
   * Read once when the wrapper is built. A stored string that Color.parseColor cannot parse throws
   * an IllegalArgumentException here, so construction fails.
   */
  private val chatColor: Int? =
    sharedPreferences?.getString(CHAT_COLOR, null)?.let { Color.parseColor(it) }

  override fun getColor(id: Int): Int {
    return getColor(id, null)
  }

  override fun getColor(id: Int, theme: Theme?): Int {
    val name = getResourceEntryName(id)
    val themeColor = when (name) {
      "seldenix_yellow", // replace the default seldenix_yellow with the desired seldenix color.
      // Smooch color override.
      "Smooch_accentLight",
      "Smooch_accentDark",
      "Smooch_userMessageBackground",
      "Smooch_accentFailure",
      "white",
      "colorAccent",
      "Smooch_accent" -> chatColor

      else -> null
    }

    return themeColor ?: ResourcesCompat.getColor(original, id, theme)
  }
}
