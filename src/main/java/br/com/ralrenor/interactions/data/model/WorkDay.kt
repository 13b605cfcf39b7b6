package br.com.ralrenor.interactions.data.model

import java.io.Serializable
import java.util.Date

/**
 * dayId holds a Calendar day constant, day holds a string resource id.
 */
data class WorkDay(
    var dayId: Int,
    var day: Int,
    var startHour: Date,
    var endHour: Date,
    var isEnabled: Boolean = false,
    var alarmId: Int? = null
) : Serializable
