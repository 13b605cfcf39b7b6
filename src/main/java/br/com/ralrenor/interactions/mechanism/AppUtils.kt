package br.com.ralrenor.interactions.mechanism

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import br.com.ralrenor.interactions.mechanism.job.SyncJobLogs
import java.util.Locale

object AppUtils {

    private const val SYNC_LOGS_JOB_ID = 1

    /**
     * The device language as a language tag (e.g. pt-BR), for the Accept-Language header.
     */
    fun getLocale(): String = Locale.getDefault().toLanguageTag()

    /**
     * True while the logs sync job is scheduled.
     */
    fun isJobServiceOn(context: Context?): Boolean =
        context?.jobScheduler()?.allPendingJobs?.any { it.id == SYNC_LOGS_JOB_ID } ?: false

    /**
     * Schedules SyncJobLogs to run once between the two delays (ms), replacing any earlier schedule.
     */
    fun scheduleLogsJob(context: Context?, minLatencyMillis: Long, overrideDeadlineMillis: Long) {
        context ?: return
        val jobInfo = JobInfo.Builder(SYNC_LOGS_JOB_ID, ComponentName(context, SyncJobLogs::class.java))
            .setMinimumLatency(minLatencyMillis)
            .setOverrideDeadline(overrideDeadlineMillis)
            .build()
        context.jobScheduler()?.schedule(jobInfo)
    }

    fun cancelJob(context: Context?) {
        context?.jobScheduler()?.cancel(SYNC_LOGS_JOB_ID)
    }

    /**
     * Hides the soft keyboard shown for the view.
     */
    fun hideKey(view: View?, activity: Activity?) {
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun Context.jobScheduler() =
        getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
}
