/*
 * Checks TipDetailsActivity from two entry points. Opened from the third tip on the home screen,
 * it must show that tip's title and content and finish when back is pressed. The details activity
 * is built from the intent that the home screen queued, so the tip reaches it only through that
 * intent. Built straight from getStartIntent with an icon URL that fails to load, its image button
 * must still end up with a drawable.
 */
package br.com.ralrenor.interactions.presentation.tip.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.remote.model.Tip
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.presentation.home.view.HomeTest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class TipDetailsTest : AppTest() {

    @Test
    fun aTipOpensItsDetails() {
        logIn("10002", "02/11/1985")
        val home = HomeTest.openHome()
        // Three tips must be loaded before the list is laid out, so that adapter position 2
        // exists.
        HomeTest.waitUntil { HomeTest.tipTitles(home).size == 3 }

        val list = home.findViewById<RecyclerView>(R.id.home_tip_list)
        // Laid out wide enough for every tip.
        list.measure(HomeTest.exactly(2000), HomeTest.exactly(400))
        // The list is not attached to a window, so without this measure and layout the holder at
        // position 2 would be null and the !! would throw.
        list.layout(0, 0, 2000, 400)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        // Other starts may be queued from the home screen, so the queue is read until the first
        // one for TipDetailsActivity; first throws if none is found.
        val started = generateSequence { shadowOf(home).nextStartedActivity }
            .first { it.component?.className == TipDetailsActivity::class.java.name }
        val details = Robolectric.buildActivity(TipDetailsActivity::class.java, started).setup().get()

        assertEquals("Mantenha distância", details.findViewById<TextView>(R.id.tip_title).text.toString())
        assertEquals(
            "Fique a pelo menos dois metros dos colegas sempre que possível.",
            details.findViewById<TextView>(R.id.tip_content).text.toString()
        )
        details.findViewById<View>(R.id.back).performClick()
        assertTrue(details.isFinishing)
    }

    @Test
    fun anIconThatFailsToLoadShowsTheDefaultImage() {
        // The icon URL points at a file that Backend is expected not to serve, so loading the icon
        // fails.
        val tip = Tip("t-x", "Dica", "Texto", "${Backend.url}files/nao-existe.png")
        val intent = TipDetailsActivity.getStartIntent(RuntimeEnvironment.getApplication(), tip)
        val details = Robolectric.buildActivity(TipDetailsActivity::class.java, intent).setup().get()

        // Polls until the image button has a drawable, which the test takes to be the default
        // image after the failed load.
        HomeTest.waitUntil { details.findViewById<FloatingActionButton>(R.id.tip_image).drawable != null }
    }
}
