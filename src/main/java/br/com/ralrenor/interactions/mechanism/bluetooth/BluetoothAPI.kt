package br.com.ralrenor.interactions.mechanism.bluetooth

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

class BluetoothAPI(private val context: Context) {

    companion object {
        private val TAG = BluetoothAPI::class.java.simpleName
        const val START_FOREGROUND_ACTION =
            "br.com.ralrenor.interactions.mechanism.bluetooth.action.START_FOREGROUND"
        const val STOP_FOREGROUND_ACTION =
            "br.com.ralrenor.interactions.mechanism.bluetooth.action.STOP_FOREGROUND"
        const val RESTART_FOREGROUND_ACTION =
            "br.com.ralrenor.interactions.mechanism.bluetooth.action.RESTART_FOREGROUND"
    }

    /**
     * Every start through this helper carries the start-foreground action.
     */
    private fun startService(context: Context, mClass: Class<*>) {
        val startServ = Intent(context, mClass)
        startServ.action = START_FOREGROUND_ACTION
        ContextCompat.startForegroundService(context, startServ)
    }

    private fun stopService(context: Context, mClass: Class<*>) {
        val stopServ = Intent(context, mClass)
        context.stopService(stopServ)
    }

    fun isRunning(): Boolean {
        return isMyServiceRunning(context, BluetoothNearbyService::class.java)
    }

    fun start() {
        // Starts only when no instance is listed as running, so repeated calls do not send a
        // second start intent.
        if (!isMyServiceRunning(context, BluetoothNearbyService::class.java)) {
            startService(context, BluetoothNearbyService::class.java)
        }
    }

    fun stop() {
        stopService(context, BluetoothNearbyService::class.java)
    }

    /**
     * Stops any running instance first, then sends a start intent with the restart action instead
     * of the start action.
     */
    fun restart() {
        if (isRunning()) {
            stop()
        }
        val startServiceIntent = Intent(context, BluetoothNearbyService::class.java)
        startServiceIntent.action = RESTART_FOREGROUND_ACTION
        // Uses the foreground start path, so the service must call startForeground promptly after
        // receiving this intent.
        ContextCompat.startForegroundService(context, startServiceIntent)
    }
}
