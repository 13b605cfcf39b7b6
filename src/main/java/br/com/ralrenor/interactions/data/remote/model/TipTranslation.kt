/*
 * Serializable pair of optional title and text for one tip row.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class TipTranslation(
    val title: String? = null,
    val text: String? = null
) : Serializable
