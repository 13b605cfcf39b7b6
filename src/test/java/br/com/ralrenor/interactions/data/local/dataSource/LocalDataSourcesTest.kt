/*
 * Checks the Room data sources of AppDataBase against an in-memory database. Because JUnit makes a
 * new test instance for every test, each test gets a fresh database, which its own After method
 * closes. Bluetooth events are counted per user inside a time window, and events and logs are read
 * in batches and deleted by id. Logs are filtered down to the end-scan entries, and interactions
 * keep their distance until the table is dropped.
 */
package br.com.ralrenor.interactions.data.local.dataSource

import androidx.room.Room
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.data.local.database.AppDataBase
import br.com.ralrenor.interactions.data.local.model.BluetoothEventEntity
import br.com.ralrenor.interactions.data.local.model.InteractionEventEntity
import br.com.ralrenor.interactions.data.local.model.LogEventEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The Room queries the sync and the interactions list rest on. */
class LocalDataSourcesTest : AppTest() {

    /**
     * Main-thread queries are allowed because the tests call the data sources directly on the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDataBase::class.java)
        .allowMainThreadQueries().build()

    /**
     * JUnit runs this before the inherited After method, so the database is closed before Koin is
     * stopped.
     */
    @After
    fun close() = db.close()

    /**
     * Only userId and operationAt are set; every other field keeps its entity default.
     */
    private fun event(userId: String, at: String) = BluetoothEventEntity(userId = userId, operationAt = at)

    @Test
    fun countsEachUsersEventsWithinTheMinutesAsked() {
        // The window runs from 10:02:00 to 10:07:00. For u-a, 10:01:59 is before it, 10:02:30
        // inside it and 10:07:01 after it. For u-b, 10:06:59.999 is inside and 08:00 is outside,
        // so each user counts one.
        db.bluetoothLocalDataSource().addEvents(listOf(
            event("u-a", "2021-06-01T10:01:59.000-03:00"), event("u-a", "2021-06-01T10:02:30.000-03:00"),
            event("u-b", "2021-06-01T10:06:59.999-03:00"), event("u-a", "2021-06-01T10:07:01.000-03:00"),
            event("u-b", "2021-06-01T08:00:00.000-03:00")
        ))

        // The query result is nullable; the double bang fails the test if it is null. Each row
        // becomes an id-to-count pair.
        val counts = db.bluetoothLocalDataSource()
            .getLastMinutesInteractions("2021-06-01T10:02:00", "2021-06-01T10:07:00")!!
            .associate { it.id to it.count }

        assertEquals(mapOf("u-a" to 1, "u-b" to 1), counts)
    }

    @Test
    fun batchesAreReadAndDeletedById() {
        val events = db.bluetoothLocalDataSource()
        // Three events go into an empty table, so their generated ids are 1 to 3, which the last
        // assertion relies on.
        events.addEvents((1..3).map { event("u-$it", "2021-06-01T08:00:0$it") })
        // A batch of two is read and then deleted by exactly those ids, as the sync does.
        val batch = events.getEventsInRange(2)
        events.deleteEventsInRange(batch.map { it.id })
        assertEquals(1, events.getEventQuantity())
        // The single remaining row must be the one id of 1 to 3 that was not in the deleted batch.
        assertEquals(events.getEventsInRange(10).single().id, (1L..3L).minus(batch.map { it.id }).single())

        val logs = db.logLocalDataSource()
        // Two entries carry logAction 2; only those count as end-scan events, so a and c are
        // expected in insertion order.
        logs.addEvents(listOf(LogEventEntity(logAction = 2, actionAt = "a", counter = 600),
            LogEventEntity(logAction = 1, actionAt = "b"), LogEventEntity(logAction = 2, actionAt = "c")))
        assertEquals(listOf("a", "c"), logs.getAllEndScanEvents().map { it.actionAt })
        // The first batch of two holds a and b, so deleting it leaves only c.
        logs.deleteEventsInRange(logs.getEventsInRange(2).map { it.id })
        assertEquals(listOf("c"), logs.getEventsInRange(10).map { it.actionAt })

        val interactions = db.interactionLocalDataSource()
        interactions.addInteraction(InteractionEventEntity(userId = "u-a", operationAt = "x", distance = 1.5))
        // The distance survives the round trip unchanged.
        assertEquals(1.5, interactions.getInteractions().single().distance)
        interactions.dropTable()
        // After dropTable the query still runs and returns an empty list.
        assertEquals(0, interactions.getInteractions().size)
    }
}
