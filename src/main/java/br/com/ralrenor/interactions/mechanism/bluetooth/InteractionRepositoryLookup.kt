/*
 * Supplies the InteractionRepository from Koin's root scope when invoked; the callbacks object
 * only serves to reach the Koin instance, so construction itself resolves nothing.
 */
package br.com.ralrenor.interactions.mechanism.bluetooth

import android.content.ComponentCallbacks
import br.com.ralrenor.interactions.data.repository.interaction.InteractionRepository
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InteractionRepositoryLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<InteractionRepository> {
    /**
     * The lookup always targets the root scope, never a component-specific scope.
     */
    override fun invoke(): InteractionRepository =
        callbacks.getKoin().rootScope.get(InteractionRepository::class, qualifier, parameters)
}
