/*
 * Holds one Bluetooth reading; only userId and operationAt are required, and operationAt is a
 * plain String that is never parsed.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class BluetoothEvent(
    val userId: String,

    val operation: String? = null,

    val operationAt: String,

    val distance: Double? = null,

    val rssi: Int? = null,

    val deviceType: String? = null,
): Serializable
