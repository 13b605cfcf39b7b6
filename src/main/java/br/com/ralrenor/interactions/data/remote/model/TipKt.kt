@file:JvmName("TipKt")

package br.com.ralrenor.interactions.data.remote.model

import br.com.ralrenor.interactions.data.local.model.TipEntity

/**
 * Title and text come from the nested translation; a missing translation leaves both null.
 */
fun List<TipRowResponse>.toTipEntities(): List<TipEntity> {
    return map { TipEntity(it.id, it.translation?.title, it.translation?.text, it.iconUrl) }
}
