/*
 * Photo request body; base64 serializes under the key "file", and bucket, defaulting to
 * "profile-picture", can be reassigned.
 */
package br.com.ralrenor.interactions.data.remote.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PhotoRequest(@SerializedName("file") val base64: String? = null,
                        val isPrivate: Boolean = false,
                        var bucket: String = "profile-picture") : Serializable
