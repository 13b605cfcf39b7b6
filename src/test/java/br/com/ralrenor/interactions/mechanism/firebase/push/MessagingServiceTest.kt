/*
 * Exercises the push messaging service by delivering pushes as Firebase does under Robolectric. A
 * receive broadcast goes to FirebaseInstanceIdReceiver, the service intent it starts is fed to a
 * built MessagingService, and the test waits until that service stops itself. The tests check a
 * custom message's notification and where its tap leads, that plain notification payloads are
 * posted only for a logged user, that a restart push restarts the monitoring service only when it
 * runs, and that a new token is stored and sent to the Backend.
 */
package br.com.ralrenor.interactions.mechanism.firebase.push

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothAPI
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothNearbyService
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.app
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.koin
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.logIn
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.serviceRunning
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.settle
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.waitUntil
import br.com.ralrenor.interactions.presentation.home.view.HomeActivity
import br.com.ralrenor.interactions.presentation.splash.view.SplashActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceIdReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MessagingServiceTest : AppTest() {

    /** Play services, which sends Firebase's broadcasts, holds the permission FirebaseInstanceIdReceiver asks of them. */
    @Before
    fun grantSend() {
        shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND")
    }

    /**
     * Hands a push over as Firebase does: a broadcast from Play services to
     * FirebaseInstanceIdReceiver, which starts the messaging service with it (a high-priority
     * message, so started rather than bound).
     */
    private fun push(vararg data: Pair<String, String>) {
        // Each pair becomes a string extra on the intent, the way a push's data fields arrive.
        app().sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
            .apply { data.forEach { putExtra(it.first, it.second) } })
        settle()
        // Robolectric does not start services by itself, so the intent the receiver started is
        // taken from the shadow and run through a built service.
        val service = Robolectric.buildService(MessagingService::class.java, shadowOf(app()).nextStartedService)
            .create().startCommand(0, 1).get()
        // The message is handled off the main thread, and the service stopping itself marks the
        // end of that work.
        waitUntil { shadowOf(service).isStoppedBySelf }
    }

    private fun notifications() =
        shadowOf(app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Turns a notification into a title and text pair so that both can be compared in one
     * assertion.
     */
    private fun Notification.texts() =
        extras.getCharSequence(Notification.EXTRA_TITLE).toString() to extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun customMessageNotifiesAndItsTapOpensHomeOnTheMural() {
        logIn()
        push("type" to "custom_message", "alert" to "Aviso", "content" to "Reunião às 10h")

        val notification = notifications().single()
        assertEquals("Aviso" to "Reunião às 10h", notification.texts())
        // savedIntent is the intent wrapped in the notification's PendingIntent, and the tap goes
        // through the splash screen.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component?.className)

        // Running the splash with the tap's intent must lead it to start the home screen, which
        // shows up on the activity queue only after background work, hence the polling.
        Robolectric.buildActivity(SplashActivity::class.java, tap).setup()
        var next: Intent? = null
        waitUntil { next = shadowOf(app()).nextStartedActivity; next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component?.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        settle()
        // The home screen opened from that intent must select the navigation_id_digital item.
        assertEquals(R.id.navigation_id_digital, home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }

    @Test
    fun anUntypedMessagePostsItsNotificationPayloadOnlyForALoggedUser() {
        // The gcm.n.* extras form a notification payload with no type field.
        val message = arrayOf("gcm.n.e" to "1", "gcm.n.title" to "Comunicado", "gcm.n.body" to "Expediente até 17h")

        push(*message)
        // With no logged user, nothing is posted.
        assertTrue(notifications().isEmpty())

        logIn()
        push(*message)
        assertEquals("Comunicado" to "Expediente até 17h", notifications().single().texts())
    }

    @Test
    fun restartRestartsARunningServiceAndLeavesAStoppedOneStopped() {
        logIn()
        push("type" to "restart")
        // While the service is not listed as running, a restart push starts nothing.
        assertNull(shadowOf(app()).nextStartedService)

        serviceRunning(true)
        push("type" to "restart")
        // Once the service is listed as running, the push stops it and then starts it again with
        // the restart action.
        assertEquals(BluetoothNearbyService::class.java.name, shadowOf(app()).nextStoppedService.component?.className)
        val restart = shadowOf(app()).nextStartedService
        assertEquals(BluetoothNearbyService::class.java.name, restart.component?.className)
        assertEquals(BluetoothAPI.RESTART_FOREGROUND_ACTION, restart.action)
    }

    @Test
    fun aNewTokenIsStoredAndSent() {
        logIn()
        // Firebase hands a new token to its receiver from the app's own process, which then binds the service.
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        shadowOf(app()).setComponentNameAndServiceForBindService(ComponentName(app(), MessagingService::class.java), service.onBind(null))
        // The token arrives wrapped inside a MESSAGING_EVENT broadcast addressed to the receiver.
        app().sendBroadcast(Intent(app(), FirebaseInstanceIdReceiver::class.java).setAction("com.google.firebase.MESSAGING_EVENT")
            .putExtra("wrapped_intent", Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-novo")))

        // Sending happens off the main thread, so the test polls the Backend until the token is
        // recorded.
        waitUntil { Backend.pushTokens.any { it["pushToken"] == "token-novo" } }
        assertEquals("token-novo", koin().get<LoginRepository>().getPushToken())
    }
}
