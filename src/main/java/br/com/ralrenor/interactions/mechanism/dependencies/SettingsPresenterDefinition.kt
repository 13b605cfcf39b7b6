/*
 * Builds a SettingsPresenter, resolving its two constructor arguments from the Koin scope by their
 * parameter types.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.home.presenter.SettingsPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingsPresenterDefinition : (Scope, DefinitionParameters) -> SettingsPresenter {
    /**
     * Both lookups go through the same scope, so they draw on the same registered definitions.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SettingsPresenter =
        SettingsPresenter(
            scope.get(),
            scope.get()
        )
}
