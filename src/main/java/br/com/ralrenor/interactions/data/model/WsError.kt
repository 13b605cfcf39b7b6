/*
 * Serializable holder for an optional error message, null by default.
 */
package br.com.ralrenor.interactions.data.model

import java.io.Serializable

data class WsError(
    val error: String? = null
) : Serializable
