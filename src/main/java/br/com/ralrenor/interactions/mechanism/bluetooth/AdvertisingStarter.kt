/*
 * Starts Bluetooth LE advertising of the signed-in user's code when invoked with true, so that
 * devices scanning for the service UUID can find this one. When invoked with false, it only
 * reports to analytics that Bluetooth could not be turned on. It reads the user from the service's
 * session data source and keeps the advertise callback on the service. The service's advertiser is
 * taken from the default adapter on first use and reused after that.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.os.ParcelUuid
import android.util.Log
import java.util.UUID

internal class AdvertisingStarter(private val service: BluetoothNearbyService) : (Boolean) -> Unit {
    override fun invoke(isEnabled: Boolean) {
        if (isEnabled) {
            // Nothing is advertised, and nothing is logged, when there is no user or the user has
            // no code.
            service.sessionDataSource.getUser()?.code?.let { code ->
                val settings = AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .setConnectable(false)
                    .build()

                val parcelUuid = ParcelUuid(UUID.fromString(BluetoothNearbyService.SERVICE_UUID))
                // The first 8 characters of the user code are sent as manufacturer data
                val codeAsBytes = code.take(8).toByteArray()

                // The device name is left out. Manufacturer id 1 is the same id NearbyScanCallback
                // reads back with getManufacturerSpecificData(1), which is how it recognises
                // Android senders.
                val data = AdvertiseData.Builder()
                    .setIncludeDeviceName(false)
                    .addServiceUuid(parcelUuid)
                    .addManufacturerData(1, codeAsBytes)
                    .build()

                // The callback only logs. A start failure is also reported to analytics with its
                // error code, and no retry is made.
                service.advertisingCallback = object : AdvertiseCallback() {
                    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
                        Log.i(BluetoothNearbyService.TAG, "Advertising onStartSuccess")
                        super.onStartSuccess(settingsInEffect)
                    }

                    override fun onStartFailure(errorCode: Int) {
                        Log.e(BluetoothNearbyService.TAG, "Advertising onStartFailure: $errorCode")
                        service.analyticsUtil.logErrorBluetoothAdvertise("Advertising onStartFailure with error code $errorCode")
                        super.onStartFailure(errorCode)
                    }
                }

                // The advertiser is looked up once and kept on the service. If the adapter gives
                // no LE advertiser, it stays null and the safe call below skips starting.
                if (service.advertiser == null) {
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    service.advertiser = bluetoothAdapter.bluetoothLeAdvertiser
                }

                service.advertiser?.startAdvertising(
                    settings,
                    data,
                    service.advertisingCallback
                )
            }
        } else {
            service.analyticsUtil.logErrorTurnBluetoothOn("An error occur trying to enable the bluetooth")
        }
    }
}
