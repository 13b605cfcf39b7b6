/*
 * Builds a LoginPresenter from the Koin scope, which must hold a definition for its one
 * constructor parameter type.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.login.presenter.LoginPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoginPresenterDefinition : (Scope, DefinitionParameters) -> LoginPresenter {
    /**
     * A new presenter is constructed on each call.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): LoginPresenter =
        LoginPresenter(
            scope.get()
        )
}
