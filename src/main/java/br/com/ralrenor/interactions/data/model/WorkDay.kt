/*
 * Holds one day's working schedule and builds the default week. buildWorkDaysList makes seven
 * WorkDay entries, each keyed by its Calendar day constant and a string resource for its name.
 * Their start and end times come from two helpers that keep today's date and set the time to
 * 08:00:00 or 18:00:00.
 */
package br.com.ralrenor.interactions.data.model

import br.com.ralrenor.interactions.R
import java.io.Serializable
import java.util.Calendar
import java.util.Date

data class WorkDay(
    var dayId: Int,
    var day: Int,
    var startHour: Date,
    var endHour: Date,
    var isEnabled: Boolean = false,
    var alarmId: Int? = null
) : Serializable

/**
 * Monday through Saturday start enabled and Sunday disabled. Each alarmId equals its dayId under
 * Calendar numbering, e.g. Sunday 1 and Monday 2.
 */
fun buildWorkDaysList(): MutableList<WorkDay> {
    val monday = WorkDay(
        Calendar.MONDAY,
        R.string.monday,
        getWorkStartHourDefault(),
        getWorkFinishHourDefault(),
        true,
        2
    )
    val tuesday = WorkDay(
        Calendar.TUESDAY,
        R.string.tuesday,
        getWorkStartHourDefault(),
        getWorkFinishHourDefault(),
        true,
        3
    )
    val wednesday = WorkDay(
        Calendar.WEDNESDAY,
        R.string.wednesday,
        getWorkStartHourDefault(),
        getWorkFinishHourDefault(),
        true,
        4
    )
    val thursday = WorkDay(
        Calendar.THURSDAY,
        R.string.thursday,
        getWorkStartHourDefault(),
        getWorkFinishHourDefault(),
        true,
        5
    )
    val friday = WorkDay(
        Calendar.FRIDAY,
        R.string.friday,
        getWorkStartHourDefault(),
        getWorkFinishHourDefault(),
        true,
        6
    )
    val saturday = WorkDay(
        Calendar.SATURDAY,
        R.string.saturday,
        getWorkStartHourDefault(),
        getWorkFinishHourDefault(),
        true,
        7
    )
    //Sunday
    val sunday = WorkDay(
        Calendar.SUNDAY,
        R.string.sunday,
        getWorkStartHourDefault(),
        getWorkFinishHourDefault(),
        false,
        1
    )

    // The list puts Sunday last even though its dayId and alarmId are the lowest.
    return mutableListOf(monday, tuesday, wednesday, thursday, friday, saturday, sunday)
}

fun getWorkStartHourDefault(): Date {
    val calendar: Calendar = Calendar.getInstance()
    calendar.time = Date()
    // Only hour, minute and second are set, so the date and milliseconds stay those of the current
    // moment.
    calendar.set(Calendar.HOUR_OF_DAY, 8)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    return calendar.time
}

fun getWorkFinishHourDefault(): Date {
    val calendar: Calendar = Calendar.getInstance()
    calendar.time = Date()
    calendar.set(Calendar.HOUR_OF_DAY, 18)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    return calendar.time
}
