package br.com.ralrenor.interactions.presentation.home

import android.view.View
import android.widget.TextView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.GrantType
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.presentation.home.view.HelpActivity
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 22: help, from the settings tab. */
class HelpTest : AppTest() {

    @Test
    fun helpGreetsTheUserByName() {
        runBlocking { GlobalContext.get().koin.get<LoginUseCase>().login("10001", "17/05/1990", GrantType.LOGIN, "acme") }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        idle()
        while (shadowOf(home).nextStartedActivity != null) Unit
        home.findViewById<View>(R.id.help).performClick()

        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals("Olá, Ana Souza! Como podemos ajudar?", help.findViewById<TextView>(R.id.help_greeting).text.toString())
    }
}
