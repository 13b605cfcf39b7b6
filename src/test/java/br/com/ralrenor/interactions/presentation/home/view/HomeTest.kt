/*
 * Tests the home screen of `HomeActivity`: the greeting, the company text and the tips (fetched or
 * built in), a tip icon that fails to load, which tabs the company flags leave visible along with
 * the `TO_MURAL` extra, the weekly and distance cards with their dialogs, and release notes that
 * show only once. The companion holds shared helpers. `openHome` builds and settles, `settle`
 * advances the main looper 100 ms, `waitUntil` polls and fails with "timed out", and `tipTitles`
 * binds each adapter position into a fresh holder. The `@After` method clears the remote config
 * source property so the release-notes file does not leak into other tests.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.local.dataSource.TipsLocalDataSource
import br.com.ralrenor.interactions.data.remote.model.GrantType
import br.com.ralrenor.interactions.data.remote.model.HomeContent
import br.com.ralrenor.interactions.data.remote.model.LoginRequestWs
import br.com.ralrenor.interactions.data.remote.model.Totalizers
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.mechanism.firebase.remote.OnFetchVersionListener
import br.com.ralrenor.interactions.mechanism.firebase.remote.RemoteConfig
import br.com.ralrenor.interactions.mechanism.firebase.remote.VersionBlockMode
import br.com.ralrenor.interactions.presentation.base.view.dialog.BaseInfoDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Locale

class HomeTest : AppTest() {

    @After
    fun clearRemoteConfig() {
        // Runs after each test whether it passed or failed, so the property set in
        // `releaseNotesShowOnce` never outlives that test.
        System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY)
    }

    @Test
    fun homeShowsGreetingCompanyTextAndTheBackendTips() {
        logIn("10002", "02/11/1985")

        val home = openHome()
        // Tips arrive asynchronously, so the test waits until all three fetched tips are bound.
        waitUntil { tipTitles(home).size == 3 }

        assertEquals("Olá, Bruno Alves!", home.findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals(
            "Mantenha o monitoramento ligado durante o expediente.",
            home.findViewById<TextView>(R.id.home_company_info).text.toString()
        )
        // Titles are compared in adapter order.
        assertEquals(listOf("Lave as mãos", "Use máscara", "Mantenha distância"), tipTitles(home))
    }

    @Test
    fun aTipIconThatFailsToLoadShowsTheDefaultImage() {
        logIn("10002", "02/11/1985")
        val tips = koin().get<TipsLocalDataSource>()
        // A copy of the first stored tip whose icon URL the test expects to fail to load.
        val broken = tips.getTips().first().copy(iconUrl = "${Backend.url}files/nao-existe.png")
        tips.addTip(broken)

        val home = openHome()
        waitUntil { tipTitles(home).size == 3 }
        val list = home.findViewById<RecyclerView>(R.id.home_tip_list)
        // Exact measure specs give the list a real size, so its rows are laid out and have
        // holders.
        list.measure(exactly(2000), exactly(400))
        list.layout(0, 0, 2000, 400)
        // `indexOf` finds the broken tip's position. If the title were missing, the position would
        // be -1, the holder null, and the `!!` would fail.
        val image = list.findViewHolderForAdapterPosition(tipTitles(home).indexOf(broken.title))!!.itemView.findViewById<ImageView>(R.id.tip_image)

        // The image must end up visible with a drawable, which is the default image standing in
        // for the failed icon.
        waitUntil { image.drawable != null && image.visibility == View.VISIBLE }
    }

    @Test
    fun homeFallsBackToTheBuiltInTipsWhenNoneAreStored() {
        // Logged in through the repository alone, so no tips were ever fetched.
        val repository = koin().get<LoginRepository>()
        // `runBlocking` makes login and the user fetch complete before the home screen opens.
        runBlocking {
            repository.login(LoginRequestWs("12345678900", "1992-01-30", GrantType.LOGIN.value, "beta"))
            repository.getUser()
        }

        val home = openHome()
        waitUntil { tipTitles(home).isNotEmpty() }

        // The four built-in tips, in this order.
        assertEquals(
            listOf("Use máscara", "Evite aglomerações", "Mantenha a distância", "Lave as mãos"),
            tipTitles(home)
        )
        assertEquals("Bem-vindo ao monitoramento da Beta.", home.findViewById<TextView>(R.id.home_company_info).text.toString())
    }

    @Test
    fun tabsFollowTheCompanyFlags() {
        // Feedback is turned off before logging in. The mural case below likewise logs in again
        // after changing its flag.
        Backend.company("acme").allowFeedback = false
        logIn("10002", "02/11/1985")

        val intent = Intent(context(), HomeActivity::class.java).putExtra("TO_MURAL", true)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Lets tab visibility and selection update before they are read.
        settle()

        val tabs = home.findViewById<BottomNavigationView>(R.id.nav_view)
        assertTrue(tabs.menu.findItem(R.id.navigation_id_digital).isVisible)
        assertFalse(tabs.menu.findItem(R.id.navigation_feedback).isVisible)
        assertEquals(R.id.navigation_id_digital, tabs.selectedItemId)

        // Without the mural the tab is hidden and TO_MURAL leaves the home tab selected.
        Backend.company("acme").allowMural = false
        logIn("10002", "02/11/1985")
        val noMural = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
            .findViewById<BottomNavigationView>(R.id.nav_view)
        assertFalse(noMural.menu.findItem(R.id.navigation_id_digital).isVisible)
        // With the mural tab hidden, `TO_MURAL` is ignored and the home tab stays selected.
        assertEquals(R.id.navigation_home, noMural.selectedItemId)
    }

    @Test
    fun weeklyAndDistanceCardsShowTheHomeContentAndOpenTheirDialog() {
        // Bruno's server history holds 8 h yesterday and 7 h the day before: 15 of 40 hours.
        logIn("10002", "02/11/1985")
        val home = openHome()
        settle()

        // 15 of 40 hours is 37.5%, which shows as "37%" with the pumpkin color.
        assertCard(home, R.id.weekly_include, "37%", R.color.pumpkin, "Resultado da semana")
        // No contacts yet: the distance card keeps its full green default.
        assertCard(home, R.id.distance_include, "100%", R.color.islamic_green, "Distância ideal")

        // 3 risky contacts of 40 leave 92.5%, rounded half-even; 40 hours fill the week.
        koin().get<LoginRepository>().saveHomeContent(HomeContent(totalSeconds = 144000, totalizers = Totalizers(40, 3)))
        settle()
        // A full week turns the weekly card to 100% and green.
        assertCard(home, R.id.weekly_include, "100%", R.color.islamic_green, "Resultado da semana")
        assertCard(home, R.id.distance_include, "92%", R.color.islamic_green, "Distância ideal")

        home.findViewById<android.view.View>(R.id.distance_include).performClick()
        settle()
        // The latest dialog is the one the distance card just opened.
        val distance = ShadowDialog.getLatestDialog()
        assertEquals("Seu índice: 92%", distance.findViewById<TextView>(R.id.dialog_status_title).text.toString())
        assertTrue(distance.findViewById<TextView>(R.id.dialog_status_message).text.contains("40 interações, 3 de risco"))
        // Closing it first makes `getLatestDialog` return the weekly card's dialog next.
        distance.findViewById<android.view.View>(R.id.close_dialog).performClick()
        settle()

        home.findViewById<android.view.View>(R.id.weekly_include).performClick()
        settle()
        val weekly = ShadowDialog.getLatestDialog()
        assertEquals("100%", weekly.findViewById<TextView>(R.id.image_title).text.toString())
        assertTrue(weekly.findViewById<TextView>(R.id.dialog_status_message).text.contains("40 horas"))
    }

    @Test
    fun releaseNotesShowOnce() {
        // A properties file that the system property `SOURCE_PROPERTY` points remote config at.
        // The `@After` method clears that property.
        val source = File.createTempFile("remote-config", ".properties")
        source.writeText(
            "mpi_version_android={\"releaseNotes\":[{\"language\":\"${Locale.getDefault().language}\",\"text\":\"Agora com dicas novas.\"}]}\n" +
                "release_notes_android_version=103200\n"
        )
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.path)
        // As the splash screen fetches it.
        koin().get<RemoteConfig>().fetchVersionMode(object : OnFetchVersionListener {
            override fun onVersionFetch(versionBlockMode: VersionBlockMode) {}
            override fun onVersionFetchError() {}
        })
        idle()
        logIn("10002", "02/11/1985")

        openHome()
        val notes = releaseNotesDialogs()
        // Exactly one `BaseInfoDialog` is showing after the first open.
        assertEquals(1, notes.size)
        assertEquals("Novidades desta versão", notes[0].findViewById<TextView>(R.id.dialog_title).text.toString())
        assertEquals("Agora com dicas novas.", notes[0].findViewById<TextView>(R.id.dialog_message).text.toString())
        notes[0].findViewById<android.view.View>(R.id.positive_button).performClick()
        // The positive button dismisses the notes.
        assertFalse(notes[0].isShowing)

        // `reset` clears the record of shown dialogs, so the next check sees only what the second
        // open shows.
        ShadowDialog.reset()
        openHome()
        // A second open shows no release notes.
        assertTrue(releaseNotesDialogs().isEmpty())
    }

    /**
     * Only the `BaseInfoDialog` instances still on screen count as release-notes dialogs.
     */
    private fun releaseNotesDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<BaseInfoDialog>()
        .filter { it.isShowing }

    /**
     * Checks a card's percentage text, its title, its bar progress equal to that number and its
     * bar color.
     */
    private fun assertCard(home: Activity, include: Int, value: String, color: Int, title: String) {
        val card = home.findViewById<android.view.View>(include)
        assertEquals(value, card.findViewById<TextView>(R.id.progress_value).text.toString())
        assertEquals(title, card.findViewById<TextView>(R.id.title).text.toString())
        val bar = card.findViewById<CircularProgressBar>(R.id.custom_progress_bar)
        // "92%" becomes 92f, and the progress must match exactly, with a delta of 0.
        assertEquals(value.removeSuffix("%").toFloat(), bar.progress, 0f)
        assertEquals(ContextCompat.getColor(home, color), bar.progressBarColor)
    }

    companion object {
        fun koin() = GlobalContext.get().koin

        fun context() = koin().get<android.content.Context>()

        fun openHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { settle() }

        /**
         * An `EXACTLY` spec forces the given size when measuring.
         */
        fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

        /**
         * Runs the main-looper tasks due within the next 100 ms of the looper's clock.
         */
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        /** Room and the network answer on other threads: idles the main looper until [done]. */
        fun waitUntil(done: () -> Boolean) {
            // Each round advances the looper 100 ms and sleeps 20 ms of real time. After 200
            // rounds one last check fails with "timed out".
            repeat(200) {
                settle()
                if (done()) return
                Thread.sleep(20)
            }
            assertTrue("timed out", done())
        }

        /** Each tip's title, as the list's adapter binds it. */
        fun tipTitles(home: Activity): List<String> {
            val list = home.findViewById<RecyclerView>(R.id.home_tip_list)
            val adapter = list.adapter as TipsRecyclerAdapter
            return (0 until adapter.itemCount).map { position ->
                val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
                adapter.bindViewHolder(holder, position)
                holder.itemView.findViewById<TextView>(R.id.tip_title).text.toString()
            }
        }
    }
}
