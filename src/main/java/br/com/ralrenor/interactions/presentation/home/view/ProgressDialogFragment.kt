/*
 * Shows a non-cancellable progress dialog for a ProgressData handed over through fragment
 * arguments. The data's type picks either the distance or the weekly variant of a shared layout.
 * Each variant sets the image, texts, plural status message and progress bar. A missing argument
 * dismisses the dialog at once. On every resume the window is resized to full width with a
 * transparent inset margin, because the window exists only once the dialog is shown.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.ProgressData
import br.com.ralrenor.interactions.mechanism.DIALOG_PADDING

class ProgressDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.home_progress_dialog, container)

        // The no-title feature has to be requested before the dialog's content is set, so it is
        // done here during view creation rather than later.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Back presses and outside touches are ignored, which leaves the close icon as the only
        // way out.
        isCancelable = false

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners are wired before the data is read. If the arguments hold no ProgressData, the
        // `?: dismiss()` branch closes the dialog immediately.
        super.onViewCreated(view, savedInstanceState)

        setupListeners()

        (arguments?.getSerializable(PROGRESS_DATA) as ProgressData?)?.let { progressData ->
            when (progressData.type) {
                ProgressType.DISTANCE -> setupDistanceDialog(progressData)
                ProgressType.WEEKLY -> setupWeeklyDialog(progressData)
                else -> {
                }
            }

        } ?: dismiss()
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.close_dialog).apply {
            setOnClickListener {
                dismiss()
            }
        }
    }

    private fun setupDistanceDialog(progressData: ProgressData) {

        // A null percentage is treated as 100, so it lands in the positive branch and fills the
        // bar.
        val percentage = progressData.percentage ?: 100

        requireView().apply {
            findViewById<ImageView>(R.id.image_dialog).apply {
                setImageResource(R.drawable.ic_distance_dialog)
            }

            findViewById<TextView>(R.id.dialog_title).apply {
                text = getString(R.string.home_distance_dialog_title)
            }

            findViewById<TextView>(R.id.dialog_message).apply {
                text = getString(R.string.home_distance_dialog_message)
            }

            findViewById<TextView>(R.id.dialog_status_title).apply {
                text =
                    getString(
                        R.string.home_distance_dialog_status_title,
                        progressData.currentPercentage
                    )
            }

            // The distance threshold is strictly above 90: a value of 91 picks the positive text,
            // and 90 picks the negative one.
            val value =
                if (percentage > 90) getString(R.string.home_distance_dialog_message_positive)
                else getString(R.string.home_distance_dialog_message_negative)

            // The plural form is chosen from previousInteractions, so 1 selects the singular form.
            // The format arguments are, in order, the type's recommended percentage, the previous
            // interactions, the risk interactions and the chosen text.
            val statusMessage = this@ProgressDialogFragment.resources.getQuantityString(
                R.plurals.home_distance_dialog_status_message,
                progressData.previousInteractions.toInt(),
                progressData.type.recommendedPercentage,
                progressData.previousInteractions,
                progressData.riskInteractions,
                value
            )

            findViewById<TextView>(R.id.dialog_status_message).apply {
                text = statusMessage
            }

            findViewById<TextView>(R.id.dialog_status_current).apply {
                text =
                    if (percentage > 90) getString(R.string.home_distance_dialog_status_positive)
                    else getString(R.string.home_weekly_dialog_status_negative)
            }

            // progressData.drawable is used as a drawable resource id. The percentage is set as
            // progress against the bar's maximum, which is 100 unless the layout sets another.
            findViewById<ProgressBar>(R.id.progress_bar).apply {
                progressDrawable = this@ProgressDialogFragment.resources.getDrawable(progressData.drawable, null)
                progress = percentage
            }
        }

    }

    private fun setupWeeklyDialog(progressData: ProgressData) {

        requireView().apply {
            // The weekly variant hides the title and shows the image caption instead, with the
            // current percentage as the image title.
            findViewById<TextView>(R.id.dialog_title).visibility = View.GONE
            findViewById<TextView>(R.id.image_message).visibility = View.VISIBLE

            val percentage = progressData.percentage ?: 100

            findViewById<TextView>(R.id.image_title).apply {
                text = progressData.currentPercentage
            }

            findViewById<ImageView>(R.id.image_dialog).apply {
                setImageResource(R.drawable.ic_weekly_dialog)
            }

            findViewById<TextView>(R.id.dialog_message).apply {
                text = getString(R.string.home_weekly_dialog_message)
            }

            findViewById<TextView>(R.id.dialog_status_title).apply {
                text =
                    getString(
                        R.string.home_distance_dialog_status_title,
                        progressData.currentPercentage
                    )
            }

            // The weekly threshold is inclusive of 100: a value of 99 picks the negative text, and
            // 100 picks the positive one.
            val value = if (percentage >= 100)
                getString(R.string.home_weekly_dialog_message_positive)
            else
                getString(R.string.home_weekly_dialog_message_negative)

            // Unlike the distance variant, no risk interaction count is passed to this plural. Its
            // arguments are the recommended percentage, the previous interactions and the chosen
            // text.
            val statusMessage = this@ProgressDialogFragment.resources.getQuantityString(
                R.plurals.home_weekly_dialog_status_message,
                progressData.previousInteractions.toInt(),
                progressData.type.recommendedPercentage,
                progressData.previousInteractions,
                value
            )

            findViewById<TextView>(R.id.dialog_status_message).apply {
                text = statusMessage
            }

            findViewById<TextView>(R.id.dialog_status_current).apply {
                text =
                    if (percentage >= 100) getString(R.string.home_distance_dialog_status_positive)
                    else getString(R.string.home_weekly_dialog_status_regular)
            }

            findViewById<ProgressBar>(R.id.progress_bar).apply {
                progressDrawable = this@ProgressDialogFragment.resources.getDrawable(progressData.drawable, null)
                progress = percentage
            }
        }

    }

    /**
     * recommendedPercentage is already formatted text and is fed straight into the status
     * message's first format argument.
     */
    enum class ProgressType(val recommendedPercentage: String) {
        DISTANCE("90%"), WEEKLY("100%")
    }


    override fun onResume() {
        super.onResume()
        // Window attributes are applied here rather than in onCreateView because the dialog window
        // is only laid out once it is showing.
        adjustDialogSize()
    }

    private fun adjustDialogSize() {
        val params = WindowManager.LayoutParams()
        // The current attributes are copied first so that only the width, height, gravity and soft
        // input mode are overridden.
        params.copyFrom(dialog?.window?.attributes)
        params.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        }

        // This skips resizing while the fragment has no context, such as when it is detached.
        if (context?.resources != null) {
            dialog?.window?.let {
                // Replacing the default background with a transparent InsetDrawable leaves a
                // 36-pixel margin on every side of the full-width window.
                it.setBackgroundDrawable(
                    InsetDrawable(ColorDrawable(Color.TRANSPARENT), DIALOG_PADDING)
                )

                it.attributes = params
            }
        }
    }

    companion object {
        private const val PROGRESS_DATA = "PROGRESS_DATA"

        /**
         * Use this factory so the ProgressData travels in the arguments, which onViewCreated reads
         * under the same key.
         */
        fun newInstance(data: ProgressData) = ProgressDialogFragment().apply {
            arguments = Bundle().apply {
                putSerializable(PROGRESS_DATA, data)
            }
        }
    }
}
