package io.seldenix.smooch_plugin.util

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import java.util.Locale

object LangPreference {
  private const val LANG_PREFS = "LANG_PREFS"
  private const val USER_LANG = "USER_LANG"
  private const val COMPANY_LANG = "COMPANY_LANG"
  private const val DEFAULT_LANG = ""
  private const val TAG = "LangPreference"

  /**
   * Get the user preference language.
   * @return user language (en, es, pt).
   */
  fun getUserLang(context: Context): String {
    val prefs: SharedPreferences = context.getSharedPreferences(LANG_PREFS, Context.MODE_PRIVATE) ?: return DEFAULT_LANG
    return prefs.getString(USER_LANG, DEFAULT_LANG) ?: DEFAULT_LANG
  }

  /**
   * Get the company preference language.
   * @return company language (en, es, pt).
   */
  fun getCompanyLang(context: Context): String {
    val prefs: SharedPreferences = context.getSharedPreferences(LANG_PREFS, Context.MODE_PRIVATE) ?: return DEFAULT_LANG
    return prefs.getString(COMPANY_LANG, DEFAULT_LANG) ?: DEFAULT_LANG
  }

  /**
   * Get the preference language. Give priority to the user preference, if available, otherwise, use the company preference.
   * @return language (en, es, pt).
   */
  fun getLang(context: Context): String {
    val prefs: SharedPreferences = context.getSharedPreferences(LANG_PREFS, Context.MODE_PRIVATE) ?: return DEFAULT_LANG
    val userLang = prefs.getString(USER_LANG, DEFAULT_LANG)
    val companyLang = prefs.getString(COMPANY_LANG, DEFAULT_LANG)
    // An empty stored user language counts as unset and falls back to the company language. The
    // company value is returned even when empty, so "" means neither is set.
    return userLang?.takeIf { it.isNotEmpty() } ?: (companyLang ?: DEFAULT_LANG)
  }

  /**
   * Update the language context resources based on user preferences.
   *
   * @param context The application context.
   * @param language The language code to apply (en, es, pt).
   * @return The updated context resources
   */
  fun updateResources(context: Context, language: String?): Context {
    // Lowercasing with Locale.ENGLISH keeps matching independent of the device locale. Every
    // Spanish code, including "es-es", maps to es-MX. Null or any unmatched code, such as "en_US",
    // falls back to en-US.
    val locale = when (language?.lowercase(Locale.ENGLISH)) {
      "en", "en-us" -> Locale("en", "US")
      "es", "es-es", "es-mx" -> Locale("es", "MX")
      "pt", "pt-br" -> Locale("pt", "BR")
      else -> run {
        Log.w(TAG, "Invalid language type. Using english.")
        Locale("en", "US")
      }
    }

    // Update the current configuration of the app.
    val configuration = Configuration(context.resources.configuration)

    // This changes the process-wide default locale, so formatting outside the returned context
    // changes too.
    Locale.setDefault(locale)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      configuration.setLocale(locale)
    } else {
      @Suppress("DEPRECATION")
      configuration.locale = locale
    }

    // Only the returned context carries the new locale, so callers must use it instead of the one
    // passed in.
    return context.createConfigurationContext(configuration)
  }

  /**
   * Set the user preference language.
   * @param context The application context.
   * @param language The language code to store.
   */
  fun setUserLang(context: Context, language: String?) {
    val prefs: SharedPreferences = context.getSharedPreferences(LANG_PREFS, Context.MODE_PRIVATE) ?: return

    val editor = prefs.edit() ?: return
    // Null is stored as "", which getLang treats as unset.
    editor.putString(USER_LANG, language ?: DEFAULT_LANG)
    // commit() writes synchronously, so the value is persisted before this returns.
    editor.commit()
  }

  /**
   * Set the company preference language.
   * @param context The application context.
   * @param language The language code to store.
   */
  fun setCompanyLang(context: Context, language: String?) {
    val prefs: SharedPreferences = context.getSharedPreferences(LANG_PREFS, Context.MODE_PRIVATE) ?: return

    val editor = prefs.edit() ?: return
    editor.putString(COMPANY_LANG, language ?: DEFAULT_LANG)
    editor.commit()
  }
}
