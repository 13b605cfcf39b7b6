/*
 * Holds an access token and a refresh token as nullable strings, both null by default.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class TokenResponse(
    val token: String? = null,
    val refreshToken: String? = null,
): Serializable
