/*
 * Creates a SessionDataSource with no arguments, so nothing is drawn from the scope or the
 * definition parameters.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SessionDataSourceDefinition : (Scope, DefinitionParameters) -> SessionDataSource {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SessionDataSource()
}
