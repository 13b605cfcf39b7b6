/*
 * Builds an AnalyticsUtil from the LoginRepository and the Android context held by the Koin scope,
 * and ignores any parameters passed in.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.firebase.analytics.AnalyticsUtil
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AnalyticsUtilDefinition : (Scope, DefinitionParameters) -> AnalyticsUtil {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AnalyticsUtil {
        // The repository comes first and the context second, which is the reverse of AlarmUtils,
        // so keep this order in step with the AnalyticsUtil constructor.
        return AnalyticsUtil(
            scope.get<LoginRepository>(),
            scope.androidContext()
        )
    }
}
