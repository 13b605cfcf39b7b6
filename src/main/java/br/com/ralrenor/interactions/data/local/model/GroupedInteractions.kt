/*
 * Row shape for the per-userId count query; id and count match its aliases.
 */
package br.com.ralrenor.interactions.data.local.model

data class GroupedInteractions(
    val id: String,
    val count: Int
)
