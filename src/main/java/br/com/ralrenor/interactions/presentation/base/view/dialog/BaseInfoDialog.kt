/*
 * Builds a centred, full-width information dialog with a title, a message rendered through
 * toHtmlWithHiperlink, an underlined positive action reported through DialogListener, and an
 * optional close icon. All wiring happens in onCreate, so the view lookups and window setup run
 * when the dialog is first created.
 */
package br.com.ralrenor.interactions.presentation.base.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.extensions.toHtmlWithHiperlink

class BaseInfoDialog(private val title: String,
                     private val message: String,
                     private val positiveMessage: String,
                     private val enableCloseDialog: Boolean = true,
                     context: Context,
                     private val listener: DialogListener) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.base_info_dialog)

        findViewById<TextView>(R.id.dialog_title).text = title
        findViewById<TextView>(R.id.dialog_message).toHtmlWithHiperlink(message)
        findViewById<TextView>(R.id.positive_button).text = positiveMessage
        // OR-ing keeps the existing paint flags and only adds underlining.
        findViewById<TextView>(R.id.positive_button).paintFlags =
                findViewById<TextView>(R.id.positive_button).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The positive click does not dismiss the dialog here; closing it is left to the listener.
        findViewById<TextView>(R.id.positive_button).setOnClickListener { listener.onPositiveClickListener() }

        // When this is false, the close icon keeps whatever visibility the layout gives it and
        // gets no click handler.
        if (enableCloseDialog) {
            findViewById<ImageView>(R.id.close_dialog).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.close_dialog).setOnClickListener { dismiss() }
        }

        val layoutParams = WindowManager.LayoutParams()
        // Copying the window's current attributes first keeps its other settings, and only width,
        // height and gravity are then overridden.
        window?.let { layoutParams.copyFrom(it.attributes) }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        window?.apply {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes = layoutParams
        }
    }

    interface DialogListener {
        fun onPositiveClickListener()
    }

}
