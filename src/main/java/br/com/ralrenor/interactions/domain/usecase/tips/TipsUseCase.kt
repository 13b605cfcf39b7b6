/*
 * Exposes tips as LiveData converted from the repository's tips LiveData, and triggers a remote
 * tips fetch on the IO dispatcher; getTips returns nothing, so any result can reach callers only
 * through repository state.
 */
package br.com.ralrenor.interactions.domain.usecase.tips

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import br.com.ralrenor.interactions.data.local.model.toTips
import br.com.ralrenor.interactions.data.remote.model.Tip
import br.com.ralrenor.interactions.data.repository.tips.TipsRepository
import br.com.ralrenor.interactions.domain.usecase.base.runSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TipsUseCase(
    private val tipsRepository: TipsRepository

) {

    /**
     * Transformations.map runs toTips again on every emission of the repository LiveData.
     */
    val tipsLiveData: LiveData<List<Tip>> = Transformations.map(tipsRepository.getTipsLiveData()) {
        it.toTips()
    }

    suspend fun getTips() {

        // Whatever getTipsRemote returns is discarded.
        withContext(Dispatchers.IO) {
            runSuspend {
                tipsRepository.getTipsRemote()
            }
        }
    }
}
