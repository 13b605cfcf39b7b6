/*
 * Stands in for the kotlinx.android.synthetic.main.view_vaccine_history.view properties that the
 * Kotlin Android Extensions Gradle plugin generates from res/layout/view_vaccine_history.xml: only
 * the views VaccineHistoricRecyclerAdapter uses, each looked up by its id with findViewById on the
 * row's View.
 */
package kotlinx.android.synthetic.main.view_vaccine_history.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.com.ralrenor.interactions.R

val View.layout: View
    get() = findViewById(R.id.layout)

val View.status_icon: ImageView
    get() = findViewById(R.id.status_icon)

val View.item_title: TextView
    get() = findViewById(R.id.item_title)

val View.item_date: TextView
    get() = findViewById(R.id.item_date)
