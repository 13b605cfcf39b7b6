/*
 * Gets the Bluetooth local data source from the Room AppDataBase instance that Koin resolves, so
 * the source is bound to that database.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.dataSource.BluetoothLocalDataSource
import br.com.ralrenor.interactions.data.local.database.AppDataBase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates BluetoothLocalDataSource from what the scope holds, ignoring any passed parameters.
 */
internal object BluetoothLocalDataSourceDefinition : (Scope, DefinitionParameters) -> BluetoothLocalDataSource {
    /**
     * This lookup only succeeds when AppDataBase is registered in the same container, which
     * DatabaseModule does.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = scope.get<AppDataBase>().bluetoothLocalDataSource()
}
