/*
 * Checks that destroying the monitoring service brings it back with the start action while
 * LoginRepository holds a start-control date, and that the restart broadcast starts nothing once
 * that date is cleared.
 */
package br.com.ralrenor.interactions.mechanism.receivers

import android.content.Intent
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothAPI
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothNearbyService
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.app
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.koin
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.logIn
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.radio
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.settle
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.startService
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SensorRestarterBroadcastReceiverTest : AppTest() {

    @Test
    fun aDestroyedServiceIsStartedAgainOnlyWhileAControlDateIsSet() {
        logIn()
        radio()
        val login = koin().get<LoginRepository>()
        // The restart depends on this stored control date.
        login.saveStartServiceControlDate(Date())
        val service = startService()
        // Clears the start queue so that the next started service can only come from the restart.
        shadowOf(app()).clearStartedServices()

        // Destroying the service leads, once the looper settles, to a new start with
        // START_FOREGROUND_ACTION.
        service.destroy()
        settle()
        val restart = shadowOf(app()).nextStartedService
        assertEquals(BluetoothNearbyService::class.java.name, restart.component?.className)
        assertEquals(BluetoothAPI.START_FOREGROUND_ACTION, restart.action)

        login.clearStartServiceControl()
        // Here the broadcast is sent directly, without destroying a service, so the receiver's
        // check of the cleared date is tested on its own.
        app().sendBroadcast(Intent(BluetoothNearbyService.RESTART_SENSOR_ACTION))
        settle()
        assertNull(shadowOf(app()).nextStartedService)
    }
}
