/*
 * Serializable payload pairing a feedback message with an identification string.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class FeedbackRequest(
    val message: String,
    val identification: String,
):Serializable
