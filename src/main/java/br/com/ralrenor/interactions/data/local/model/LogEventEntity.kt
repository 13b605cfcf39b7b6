/*
 * Defines the Room table row for one logged device action, and maps a list of stored rows into the
 * remote DeviceLogAction model, passing each field across in order.
 */
package br.com.ralrenor.interactions.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction

@Entity(tableName = "log_event_entity")
data class LogEventEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var logAction: Int,
    var actionAt: String,
    var description: String? = null,
    var meta: String? = null,
    var counter: Int? = null
)

fun List<LogEventEntity>.toDeviceLogAction() = map {
    DeviceLogAction(
        it.logAction,
        it.actionAt,
        it.description,
        it.meta,
        it.counter
    )
}
