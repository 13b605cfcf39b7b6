/*
 * Checks how an authenticated request reacts to a 401 from the in-process Backend. With the tokens
 * expired but still renewable, one refresh call sits between two identical profile requests, the
 * call succeeds and a new token is stored. With the server holding no tokens at all, the refresh
 * is refused, the use case throws, the stored session is wiped and the login screen is started.
 * Both tests start logged in through the @Before hook.
 */
package br.com.ralrenor.interactions.data.remote

import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.repository.ErrorCode
import br.com.ralrenor.interactions.data.repository.MBLabsException
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.presentation.login.view.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 10: a 401 renews the token once and retries; a refused renewal logs out to the login screen. */
class WebAuthenticatorTest : AppTest() {

    /**
     * Resolves the instance that the global Koin container holds for T, with T inferred from the
     * call site, so the tests act on the same objects the app's code receives.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().koin.get()

    @Before
    fun login() {
        logIn()
    }

    @Test
    fun anExpiredTokenIsRenewedOnceAndTheRequestRetried() {
        val oldToken = koin<LoginRepository>().getToken()
        Backend.expireTokens()
        // Counting the requests before the call lets the assertion below drop the ones the login
        // made and compare only what getMe caused.
        val before = Backend.requests.size

        val user = runBlocking { koin<LoginUseCase>().getMe() }

        assertEquals("Ana Souza", user?.name)
        assertEquals(listOf("GET auth/me", "POST auth/refresh", "GET auth/me"), Backend.requests.drop(before))
        assertNotEquals(oldToken, koin<LoginRepository>().getToken())
    }

    @Test
    fun aRefusedRenewalLogsOutToTheLoginScreen() {
        Backend.reset() // the server forgets every token it issued

        val error = assertThrows(MBLabsException::class.java) { runBlocking { koin<LoginUseCase>().getMe() } }

        assertEquals(ErrorCode.GENERIC, error.errorCode)
        // The list holds exactly these two entries, so no second profile request follows a refused
        // renewal.
        assertEquals(listOf("GET auth/me", "POST auth/refresh"), Backend.requests)
        assertFalse(koin<LoginRepository>().isUserLogged())
        assertNull(koin<LoginRepository>().getToken())
        // Robolectric records started activities instead of launching them, and the next one taken
        // from the application shadow must be the login screen.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component?.className)
    }
}
