/*
 * Registers AppDataBase as a single Koin instance, so every local data source drawn from it shares
 * one Room database.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.local.database.AppDataBase
import org.koin.core.module.Module

internal object DatabaseModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            single<AppDataBase>(definition = AppDataBaseDefinition)
        }
    }
}
