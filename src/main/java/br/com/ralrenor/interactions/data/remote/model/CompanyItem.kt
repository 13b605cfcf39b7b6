/*
 * A company entry with a mutable isChecked flag; as a data class, toggling isChecked changes
 * equals and hashCode.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class CompanyItem(
    val id: String? = null,
    val name: String? = null,
    val code: String? = null,
    val translation: CompanyItemTranslation? = null,
    var isChecked: Boolean = false
) : Serializable
