/*
 * Builds a HomePresenter for Koin by resolving all ten constructor arguments from the given scope,
 * each looked up by its parameter type.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.home.presenter.HomePresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HomePresenterDefinition : (Scope, DefinitionParameters) -> HomePresenter {
    /**
     * A new constructor parameter needs its own scope.get() here and a definition for that type
     * registered in the scope.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): HomePresenter =
        HomePresenter(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
