/*
 * Fills the ideal distance card on the home screen from one ProgressData. It finds the distance
 * include in the fragment's view, sets the circular bar's progress and colour, and writes the
 * percentage text and title. It also makes the card open the fragment's progress dialog.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.ProgressData
import com.mikhaellopez.circularprogressbar.CircularProgressBar

internal class DistanceIncludeBinder(
    private val observer: HomeContentObserver
) : Function2<ProgressData, Context, Unit> {
    override fun invoke(data: ProgressData, context: Context) {
        // The view!! throws if the fragment has no view, so this may only run while the fragment's
        // view exists.
        val include = observer.fragment.view!!.findViewById<View>(R.id.distance_include)
        include.findViewById<CircularProgressBar>(R.id.custom_progress_bar)
            .progress = (data.percentage ?: 100).toFloat()
        include.findViewById<CircularProgressBar>(R.id.custom_progress_bar)
            .progressBarColor = ContextCompat.getColor(context, data.color)
        include.findViewById<TextView>(R.id.progress_value).text = data.currentPercentage
        include.findViewById<TextView>(R.id.title).text =
            observer.fragment.getString(R.string.ideal_distance_rate)
        // The listener captures this data, so a later emission replaces what the dialog will show.
        include.setOnClickListener {
            observer.fragment.showProgressDialog(data)
        }
    }
}
