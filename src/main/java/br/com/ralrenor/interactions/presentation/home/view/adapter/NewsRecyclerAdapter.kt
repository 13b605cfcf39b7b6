/*
 * Shows Notification items as news cards with a title, a message and an image loaded by Glide. A
 * tap on a card is reported through the base class's onItemClickListener, and each row is inflated
 * from item_view_news and bound from mData by position.
 */
package br.com.ralrenor.interactions.presentation.home.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.Notification
import br.com.ralrenor.interactions.presentation.base.view.adapter.BaseRecyclerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_view_news.view.*

class NewsRecyclerAdapter() : BaseRecyclerAdapter<Notification, NewsRecyclerAdapter.ViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_view_news,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(mData[position], position)
    }

    // Returning the position gives every row its own view type, so RecyclerView only hands a
    // recycled holder back to the same position.
    override fun getItemViewType(position: Int) = position

    override fun validateDate(): Boolean {
        return false
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: Notification, position: Int) {
            view.let {
                it.title.text = item.title
                it.message.text = item.message
                // Glide shows place_holder in image_view while imageUrl is loading.
                Glide.with(it.context)
                    .load(
                        item.imageUrl
                    ).apply(RequestOptions.placeholderOf(R.drawable.place_holder))
                    .into(it.image_view)

                // The listener is set again on every bind, so a tap reports the item that is bound
                // now. If no onItemClickListener is set, the tap does nothing.
                it.setOnClickListener {
                    onItemClickListener?.invoke(item)
                }
            }
        }
    }
}
