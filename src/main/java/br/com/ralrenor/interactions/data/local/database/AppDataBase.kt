/*
 * Declares the Room database holding the four entity tables at schema version 5. Room generates
 * the subclass and the DAO implementations behind the abstract accessors.
 */
package br.com.ralrenor.interactions.data.local.database

import androidx.room.Database
import androidx.room.RoomDatabase

import br.com.ralrenor.interactions.data.local.dataSource.BluetoothLocalDataSource
import br.com.ralrenor.interactions.data.local.dataSource.InteractionLocalDataSource
import br.com.ralrenor.interactions.data.local.dataSource.LogLocalDataSource
import br.com.ralrenor.interactions.data.local.dataSource.TipsLocalDataSource
import br.com.ralrenor.interactions.data.local.model.BluetoothEventEntity
import br.com.ralrenor.interactions.data.local.model.InteractionEventEntity
import br.com.ralrenor.interactions.data.local.model.LogEventEntity
import br.com.ralrenor.interactions.data.local.model.TipEntity

/**
 * Once version is raised, an older database file can be opened only through a migration path up to
 * the new number, or Room fails to open it. With exportSchema false, no schema file is written at
 * build time.
 */
@Database(
    entities = [BluetoothEventEntity::class, TipEntity::class, LogEventEntity::class, InteractionEventEntity::class],
    version = 5,
    exportSchema = false
)
abstract class AppDataBase : RoomDatabase() {

    abstract fun bluetoothLocalDataSource(): BluetoothLocalDataSource
    abstract fun tipsLocalDataSource(): TipsLocalDataSource
    abstract fun logLocalDataSource(): LogLocalDataSource
    abstract fun interactionLocalDataSource(): InteractionLocalDataSource

}
