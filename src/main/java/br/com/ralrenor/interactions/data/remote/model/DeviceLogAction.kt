/*
 * Serializable record of one device action: numeric code, time as text, plus optional description,
 * meta and counter.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class DeviceLogAction(
    val logAction : Int,
    val actionAt : String,
    val description : String? = null,
    val meta : String? = null,
    val counter : Int? = null
) : Serializable
