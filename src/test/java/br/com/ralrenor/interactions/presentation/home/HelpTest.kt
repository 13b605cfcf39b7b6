/*
 * Opens help from the settings tab and checks that its greeting carries the logged-in user's name.
 */
package br.com.ralrenor.interactions.presentation.home

import android.view.View
import android.widget.TextView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.presentation.home.view.HelpActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 22: help, from the settings tab. */
class HelpTest : AppTest() {

    @Test
    fun helpGreetsTheUserByName() {
        logIn()
        val home = openHomeTab(R.id.navigation_settings)
        // Drains the activities started while home opened, so the intent read after the click is
        // the one for help.
        while (shadowOf(home).nextStartedActivity != null) Unit
        home.findViewById<View>(R.id.help).performClick()

        // Builds `HelpActivity` from the intent the click started, so whatever extras settings put
        // on it reach the screen.
        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals("Olá, Ana Souza! Como podemos ajudar?", help.findViewById<TextView>(R.id.help_greeting).text.toString())
    }
}
