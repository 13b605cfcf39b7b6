package br.com.ralrenor.interactions.data.repository

import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.remote.model.FeedbackRequest
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.presentation.login.presenter.LoginPresenter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

/** How backend failures reach the app (performRequest, runSuspend, the presenters' onError). */
class RequestErrorTest : AppTest() {

    private inline fun <reified T : Any> koin(): T = GlobalContext.get().koin.get()

    private fun failure(block: suspend () -> Any?) =
        assertThrows(MBLabsException::class.java) { runBlocking { block() } }

    @Test
    fun aFailedRequestCarriesItsStatusAndTheServersMessage() {
        Backend.failNext(400, "Empresa não encontrada.", "company/selectives")
        val error = failure { koin<LoginUseCase>().getCompanies() }
        assertEquals(ErrorCode.BAD_REQUEST, error.errorCode)
        assertEquals("Empresa não encontrada.", error.errorMessage)
    }

    @Test
    fun aDroppedConnectionIsTheNoConnectionCodeOnTheScreen() {
        Backend.offline = true
        assertEquals(ErrorCode.NO_CONNECTION, failure { koin<LoginUseCase>().getCompanies() }.errorCode)

        val presenter = koin<LoginPresenter>()
        presenter.getCompanies()
        val deadline = System.currentTimeMillis() + 10_000
        while (presenter.companiesLiveData.value?.status != Status.ERROR && System.currentTimeMillis() < deadline) {
            idle(); Thread.sleep(20)
        }
        val expected = RuntimeEnvironment.getApplication().getString(R.string.alert_internet_unavailable_message)
        assertEquals(expected, presenter.companiesLiveData.value?.message)
    }

    @Test
    fun aCallWithoutBodyGivesTrue() {
        logIn()
        assertTrue(runBlocking { koin<LoginUseCase>().sendFeedback(FeedbackRequest("Tudo certo", "Feedback")) })
        assertEquals(1, Backend.feedbacks.size)
    }
}
