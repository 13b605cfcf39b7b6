/*
 * Describes one user, with nullable profile details, nested Company and Config values and a flag
 * for accepting terms.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

/**
 * Only id and profileType must be passed; mustAcceptTerms defaults to false but may still be set
 * to null, and every other field defaults to null.
 */
data class UserResponse(
    val id: String,
    val name: String? = null,
    val email: String? = null,
    val cellphone: String? = null,
    val profileType: Int,
    val companyId: String? = null,
    val login: String? = null,
    val bornAt: String? = null,
    val company: Company? = null,
    val assetName: String? = null,
    val managerName: String? = null,
    val departmentName: String? = null,
    val profilePictureUrl: String? = null,
    val config: Config? = null,
    val code: String? = null,
    val mustAcceptTerms: Boolean? = false
) : Serializable
