/*
 * Delegates the tips request to WebService and returns the Retrofit Call unsent, for the caller to
 * run once.
 */
package br.com.ralrenor.interactions.data.remote.datasource

import br.com.ralrenor.interactions.data.remote.WebService
import br.com.ralrenor.interactions.data.remote.model.TipResponse
import retrofit2.Call

class TipsRemoteDataSource(private val webService: WebService) {

    fun getTips(): Call<TipResponse> =
        webService.getTips()
}
