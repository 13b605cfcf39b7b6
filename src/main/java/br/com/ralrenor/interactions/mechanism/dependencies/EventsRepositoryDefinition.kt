/*
 * Supplies Koin with a new EventsRepository each time it runs. It resolves the Bluetooth, remote,
 * login and log collaborators from the scope that asks for the repository.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.dataSource.BluetoothLocalDataSource
import br.com.ralrenor.interactions.data.local.dataSource.LogLocalDataSource
import br.com.ralrenor.interactions.data.remote.datasource.EventsRemoteDataSource
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventsRepositoryDefinition : Function2<Scope, DefinitionParameters, EventsRepository>  {
  /**
   * The four lookups run in constructor argument order, and a missing binding for any of them
   * makes Koin fail before the repository is built.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): EventsRepository = EventsRepository(scope.get<BluetoothLocalDataSource>(), scope.get<EventsRemoteDataSource>(), scope.get<LoginRepository>(), scope.get<LogLocalDataSource>())
}
