/*
 * Covers the news mural tab: notifications load page by page as the list scrolls, and a
 * notification opens either natively or as a web page. `openMural` logs in, selects the tab,
 * drains the started activities and returns the list. `waitForItems` polls until the adapter holds
 * an exact count. `open` clicks a row and builds the detail screen from the intent that click
 * started.
 */
package br.com.ralrenor.interactions.presentation.home

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import br.com.ralrenor.interactions.presentation.home.view.NewsDetailActivity
import br.com.ralrenor.interactions.presentation.home.view.adapter.NewsRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 18: the news mural and the news detail. */
class MuralTest : AppTest() {

    /**
     * Set by `openMural` and read by `open`, so `open` must only run after `openMural`.
     */
    private lateinit var home: HomeActivity

    private fun openMural(): RecyclerView {
        logIn()
        home = openHomeTab(R.id.navigation_id_digital)
        while (shadowOf(home).nextStartedActivity != null) Unit
        return home.findViewById(R.id.recycler_news)
    }

    /**
     * Up to 200 rounds of 20 ms idling and a 10 ms sleep. It returns as soon as the count matches
     * exactly, otherwise the final `assertEquals` fails and shows the actual count.
     */
    private fun RecyclerView.waitForItems(count: Int) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (adapter!!.itemCount == count) return
            Thread.sleep(10)
        }
        assertEquals(count, adapter!!.itemCount)
    }

    private fun RecyclerView.open(position: Int): NewsDetailActivity {
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    @Test
    fun listsTheNotificationsPageByPageAsTheListScrolls() {
        // Twelve are added to those already on the test backend, which the other test shows has at
        // least three. That makes 15 in all: a first page of 10, then the remaining 5.
        repeat(12) { Backend.addNotification("acme", "Aviso $it", "Mensagem $it") }
        val list = openMural()
        list.waitForItems(10)

        // Scrolling to the last loaded row, position 9, makes the list ask for the next page.
        list.scrollToPosition(9)
        list.waitForItems(15)

        // Exactly two notification requests, one per page, so the scroll fetched no page twice.
        assertEquals(2, Backend.requests.count { it == "GET user/notifications" })
        // Distinct ids show no notification came back on both pages.
        assertEquals(15, (list.adapter as NewsRecyclerAdapter).getData().map { it.id }.distinct().size)
    }

    @Test
    fun aNotificationOpensAsAWebPageWithALinkAndNativelyWithout() {
        val list = openMural()
        list.waitForItems(3)

        val native = list.open(0)
        // A notification without a link hides the web view and shows the native scroll view.
        assertEquals(View.GONE, native.findViewById<View>(R.id.web_view).visibility)
        assertEquals(View.VISIBLE, native.findViewById<View>(R.id.nested_scroll_view).visibility)
        assertEquals("Refeitório", native.findViewById<TextView>(R.id.notification_title).text.toString())

        val web = list.open(1).findViewById<WebView>(R.id.web_view)
        assertEquals(View.VISIBLE, web.visibility)
        // A notification with a link shows the web view loaded with that page under the test
        // backend's URL.
        assertEquals("${Backend.url}files/protocolo.html", shadowOf(web).lastLoadedUrl)
    }
}
