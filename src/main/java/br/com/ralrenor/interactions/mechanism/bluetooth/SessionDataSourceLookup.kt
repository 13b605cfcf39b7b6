/*
 * Produces the SessionDataSource from the Koin root scope on each invoke, letting callers hold a
 * deferred supplier instead of the instance.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.content.ComponentCallbacks
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SessionDataSourceLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<SessionDataSource> {
    /**
     * The qualifier chooses among several SessionDataSource definitions, and the parameters are
     * handed to the chosen definition's lambda.
     */
    override fun invoke(): SessionDataSource =
        callbacks.getKoin().rootScope.get(SessionDataSource::class, qualifier, parameters)
}
