package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.remote.datasource.LoginRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates LoginRemoteDataSource from what the scope holds, ignoring any passed parameters.
 */
internal object LoginRemoteDataSourceDefinition : (Scope, DefinitionParameters) -> LoginRemoteDataSource {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = LoginRemoteDataSource(scope.get())
}
