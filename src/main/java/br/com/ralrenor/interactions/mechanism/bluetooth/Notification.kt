package br.com.ralrenor.interactions.mechanism.bluetooth

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

object Notification {

    /**
     * A builder for a notification on the channel named channelName, creating the channel first
     * where the system has channels.
     */
    fun getBuilder(context: Context, channelName: String, channel: NotificationChannel?): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
        return NotificationCompat.Builder(context, channelName)
    }
}
