/*
 * Lists the work days and lets the user change their hours and switch their alarms on or off.
 * onCreate sets the toolbar title and the back button, then fills a WorkDaysRecyclerAdapter with
 * the presenter's list. Tapping a row opens a time picker that starts from the day's hours in
 * "HH:mm" form. Saving writes the new hours into that WorkDay, passes the adapter's list to the
 * presenter and refreshes the row. Toggling a row saves the adapter's list, then enables the day's
 * alarm or cancels it.
 */
package br.com.ralrenor.interactions.presentation.days.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.model.WorkDay
import br.com.ralrenor.interactions.mechanism.WORK_DAY_FORMAT
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.presentation.base.view.BaseActivity
import br.com.ralrenor.interactions.presentation.base.view.dialog.TimerPickerDialog
import br.com.ralrenor.interactions.presentation.days.presenter.WorkDaysPresenter
import br.com.ralrenor.interactions.presentation.days.view.adapter.WorkDaysRecyclerAdapter
import java.util.Date
import org.koin.android.ext.android.getKoin

class WorkDaysActivity : BaseActivity<WorkDaysPresenter>() {

    /**
     * Resolved from the Koin root scope on first use. createPresenter hands BaseActivity this same
     * instance.
     */
    val presenter by lazy { getKoin().rootScope.get<WorkDaysPresenter>() }
    private lateinit var workDaysRecyclerAdapter: WorkDaysRecyclerAdapter
    /**
     * Held in a field so the dialog's own save listener can dismiss it.
     */
    var timerPickerDialog: TimerPickerDialog? = null

    companion object {
        fun getStartIntent(context: Context) = Intent(context, WorkDaysActivity::class.java)
    }
    override fun createPresenter(context: Context): WorkDaysPresenter {
        return presenter
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_work_days
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var toolbar = findViewById<View>(R.id.toolbar)
        var title = toolbar.findViewById<TextView>(R.id.title)
        title.text = getString(R.string.work_days_toolbar)
        toolbar.findViewById<ImageView>(R.id.back)
            .also {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }

                })

            }
        setupRecyclerAdapter()
    }
    private fun setupRecyclerAdapter() {
        workDaysRecyclerAdapter = WorkDaysRecyclerAdapter()
            .apply {
                setData(presenter.getWorkDays())
                // Here `it` is the tapped WorkDay. The dialog listener below changes this same
                // object.
                setOnItemClickListener {
                    // Any exception while building or showing the dialog is caught and ignored, so
                    // the tap then has no effect.
                    try {
                        timerPickerDialog = TimerPickerDialog(
                            getString(R.string.work_hour_dialog_title),
                            getString(R.string.work_hour_dialog_message),
                            getString(R.string.save),
                            context = context,
                            startHour = it.startHour.toFormat(WORK_DAY_FORMAT),
                            endHour = it.endHour.toFormat(WORK_DAY_FORMAT),
                            listener = object : TimerPickerDialog.DialogListener{
                                override fun onPositiveClickListener(startHour: Date, endHour: Date) {
                                    // The item is changed before updateWorkDayList. That call
                                    // finds the entry with the same dayId, puts this object in its
                                    // place, saves the list and sets the alarm only if the day is
                                    // enabled.
                                    it.startHour = startHour
                                    it.endHour = endHour

                                    presenter.updateWorkDayList(workDaysRecyclerAdapter.data,it)
                                    // The row is redrawn after the save so it shows the new hours.
                                    workDaysRecyclerAdapter.updateItem(it)
                                    timerPickerDialog?.dismiss()
                                }

                            }
                        )

                        timerPickerDialog?.show()
                    } catch (e: Exception) {

                    }
                }
                // The whole adapter list is saved first, then the alarm is changed. A day whose
                // alarmId is null has no alarm to cancel, so nothing is called for it.
                onToggleChangedClickListener = {
                    presenter.saveWorkDayList(workDaysRecyclerAdapter.data)
                    if (it.isEnabled) presenter.enableAlarm(it)
                    else it.alarmId?.let { alarmId -> presenter.cancelAlarm(alarmId) }
                }
            }

        // The adapter is attached only after its data and both listeners are set.
        findViewById<RecyclerView>(R.id.days_recycler_view).apply {
            this.adapter = workDaysRecyclerAdapter
        }
    }
}
