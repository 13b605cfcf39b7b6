/*
 * Wraps a Koin root-scope lookup of the EventsRepository in a Function0, so resolution waits until
 * invoke rather than happening at construction.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.content.ComponentCallbacks
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class EventsRepositoryLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<EventsRepository> {
    /**
     * Qualifier and parameters pass through unchanged; null parameters means none are supplied.
     */
    override fun invoke(): EventsRepository =
        callbacks.getKoin().rootScope.get(EventsRepository::class, qualifier, parameters)
}
