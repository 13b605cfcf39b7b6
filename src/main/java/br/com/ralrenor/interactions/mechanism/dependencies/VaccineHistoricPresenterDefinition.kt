/*
 * Koin definition that builds a VaccineHistoricPresenter, resolving its login use case from the
 * scope it receives.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.vaccine.presenter.VaccineHistoricPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VaccineHistoricPresenterDefinition : (Scope, DefinitionParameters) -> VaccineHistoricPresenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): VaccineHistoricPresenter {
        // The use case type is inferred from the named constructor argument.
        return VaccineHistoricPresenter(
            loginUseCase = scope.get()
        )
    }
}
