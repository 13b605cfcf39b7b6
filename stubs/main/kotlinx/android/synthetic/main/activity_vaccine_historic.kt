/*
 * Stands in for the kotlinx.android.synthetic.main.activity_vaccine_historic properties that the
 * Kotlin Android Extensions Gradle plugin generates from res/layout/activity_vaccine_historic.xml:
 * only the views VaccineHistoricActivity uses, each looked up by its id with findViewById on the
 * Activity.
 */
package kotlinx.android.synthetic.main.activity_vaccine_historic

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.ralrenor.interactions.R

val Activity.company_logo: ImageView
    get() = findViewById(R.id.company_logo)

val Activity.user_photo: ImageView
    get() = findViewById(R.id.user_photo)

val Activity.send_button: Button
    get() = findViewById(R.id.send_button)

val Activity.swipe_to_refresh: SwipeRefreshLayout
    get() = findViewById(R.id.swipe_to_refresh)

val Activity.vaccine_recycler_view: RecyclerView
    get() = findViewById(R.id.vaccine_recycler_view)

val Activity.no_vaccines: TextView
    get() = findViewById(R.id.no_vaccines)

val Activity.loader: View
    get() = findViewById(R.id.loader)

val Activity.message: TextView
    get() = findViewById(R.id.message)
