@file:JvmName("LogEventEntityKt")

package br.com.ralrenor.interactions.data.local.model

import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction

fun List<LogEventEntity>.toDeviceLogAction() = map {
    DeviceLogAction(
        it.logAction,
        it.actionAt,
        it.description,
        it.meta,
        it.counter
    )
}
