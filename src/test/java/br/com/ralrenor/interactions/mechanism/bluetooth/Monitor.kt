package br.com.ralrenor.interactions.mechanism.bluetooth

import android.app.ActivityManager
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** What the monitoring tests share: the user, the radio, the system's list of running services. */
internal object Monitor {

    fun koin() = GlobalContext.get().koin

    fun app(): Application = RuntimeEnvironment.getApplication()

    /** Bruno of Acme (code BRU10002, long-contact alert on), logged in as the login screen does. */
    fun logIn() = br.com.ralrenor.interactions.logIn("10002", "02/11/1985")

    fun radio(on: Boolean = true): BluetoothAdapter = BluetoothAdapter.getDefaultAdapter().also {
        shadowOf(it).setEnabled(on)
        shadowOf(it).setState(if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF)
    }

    /** Tells the system's activity manager whether the monitoring service runs. */
    fun serviceRunning(running: Boolean) {
        val info = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app(), BluetoothNearbyService::class.java) }
        shadowOf(app().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setServices(if (running) listOf(info) else listOf())
    }

    fun startService(): ServiceController<BluetoothNearbyService> = Robolectric.buildService(
        BluetoothNearbyService::class.java, Intent(BluetoothAPI.START_FOREGROUND_ACTION)
    ).create().startCommand(0, 1).also { settle() }

    /** A colleague's advertisement as the radio reports it: iOS sends the code as its name, Android as manufacturer data. */
    fun scanResult(code: String, rssi: Int, ios: Boolean = false): ScanResult {
        val uuid = UUID.fromString(BluetoothNearbyService.SERVICE_UUID)
        val uuidBytes = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()
        val payload = if (ios) byteArrayOf(0x09) + code.toByteArray() else byteArrayOf(0xFF.toByte(), 1, 0) + code.toByteArray()
        val bytes = byteArrayOf(2, 1, 6, 17, 7) + uuidBytes + byteArrayOf(payload.size.toByte()) + payload
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:%02X".format(code.hashCode() and 0xFF))
        return ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi, 0L)
    }

    fun settle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Room and the network answer on other threads: idles the main looper until [done]. */
    fun waitUntil(done: () -> Boolean) {
        repeat(250) {
            settle()
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }
}
