/*
 * When invoked with true and the adapter is on, starts one LE scan filtered to the service UUID
 * and schedules its end after the service's scan window. At the end, the scan is stopped and the
 * collected events are saved to three repositories. The user is then warned by sound and
 * notification when the interaction repository asks for it. Otherwise, it reports a Bluetooth
 * error to analytics.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.audio.SoundManager
import java.util.UUID

internal class ScanStarter(private val service: BluetoothNearbyService) : (Boolean) -> Unit {
    override fun invoke(isEnabled: Boolean) {
        if (isEnabled && isBluetoothEnabled()) {
            // Reset so that NearbyScanCallback reports at most one screen-off result per scan
            // window.
            service.sentScanWithScreenOff = false
            val scanFilters: List<ScanFilter> = listOf(
                ScanFilter.Builder().setServiceUuid(
                    ParcelUuid(UUID.fromString(BluetoothNearbyService.SERVICE_UUID))
                ).build()
            )
            val scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()

            // The scanner is fetched once and kept on the service.
            if (service.bluetoothLeScanner == null) {
                service.bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
            }

            service.bluetoothLeScanner?.startScan(
                scanFilters,
                scanSettings,
                service.scanCallback
            )
            // Stop scanning after the scan window and persist what was found
            service.handler.postDelayed({
                service.stopScan()
                // An empty window saves nothing and never warns.
                if (service.lastScanList.isNotEmpty()) {
                    service.eventsRepository.saveEvents(service.lastScanList)
                    service.interactionRepository.saveEvents(service.lastScanList)
                    service.loginRepository.saveBluetoothEvent(service.lastScanList)
                    // Replaced rather than cleared, so the list just handed to the repositories is
                    // not emptied.
                    service.lastScanList = ArrayList()

                    if (service.interactionRepository.shouldWarnUser()) {
                        SoundManager.startPlay(R.raw.close)
                        service.showNotification()
                    }
                }
            }, service.getScanWindow())
        } else {
            service.analyticsUtil.logErrorTurnBluetoothOn(
                "An error occur trying to enable the bluetooth"
            )
        }
    }
}
