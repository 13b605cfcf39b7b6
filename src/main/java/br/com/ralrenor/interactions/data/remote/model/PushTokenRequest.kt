/*
 * Carries an optional push token and a device type code that defaults to 1.
 */
package br.com.ralrenor.interactions.data.remote.model

data class PushTokenRequest(
    val pushToken: String? = null,
    val deviceType: Int = 1
)
