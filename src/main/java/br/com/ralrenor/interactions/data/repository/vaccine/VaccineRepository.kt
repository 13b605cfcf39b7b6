/*
 * Sends one vaccine record to the remote source and returns whatever performRequest makes of the
 * response.
 */
package br.com.ralrenor.interactions.data.repository.vaccine

import br.com.ralrenor.interactions.data.remote.datasource.VaccineRemoteDataSource
import br.com.ralrenor.interactions.data.remote.model.VaccineItem
import br.com.ralrenor.interactions.data.repository.performRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VaccineRepository(val vaccineRemoteDataSource: VaccineRemoteDataSource) {

    /**
     * The blocking execute() runs on the IO dispatcher, so callers need a coroutine.
     */
    suspend fun sendVaccine(currentVaccine: VaccineItem) = withContext(Dispatchers.IO) {
        performRequest(vaccineRemoteDataSource.sendVaccine(currentVaccine).execute(), false)
    }

}
