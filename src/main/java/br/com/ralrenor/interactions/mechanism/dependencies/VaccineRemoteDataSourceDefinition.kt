package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.remote.datasource.VaccineRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates VaccineRemoteDataSource from what the scope holds, ignoring any passed parameters.
 */
internal object VaccineRemoteDataSourceDefinition : (Scope, DefinitionParameters) -> VaccineRemoteDataSource {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = VaccineRemoteDataSource(scope.get())
}
