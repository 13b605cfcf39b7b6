/*
 * Moves the schema from version 4 to 5 by creating interaction_event_entity for
 * InteractionEventEntity rows.
 */
package br.com.ralrenor.interactions.data.local.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration4To5 : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {

        // IF NOT EXISTS keeps any table that already exists. distance and actionType allow NULL,
        // matching the entity's optional fields.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `interaction_event_entity` (" +
                    "`id` INTEGER NOT NULL, " +
                    "`userId` TEXT NOT NULL, " +
                    "`operationAt` TEXT NOT NULL, " +
                    "`distance` DOUBLE DEFAULT NULL, " +
                    "`actionType` TEXT DEFAULT NULL, " +
                    "PRIMARY KEY(`id`)" +
                    ")"
        )
    }
}
