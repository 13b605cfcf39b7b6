/*
 * Supplies Koin with a TipsRepository that combines a local and a remote tips source, each fetched
 * from the requesting scope whenever the definition runs.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.dataSource.TipsLocalDataSource
import br.com.ralrenor.interactions.data.remote.datasource.TipsRemoteDataSource
import br.com.ralrenor.interactions.data.repository.tips.TipsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TipsRepositoryDefinition : Function2<Scope, DefinitionParameters, TipsRepository>  {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): TipsRepository = TipsRepository(scope.get<TipsLocalDataSource>(), scope.get<TipsRemoteDataSource>())
}
