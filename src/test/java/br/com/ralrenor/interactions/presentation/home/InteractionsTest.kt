/*
 * Stores two Bluetooth events, opens the list of contacts seen and checks the first row's text.
 * Then it presses erase and checks that both the adapter and the repository are empty.
 */
package br.com.ralrenor.interactions.presentation.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.logIn
import br.com.ralrenor.interactions.presentation.home.view.InteractionsActivity
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import java.util.Date

/** Job 17: the list of contacts seen. */
class InteractionsTest : AppTest() {

    private inline fun <reified T : Any> koin(): T = GlobalContext.get().koin.get()

    @Test
    fun listsTheContactsSeenAndEraseEmptiesIt() {
        logIn()
        val seenAt = Date()
        // Both events share `seenAt`, formatted with milliseconds and a zone offset. The second
        // leaves distance, RSSI and device type unset.
        koin<LoginRepository>().saveBluetoothEvent(listOf(
            BluetoothEvent("u-bruno", operationAt = seenAt.toFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"), distance = 1.25, rssi = -61, deviceType = "ANDROID"),
            BluetoothEvent("u-carla", operationAt = seenAt.toFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"))
        ).toMutableList())
        val activity = Robolectric.buildActivity(InteractionsActivity::class.java).setup().get()
        idle()

        val list = activity.findViewById<RecyclerView>(R.id.recycler_interactions)
        // Without measure and layout, `findViewHolderForAdapterPosition` finds no holder.
        // `measure(0, 0)` passes unspecified specs and the layout gives the list 1000 by 2000.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title).text.toString()
        // The row text is the message, so a failure prints it. The row starts with the device
        // type, carries the user id and RSSI, and ends with the time at minute precision.
        assertTrue(first, first.startsWith("ANDROID - ") && first.contains("u-bruno") && first.contains("-61") && first.endsWith(seenAt.toFormat("dd/MM/yyyy HH:mm")))

        activity.findViewById<TextView>(R.id.erase_button).performClick()
        idle()
        assertEquals(0, list.adapter!!.itemCount)
        // Erase clears the stored events too, not just the adapter.
        assertTrue(koin<LoginRepository>().getBluetoothEventList().isEmpty())
    }
}
