/*
 * Two event kinds, each carrying its lowercase string value.
 */
package br.com.ralrenor.interactions.data.local.model

enum class EventType(val value:String) {
    FOUND("found"),
    LOST("lost")
}
