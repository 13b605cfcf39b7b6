/*
 * Holds one page of results: count is kept apart from rows, which may be null.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class BasePaginatedModel<out T>(
    val count: Int,
    val rows: List<T>? = null
) : Serializable {
    companion object {
        const val LIMIT = 10
    }
}
