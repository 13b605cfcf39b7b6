/*
 * Builds a TermsPresenter whose only dependency comes from the Koin scope passed to invoke.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.login.presenter.TermsPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TermsPresenterDefinition : (Scope, DefinitionParameters) -> TermsPresenter {
    /**
     * An exception propagates if the scope cannot resolve that dependency.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): TermsPresenter =
        TermsPresenter(
            scope.get()
        )
}
