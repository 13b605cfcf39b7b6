/*
 * Maps integer codes to dose kinds and builds labelled list items for every dose except UNKNOWN.
 */
package br.com.ralrenor.interactions.data.remote.model

import br.com.ralrenor.interactions.AppApplication
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.model.BaseListItem

enum class DoseType(val value: Int){
    UNKNOWN(0),
    FIRST_DOSE(1),
    SECOND_DOSE(2);

    companion object{
        /**
         * Any value matching no code, null included, falls back to UNKNOWN.
         */
        fun fromInt(value: Int?): DoseType {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }

        /**
         * Yields items for codes 1 and 2, each labelled with dose_label plus the number; a null
         * context puts "null" into the label.
         */
        fun getAllValuesInBaseListItem(): List<BaseListItem> {
            return DoseType.values().filter { it != UNKNOWN }.map {
                BaseListItem(
                    it.value,
                    "${AppApplication.context?.getString(R.string.dose_label)} ${it.value}"
                )
            }
        }
    }
}
