/*
 * Opens the app's Room database for Koin, in the file "mpi-db", with its schema migrations
 * registered.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import androidx.room.Room
import br.com.ralrenor.interactions.data.local.database.AppDataBase
import br.com.ralrenor.interactions.data.local.database.Migration2To3
import br.com.ralrenor.interactions.data.local.database.Migration3To4
import br.com.ralrenor.interactions.data.local.database.Migration4To5
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppDataBaseDefinition : (Scope, DefinitionParameters) -> AppDataBase {
    /**
     * allowMainThreadQueries stops Room from throwing when a query runs on the main thread. Only
     * the steps 2→3, 3→4 and 4→5 are supplied, and no destructive fallback is set. A stored schema
     * outside that chain, such as version 1, therefore fails when the database opens. Renaming the
     * file would open a new, empty database.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = Room.databaseBuilder(
        scope.androidContext(),
        AppDataBase::class.java,
        "mpi-db"
    )
        .allowMainThreadQueries()
        .addMigrations(Migration2To3(), Migration3To4(), Migration4To5())
        .build()
}
