/*
 * Holds an optional count and the tip rows, which default to an empty list.
 */
package br.com.ralrenor.interactions.data.remote.model

data class TipResponse(
    val count: Int? = null,
    val rows: List<TipRowResponse>? = listOf()
)
