/*
 * Checks how the splash and maintenance screens act on the remote mode for this app version, read
 * from a properties file in a temporary folder that a system property names. WARNING shows a
 * dialog whose update button opens the store link and whose other button goes on to location
 * permission. BLOCK shows a dialog that cannot be cancelled. MAINTENANCE swaps the splash for the
 * maintenance screen, whose retry waits for another mode. A missing file must still lead to
 * exactly one next screen, and the property is cleared after each test so that it cannot reach
 * other tests.
 */
package br.com.ralrenor.interactions.presentation.base.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.presentation.login.view.LocationPermissionActivity
import br.com.ralrenor.interactions.presentation.splash.view.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The remote mode comes from the Remote Config stand-in: a properties file named by the system
 * property, under the key of this app version.
 */
class VersionControlTest : AppTest() {

    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Writes one key=value line per pair and points the property at the new file; a later call
     * replaces the earlier file, as the retry test does.
     */
    private fun remoteConfig(vararg values: Pair<String, String>) {
        val file = folder.newFile()
        file.writeText(values.joinToString("\n") { "${it.first}=${it.second}" })
        System.setProperty("interactions.remote.config", file.path)
    }

    @After
    fun clearRemoteConfig() {
        System.clearProperty("interactions.remote.config")
    }

    /**
     * Builds the activity through create, start and resume, then calls idle before returning it.
     */
    private fun <T : Activity> launch(type: Class<T>): T =
        Robolectric.buildActivity(type).setup().get().also { idle() }

    /**
     * The cast fails if the latest dialog is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun click(which: Int) {
        dialog().getButton(which).performClick()
        idle()
    }

    /**
     * Each call takes and removes one started activity, so two calls in a row tell one screen
     * apart from two.
     */
    private fun nextScreen() = shadowOf(app).nextStartedActivity

    @Test
    fun warningOffersTheUpdateOrLetsTheUserGoOn() {
        remoteConfig("android_mpi_1_3_2" to "WARNING", "apk_link" to "https://loja.example/app")

        launch(SplashActivity::class.java)
        assertEquals(app.getString(R.string.version_control_warning_update_message),
            dialog().findViewById<TextView>(android.R.id.message)?.text.toString())
        click(DialogInterface.BUTTON_POSITIVE)
        val browser = nextScreen()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://loja.example/app", browser.dataString)
        // No second screen follows the store link.
        assertNull(nextScreen())

        launch(SplashActivity::class.java)
        click(DialogInterface.BUTTON_NEGATIVE)
        // On a second launch, the negative button goes on to location permission.
        assertEquals(LocationPermissionActivity::class.java.name, nextScreen().component?.className)
    }

    @Test
    fun aFailedFetchOpensExactlyOneScreen() {
        // The named file does not exist, so reading the config fails.
        System.setProperty("interactions.remote.config", folder.root.resolve("missing.properties").path)

        launch(SplashActivity::class.java)

        assertEquals(LocationPermissionActivity::class.java.name, nextScreen().component?.className)
        assertNull(nextScreen())
    }

    @Test
    fun blockCannotBeSkippedAndCloseEndsTheApp() {
        remoteConfig("android_mpi_1_3_2" to "BLOCK")

        val splash = launch(SplashActivity::class.java)
        // The block dialog cannot be cancelled, so back or an outside tap cannot skip it.
        assertFalse(shadowOf(dialog()).isCancelable)
        assertEquals(app.getString(R.string.version_control_block_update_message),
            dialog().findViewById<TextView>(android.R.id.message)?.text.toString())
        // Updating opens the store and leaves the block up for the return.
        click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Intent.ACTION_VIEW, nextScreen().action)
        assertTrue(dialog().isShowing)
        click(DialogInterface.BUTTON_NEGATIVE)

        assertTrue(splash.isFinishing)
        // Closing finishes the splash without starting any screen.
        assertNull(nextScreen())
    }

    @Test
    fun maintenanceReplacesTheSplash() {
        remoteConfig("android_mpi_1_3_2" to "MAINTENANCE")

        val splash = launch(SplashActivity::class.java)

        assertEquals(MaintenanceActivity::class.java.name, nextScreen().component?.className)
        // The maintenance screen replaces the splash, which finishes.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun retryStaysInMaintenanceUntilItEndsThenRestartsTheSplash() {
        remoteConfig("android_mpi_1_3_2" to "MAINTENANCE")
        val maintenance = launch(MaintenanceActivity::class.java)
        val retry = maintenance.findViewById<Button>(R.id.try_again)

        retry.performClick()
        idle()
        // While the mode stays MAINTENANCE, retry neither starts a screen nor finishes the
        // activity.
        assertNull(nextScreen())
        assertFalse(maintenance.isFinishing)

        // Once the file holds UPDATED, the next retry starts the splash and finishes the
        // maintenance screen.
        remoteConfig("android_mpi_1_3_2" to "UPDATED")
        retry.performClick()
        idle()
        assertEquals(SplashActivity::class.java.name, nextScreen().component?.className)
        assertTrue(maintenance.isFinishing)
    }
}
