/*
 * Registers the login, tips and vaccine use cases as singletons; each lambda forwards its Koin
 * scope and parameters to a definition object.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import org.koin.core.module.Module

internal object UseCaseModules : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single { LoginUseCaseDefinition.invoke(this, it) }

        module.single { TipsUseCaseDefinition.invoke(this, it) }

        module.single { VaccineUseCaseDefinition.invoke(this, it) }
    }
}
