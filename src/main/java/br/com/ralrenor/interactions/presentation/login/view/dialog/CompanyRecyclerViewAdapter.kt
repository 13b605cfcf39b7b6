/*
 * Binds CompanyItem rows for the company dialog. Each row shows the item's name, a highlighted
 * background when isChecked is true and white otherwise. Tapping a row passes its item to
 * onItemClickListener.
 */
package br.com.ralrenor.interactions.presentation.login.view.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.CompanyItem
import br.com.ralrenor.interactions.presentation.base.view.adapter.BaseRecyclerAdapter

class CompanyRecyclerViewAdapter : BaseRecyclerAdapter<CompanyItem, CompanyRecyclerViewAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: CompanyItem, position: Int) {
            itemView.findViewById<TextView>(R.id.name).text = item.name

            // Both branches set the background because row views are reused, so a row that was
            // highlighted must be cleared when it shows an unchecked item.
            if (item.isChecked) {
                itemView.findViewById<LinearLayout>(R.id.container).setBackgroundResource(R.drawable.shape_rounded_button_company)
            } else {
                itemView.findViewById<LinearLayout>(R.id.container).setBackgroundResource(android.R.color.white)
            }
            // The listener is set again on every bind, so a reused row reports the item it now
            // shows, not an earlier one.
            itemView.findViewById<LinearLayout>(R.id.container).setOnClickListener {
                onItemClickListener?.invoke(item)
            }
        }
    }

    override fun validateDate(): Boolean = false

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // The row is inflated without attaching it to the parent, because RecyclerView adds the
        // view itself.
        return ViewHolder(
            LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.view_item_company, viewGroup, false)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(mData[position], position)
    }
}
