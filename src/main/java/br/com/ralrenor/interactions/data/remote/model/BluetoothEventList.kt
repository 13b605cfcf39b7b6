/*
 * Wraps a mutable event list, and each instance gets its own fresh ArrayList by default.
 */
package br.com.ralrenor.interactions.data.remote.model

data class BluetoothEventList(
    var bluetoothEventList: MutableList<BluetoothEvent> = arrayListOf()
)
