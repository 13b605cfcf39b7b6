package br.com.ralrenor.interactions.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Table name is used literally by the DAO queries and Migration3To4.
 */
@Entity(tableName = "bluetooth_event_entity")
data class BluetoothEventEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var userId: String,
    var operation: String? = null,
    var operationAt: String,
    var distance: Double? = null,
    var rssi: Int? = null
)
