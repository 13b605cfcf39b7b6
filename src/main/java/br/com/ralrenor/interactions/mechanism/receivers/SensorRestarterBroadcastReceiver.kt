package br.com.ralrenor.interactions.mechanism.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothAPI
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothNearbyService
import org.koin.core.KoinComponent
import org.koin.core.get

class SensorRestarterBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    private val TAG = SensorRestarterBroadcastReceiver::class.java.simpleName

    // Resolved on first use: Koin 2.0's inject() reads the Koin context when the receiver is
    // created, which may come before the application has started Koin.
    private val loginRepository: LoginRepository by lazy { get<LoginRepository>() }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "Service stopped received")
        // A null control date means the service is not meant to run, so it is not restarted.
        if(loginRepository.getStartServiceControlDate() != null){
            context?.let {
                val serviceIntent = Intent(it, BluetoothNearbyService::class.java)
                serviceIntent.action = BluetoothAPI.START_FOREGROUND_ACTION
                // Starts the service as a foreground service with the START_FOREGROUND action; a
                // null context skips the restart.
                ContextCompat.startForegroundService(it, serviceIntent)
            }
        }
    }
}
