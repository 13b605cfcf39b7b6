/*
 * Turns Bluetooth back on whenever the adapter reports that it switched off while
 * BluetoothNearbyService is running, checked through the Koin-injected BluetoothAPI.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.koin.core.KoinComponent
import org.koin.core.inject

class BluetoothBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Resolved lazily, so Koin is asked for BluetoothAPI only when a STATE_OFF broadcast first
     * arrives.
     */
    private val bluetoothAPILazy = inject<BluetoothAPI>()

    override fun onReceive(context: Context?, intent: Intent?) {
        val isStateChanged = intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED
        if(isStateChanged) {
            // A missing extra falls back to ERROR, which never equals STATE_OFF; a null intent is
            // skipped earlier because its action is null.
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            if (state != null && state == BluetoothAdapter.STATE_OFF) {
                if(getBluetoothAPI().isRunning()) {
                    BluetoothAdapter.getDefaultAdapter().enable()
                }
            }
        }
    }

    private fun getBluetoothAPI(): BluetoothAPI {
        return bluetoothAPILazy.value
    }
}
