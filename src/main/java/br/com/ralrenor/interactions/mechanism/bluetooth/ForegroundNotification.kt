package br.com.ralrenor.interactions.mechanism.bluetooth

import android.app.NotificationChannel
import android.app.PendingIntent

/**
 * What the service's foreground notification shows, and the channel it is posted on.
 */
class ForegroundNotification {
    var id: Int = 0
    var title: String? = null
    var text: String? = null
    var color: Int = 0
    var resourceId: Int = 0
    var channel: NotificationChannel? = null
    var channelName: String = ""
    var intent: PendingIntent? = null
    var isOngoing: Boolean = false
}
