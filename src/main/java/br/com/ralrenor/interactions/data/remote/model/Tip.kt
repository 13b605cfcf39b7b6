/*
 * Defines a serializable tip model and turns remote tip rows into local TipEntity records.
 */
package br.com.ralrenor.interactions.data.remote.model

import br.com.ralrenor.interactions.data.local.model.TipEntity
import java.io.Serializable

data class Tip(
    val id: String,
    val title: String? = null,
    val text: String? = null,
    val iconUrl: String? = null,
    var image: Int? = null
) : Serializable

fun List<TipRowResponse>.toTipEntities(): List<TipEntity> {
    // A missing translation leaves title and text null, and the row's image field is not copied.
    return map { TipEntity(it.id, it.translation?.title, it.translation?.text, it.iconUrl) }
}
