/*
 * Schedules and cancels exact wake-up broadcasts to AlarmReceiver at the start and end of each
 * work day from LoginRepository. Each alarm is a PendingIntent whose request code comes from a day
 * of week and the alarm type, and later calls use that code to replace or cancel it. updateAlarm
 * and rescheduleAlarms place the next weekly occurrence, rescheduleNextAlarm books the same slot a
 * week ahead, and setAlarmToEndOfDay books 00:30 tomorrow. Every one of them goes through
 * setAlarm.
 */
package br.com.ralrenor.interactions.mechanism.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import br.com.ralrenor.interactions.data.model.AlarmType
import br.com.ralrenor.interactions.data.model.WorkDay
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.EXTRA_ALARM
import br.com.ralrenor.interactions.mechanism.receivers.AlarmReceiver
import java.util.Calendar
import java.util.Date

class AlarmUtils(private val context: Context, private val loginRepository: LoginRepository) {

    /**
     * Every use goes through ?., so if the service is missing, scheduling and cancelling do
     * nothing.
     */
    private var alarmMgr: AlarmManager? = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
    private val TAG = AlarmUtils::class.java.simpleName

    /**
     * Request codes by DAY_OF_WEEK (1..7): START 1..7, END 10..70, LOG_START 100..700, so no two
     * alarms of a week share a PendingIntent.
     */
    private fun setAlarm(calendar: Calendar, type: AlarmType) {
        // Request code derived from the day of week and the alarm type
        val alarmId = when(type) {
            AlarmType.START -> calendar.get(Calendar.DAY_OF_WEEK)
            AlarmType.END -> (calendar.get(Calendar.DAY_OF_WEEK) * END_ALARM_ID)
            AlarmType.LOG_START -> (calendar.get(Calendar.DAY_OF_WEEK) * LOG_START_ALARM_ID)
        }

        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra(EXTRA_ALARM, type.value)

        // PendingIntent matching ignores extras, so only the request code keeps alarms apart.
        // Reusing a code replaces the extra, and AlarmManager replaces the earlier trigger for
        // that intent.
        val alarmIntent = PendingIntent.getBroadcast(
            context,
            alarmId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // API 23+ uses the variant that still fires while the device is idle in Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr?.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                alarmIntent
            )
        } else {
            alarmMgr?.setExact(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                alarmIntent
            )
        }

        Log.d(TAG, "Set ${type.name} alarm id $alarmId with date ${calendar.time}")
    }

    /**
     * Cancels only START (id) and END (id × 10). For example, dayId 3 cancels 3 and 30. LOG_START
     * alarms (id × 100) stay scheduled.
     */
    fun cancelAlarm(alarmId: Int) {
        cancelAlarmById(alarmId)

        val endAlarmId = alarmId * END_ALARM_ID
        cancelAlarmById(endAlarmId)

        Log.d(TAG, "Canceled START alarm id $alarmId and END alarm id $endAlarmId ")
    }

    private fun cancelAlarmById(alarmId: Int) {
        val intent = Intent(context, AlarmReceiver::class.java)
        // A bare intent with the same component and request code matches the stored alarm, because
        // extras play no part in matching.
        val pendingIntent = PendingIntent.getBroadcast(context,
            alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        if (pendingIntent != null && alarmMgr != null) {
            alarmMgr?.cancel(pendingIntent)
        }
    }

    fun cancelAlarms() {
        loginRepository.getWorkDayList().forEach { day ->
            this.cancelAlarm(day.dayId)
        }
    }

    /**
     * Disabled days are skipped, not cancelled.
     */
    fun rescheduleAlarms() {
        loginRepository.getWorkDayList().forEach { day ->
            if(day.isEnabled) {
                Log.d(TAG, "Schedule alarm with day ${day.dayId}")
                this.updateAlarm(day)
            }
        }
    }

    private fun alarmExists(alarmId: Int): Boolean {
        val intent = Intent(context, AlarmReceiver::class.java)
        // FLAG_NO_CREATE returns null instead of creating an intent, so a non-null result means
        // one with this code exists.
        return PendingIntent.getBroadcast(context,
            alarmId,
            intent,
            PendingIntent.FLAG_NO_CREATE) != null
    }

    fun updateAlarm(workDay: WorkDay) {
        val startAlarmCalendar = updateAlarmByShift(workDay, workDay.startHour)
        setAlarm(startAlarmCalendar, AlarmType.START)

        val endAlarmCalendar = updateAlarmByShift(workDay, workDay.endHour)
        setAlarm(endAlarmCalendar, AlarmType.END)
    }

    /**
     * Keeps only the hour and minute of the stored Date and puts them on day dayId of the current
     * week. For example, on Wednesday at 10:00, Monday at 08:00 is already past and moves to next
     * Monday. Friday at 08:00 stays this week.
     */
    private fun updateAlarmByShift(workDay: WorkDay, hour: Date): Calendar {
        val currentTime = Calendar.getInstance()
        currentTime.timeInMillis = System.currentTimeMillis()
        currentTime.set(Calendar.SECOND, 0)
        currentTime.set(Calendar.MILLISECOND, 0)

        val localDateTime = Calendar.getInstance()
        localDateTime.time = hour
        localDateTime.set(Calendar.SECOND, 0)
        localDateTime.set(Calendar.MILLISECOND, 0)

        val dateTime = Calendar.getInstance()
        dateTime.timeInMillis = System.currentTimeMillis()
        dateTime.set(Calendar.DAY_OF_WEEK,workDay.dayId)
        dateTime.set(Calendar.HOUR_OF_DAY, localDateTime.get(Calendar.HOUR_OF_DAY))
        dateTime.set(Calendar.MINUTE, localDateTime.get(Calendar.MINUTE))
        dateTime.set(Calendar.SECOND,0)
        dateTime.set(Calendar.MILLISECOND,0)

        // Both sides have seconds zeroed and the test is strict, so a time in the current minute
        // is kept and fires almost at once.
        if (dateTime.timeInMillis < currentTime.timeInMillis) {
            dateTime.add(Calendar.DAY_OF_YEAR, 7)
        }

        return dateTime
    }

    fun rescheduleNextAlarm(type: AlarmType) {
        // Reads today's day of week, so this only finds the right slot on the day the alarm fires.
        // If no work day matches, nothing is scheduled, and isEnabled is not checked.
        val currentDayId = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        val day = loginRepository.getWorkDayList().find {
            it.dayId == currentDayId
        }
        if(day != null) {
            val calendar = getRescheduledAlarmCalendar(day, if(type == AlarmType.START) day.startHour else day.endHour)
            setAlarm(calendar, type)
        }
    }

    private fun getRescheduledAlarmCalendar(workDay: WorkDay, hour: Date): Calendar {
        val localDateTime = Calendar.getInstance()
        localDateTime.time = hour
        localDateTime.set(Calendar.SECOND, 0)
        localDateTime.set(Calendar.MILLISECOND, 0)

        val dateTime = Calendar.getInstance()
        dateTime.timeInMillis = System.currentTimeMillis()
        dateTime.set(Calendar.DAY_OF_WEEK,workDay.dayId)
        dateTime.set(Calendar.HOUR_OF_DAY, localDateTime.get(Calendar.HOUR_OF_DAY))
        dateTime.set(Calendar.MINUTE, localDateTime.get(Calendar.MINUTE))
        dateTime.set(Calendar.SECOND,0)
        dateTime.set(Calendar.MILLISECOND,0)
        // Always one week ahead, with no comparison to now. A Tuesday 08:00 slot handled on
        // Tuesday goes to next Tuesday 08:00.
        dateTime.add(Calendar.DAY_OF_YEAR, 7)

        return dateTime
    }

    /**
     * Milliseconds are not cleared. Called Tuesday at 15:20:10.123, it gives Wednesday at
     * 00:30:00.123. The request code then comes from Wednesday, so the call replaces Wednesday's
     * alarm of the same type.
     */
    fun setAlarmToEndOfDay(type: AlarmType) {

        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 30)
        calendar.set(Calendar.SECOND, 0)
        calendar.add(Calendar.DAY_OF_YEAR, 1)

        setAlarm(calendar, type)
    }


    companion object {
        private const val END_ALARM_ID = 10
        private const val LOG_START_ALARM_ID = 100
    }
}
