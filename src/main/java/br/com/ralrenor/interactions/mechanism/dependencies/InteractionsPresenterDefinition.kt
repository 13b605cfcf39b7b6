/*
 * Builds an InteractionsPresenter, taking its one dependency from the Koin scope.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.home.presenter.InteractionsPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Implementing this function type lets the object be passed wherever a Koin definition function
 * for InteractionsPresenter is expected.
 */
internal object InteractionsPresenterDefinition : (Scope, DefinitionParameters) -> InteractionsPresenter {
    override fun invoke(scope: Scope, params: DefinitionParameters): InteractionsPresenter =
        InteractionsPresenter(
            scope.get()
        )
}
