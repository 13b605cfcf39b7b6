/*
 * Serializable list entry pairing an id and display name with a checked flag.
 */
package br.com.ralrenor.interactions.data.model

import java.io.Serializable

data class BaseListItem(
    var id: Int,
    var exhibitionName: String,
    var isChecked: Boolean = false
) : Serializable
