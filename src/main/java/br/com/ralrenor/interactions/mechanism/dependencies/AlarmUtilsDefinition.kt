/*
 * Builds an AlarmUtils for the Koin container from two values the scope already holds: the Android
 * context registered when Koin was started, and the LoginRepository. The definition parameters are
 * never read.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.alarm.AlarmUtils
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AlarmUtilsDefinition : (Scope, DefinitionParameters) -> AlarmUtils {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AlarmUtils {
        return AlarmUtils(
            scope.androidContext(),
            scope.get<LoginRepository>()
        )
    }
}
