/*
 * An id and message pair that is Serializable, so it can go into Intent extras.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import java.io.Serializable

data class BluetoothModel(val id: String, val message: String): Serializable
