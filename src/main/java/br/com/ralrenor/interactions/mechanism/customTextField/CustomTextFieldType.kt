/*
 * Maps the integer field-type attribute to a variant, defaulting to SPINNER.
 */
package br.com.ralrenor.interactions.mechanism.customTextField

enum class CustomTextFieldType(val id: Int) {
    SPINNER(0),
    INPUT_TEXT(1),
    DATE_PICKER(2);

    companion object {
        fun fromInt(value: Int) = CustomTextFieldType.values().firstOrNull { it.id == value } ?: SPINNER
    }
}
