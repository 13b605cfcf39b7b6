/*
 * Carries two nullable counts, total and totalRisk, as mutable fields that default to null and can
 * change after construction.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class Totalizers(
    var total: Int? = null,
    var totalRisk: Int? = null
): Serializable
