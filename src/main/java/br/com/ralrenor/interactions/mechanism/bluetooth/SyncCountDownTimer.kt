/*
 * When the countdown ends, runs SyncTimerOnFinish as a coroutine through the service, with
 * SyncTimerOnFinishError as its failure handler. Ticks are only logged.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.os.CountDownTimer
import android.util.Log

class SyncCountDownTimer internal constructor(
    internal val service: BluetoothNearbyService,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        Log.d(BluetoothNearbyService.TAG, "syncTimerFinish")
        service.onError(
            service.runCoroutine(SyncTimerOnFinish(this)),
            SyncTimerOnFinishError(this)
        )
        // Restarted here right away. Both handlers also call restartSyncTimer when the work ends.
        service.restartSyncTimer()
    }

    override fun onTick(millisUntilFinished: Long) {
        Log.d(BluetoothNearbyService.TAG, "syncTimerTick")
    }
}
