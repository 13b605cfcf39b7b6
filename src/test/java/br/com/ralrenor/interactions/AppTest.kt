package br.com.ralrenor.interactions

import android.os.Looper
import br.com.ralrenor.interactions.backend.Backend
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: Robolectric boots AppApplication from the manifest for each test,
 * against the backend stand-in on loopback, reset to its seed data.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startBackend() {
        Backend.start()
        Backend.reset()
    }

    @After
    fun stopApp() {
        stopKoin()
        FirebaseApp.clearInstancesForTest()
        // The receivers AppApplication keeps in static fields belong to this test's app and Koin.
        AppApplication.bluetoothStateChanged = null
        AppApplication.locationStateChanged = null
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
