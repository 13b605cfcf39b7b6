/*
 * The news mural tab (navigation_id_digital): lists the user's notifications a page at a time,
 * asking for the next page as the list scrolls to its end, and opens a notification in
 * NewsDetailActivity when tapped.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.Pagination
import br.com.ralrenor.interactions.mechanism.livedata.Status
import br.com.ralrenor.interactions.mechanism.view.PaginationListener
import br.com.ralrenor.interactions.presentation.base.view.BaseFragment
import br.com.ralrenor.interactions.presentation.home.presenter.IDigitalPresenter
import br.com.ralrenor.interactions.presentation.home.view.adapter.NewsRecyclerAdapter
import org.koin.android.ext.android.inject

/**
 * Pages are requested through the injected presenter; each successful result replaces the whole
 * adapter list.
 */
class DigitalFragment : BaseFragment<IDigitalPresenter>() {

    private val presenter: IDigitalPresenter by inject()
    /**
     * One adapter lives as long as the fragment; setData swaps its list and redraws every row.
     */
    private val newsAdapter = NewsRecyclerAdapter()
    /**
     * Keeps the scroll listener from asking for another page while a request is in flight. It is
     * set true before each getNews call and on LOADING, and cleared by SUCCESS or ERROR.
     */
    private var isLoading = false

    override fun getLayoutId(): Int = R.layout.fragment_digital
    override fun createPresenter(context: Context): IDigitalPresenter = presenter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A tap hands the tapped notification to NewsDetailActivity through its start intent.
        newsAdapter.onItemClickListener = { notification ->
            startActivity(NewsDetailActivity.getStartIntent(requireContext(), notification))
        }

        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_news).also { recyclerView ->
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = newsAdapter
            // The listener receives the page size from a default Pagination, together with the
            // layout manager it reads scroll positions from.
            recyclerView.addOnScrollListener(object : PaginationListener(layoutManager, Pagination().getLimit()) {
                override fun loadMoreItems() {
                    // The flag is raised before the request so that further scroll events arriving
                    // before LOADING do not ask for the same page twice.
                    isLoading = true
                    presenter.getNews()
                }

                // The presenter decides when paging stops.
                override fun isLastPage(): Boolean = presenter.isLastPage()

                override fun isLoading(): Boolean = isLoading
            })
        }

        observeChanges()

        isLoading = true
        // Pagination is reset before the first request, so each new view starts from the first
        // page instead of continuing where an earlier view stopped.
        presenter.resetPagination()
        presenter.getNews()
    }

    private fun observeChanges() {
        presenter.newsLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.LOADING -> isLoading = true
                Status.SUCCESS -> {
                    isLoading = false
                    // The list is replaced, not appended to, so each result must hold every row to
                    // show. Null data empties the list.
                    newsAdapter.setData(it.data?.toMutableList() ?: mutableListOf())
                }
                Status.ERROR -> {
                    isLoading = false
                    // The resource message is shown when present, otherwise the generic error
                    // text.
                    Toast.makeText(requireContext(), it.message ?: getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
        })
    }
}
