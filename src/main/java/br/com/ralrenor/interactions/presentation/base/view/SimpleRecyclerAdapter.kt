/*
 * Lists plain strings, inflating one item view per entry and setting the entry as its title. The
 * entries are read from the base adapter's mData list, indexed by the adapter position.
 */
package br.com.ralrenor.interactions.presentation.base.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.presentation.base.view.adapter.BaseRecyclerAdapter

class SimpleRecyclerAdapter : BaseRecyclerAdapter<String, SimpleRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_view, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The position indexes mData directly, so it must fall within the list's current bounds.
        viewHolder.bind(mData[position], position)
    }

    inner class ViewHolder(private val view: View)
        : RecyclerView.ViewHolder(view) {

        fun bind(title: String, position: Int) {
            // The title view is looked up again on every bind instead of being cached in the
            // holder.
            val txtTitle: TextView = view.findViewById(R.id.title)
            txtTitle.text = title
        }
    }

    override fun validateDate(): Boolean {
        return false
    }
}
