package br.com.ralrenor.interactions.presentation.splash

import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.presentation.login.view.LocationPermissionActivity
import br.com.ralrenor.interactions.presentation.splash.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppTest() {

    @Test
    fun newUserLandsOnLocationPermission() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LocationPermissionActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
    }
}
