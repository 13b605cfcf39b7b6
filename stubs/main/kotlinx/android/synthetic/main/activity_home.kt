/*
 * Stands in for the kotlinx.android.synthetic.main.activity_home properties that the Kotlin Android
 * Extensions Gradle plugin generates from res/layout/activity_home.xml: only the views HomeActivity
 * uses, each looked up by its id with findViewById on the Activity.
 */
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.view.View
import br.com.ralrenor.interactions.R
import com.google.android.material.bottomnavigation.BottomNavigationView

val Activity.nav_view: BottomNavigationView
    get() = findViewById(R.id.nav_view)

val Activity.home_loader: View?
    get() = findViewById(R.id.home_loader)
