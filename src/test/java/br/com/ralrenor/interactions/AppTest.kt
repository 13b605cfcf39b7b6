package br.com.ralrenor.interactions

import android.os.Looper
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.remote.model.GrantType
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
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
        Backend.awaitQuiet()
        stopKoin()
        FirebaseApp.clearInstancesForTest()
        // The receivers AppApplication keeps in static fields belong to this test's app and Koin.
        AppApplication.bluetoothStateChanged = null
        AppApplication.locationStateChanged = null
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Home for the logged user, on the given tab of its bottom menu.
     */
    protected fun openHomeTab(tabId: Int): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().also {
            it.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tabId
            idle()
        }
}

/**
 * Logs a seeded user in through the app's own use case, as the login screen does.
 */
fun logIn(login: String = "10001", birthday: String = "17/05/1990", company: String = "acme") =
    runBlocking { GlobalContext.get().koin.get<LoginUseCase>().login(login, birthday, GrantType.LOGIN, company) }
