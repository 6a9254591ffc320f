/*
 * Holds the optional title, icon and flow name built from the "show" accessory map.
 */
package io.seldenix.smooch_plugin.data

import java.io.Serializable

data class SmoochAccessory(var title: String?, var icon: String?, var flowName: String?) : Serializable
