/*
 * Watches location provider changes and logs an analytics event when GPS turns off, using the
 * disconnected flag so that only one event is sent per off period, until GPS comes back on.
 */
package br.com.ralrenor.interactions.mechanism.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.util.Log
import br.com.ralrenor.interactions.mechanism.firebase.analytics.AnalyticsUtil
import org.koin.core.KoinComponent
import org.koin.core.inject

class LocationBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * This is per-instance state, so repeat suppression lasts only as long as this receiver
     * object.
     */
    private var disconnected:Boolean = false
    private val analyticsUtil: AnalyticsUtil by inject()

    override fun onReceive(context: Context?, intent: Intent?) {
        if(intent?.action == LocationManager.PROVIDERS_CHANGED_ACTION){
            context?.let {
                val locationManager = it.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Only the GPS provider is checked, so network-based location being on still
                // counts as disabled here.
                val locationIsEnabled =  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if(!locationIsEnabled && !disconnected){
                    Log.d("LocationReceiver", "off")
                    analyticsUtil.logLocationDisabled("Location disabled")
                    disconnected = true
                }
                else if(disconnected && locationIsEnabled){
                    disconnected = false
                    Log.d("LocationReceiver", "on")
                }
            }
        }
    }
}
