/*
 * Pairs a nullable total in seconds with a date kept as a plain string, both null unless given.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class UsedHistory(
    val totalSeconds: Int? = null,
    val date: String? = null,
) : Serializable
