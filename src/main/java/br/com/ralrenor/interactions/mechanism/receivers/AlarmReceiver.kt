/*
 * Handles alarm broadcasts that start the Bluetooth service, remind the user at shift start and
 * end, and log scanning status, acting only while a user is logged in. onReceive reads the alarm
 * type from the intent. Depending on the type, it may start the service, write a log entry through
 * the events repository, post a reminder and schedule the next alarm through AlarmUtils.
 * showNotification posts the reminder through NotificationHandler and then broadcasts
 * MessagingService.INTENT_NOTIFICATION so that other receivers in the app can react.
 */
package br.com.ralrenor.interactions.mechanism.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.model.AlarmType
import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction
import br.com.ralrenor.interactions.data.remote.model.DeviceLogType
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT_TIMEZONE
import br.com.ralrenor.interactions.mechanism.EXTRA_ALARM
import br.com.ralrenor.interactions.mechanism.alarm.AlarmUtils
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothAPI
import br.com.ralrenor.interactions.mechanism.extensions.safeLet
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import br.com.ralrenor.interactions.mechanism.firebase.push.MessagingService
import br.com.ralrenor.interactions.mechanism.notification.NotificationHandler
import org.koin.core.KoinComponent
import org.koin.core.get
import java.util.Date

class AlarmReceiver : BroadcastReceiver(), KoinComponent {

    private val TAG = AlarmReceiver::class.java.simpleName

    // Resolved on first use: Koin 2.0's inject() reads the Koin context when the receiver is
    // constructed, which can come before AppApplication has started Koin.
    private val bluetoothAPI: BluetoothAPI by lazy { get<BluetoothAPI>() }
    private val alarmUtils: AlarmUtils by lazy { get<AlarmUtils>() }
    private val eventsRepository: EventsRepository by lazy { get<EventsRepository>() }
    private val loginRepository: LoginRepository by lazy { get<LoginRepository>() }

    override fun onReceive(context: Context?, intent: Intent?) {

        // A null intent passes null and a missing extra passes 0; whatever fromInt returns for
        // those, only a non-null type goes on below.
        val alarmReceived =  AlarmType.fromInt(intent?.getIntExtra(EXTRA_ALARM, 0))

        Log.d(TAG, "${alarmReceived?.name} Alarm received")

        // With no logged-in user the alarm is dropped, and this receiver schedules no next alarm,
        // so the chain stops here for that case.
        if (loginRepository.isUserLogged() && alarmReceived != null) {
            when (alarmReceived) {

                AlarmType.START -> {

                    // The service is started only if it is not already running; the reschedule
                    // below happens in both cases.
                    if (!bluetoothAPI.isRunning()){

                        //Start bluetooth service
                        bluetoothAPI.start()

                        // Handler() with no looper binds to the current thread, which is the main
                        // thread for onReceive. Two seconds later it checks that the service came
                        // up, and only then logs START_SCAN and saves the start control date, so a
                        // failed start records nothing. The notification below is posted at once,
                        // before that check.
                        Handler().postDelayed(
                            fun() {
                                if (bluetoothAPI.isRunning()) {

                                    eventsRepository.saveLog(
                                        DeviceLogAction(
                                            DeviceLogType.START_SCAN.value,
                                            Date().toFormat(DATE_SERVER_FORMAT_TIMEZONE)
                                        )
                                    )

                                    loginRepository.saveStartServiceControlDate(Date())
                                }
                            },
                            2000
                        )

                        //Show notification to show start service
                        showNotification(context, alarmReceived)
                    }

                    //Reschedule for start service for the next interval
                    alarmUtils.rescheduleNextAlarm(alarmReceived)

                }

                // The end-of-shift reminder is shown only while the service is running; nothing in
                // this branch stops the service.
                AlarmType.END -> {

                    if (bluetoothAPI.isRunning()){

                        //Show notification to show stop service
                        showNotification(context, alarmReceived)
                    }
                    //Reschedule for the next interval
                    alarmUtils.rescheduleNextAlarm(alarmReceived)
                }

                AlarmType.LOG_START -> {

                    // The end-of-day alarm is set again at once (for 00:30 of the next day), so
                    // the chain does not depend on the process staying alive.
                    alarmUtils.setAlarmToEndOfDay(AlarmType.LOG_START)

                    // The START_SCAN entry is written only while the service is running, stamped
                    // with the current time in DATE_SERVER_FORMAT_TIMEZONE.
                    if (bluetoothAPI.isRunning()){
                        eventsRepository.saveLog(
                            DeviceLogAction(
                                DeviceLogType.START_SCAN.value,
                                Date().toFormat(DATE_SERVER_FORMAT_TIMEZONE)
                            )
                        )

                    }

                }
                else -> {

                }
            }
        }


    }

    /**
     * The title is fixed. The content is the start message for START and the end-of-shift message
     * otherwise, which is what END gets. An empty bundle and no type are passed, so tapping opens
     * the splash screen without TO_MURAL.
     */
    private fun showNotification(context: Context?, alarmType: AlarmType) {
        safeLet(context, alarmType) { cont, type ->

            val title =
                cont.getString(R.string.notification_reminder_title)

            val content =
                cont.getString(
                    if (type == AlarmType.START)
                        R.string.notification_reminder_message
                    else
                        R.string.notification_reminder_message_end_shift
                )

            NotificationHandler.sendNotification(
                cont,
                title,
                content,
                Bundle()
            )

            // The broadcast goes out after the notification has been posted, so receivers can
            // count on it already being in the system.
            cont.sendBroadcast(
                Intent(MessagingService.INTENT_NOTIFICATION)
            )
        }
    }
}
