/*
 * Sends a message from the feedback tab. The test then checks that the test backend recorded it
 * with the identification "FEEDBACK", that the thank-you toast showed and that the field was
 * cleared.
 */
package br.com.ralrenor.interactions.presentation.home

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.logIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Job 19: the feedback tab. */
class FeedbackTest : AppTest() {

    @Test
    fun aMessageReachesTheBackend() {
        logIn()
        val home = openHomeTab(R.id.navigation_feedback)
        val message = home.findViewById<EditText>(R.id.feedback_message)
        val send = home.findViewById<TextView>(R.id.send_feedback)

        message.setText("O alerta de contato tocou duas vezes.")
        send.performClick()
        // The send completes on another thread. Up to 200 rounds idle the main looper for 20 ms
        // and sleep 10 ms, stopping at the first toast. Without a toast the loop simply ends and
        // the assertions fail.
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
