/*
 * Registers the app's session, remote and local data sources in a Koin module, each built by its
 * matching definition object. It is applied as a function to a Module inside a module builder.
 * Each entry is a single, so every type is built once, when first requested, and then reused.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import org.koin.core.module.Module
import br.com.ralrenor.interactions.data.local.dataSource.BluetoothLocalDataSource
import br.com.ralrenor.interactions.data.local.dataSource.InteractionLocalDataSource
import br.com.ralrenor.interactions.data.local.dataSource.LogLocalDataSource
import br.com.ralrenor.interactions.data.local.dataSource.TipsLocalDataSource
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.data.remote.datasource.EventsRemoteDataSource
import br.com.ralrenor.interactions.data.remote.datasource.LoginRemoteDataSource
import br.com.ralrenor.interactions.data.remote.datasource.TipsRemoteDataSource
import br.com.ralrenor.interactions.data.remote.datasource.VaccineRemoteDataSource

internal object DataSourceModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            single<SessionDataSource>(definition = SessionDataSourceDefinition)
            // Each remote data source takes one constructor argument, resolved by type from the
            // scope, which this module does not register itself.
            single<LoginRemoteDataSource>(definition = LoginRemoteDataSourceDefinition)
            single<EventsRemoteDataSource>(definition = EventsRemoteDataSourceDefinition)
            single<TipsRemoteDataSource>(definition = TipsRemoteDataSourceDefinition)
            // This entry and the local sources on the next three lines all come from AppDataBase,
            // so DatabaseModule must be loaded into the same container.
            single<BluetoothLocalDataSource>(definition = BluetoothLocalDataSourceDefinition)
            single<TipsLocalDataSource>(definition = TipsLocalDataSourceDefinition)
            single<LogLocalDataSource>(definition = LogLocalDataSourceDefinition)
            single<InteractionLocalDataSource>(definition = InteractionLocalDataSourceDefinition)
            single<VaccineRemoteDataSource>(definition = VaccineRemoteDataSourceDefinition)
        }
    }
}
