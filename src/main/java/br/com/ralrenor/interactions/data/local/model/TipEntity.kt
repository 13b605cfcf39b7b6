package br.com.ralrenor.interactions.data.local.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tip_entity")
data class TipEntity(
    @PrimaryKey val id: String,
    val title: String? = null,
    val text: String? = null,
    val iconUrl: String? = null
)
