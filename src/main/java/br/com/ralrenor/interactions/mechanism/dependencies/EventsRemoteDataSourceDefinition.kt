package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.remote.datasource.EventsRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates EventsRemoteDataSource from what the scope holds, ignoring any passed parameters.
 */
internal object EventsRemoteDataSourceDefinition : (Scope, DefinitionParameters) -> EventsRemoteDataSource {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = EventsRemoteDataSource(scope.get())
}
