/*
 * Registers the five repository definitions as Koin singletons, so every use case that resolves a
 * repository through scope.get() shares one instance per container.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.interaction.InteractionRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.data.repository.tips.TipsRepository
import br.com.ralrenor.interactions.data.repository.vaccine.VaccineRepository
import org.koin.core.module.Module

internal object RepositoryModules : (Module) -> Unit {
    override fun invoke(module: Module) {
        // The order of these calls does not set construction order; each repository is built when
        // it is first requested.
        module.single(definition = LoginRepositoryDefinition)

        module.single(definition = EventsRepositoryDefinition)

        module.single(definition = TipsRepositoryDefinition)

        module.single(definition = InteractionRepositoryDefinition)

        module.single(definition = VaccineRepositoryDefinition)
    }
}
