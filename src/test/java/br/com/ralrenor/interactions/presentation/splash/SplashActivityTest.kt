/*
 * Checks where SplashActivity routes each kind of user. A new user goes to
 * LocationPermissionActivity, and a logged user who still has terms to accept goes to
 * TermsActivity. A user who has already accepted them goes to HomeActivity, with the TO_MURAL
 * extra carried over from the launching intent. nextScreen polls the application's shadow for the
 * started intent, so the tests that keep no reference to the built activity can still see where it
 * went.
 */
package br.com.ralrenor.interactions.presentation.splash

import android.content.Intent
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.mechanism.TO_MURAL
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import br.com.ralrenor.interactions.presentation.login.view.LocationPermissionActivity
import br.com.ralrenor.interactions.presentation.login.view.TermsActivity
import br.com.ralrenor.interactions.presentation.splash.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppTest() {

    /**
     * A logged user's route waits for the user fetched again on another thread.
     */
    private fun nextScreen(): Intent {
        // Up to 200 rounds, each with a 25 ms sleep (about five seconds), before the test fails.
        repeat(200) {
            idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(25)
        }
        fail("no screen was opened")
        // fail throws, so this line is never reached; it is here because Kotlin needs the function
        // to end in a return or a throw.
        throw IllegalStateException()
    }

    @Test
    fun newUserLandsOnLocationPermission() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertEquals(LocationPermissionActivity::class.java.name, nextScreen().component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loggedUserWithTermsToAcceptGoesToTerms() {
        // By this test's expectation, the user given by logIn with no arguments still has terms to
        // accept.
        logIn()

        Robolectric.buildActivity(SplashActivity::class.java).setup()

        assertEquals(TermsActivity::class.java.name, nextScreen().component?.className)
    }

    @Test
    fun loggedUserWithTermsAcceptedGoesHomeKeepingTheMuralRequest() {
        // By this test's expectation, this login and birthday belong to a user who has already
        // accepted the terms.
        logIn("10002", "02/11/1985")
        // Builds the intent a notification would send; its TO_MURAL extra must still be present on
        // the intent that opens HomeActivity.
        val fromNotification = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .putExtra(TO_MURAL, true)

        Robolectric.buildActivity(SplashActivity::class.java, fromNotification).setup()

        val home = nextScreen()
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertTrue(home.getBooleanExtra(TO_MURAL, false))
    }
}
