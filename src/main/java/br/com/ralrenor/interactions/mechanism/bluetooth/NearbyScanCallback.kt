package br.com.ralrenor.interactions.mechanism.bluetooth

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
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
        Log.i(BluetoothNearbyService.TAG, "Scan results ${result?.toString()}")

        service.hadInteractionsInTenMinutes = true

        if (service.powerManager?.isInteractive == false && !service.sentScanWithScreenOff) {
            service.analyticsUtil.logScanWithScreenOff()
            service.sentScanWithScreenOff = true
        }

        val uuid = result?.scanRecord?.serviceUuids?.first()?.toString()
        safeLet(uuid, result?.rssi) { it, rssi ->
            // Only close devices advertising our service are recorded
            if (rssi.toDistance() < 10) {
                if (it == BluetoothNearbyService.SERVICE_UUID) {
                    // iOS devices advertise their id as the device name, Android ones as manufacturer data
                    val name = result?.scanRecord?.deviceName
                    if (name != null && rssi != 0) {
                        val last_interaction = Date().toFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        val distance = rssi.toDistance()
                        val event = BluetoothEvent(
                            userId = name,
                            operationAt = last_interaction,
                            distance = distance,
                            rssi = rssi,
                            deviceType = "iOS"
                        )
                        service.addToList(event)
                    } else {
                        val data = result?.scanRecord?.manufacturerSpecificData
                        if (data != null && rssi != 0) {
                            result?.scanRecord?.getManufacturerSpecificData(1)?.let { info ->
                                val deviceId = String(info)
                                val last_interaction = Date().toFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                                val distance = rssi.toDistance()
                                val event = BluetoothEvent(
                                    userId = deviceId,
                                    operationAt = last_interaction,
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

    override fun onBatchScanResults(results: MutableList<ScanResult>?) {
        Log.i(BluetoothNearbyService.TAG, "Discovery batch: ${results?.size}")
    }
}
