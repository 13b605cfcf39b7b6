/*
 * Covers the diagnosis screen. A forced sync uploads a stored contact event to the test backend
 * and then shows its date, and the sound alert switch is stored and the contacts button opens the
 * interactions list. `openDiagnosis` logs in before building the activity, then idles so the
 * screen has read its stored state.
 */
package br.com.ralrenor.interactions.presentation.home

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.presentation.home.view.DiagnosisActivity
import br.com.ralrenor.interactions.presentation.home.view.InteractionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 16: the diagnosis screen. */
class DiagnosisTest : AppTest() {

    /**
     * The reified type lets `koin<EventsRepository>()` resolve a dependency without a class
     * argument.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().koin.get()

    private fun openDiagnosis(): DiagnosisActivity {
        logIn()
        return Robolectric.buildActivity(DiagnosisActivity::class.java).setup().get().also { idle() }
    }

    @Test
    fun forcedSyncUploadsTheContactsAndShowsItsDate() {
        val activity = openDiagnosis()
        val lastForcedSync = activity.findViewById<TextView>(R.id.last_forced_sync)
        // The placeholder the label holds until a forced sync has been stored.
        assertEquals("Ainda não sincronizado", lastForcedSync.text.toString())
        // One stored event gives the sync something to upload.
        koin<EventsRepository>().saveEvents(listOf(BluetoothEvent("u-bruno", operationAt = "2021-06-01T12:00:00.000-03:00", distance = 0.8, rssi = -55)))

        activity.findViewById<TextView>(R.id.sync_button).performClick()
        // The upload finishes off the main thread. Up to 200 rounds of idling and a 20 ms sleep
        // run until the label changes. The loop ends without failing, so a timeout shows up in the
        // assertions below.
        for (i in 0 until 200) {
            idle()
            if (lastForcedSync.text.toString() != "Ainda não sincronizado") break
            Thread.sleep(20)
        }

        assertEquals(listOf("u-bruno"), Backend.contacts.map { it["userId"] })
        // The label must equal the stored forced-sync date at minute precision. The `!!` fails the
        // test if no date was saved.
        assertEquals(koin<LoginRepository>().getLastForcedSyncDate()!!.toFormat("dd/MM/yyyy HH:mm"), lastForcedSync.text.toString())
    }

    @Test
    fun soundAlertSwitchIsKeptAndTheListOfContactsOpens() {
        val activity = openDiagnosis()
        activity.findViewById<SwitchCompat>(R.id.sound_alert_switch).performClick()
        assertTrue(koin<LoginRepository>().isSoundAlertEnabled())
        // A second instance reads the switch state anew, showing the choice outlives the first
        // activity.
        val again = Robolectric.buildActivity(DiagnosisActivity::class.java).setup().get()
        assertTrue(again.findViewById<SwitchCompat>(R.id.sound_alert_switch).isChecked)

        activity.findViewById<TextView>(R.id.interactions_button).performClick()
        // `nextStartedActivity` is the intent the button click started.
        assertEquals(InteractionsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
