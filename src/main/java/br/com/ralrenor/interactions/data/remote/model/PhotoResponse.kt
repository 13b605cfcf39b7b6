/*
 * Holds two optional URLs returned for a photo.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class PhotoResponse(
        val url: String? = null,
        val profilePictureUrl: String? = null
) : Serializable
