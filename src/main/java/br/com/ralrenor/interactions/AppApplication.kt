/*
 * Sets up app-wide services when the process starts. It keeps a weak handle to the application
 * context for static lookup, then starts Koin with the app modules, Stetho, Firebase and remote
 * config. It then registers receivers for Bluetooth state and location provider changes. The
 * receivers sit in companion fields, each made on first use, so other code can reach the same
 * instances.
 */
package br.com.ralrenor.interactions

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothBroadcastReceiver
import br.com.ralrenor.interactions.mechanism.dependencies.applicationModules
import br.com.ralrenor.interactions.mechanism.firebase.remote.RemoteConfig
import br.com.ralrenor.interactions.mechanism.receivers.LocationBroadcastReceiver
import com.facebook.stetho.Stetho
import com.google.firebase.FirebaseApp
import java.lang.ref.WeakReference
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class AppApplication : MultiDexApplication() {

    companion object {
        private val TAG = AppApplication::class.java.simpleName
        var locationStateChanged: LocationBroadcastReceiver? = null
        var bluetoothStateChanged: BluetoothBroadcastReceiver? = null

        /**
         * Held weakly so the static holder does not keep the context alive; context gives null
         * before onCreate sets it or after the referent is cleared.
         */
        private var sContext: WeakReference<Context>? = null
        val context: Context?
            get() = sContext?.get()
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the setup steps, so anything they call can already read context.
        sContext = WeakReference(applicationContext)
        setupMultiDex()
        setupKoin()
        setupStetho()
        setupRemoteConfig()
        setupReceiver()
        setupCrashlytics()
    }

    private fun setupMultiDex() {
        MultiDex.install(this)
    }

    private fun setupStetho() {
        Stetho.initializeWithDefaults(this)
    }

    private fun setupRemoteConfig() {
        FirebaseApp.initializeApp(this)
        RemoteConfig.initializeRemoteConfig()
    }

    private fun setupKoin() {
        startKoin {
            androidContext(this@AppApplication)
            modules(applicationModules)
        }
    }

    /**
     * Gives back the stored receiver, or creates and stores one on the first call, so registration
     * and any reader of bluetoothStateChanged share one instance.
     */
    private fun getBluetoothReceiver() = bluetoothStateChanged ?: run {
        bluetoothStateChanged = BluetoothBroadcastReceiver()
        bluetoothStateChanged!!
    }

    private fun getLocationReceiver() = locationStateChanged ?: run {
        locationStateChanged = LocationBroadcastReceiver()
        locationStateChanged!!
    }

    private fun setupReceiver() {
        // A failure in either registration is only logged, so app start goes on; if the Bluetooth
        // registration throws, the location receiver is never registered.
        try {
            IntentFilter().apply {
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                registerReceiver(getBluetoothReceiver(), this)
            }
            IntentFilter().apply {
                addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
                registerReceiver(getLocationReceiver(), this)
            }
        } catch (exc: java.lang.Exception) {
            Log.e(TAG, "Error setup receiver: ${exc.message}")

        }
    }

    private fun setupCrashlytics() {
    }
}
