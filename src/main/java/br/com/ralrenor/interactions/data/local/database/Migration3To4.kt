/*
 * Moves the schema from version 3 to 4 by adding a nullable rssi column; existing bluetooth events
 * get NULL.
 */
package br.com.ralrenor.interactions.data.local.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration3To4 : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE `bluetooth_event_entity` ADD COLUMN `rssi` INTEGER DEFAULT NULL"
        )
    }
}
