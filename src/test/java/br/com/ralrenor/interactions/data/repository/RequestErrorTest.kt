/*
 * Checks that backend failures reach callers as an MBLabsException. An HTTP 400 on one path keeps
 * the GENERIC code and carries the server's own text. An offline Backend gives NO_CONNECTION,
 * which the login presenter turns into the localized no-internet message on its companies
 * LiveData.
 */
package br.com.ralrenor.interactions.data.repository

import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.presentation.login.presenter.LoginPresenter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

/** How backend failures reach the app (performRequest, runSuspend, the presenters' onError). */
class RequestErrorTest : AppTest() {

    private inline fun <reified T : Any> koin(): T = GlobalContext.get().koin.get()

    /**
     * Runs the suspend block to completion on the test thread and returns the MBLabsException it
     * must throw; a normal return or any other exception type fails the test.
     */
    private fun failure(block: suspend () -> Any?) =
        assertThrows(MBLabsException::class.java) { runBlocking { block() } }

    @Test
    fun aFailedRequestCarriesTheServersMessage() {
        Backend.failNext(400, "Empresa não encontrada.", "company/selectives")
        val error = failure { koin<LoginUseCase>().getCompanies() }
        assertEquals(ErrorCode.GENERIC, error.errorCode)
        assertEquals("Empresa não encontrada.", error.errorMessage)
    }

    @Test
    fun aDroppedConnectionIsTheNoConnectionCodeOnTheScreen() {
        Backend.offline = true
        assertEquals(ErrorCode.NO_CONNECTION, failure { koin<LoginUseCase>().getCompanies() }.errorCode)

        val presenter = koin<LoginPresenter>()
        presenter.getCompanies()
        // The presenter works off the test thread, so the main looper is idled in 20 ms steps
        // until the LiveData reports ERROR or ten seconds pass; after a timeout the message
        // assertion fails instead.
        val deadline = System.currentTimeMillis() + 10_000
        while (presenter.companiesLiveData.value?.status != Status.ERROR && System.currentTimeMillis() < deadline) {
            idle(); Thread.sleep(20)
        }
        val expected = RuntimeEnvironment.getApplication().getString(R.string.alert_internet_unavailable_message)
        assertEquals(expected, presenter.companiesLiveData.value?.message)
    }
}
