/*
 * Renders BaseListItem entries as selectable rows. Each bind shows the exhibition name, gives the
 * container the rounded company shape when the item is checked and white otherwise, and sends
 * container taps to the base adapter's optional onItemClickListener along with the bound item.
 * Selection state lives in the model, and the adapter only reflects it.
 */
package br.com.ralrenor.interactions.presentation.base.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.model.BaseListItem

class BaseListAdapter : BaseRecyclerAdapter<BaseListItem, BaseListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.view_item_company, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(mData[position], position)
    }

    inner class ViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        fun bind(model: BaseListItem, position: Int) {
            itemView.findViewById<TextView>(R.id.name).text = model.exhibitionName

            // Both branches set a background, so a recycled holder never keeps the previous row's
            // highlight.
            if (model.isChecked) {
                itemView.findViewById<LinearLayout>(R.id.container)
                        .setBackgroundResource(R.drawable.shape_rounded_button_company)
            } else {
                itemView.findViewById<LinearLayout>(R.id.container)
                        .setBackgroundResource(android.R.color.white)
            }

            // The listener is attached again on every bind, so a tap reports the item now shown;
            // if no listener is set, the tap does nothing.
            itemView.findViewById<LinearLayout>(R.id.container).setOnClickListener {
                onItemClickListener?.invoke(model)
            }
        }
    }

    override fun validateDate(): Boolean {
        return false
    }
}
