/*
 * Carries the app, user, token and integration ids, plus optional user properties, that init uses
 * for login.
 */
package io.seldenix.smooch_plugin.data

import java.io.Serializable
import java.util.HashMap

data class SmoochAuth(
    var appId: String,
    var userId: String,
    var token: String,
    var integrationId: String,
    var userProp: HashMap<String, Any>? = null
) : Serializable
