/*
 * Gets the interaction local data source from the Room AppDataBase that Koin resolves, so its
 * reads and writes go through that one database.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.dataSource.InteractionLocalDataSource
import br.com.ralrenor.interactions.data.local.database.AppDataBase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates InteractionLocalDataSource from what the scope holds, ignoring any passed parameters.
 */
internal object InteractionLocalDataSourceDefinition : (Scope, DefinitionParameters) -> InteractionLocalDataSource {
    /**
     * AppDataBase must be registered in the container, as DatabaseModule does, or this resolution
     * fails when the source is first requested.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = scope.get<AppDataBase>().interactionLocalDataSource()
}
