/*
 * Runs Bluetooth LE advertising and scanning inside a foreground service and keeps them alive with
 * countdown timers. onStartCommand picks a path from the intent action. The start path takes the
 * wake lock decision, posts the ongoing notification, then has enableBluetooth choose a
 * ServiceType from what the default adapter offers. init then advertises and/or scans and starts
 * the sync and interaction timers. Helper objects receive this service and share its fields: the
 * callbacks, the scanner and advertiser, the deduplicated lastScanList and the
 * hadInteractionsSinceLastCheck flag. stop cancels the timers, stops the radio work and releases
 * the lock; onDestroy also sends RESTART_SENSOR_ACTION.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.PowerManager
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.controller.executor.coroutineScope
import br.com.ralrenor.interactions.controller.executor.ExecutorCoroutineScope
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.interaction.InteractionRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.TEN_MINUTES_IN_MILLIS
import br.com.ralrenor.interactions.mechanism.TIME_TO_SCAN_SYNC
import br.com.ralrenor.interactions.mechanism.TIME_TO_SCAN_WINDOW
import br.com.ralrenor.interactions.mechanism.TIME_TO_SYNC_INTERVAL
import br.com.ralrenor.interactions.mechanism.TIME_TO_SYNC_SCAN_INTERVAL
import br.com.ralrenor.interactions.mechanism.TWO_HOURS_IN_MILLIS
import br.com.ralrenor.interactions.mechanism.audio.SoundManager
import br.com.ralrenor.interactions.mechanism.extensions.safeLet
import br.com.ralrenor.interactions.mechanism.firebase.analytics.AnalyticsUtil
import br.com.ralrenor.interactions.mechanism.firebase.push.MessagingService
import br.com.ralrenor.interactions.mechanism.notification.NotificationHandler
import br.com.ralrenor.interactions.presentation.splash.view.SplashActivity

import java.util.Date
import java.util.concurrent.TimeUnit

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The service is also a KoinComponent, so each dependency below is resolved lazily on first use,
 * and its coroutine scope comes from the delegated coroutineScope.
 */
class BluetoothNearbyService : Service(), KoinComponent, ExecutorCoroutineScope by coroutineScope {

    /**
     * Partial wake lock created once by handleSleepMode and released in stop if still held.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    internal val sessionDataSource: SessionDataSource by inject()
    internal val eventsRepository: EventsRepository by inject()
    internal val interactionRepository: InteractionRepository by inject()
    internal val analyticsUtil: AnalyticsUtil by inject()
    internal val loginRepository: LoginRepository by inject()
    private val bluetoothAPI: BluetoothAPI by inject()

    /**
     * Read and cleared only by the interaction timer's onFinish; if it is still false when the
     * five-minute window ends, bluetoothAPI.restart() is called.
     */
    internal var hadInteractionsSinceLastCheck = false

    /**
     * Checked with isInitialized in stop, because advertising may never have started, for example
     * in SCAN mode or after a failed enable.
     */
    internal lateinit var advertisingCallback: AdvertiseCallback
    internal lateinit var scanCallback: ScanCallback
    /**
     * Filled by enableBluetooth from the default adapter; null here means the device offered no
     * scanner, or Bluetooth was never enabled.
     */
    internal var bluetoothLeScanner: BluetoothLeScanner? = null
    internal var advertiser: BluetoothLeAdvertiser? = null
    private var syncTimer: CountDownTimer? = null
    private var scanTimer: CountDownTimer? = null
    private var interactionTimer: CountDownTimer? = null
    internal var powerManager: PowerManager? = null

    internal var sentScanWithScreenOff: Boolean = false

    /**
     * Holds at most one event per userId; addToList keeps the first sighting and ignores later
     * ones.
     */
    internal var lastScanList: MutableList<BluetoothEvent> = mutableListOf()

    private val binder = LocalBinder()

    internal val handler = Handler()

    /**
     * Bound clients get the LocalBinder and reach this instance through getService, so binding
     * works only within the same process.
     */
    override fun onBind(intent: Intent?): LocalBinder {
        return binder
    }

    /**
     * The callback is assigned before startScan so that scanning and a later stopScan use the same
     * object; the scan timer then paces the scan cycles.
     */
    private fun configureScan() {
        scanCallback = NearbyScanCallback(this)
        startScan()
        startScanCountdownTimer()
    }

    /**
     * Only the first event for a userId is stored and alerted on. Example: user A seen at 1.8 is
     * added and plays the close sound if sound alerts are on; a later event for A at 0.5 changes
     * nothing.
     */
    internal fun addToList(event: BluetoothEvent) {

        val isTheSameEvent = lastScanList.find { it.userId == event.userId }

        if (isTheSameEvent == null) {
            lastScanList.add(event)

            if (sessionDataSource.isSoundAlertEnabled()) {
                // Strictly below 2.5, so a distance of exactly 2.5 or a null distance plays no
                // sound; the toast shows 0.0 for a null distance.
                if (event.distance != null && event.distance < 2.5) {
                    SoundManager.startPlay(R.raw.close)
                    Log.d(TAG, "Sound close")
                }
            }

            if (sessionDataSource.isToastEnabled()) {
                Toast.makeText(this, getString(R.string.user_founded, event.userId, event.distance ?: 0.0), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // region BLE
    internal fun startScan() {
        Log.d(TAG, "startScan")
        try {
            // Starting is handed to enableBluetoothWithDelay with a ScanStarter bound to this
            // service; an exception is only reported to analytics and is not retried.
            enableBluetoothWithDelay(ScanStarter(this))
        } catch (e: Exception) {
            analyticsUtil.logErrorBluetoothScan("Error on start scan ${e.message}")
        }
    }

    internal fun stopScan() {
        try {
            // Stops only when Bluetooth is on and a scanner was obtained; any exception goes to
            // analytics instead of propagating.
            if (isBluetoothEnabled() && bluetoothLeScanner != null)
                bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: Exception) {
            analyticsUtil.logErrorBluetoothScan("Error on stop scan ${e.message}")
        }

    }

    /**
     * Teardown runs before the RESTART_SENSOR_ACTION broadcast, so the timers and locks are
     * already released when it goes out.
     */
    override fun onDestroy() {
        logService("onDestroy")
        stop()
        sendBroadcast(Intent(RESTART_SENSOR_ACTION))
        super.onDestroy()
    }

    /**
     * Maps the adapter state to a ServiceType: Bluetooth off gives NONE; no scanner gives NONE
     * even if an advertiser was stored; a scanner without an advertiser gives SCAN; both give
     * FULL_BLE. Any exception also gives NONE.
     */
    private fun enableBluetooth(onResult: (ServiceType) -> Unit) = try {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        enableBluetoothWithDelay { enabled ->
            if (enabled) {
                if (adapter.bluetoothLeAdvertiser != null) {
                    advertiser = adapter.bluetoothLeAdvertiser
                } else {
                    analyticsUtil.logErrorStartingService("Not possible initialize service with bluetooth advertiser")
                }

                if (adapter.bluetoothLeScanner != null) {
                    bluetoothLeScanner = adapter.bluetoothLeScanner
                } else {
                    analyticsUtil.logErrorStartingService("Not possible initialize service with bluetooth scanner")
                    onResult(ServiceType.NONE)
                    // Returning here keeps onResult to a single call per attempt; otherwise the
                    // SCAN or FULL_BLE branch would report a second result.
                    return@enableBluetoothWithDelay
                }

                if (advertiser == null) {
                    onResult(ServiceType.SCAN)
                } else {
                    onResult(ServiceType.FULL_BLE)
                }
            } else {
                onResult(ServiceType.NONE)
            }
        }
    } catch (e: Exception) {
        analyticsUtil.logErrorStartingService("Not possible initialize service ${e.message}")
        onResult(ServiceType.NONE)
    }

    private fun stop() {
        try {
            stopForeground(true)
            // Advertising is stopped only if its callback exists, since stopAdvertising needs the
            // same callback that started it.
            if (::advertisingCallback.isInitialized) advertiser?.stopAdvertising(advertisingCallback)
            syncTimer?.cancel()
            scanTimer?.cancel()
            interactionTimer?.cancel()
            sessionDataSource.clearStartService()
            stopScan()
            wakeLock?.takeIf { it.isHeld }?.release()
        } catch (e: Exception) {
            Log.e(TAG, "Error: ${e.message}", e)
        }
    }
    // endregion

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // A null or unknown action matches no branch and does nothing. START_STICKY lets Android
        // recreate the service after it is killed, usually with a null intent, which leaves it
        // idle until a new action arrives.
        if (intent?.action == BluetoothAPI.START_FOREGROUND_ACTION) {
            Log.i(TAG, "Start Service")
            startForeground()
        } else if (intent?.action == BluetoothAPI.STOP_FOREGROUND_ACTION) {
            Log.i(TAG, "Stop Service")
            stop()
        } else if (intent?.action == BluetoothAPI.RESTART_FOREGROUND_ACTION) {
            Log.i(TAG, "Restart Service")
            restartService()
        }

        return Service.START_STICKY
    }

    /**
     * The screen is forced on before the usual start path, so a restart also wakes a sleeping
     * device for one scan window.
     */
    private fun restartService() {
        analyticsUtil.logResetServiceActivated()
        turnScreenOnIfNeeded(true)
        startForeground()
    }

    /**
     * The lock decision comes first, then startForeground promotes the service with its
     * notification before init begins the asynchronous Bluetooth work.
     */
    private fun startForeground() {
        handleSleepMode()
        val config = getForegroundNotificationSpec()
        val notificationBuilder = Notification.getBuilder(this, config.channelName, config.channel)
        notificationBuilder.setOngoing(config.isOngoing)
                .setContentTitle(config.title)
                .setContentText(config.text)
                .setColor(config.color)
                .setSmallIcon(config.resourceId)

        // Add the intent
        config.intent?.let {
            notificationBuilder.setContentIntent(it)
        }

        // Start foreground service
        startForeground(config.id, notificationBuilder.build())
        init()
    }

    /**
     * FULL_BLE advertises and scans, SCAN only scans, and both save the current start time and
     * clear the dialog flag. NONE stops the service, logs and shows a toast, and returns before
     * any timer starts.
     */
    private fun init() {
        enableBluetooth {
            when (it) {
                ServiceType.FULL_BLE -> {
                    transmit()
                    configureScan()
                    sessionDataSource.saveStartServiceDate(Date())
                    sessionDataSource.setShowDialog(false)
                }
                ServiceType.SCAN -> {
                    configureScan()
                    sessionDataSource.saveStartServiceDate(Date())
                    sessionDataSource.setShowDialog(false)
                }
                else -> {
                    stop()
                    analyticsUtil.logErrorTurnBluetoothOn("An error occur trying to enable the bluetooth")
                    Toast.makeText(this, getString(R.string.unable_to_start_monitoring), Toast.LENGTH_SHORT).show()
                    return@enableBluetooth
                }
            }
            startSyncCountdownTimer()
            restartInteractionsTimer()
        }
    }

    /**
     * Channel used on API 26+ only; its low importance keeps the ongoing notification silent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun getForegroundNotificationChannel() = NotificationChannel(ANDROID_CHANNEL_SERVICE_ID, ANDROID_CHANNEL_SERVICE, NotificationManager.IMPORTANCE_LOW).apply {
        enableLights(true)
        enableVibration(false)
        lightColor = Color.GREEN
        lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
    }

    private fun getForegroundNotificationSpec(): ForegroundNotification {
        val notificationIntent = Intent(this, SplashActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same target and request
        // code 0, so the notification always carries the freshly built intent.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        return ForegroundNotification().apply {
            id = 12345678
            text = getString(R.string.home_enabled)
            title = getString(R.string.splash_message)
            resourceId = R.mipmap.ic_launcher
            color = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
            // Channels exist only from Android O, so older versions leave channel unset and rely
            // on channelName alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = getForegroundNotificationChannel()
            }
            channelName = ANDROID_CHANNEL_SERVICE_ID
            intent = pendingIntent
            isOngoing = true
        }
    }

    // region Transmit
    private fun transmit() {
        try {
            // Mirrors startScan, but hands an AdvertisingStarter to enableBluetoothWithDelay;
            // failures only reach analytics.
            enableBluetoothWithDelay(AdvertisingStarter(this))
        } catch (e: Exception) {
            analyticsUtil.logErrorBluetoothAdvertise("Error on start advertise ${e.message}")
        }
    }
    // endregion

    // region TIMERS
    internal fun restartSyncTimer() {
        // Cancelled first: the timer's finish and its sync both restart it, and start() on a
        // running timer would add a second countdown.
        syncTimer?.let {
            syncTimer?.cancel()
            syncTimer?.start()
        } ?: run {
            startSyncCountdownTimer()
        }
        Log.d(TAG, "restartSyncTimer")
    }

    /**
     * Any running sync timer is cancelled before it is replaced, so at most one sync countdown of
     * TEN_MINUTES_IN_MILLIS runs, ticking every TIME_TO_SYNC_INTERVAL.
     */
    private fun startSyncCountdownTimer() {
        syncTimer?.cancel()
        syncTimer = SyncCountDownTimer(this@BluetoothNearbyService, TEN_MINUTES_IN_MILLIS, TIME_TO_SYNC_INTERVAL)
        syncTimer?.start()
    }

    /**
     * Reuses the existing scan timer if there is one. Each restart also checks whether the
     * two-hour notification is due, so that check runs only as often as scan cycles restart.
     */
    internal fun restartScanTimer() {
        scanTimer?.let {
            scanTimer?.start()
        } ?: run {
            startScanCountdownTimer()
        }
        Log.d(TAG, "restartScanTimer")
        checkTimeToShowNotification()
    }

    private fun startScanCountdownTimer() {
        // scanTime is in seconds and is turned into milliseconds; with scanTime 30 the timer gets
        // 30000 ms, and with no user config TIME_TO_SCAN_SYNC seconds is used.
        val time = (sessionDataSource.getUser()?.config?.scanTime?.toLong() ?: TIME_TO_SCAN_SYNC) * 1000

        scanTimer?.cancel()
        scanTimer = ScanCountDownTimer(this@BluetoothNearbyService, time, time, TIME_TO_SYNC_SCAN_INTERVAL)
        scanTimer?.start()
    }

    private fun turnScreenOnIfNeeded(forceTurnOn: Boolean? = false) {
        val androidModelShouldTurnOnScreen = sessionDataSource.getUser()?.config?.androidModelShouldTurnOnScreen ?: listOf()

        // Wakes the screen when forced, or on Android 10+ when the configured model list is empty
        // or contains Build.MODEL. Example: unforced on Android 9 never wakes.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (androidModelShouldTurnOnScreen.isEmpty() || androidModelShouldTurnOnScreen.contains(Build.MODEL)))
                || forceTurnOn == true) {
            try {
                val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
                val isScreenOn = pm.isInteractive

                if (!isScreenOn) {
                    val wl = pm.newWakeLock(
                            PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKE_SCREEN_TAG)

                    // The timed acquire lets the screen-dim lock expire on its own after one scan
                    // window, e.g. 10000 ms for a scanWindow of 10.
                    wl.acquire(getScanWindow())
                }
            } catch (e: Exception) {
                analyticsUtil.logErrorTurnScreenOn("Error turn screen on ${e.message}")
            }
        }
    }

    /**
     * With no saved start time nothing happens. Once two hours have passed since the start, the
     * notification and broadcast are sent, the start time is reset to now and the dialog flag is
     * set, so the next one comes two hours later.
     */
    private fun checkTimeToShowNotification() {
        sessionDataSource.getStartServiceDate()?.let {
            if (System.currentTimeMillis() - it.time >= TWO_HOURS_IN_MILLIS) {
                NotificationHandler.sendNotification(this, getString(R.string.notification_title), getString(R.string.notification_message), Bundle())
                sendBroadcast(Intent(MessagingService.INTENT_NOTIFICATION))
                sessionDataSource.saveStartServiceDate(Date())
                sessionDataSource.setShowDialog(true)
            }
        }
    }

    /**
     * Holds the partial lock only while the screen is off: off and not held acquires it, on and
     * held releases it, and any other combination leaves it as it is.
     */
    internal fun handleSleepMode() {

        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // One lock for the service's life, so the one held is the one released.
        wakeLock = wakeLock ?: powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG)

        safeLet(powerManager, wakeLock) { pManager, wakeLock ->
            if (!pManager.isInteractive && !wakeLock.isHeld) {
                logService("Acquire lock")
                wakeLock.acquire()
            } else if (pManager.isInteractive && wakeLock.isHeld) {
                logService("Release lock")
                wakeLock.release()
            }
        }
    }

    private fun logService(message: String) {
        Log.i(TAG, message)
    }

    internal fun getScanWindow(): Long {
        // Config value is in seconds and is turned into milliseconds, falling back to
        // TIME_TO_SCAN_WINDOW seconds.
        return (sessionDataSource.getUser()?.config?.scanWindow?.toLong() ?: TIME_TO_SCAN_WINDOW) * 1000
    }

    private fun restartInteractionsTimer() {
        // Cancel-then-start restarts the same timer from a full five minutes instead of running a
        // second countdown.
        interactionTimer?.let {
            interactionTimer?.cancel()
            interactionTimer?.start()
        } ?: run {
            startInteractionsCountdownTimer()
        }

        Log.d(TAG, "restartInteractionTimer")
    }

    private fun startInteractionsCountdownTimer() {
        val time = TimeUnit.MINUTES.toMillis(5)
        // Acts as a watchdog: ticks every minute only log, and onFinish decides between restarting
        // Bluetooth through bluetoothAPI and starting another five-minute window.
        interactionTimer = object : CountDownTimer(time, 60000L) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d(TAG, "InteractionsTimerTick")
            }

            override fun onFinish() {
                Log.d(TAG, "InteractionsTimerFinish")

                if (!hadInteractionsSinceLastCheck) {
                    bluetoothAPI.restart()
                } else {
                    // The flag is cleared before the new window so each five-minute period must
                    // see its own interactions.
                    hadInteractionsSinceLastCheck = false
                    restartInteractionsTimer()
                }
            }
        }
        interactionTimer?.start()
    }

    /**
     * Sends the same notification-plus-broadcast pair as checkTimeToShowNotification, but with the
     * interaction strings and without touching the saved start time or dialog flag.
     */
    internal fun showNotification() {
        val title = getString(R.string.interactions_title)
        val message = getString(R.string.interactions_message)
        NotificationHandler.sendNotification(this, title, message, Bundle())
        sendBroadcast(Intent(MessagingService.INTENT_NOTIFICATION))
    }

    companion object {

        const val ANDROID_CHANNEL_SERVICE = "Serviço de Bluetooth"
        const val ANDROID_CHANNEL_SERVICE_ID = "bluetooth_service"
        internal var SERVICE_UUID = "cb2a3af9-1cb4-4b56-aca6-4be15da4a5b1"

        private const val WAKE_SCREEN_TAG = "MPI:notificationLock"

        internal val TAG: String = BluetoothNearbyService::class.java.simpleName

        /**
         * Action of the broadcast sent from onDestroy.
         */
        const val RESTART_SENSOR_ACTION = "br.com.ralrenor.interactions.ActivityRecognition.RestartSensor"

        /**
         * Result of enableBluetooth; init reads it to decide between advertising with scanning,
         * scanning only, or stopping.
         */
        enum class ServiceType {
            FULL_BLE,
            SCAN,
            NONE
        }
    }

    /**
     * Inner class, so getService returns the enclosing service instance itself rather than a
     * proxy.
     */
    inner class LocalBinder : Binder() {
        fun getService(): BluetoothNearbyService = this@BluetoothNearbyService
    }
}
