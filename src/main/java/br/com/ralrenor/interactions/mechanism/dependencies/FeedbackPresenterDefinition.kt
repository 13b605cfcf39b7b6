/*
 * Koin definition that builds a FeedbackPresenter from the login use case found in the resolving
 * scope.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.home.presenter.FeedbackPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FeedbackPresenterDefinition : (Scope, DefinitionParameters) -> FeedbackPresenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FeedbackPresenter {
        // Resolution throws if no login use case is registered in a loaded module.
        return FeedbackPresenter(
            loginUseCase = scope.get()
        )
    }
}
