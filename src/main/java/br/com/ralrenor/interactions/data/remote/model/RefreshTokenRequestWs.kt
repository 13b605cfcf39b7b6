/*
 * Wraps a required refresh token string in a serializable request object.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class RefreshTokenRequestWs(
    val refreshToken: String
) : Serializable
