@file:JvmName("TipEntityKt")

package br.com.ralrenor.interactions.data.local.model

import br.com.ralrenor.interactions.data.remote.model.Tip

fun List<TipEntity>.toTips() = this.map {
    Tip(
        it.id,
        it.title,
        it.text,
        it.iconUrl
    )
}
