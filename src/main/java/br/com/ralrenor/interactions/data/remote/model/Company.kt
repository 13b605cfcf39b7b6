/*
 * Holds a company's data as nullable, defaulted fields, with its text and terms details nested in
 * CompanyTranslation; being Serializable, the nested types must be Serializable too.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class Company(
    val id: String? = null,
    val name: String? = null,
    val logoUrl: String? = null,
    val code: String? = null,
    val translation: CompanyTranslation? = null,
    val alertOnLongContact: Boolean? = null,
    val allowMural: Boolean? = false,
    val allowFeedback: Boolean? = false,
    val vaccinationDiary: Boolean? = false
) : Serializable
