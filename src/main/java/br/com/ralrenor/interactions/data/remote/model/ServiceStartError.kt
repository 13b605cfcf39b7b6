/*
 * Bundles Bluetooth LE and advertising support, location and permission flags with battery, app
 * version and device details in one immutable value.
 */
package br.com.ralrenor.interactions.data.remote.model

import android.os.Build
import br.com.ralrenor.interactions.mechanism.SO

/**
 * Device fields default to Build values read each time an instance is created, so callers usually
 * pass only the four flags.
 */
data class ServiceStartError(
    val supportBle: Boolean,
    val supportAdvert: Boolean,
    val locationEnable: Boolean,
    val locationPermission: Boolean,
    val backgroundPermission: Boolean = true,
    val battery: String? = null,
    val appVersion: String = "1.3.2",
    val brand: String = Build.MANUFACTURER,
    val model: String = Build.MODEL,
    val so: String = SO,
    val soVersion: String = Build.VERSION.RELEASE
)
