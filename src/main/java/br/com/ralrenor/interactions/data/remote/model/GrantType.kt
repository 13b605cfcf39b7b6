/*
 * Maps the two grant kinds to the string values they carry.
 */
package br.com.ralrenor.interactions.data.remote.model

enum class GrantType(val value: String){
    PASSWORD ("password"),
    LOGIN("login")
}
