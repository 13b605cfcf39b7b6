/*
 * Receives the results of the service's LE scan and turns each close device that advertises the
 * service UUID into a BluetoothEvent on the service's list, which ScanStarter saves when the scan
 * window ends. Every result marks the service as having had interactions since the last check. The
 * first result seen with the screen off in a scan window is reported to analytics once, and
 * ScanStarter resets that flag when it starts each scan. Scan failures are logged and reported.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT_TIMEZONE
import br.com.ralrenor.interactions.mechanism.extensions.safeLet
import br.com.ralrenor.interactions.mechanism.extensions.toDistance
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import java.util.Date

class NearbyScanCallback(private val service: BluetoothNearbyService) : ScanCallback() {

    override fun onScanFailed(errorCode: Int) {
        Log.e(BluetoothNearbyService.TAG, "Discovery onScanFailed: $errorCode")
        val message = "Discovery onScanFailed with error code $errorCode"
        service.analyticsUtil.logErrorBluetoothScan(message)
    }

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        Log.i(BluetoothNearbyService.TAG, "Scan results $result")

        service.hadInteractionsSinceLastCheck = true

        // When powerManager is null, the comparison with false fails, so that case is not
        // reported.
        if (service.powerManager?.isInteractive == false && !service.sentScanWithScreenOff) {
            service.analyticsUtil.logScanWithScreenOff()
            service.sentScanWithScreenOff = true
        }

        // Only the first advertised service UUID is compared with SERVICE_UUID.
        val uuid = result?.scanRecord?.serviceUuids?.first()?.toString()
        // The event is recorded only when the estimated distance is under 10. For example, an rssi
        // equal to TX_POWER gives 10^0 = 1, which passes.
        safeLet(uuid, result?.rssi) { serviceUuid, rssi ->
            // Only close devices advertising our service are recorded
            if (rssi.toDistance() < 10) {
                if (serviceUuid == BluetoothNearbyService.SERVICE_UUID) {
                    // iOS devices advertise their id as the device name, Android ones as manufacturer data
                    val name = result?.scanRecord?.deviceName
                    // A device name marks an iOS sender, and the name is taken as its user id. A
                    // reading of exactly 0 is skipped in both branches.
                    if (name != null && rssi != 0) {
                        // Each event is stamped with the moment it was seen, in the server's
                        // time-zone pattern.
                        val lastInteraction = Date().toFormat(DATE_SERVER_FORMAT_TIMEZONE)
                        val distance = rssi.toDistance()
                        val event = BluetoothEvent(
                            userId = name,
                            operationAt = lastInteraction,
                            distance = distance,
                            rssi = rssi,
                            deviceType = "iOS"
                        )
                        service.addToList(event)
                    } else {
                        val data = result?.scanRecord?.manufacturerSpecificData
                        if (data != null && rssi != 0) {
                            // Manufacturer id 1 holds the code that AdvertisingStarter sends,
                            // decoded with the default charset. A result without that id adds
                            // nothing.
                            result?.scanRecord?.getManufacturerSpecificData(1)?.let { info ->
                                val deviceId = String(info)
                                val lastInteraction = Date().toFormat(DATE_SERVER_FORMAT_TIMEZONE)
                                val distance = rssi.toDistance()
                                val event = BluetoothEvent(
                                    userId = deviceId,
                                    operationAt = lastInteraction,
                                    distance = distance,
                                    rssi = rssi,
                                    deviceType = "Android"
                                )
                                service.addToList(event)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Batch results are only logged, and none of them is recorded.
     */
    override fun onBatchScanResults(results: MutableList<ScanResult>?) {
        Log.i(BluetoothNearbyService.TAG, "Discovery batch: ${results?.size}")
    }
}
