package br.com.ralrenor.interactions.domain.model

/**
 * A picked or captured picture: its file name, its path on the device and its content in base64,
 * ready to be uploaded.
 */
data class Image(
    val name: String,
    val path: String,
    val base64: String
)
