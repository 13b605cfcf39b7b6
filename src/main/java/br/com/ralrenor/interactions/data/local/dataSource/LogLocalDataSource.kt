/*
 * Room DAO for log_event_entity: replacing inserts, a capped read, a read filtered on logAction,
 * deletion by id list and a row count.
 */
package br.com.ralrenor.interactions.data.local.dataSource

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import br.com.ralrenor.interactions.data.local.model.LogEventEntity

@Dao
interface LogLocalDataSource {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addEvent(event: LogEventEntity)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addEvents(events: List<LogEventEntity>)


    /**
     * Returns at most limit rows; with no ORDER BY, SQLite decides which rows come back.
     */
    @Query("SELECT * FROM log_event_entity LIMIT :limit")
    fun getEventsInRange(limit: Int): List<LogEventEntity>

    @Query("SELECT * FROM log_event_entity WHERE logAction = 2")
    fun getAllEndScanEvents(): List<LogEventEntity>


    /**
     * An empty ids list matches nothing, so no rows are deleted.
     */
    @Query("DELETE FROM log_event_entity WHERE id IN (:ids)")
    fun deleteEventsInRange(ids: List<Int>)

    @Query("SELECT COUNT(*) FROM log_event_entity")
    fun getEventQuantity(): Int
}
