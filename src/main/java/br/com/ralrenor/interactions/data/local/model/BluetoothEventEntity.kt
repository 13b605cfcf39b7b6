/*
 * Stores one Bluetooth event per row and converts stored rows into BluetoothEvent objects,
 * reformatting each operationAt into the server format with time zone.
 */
package br.com.ralrenor.interactions.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.mechanism.DATE_DATABASE_FORMAT
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT_TIMEZONE
import br.com.ralrenor.interactions.mechanism.extensions.toDate
import br.com.ralrenor.interactions.mechanism.extensions.toFormat

/**
 * An id of 0 makes Room generate a new key on insert, so the REPLACE inserts only overwrite rows
 * that carry an existing id.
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

/**
 * If operationAt does not parse with DATE_DATABASE_FORMAT, the original string is sent unchanged
 * and the event is kept. The other fields are copied as they are.
 */
fun List<BluetoothEventEntity>.toBluetoothEvent(): List<BluetoothEvent> {
    return this.map { eventEntity ->
        BluetoothEvent(
            userId = eventEntity.userId,
            operation = eventEntity.operation,
            operationAt = eventEntity.operationAt
                .toDate(DATE_DATABASE_FORMAT)
                ?.toFormat(DATE_SERVER_FORMAT_TIMEZONE)
                ?: eventEntity.operationAt,
            distance = eventEntity.distance,
            rssi = eventEntity.rssi

        )
    }
}
