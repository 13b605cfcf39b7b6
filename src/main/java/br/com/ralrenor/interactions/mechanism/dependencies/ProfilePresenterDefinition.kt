/*
 * Koin definition creating a ProfilePresenter with the login use case resolved from the given
 * scope.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.home.presenter.ProfilePresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfilePresenterDefinition : (Scope, DefinitionParameters) -> ProfilePresenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProfilePresenter {
        // Parameters are ignored, and only the scope supplies dependencies.
        return ProfilePresenter(
            loginUseCase = scope.get()
        )
    }
}
