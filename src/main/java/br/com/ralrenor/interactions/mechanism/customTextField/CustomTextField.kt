/*
 * Wraps a Material text input layout and its edit text, set up from XML attributes as a free-text
 * field or as a read-only spinner or date-picker field. Building the view with attributes inflates
 * the layout, reads the type, end drawable and hint, then applies them. The public text, error and
 * onClick members look up the inflated children by id on each call.
 */
package br.com.ralrenor.interactions.mechanism.customTextField

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.ralrenor.interactions.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class CustomTextField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set only while attributes are parsed, and read by initSettings, which must run after it is
     * assigned.
     */
    private lateinit var textFieldType: CustomTextFieldType
    private var textFieldViewDrawableEnd: Drawable? = null
    private var textFieldViewHint: String? = null
    var text: String?
        get() = findViewById<TextInputEditText>(R.id.custom_field_edit_text).text.toString()
        set(value) {
            // A null value is ignored and leaves the current text unchanged.
            if (value != null) {
                findViewById<TextInputEditText>(R.id.custom_field_edit_text).apply {
                    setText(value)
                }
            }
        }
    fun getError(): String? = findViewById<TextInputLayout>(R.id.custom_field_input_layout).error.toString()

    fun setError(value: String?) {
        findViewById<TextInputLayout>(R.id.custom_field_input_layout).apply {
            error = value
        }
    }

    init {
        // Without attributes nothing is inflated or configured, so the child views looked up by id
        // exist only when the view comes from XML.
        if (attrs != null) {
            initializeComponent(context, attrs)
        }
    }

    private fun initializeComponent(context: Context, attributeSet: AttributeSet) {
        inflate(context, R.layout.component_custom_text_field, this)

        with(context.theme.obtainStyledAttributes(attributeSet, R.styleable.customTextField, 0, 0)) {
            try {
                // A missing attribute reads as 0, which gives SPINNER; unknown values also fall
                // back to SPINNER.
                textFieldType = CustomTextFieldType.fromInt(getInt(R.styleable.customTextField_customFieldType, 0))
                textFieldViewDrawableEnd = getDrawable(R.styleable.customTextField_customDrawableEnd)
                textFieldViewHint = getString(R.styleable.customTextField_customHint)
                initSettings()
            } finally {
                // Recycling in finally releases the typed array even if a read or setup step
                // throws.
                recycle()
            }
        }
    }

    private fun initSettings() {
        findViewById<TextInputLayout>(R.id.custom_field_input_layout).apply {
            hint = textFieldViewHint
        }
        // This is applied before the type check, so SPINNER and DATE_PICKER replace it with their
        // fixed icon and only INPUT_TEXT keeps the attribute drawable.
        setDrawableEnd(textFieldViewDrawableEnd)

        when(textFieldType) {
            CustomTextFieldType.SPINNER -> {
                disableEditOptions()

                setDrawableEnd(context.getDrawable(R.drawable.ic_arrow_down))
            }
            CustomTextFieldType.DATE_PICKER -> {
                disableEditOptions()

                setDrawableEnd(context.getDrawable(R.drawable.ic_calendar))
            }
            else -> {}
        }
    }

    private fun setDrawableEnd(drawable: Drawable?) {
        findViewById<TextInputEditText>(R.id.custom_field_edit_text).apply {
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
            )
        }
    }

    fun onClick(listener: () -> Unit) {
        findViewById<TextInputEditText>(R.id.custom_field_edit_text).apply {
            setOnClickListener { listener() }
        }
    }

    private fun disableEditOptions() {
        // With focus disabled, a tap does not start editing and reaches the listener set through
        // onClick.
        with(findViewById<TextInputEditText>(R.id.custom_field_edit_text)) {
            isCursorVisible = false
            isFocusable = false
        }
    }
}
