/*
 * Serializable description of the device, defaulting to a fixed app version, Build's maker, model
 * and release, and SO.
 */
package br.com.ralrenor.interactions.data.remote.model

import android.os.Build
import br.com.ralrenor.interactions.mechanism.SO
import java.io.Serializable

data class DeviceInfo(
    val appVersion : String = "1.3.2",
    val brand : String = Build.MANUFACTURER,
    val model : String = Build.MODEL,
    val so : String = SO,
    val soVersion: String = Build.VERSION.RELEASE
) : Serializable
