/*
 * Sync work run when the sync timer finishes. It saves an END_SCAN device log stamped with the
 * current time, then syncs the logs and restarts the sync timer.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction
import br.com.ralrenor.interactions.data.remote.model.DeviceLogType
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT_TIMEZONE
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import java.util.Date
import java.util.concurrent.TimeUnit

internal class SyncTimerOnFinish(
    private val timer: SyncCountDownTimer
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The counter is 600, which is ten minutes in seconds, for every log written here.
        timer.service.eventsRepository.saveLog(
            DeviceLogAction(
                logAction = DeviceLogType.END_SCAN.value,
                actionAt = Date().toFormat(DATE_SERVER_FORMAT_TIMEZONE),
                counter = TimeUnit.MINUTES.toSeconds(10).toInt()
            )
        )
        timer.service.eventsRepository.syncLogs(false)

        timer.service.restartSyncTimer()
    }
}
