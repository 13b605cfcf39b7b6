/*
 * Creates a new Variables with no arguments. Nothing here caches it, so whether one instance is
 * shared depends on how this definition is registered.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.mechanism.singleton.Variables
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VariablesDefinition : (Scope, DefinitionParameters) -> Variables {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Variables {
        return Variables()
    }
}
