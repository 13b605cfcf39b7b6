/*
 * Stand-in for MaskedEditText (com.github.reinaldoarrosi:maskededittext, not served): an EditText
 * that applies its mask while the user types. The mask comes from the layout attribute app:mask;
 * each '#' takes one digit and any other mask character is put in by the field itself, e.g.
 * "##/##/####" turns 25121990 into 25/12/1990 and "##:##" turns 0830 into 08:30.
 */
package com.github.reinaldoarrosi.maskededittext

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import br.com.ralrenor.interactions.R

class MaskedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    var mask: String = ""

    private var isFormatting = false

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText)
        mask = array.getString(R.styleable.MaskedEditText_mask) ?: ""
        array.recycle()

        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (isFormatting || mask.isEmpty()) return
                val masked = applyMask(s.toString())
                if (masked != s.toString()) {
                    isFormatting = true
                    // A numeric inputType filters out the mask's separators: lift the filters for this write.
                    val filters = s.filters
                    s.filters = arrayOf()
                    s.replace(0, s.length, masked)
                    s.filters = filters
                    isFormatting = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Lays the typed digits into the mask; a fixed character is written only when a digit follows
     * it, so erasing the digit after a separator erases the separator too.
     */
    private fun applyMask(text: String): String {
        val digits = text.filter { it.isDigit() }
        val masked = StringBuilder()
        var index = 0
        for (maskChar in mask) {
            if (index >= digits.length) break
            if (maskChar == '#') {
                masked.append(digits[index])
                index++
            } else {
                masked.append(maskChar)
            }
        }
        return masked.toString()
    }
}
