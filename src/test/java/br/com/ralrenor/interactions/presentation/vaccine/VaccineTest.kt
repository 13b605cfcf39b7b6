/*
 * Covers the vaccine history and the form for a new record under Robolectric, against Backend's
 * records, uploads and request log. history builds VaccineHistoricActivity, waits until its list
 * shows the expected count or its empty state, and returns the bound rows. The form helpers tap a
 * CustomTextField's inner edit text to open its list dialog or date picker, pick rows by position,
 * and answer the storage prompt and the gallery request with a registered content URI. Tests check
 * row order and status icons, the requests a send makes and their fields, the message for each
 * empty field in turn, and the type picker's search.
 */
package br.com.ralrenor.interactions.presentation.vaccine

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.remote.model.VaccineItem
import br.com.ralrenor.interactions.domain.usecase.vaccine.VaccineUseCase
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.mechanism.customTextField.CustomTextField
import br.com.ralrenor.interactions.presentation.base.view.dialog.BaseListDialog
import br.com.ralrenor.interactions.presentation.vaccine.view.VaccineHistoricActivity
import br.com.ralrenor.interactions.presentation.vaccine.view.VaccineNewRegisterActivity
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.time.Duration

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "w360dp-h1280dp")
class VaccineTest : AppTest() {

    /**
     * Unlike the waitUntil in LoginActivityTest, this one stops after ten seconds of wall-clock
     * time, sleeps before each idle, and lets the main looper run on once the condition holds.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
        // Once the condition holds, the main looper is advanced by 100 ms so that delayed posts
        // run before the test reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Every adapter position must already have a bound holder, which the tall screen in the class
     * qualifier allows; the !! throws otherwise.
     */
    private fun RecyclerView.rows(): List<View> = (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns the resource id that the status icon's drawable was created from, so tests can
     * assert which icon was set.
     */
    private fun View.icon() = shadowOf(findViewById<ImageView>(R.id.status_icon).drawable).createdFromResId

    /** The history once it shows its [count] records (or the empty state), with its rows. */
    private fun history(count: Int): Pair<VaccineHistoricActivity, List<View>> {
        val activity = Robolectric.buildActivity(VaccineHistoricActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.vaccine_recycler_view)
        // A count of 0 waits for the empty-state view instead, since an adapter that has not
        // loaded yet would already report zero items.
        waitUntil { if (count == 0) activity.findViewById<View>(R.id.no_vaccines).isShown else list.adapter!!.itemCount == count }
        return activity to list.rows()
    }

    private fun Activity.field(id: Int) = findViewById<CustomTextField>(id)

    private fun Activity.tap(id: Int) {
        // The click goes to the edit text inside the CustomTextField, which is what opens the
        // field's dialog or picker.
        field(id).findViewById<View>(R.id.custom_field_edit_text).performClick()
        idle()
    }

    /**
     * Reads the error from the field's TextInputLayout; the result is null when no error is set.
     */
    private fun Activity.shownError(id: Int) = field(id).findViewById<TextInputLayout>(R.id.custom_field_input_layout).error?.toString()

    private fun VaccineNewRegisterActivity.listDialog() =
        supportFragmentManager.findFragmentByTag("VACCINE_DIALOG_FRAGMENT_TAG") as BaseListDialog

    /**
     * Opens the field's list dialog, found by its tag, and clicks the container of the row at the
     * given position.
     */
    private fun VaccineNewRegisterActivity.pick(fieldId: Int, position: Int) {
        tap(fieldId)
        listDialog().requireView().findViewById<RecyclerView>(R.id.recycler_view).rows()[position]
            .findViewById<View>(R.id.container).performClick()
        idle()
    }

    private fun VaccineNewRegisterActivity.pickDate() {
        tap(R.id.vaccine_date_body)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePickerDialog counts months from 0, so 5 is June and the date becomes 10 June
            // 2021, which the form later shows as 10/06/2021.
            updateDate(2021, 5, 10)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    /** Picks a photo in the gallery, the storage permissions granted. */
    private fun VaccineNewRegisterActivity.attachPhoto() {
        // The storage permissions are granted up front, so that the upload click goes on to the
        // dialog instead of asking for them.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The upload button shows a dialog whose positive button is expected to lead to the
        // gallery.
        findViewById<View>(R.id.upload_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The gallery request must use ACTION_GET_CONTENT, and its intent is reused below to
        // deliver the result.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        // A few bytes are registered for the URI, so the activity can open it as an input stream
        // and read them.
        shadowOf(contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)))
        // receiveResult matches the result to the request through its intent, then delivers
        // RESULT_OK with the photo URI as the data.
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(photo))
        idle()
    }

    @Test
    fun historyListsTheRecordsWithTheirStatusAndARejectedOneOpensItsReason() {
        logIn()
        // Three records are sent straight through VaccineUseCase, in batch order A1, B2, C3, each
        // with status 1.
        runBlocking {
            listOf("A1", "B2", "C3").forEach { batch ->
                GlobalContext.get().koin.get<VaccineUseCase>().sendVaccine(VaccineItem(type = 1, dose = 1, batch = batch, status = 1))
            }
        }
        // Takes the ids of the first two stored records, which the row assertions below treat as
        // A1 and B2. A1 gets status 3 with a reason and B2 gets status 4, while C3 keeps status 1.
        val (a, b) = Backend.vaccines.map { it["id"]!! }
        Backend.setVaccineStatus(a, 3, "Foto ilegível")
        Backend.setVaccineStatus(b, 4)

        val (activity, rows) = history(3)

        // Rows come newest first, and the batch is the last word of each title.
        assertEquals(listOf("C3", "B2", "A1"), rows.map { it.text(R.id.item_title).substringAfterLast(" ") })
        // Status 1 shows the hourglass, status 4 the check and status 3 the warning.
        assertEquals(listOf(R.drawable.ic_hourglass, R.drawable.ic_check, R.drawable.ic_warning), rows.map { it.icon() })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_vaccines).visibility)
        // The last row is A1 with status 3, and tapping it opens a dialog with the reason stored
        // for that record.
        rows[2].performClick()
        idle()
        assertEquals("Foto ilegível", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_message).text.toString())
    }

    @Test
    fun historyWithoutRecordsShowsTheEmptyState() {
        // This user has no vaccine records, so history(0) waits for the empty state.
        logIn("10002", "02/11/1985")

        val (activity, rows) = history(0)

        assertTrue(rows.isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_vaccines).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.vaccine_recycler_view).visibility)
    }

    @Test
    fun registeringSendsThePhotoThenAPendingRecordThatTheHistoryShows() {
        logIn()
        val activity = Robolectric.buildActivity(VaccineNewRegisterActivity::class.java).setup().get()
        // Positions 1 and 2 are sent below as dose "2" and type "3", so each list maps a position
        // to the value one higher.
        activity.pick(R.id.vaccine_dose_field_layout, 1)
        activity.pick(R.id.vaccine_type_field, 2)
        activity.field(R.id.vaccine_batch_body).text = "FD1234"
        activity.pickDate()
        activity.attachPhoto()
        // The date set in pickDate is shown as day/month/year.
        assertEquals("10/06/2021", activity.field(R.id.vaccine_date_body).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.selected_image).visibility)

        activity.findViewById<View>(R.id.send_vaccine).performClick()
        waitUntil { activity.isFinishing }

        val upload = Backend.uploads.single()
        assertEquals("vaccine-picture", upload.bucket)
        // The photo is posted first and the record after it; these are the only two requests that
        // start with "POST u".
        assertEquals(listOf("POST utils/base-64", "POST user-vaccine"), Backend.requests.filter { it.startsWith("POST u") })
        val record = Backend.vaccines.single()
        // The record carries the uploaded photo's URL and status 1, which the history below shows
        // with the hourglass.
        assertEquals(listOf("2", "3", "FD1234", upload.url, "1"),
            listOf("dose", "type", "batch", "vaccinePictureUrl", "status").map { record[it] })
        val (_, rows) = history(1)
        assertEquals(R.drawable.ic_hourglass, rows.single().icon())
        // The title starts with the day and month, then the type name, then the dose.
        assertTrue(rows.single().text(R.id.item_title).startsWith("10/06 - Pfizer/BioNTech - 2"))
    }

    @Test
    fun eachMissingFieldStopsTheSendWithItsMessage() {
        logIn()
        val activity = Robolectric.buildActivity(VaccineNewRegisterActivity::class.java).setup().get()
        val required = activity.getString(R.string.requested_field)
        // Each send is followed by idle, so the error it sets is in place before the assertion
        // reads it.
        val send = { activity.findViewById<View>(R.id.send_vaccine).performClick(); idle() }

        // Fields are checked in form order: dose, type, batch, date and then the photo. Filling
        // each one moves the message on to the next, and the photo is reported by toast instead of
        // a field error.
        send()
        assertEquals(required, activity.shownError(R.id.vaccine_dose_field_layout))
        activity.pick(R.id.vaccine_dose_field_layout, 0)
        send()
        // Picking a value clears that field's error.
        assertNull(activity.shownError(R.id.vaccine_dose_field_layout))
        assertEquals(required, activity.shownError(R.id.vaccine_type_field))
        activity.pick(R.id.vaccine_type_field, 0)
        send()
        assertEquals(required, activity.shownError(R.id.vaccine_batch_body))
        activity.field(R.id.vaccine_batch_body).text = "FD1234"
        send()
        assertEquals(required, activity.shownError(R.id.vaccine_date_body))
        activity.pickDate()
        send()
        assertEquals(activity.getString(R.string.image_field), ShadowToast.getTextOfLatestToast())

        // Since validation stopped every send, neither the photo upload nor the record was posted.
        assertTrue(Backend.requests.none { it.startsWith("POST u") })
    }

    @Test
    fun pickersSearchNarrowsTheList() {
        // No user is logged in here, yet the type picker still lists four options.
        val activity = Robolectric.buildActivity(VaccineNewRegisterActivity::class.java).setup().get()
        activity.tap(R.id.vaccine_type_field)
        val view = activity.listDialog().requireView()
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(4, list.adapter!!.itemCount)

        // The uppercase query "PFI" matches "Pfizer/BioNTech", so the search ignores case.
        view.findViewById<EditText>(R.id.search_value).setText("PFI")
        idle()
        assertEquals(listOf("Pfizer/BioNTech"), list.rows().map { it.text(R.id.name) })

        view.findViewById<EditText>(R.id.search_value).setText("")
        // Clearing the query brings back all four options.
        assertEquals(4, list.adapter!!.itemCount)
    }
}
