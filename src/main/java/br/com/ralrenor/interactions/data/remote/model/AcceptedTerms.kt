/*
 * Both fields default to null, so AcceptedTerms() builds an empty instance.
 */
package br.com.ralrenor.interactions.data.remote.model

data class AcceptedTerms(
    val termsAvailable: String? = null,

    val versionTerms: String? = null
)
