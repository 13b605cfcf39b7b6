/*
 * A suspend function object that sends a push token to the backend. It takes the repository's
 * token, or the current Firebase token when that is empty. Failures surface as MBLabsException
 * through runSuspend.
 */
package br.com.ralrenor.interactions.domain.usecase.login

import br.com.ralrenor.interactions.domain.usecase.base.runSuspend

import com.google.firebase.iid.FirebaseInstanceId

import kotlinx.coroutines.CoroutineScope

internal class SendPushTokenBlock(
    private val loginUseCase: LoginUseCase
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        runSuspend {
            var pushToken = loginUseCase.loginRepository.getPushToken()

            // No stored token yet: fall back to the current Firebase token
            if (pushToken.isEmpty()) {
                pushToken = FirebaseInstanceId.getInstance().token ?: ""
            }

            // When both sources give an empty token, nothing is sent and the call still returns
            // normally.
            if (pushToken.isNotEmpty()) {
                loginUseCase.loginRepository.sendPushToken(pushToken)
            }
        }
    }
}
