/*
 * Builds a version 2 database file by hand, holding one bluetooth event, then lets the app's
 * AppDataBase from Koin open the same file. The row must survive with the column added later left
 * null. The log and interaction tables, which version 2 lacks, must then be writable and readable.
 */
package br.com.ralrenor.interactions.data.local.database

import android.database.sqlite.SQLiteDatabase
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.data.local.model.InteractionEventEntity
import br.com.ralrenor.interactions.data.local.model.LogEventEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

/** A version 2 database (contacts and tips) opens through the app's migrations 2→3→4→5 and Room's schema check. */
class MigrationTest : AppTest() {

    @Test
    fun aVersion2DatabaseMigratesTo5() {
        // The file name must be the one the app's database builder opens; otherwise Koin would
        // create a fresh database and the kept row would be missing.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("mpi-db")
        file.parentFile!!.mkdirs()
        // The use block closes the handle before Room opens the file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE `bluetooth_event_entity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `operation` TEXT, `operationAt` TEXT NOT NULL, `distance` REAL)")
            old.execSQL("CREATE TABLE `tip_entity` (`id` TEXT NOT NULL, `title` TEXT, `text` TEXT, `iconUrl` TEXT, PRIMARY KEY(`id`))")
            // The row omits rssi, which the version 2 table does not have.
            old.execSQL("INSERT INTO `bluetooth_event_entity` (`userId`, `operationAt`, `distance`) VALUES ('u-a', '2021-06-01T10:00:00', 1.5)")
            // Setting the SQLite user version to 2 is what makes Room run the migrations from
            // version 2.
            old.version = 2
        }

        // Koin resolves the database, and Room opens and migrates it at the first query below.
        val db = GlobalContext.get().koin.get<AppDataBase>()

        val kept = db.bluetoothLocalDataSource().getEventsInRange(10).single()
        assertEquals("u-a", kept.userId)
        // The column added by migration holds null for the old row.
        assertNull(kept.rssi)
        db.logLocalDataSource().addEvent(LogEventEntity(logAction = 2, actionAt = "a"))
        db.interactionLocalDataSource().addInteraction(InteractionEventEntity(userId = "u-a", operationAt = "b"))
        // Each table holds exactly the one row just added, so both exist and start empty after
        // migration.
        assertEquals(1, db.logLocalDataSource().getEventQuantity())
        assertEquals(1, db.interactionLocalDataSource().getInteractions().size)
    }
}
