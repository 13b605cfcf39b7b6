/*
 * Builds a WorkDaysPresenter by resolving its two constructor arguments from the Koin scope.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.days.presenter.WorkDaysPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WorkDaysPresenterDefinition : (Scope, DefinitionParameters) -> WorkDaysPresenter {
    /**
     * Each get() infers its type from the constructor parameter in that position, so reordering
     * those parameters needs no change here.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): WorkDaysPresenter =
        WorkDaysPresenter(
            scope.get(),
            scope.get()
        )
}
