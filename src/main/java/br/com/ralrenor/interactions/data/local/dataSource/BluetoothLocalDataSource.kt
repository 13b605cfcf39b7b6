package br.com.ralrenor.interactions.data.local.dataSource

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import br.com.ralrenor.interactions.data.local.model.BluetoothEventEntity
import br.com.ralrenor.interactions.data.local.model.GroupedInteractions

@Dao
interface BluetoothLocalDataSource {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addEvent(event: BluetoothEventEntity)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addEvents(events: List<BluetoothEventEntity>)


    /**
     * No ORDER BY, so which rows come back is up to SQLite; callers should delete by the returned
     * ids rather than assume the oldest rows.
     */
    @Query("SELECT * FROM bluetooth_event_entity LIMIT :limit")
    fun getEventsInRange(limit: Int): List<BluetoothEventEntity>


    /**
     * An empty ids list deletes nothing.
     */
    @Query("DELETE FROM bluetooth_event_entity WHERE id IN (:ids)")
    fun deleteEventsInRange(ids: List<Long>)

    @Query("SELECT COUNT(*) FROM bluetooth_event_entity")
    fun getEventQuantity(): Int

    /**
     * Both ends are local "yyyy-MM-dd'T'HH:mm:ss" times and operationAt starts with the same form,
     * so the text comparison keeps the time of day; the count is per userId within the range.
     */
    @Query("SELECT COUNT(userId) as count, userId as id FROM bluetooth_event_entity WHERE operationAt BETWEEN :startAt AND :endAt GROUP BY userId")
    fun getLastMinutesInteractions(startAt: String, endAt: String): List<GroupedInteractions>?

}
