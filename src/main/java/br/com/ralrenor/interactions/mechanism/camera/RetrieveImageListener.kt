package br.com.ralrenor.interactions.mechanism.camera

import android.graphics.Bitmap

/**
 * Receives the image picked from the gallery or taken with the camera: its content in base64, the
 * path of its file on the device and the decoded picture (null when it cannot be decoded).
 */
interface RetrieveImageListener {
    fun onRetrieveImagePath(base64: String, path: String, bitmap: Bitmap?)
}
