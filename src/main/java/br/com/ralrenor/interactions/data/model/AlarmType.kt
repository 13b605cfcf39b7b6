/*
 * Alarm kinds keyed by integer code; fromInt gives null for null or unknown codes.
 */
package br.com.ralrenor.interactions.data.model

enum class AlarmType(val value: Int) {
    START(1),
    END(2),
    LOG_START(3);

    companion object {
        fun fromInt(value: Int?) = AlarmType.values().find { (value != null && it.value == value) }
    }
}
