/*
 * Builds a HelpPresenter whose single dependency is resolved from the Koin scope passed in.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.home.presenter.HelpPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HelpPresenterDefinition : (Scope, DefinitionParameters) -> HelpPresenter {
    /**
     * If nothing in the scope supplies that type, resolution throws and no presenter is built.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): HelpPresenter =
        HelpPresenter(
            scope.get()
        )
}
