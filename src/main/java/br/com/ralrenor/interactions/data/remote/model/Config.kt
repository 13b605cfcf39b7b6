/*
 * Scan and sync settings kept as strings, plus a list of Android model names.
 */
package br.com.ralrenor.interactions.data.remote.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Config(
    val scanWindow: String? = null,
    val scanTime: String? = null,
    val syncTime: String? = null,
    @SerializedName("androidModelShoudTurnOnScreen")
    val androidModelShouldTurnOnScreen: List<String>? = listOf()
) : Serializable
