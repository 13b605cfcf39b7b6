package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

/**
 * Serializable so a Tip can be passed in a Bundle; image is mutable and set locally.
 */
data class Tip(
    val id: String,
    val title: String? = null,
    val text: String? = null,
    val iconUrl: String? = null,
    var image: Int? = null
) : Serializable
