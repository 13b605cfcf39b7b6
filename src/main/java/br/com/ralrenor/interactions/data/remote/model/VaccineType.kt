/*
 * Pairs each integer vaccine code with a display name, and falls back to UNKNOWN for any code that
 * is not listed.
 */
package br.com.ralrenor.interactions.data.remote.model

import br.com.ralrenor.interactions.data.model.BaseListItem

enum class VaccineType(val value: Int, val itemName: String) {
    UNKNOWN(0, "Desconhecido"),
    CORONA_VAC(1, "CoronaVac/Butantan"),
    ASTRA_ZENECA(2, "AstraZeneca/Oxford"),
    PFIZER(3, "Pfizer/BioNTech"),
    JANSSEN(4, "Janssen");

    companion object {
        /**
         * A null or unmatched code, such as 7, returns UNKNOWN instead of throwing.
         */
        fun fromInt(value: Int?): VaccineType = values().find { it.value == value } ?: UNKNOWN

        /**
         * Leaves out UNKNOWN, so it yields the four real vaccines in declaration order, starting
         * with BaseListItem(1, "CoronaVac/Butantan").
         */
        fun getAllValuesInBaseListItem(): List<BaseListItem> = values().filter { it != UNKNOWN }
            .map { BaseListItem(it.value, it.itemName) }
    }
}
