/*
 * Job service that syncs events and logs in two parallel background coroutines and schedules its
 * own next run. It reports completion to the job scheduler only after both syncs have ended. The
 * interval comes from the stored user's config, with a default used when that is missing.
 */
package br.com.ralrenor.interactions.mechanism.job

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.mechanism.AppUtils
import br.com.ralrenor.interactions.mechanism.DEFAULT_SYNC_LOGS_INTERVAL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class SyncJobLogs : JobService(), KoinComponent {

    companion object {
        private val TAG = SyncJobLogs::class.java.simpleName
    }

    private val eventsRepository: EventsRepository by inject()
    private val sessionDataSource: SessionDataSource by inject()

    /**
     * Returning true asks the scheduler to reschedule the job if the system stops it early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        Log.d(TAG, "Operations Job Stop")
        return true
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(TAG, "Operations Job Start")

        // Both syncs run in GlobalScope; the job is finished once both have ended.
        val events = syncEvents()

        val logs = syncLogs()

        // syncTime is taken as seconds and converted to milliseconds, so 300 becomes 300000. A
        // missing user, config or syncTime falls back to the default interval in minutes,
        // converted to milliseconds.
        var nextSyncTime = sessionDataSource.getUser()?.config?.syncTime
            ?.toLong()?.times(1000) ?: TimeUnit.MINUTES.toMillis(DEFAULT_SYNC_LOGS_INTERVAL)

        // The next run is scheduled right away, before the current syncs have finished.
        AppUtils.scheduleLogsJob(
            applicationContext, nextSyncTime, nextSyncTime + 1000
        )

        GlobalScope.launch {
            events.join()
            logs.join()
            // Passing false asks for no retry; sync errors are caught, so a failed sync never
            // triggers one.
            jobFinished(params, false)
        }

        // True keeps the job marked as running until jobFinished above.
        return true
    }

    private fun syncLogs() =
        GlobalScope.launch {
            // Catching the exception keeps the coroutine from failing, so the join above still
            // completes and the job is finished.
            try {
                eventsRepository.syncLogs()
            } catch (e: Exception) {
                // Ignore failures
            }
        }

    private fun syncEvents() =
        GlobalScope.launch {
            try {
                eventsRepository.syncEvents()
            } catch (e: Exception) {
                // Ignore failures
            }
        }
}
