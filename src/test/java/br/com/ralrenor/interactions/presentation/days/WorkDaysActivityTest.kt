/*
 * Drives the work-days screen under Robolectric: a click on Monday's row opens the hours dialog,
 * hours are typed into it and saved, and then the test checks what the row shows, what the login
 * repository stores for Monday and which alarms the AlarmManager shadow holds. `savedMonday`,
 * `alarms` and `at` read that state back after each action. Each test opens its own activity.
 * `saveHours` needs a row click first, because it dereferences `timerPickerDialog` with `!!` and
 * that dialog only exists once a row has been clicked.
 */
package br.com.ralrenor.interactions.presentation.days

import android.app.AlarmManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.model.WorkDay
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.alarm.AlarmUtils
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.presentation.days.view.WorkDaysActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.TimeUnit

class WorkDaysActivityTest : AppTest() {

    /**
     * A getter rather than a stored value, so Koin is asked on every access and not once when the
     * test class is built.
     */
    private val loginRepository get() = GlobalContext.get().koin.get<LoginRepository>()

    /** Alarms set, by request code: START is the Calendar day, END the day times 10. */
    private fun alarms() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        .scheduledAlarms.associateBy { shadowOf(it.operation).requestCode }

    /**
     * Reads the repository on each call, so it reflects saves made after the activity opened.
     * `first` throws if no stored day has `dayId` `MONDAY`.
     */
    private fun savedMonday(): WorkDay = loginRepository.getWorkDayList().first { it.dayId == Calendar.MONDAY }

    /** The first row (Monday) as drawn now. */
    private fun WorkDaysActivity.monday(): View {
        // Advancing the looper a second runs posted work, such as the adapter refresh after a
        // save, before the row is read. `findViewHolderForAdapterPosition` returns null for a row
        // that is not laid out, and the `!!` then fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return findViewById<RecyclerView>(R.id.days_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
    }

    /**
     * `setup` takes the activity through create, start, post-create, resume and visible, so the
     * list is bound before the test touches it.
     */
    private fun open() = Robolectric.buildActivity(WorkDaysActivity::class.java).setup().get()

    private fun WorkDaysActivity.saveHours(start: String, end: String) {
        // Null until a row click has shown the dialog, so callers must click a row first.
        val dialog = timerPickerDialog!!
        // Hours are typed as four digits without a colon: "0730" means 07:30.
        dialog.findViewById<EditText>(R.id.enter_hour_picker).setText(start)
        dialog.findViewById<EditText>(R.id.exit_hour_picker).setText(end)
        dialog.findViewById<View>(R.id.positive_button).performClick()
        // Lets the save, the row refresh and the alarm scheduling run before the caller asserts.
        idle()
    }

    /**
     * Converts epoch millis in the default time zone. `DAY_OF_WEEK` yields `Calendar` constants,
     * so the result compares directly with `Calendar.MONDAY`.
     */
    private fun Long.at(): List<Int> = Calendar.getInstance().apply { timeInMillis = this@at }
        .let { listOf(it[Calendar.DAY_OF_WEEK], it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE]) }

    @Test
    fun editingHoursSavesThemAndSetsTheDaysAlarms() {
        val activity = open()
        // Position 0 must be Monday for `monday()` and `savedMonday()` to refer to the same day.
        assertEquals(activity.getString(R.string.monday), activity.monday().findViewById<TextView>(R.id.week_day).text.toString())
        activity.monday().performClick()
        idle()

        // "0730" and "1615" become 07:30 to 16:15, which the row shows as "07:30 - 16:15".
        activity.saveHours("0730", "1615")

        assertEquals("07:30 - 16:15", activity.monday().findViewById<TextView>(R.id.work_hour).text.toString())
        assertEquals("07:30 16:15", "${savedMonday().startHour.toFormat("HH:mm")} ${savedMonday().endHour.toFormat("HH:mm")}")
        val now = System.currentTimeMillis()
        val start = alarms().getValue(Calendar.MONDAY).triggerAtTime
        assertEquals(listOf(Calendar.MONDAY, 7, 30), start.at())
        assertEquals(listOf(Calendar.MONDAY, 16, 15), alarms().getValue(Calendar.MONDAY * 10).triggerAtTime.at())
        // The start must be within the coming week, with a minute of slack before now. This shows
        // the alarm targets Monday's next occurrence, not one already past.
        assertTrue(start > now - TimeUnit.MINUTES.toMillis(1) && start <= now + TimeUnit.DAYS.toMillis(7))
    }

    @Test
    fun malformedOrImpossibleHourShowsItsMessageAndSavesNothing() {
        val activity = open()
        activity.monday().performClick()
        idle()

        // Three digits fail the format check and show the format error.
        activity.saveHours("083", "1700")
        assertEquals(activity.getString(R.string.error_invalid_format_date), ShadowToast.getTextOfLatestToast())

        // Four digits that parse, but hour 25 does not exist, so the invalid-date message shows
        // instead.
        activity.saveHours("0800", "2500")
        assertEquals(activity.getString(R.string.date_invalid), ShadowToast.getTextOfLatestToast())

        // Monday keeps its stored 08:00 to 18:00, so neither rejected entry was written.
        assertEquals("08:00 18:00", "${savedMonday().startHour.toFormat("HH:mm")} ${savedMonday().endHour.toFormat("HH:mm")}")
        // No alarm was set before the test, and neither failed save adds one.
        assertTrue(alarms().isEmpty())
    }

    @Test
    fun switchingADayOffCancelsItsAlarms() {
        // Sets alarms for the stored days before the screen opens, so there is something for the
        // toggle to cancel.
        GlobalContext.get().koin.get<AlarmUtils>().rescheduleAlarms()
        assertTrue(alarms().keys.containsAll(listOf(Calendar.MONDAY, Calendar.MONDAY * 10)))
        val activity = open()
        // Monday's row recycled for the day that is off leaves Monday as it was.
        val list = activity.findViewById<RecyclerView>(R.id.days_recycler_view)
        val adapter = list.adapter!!
        val row = list.findViewHolderForAdapterPosition(0)!!
        adapter.bindViewHolder(row, loginRepository.getWorkDayList().indexOfFirst { !it.isEnabled })
        assertTrue(savedMonday().isEnabled)
        // Binding position 0 again puts Monday and its listener back on the row before its switch
        // is clicked.
        adapter.bindViewHolder(row, 0)
        activity.monday().findViewById<SwitchCompat>(R.id.toggle).performClick()

        assertFalse(savedMonday().isEnabled)
        // Both Monday's START and its END alarm are gone.
        assertFalse(alarms().containsKey(Calendar.MONDAY) || alarms().containsKey(Calendar.MONDAY * 10))
        // Tuesday keeps its alarm, so only the switched-off day is cancelled.
        assertTrue(alarms().containsKey(Calendar.TUESDAY))
    }
}
