/*
 * Defers lookup of the BluetoothAPI from the Koin root scope until invoked, reaching the Koin
 * instance through the given component callbacks.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class BluetoothApiLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<BluetoothAPI> {
    /**
     * Koin throws if no matching definition exists.
     */
    override fun invoke(): BluetoothAPI = callbacks.getKoin().rootScope.get(
        BluetoothAPI::class,
        qualifier,
        parameters
    )
}
