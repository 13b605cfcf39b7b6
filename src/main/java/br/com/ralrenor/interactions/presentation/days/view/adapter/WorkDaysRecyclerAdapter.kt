/*
 * Turns a list of WorkDay items into rows that show the weekday name, the formatted start and end
 * hours, and an enable switch. onCreateViewHolder inflates each row from view_work_day, and
 * ViewHolder.bind fills it in. bind also wires the switch to onToggleChangedClickListener and the
 * whole row to the base class's onItemClickListener. updateItem replaces one day by dayId and
 * redraws only that row.
 */
package br.com.ralrenor.interactions.presentation.days.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.model.WorkDay
import br.com.ralrenor.interactions.mechanism.WORK_DAY_FORMAT
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.presentation.base.view.adapter.BaseRecyclerAdapter

class WorkDaysRecyclerAdapter : BaseRecyclerAdapter<WorkDay, WorkDaysRecyclerAdapter.ViewHolder>() {

    /**
     * Called with the bound WorkDay after its isEnabled has already been set to the switch's new
     * state. When this is null, a toggle only updates the item.
     */
    var onToggleChangedClickListener: ((WorkDay) -> Unit)? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)

        val view = inflater.inflate(R.layout.view_work_day, viewGroup, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(mData[position])
    }

    fun updateItem(workDay: WorkDay) {
        // Items are matched on dayId, not on equality, so the passed day must share a dayId with
        // one already in the list. The new object replaces the match, and only that row is
        // rebound.
        val index = data.indexOfFirst { it.dayId == workDay.dayId }

        data[index] = workDay

        notifyItemChanged(index)
    }

    override fun validateDate(): Boolean {
        return false
    }


    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(workDay: WorkDay) {
            // dayId runs from 1 for Sunday to 7 for Saturday. Any other value leaves the label
            // empty.
            view.findViewById<TextView>(R.id.week_day).text = when(workDay.dayId) {
                1 -> view.context.getString(R.string.sunday)
                2 -> view.context.getString(R.string.monday)
                3 -> view.context.getString(R.string.tuesday)
                4 -> view.context.getString(R.string.wednesday)
                5 -> view.context.getString(R.string.thursday)
                6 -> view.context.getString(R.string.friday)
                7 -> view.context.getString(R.string.saturday)
                else -> ""
            }

            // Both hours go through WORK_DAY_FORMAT and are joined with " - ".
            view.findViewById<TextView>(R.id.work_hour).text = String.format("%s - %s", workDay.startHour.toFormat(WORK_DAY_FORMAT), workDay.endHour.toFormat(WORK_DAY_FORMAT))

            // The old listener is removed and the state set before the new one is attached, so
            // binding a recycled row fires no listener, neither the last day's nor this day's.
            view.findViewById<SwitchCompat>(R.id.toggle).setOnCheckedChangeListener(null)
            view.findViewById<SwitchCompat>(R.id.toggle).isChecked = workDay.isEnabled

            // Changes the bound WorkDay in place, so the adapter's list already holds the new
            // state when the listener sees it.
            view.findViewById<SwitchCompat>(R.id.toggle).setOnCheckedChangeListener { view, isChecked ->
                view.isChecked = isChecked
                workDay.isEnabled = isChecked

                onToggleChangedClickListener?.invoke(workDay)
            }

            this.view.setOnClickListener {
                onItemClickListener?.invoke(workDay)
            }
        }
    }
}
