/*
 * Registers the web service as a singleton, so WebServiceDefinition runs once per container.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import org.koin.core.module.Module

internal object WebServiceModules : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single { WebServiceDefinition.invoke(this, it) }
    }
}
