package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.remote.datasource.TipsRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates TipsRemoteDataSource from what the scope holds, ignoring any passed parameters.
 */
internal object TipsRemoteDataSourceDefinition : (Scope, DefinitionParameters) -> TipsRemoteDataSource {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TipsRemoteDataSource(scope.get())
}
