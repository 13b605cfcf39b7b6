@file:JvmName("BluetoothEventEntityKt")

package br.com.ralrenor.interactions.data.local.model

import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.mechanism.extensions.toDate
import br.com.ralrenor.interactions.mechanism.extensions.toFormat

/**
 * Maps stored events to the remote model; every other field is copied unchanged.
 */
fun List<BluetoothEventEntity>.toBluetoothEvent(): List<BluetoothEvent> {
    // If operationAt does not parse with the local pattern, the raw string is sent as is instead
    // of dropping the event.
    return this.map { eventEntity ->
        BluetoothEvent(
            userId = eventEntity.userId,
            operation = eventEntity.operation,
            operationAt = eventEntity.operationAt
                .toDate("yyyy-MM-dd'T'HH:mm:ss")
                ?.toFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                ?: eventEntity.operationAt,
            distance = eventEntity.distance,
            rssi = eventEntity.rssi

        )
    }
}
