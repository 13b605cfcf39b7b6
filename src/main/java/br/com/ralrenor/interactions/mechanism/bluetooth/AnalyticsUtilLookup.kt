/*
 * Resolves an AnalyticsUtil from the Koin root scope on demand, as a Function0 that fits wherever
 * a () -> AnalyticsUtil initializer is expected.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.content.ComponentCallbacks
import br.com.ralrenor.interactions.mechanism.firebase.analytics.AnalyticsUtil
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class AnalyticsUtilLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AnalyticsUtil> {
    /**
     * Does a fresh lookup on every call; a null qualifier selects the unqualified definition.
     */
    override fun invoke(): AnalyticsUtil =
        callbacks.getKoin().rootScope.get(AnalyticsUtil::class, qualifier, parameters)
}
