/*
 * Wraps a list of WorkDay entries in one data object.
 */
package br.com.ralrenor.interactions.data.model

data class WorkDayList(
    var workDayList: List<WorkDay>
)
