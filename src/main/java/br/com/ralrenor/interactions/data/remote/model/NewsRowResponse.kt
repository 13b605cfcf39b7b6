/*
 * One news row: an optional Notification with its id, send and creation timestamps.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class NewsRowResponse(val id: String? = null, val sentAt: String? = null, val notification: Notification? = null, val createdAt: String? = null, val notificationId: String? = null):
    Serializable
