/*
 * Stores cached tips as Room rows keyed by the tip's string id, and converts a list of rows back
 * into Tip models in the same order.
 */
package br.com.ralrenor.interactions.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import br.com.ralrenor.interactions.data.remote.model.Tip

@Entity(tableName = "tip_entity")
data class TipEntity(
    @PrimaryKey val id: String,
    val title: String? = null,
    val text: String? = null,
    val iconUrl: String? = null
)

fun List<TipEntity>.toTips() = this.map {
    Tip(
        it.id,
        it.title,
        it.text,
        it.iconUrl
    )
}
