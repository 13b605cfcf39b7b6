/*
 * Supplies Koin with a TipsUseCase whose only dependency, the tips repository, is resolved by type
 * from the same scope when the use case is created.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.domain.usecase.tips.TipsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TipsUseCaseDefinition : (Scope, DefinitionParameters) -> TipsUseCase {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TipsUseCase {
        return TipsUseCase(
            tipsRepository = scope.get()
        )
    }
}
