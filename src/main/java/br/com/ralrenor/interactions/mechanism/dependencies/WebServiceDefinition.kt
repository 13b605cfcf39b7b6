/*
 * Creates a WebServiceClient around the session data source from Koin and hands back only its
 * webService, so the client wrapper itself is not what Koin receives.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.remote.WebService
import br.com.ralrenor.interactions.data.remote.WebServiceClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WebServiceDefinition : (Scope, DefinitionParameters) -> WebService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WebService {
        return WebServiceClient(
            sessionDataSource = scope.get()
        ).webService
    }
}
