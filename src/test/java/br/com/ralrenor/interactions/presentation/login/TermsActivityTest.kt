/*
 * Checks TermsActivity in both modes, started through getStartIntent with a terms page served by
 * Backend. In accepting mode, a logged user's click on accept must reach the backend, mark the
 * terms as accepted in LoginRepository and open HomeActivity. In read-only mode the page still
 * loads, but the accept button is hidden.
 */
package br.com.ralrenor.interactions.presentation.login

import android.view.View
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import br.com.ralrenor.interactions.presentation.login.view.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.webkit.WebView

class TermsActivityTest : AppTest() {

    /**
     * A getter, so Backend.url is read on each use rather than once when the test instance is
     * built.
     */
    private val url get() = "${Backend.url}files/termos-acme.html"

    private fun start(readOnly: Boolean) = Robolectric.buildActivity(
        TermsActivity::class.java, TermsActivity.getStartIntent(RuntimeEnvironment.getApplication(), url, readOnly)
    ).setup().get()

    @Test
    fun acceptingReachesTheBackendAndHome() {
        val koin = GlobalContext.get().koin
        // logIn with no arguments is expected to log in the user whose id, u-ana, the backend
        // records below.
        logIn()
        val activity = start(readOnly = false)
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        activity.findViewById<View>(R.id.accept_button).performClick()
        // The acceptance finishes on another thread, so the test polls until the activity is
        // finishing before it reads the started intent.
        waitUntil { activity.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(listOf("u-ana"), Backend.termsAcceptances.map { it.userId })
        // single() also asserts that exactly one acceptance was sent, carrying the terms version
        // as the string "2".
        assertEquals("2", Backend.termsAcceptances.single()["versionTerms"])
        assertTrue(koin.get<LoginRepository>().isUserAcceptedTerms())
    }

    @Test
    fun readOnlyShowsTheTermsWithoutAccepting() {
        val activity = start(readOnly = true)
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.accept_button).visibility)
    }
}
