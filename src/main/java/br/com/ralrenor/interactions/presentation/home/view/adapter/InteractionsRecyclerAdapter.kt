/*
 * Turns a list of BluetoothEvent records into RecyclerView rows that each show one text line.
 * onCreateViewHolder inflates setting_item, onBindViewHolder takes the event at that position from
 * the base class's mData, and ViewHolder.bind builds the title text.
 */
package br.com.ralrenor.interactions.presentation.home.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT_TIMEZONE
import br.com.ralrenor.interactions.mechanism.extensions.toDate
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.presentation.base.view.adapter.BaseRecyclerAdapter
import kotlinx.android.synthetic.main.setting_item.view.*
import java.util.Date

class InteractionsRecyclerAdapter() :
    BaseRecyclerAdapter<BluetoothEvent, InteractionsRecyclerAdapter.ViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.setting_item,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(mData[position])
    }

    override fun validateDate(): Boolean {
        return false
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(bluetoothEvent: BluetoothEvent) {
            // Parsing uses the server timestamp pattern, and a null result is shown as "-" in
            // place of a formatted date.
            val date: Date? =
                bluetoothEvent.operationAt.toDate(DATE_SERVER_FORMAT_TIMEZONE)
            // Every nullable field has a fallback before formatting. A null deviceType gives a
            // title that starts with " - ", a null rssi shows "-", and a null distance shows 0.0
            // inside the user_interaction string.
            view.title.text = String.format("%s - %s", bluetoothEvent.deviceType ?: "",
                view.context.getString(
                    R.string.user_interaction,
                    bluetoothEvent.userId,
                    bluetoothEvent.rssi ?: "-",
                    bluetoothEvent.distance ?: 0.0,
                    date?.toFormat("dd/MM/yyyy HH:mm") ?: "-"
                )
            )
        }
    }
}
