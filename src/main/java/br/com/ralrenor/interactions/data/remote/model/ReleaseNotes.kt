/*
 * Groups release notes as an optional list of per-language entries, null by default.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class ReleaseNotes(
    val releaseNotes: List<ReleaseNotesLocale>? = null
) : Serializable
