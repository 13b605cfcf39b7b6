/*
 * A dialog for editing a start hour and an end hour in two masked numeric fields, which are
 * prefilled from the constructor. Tapping the underlined positive button validates both texts. A
 * Fields.DATE result shows the returned message resource as a toast; any other result parses both
 * texts as HH:mm and passes them to the listener. The window spans the screen width and has a
 * transparent background.
 */
package br.com.ralrenor.interactions.presentation.base.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.WORK_DAY_FORMAT
import br.com.ralrenor.interactions.mechanism.extensions.safeLet
import br.com.ralrenor.interactions.mechanism.extensions.toDate
import br.com.ralrenor.interactions.mechanism.validators.Fields
import br.com.ralrenor.interactions.mechanism.validators.validateWorkDayHourFields
import com.github.reinaldoarrosi.maskededittext.MaskedEditText
import java.util.Date

class TimerPickerDialog(
    private val title: String,
    private val message: String,
    private val positiveButton: String,
    private val enableCloseDialog: Boolean = true,
    context: Context,
    private val startHour: String,
    private val endHour: String,
    private val listener: DialogListener
) : Dialog(context) {

    interface DialogListener {
        fun onPositiveClickListener(startHour: Date, endHour: Date)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_timer_picker)

        findViewById<TextView>(R.id.dialog_title).run { text = title }
        findViewById<TextView>(R.id.dialog_message).run { text = message }
        findViewById<MaskedEditText>(R.id.enter_hour_picker).run { setText(startHour) }
        findViewById<MaskedEditText>(R.id.exit_hour_picker).run { setText(endHour) }


        findViewById<TextView>(R.id.positive_button).run {
            text = positiveButton

            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                // The fields are read at click time, so the listener gets the user's edits rather
                // than the constructor's startHour and endHour.
                val result = validateWorkDayHourFields(
                    this@TimerPickerDialog.findViewById<MaskedEditText>(R.id.enter_hour_picker).text.toString(),
                    this@TimerPickerDialog.findViewById<MaskedEditText>(R.id.exit_hour_picker).text.toString(),
                )

                // Only Fields.DATE counts as a failure here; every other result goes on to
                // parsing.
                when (result.first) {
                    Fields.DATE -> {
                        Toast.makeText(context, context.getString(result.second), Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        val enterHour = this@TimerPickerDialog.findViewById<MaskedEditText>(R.id.enter_hour_picker).text.toString().toDate(WORK_DAY_FORMAT)
                        val exitHour = this@TimerPickerDialog.findViewById<MaskedEditText>(R.id.exit_hour_picker).text.toString().toDate(WORK_DAY_FORMAT)
                        // The listener is called only when both texts parse. If either toDate
                        // returns null, nothing happens and no message is shown. The dialog stays
                        // open in both branches.
                        safeLet(enterHour, exitHour) { start, end ->
                            listener.onPositiveClickListener(start, end)
                        }
                    }
                }
            }
        }

        findViewById<MaskedEditText>(R.id.enter_hour_picker).run {
            inputType = InputType.TYPE_CLASS_NUMBER
        }

        findViewById<MaskedEditText>(R.id.exit_hour_picker).run {
            inputType = InputType.TYPE_CLASS_NUMBER
        }

        // When this flag is false, the close icon keeps the visibility set in the layout and gets
        // no click listener.
        if (enableCloseDialog) {
            findViewById<ImageView>(R.id.close_dialog).run {
                visibility = View.VISIBLE
                setOnClickListener {
                    dismiss()
                }
            }
        }

        // Copies the current window attributes so that only width, height and gravity change. The
        // height wraps the content while the width spans the screen.
        val layoutParams = WindowManager.LayoutParams()
        window?.let { layoutParams.copyFrom(it.attributes) }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes = layoutParams
        }
    }
}
