/*
 * Supplies Koin with an InteractionRepository built from the local interaction store and the
 * session data source, both looked up in the scope that requests the repository.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.dataSource.InteractionLocalDataSource
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.data.repository.interaction.InteractionRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InteractionRepositoryDefinition : Function2<Scope, DefinitionParameters, InteractionRepository>  {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): InteractionRepository = InteractionRepository(scope.get<InteractionLocalDataSource>(), scope.get<SessionDataSource>())
}
