/*
 * Creates a BluetoothAPI from the Android context the Koin scope holds and reads none of the
 * definition parameters.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.mechanism.bluetooth.BluetoothAPI
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BluetoothApiDefinition : (Scope, DefinitionParameters) -> BluetoothAPI {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BluetoothAPI {
        return BluetoothAPI(scope.androidContext())
    }
}
