/*
 * A function object that asks a Koin scope for the database each time it is invoked, passing along
 * the qualifier and parameters it was built with.
 */
package br.com.ralrenor.interactions.data.local.sharedPref

import br.com.ralrenor.interactions.data.local.database.AppDataBase
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Lazily resolves the [AppDataBase] instance from the given Koin [scope].
 */
class AppDataBaseLookup(
    private val scope: Scope,

    private val qualifier: Qualifier?,

    private val parameters: ParametersDefinition?
) : () -> AppDataBase {

    /**
     * Nothing is cached here, so whether calls share one instance depends on how the scope defines
     * AppDataBase.
     */
    override fun invoke(): AppDataBase {
        return scope.get(AppDataBase::class, qualifier, parameters)
    }
}
