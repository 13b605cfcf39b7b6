/*
 * Reports app failures and service events to Firebase Analytics. Each public method fills a Bundle
 * with its own fields and hands it to the private logEvent with a name from Event. logEvent then
 * adds the device manufacturer, model, Android release and the user id from LoginRepository, so
 * callers supply only event-specific fields. The FirebaseAnalytics handle lives in the companion
 * object, so all instances share it and each new instance replaces it. While it is null, events
 * are only written to the debug log.
 */
package br.com.ralrenor.interactions.mechanism.firebase.analytics

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsUtil(
    private val loginRepository: LoginRepository, context: Context
) {

    companion object {
        private val TAG = AnalyticsUtil::class.java.simpleName
        /**
         * Null until the first instance is constructed; logEvent checks it rather than failing.
         */
        private var firebaseAnalytics: FirebaseAnalytics? = null
    }

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Read once per instance at construction and attached to every event by logEvent.
     */
    private val manufacturer = Build.MANUFACTURER
    private val deviceModel = Build.MODEL
    private val androidVersion = Build.VERSION.RELEASE

    fun logErrorStartingService(error: String) {
        val bundle = Bundle()
        bundle.putString(Param.PARAM_ERROR, error)
        logEvent(bundle, Event.EVENT_ERROR_STARTING_SERVICE)
    }

    fun logErrorTurnBluetoothOn(error: String) {
        val bundle = Bundle()
        bundle.putString(Param.PARAM_ERROR, error)
        logEvent(bundle, Event.EVENT_ERROR_BLUETOOTH_ON)
    }

    fun logErrorBluetoothScan(error: String) {
        val bundle = Bundle()
        bundle.putString(Param.PARAM_ERROR, error)
        logEvent(bundle, Event.EVENT_ERROR_BLUETOOTH_SCAN)
    }

    fun logErrorBluetoothAdvertise(error: String) {
        val bundle = Bundle()
        bundle.putString(Param.PARAM_ERROR, error)
        logEvent(bundle, Event.EVENT_ERROR_BLUETOOTH_ADV)
    }

    /**
     * error falls back to "Generic error" only when omitted, and an explicit null is stored as a
     * null string. Because responseCode follows it with no default, callers that omit error must
     * pass responseCode by name.
     */
    fun logErrorSync(error: String? = "Generic error", responseCode: Int?) {
        val bundle = Bundle()
        bundle.putString(Param.PARAM_ERROR, error)
        // Added only when known: 500 becomes response_code=500, while null leaves the key out
        // entirely.
        responseCode?.let { bundle.putInt(Param.PARAM_RESPONSE_CODE, it) }
        logEvent(bundle, Event.EVENT_ERROR_SYNC)
    }

    fun logLocationDisabled(error: String) {
        val bundle = Bundle()
        bundle.putString(Param.PARAM_ERROR, error)
        logEvent(bundle, Event.EVENT_LOCATION_DISABLED)
    }

    fun logDeviceNotCompatible(error: String) {
        val bundle = Bundle()
        bundle.putString(Param.PARAM_ERROR, error)
        // Reported under the event_device_not_capable_to_advertise name.
        logEvent(bundle, Event.EVENT_DEVICE_NOT_CAPABLE_ADVERTISE)
    }

    fun logErrorTurnScreenOn(error: String) {
        val bundle = Bundle()
        bundle.putString(Param.PARAM_ERROR, error)
        logEvent(bundle, Event.EVENT_ERROR_TURN_SCREEN_ON)
    }

    /**
     * Carries no event-specific fields; logEvent still adds the device and user fields.
     */
    fun logScanWithScreenOff() {
        val bundle = Bundle()
        logEvent(bundle, Event.EVENT_SCAN_WITH_SCREEN_OFF)
    }

    fun logResetServiceActivated() {
        val bundle = Bundle()
        logEvent(bundle, Event.EVENT_RESET_SERVICE_ACTIVATED)
    }

    /**
     * Changes the caller's bundle in place, so the common keys overwrite any same-named keys
     * already set. apply returns the non-null client, so the fallback log runs only when
     * firebaseAnalytics is null.
     */
    private fun logEvent(bundleParam: Bundle, event: String) {
        firebaseAnalytics?.apply {
            bundleParam.putString(Param.PARAM_MANUFACTURER, manufacturer)
            bundleParam.putString(Param.PARAM_MODEL, deviceModel)
            bundleParam.putString(Param.PARAM_OS_VERSION, androidVersion)
            bundleParam.putString(Param.PARAM_USER_ID, loginRepository.getUserId())
            logEvent(event, bundleParam)
            Log.d(TAG, "Logged Success Event: ${event} with parameters: ${bundleParam}")
        } ?: Log.d(TAG, "Error trying to log Event: ${event} with parameters: ${bundleParam}")
    }

    /**
     * Parameter keys, with event names in Event; all are compile-time constants used by the log
     * methods.
     */
    class Param {
        companion object {
            // Param Name
            const val PARAM_MANUFACTURER = "manufacturer"
            const val PARAM_MODEL = "model"
            const val PARAM_OS_VERSION = "os_version"
            const val PARAM_USER_ID = "user_id"
            const val PARAM_ERROR = "error"
            const val PARAM_RESPONSE_CODE = "response_code"
        }
    }

    class Event {
        companion object {
            //Error Events
            const val EVENT_ERROR_STARTING_SERVICE = "error_starting_service"
            const val EVENT_ERROR_BLUETOOTH_ON = "event_error_bluetooth_on"
            const val EVENT_ERROR_SYNC = "event_error_sync"
            const val EVENT_LOCATION_DISABLED = "event_location_disabled"
            const val EVENT_ERROR_BLUETOOTH_SCAN = "event_error_bluetooth_scan"
            const val EVENT_ERROR_BLUETOOTH_ADV = "event_error_bluetooth_adv"
            const val EVENT_DEVICE_NOT_CAPABLE_ADVERTISE =
                "event_device_not_capable_to_advertise"
            const val EVENT_DEVICE_NOT_COMPATIBLE =
                "event_device_not_compatible"
            const val EVENT_ERROR_TURN_SCREEN_ON = "event_error_turn_screen_on"
            const val EVENT_SCAN_WITH_SCREEN_OFF = "event_scan_with_screen_off"
            const val EVENT_RESET_SERVICE_ACTIVATED = "event_reset_service_activated"
        }
    }
}
