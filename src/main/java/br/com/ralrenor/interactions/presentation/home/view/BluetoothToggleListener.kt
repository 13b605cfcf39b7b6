/*
 * Toggles Bluetooth scanning from one button. If BluetoothAPI reports running, it stops the
 * service, shows the stop and rate dialogs, records END_SCAN, drops the interactions table and
 * switches the toggle off. Otherwise it first requires automatic time, then enables Bluetooth
 * asynchronously behind a loader, starts scanning and records START_SCAN.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.bluetooth.BluetoothAdapter
import android.provider.Settings
import android.view.View
import android.widget.Toast
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.DeviceLogType
import br.com.ralrenor.interactions.mechanism.bluetooth.enableBluetoothWithDelay

internal class BluetoothToggleListener(
    private val fragment: HomeFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.bluetoothAPI.isRunning()) {
            fragment.bluetoothAPI.stop()
            fragment.showStopServiceDialog(fragment.presenter.getFormattedServiceTimeElapsed())
            fragment.getAppRateManager().showQuestionRateDialog(fragment.presenter.getTimeElapsed())
            fragment.presenter.setServiceStatus(DeviceLogType.END_SCAN)
            fragment.presenter.dropInteractionsTable()
            fragment.toggleOff()
        } else {
            // Scanning only starts when the system clock is set automatically
            val networkTimeEnabled: Int = Settings.Global.getInt(
                fragment.requireContext().contentResolver,
                Settings.Global.AUTO_TIME,
                0
            )
            // AUTO_TIME is 1 when the clock follows the network. The default of 0 makes a missing
            // setting count as manual, which shows the dialog instead.
            if (networkTimeEnabled == 1) {
                fragment.showLoader()
                // The callback runs later, so the loader stays visible until Bluetooth reports
                // whether it was enabled.
                enableBluetoothWithDelay { isEnabled ->
                    fragment.hideLoader()
                    val adapter = BluetoothAdapter.getDefaultAdapter()
                    if (isEnabled) {
                        // A null advertiser means the adapter cannot advertise over BLE. That case
                        // is only logged, and scanning still starts.
                        if (adapter.bluetoothLeAdvertiser == null) {
                            fragment.presenter.logEvent()
                        }
                        fragment.bluetoothAPI.start()
                        fragment.presenter.setServiceStatus(DeviceLogType.START_SCAN)
                        fragment.toggleOn()
                    } else {
                        Toast.makeText(
                            fragment.context,
                            fragment.getString(R.string.enable_bluetooth_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } else {
                fragment.showTimeNotAutomaticDialog()
            }
        }
    }
}
