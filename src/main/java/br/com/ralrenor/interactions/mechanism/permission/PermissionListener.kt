/*
 * Callbacks for the three outcomes of a location permission request.
 */
package br.com.ralrenor.interactions.mechanism.permission

interface PermissionListener {
    fun onLocationPermissionGranted()
    fun onLocationNeverAskAgain()
    fun onLocationDenied()
}
