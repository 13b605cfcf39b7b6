/*
 * Serializable tip row whose title and text sit in an optional translation, with a mutable image.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class TipRowResponse(
    val id: String,
    val translation: TipTranslation? = null,
    val iconUrl: String? = null,
    var image: Int? = null
) : Serializable
