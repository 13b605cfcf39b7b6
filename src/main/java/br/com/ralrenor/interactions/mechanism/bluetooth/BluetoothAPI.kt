/*
 * Controls the foreground BluetoothNearbyService and wraps the Bluetooth adapter and power checks.
 * BluetoothAPI starts, stops and restarts the service through intents tagged with its action
 * constants. It consults isMyServiceRunning so that start() does not send a second start. The
 * top-level helpers report whether Bluetooth is present and on, whether LE and advertising are
 * available, and whether battery optimization is waived. enableBluetoothWithDelay turns the
 * adapter on, then polls through checkBluetoothEnabled until the adapter reports on or the counter
 * runs out.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import br.com.ralrenor.interactions.mechanism.BLUETOOTH_ENABLE_DELAY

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
     * ContextCompat.startForegroundService lets the service start from the background on API 26+,
     * provided the service then calls startForeground.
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

    /**
     * The isMyServiceRunning guard means repeated calls while the service runs send no intent.
     */
    fun start() {
        if (!isMyServiceRunning(context, BluetoothNearbyService::class.java)) {
            startService(context, BluetoothNearbyService::class.java)
        }
    }

    fun stop() {
        stopService(context, BluetoothNearbyService::class.java)
    }

    /**
     * Always ends with a foreground start carrying RESTART_FOREGROUND_ACTION, whether or not the
     * service was running; the stop() step is skipped only when it was not running.
     */
    fun restart() {
        if (isRunning()) {
            stop()
        }
        val startServiceIntent = Intent(context, BluetoothNearbyService::class.java)
        startServiceIntent.action = RESTART_FOREGROUND_ACTION
        ContextCompat.startForegroundService(context, startServiceIntent)
    }
}

/**
 * Below API 23 (M) there is no battery optimization, so the result stays true.
 */
fun isIgnoringBatteryOptimizations(context: Context): Boolean {
    var isIgnoring = true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val name = context.packageName
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        isIgnoring = pm.isIgnoringBatteryOptimizations(name)
    }
    return isIgnoring
}

/**
 * Returns false only when launching the settings request throws; a request that is shown still
 * returns true, because the user's answer is not awaited.
 */
fun checkBatteryOptimization(activity: AppCompatActivity): Boolean {
    var hasPermission = true
    if (!isIgnoringBatteryOptimizations(activity)) {
        try {
            val intent = Intent()
            intent.action = android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:" + activity.packageName)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            hasPermission = false
        }

    }
    return hasPermission
}

/**
 * Matches on the fully qualified class name and stops at the first hit; an empty list yields
 * false.
 */
fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val services = manager.getRunningServices(Integer.MAX_VALUE)
    var isRunning = false
    if (services.isNotEmpty()) {
        for (runningServiceInfo in services) {
            if (runningServiceInfo.service.className == serviceClass.name) {
                isRunning = true
                break
            }
        }
    }
    return isRunning
}

fun isBluetoothEnabled(): Boolean {
    val adapter = BluetoothAdapter.getDefaultAdapter()
    // A null adapter means the device has no Bluetooth and gives false; isEnabled alone is not
    // enough, because STATE_ON is also required.
    return adapter != null && adapter.isEnabled && adapter.state == BluetoothAdapter.STATE_ON
}

fun checkBluetoothLE(context: Context): Boolean {
    val hasBluetoothLE =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    return isBluetoothEnabled() && hasBluetoothLE
}

fun checkBluetoothAdvertise(): Boolean {
    if (isBluetoothEnabled()) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // The advertiser is null when the hardware cannot advertise over LE, so null here leads to
        // false.
        val bluetoothLeAdvertiser = adapter.bluetoothLeAdvertiser
        if (bluetoothLeAdvertiser != null) {
            return true
        }
    }
    return false
}

/**
 * Calls the callback once with the outcome. A true result from enable() only means the request was
 * accepted, so the adapter is then polled. With no adapter, isBluetoothEnabled() is false and
 * adapter.enable() throws on null; the catch turns that into false.
 */
fun enableBluetoothWithDelay(isEnabled: (Boolean) -> Unit) {
    try {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (isBluetoothEnabled()) {
            isEnabled(true)
        } else {
            val success = adapter.enable()
            if (success) {
                checkBluetoothEnabled(0, isEnabled)
            } else {
                isEnabled(false)
            }
        }
    } catch (e: Exception) {
        isEnabled(false)
    }
}

// Polls once per second until Bluetooth is on, giving up after the counter passes 9
private fun checkBluetoothEnabled(counter: Int, isEnabled: (Boolean) -> Unit) {
    // Handler() binds to the calling thread's Looper, so this chain must start on a thread that
    // has one. Starting at counter 0, checks run for counters 0 through 10, so false comes after
    // the eleventh failed check, each one BLUETOOTH_ENABLE_DELAY apart.
    Handler().postDelayed({
        if (isBluetoothEnabled()) {
            isEnabled(true)
        } else {
            Log.d("counter", "Counter: $counter")
            if(counter > 9) {
                isEnabled(false)
            } else {
                checkBluetoothEnabled(counter + 1, isEnabled)
            }
        }
    }, BLUETOOTH_ENABLE_DELAY)
}
