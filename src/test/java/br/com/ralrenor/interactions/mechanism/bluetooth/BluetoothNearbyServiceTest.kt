/*
 * Drives the monitoring service through Robolectric shadows of the Bluetooth adapter and of the
 * power, notification and activity managers, with the shared Monitor helpers supplying the login,
 * the radio state, fake scan results and main-looper idling. The tests cover the home toggle
 * starting and stopping the foreground service, advertising the user's code and turning strong
 * scan results into stored contacts, the long-contact notification, the ten-minute log upload, the
 * wake lock held while the screen is off, the restart after five quiet minutes, and switching a
 * radio back on. Time only moves when settle advances the main looper, so each timer effect is
 * asserted after an explicit settle.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.local.dataSource.BluetoothLocalDataSource
import br.com.ralrenor.interactions.data.local.dataSource.LogLocalDataSource
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.data.repository.interaction.InteractionRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.app
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.koin
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.logIn
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.radio
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.scanResult
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.serviceRunning
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.settle
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.startService
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.waitUntil
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPowerManager

class BluetoothNearbyServiceTest : AppTest() {

    /**
     * Reads at most 100 stored device log entries from the local data source.
     */
    private fun logs() = koin().get<LogLocalDataSource>().getEventsInRange(100)

    /**
     * Collects the title of every notification posted so far, as read from the shadow notification
     * manager.
     */
    private fun titles() = shadowOf(app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Test
    fun toggleStartsTheServiceWithItsLogAndStopwatchAndStopsItWithTheElapsedTime() {
        logIn()
        radio()
        // AUTO_TIME is set to 1, meaning the clock follows network time, before the home screen is
        // built.
        Settings.Global.putInt(app().contentResolver, Settings.Global.AUTO_TIME, 1)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle()
        // Any dialog the home screen shows on start-up is dismissed so it cannot stand between the
        // test and the toggle; the ?. lets this step pass when no dialog is shown.
        ShadowDialog.getLatestDialog()?.dismiss()
        val toggle = home.findViewById<View>(R.id.home_toggle_service)

        toggle.performClick()
        settle()
        val started = shadowOf(app()).nextStartedService
        assertEquals(BluetoothNearbyService::class.java.name, started.component?.className)
        assertEquals(BluetoothAPI.START_FOREGROUND_ACTION, started.action)
        // Starting the service writes exactly one log entry, with action 1.
        assertEquals(listOf(1), logs().map { it.logAction })
        // Robolectric does not really run the service, so the activity manager is told it runs
        // before the chronometer is checked.
        serviceRunning(true)
        // The chronometer has to move away from 00:00:00, which needs the looper idling that
        // waitUntil does in 100 ms steps.
        waitUntil { home.findViewById<TextView>(R.id.chronometer).text != "00:00:00" }

        toggle.performClick()
        settle()
        assertEquals(BluetoothNearbyService::class.java.name, shadowOf(app()).nextStoppedService.component?.className)
        // Stopping clears the stored start date, and the closing dialog reports the elapsed time,
        // which contains 00:00 for a run this short.
        assertNull(koin().get<LoginRepository>().getStartServiceControlDate())
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_message).text.toString()
        assertTrue(message, message.contains("00:00"))
    }

    @Test
    fun nearbyColleaguesBecomeContactsAndAdvertisingCarriesTheUserCode() {
        logIn()
        val adapter = radio()
        // startService sends the start action and settles the looper, so advertising and scanning
        // are already set up when the assertions run.
        val service = startService().get()

        assertEquals("Monitoramento ativado", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT))
        val advertised = shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData
        assertEquals(BluetoothNearbyService.SERVICE_UUID, advertised.serviceUuids.single().toString())
        // Manufacturer id 1 carries the user's code as plain bytes.
        assertEquals("BRU10002", String(advertised.manufacturerSpecificData[1]))

        val scan = shadowOf(adapter.bluetoothLeScanner).activeScans.single()
        // The scan runs in low-latency mode.
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scan.scanSettings()!!.scanMode)
        val callback = scan.scanCallback()!!
        // There are three peers: an Android device at -65 dBm, an iOS device at -70 dBm that
        // reports its code as the device name, and a third at -85 dBm.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult("ANA10001", -65))
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult("CAR20001", -70, ios = true))
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult("FAR00001", -85))
        // Ten seconds of looper time let the scan window run out; the empty activeScans assertion
        // below shows the scan has stopped by then.
        settle(10_000)

        // -65 and -70 dBm against -59 dBm at one metre; the one 20 m away is not a contact.
        val stored = koin().get<BluetoothLocalDataSource>().getEventsInRange(100)
        // Only the two nearer peers are stored, in the order they were scanned, both in the local
        // table and in LoginRepository's event list.
        assertEquals(listOf("ANA10001", "CAR20001"), stored.map { it.userId })
        // Rounded to three decimals, the expected distances follow 10^((-59 - rssi)/20): -65 gives
        // 10^0.3 = 1.995 and -70 gives 10^0.55 = 3.548, while -85 gives about 19.95.
        assertEquals(listOf(1.995, 3.548), stored.map { Math.round(it.distance!! * 1000) / 1000.0 })
        assertEquals(listOf("ANA10001", "CAR20001"), koin().get<LoginRepository>().getBluetoothEventList().map { it.userId })
        assertTrue(shadowOf(adapter.bluetoothLeScanner).activeScans.isEmpty())
    }

    @Test
    fun repeatedCloseContactsRaiseTheWarning() {
        logIn()
        val adapter = radio()
        // Both colleagues were already close twelve minutes ago.
        val before = Date(System.currentTimeMillis() - 12 * 60_000).toFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        // Seeding earlier 1.0 m events for both peers makes the new readings repeat contacts
        // rather than first ones.
        koin().get<InteractionRepository>().saveEvents(listOf("ANA10001", "CAR20001").map {
            BluetoothEvent(userId = it, operationAt = before, distance = 1.0)
        })
        startService()
        // single() requires exactly one registered scan callback.
        val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()

        // -59 dBm equals the one-metre reference, so each reading works out to 1 m.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult("ANA10001", -59))
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult("CAR20001", -59))
        settle(10_000)

        // On failure, the assertion message lists every title posted.
        assertTrue(titles().toString(), titles().contains("Contato prolongado"))
    }

    @Test
    fun everyTenMinutesTheServiceLogsItsTimeAndUploadsTheLogs() {
        logIn()
        radio()
        startService()

        // 600 000 ms of looper time is ten minutes.
        settle(600_000)
        // The upload runs on another thread, so the test polls until an entry with action 2
        // reaches the Backend.
        waitUntil { Backend.deviceLogs.any { it["logAction"] == "2" } }
        val endScan = Backend.deviceLogs.single { it["logAction"] == "2" }
        // The counter arrives as a string; 600 equals the ten elapsed minutes counted in seconds.
        assertEquals("600", endScan["counter"])
        // The local log table empties once the upload has gone through.
        waitUntil { logs().isEmpty() }
    }

    @Test
    fun withTheScreenOffTheServiceHoldsOneWakeLockUntilItStops() {
        logIn()
        radio()
        // The screen is made non-interactive before the service starts, which is the condition
        // under which the lock is taken.
        shadowOf(app().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        val service = startService()
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)

        // A second start command must reuse the held lock rather than take another, so the latest
        // lock stays the same object.
        service.startCommand(0, 2)
        assertSame(lock, ShadowPowerManager.getLatestWakeLock())
        // A stop command releases the lock.
        service.withIntent(Intent(BluetoothAPI.STOP_FOREGROUND_ACTION)).startCommand(0, 3)
        assertFalse(lock.isHeld)
    }

    @Test
    fun fiveMinutesWithoutContactsRestartTheService() {
        logIn()
        radio()
        startService()

        // 300 000 ms is five minutes with no scan results delivered.
        settle(300_000)
        // Drains every recorded started-service intent; generateSequence stops at the first null.
        val started = generateSequence { shadowOf(app()).nextStartedService }.map { it.action }.toList()
        // Only the suffix of the action is matched.
        assertTrue(started.toString(), started.any { it?.endsWith("action.RESTART_FOREGROUND") == true })
    }

    @Test
    fun bluetoothSwitchedOffWhileMonitoringIsSwitchedBackOn() {
        // This test starts with the radio off and, unlike the others here, with no login.
        val adapter = radio(on = false)
        val off = Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)

        // The first STATE_OFF broadcast arrives while the activity manager lists no running
        // service, so the radio stays off.
        app().sendBroadcast(off)
        settle()
        assertFalse(adapter.isEnabled)

        serviceRunning(true)
        app().sendBroadcast(off)
        settle()
        // Once the service is listed as running, the same broadcast turns the adapter back on.
        assertTrue(adapter.isEnabled)
    }
}
