/*
 * Asks an activity's user for location permissions and reports the outcome to a PermissionListener
 * as granted, denied or never-ask-again. requestLocationPermissions either reports granted at once
 * or starts the system request. The hosting activity must forward its own
 * onRequestPermissionsResult call here for the answer to reach the listener. openPermissions opens
 * this app's system settings page, which is where a permission on the never-ask-again path can
 * still be granted.
 */
package br.com.ralrenor.interactions.mechanism.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat.requestPermissions
import androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale

class AppPermissionUtils(
    private val activity: AppCompatActivity,
    private val listener: PermissionListener
) {

    companion object {

        private val LOCATION_PERMISSIONS =
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

        private val LOCATION_PERMISSIONS_ANDROID_10 =
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )

        private val AUDIO_WRITE_CAMERA_READ =
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )

        /**
         * onRequestPermissionsResult matches on this code; results that carry any other request
         * code are ignored.
         */
        private const val LOCATION_PERMISSION_REQUEST = 151
        private const val CAMERA_360_PERMISSION_REQUEST = 152
    }

    //Pode retornar algum valor ou usar callbacks do lifecycle
    fun requestLocationPermissions() =
        if (activity.hasPermissionLocation()) {
            // When the permission is already held, the listener hears at once with no system
            // dialog, so callers get the same callback either way.
            listener.onLocationPermissionGranted()
        }
        else {
            // Only the fine and coarse pair is requested. The answer arrives later through
            // onRequestPermissionsResult, not as the return value.
            requestPermissions(
                activity,
                LOCATION_PERMISSIONS ,
                LOCATION_PERMISSION_REQUEST
            )
        }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty grantResults array (an interrupted request) counts as not granted.
        val isGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

        when (requestCode) {
            LOCATION_PERMISSION_REQUEST -> {
                if (!isGranted) {
                    // After a denial, a denied permission whose rationale is not shown is taken to
                    // mean "don't ask again", so the user can only grant it from settings.
                    val neverAskAgain = permissions.filterIndexed { index, _ ->
                        grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED
                    }.firstOrNull {
                        !shouldShowRequestPermissionRationale(
                            activity,
                            it
                        )
                    }
                    // Example: permissions [FINE, COARSE] with results [DENIED, GRANTED] make
                    // isGranted false. The filter keeps only FINE; if no rationale would be shown
                    // for it, neverAskAgain is FINE and onLocationNeverAskAgain fires, otherwise
                    // onLocationDenied fires.
                    if (neverAskAgain != null) {
                        listener.onLocationNeverAskAgain()
                    }
                    else {
                        listener.onLocationDenied()
                    }
                }
                else {
                    listener.onLocationPermissionGranted()
                }
            }
        }
    }

    fun openPermissions() {
        try {
            // Any exception thrown while starting the settings screen is caught and ignored, so
            // the call returns normally either way.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", activity.packageName, null)
            intent.data = uri
            activity.startActivity(intent)
        }
        catch (e: Exception) { }
    }
}
