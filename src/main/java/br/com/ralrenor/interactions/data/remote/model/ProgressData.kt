/*
 * Holds the values a progress dialog shows: two percentage forms, interaction counts as text, and
 * color, drawable and status string resources.
 */
package br.com.ralrenor.interactions.data.remote.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.presentation.home.view.ProgressDialogFragment
import java.io.Serializable

/**
 * Only statusText and type lack defaults, so both must be given; both counts start as the text "0"
 * and the percentages stay null until set.
 */
data class ProgressData(
   var currentPercentage: String? = null,
   var percentage: Int? = null,
   var previousInteractions: String = "0",
   var riskInteractions: String = "0",
   @ColorRes var color: Int = R.color.pumpkin,
   @DrawableRes var drawable: Int = R.drawable.gradient_progress_bar_drawable,
   @StringRes var statusText: Int,
   val type: ProgressDialogFragment.ProgressType
): Serializable
