/*
 * Hands out page numbers for a paginated listing from a total count and page size; updateCount
 * enables paging, getNextPage advances, isLastPage compares against the rounded-up page total, and
 * resetPagination restarts.
 */
package br.com.ralrenor.interactions.data.remote.model

import kotlin.math.ceil

class Pagination(private var count: Double? = null, private val limit: Double = BasePaginatedModel.LIMIT.toDouble()) {
    private var currentPage = 0

    fun updateCount(count: Double) {
        this.count = count
    }

    // Returns -1 once every page has been requested
    fun getNextPage(): Int {
        return if (count != null) {
            // With count 45 and limit 20, pages 1 to 3 are returned, then -1.
            if (currentPage < (count?.div(limit) ?: 0.0)) {
                currentPage++
                currentPage
            } else {
                -1
            }
        } else {
            currentPage
        }
    }

    fun isLastPage(): Boolean {
        return if (count != null) {
            currentPage == ceil(count?.div(limit) ?: 0.0).toInt()
        } else {
            false
        }
    }

    fun getLimit(): Int = limit.toInt()

    fun resetPagination() {
        count = null
        currentPage = 0
    }
}
