/*
 * Hands out a BluetoothAPI on demand as a no-argument function. Each call asks Koin, reached
 * through the given component callbacks, for it with the stored qualifier and parameter factory.
 */
package br.com.ralrenor.interactions.presentation.home.view

import android.content.ComponentCallbacks
import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothAPI
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

// Resolves the BluetoothAPI instance from Koin's root scope.
class BluetoothApiLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<DefinitionParameters>?
) : Function0<Any> {
    /**
     * The result is typed Any, so callers must cast it. Null qualifier or parameters are passed to
     * the root scope lookup as they are.
     */
    override fun invoke(): Any =
        callbacks.getKoin().rootScope.get(BluetoothAPI::class, qualifier, parameters)
}
