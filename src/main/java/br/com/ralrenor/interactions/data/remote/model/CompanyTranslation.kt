/*
 * Optional texts, a terms-of-use URL and version, and an updatedAt string nested in Company; every
 * field defaults to null.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class CompanyTranslation(
    val appHomeText: String? = null,
    val termsOfUseUrl: String? = null,
    val termsOfUseVersion: Int? = null,
    val updatedAt: String? = null,
    val covidPopupTitle: String? = null,
    val covidPopupContent: String? = null
) : Serializable
