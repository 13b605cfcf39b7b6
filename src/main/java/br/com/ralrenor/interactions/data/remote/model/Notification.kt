/*
 * Notification content with every field nullable, including the scheduled time, which stays a raw
 * string rather than parsed.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class Notification(val id: String? = null,
                   val title: String? = null,
                   val message: String? = null,
                   val imageUrl: String? = null,
                   val link: String? = null,
                   val scheduledAt: String? = null) : Serializable
