/*
 * Handles Firebase Cloud Messaging callbacks. Incoming messages become local notifications or a
 * Bluetooth service restart, and refreshed tokens are stored and sent on. Koin supplies the
 * dependencies lazily, and the coroutine scope used by runCoroutine is delegated to the shared
 * coroutineScope object. Both callbacks stop early when SessionDataSource has no user, though a
 * new token is still saved first.
 */
package br.com.ralrenor.interactions.mechanism.firebase.push

import android.content.Intent
import android.os.Bundle
import android.util.Log
import br.com.ralrenor.interactions.controller.executor.ExecutorCoroutineScope
import br.com.ralrenor.interactions.controller.executor.coroutineScope
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.domain.usecase.login.LoginUseCase
import br.com.ralrenor.interactions.mechanism.ALERT_KEY
import br.com.ralrenor.interactions.mechanism.CONTENT_KEY
import br.com.ralrenor.interactions.mechanism.CUSTOM_MESSAGE
import br.com.ralrenor.interactions.mechanism.RESTART_KEY
import br.com.ralrenor.interactions.mechanism.TYPE_KEY
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothAPI
import br.com.ralrenor.interactions.mechanism.notification.NotificationHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.core.KoinComponent
import org.koin.core.inject

class MessagingService :
    FirebaseMessagingService(),
    KoinComponent,
    ExecutorCoroutineScope by coroutineScope {

    private val sessionDataSource: SessionDataSource by inject()
    private val loginUseCase: LoginUseCase by inject()
    private val bluetoothAPI: BluetoothAPI by inject()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Every data entry is copied so NotificationHandler is handed the full payload as extras.
        val bundle = Bundle()
        remoteMessage.data.forEach {
            bundle.putString(it.key, it.value)
        }

        // Messages that arrive with no stored user are dropped after the copy.
        if (sessionDataSource.getUser() == null) return

        // A type matching neither branch does nothing. let returns Unit, so the run fallback is
        // taken only when the type key is absent.
        remoteMessage.data[TYPE_KEY]?.let {
            when (it) {
                CUSTOM_MESSAGE -> {
                    Log.d(TAG, "title: ${remoteMessage.data[ALERT_KEY]}, message: ${remoteMessage.data[CONTENT_KEY]}")
                    val title = remoteMessage.data[ALERT_KEY] ?: ""
                    val message = remoteMessage.data[CONTENT_KEY] ?: ""
                    NotificationHandler.sendNotification(this, title, message, bundle, CUSTOM_MESSAGE)
                    sendBroadcast(Intent(INTENT_NOTIFICATION))
                }
                RESTART_KEY -> {
                    Log.d(TAG, "Restart service")
                    // Only a running service is restarted; a stopped one stays stopped.
                    if (bluetoothAPI.isRunning()) {
                        bluetoothAPI.restart()
                    }
                }
            }
        } ?: run {
            val notification = remoteMessage.notification

            // Data keys take precedence over the notification payload; if neither has a value,
            // title or body stays null.
            val title = remoteMessage.data[ALERT_KEY] ?: notification?.title
            val body = remoteMessage.data[CONTENT_KEY] ?: notification?.body

            NotificationHandler.sendNotification(this, title, body, bundle)
            sendBroadcast(Intent(INTENT_NOTIFICATION))
        }
    }

    override fun onNewToken(newToken: String) {

        Log.i("Firebase token", newToken)
        // Saved before the user check, so a token that arrives while logged out is still kept.
        sessionDataSource.setPushToken(newToken)

        if (sessionDataSource.getUser() == null) return

        // Failures are only logged, and the stored token is left in place.
        runCoroutine {
            loginUseCase.sendPushToken()
        }.onError {
            Log.e(TAG, "Error sending push token ${it.errorMessage}")
        }
    }

    companion object {
        val TAG: String = MessagingService::class.java.simpleName
        const val INTENT_NOTIFICATION = "br.com.ralrenor.interactions_android.NOTIFICATION"
    }
}
