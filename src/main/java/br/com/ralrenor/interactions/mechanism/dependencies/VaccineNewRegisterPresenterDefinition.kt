/*
 * Koin definition that builds a VaccineNewRegisterPresenter, resolving a vaccine use case rather
 * than the login one from the scope.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.presentation.vaccine.presenter.VaccineNewRegisterPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VaccineNewRegisterPresenterDefinition : (Scope, DefinitionParameters) -> VaccineNewRegisterPresenter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): VaccineNewRegisterPresenter {
        // Parameters are ignored, and only the scope supplies this dependency.
        return VaccineNewRegisterPresenter(
            vaccineUseCase = scope.get()
        )
    }
}
