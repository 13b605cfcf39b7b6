/*
 * Builds a StopWatch around the SessionDataSource the scope holds. Because that source is
 * registered as a single, every StopWatch made here shares one session instance.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.mechanism.utils.StopWatch
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StopWatchDefinition : (Scope, DefinitionParameters) -> StopWatch {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): StopWatch {
        return StopWatch(scope.get<SessionDataSource>())
    }
}
