/*
 * Connects the work-day screen to storage and alarms. It reads the saved work-day list as a
 * mutable copy and replaces an edited day by matching dayId. It saves the whole list back wrapped
 * in WorkDayList, and it sets or cancels alarms through AlarmUtils. When a day is edited, the list
 * is saved before its alarm is set.
 */
package br.com.ralrenor.interactions.presentation.days.presenter

import br.com.ralrenor.interactions.data.model.WorkDay
import br.com.ralrenor.interactions.data.model.WorkDayList
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.alarm.AlarmUtils
import br.com.ralrenor.interactions.presentation.base.presenter.BasePresenter

class WorkDaysPresenter(
    private val alarmUtils: AlarmUtils,
    private val loginRepository: LoginRepository
) : BasePresenter() {

    fun getWorkDays() = loginRepository.getWorkDayList().toMutableList()

    fun cancelAlarm(alarmId: Int) = alarmUtils.cancelAlarm(alarmId)

    fun enableAlarm(workDay: WorkDay) = alarmUtils.updateAlarm(workDay)

    fun updateWorkDayList(workDayList: MutableList<WorkDay>, workDay: WorkDay) {
        // indexOfFirst gives -1 when no entry has this dayId. In that case nothing is replaced,
        // saved or scheduled. Only the first match is replaced.
        val index = workDayList.indexOfFirst { it.dayId == workDay.dayId }

        if (index > -1) {
            workDayList.set(index, workDay)
            saveWorkDayList(workDayList)

            // A disabled day is still saved, but its alarm is not cancelled here.
            if (workDay.isEnabled) enableAlarm(workDay)
        }
    }

    fun saveWorkDayList(workDayList: List<WorkDay>) = loginRepository.saveWorkDayList(
        WorkDayList(
            workDayList
        )
    )
}
