/*
 * Login request payload; grantType defaults to the LOGIN grant's value unless given.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

data class LoginRequestWs(val login: String? = null, val bornAt: String? = null, val grantType: String = GrantType.LOGIN.value, val companyId: String? = null) :
    Serializable
