/*
 * Failure handler of the sync work. It logs, ignores the exception and restarts the sync timer so
 * syncing continues after a failure.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.util.Log
import br.com.ralrenor.interactions.data.repository.MBLabsException

internal class SyncTimerOnFinishError(
    private val timer: SyncCountDownTimer
) : (MBLabsException) -> Unit {
    override fun invoke(exception: MBLabsException) {
        Log.e(BluetoothNearbyService.TAG, "error on sync")
        timer.service.restartSyncTimer()
    }
}
