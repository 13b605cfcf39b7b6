/*
 * Tags which input a validation result refers to; NONE marks that every check passed.
 */
package br.com.ralrenor.interactions.mechanism.validators

enum class Fields{
    EMAIL,
    PASSWORD,
    DATE,
    LOGIN,
    NONE
}
