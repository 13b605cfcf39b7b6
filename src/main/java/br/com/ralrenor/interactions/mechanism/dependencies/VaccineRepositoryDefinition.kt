/*
 * Supplies Koin with a VaccineRepository whose only dependency, the remote vaccine source, is
 * looked up in the requesting scope on every invocation.
 */
package br.com.ralrenor.interactions.mechanism.dependencies

import br.com.ralrenor.interactions.data.remote.datasource.VaccineRemoteDataSource
import br.com.ralrenor.interactions.data.repository.vaccine.VaccineRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VaccineRepositoryDefinition : Function2<Scope, DefinitionParameters, VaccineRepository>  {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): VaccineRepository = VaccineRepository(scope.get<VaccineRemoteDataSource>())
}
