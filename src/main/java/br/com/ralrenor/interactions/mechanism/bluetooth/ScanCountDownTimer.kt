/*
 * Counts down one scan cycle. When it finishes, it runs the sleep-mode check, starts a new scan
 * and restarts itself through the service, so scans keep repeating. Ticks are only logged.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.os.CountDownTimer
import android.util.Log

internal class ScanCountDownTimer(
    private val service: BluetoothNearbyService,
    private val syncScan: Long,
    time: Long,
    interval: Long
) : CountDownTimer(time, interval) {

    override fun onTick(millisUntilFinished: Long) {
        Log.d(BluetoothNearbyService.TAG, "scanTimerTick")
    }

    override fun onFinish() {
        Log.d(BluetoothNearbyService.TAG, "scanTimerFinish")
        service.handleSleepMode()
        service.startScan()
        service.restartScanTimer()
    }
}
