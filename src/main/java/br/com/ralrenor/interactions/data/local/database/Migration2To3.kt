/*
 * Moves the schema from version 2 to 3 by creating log_event_entity.
 */
package br.com.ralrenor.interactions.data.local.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration2To3 :
    Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The columns must match what Room expects for LogEventEntity, or the schema check after
        // migration fails. IF NOT EXISTS leaves an existing table untouched.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `log_event_entity` (" +
                    "`id` INTEGER NOT NULL, " +
                    "`logAction` INTEGER NOT NULL, " +
                    "`actionAt` TEXT NOT NULL, " +
                    "`description` TEXT DEFAULT NULL, " +
                    "`meta` TEXT DEFAULT NULL, " +
                    "`counter` INTEGER DEFAULT NULL, " +
                    "PRIMARY KEY(`id`)" +
                    ")"
        )
    }
}
