/*
 * Builds the vaccine use case from the vaccine and login repositories, both resolved by type from
 * the requesting scope; creation fails if either is unregistered.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.domain.usecase.vaccine.VaccineUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VaccineUseCaseDefinition : (Scope, DefinitionParameters) -> VaccineUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): VaccineUseCase {
        return VaccineUseCase(
            vaccineRepository = scope.get(),
            loginRepository = scope.get()
        )
    }
}
