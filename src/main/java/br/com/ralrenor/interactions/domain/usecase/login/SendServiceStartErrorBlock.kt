/*
 * A suspend function object that builds a ServiceStartError snapshot of the device and sends it
 * through the login repository. The snapshot covers BLE and advertise support, location state and
 * permission, and battery level. runSuspend turns any failure, including from the checks, into
 * MBLabsException, and the scope argument is unused.
 */
package br.com.ralrenor.interactions.domain.usecase.login

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import br.com.ralrenor.interactions.data.remote.model.ServiceStartError
import br.com.ralrenor.interactions.domain.usecase.base.runSuspend
import br.com.ralrenor.interactions.mechanism.bluetooth.checkBluetoothAdvertise
import br.com.ralrenor.interactions.mechanism.bluetooth.checkBluetoothLE
import br.com.ralrenor.interactions.mechanism.permission.hasPermissionLocation
import br.com.ralrenor.interactions.mechanism.permission.isLocationEnabled

import kotlinx.coroutines.CoroutineScope

internal class SendServiceStartErrorBlock(
    private val useCase: LoginUseCase
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return runSuspend {
            // Reads the sticky battery broadcast; no receiver is actually registered.
            val batteryStatus: Intent? = useCase.context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            // The level is null when no sticky battery intent exists and -1 when the intent lacks
            // EXTRA_LEVEL. It is the raw level, not scaled against EXTRA_SCALE.
            val batteryLevel: Int? = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)

            // battery is sent as text, so a level of 80 becomes "80", -1 becomes "-1" and null
            // stays null.
            val serviceStartError = ServiceStartError(
                supportBle = checkBluetoothLE(useCase.context),
                supportAdvert = checkBluetoothAdvertise(),
                locationEnable = useCase.context.isLocationEnabled(),
                locationPermission = useCase.context.hasPermissionLocation(),
                battery = batteryLevel?.toString()
            )
            // The repository's result is what invoke returns.
            useCase.loginRepository.sendServiceStartError(
                serviceStartError = serviceStartError
            )
        }
    }
}
