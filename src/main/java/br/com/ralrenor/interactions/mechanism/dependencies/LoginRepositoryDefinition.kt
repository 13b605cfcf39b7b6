/*
 * Supplies Koin with a LoginRepository wired to the remote login source and the session data
 * source. EventsRepositoryDefinition pulls a LoginRepository from its scope, so this type must be
 * resolvable wherever events are built.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.data.remote.datasource.LoginRemoteDataSource
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoginRepositoryDefinition : Function2<Scope, DefinitionParameters, LoginRepository>  {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): LoginRepository = LoginRepository(scope.get<LoginRemoteDataSource>(), scope.get<SessionDataSource>())
}
