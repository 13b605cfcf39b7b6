/*
 * Builds the login use case for Koin from the container's repositories, work hour helper and
 * Android context, once a LoginUseCase is first requested.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoginUseCaseDefinition : (Scope, DefinitionParameters) -> LoginUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LoginUseCase {
        // androidContext() only works if a context was given to Koin at startup.
        return LoginUseCase(
            loginRepository = scope.get(),
            tipsRepository = scope.get(),
            context = scope.androidContext(),
            workHourUtil = scope.get()
        )
    }
}
