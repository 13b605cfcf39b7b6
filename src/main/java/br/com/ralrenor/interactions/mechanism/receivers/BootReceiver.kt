/*
 * On boot completion, picks a logs-sync interval from the stored user's config, schedules the logs
 * job only when it is not already running, then reschedules alarms; the Koin lookups happen lazily
 * inside onReceive.
 */
package br.com.ralrenor.interactions.mechanism.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.mechanism.AppUtils
import br.com.ralrenor.interactions.mechanism.DEFAULT_SYNC_LOGS_INTERVAL
import br.com.ralrenor.interactions.mechanism.alarm.AlarmUtils
import java.util.concurrent.TimeUnit
import org.koin.core.KoinComponent
import org.koin.core.get

class BootReceiver : BroadcastReceiver(), KoinComponent {

    // Resolved on first use: Koin 2.0's inject() reads the Koin context when the receiver is
    // constructed, which can come before AppApplication has started Koin.
    private val alarmUtils: AlarmUtils by lazy { get<AlarmUtils>() }
    private val sessionDataSource: SessionDataSource by lazy { get<SessionDataSource>() }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            val user = sessionDataSource.getUser()
            // syncTime is read as seconds, so 300 becomes 300000 ms; a missing user, config or
            // syncTime falls back to DEFAULT_SYNC_LOGS_INTERVAL minutes.
            val syncDurationMillis = user?.config?.syncTime?.toLong()
                ?.let { it * 1000 } ?: TimeUnit.MINUTES.toMillis(DEFAULT_SYNC_LOGS_INTERVAL)
            if (!AppUtils.isJobServiceOn(context)) {
                // The second value is one second past the first, for example 300000 and 301000 ms.
                AppUtils.scheduleLogsJob(context, syncDurationMillis, syncDurationMillis + 1000)
            }
            alarmUtils.rescheduleAlarms()
        }
    }
}
