@file:JvmName("ChatActivityKt")

package io.seldenix.smooch_plugin.view

/**
 * Intent extra keys. The sender and this activity must use identical strings.
 */
const val SMOOCH_ACCESSORY = "SMOOCH_ACCESSORY"

const val SEND_START = "SEND_START"

const val SHARED_PREFERENCES = "SmoochPluginSeldenix"

const val CHAT_COLOR = "ChatColor"

const val ACTION_MINIMIZE_SMOOCH = "ACTION_MINIMIZE_SMOOCH"

const val EXTRA_UPLOAD_ALLOWED = "upload_allowed"

const val ACTION_UNKNOWN = "ACTION_UNKNOWN"
