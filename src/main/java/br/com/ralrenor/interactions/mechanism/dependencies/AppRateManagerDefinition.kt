/*
 * Builds an AppRateManager from a Context the caller passes as its first parameter, together with
 * the LoginRepository the scope holds.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import android.content.Context
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.view.AppRateManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppRateManagerDefinition : (Scope, DefinitionParameters) -> AppRateManager {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AppRateManager {
        // The Context here comes from the parameters, not from androidContext(), so each caller
        // chooses which context the manager is bound to.
        return AppRateManager(
            parameters.component1<Context>(),
            scope.get<LoginRepository>()
        )
    }
}
