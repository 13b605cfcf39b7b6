/*
 * Two optional labels nested in CompanyItem, Serializable so that CompanyItem stays serializable.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class CompanyItemTranslation(
    val loginLabel: String? = null,
    val dataLabel: String? = null
) : Serializable
