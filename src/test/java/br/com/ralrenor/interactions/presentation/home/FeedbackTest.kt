package br.com.ralrenor.interactions.presentation.home

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.remote.model.GrantType
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Job 19: the feedback tab. */
class FeedbackTest : AppTest() {

    @Test
    fun aMessageReachesTheBackendAndAnEmptyOneIsNotSent() {
        runBlocking { GlobalContext.get().koin.get<LoginUseCase>().login("10001", "17/05/1990", GrantType.LOGIN, "acme") }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_feedback
        idle()
        val message = home.findViewById<EditText>(R.id.feedback_message)
        val send = home.findViewById<TextView>(R.id.send_feedback)

        send.performClick()
        idle()
        assertEquals("Campo obrigatório", message.error?.toString())
        assertTrue(Backend.requests.none { it == "POST user-feedback" })

        message.setText("O alerta de contato tocou duas vezes.")
        send.performClick()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (ShadowToast.getLatestToast() != null) break
            Thread.sleep(10)
        }

        assertEquals(listOf("O alerta de contato tocou duas vezes." to "FEEDBACK"), Backend.feedbacks.map { it["message"] to it["identification"] })
        assertEquals("Mensagem enviada. Obrigado!", ShadowToast.getTextOfLatestToast())
        assertEquals("", message.text.toString())
    }
}
