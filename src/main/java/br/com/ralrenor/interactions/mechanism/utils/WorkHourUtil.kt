/*
 * Totals worked time over today and the seven days before it, and stores the result in the saved
 * home content. Local end-scan events and the stored home content's usedHistory entries are each
 * grouped by local calendar day. Days outside the window are dropped, and each remaining day's
 * counter or totalSeconds values are summed, with null counting as 0. The two lists are then
 * merged, and their sum is written to totalSeconds and saved back through loginRepository.
 */
package br.com.ralrenor.interactions.mechanism.utils

import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT_TIMEZONE
import br.com.ralrenor.interactions.mechanism.extensions.toDate
import java.util.Calendar
import java.util.Date

class WorkHourUtil(
    private val loginRepository: LoginRepository,
    private val eventsRepository: EventsRepository
) {

    /**
     * today is local midnight of the current day, and both bounds are inclusive, so on the 10th
     * the window covers the 3rd through the 10th, eight calendar days.
     */
    fun refreshWorkHours(){
        val today = Calendar.getInstance()
        today.time = Date()
        today.set(Calendar.HOUR_OF_DAY, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MILLISECOND, 0)

            val sevenDaysAgo = Calendar.getInstance()
            sevenDaysAgo.time = Date()
            sevenDaysAgo.set(Calendar.HOUR_OF_DAY, 0)
            sevenDaysAgo.set(Calendar.MINUTE, 0)
            sevenDaysAgo.set(Calendar.SECOND, 0)
            sevenDaysAgo.set(Calendar.MILLISECOND, 0)
            sevenDaysAgo.add(Calendar.DAY_OF_YEAR, -7)


            val localWorkDayTimes: MutableList<WorkDayTime> = mutableListOf()

            eventsRepository.getEndScanEvents()
                .groupBy {
                    // formatação da data
                    val date = it.actionAt.toDate(DATE_SERVER_FORMAT_TIMEZONE)
                    // calendário pra zerar hora
                    val calendar = Calendar.getInstance()
                    // Zeroing the time fields makes every event of the same local day yield an
                    // equal Calendar key, so groupBy collects them together.
                    calendar.time = date
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)

                    calendar
                }
                .forEach {
                    if(it.key.timeInMillis >= sevenDaysAgo.timeInMillis && it.key.timeInMillis <= today.timeInMillis) {
                        localWorkDayTimes.add(
                            WorkDayTime(
                                date = it.key.time,
                                workedTime = it.value.sumOf { event -> event.counter ?: 0 })
                        )
                    }
                }

        val remoteWorkDayTimes: MutableList<WorkDayTime> = mutableListOf()
        // If there is no stored home content or no usedHistory, the remote list stays empty.
        loginRepository.getStoredHomeContent()?.usedHistory?.let {
            // Entries without a date are dropped, which keeps the non-null assertion below from
            // failing.
            it.mapNotNull { usedHistory -> usedHistory.date?.let { usedHistory } }
                .groupBy {
                    val date = it.date!!.toDate("yyyy-MM-dd")
                    // calendário pra zerar hora
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)

                    calendar
                }
                .forEach {
                    if(it.key.timeInMillis >= sevenDaysAgo.timeInMillis && it.key.timeInMillis <= today.timeInMillis) {
                        remoteWorkDayTimes.add(
                            WorkDayTime(
                                date = it.key.time,
                                workedTime = it.value.sumOf { usedHistory -> usedHistory.totalSeconds ?: 0 })
                        )
                    }
                }
        }

        (localWorkDayTimes + remoteWorkDayTimes)
            .groupBy { it.date }
            .map {
                // Regrouping by date only produces per-day subtotals, and summing them gives the
                // same total as summing every local and remote entry directly.
                var totalTime = 0
                it.value.map { workDayTime ->
                    totalTime += workDayTime.workedTime
                }
                totalTime
            }.sum().also {
                // salvando total de segundos
                loginRepository.getStoredHomeContent()?.let { homeContent ->
                    homeContent.totalSeconds = it
                    // Runs only when home content is stored; otherwise the computed total is
                    // discarded.
                    loginRepository.saveHomeContent(homeContent)
                }
            }
    }
}
