/*
 * Shows a list of vaccine records, one row per VaccineItem, built from the view_vaccine_history
 * layout. RecyclerView creates a ViewHolder for each view type and then calls bind with the item
 * at that position in mData. Binding fills the title and date text, picks a status icon and
 * background, and sends row clicks to onItemClickListener.
 */
package br.com.ralrenor.interactions.presentation.vaccine.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.DoseType
import br.com.ralrenor.interactions.data.remote.model.StatusType
import br.com.ralrenor.interactions.data.remote.model.VaccineItem
import br.com.ralrenor.interactions.data.remote.model.VaccineType
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT
import br.com.ralrenor.interactions.mechanism.VACCINE_DATE_FORMAT
import br.com.ralrenor.interactions.mechanism.VACCINE_SENT_DATE
import br.com.ralrenor.interactions.mechanism.extensions.toCustomDateFormat
import br.com.ralrenor.interactions.presentation.base.view.adapter.BaseRecyclerAdapter

import kotlinx.android.synthetic.main.view_vaccine_history.view.*

class VaccineHistoricRecyclerAdapter :
    BaseRecyclerAdapter<VaccineItem, VaccineHistoricRecyclerAdapter.ViewHolder>() {

    // The row is inflated with false so it is not attached here, because RecyclerView adds it
    // itself. The parent is still passed so the row's layout params come from it.
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.view_vaccine_history,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        position: Int
    ) {
        viewHolder.bind(
            mData[position],
            position
        )
    }

    // Each position gets its own view type, so a recycled holder only comes back for the same
    // position index, even if the item there has changed.
    override fun getItemViewType(position: Int) = position

    override fun validateDate(): Boolean = false

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(
            item: VaccineItem,
            position: Int
        ) {
            // Inside with(view), item_title, item_date, status_icon and layout are synthetic
            // lookups on this row's view.
            with(view) {
                // The title template receives four values in order: the vaccination date converted
                // from the server format, the vaccine type name, the dose number and the batch. A
                // null getVaccine passes null through the safe call.
                item_title.text = context.getString(
                    R.string.vaccine_history_item_title,
                    item.getVaccine?.toCustomDateFormat(DATE_SERVER_FORMAT, VACCINE_DATE_FORMAT, true),
                    VaccineType.fromInt(item.type).itemName,
                    DoseType.fromInt(item.dose).value.toString(),
                    item.batch
                )
                // createdAt goes through the same conversion, but to the VACCINE_SENT_DATE
                // pattern.
                item_date.text = context.getString(
                    R.string.vaccine_history_date,
                    item.createdAt?.toCustomDateFormat(DATE_SERVER_FORMAT, VACCINE_SENT_DATE, true)
                )

                // Any status that maps to none of these four values (UNKNOWN) leaves the icon and
                // background as they were before.
                when (StatusType.fromInt(item.status)) {
                    // Pending and in-analysis records share the same waiting look.
                    StatusType.PENDING, StatusType.IN_ANALYSIS -> {
                        status_icon.setImageDrawable(context.getDrawable(R.drawable.ic_hourglass))
                        layout.background = context.getDrawable(R.drawable.shape_waiting_feedback_vaccine)
                    }
                    StatusType.REJECTED -> {
                        status_icon.setImageDrawable(context.getDrawable(R.drawable.ic_warning))
                        layout.background = context.getDrawable(R.drawable.shape_negative_feedback_vaccine)
                    }
                    StatusType.APPROVED -> {
                        status_icon.setImageDrawable(context.getDrawable(R.drawable.ic_check))
                        layout.background = context.getDrawable(R.drawable.shape_positive_feedback_vaccine)
                    }
                    else -> {}
                }

                // Each click reports the item bound here. With no listener set, the click does
                // nothing.
                setOnClickListener {
                    onItemClickListener?.invoke(item)
                }
            }
        }
    }
}
