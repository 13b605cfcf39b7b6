/*
 * Pairs a day with a worked-time amount for that day.
 */
package br.com.ralrenor.interactions.mechanism.utils

import java.util.Date

data class WorkDayTime(
    var date: Date,
    var workedTime: Int,
)
