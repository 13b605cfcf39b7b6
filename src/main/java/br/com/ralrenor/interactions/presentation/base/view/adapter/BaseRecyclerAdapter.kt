package br.com.ralrenor.interactions.presentation.base.view.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the list a RecyclerView shows and the optional item click listener the subclasses call
 * from their view holders. setData keeps its own copy of the list and redraws every row.
 */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    protected var mData: MutableList<T> = mutableListOf()

    @JvmField
    var onItemClickListener: ((T) -> Unit)? = null

    val data: MutableList<T>
        @JvmName("data") get() = mData

    fun getData(): MutableList<T> = mData

    fun setData(data: List<T>) {
        mData = data.toMutableList()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (T) -> Unit) {
        onItemClickListener = listener
    }

    abstract fun validateDate(): Boolean

    override fun getItemCount(): Int = mData.size
}
