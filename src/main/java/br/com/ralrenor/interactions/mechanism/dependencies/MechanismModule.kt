/*
 * Registers mechanism-layer utilities into a Koin module, mixing singletons built once per
 * container with factories built anew on each request.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.firebase.remote.RemoteConfig
import br.com.ralrenor.interactions.mechanism.utils.WorkHourUtil
import org.koin.core.module.Module

internal object MechanismModule : (Module) -> Unit {
    override fun invoke(module: Module) {

        module.single(definition = BluetoothApiDefinition)
        // As a factory, each injection gets a new instance rather than a shared one.
        module.factory(definition = AppPermissionUtilsDefinition)
        module.single(definition = AnalyticsUtilDefinition)
        module.single(definition = StopWatchDefinition)
        module.single(definition = AlarmUtilsDefinition)
        module.factory(definition = AppRateManagerDefinition)

        module.single(definition = VariablesDefinition)

        // The lambda runs only on first resolution, so both repositories just need to be
        // registered in some loaded module by then.
        module.single { WorkHourUtil(get<LoginRepository>(), get<EventsRepository>()) }

        module.single { RemoteConfig(get<SessionDataSource>()) }

    }

}
