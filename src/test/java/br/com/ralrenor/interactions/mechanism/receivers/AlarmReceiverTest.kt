/*
 * Fires AlarmReceiver and BootReceiver directly and reads back what they scheduled from the shadow
 * AlarmManager and JobScheduler. For a logged user, a START alarm starts the monitoring service,
 * logs START_SCAN, posts the reminder and books the same weekday a week later at 08:00; with no
 * logged user it does nothing. A LOG_START alarm books the next day's LOG_START, and boot restores
 * START and END alarms for six weekdays plus the sync job. Alarms are told apart by the request
 * codes of their PendingIntents.
 */
package br.com.ralrenor.interactions.mechanism.receivers

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.local.dataSource.LogLocalDataSource
import br.com.ralrenor.interactions.data.model.AlarmType
import br.com.ralrenor.interactions.data.remote.model.DeviceLogType
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.mechanism.EXTRA_ALARM
import br.com.ralrenor.interactions.mechanism.alarm.AlarmUtils
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothNearbyService
import br.com.ralrenor.interactions.mechanism.job.SyncJobLogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

class AlarmReceiverTest : AppTest() {

    /**
     * A getter, so that each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Alarms set, by request code: START is the Calendar day, END the day times 10, LOG_START times 100. */
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java))
        .scheduledAlarms.associateBy { shadowOf(it.operation).requestCode }

    /**
     * Calls onReceive synchronously, passing the alarm type's value in EXTRA_ALARM, without going
     * through the alarm manager.
     */
    private fun fire(type: AlarmType) =
        AlarmReceiver().onReceive(app, Intent(app, AlarmReceiver::class.java).putExtra(EXTRA_ALARM, type.value))

    @Test
    fun startAlarmStartsMonitoringLogsAndReschedulesOnlyForALoggedUser() {
        fire(AlarmType.START)
        // With nobody logged in, the START alarm neither starts the service nor books any alarm.
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(alarms().isEmpty())

        logIn()
        fire(AlarmType.START)

        assertEquals(BluetoothNearbyService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // The service is listed as running before two seconds of looper time pass; the START_SCAN
        // log and the reminder notification are checked after that.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, BluetoothNearbyService::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val logs = GlobalContext.get().koin.get<LogLocalDataSource>().getEventsInRange(10)
        assertEquals(listOf(DeviceLogType.START_SCAN.value), logs.map { it.logAction })
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(app.getString(R.string.notification_reminder_message), shadowOf(notifications.single()).contentText)
        val today = Calendar.getInstance()
        // The expected trigger is seven days on at 08:00:00.000 local time. Run on a Wednesday,
        // for example, request code 4 (Calendar.WEDNESDAY) must hold the next Wednesday at 08:00.
        val nextWeek = (today.clone() as Calendar).apply {
            add(Calendar.DAY_OF_YEAR, 7)
            set(Calendar.HOUR_OF_DAY, 8)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        assertEquals(nextWeek.timeInMillis, alarms().getValue(today[Calendar.DAY_OF_WEEK]).triggerAtTime)
    }

    @Test
    fun logStartAlarmBooksTomorrowsAtOnce() {
        logIn()
        fire(AlarmType.LOG_START)

        // This is tomorrow's weekday, which wraps: run on a Saturday (7), it gives Sunday (1) and
        // so request code 100.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }[Calendar.DAY_OF_WEEK]
        assertEquals(AlarmType.LOG_START.value, shadowOf(alarms().getValue(tomorrow * 100).operation).savedIntent.getIntExtra(EXTRA_ALARM, 0))
    }

    @Test
    fun bootReschedulesTheEnabledDaysAndTheSyncJob() {
        // Boot runs here with no login.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))

        // setAlarmToEndOfDay(LOG_START) is called after boot and adds the LOG_START entry that the
        // expected map includes.
        GlobalContext.get().koin.get<AlarmUtils>().setAlarmToEndOfDay(AlarmType.LOG_START)

        // Sunday is left out. Each of the six days gets START at its day number and END at ten
        // times it, so Monday (2) gives codes 2 and 20.
        val enabled = listOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }[Calendar.DAY_OF_WEEK]
        val types = enabled.associateWith { AlarmType.START } + enabled.associate { it * 10 to AlarmType.END } +
            (tomorrow * 100 to AlarmType.LOG_START)
        // Comparing whole maps means no alarms beyond these thirteen may be scheduled.
        assertEquals(types.mapValues { it.value.value }, alarms().mapValues { shadowOf(it.value.operation).savedIntent.getIntExtra(EXTRA_ALARM, 0) })
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(SyncJobLogs::class.java.name, job.service.className)
    }
}
