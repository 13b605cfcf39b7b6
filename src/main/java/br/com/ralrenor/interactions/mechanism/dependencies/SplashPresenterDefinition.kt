/*
 * Koin definition assembling a SplashPresenter from four scope-resolved dependencies: login
 * repository, login and tips use cases, and variables.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.splash.presenter.SplashPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SplashPresenterDefinition : (Scope, DefinitionParameters) -> SplashPresenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SplashPresenter {
        // Each get fails if its type is unregistered.
        return SplashPresenter(
            loginRepository = scope.get(),
            loginUseCase = scope.get(),
            tipsUseCase = scope.get(),
            variables = scope.get()
        )
    }
}
