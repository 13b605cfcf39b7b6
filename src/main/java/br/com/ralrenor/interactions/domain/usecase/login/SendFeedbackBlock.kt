/*
 * A suspend function object that sends the given FeedbackRequest and returns the repository's
 * Boolean result. runSuspend turns any failure into MBLabsException, and the scope argument is
 * unused.
 */
package br.com.ralrenor.interactions.domain.usecase.login

import br.com.ralrenor.interactions.data.remote.model.FeedbackRequest
import br.com.ralrenor.interactions.domain.usecase.base.runSuspend

import kotlinx.coroutines.CoroutineScope

internal class SendFeedbackBlock(
    private val loginUseCase: LoginUseCase,
    private val feedback: FeedbackRequest
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean = runSuspend {
        loginUseCase.loginRepository.sendFeedback(feedback)
    }
}
