/*
 * Maps integer status codes onto a fixed set of named states.
 */
package br.com.ralrenor.interactions.data.remote.model

enum class StatusType (val value: Int) {
    UNKNOWN(0),
    PENDING(1),
    IN_ANALYSIS(2),
    REJECTED(3),
    APPROVED(4);

    companion object {
        /**
         * Scans each constant for an equal code; null or unmatched input, such as 7, returns
         * UNKNOWN.
         */
        fun fromInt(value: Int?): StatusType {
            for (type in values()) {
                if (value != null && type.value == value) {
                    return type
                }
            }

            return UNKNOWN
        }
    }
}
