/*
 * Covers the profile and edit-profile screens opened from the settings tab. `openFromSettings`
 * logs in, drains the activities started so far, clicks a row and builds whatever activity the
 * resulting intent names. The photo test grants storage permissions, writes an image into the
 * cache, answers the gallery request with that file and waits for the test backend to record the
 * new picture. The edit test sends a message and waits for the screen to finish.
 */
package br.com.ralrenor.interactions.presentation.home

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.widget.EditText
import android.widget.TextView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.mechanism.EDIT_PROFILE_IDENTIFICATION
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Jobs 20 and 21: the profile with a new photo, and the data change request, from the settings tab. */
class ProfileTest : AppTest() {

    private fun openFromSettings(row: Int): Activity {
        logIn()
        val home = openHomeTab(R.id.navigation_settings)
        // Empties the started-activity queue so the next `nextStartedActivity` is the row click's.
        while (shadowOf(home).nextStartedActivity != null) Unit
        home.findViewById<android.view.View>(row).performClick()
        val intent = shadowOf(home).nextStartedActivity
        // `asSubclass` lets any row open its own activity type. A component that is not an
        // `Activity` throws `ClassCastException`.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    /**
     * Never fails by itself: after about 200 rounds it returns, and the caller's assertions report
     * the timeout.
     */
    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun aNewPhotoFromTheGalleryIsUploadedAndBecomesTheUsersPicture() {
        val profile = openFromSettings(R.id.profile)
        assertEquals("Ana Souza", profile.findViewById<TextView>(R.id.profile_name).text.toString())
        // Granting both permissions up front lets the photo flow go on without a permission
        // prompt.
        shadowOf(profile.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A small image written to the cache. Its bytes are compared with the upload below.
        val photo = File(profile.cacheDir, "foto.png").apply {
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT))
        }

        // The click shows an `AlertDialog`, whose positive button is pressed next to go on to the
        // gallery request.
        profile.findViewById<TextView>(R.id.change_photo).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Pops started-for-result entries until one has `ACTION_GET_CONTENT`. If the queue runs
        // out, the sequence ends at null and `first` throws.
        val gallery = generateSequence { shadowOf(profile).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        // Answers the gallery request as if the file had been picked.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitUntil { Backend.user("10001").profilePictureUrl != null }

        assertEquals(1, Backend.uploads.size)
        // The uploaded bytes must match the file byte for byte.
        assertTrue(Backend.uploads[0].bytes.contentEquals(photo.readBytes()))
        // The user's picture URL becomes the URL the upload was stored under.
        assertEquals(Backend.uploads[0].url, Backend.user("10001").profilePictureUrl)
    }

    @Test
    fun theDataChangeRequestReachesTheBackendWithItsIdentification() {
        val editProfile = openFromSettings(R.id.edit_profile)
        editProfile.findViewById<EditText>(R.id.edit_profile_message).setText("Meu sobrenome mudou para Souza Lima.")
        editProfile.findViewById<TextView>(R.id.send_edit_profile).performClick()
        // The screen finishes once the send has completed, which is the signal the request went
        // out.
        waitUntil { editProfile.isFinishing }

        assertEquals(listOf("Meu sobrenome mudou para Souza Lima." to EDIT_PROFILE_IDENTIFICATION),
            Backend.feedbacks.map { it["message"] to it["identification"] })
        assertTrue(editProfile.isFinishing)
    }
}
