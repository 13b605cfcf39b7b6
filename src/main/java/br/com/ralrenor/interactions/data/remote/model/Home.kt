/*
 * Turns home data into ProgressData for the progress dialog, as a weekly-hours view or a distance
 * view. Each starts from fixed defaults and, inside also, overwrites them only when the needed
 * inputs exist, so missing data leaves the defaults shown.
 */
package br.com.ralrenor.interactions.data.remote.model

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.extensions.safeLet
import br.com.ralrenor.interactions.presentation.home.view.ProgressDialogFragment
import java.math.RoundingMode

/**
 * Hours are totalSeconds / 3600, shown as a share of 40 hours; e.g. 72000 seconds gives 20 hours,
 * 50%, pumpkin. Null seconds keep 0%.
 */
fun HomeContent.toDialogContent()= ProgressData(
    currentPercentage = "0%",
    percentage = 0,
    color = R.color.pumpkin,
    drawable = R.drawable.gradient_progress_bar_drawable,
    statusText = R.string.home_weekly_dialog_status_regular,
    type = ProgressDialogFragment.ProgressType.WEEKLY
).also { data ->
    totalSeconds?.let { seconds ->
        (seconds.toDouble() / 3600).let { hours ->
            // Progress against 40 hours, capped at 100%
            (
                if (((hours * 100) / 40) > 100.0) 100.0 else (hours * 100) / 40
                ).toInt().let { percent ->
                data.currentPercentage = "$percent%"
                data.percentage = percent
                data.previousInteractions = hours.toInt().toString()
                // Only at the 100% cap does the colour and bar turn green.
                data.color = if (percent < 100) R.color.pumpkin else R.color.islamic_green
                data.drawable = if (percent < 100) R.drawable.gradient_progress_bar_drawable else R.drawable.green_progress_bar_drawable
            }
        }
    }
}

/**
 * The receiver may be null. Defaults are replaced only when total and totalRisk are both positive,
 * so zero risk keeps 100% green. E.g. total 40, risk 5: 100 - 12.5 = 87.5, rounded half-even to
 * 88.
 */
fun Totalizers?.toDialogContent() = ProgressData(
    currentPercentage = "100%",
    percentage = 100,
    color = R.color.islamic_green,
    drawable = R.drawable.green_progress_bar_drawable,
    statusText = R.string.home_distance_dialog_status_positive,
    type = ProgressDialogFragment.ProgressType.DISTANCE
).also { data ->
    safeLet(this?.total, this?.totalRisk) { total, totalRisk ->
        if (total > 0 && totalRisk > 0) {
            // Share of interactions that were not at risk
            (100.0 - (totalRisk * 100.0 / total))
                .toString()
                .toBigDecimal()
                .setScale(0, RoundingMode.HALF_EVEN)
                .toInt().let { percent ->
                    data.currentPercentage = "$percent%"
                    data.percentage = percent
                    data.previousInteractions = total.toString()
                    data.riskInteractions = totalRisk.toString()
                    // Below 90% the bar is pumpkin; 90% or more is green.
                    data.color = if (percent < 90) R.color.pumpkin else R.color.islamic_green
                    data.drawable = if (percent < 90) R.drawable.gradient_progress_bar_drawable else R.drawable.green_progress_bar_drawable
                }
        }
    }
}
