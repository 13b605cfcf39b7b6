/*
 * Uploads one VaccineItem through WebService; the returned Call<Unit> carries no body, so success
 * can only be read from the response status.
 */
package br.com.ralrenor.interactions.data.remote.datasource

import br.com.ralrenor.interactions.data.remote.WebService
import br.com.ralrenor.interactions.data.remote.model.VaccineItem
import retrofit2.Call

class VaccineRemoteDataSource(private val webService: WebService) {

    fun sendVaccine(currentVaccine: VaccineItem): Call<Unit> =
        webService.sendVaccine(currentVaccine)
}
