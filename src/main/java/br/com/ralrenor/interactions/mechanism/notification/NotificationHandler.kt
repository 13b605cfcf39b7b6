/*
 * Posts one app notification that opens the splash screen, carrying the caller's bundle as extras,
 * when the user taps it. sendNotification is the only entry point. On Android O and later it first
 * registers the notification channel through createChannel. It then builds the tap intent, wraps
 * it in a pending intent, builds the notification and hands it to the system notification manager.
 * The channel id that createChannel reads from resources must match the id given to the builder,
 * or the notification would target a channel that was never created.
 */
package br.com.ralrenor.interactions.mechanism.notification

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import androidx.core.app.NotificationCompat
import br.com.ralrenor.interactions.AppApplication
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.mechanism.CUSTOM_MESSAGE
import br.com.ralrenor.interactions.mechanism.TO_MURAL
import br.com.ralrenor.interactions.presentation.splash.view.SplashActivity

object NotificationHandler {

    /**
     * The context comes from AppApplication.context, not from a parameter, so this depends on that
     * static being set. The channel uses default importance with lights and vibration on, and
     * private lockscreen visibility, which hides the notification's content on a secure lock
     * screen.
     */
    @TargetApi(VERSION_CODES.O)
    private fun createChannel() {

        val context = AppApplication.context
        val mNotificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The user-visible name of the channel.

        context?.run {

            val name = getString(R.string.notification_channel_name)
            val id = getString(R.string.notification_channel_id)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Create a notification channel
            val mChannel = NotificationChannel(id, name, importance)
            mChannel.enableLights(true)
            mChannel.enableVibration(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            mNotificationManager.createNotificationChannel(mChannel)

        }

    }

    fun sendNotification(
        context: Context, title: String? = "", content: String? = "", bundle: Bundle,
        type: String? = null
    )
    {
        val nManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Create notification channel
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            createChannel()
        }

        //Create new intent
        val notificationIntent = Intent(context, SplashActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // These extras travel in the pending intent built below. It uses request code 0 with
        // FLAG_CANCEL_CURRENT, so each call cancels the earlier pending intent, and only the
        // newest notification's tap carries live extras.
        notificationIntent.putExtras(bundle)

        // Only the CUSTOM_MESSAGE type adds TO_MURAL as true; any other type, including the
        // default null, leaves it out.
        if (type == CUSTOM_MESSAGE) {
            notificationIntent.putExtra(TO_MURAL, true)
        }

        //Create a pending intent with that intent
        val pendingIntent = PendingIntent.getActivity(
            context, 0, notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        //Large image for notification (only visible if you "expand" the message).
        val largeImage = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        // BigTextStyle shows the full content when the notification is expanded, while
        // setContentText gives the one-line collapsed text.
        val builder =
            NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(title) //Set the title
                .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                .setContentText(content)
                .setContentIntent(pendingIntent) //Set where the notification action will happen
                .setAutoCancel(true) //Cancel notification once pressed on
                .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND) //Adds a sound, lights and vibration to the message
                .setLargeIcon(largeImage)

        // From Android M on, the drawable small icon is used; older versions fall back to the
        // launcher mipmap.
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            builder.setSmallIcon(R.drawable.img_icon)
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher)
        }

        val notification = builder.build()
        if (notification != null) {
            // The notification_id resource must parse as an integer, or toInt throws
            // NumberFormatException. The id is the same on every call, so a new notification
            // replaces the one still showing instead of stacking.
            val notificationId: Int = context.getString(R.string.notification_id).toInt()

            nManager.notify(notificationId, notification)
        }

    }

}
