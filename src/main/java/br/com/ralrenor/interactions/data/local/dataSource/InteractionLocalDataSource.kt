/*
 * Room DAO for interaction_event_entity: single or batch inserts that replace rows with the same
 * primary key, a full read, and a bulk delete.
 */
package br.com.ralrenor.interactions.data.local.dataSource

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import br.com.ralrenor.interactions.data.local.model.InteractionEventEntity

@Dao
interface InteractionLocalDataSource {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addInteraction(event: InteractionEventEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addInteractions(events: List<InteractionEventEntity>)

    @Query("SELECT * FROM interaction_event_entity")
    fun getInteractions(): List<InteractionEventEntity>

    /**
     * Deletes every row; the table and its schema stay in place.
     */
    @Query("DELETE  FROM interaction_event_entity")
    fun dropTable()
}
