/*
 * A scroll listener that asks its subclass to load the next page once the end of the list comes
 * into view. The subclass supplies the loading and last-page state.
 */
package br.com.ralrenor.interactions.mechanism.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationListener constructor(
    private val layoutManager: LinearLayoutManager, private val pageSize: Int) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        // Fires when the visible range reaches the end; for example, first visible 15 plus 5
        // visible is at least 20 items. It does not fire while loading, after the last page, or
        // when fewer than pageSize items are loaded.
        if (!isLastPage() && !isLoading() &&
            (visibleItemCount + firstVisibleItemPosition) >= totalItemCount &&
            firstVisibleItemPosition >= 0 &&
            totalItemCount >= pageSize) {
                loadMoreItems()
        }
    }

    protected abstract fun loadMoreItems()
    abstract fun isLastPage(): Boolean
    abstract fun isLoading(): Boolean

}
