/*
 * Covers the settings tab of `HomeActivity`: the last-sync row before and after a sync, five taps
 * on the version row toggling debug toasts, five taps on last sync opening diagnosis, and logout.
 * `openSettings` logs in, selects the tab and drains the started activities, so later
 * `nextStartedActivity` reads see only what the test's clicks started. `row` and `info` read a
 * row's info text.
 */
package br.com.ralrenor.interactions.presentation.home

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.local.database.AppDataBase
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.data.model.AlarmType
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.mechanism.AppUtils
import br.com.ralrenor.interactions.mechanism.EXTRA_ALARM
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothNearbyService
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.presentation.home.view.DiagnosisActivity
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import br.com.ralrenor.interactions.presentation.login.view.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** Job 15: the settings tab. */
class SettingsTest : AppTest() {

    private inline fun <reified T : Any> koin(): T = GlobalContext.get().koin.get()

    private fun openSettings(): HomeActivity {
        logIn()
        val activity = openHomeTab(R.id.navigation_settings)
        while (shadowOf(activity).nextStartedActivity != null) Unit
        return activity
    }

    private fun HomeActivity.row(id: Int) = findViewById<View>(id)

    /**
     * Each row has its own `info` view, so the lookup is scoped to the row view.
     */
    private fun View.info() = findViewById<TextView>(R.id.info).text.toString()

    @Test
    fun lastSyncShowsNotSyncedUntilASyncThenItsDate() {
        val lastSync = openSettings().row(R.id.last_sync)
        assertEquals("Ainda não sincronizado", lastSync.info())

        koin<EventsRepository>().saveEvents(listOf(BluetoothEvent("u-bruno", operationAt = Date().toFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"), distance = 1.5, rssi = -60)))
        // `syncEvents` is called directly, not through the screen, and returns true when the
        // upload succeeds. `idle` then lets the row refresh.
        assertTrue(runBlocking { koin<EventsRepository>().syncEvents() })
        idle()

        assertEquals(1, Backend.contacts.size)
        // After a sync the row shows the stored last-sync date at minute precision.
        assertEquals(koin<LoginRepository>().getLastSyncDate()!!.toFormat("dd/MM/yyyy HH:mm"), lastSync.info())
    }

    @Test
    fun fiveTapsOnTheVersionSwitchDebugToastsAndOnLastSyncOpenDiagnosis() {
        val activity = openSettings()
        val version = activity.row(R.id.version)
        // Four taps must not toast. This relies on no toast having shown earlier in the test,
        // because `getLatestToast` returns null only then.
        repeat(4) { version.performClick() }
        assertNull(ShadowToast.getLatestToast())
        version.performClick()
        assertEquals("Modo de depuração ativado", ShadowToast.getTextOfLatestToast())
        assertTrue(koin<LoginRepository>().isToastEnabled())
        // Another five taps turn debug off, so the count starts over after each switch.
        repeat(5) { version.performClick() }
        assertEquals("Modo de depuração desativado", ShadowToast.getTextOfLatestToast())
        assertFalse(koin<LoginRepository>().isToastEnabled())

        // Five taps on the last-sync row open the diagnosis screen.
        repeat(5) { activity.row(R.id.last_sync).performClick() }
        assertEquals(DiagnosisActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutCancelsJobAndAlarmsStopsMonitoringClearsSessionAndOpensLogin() {
        val activity = openSettings()
        val context: Context = RuntimeEnvironment.getApplication()
        koin<EventsRepository>().saveEvents(listOf(BluetoothEvent("u-bruno", operationAt = "2021-06-01T12:00:00.000-03:00")))
        // The job service must be running after login for its cancellation to mean anything.
        assertTrue(AppUtils.isJobServiceOn(context))
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // The work day START and END alarms; the end-of-day LOG_START alarm is left set.
        fun workDayAlarms() = alarms.scheduledAlarms.count { shadowOf(it.operation).savedIntent.getIntExtra(EXTRA_ALARM, 0) != AlarmType.LOG_START.value }
        // Some work-day alarms must exist before logout.
        assertNotEquals(0, workDayAlarms())

        // Logout asks for confirmation, and its positive button confirms.
        activity.row(R.id.logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertFalse(AppUtils.isJobServiceOn(context))
        assertEquals(0, workDayAlarms())
        // `nextStoppedService` returns the intent passed to `stopService`, which must name the
        // nearby Bluetooth service.
        assertEquals(BluetoothNearbyService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        assertFalse(koin<LoginRepository>().isUserLogged())
        assertNull(koin<LoginRepository>().getToken())
        // The local database holds no events after logout.
        assertEquals(0, koin<AppDataBase>().bluetoothLocalDataSource().getEventQuantity())
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // `FLAG_ACTIVITY_CLEAR_TASK` is set, so starting login clears the task's existing
        // activities.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
