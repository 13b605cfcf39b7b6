/*
 * Mutable serializable home payload: tracked seconds, usage history and totalizers, all optional.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class HomeContent(
    var totalSeconds: Int? = null,
    var usedHistory: List<UsedHistory>? = null,
    var totalizers: Totalizers? = null,
): Serializable
