/*
 * Provides the log local data source by asking the AppDataBase resolved from Koin for it, which
 * ties log storage to that Room database.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.dataSource.LogLocalDataSource
import br.com.ralrenor.interactions.data.local.database.AppDataBase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates LogLocalDataSource from what the scope holds, ignoring any passed parameters.
 */
internal object LogLocalDataSourceDefinition : (Scope, DefinitionParameters) -> LogLocalDataSource {
    /**
     * Depends on the AppDataBase registration in DatabaseModule, and the lookup fails if that
     * module is not loaded.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = scope.get<AppDataBase>().logLocalDataSource()
}
