/*
 * A suspend function object that sends the given DeviceLogAction through the login repository.
 * Failures come back as MBLabsException from runSuspend, and the scope argument goes unused.
 */
package br.com.ralrenor.interactions.domain.usecase.login

import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction
import br.com.ralrenor.interactions.domain.usecase.base.runSuspend

import kotlinx.coroutines.CoroutineScope

internal class SendDeviceLogBlock(
    private val loginUseCase: LoginUseCase,
    private val deviceLogAction: DeviceLogAction
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = runSuspend {
        loginUseCase.loginRepository.sendDeviceLog(deviceLogAction)
    }
}
