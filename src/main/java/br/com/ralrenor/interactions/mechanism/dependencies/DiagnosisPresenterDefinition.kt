/*
 * Builds a DiagnosisPresenter for Koin, resolving both of its constructor arguments from the given
 * scope.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.home.presenter.DiagnosisPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DiagnosisPresenterDefinition : (Scope, DefinitionParameters) -> DiagnosisPresenter {
    /**
     * Each scope.get() takes its type from the constructor parameter in that position, so each
     * lookup follows the constructor's declared types.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): DiagnosisPresenter =
        DiagnosisPresenter(
            scope.get(),
            scope.get()
        )
}
