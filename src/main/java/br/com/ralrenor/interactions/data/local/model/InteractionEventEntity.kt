/*
 * Room entity for interaction_event_entity; Migration4To5 creates this table in existing
 * databases.
 */
package br.com.ralrenor.interactions.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "interaction_event_entity")
data class InteractionEventEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var userId: String,
    var operationAt: String,
    var distance: Double? = null,
    var actionType: String? = null
)
