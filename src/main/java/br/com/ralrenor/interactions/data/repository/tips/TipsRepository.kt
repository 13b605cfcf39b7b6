/*
 * Keeps tips in local storage and refreshes them from the remote source on demand.
 */
package br.com.ralrenor.interactions.data.repository.tips

import androidx.lifecycle.LiveData

import br.com.ralrenor.interactions.data.local.dataSource.TipsLocalDataSource
import br.com.ralrenor.interactions.data.local.model.TipEntity
import br.com.ralrenor.interactions.data.remote.datasource.TipsRemoteDataSource
import br.com.ralrenor.interactions.data.remote.model.toTipEntities
import br.com.ralrenor.interactions.data.repository.performRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TipsRepository(
    private val tipsLocalDataSource: TipsLocalDataSource,
    private val tipsRemoteDataSource: TipsRemoteDataSource
) {

    suspend fun getTipsRemote() {
        return withContext(Dispatchers.IO) {
            // The blocking call runs on the IO dispatcher; a null result from performRequest
            // leaves stored tips untouched.
            val response = performRequest(tipsRemoteDataSource.getTips().execute())
            response?.let { tipsResponse ->
                if (!tipsResponse.rows.isNullOrEmpty()) {
                    tipsLocalDataSource.deleteAllTips()
                    tipsLocalDataSource.addTips(tipsResponse.rows.toTipEntities())
                }
            }
        }
    }

    /**
     * Reads local storage only, so remote tips appear after getTipsRemote saves them.
     */
    fun getTipsLiveData(): LiveData<List<TipEntity>> = tipsLocalDataSource.getTipsLiveData()
}
