/*
 * Two interaction outcomes, each carrying its stored string value.
 */
package br.com.ralrenor.interactions.data.local.model

enum class ActionType(val value: String) {
    VALID("valid_interaction"),
    INVALID("invalid_interaction")
}
