/*
 * A suspend function object that sends device info through the login use case's repository.
 * runSuspend rethrows failures as MBLabsException, and the scope argument is unused.
 */
package br.com.ralrenor.interactions.domain.usecase.login

import br.com.ralrenor.interactions.domain.usecase.base.runSuspend

import kotlinx.coroutines.CoroutineScope

internal class SendDeviceInfoBlock(
    private val loginUseCase: LoginUseCase
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = runSuspend {
        loginUseCase.loginRepository.sendDeviceInfo()
    }
}
