/*
 * Pairs one optional language value with its optional release-note text.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class ReleaseNotesLocale(
    val language: String? = null,
    val text: String? = null
) : Serializable
